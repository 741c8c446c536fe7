/*
 * Builds a Manga from a Cursor row laid out with an older set of columns, which include a
 * latest-chapter display name but no last-read chapter columns. Indexes are looked up by name into
 * static fields shared by all calls, under the class lock.
 */
package data;

import android.database.Cursor;

public final class MangaCursorHelperOld
{
	private static boolean mbFirstInit = false;		
	private static int miIndexUrl;
	private static int miIndexDisplayname;
	private static int miIndexDirectory;	
	private static int miIndexLatestChapterUrl;
	private static int miIndexLatestChapterDisplayname;	
	private static int miIndexCompleted;
	private static int miIndexHasNewChapter;
	
	public synchronized static Manga getMangaDataOld(Cursor hCursor)
	{
		// getColumnIndexOrThrow throws IllegalArgumentException when any of the seven columns is
		// absent.
		if(mbFirstInit == false)
		{
			miIndexUrl = hCursor.getColumnIndexOrThrow("C_MANGA_URL");
			miIndexDisplayname = hCursor.getColumnIndexOrThrow("C_MANGA_DISPLAYNAME");
			miIndexDirectory = hCursor.getColumnIndexOrThrow("C_MANGA_DIRECTORY");		
			miIndexLatestChapterUrl = hCursor.getColumnIndexOrThrow("C_MANGA_LATEST_CHAPTER_URL");
			miIndexLatestChapterDisplayname = hCursor.getColumnIndexOrThrow("C_MANGA_LATEST_CHAPTER_DISPLAYNAME");			
			miIndexCompleted = hCursor.getColumnIndexOrThrow("C_MANGA_COMPLETED");
			miIndexHasNewChapter = hCursor.getColumnIndexOrThrow("C_MANGA_HAS_NEW_CHAPTER");
		}
		
		int iDirectory = hCursor.getInt(miIndexDirectory);
		String sUrl = hCursor.getString(miIndexUrl);
		String sDisplayname = hCursor.getString(miIndexDisplayname);
		// This display name is used twice: as the Manga's fourth constructor argument and as the
		// name of the latest Chapter built below.
		String sLatestChapterDisplayname = hCursor.getString(miIndexLatestChapterDisplayname);
		Manga hManga = new Manga(iDirectory, sUrl, sDisplayname, sLatestChapterDisplayname);
	
		String sLatestChapterUrl = hCursor.getString(miIndexLatestChapterUrl);

		Chapter hLatestChapter = new Chapter(iDirectory, sLatestChapterUrl, sUrl, sLatestChapterDisplayname);
		hManga.setLatestChapter(hLatestChapter);
		
		// Integer flags become booleans: 0 gives false, any other value gives true.
		int iCompleted = hCursor.getInt(miIndexCompleted);
		if(iCompleted == 0) hManga.bCompleted = false;
		else hManga.bCompleted = true;
		
		int iHasNewChapter = hCursor.getInt(miIndexHasNewChapter);
		if(iHasNewChapter == 0) hManga.bHasNewChapter = false;
		else hManga.bHasNewChapter = true;
		
		return hManga;
	}
}
