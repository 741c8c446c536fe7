/*
 * Serves manga from an in-memory list and filters it by a case-insensitive substring match on
 * display names. Filtering builds a new list and leaves the full list untouched, so clearFilter
 * can restore it.
 */
package datalist;

import data.Manga;

import java.util.ArrayList;

public final class MangaSourceArrayList implements IMangaSource
{
	private ArrayList<Manga> marrManga;
	
	private ArrayList<Manga> marrMangaFiltered;

	public void setData(final ArrayList<Manga> pArrManga)
	{
		marrManga = pArrManga;
		// Until a filter runs, both fields refer to the same list object.
		marrMangaFiltered = marrManga;
	}
	
	@Override
	public Manga getItem(final int pPosition)
	{
		return (marrMangaFiltered == null ? null : marrMangaFiltered.get(pPosition));
	}

	@Override
	public int size() 
	{
		return (marrMangaFiltered == null ? 0 : marrMangaFiltered.size());
	}

	@Override
	public void clearFilter()
	{
		// Does nothing before setData has supplied a list.
		if (marrMangaFiltered != null)
		{
			if (marrManga != null)
			{
				marrMangaFiltered = marrManga;
			}
		}
	}

	@Override
	public void filter(final String pKeyword)
	{
		// A null or empty full list leaves the current view unchanged. pKeyword must not be null;
		// for example, "one" matches "One Piece".
		if (marrManga != null && marrManga.size() != 0)
		{
			final ArrayList<Manga> arrSearch = new ArrayList<Manga>();
			
			final String sKeyword = pKeyword.toLowerCase();
			
			final int iSize = marrManga.size();
			for (int i = 0; i < iSize; i++)
			{
				final Manga hMange = marrManga.get(i);
				
				if (hMange.sDisplayname.toLowerCase().contains(sKeyword))
				{
					arrSearch.add(hMange);
				}
			}
			
			marrMangaFiltered = arrSearch;
		}
	}
	
}
