/*
 * Sends each request to a directory implementation chosen by an int id, taken either from the
 * argument or from the Genre, Manga or Chapter passed in. Every method is static synchronized on
 * the class, so only one directory request, network fetches included, runs at a time across
 * threads. getUpdatedManga is the exception to the id switch: it calls DirectoryOne directly.
 */
package directories;

import data.Chapter;
import data.Genre;
import data.GenreList;
import data.Manga;
import data.MangaList;

import datalist.IMangaSource;

import java.util.ArrayList;

/**
 * Routes each request by directory id. Only ID_ONEMANGA has an implementation; every other id
 * throws RuntimeException.
 */
public final class MangaDirectory {

	/**
	 * These ids are kept in the iDirectoryId field of Genre, Manga and Chapter objects and choose
	 * the branch in every switch below.
	 */
	public static final int ID_ONEMANGA = 0;
	/**
	 * ID_MANGAHUT gets a display name, but every other method throws RuntimeException for it.
	 */
	public static final int ID_MANGAHUT = 1;

	public static synchronized String getDisplayname(int iDirectoryId) {
		switch (iDirectoryId) {
		case ID_ONEMANGA:
			return "OneManga";

		case ID_MANGAHUT:
			return "MangaHut";

		default:
			throw new RuntimeException();
		}
	}

	public static synchronized GenreList getGenreList(int iDirectoryId) {
		switch (iDirectoryId) {
		case ID_ONEMANGA:
			return DirectoryOne.getGenreList();

		case ID_MANGAHUT:
			throw new RuntimeException();

		default:
			throw new RuntimeException();
		}
	}

	public static synchronized MangaList getMangaList(Genre hGenre, boolean bLoadFromCache) {
		switch (hGenre.iDirectoryId) {
		case ID_ONEMANGA:
			return DirectoryOne.getMangaList(hGenre, bLoadFromCache);

		case ID_MANGAHUT:
			throw new RuntimeException();

		default:
			throw new RuntimeException();
		}
	}

	/**
	 * Never returns null: a null or empty result from DirectoryOne becomes an empty list, and any
	 * items found are copied into a new list, so the caller may change it without touching
	 * DirectoryOne's list.
	 */
	public static synchronized ArrayList<Manga> getUpdatedManga(IMangaSource hMangaSource) {
		ArrayList<Manga> arrMangaToBeUpdated = new ArrayList<Manga>();
		// One manga
		ArrayList<Manga> arrOneManga = DirectoryOne
				.getUpdatedManga(hMangaSource);
		if (arrOneManga != null && arrOneManga.size() > 0) {
			for (Manga hManga : arrOneManga)
				arrMangaToBeUpdated.add(hManga);
			return arrMangaToBeUpdated; // return right here
		}

		return arrMangaToBeUpdated;
	}

	public static synchronized ArrayList<Chapter> getChapterList(Manga hManga) {
		switch (hManga.iDirectoryId) {
		case ID_ONEMANGA:
			return DirectoryOne.getChapterList(hManga.sUrl);

		case ID_MANGAHUT:
			throw new RuntimeException();

		default:
			throw new RuntimeException();
		}
	}

	public static synchronized Manga getExtraInfo(Manga hManga) {
		switch (hManga.iDirectoryId) {
		case ID_ONEMANGA:
			return DirectoryOne.getExtraInfo(hManga);

		case ID_MANGAHUT:
			throw new RuntimeException();

		default:
			throw new RuntimeException();
		}
	}

	public static synchronized ArrayList<String> getPageUrls(Chapter hChapter) {
		switch (hChapter.iDirectoryId) {
		case ID_ONEMANGA:
			return DirectoryOne.getPageUrls(hChapter.sUrl);

		case ID_MANGAHUT:
			throw new RuntimeException();

		default:
			throw new RuntimeException();
		}
	}

	/**
	 * The id is a separate argument here because this method only receives a page url string.
	 */
	public static synchronized String getImageUrl(int iDirectoryId, String sPageUrl) {
		switch (iDirectoryId) {
		case ID_ONEMANGA:
			return DirectoryOne.getImageUrl(sPageUrl);

		case ID_MANGAHUT:
			throw new RuntimeException();

		default:
			throw new RuntimeException();
		}
	}

	public static synchronized void cleanUp(int iDirectoryId) {
		switch (iDirectoryId) {
		case ID_ONEMANGA:
			DirectoryOne.cleanUp();
			break;

		case ID_MANGAHUT:
			throw new RuntimeException();

		default:
			throw new RuntimeException();
		}
	}
}
