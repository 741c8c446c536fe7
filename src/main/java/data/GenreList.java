package data;

import java.util.ArrayList;

/**
 * The genres of one directory, in the order they were added.
 */
public final class GenreList
{
	private final ArrayList<Genre> marrGenre = new ArrayList<Genre>();
	
	/**
	 * Each genre carries its directory id itself, so the list keeps no copy of it.
	 */
	public GenreList(int iDirectoryId)
	{
	}
	
	public void add(Genre hGenre)
	{
		marrGenre.add(hGenre);
	}
	
	/**
	 * The genre id is its position in this list.
	 */
	public void add(int iDirectoryId, String sDisplayname, String sUrl)
	{
		marrGenre.add(new Genre(marrGenre.size(), sDisplayname, sUrl, iDirectoryId));
	}
	
	public int size()
	{
		return marrGenre.size();
	}
	
	public Genre getGenre(int iPosition)
	{
		return marrGenre.get(iPosition);
	}
	
	public String getDisplayname(int iPosition)
	{
		return marrGenre.get(iPosition).sDisplayname;
	}
}
