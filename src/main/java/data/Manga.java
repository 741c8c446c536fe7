package data;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One manga of a directory, with its latest and last-read chapters. Serializable, so it travels in
 * Bundles and the continue files; the cover bitmap is transient and is not carried along.
 */
public final class Manga implements Serializable
{
	private static final long serialVersionUID = 2651409174463392875L;
	
	public final int iDirectoryId;
	public final String sUrl;
	public final String sDisplayname;
	public String sChapterDisplayname;
	public boolean bCompleted = false;
	public boolean bHasNewChapter = false;
	public boolean bIsFavorite = false;
	
	public String sExtraInfoAuthor;
	public String sExtraInfoArtist;
	public String sExtraInfoGenre;
	public String sExtraInfoSummary;
	public transient Bitmap hExtraInfoCoverBitmap;
	
	private Chapter mhLatestChapter;
	private Chapter mhLastReadChapter;
	
	public Manga(int iDirectoryId, String sUrl, String sDisplayname, String sChapterDisplayname)
	{
		this.iDirectoryId = iDirectoryId;
		this.sUrl = sUrl;
		this.sDisplayname = sDisplayname;
		this.sChapterDisplayname = sChapterDisplayname;
	}
	
	public Chapter getLatestChapter()
	{
		return mhLatestChapter;
	}
	
	public void setLatestChapter(Chapter hChapter)
	{
		mhLatestChapter = hChapter;
	}
	
	public String getLatestChapterUrl()
	{
		return mhLatestChapter == null ? null : mhLatestChapter.sUrl;
	}
	
	public String getLatestChapterDisplayname()
	{
		return mhLatestChapter == null ? null : mhLatestChapter.sDisplayname;
	}
	
	public Chapter getLastReadChapter()
	{
		return mhLastReadChapter;
	}
	
	public void setLastReadChapter(Chapter hChapter)
	{
		mhLastReadChapter = hChapter;
	}
	
	public String getLastReadChapterUrl()
	{
		return mhLastReadChapter == null ? null : mhLastReadChapter.sUrl;
	}
	
	public String getLastReadChapterDisplayname()
	{
		return mhLastReadChapter == null ? null : mhLastReadChapter.sDisplayname;
	}
	
	/**
	 * Drops what getExtraInfo filled in, so it is fetched again next time.
	 */
	public void resetExtraInfo()
	{
		sExtraInfoAuthor = null;
		sExtraInfoArtist = null;
		sExtraInfoGenre = null;
		sExtraInfoSummary = null;
		hExtraInfoCoverBitmap = null;
	}
}
