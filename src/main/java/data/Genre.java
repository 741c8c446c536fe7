/*
 * Immutable, Serializable record of a genre: its id, display name, URL and the directory id passed
 * in as iDirectory.
 */
package data;

import java.io.Serializable;

public final class Genre implements Serializable
{
	private static final long serialVersionUID = 3747767476582147277L;
	
	public final int iGenreId;
	public final String sDisplayname, sUrl;
	public final int iDirectoryId;
	
	//constructor
	public Genre(int iGenreId, String sDisplayname, String sUrl, int iDirectory)
	{
		this.iGenreId = iGenreId;
		this.sDisplayname = sDisplayname;
		this.sUrl = sUrl;
		this.iDirectoryId = iDirectory;
	}
}
