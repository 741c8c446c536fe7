/*
 * Builds a Manga from the current row of a database Cursor, or reads only its URL. Both public
 * methods first call init, which looks up column indexes by name into static fields shared by all
 * callers. The methods are synchronized on the class, so no thread reads those fields while
 * another thread writes them. getManga also attaches a latest chapter and a last-read chapter and
 * turns two integer flags into booleans.
 */
package data;

import android.database.Cursor;

public final class MangaCursorHelper
{
	private static boolean mbFirstInit = false;		
	private static int miIndexUrl;
	private static int miIndexDisplayname;
	private static int miIndexDirectory;
	private static int miIndexChapterDisplayname;
	private static int miIndexCompleted;
	private static int miIndexHasNewChapter;
	private static int miIndexLatestChapterUrl;
	private static int miIndexLastReadChapterDisplayname;
	private static int miIndexLastReadChapterUrl;
	
	/**
	 * getColumnIndexOrThrow throws IllegalArgumentException if any of the nine columns is missing,
	 * so a call fails before any row value is read.
	 */
	private synchronized static void init(Cursor hCursor)
	{
		if(mbFirstInit == false)
		{
			miIndexUrl = hCursor.getColumnIndexOrThrow("C_MANGA_URL");
			miIndexDisplayname = hCursor.getColumnIndexOrThrow("C_MANGA_DISPLAYNAME");
			miIndexDirectory = hCursor.getColumnIndexOrThrow("C_MANGA_DIRECTORY");
			miIndexChapterDisplayname = hCursor.getColumnIndexOrThrow("C_MANGA_CHAPTER_DISPLAYNAME");
			miIndexCompleted = hCursor.getColumnIndexOrThrow("C_MANGA_COMPLETED");
			miIndexHasNewChapter = hCursor.getColumnIndexOrThrow("C_MANGA_HAS_NEW_CHAPTER");			
			miIndexLatestChapterUrl = hCursor.getColumnIndexOrThrow("C_MANGA_LATEST_CHAPTER_URL");
			miIndexLastReadChapterDisplayname = hCursor.getColumnIndexOrThrow("C_MANGA_LAST_READ_CHAPTER_DISPLAYNAME");
			miIndexLastReadChapterUrl = hCursor.getColumnIndexOrThrow("C_MANGA_LAST_READ_CHAPTER_URL");
		}
	}

    /**
     * Lighter path when only the manga URL is needed, yet the cursor must still hold every column
     * that init looks up.
     */
    public synchronized static String getMangaUrl(Cursor hCursor)
    {
        init(hCursor);
        return hCursor.getString(miIndexUrl);
    }
	
	public synchronized static Manga getManga(Cursor hCursor)
	{
		init(hCursor);
		
		int iDirectory = hCursor.getInt(miIndexDirectory);
		String sUrl = hCursor.getString(miIndexUrl);
		String sDisplayname = hCursor.getString(miIndexDisplayname);
		String sChapterDisplayname = hCursor.getString(miIndexChapterDisplayname);
		Manga hManga = new Manga(iDirectory, sUrl, sDisplayname, sChapterDisplayname);

		//latest chapter
		String sLatestChapterUrl = hCursor.getString(miIndexLatestChapterUrl);
		// Uses the three-argument Chapter constructor, so the latest chapter's display name is "-"
		// rather than a value from the cursor.
		Chapter hLatestChapter = new Chapter(iDirectory, sLatestChapterUrl, sUrl);
		hManga.setLatestChapter(hLatestChapter);
		
		//last read chapter
		String sLastReadChapterUrl = hCursor.getString(miIndexLastReadChapterUrl);
		String sLastReadChapterDisplayname = hCursor.getString(miIndexLastReadChapterDisplayname);
		Chapter hLastReadChapter = new Chapter(iDirectory, sLastReadChapterUrl, sUrl, sLastReadChapterDisplayname);
		hManga.setLastReadChapter(hLastReadChapter);
		
		
		int iCompleted = hCursor.getInt(miIndexCompleted);
		// For both flags 0 gives false and any other value, such as 1 or 2, gives true.
		if(iCompleted == 0) hManga.bCompleted = false;
		else hManga.bCompleted = true;
		
		int iHasNewChapter = hCursor.getInt(miIndexHasNewChapter);
		if(iHasNewChapter == 0) hManga.bHasNewChapter = false;
		else hManga.bHasNewChapter = true;
		
		return hManga;
	}
}
