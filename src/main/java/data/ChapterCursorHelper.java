/*
 * Turns the current row of a database Cursor into a Chapter, looking up column indexes by name
 * into static fields shared by all callers and mapping the integer checked column to a boolean.
 */
package data;

import android.database.Cursor;

public final class ChapterCursorHelper
{			
	//===PRIVATE===
	private static boolean mbFirstInit = false;
	private static int miIndexUrl;
	private static int miIndexDisplayname;
	private static int miIndexMangaUrl;
	private static int miIndexChecked;
	private static int miIndexLastReadPageIndex;
	private static int miIndexPageIndexMax;
	
	public static synchronized Chapter getChapter(Cursor hCursor)
	{
		// Each index is found by column name, and getColumnIndexOrThrow throws
		// IllegalArgumentException when the cursor lacks that column.
		if(mbFirstInit == false)
		{
			miIndexUrl = hCursor.getColumnIndexOrThrow("C_CHAPTER_URL");
			miIndexDisplayname = hCursor.getColumnIndexOrThrow("C_CHAPTER_DISPLAYNAME");
			miIndexMangaUrl = hCursor.getColumnIndexOrThrow("C_CHAPTER_MANGE_URL");
			miIndexChecked = hCursor.getColumnIndexOrThrow("C_CHAPTER_CHECKED");
			miIndexLastReadPageIndex = hCursor.getColumnIndexOrThrow("C_CHAPTER_LAST_READ_PAGE_INDEX");
			miIndexPageIndexMax = hCursor.getColumnIndexOrThrow("C_CHAPTER_PAGE_INDEX_MAX");
		}
		

		String sUrl = hCursor.getString(miIndexUrl);
		String sMangaUrl = hCursor.getString(miIndexMangaUrl);
		String sDisplayname = hCursor.getString(miIndexDisplayname);
	
		// The directory id is not read from the cursor, so every chapter built here gets 0.
		Chapter hChapter = new Chapter(0, sUrl, sMangaUrl, sDisplayname);
		hChapter.iPageIndexLastRead = hCursor.getInt(miIndexLastReadPageIndex);
		hChapter.iPageIndexMax = hCursor.getInt(miIndexPageIndexMax);
		
		// Any nonzero value, such as 1 or -1, counts as checked; only 0 gives false.
		int iChecked = hCursor.getInt(miIndexChecked);
		if(iChecked == 0) hChapter.bChecked = false;
		else hChapter.bChecked = true;		
		
		return hChapter;
	}
}
