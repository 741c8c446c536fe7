/*
 * Robolectric tests of the favorites screen. Each test seeds the favorites store, and for the
 * migration test also the older store, before ActivityFavorite starts. It then drives the list,
 * its long-press menu and its dialogs and checks rows, colours, the database and the screens that
 * open next. JUnit builds a new instance for every test, so flags set on mhNew or mhPlain in one
 * test never reach another.
 */
package com.bravitra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ActivityChapter;
import activity.ActivityGenre;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import data.Chapter;
import data.Manga;

import database.DbManager;
import database.DbManagerOld;

import dialog.DialogRemoveFromFavorites;
import dialog.DialogViewSummary;

import menu.DialogContextMenuFavorite;
import menu.DialogDirectory;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FavoritesTest extends AppTest {
	/**
	 * Created with no last-read chapter, which is why the favorites menu hides Continue for these
	 * two mangas.
	 */
	private final Manga mhNew = manga("quiet-sword", "Quiet Sword", "2", "Quiet Sword 2");
	private final Manga mhPlain = manga("blue-harbor", "Blue Harbor", "3", "Blue Harbor 3");

	/** Favorites of a database that is already of this version. */
	private ListView favorites(Manga... arrManga) {
		// Writing version code 103 before the activity starts marks the store as current, so the
		// carry-over from DbManagerOld is skipped; the migration test writes 102 instead and
		// expects 103 afterwards. commit() makes the write synchronous, so the value is in place
		// when the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("DATABASE_VERSIONCODE", 103).commit();
		// The favorites are stored and the manager closed before the activity starts, so the list
		// is built from what the database holds rather than from these objects.
		DbManager hDb = new DbManager(context());
		for (Manga hManga : arrManga) {
			hDb.addFavorite(hManga);
		}
		hDb.close();
		// The returned list's context is the ActivityFavorite, which tests reach by casting
		// getContext().
		return (ListView)start(ActivityFavorite.class, null).findViewById(android.R.id.list);
	}

	private DialogContextMenuFavorite longPress(ListView lvList, int iPosition) {
		// Calls the list's long-click listener directly with a null row view and the position used
		// as the id. The listener must therefore work from the position alone, and the menu it
		// opens is the latest dialog.
		lvList.getOnItemLongClickListener().onItemLongClick(lvList, null, iPosition, iPosition);
		return (DialogContextMenuFavorite)ShadowDialog.getLatestDialog();
	}

	@Test
	public void listShowsNewChaptersFirstThenByName() {
		// An empty latest-chapter name; its row shows "-" in the chapter column.
		Manga hDone = manga("iron-garden", "Iron Garden", "2", "");
		hDone.bCompleted = true;
		mhNew.bHasNewChapter = true;
		// Inserted out of order on purpose: new-chapter rows come first (Quiet Sword), then names
		// sort alphabetically, giving Blue Harbor before Iron Garden whatever the insert order.
		ListView lvList = favorites(mhPlain, hDone, mhNew);

		assertEquals(3, lvList.getCount());
		View vNew = row(lvList, 0);
		assertEquals("Quiet Sword", text(vNew, R.id.mtvDisplayname).getText().toString());
		// Opaque red marks a favorite with a new chapter; plain rows stay opaque white.
		assertEquals(0xFFFF0000, text(vNew, R.id.mtvDisplayname).getCurrentTextColor());
		assertEquals("Quiet Sword 2", text(vNew, R.id.mtvChapterDisplayname).getText().toString());
		assertEquals(View.GONE, vNew.findViewById(R.id.mtvCompleted).getVisibility());
		// The Robolectric shadow of the icon's drawable reports which resource it was inflated
		// from.
		assertEquals(R.drawable.icon_om,
				shadowOf(((ImageView)vNew.findViewById(R.id.mivDirectoryIcon)).getDrawable()).getCreatedFromResId());

		View vPlain = row(lvList, 1);
		assertEquals("Blue Harbor", text(vPlain, R.id.mtvDisplayname).getText().toString());
		assertEquals(0xFFFFFFFF, text(vPlain, R.id.mtvDisplayname).getCurrentTextColor());

		View vDone = row(lvList, 2);
		assertEquals("Iron Garden", text(vDone, R.id.mtvDisplayname).getText().toString());
		assertEquals("-", text(vDone, R.id.mtvChapterDisplayname).getText().toString());
		assertEquals(View.VISIBLE, vDone.findViewById(R.id.mtvCompleted).getVisibility());
	}

	@Test
	public void favoriteOfVersion102IsCarriedIntoTheNewDatabase() {
		// A latest chapter is set so the test can check that its URL survives the carry-over.
		mhPlain.setLatestChapter(new Chapter(0, "/blue-harbor/3/", mhPlain.sUrl, "Blue Harbor 3"));
		// The favorite exists only in the old store and the preference says 102. Starting the
		// activity must move it into DbManager's store and raise the code to 103.
		DbManagerOld hDbOld = new DbManagerOld(context());
		hDbOld.addFavorite(mhPlain);
		hDbOld.close();
		SharedPreferences hPref = PreferenceManager.getDefaultSharedPreferences(context());
		hPref.edit().putInt("DATABASE_VERSIONCODE", 102).commit();

		ListView lvList = (ListView)start(ActivityFavorite.class, null).findViewById(android.R.id.list);

		assertEquals(1, lvList.getCount());
		assertEquals("Blue Harbor", text(row(lvList, 0), R.id.mtvDisplayname).getText().toString());
		assertEquals("Blue Harbor 3", text(row(lvList, 0), R.id.mtvChapterDisplayname).getText().toString());
		// A fresh DbManager reads back what the migration wrote.
		assertEquals("/blue-harbor/3/", new DbManager(context()).getFavorite(mhPlain.sUrl).getLatestChapterUrl());
		assertEquals(103, hPref.getInt("DATABASE_VERSIONCODE", 0));
	}

	@Test
	public void browseOpensTheDirectoriesMenuAndItsGenres() {
		ActivityFavorite hActivity = start(ActivityFavorite.class, null);
		hActivity.findViewById(R.id.mbtnBrowse).performClick();

		DialogDirectory hMenu = (DialogDirectory)ShadowDialog.getLatestDialog();
		assertEquals("Directories", text(hMenu.getWindow().getDecorView(), R.id.mtvDialogTitle).getText().toString());
		// The directory entry's label is read from its menu item view; clicking it must both close
		// the menu and start ActivityGenre.
		assertEquals("OneManga", text(hMenu.getMenuItem(DialogDirectory.ID_ONEMANGA), R.id.mtvMenuItem).getText().toString());
		hMenu.getMenuItem(DialogDirectory.ID_ONEMANGA).performClick();
		assertTrue(!hMenu.isShowing());

		ActivityGenre hGenre = next(hActivity, ActivityGenre.class);
		assertEquals("OneManga - Genre", hGenre.getTitle().toString());
		ListView lvList = (ListView)hGenre.findViewById(android.R.id.list);
		// Forty genres. The first six and the last are checked; "Action" at position 5 is the
		// genre MangaListTest opens.
		assertEquals(40, lvList.getCount());
		String[] arrExpected = { "All", "Top 50", "New", "Updated", "Completed", "Action" };
		for (int i = 0; i < arrExpected.length; i++) {
			assertEquals(arrExpected[i], text(row(lvList, i), R.id.mtvDisplayname).getText().toString());
		}
		assertEquals("Tragedy", text(row(lvList, 39), R.id.mtvDisplayname).getText().toString());
	}

	@Test
	public void clearHighlightIsOfferedOnHighlightedRowsAndUnmarksThem() {
		mhNew.bHasNewChapter = true;
		// With mhNew highlighted, Quiet Sword sorts to row 0 even though Blue Harbor comes first
		// by name.
		ListView lvList = favorites(mhPlain, mhNew);

		DialogContextMenuFavorite hMenu = longPress(lvList, 0);
		// Clear highlight is offered only on a highlighted row. Continue stays hidden for a manga
		// with no last-read chapter.
		assertEquals(View.VISIBLE, hMenu.getMenuItem(DialogContextMenuFavorite.ID_CLEAR_HIGHLIGHT).getVisibility());
		assertEquals(View.GONE, hMenu.getMenuItem(DialogContextMenuFavorite.ID_CONTINUE).getVisibility());
		hMenu.getMenuItem(DialogContextMenuFavorite.ID_CLEAR_HIGHLIGHT).performClick();

		// Unmarked, the row falls back into name order.
		View vRow = row(lvList, 1);
		// Once cleared, name order puts Quiet Sword after Blue Harbor, in row 1, drawn white.
		assertEquals("Quiet Sword", text(vRow, R.id.mtvDisplayname).getText().toString());
		assertEquals(0xFFFFFFFF, text(vRow, R.id.mtvDisplayname).getCurrentTextColor());
		hMenu = longPress(lvList, 1);
		assertEquals(View.GONE, hMenu.getMenuItem(DialogContextMenuFavorite.ID_CLEAR_HIGHLIGHT).getVisibility());
	}

	@Test
	public void removeAsksFirstAndOnlyOkRemoves() {
		// Neither is highlighted, so row 1 is Quiet Sword.
		ListView lvList = favorites(mhPlain, mhNew);

		longPress(lvList, 1).getMenuItem(DialogContextMenuFavorite.ID_REMOVE_FROM_FAVORITES).performClick();
		DialogRemoveFromFavorites hDialog = (DialogRemoveFromFavorites)ShadowDialog.getLatestDialog();
		// Cancel must leave both favorites in place.
		hDialog.findViewById(R.id.mbtnCancel).performClick();
		assertEquals(2, lvList.getCount());

		longPress(lvList, 1).getMenuItem(DialogContextMenuFavorite.ID_REMOVE_FROM_FAVORITES).performClick();
		// OK is clicked on the dialog captured at the first request; the test counts on that
		// instance handling the second request too.
		hDialog.findViewById(R.id.mbtnOk).performClick();
		assertEquals(1, lvList.getCount());
		assertEquals("Blue Harbor", text(row(lvList, 0), R.id.mtvDisplayname).getText().toString());
		// Removal must reach the database, not just the adapter.
		assertNull(new DbManager(context()).getFavorite(mhNew.sUrl));
	}

	@Test
	public void tapOpensTheChapterScreenWithStoredReadMarks() throws Exception {
		startSite();
		Chapter hRead = chapter(mhPlain, "1", "Blue Harbor 1");
		hRead.bChecked = true;
		// Stored page indexes count from zero: last read 2 of max 3 displays as "Page 3 / 3" on
		// the chapter screen.
		hRead.iPageIndexLastRead = 2;
		hRead.iPageIndexMax = 3;
		DbManager hDb = new DbManager(context());
		hDb.putFavChapter(hRead);
		// The read marks are stored before the favorite and are matched to the chapter when the
		// chapter screen loads.
		ListView lvList = favorites(mhPlain);
		ActivityFavorite hActivity = (ActivityFavorite)lvList.getContext();

		shadowOf(lvList).performItemClick(0);
		ActivityChapter hChapter = next(hActivity, ActivityChapter.class);
		assertEquals("OneManga - Blue Harbor", hChapter.getTitle().toString());
		ListView lvChapter = (ListView)hChapter.findViewById(android.R.id.list);
		// Chapters come from the site in the background, so the test waits for all three rows.
		waitUntil(() -> lvChapter.getCount() == 3);

		View vRead = row(lvChapter, 0);
		assertTrue(((CheckBox)vRead.findViewById(R.id.mcbChecked)).isChecked());
		assertEquals("Page 3 / 3", text(vRead, R.id.mtvLastReadPageIndex).getText().toString());
		View vUnread = row(lvChapter, 1);
		assertTrue(!((CheckBox)vUnread.findViewById(R.id.mcbChecked)).isChecked());
		// A chapter with no stored marks shows page 1 and "-" for the unknown page count.
		assertEquals("Page 1 / -", text(vUnread, R.id.mtvLastReadPageIndex).getText().toString());
		assertNotNull(hDb.getFavorite(mhPlain.sUrl));
	}

	@Test
	public void updateMarksFavoritesWithANewChapterAndMovesThemUp() throws Exception {
		startSite();
		ListView lvList = favorites(mhPlain, mhNew);
		// A third Quiet Sword chapter appears on the site after the list is shown, so only the
		// Update run can find it. mhNew is not flagged here and starts in row 1.
		addToCatalog("chapter\tquiet-sword\t3\tQuiet Sword 3\t2");

		((ActivityFavorite)lvList.getContext()).findViewById(R.id.mbtnUpdate).performClick();
		// The update runs in the background; the test waits until the updated favorite has moved
		// to row 0.
		waitUntil(() -> "Quiet Sword".equals(text(row(lvList, 0), R.id.mtvDisplayname).getText().toString()));

		View vUpdated = row(lvList, 0);
		assertEquals(0xFFFF0000, text(vUpdated, R.id.mtvDisplayname).getCurrentTextColor());
		assertEquals("Quiet Sword 3", text(vUpdated, R.id.mtvChapterDisplayname).getText().toString());
		// The found chapter is stored as the latest, not just displayed.
		assertEquals("/quiet-sword/3/", new DbManager(context()).getFavorite(mhNew.sUrl).getLatestChapterUrl());
		// Blue Harbor, pushed down to row 1, is not highlighted.
		assertEquals(0xFFFFFFFF, text(row(lvList, 1), R.id.mtvDisplayname).getCurrentTextColor());
	}

	@Test
	public void viewSummaryShowsTheSummaryWhoseReadOpensTheChapterScreen() throws Exception {
		startSite();
		ListView lvList = favorites(mhNew);
		ActivityFavorite hActivity = (ActivityFavorite)lvList.getContext();

		longPress(lvList, 0).getMenuItem(DialogContextMenuFavorite.ID_VIEW_SUMMARY).performClick();
		// The summary is fetched before its dialog appears, so the test waits for that dialog
		// type.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogViewSummary);
		DialogViewSummary hDialog = (DialogViewSummary)ShadowDialog.getLatestDialog();
		assertEquals("A swordsman who never speaks.", text(hDialog.getWindow().getDecorView(), R.id.mtvSummary).getText().toString());

		hDialog.findViewById(R.id.mbtnRead).performClick();
		assertEquals("OneManga - Quiet Sword", next(hActivity, ActivityChapter.class).getTitle().toString());
	}
}
