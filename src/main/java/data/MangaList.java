/*
 * Stores each added manga in a URL-keyed map and in an insertion-ordered list, and the getters
 * return these collections directly. A repeated URL replaces the map entry while the list keeps
 * both objects.
 */
package data;

import java.util.ArrayList;
import java.util.HashMap;

public class MangaList
{
	private HashMap<String, Manga> arrMangaHash;
	private ArrayList<Manga> arrMangaAl;
	
	public MangaList()
	{
		arrMangaHash = new HashMap<String, Manga>();
		arrMangaAl = new ArrayList<Manga>();
	}
	
	public void add(Manga hManga)
	{
		arrMangaHash.put(hManga.sUrl, hManga);
		arrMangaAl.add(hManga);
	}
	
	public HashMap<String, Manga>  getHashMap()
	{
		return arrMangaHash;
	}


	public ArrayList<Manga>  getArrayList()
	{
		return arrMangaAl;
	}
}
