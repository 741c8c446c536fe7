/*
 * Tests DbManager and Continue directly on the app's context, with no screen involved. Favorites
 * stay one row per url and need a chapter name. Chapter state is updated in place and removed with
 * its manga. The continue files round-trip a Manga without its transient cover bitmap.
 */
package com.bravitra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;

import data.Chapter;
import data.Manga;

import database.Continue;
import database.DbManager;

import org.junit.Test;

public class DatabaseTest extends AppTest {
	private final Manga mhManga = manga("blue-harbor", "Blue Harbor", "3", "Blue Harbor 3");
	/**
	 * DbManager works on the app's database file, which the first test also opens by DATABASE_NAME
	 * to write to it directly.
	 */
	private final DbManager mhDb = new DbManager(context());

	@Test
	public void favoritesStayOneRowPerUrlAndNeedTheirNames() {
		mhDb.addFavorite(mhManga);
		mhDb.addFavorite(mhManga);
		assertEquals(1, mhDb.getFavorites(null).getCount());

		// A second row for the url, as an older version could leave it, makes both go.
		SQLiteDatabase hSql = SQLiteDatabase.openDatabase(context().getDatabasePath(DbManager.DATABASE_NAME).getPath(), null, 0);
		ContentValues hRow = new ContentValues();
		hRow.put(DbManager.C_MANGA_URL, mhManga.sUrl);
		hRow.put(DbManager.C_MANGA_DISPLAYNAME, "Blue Harbor");
		hRow.put(DbManager.C_MANGA_DIRECTORY, 0);
		hRow.put(DbManager.C_MANGA_CHAPTER_DISPLAYNAME, "Blue Harbor 3");
		hSql.insert("TABLE_MANGA_FAV", null, hRow);
		hSql.close();
		assertNull(mhDb.getFavorite(mhManga.sUrl));
		assertFalse(mhDb.isFavorite(mhManga.sUrl));

		// A null chapter display name makes addFavorite refuse the manga, so neither the object
		// nor the database marks it as a favorite.
		Manga hNameless = new Manga(0, HOST + "/night-bakery/", "Night Bakery", null);
		mhDb.addFavorite(hNameless);
		assertFalse(hNameless.bIsFavorite);
		assertFalse(mhDb.isFavorite(hNameless.sUrl));
	}

	@Test
	public void chapterStateIsUpdatedInPlaceAndGoesWithItsManga() {
		mhDb.addFavorite(mhManga);
		Chapter hChapter = chapter(mhManga, "1", "Blue Harbor 1");
		hChapter.iPageIndexLastRead = 1;
		mhDb.putFavChapter(hChapter);
		// The second put for the same url updates the row, so the stored page index is 2, not 1.
		hChapter.iPageIndexLastRead = 2;
		hChapter.bChecked = true;
		mhDb.putFavChapter(hChapter);

		Chapter hStored = mhDb.getFavChapter(hChapter.sUrl);
		assertEquals(2, hStored.iPageIndexLastRead);
		assertTrue(hStored.bChecked);
		assertEquals(2, mhDb.getLastReadChapterPageIndex(hChapter.sUrl));
		// A chapter that was never stored reads as page 0.
		assertEquals(0, mhDb.getLastReadChapterPageIndex(HOST + "/blue-harbor/2/"));

		mhDb.removeFromFavorite(mhManga);
		assertFalse(mhManga.bIsFavorite);
		// Removing the manga also removes its chapter rows.
		assertNull(mhDb.getFavChapter(hChapter.sUrl));
	}

	@Test
	public void continueFilesKeepTheMangaWithoutItsCover() {
		Continue hContinue = new Continue(context());
		// Nothing has been saved yet, so loading gives null.
		assertNull(hContinue.loadMangaContinue());

		Chapter hChapter = chapter(mhManga, "2", "Blue Harbor 2");
		hChapter.iPageIndexLastRead = 2;
		mhManga.setLastReadChapter(hChapter);
		// A 4 by 4 bitmap is set only to show that saving drops it, since the field is transient.
		mhManga.hExtraInfoCoverBitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
		hContinue.save(mhManga);

		Manga hLoaded = hContinue.loadMangaContinue();
		assertEquals(mhManga.sUrl, hLoaded.sUrl);
		assertEquals(2, hLoaded.getLastReadChapter().iPageIndexLastRead);
		assertNull(hLoaded.hExtraInfoCoverBitmap);

		// The on-pause copy goes when a chapter is opened anew; the continue copy stays.
		hContinue.deleteMangaOnPause();
		assertNull(hContinue.loadMangaOnPause());
		assertNotNull(hContinue.loadMangaContinue());
	}
}
