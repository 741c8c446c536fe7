/*
 * Robolectric tests of the manga list reached from the genre screen. open() starts ActivityGenre
 * with directory bundle 0, taps a genre row and returns the ActivityManga it started. The tests
 * check background loading from the site, red drawing of favorites, the search filter, failure
 * with reload, adding and removing favorites from the long-press menu, and the summary dialog.
 */
package com.bravitra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ActivityChapter;
import activity.ActivityGenre;
import activity.ActivityManga;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import database.DbManager;

import dialog.DialogViewSummary;

import menu.DialogContextMenuManga;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MangaListTest extends AppTest {
	/** The manga list of the genre at iGenre in the genre screen. */
	private ActivityManga open(int iGenre) {
		// Bundle 0 is the directory the favorites screen's Browse menu opens; the titles checked
		// below name the same directory.
		ActivityGenre hGenre = start(ActivityGenre.class, new Intent().putExtras(ActivityGenre.BundleHandler.getBundle(0)));
		shadowOf((ListView)hGenre.findViewById(android.R.id.list)).performItemClick(iGenre);
		return next(hGenre, ActivityManga.class);
	}

	private static String name(ListView lvList, int iPosition) {
		return text(row(lvList, iPosition), R.id.mtvDisplayname).getText().toString();
	}

	/**
	 * Same direct long-click call as in the favorites tests; the menu is the latest dialog.
	 */
	private static DialogContextMenuManga longPress(ListView lvList, int iPosition) {
		lvList.getOnItemLongClickListener().onItemLongClick(lvList, null, iPosition, iPosition);
		return (DialogContextMenuManga)ShadowDialog.getLatestDialog();
	}

	@Test
	public void genreShowsItsMangasWithFavoritesRedAndTheSearchFilters() throws Exception {
		startSite();
		DbManager hDb = new DbManager(context());
		// Stored before the list opens, so Quiet Sword is drawn red on its first load.
		hDb.addFavorite(manga("quiet-sword", "Quiet Sword", "2", "Quiet Sword 2"));

		// Genre position 5 is "Action" in the genre list.
		ActivityManga hActivity = open(5);
		assertEquals("OneManga - Action", hActivity.getTitle().toString());
		ListView lvList = (ListView)hActivity.findViewById(android.R.id.list);
		waitUntil(() -> lvList.getCount() == 2);
		assertEquals("Blue Harbor", name(lvList, 0));
		assertEquals(0xFFFFFFFF, text(row(lvList, 0), R.id.mtvDisplayname).getCurrentTextColor());
		assertEquals("Blue Harbor 3", text(row(lvList, 0), R.id.mtvChapterDisplayname).getText().toString());
		assertEquals(0xFFFF0000, text(row(lvList, 1), R.id.mtvDisplayname).getCurrentTextColor());

		EditText etSearch = (EditText)hActivity.findViewById(R.id.metSearch);
		// Upper-case input still matches "Quiet Sword", so the filter ignores case. It applies
		// without waiting, and clearing it restores both rows.
		etSearch.setText("SWORD");
		assertEquals(1, lvList.getCount());
		assertEquals("Quiet Sword", name(lvList, 0));
		etSearch.setText("");
		assertEquals(2, lvList.getCount());

		// With the filter cleared, row 1 is Quiet Sword again.
		shadowOf(lvList).performItemClick(1);
		assertEquals("OneManga - Quiet Sword", next(hActivity, ActivityChapter.class).getTitle().toString());
	}

	@Test
	public void failedLoadShowsReloadAndToastAndReloadLoadsAgain() throws Exception {
		startSite();
		// The site is started and then stopped so the list load fails, showing the reload button
		// and a connection toast.
		stopSite();
		// The genre at position 10 holds a single manga on the site.
		ActivityManga hActivity = open(10);
		View vReload = hActivity.findViewById(R.id.mibtnReload);
		waitUntil(() -> vReload.getVisibility() == View.VISIBLE);
		assertEquals("The connection to the server was unsuccessful.", ShadowToast.getTextOfLatestToast());

		startSite();
		// Reloading with the site back fills the list and hides the button again.
		vReload.performClick();
		ListView lvList = (ListView)hActivity.findViewById(android.R.id.list);
		waitUntil(() -> lvList.getCount() == 1);
		assertEquals("Iron Garden", name(lvList, 0));
		assertEquals(View.GONE, vReload.getVisibility());
	}

	@Test
	public void longPressAddsAndAfterConfirmRemovesFavorites() throws Exception {
		startSite();
		// Genre 0, "All", lists four mangas.
		ListView lvList = (ListView)open(0).findViewById(android.R.id.list);
		waitUntil(() -> lvList.getCount() == 4);
		assertEquals("Night Bakery", name(lvList, 2));
		DbManager hDb = new DbManager(context());

		DialogContextMenuManga hMenu = longPress(lvList, 2);
		// Remove is hidden for a manga that is not a favorite. Adding recolours the row at once
		// and stores the favorite under its full URL.
		assertEquals(View.GONE, hMenu.getMenuItem(DialogContextMenuManga.ID_REMOVE_FROM_FAVORITES).getVisibility());
		hMenu.getMenuItem(DialogContextMenuManga.ID_ADD_TO_FAVORITES).performClick();
		assertEquals(0xFFFF0000, text(row(lvList, 2), R.id.mtvDisplayname).getCurrentTextColor());
		assertTrue(hDb.isFavorite(HOST + "/night-bakery/"));

		hMenu = longPress(lvList, 2);
		assertEquals(View.GONE, hMenu.getMenuItem(DialogContextMenuManga.ID_ADD_TO_FAVORITES).getVisibility());
		hMenu.getMenuItem(DialogContextMenuManga.ID_REMOVE_FROM_FAVORITES).performClick();
		// Removal asks first; the latest dialog is that confirmation, and only its OK removes.
		ShadowDialog.getLatestDialog().findViewById(R.id.mbtnOk).performClick();
		assertEquals(0xFFFFFFFF, text(row(lvList, 2), R.id.mtvDisplayname).getCurrentTextColor());
		assertFalse(hDb.isFavorite(HOST + "/night-bakery/"));
	}

	@Test
	public void viewSummaryShowsTheSummaryWhoseReadOpensTheChapterScreen() throws Exception {
		startSite();
		ActivityManga hActivity = open(0);
		ListView lvList = (ListView)hActivity.findViewById(android.R.id.list);
		waitUntil(() -> lvList.getCount() == 4);

		longPress(lvList, 1).getMenuItem(DialogContextMenuManga.ID_VIEW_SUMMARY).performClick();
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogViewSummary);
		DialogViewSummary hDialog = (DialogViewSummary)ShadowDialog.getLatestDialog();
		// The summary dialog shows the author and offers Read; Read closes the dialog before the
		// chapter screen opens.
		assertEquals("Ren Ito", text(hDialog.getWindow().getDecorView(), R.id.mtvAuthor).getText().toString());
		assertEquals(View.VISIBLE, hDialog.findViewById(R.id.mbtnRead).getVisibility());

		hDialog.findViewById(R.id.mbtnRead).performClick();
		assertFalse(hDialog.isShowing());
		assertEquals("OneManga - Iron Garden", next(hActivity, ActivityChapter.class).getTitle().toString());
	}
}
