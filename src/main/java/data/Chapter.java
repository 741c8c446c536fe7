/*
 * Holds one chapter's URLs and display name, fixed at construction, plus mutable read state: a
 * checked flag and the last-read and maximum page indexes, starting false and 0.
 */
package data;

import java.io.Serializable;

public final class Chapter implements Serializable
{
	private static final long serialVersionUID = 4774782016331069809L;
	
	public final int iDirectoryId;
	public final String sUrl;
	public final String sMangaUrl;
	public final String sDisplayname;
	public boolean bChecked = false;
	public int iPageIndexLastRead = 0;
	public int iPageIndexMax = 0;
	
	public Chapter(int iDirectoryId, String sUrl, String sMangaUrl, String sDisplayname)
	{
		this.iDirectoryId = iDirectoryId;
		this.sUrl = sUrl;
		this.sMangaUrl = sMangaUrl;
		this.sDisplayname = sDisplayname;
	}

	/**
	 * Used when no display name is known, so the name becomes "-".
	 */
	public Chapter(int iDirectoryId, String sUrl, String sMangaUrl)
	{
		this.iDirectoryId = iDirectoryId;
		this.sUrl = sUrl;
		this.sMangaUrl = sMangaUrl;
		this.sDisplayname = "-";
	}
}
