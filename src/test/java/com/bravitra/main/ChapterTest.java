/*
 * Screen tests for ActivityChapter against the site server. Each test opens the screen with a
 * Bundle from ActivityChapter.BundleHandler for one catalog manga and waits for the worker thread
 * to fill the list with three chapters. The tests then check the last-read row's color, the
 * favorite star and read checkboxes, the summary dialog, and the reload button after a failed
 * fetch.
 */
package com.bravitra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ActivityChapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import data.Manga;

import database.DbManager;

import dialog.DialogViewSummary;

import helper.HttpHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ChapterTest extends AppTest {
	/**
	 * JUnit makes a new instance for each test, so setLastReadChapter in one test does not carry
	 * over into another.
	 */
	private final Manga mhManga = manga("blue-harbor", "Blue Harbor", "3", "Blue Harbor 3");

	private ActivityChapter open(Manga hManga) {
		return start(ActivityChapter.class, new Intent().putExtras(ActivityChapter.BundleHandler.getBundle(context(), hManga, false)));
	}

	private static ListView loaded(ActivityChapter hActivity, int iCount) throws Exception {
		ListView lvList = (ListView)hActivity.findViewById(android.R.id.list);
		// waitUntil idles the main looper while polling, which lets the worker's message be
		// handled. A count that never reaches iCount ends in its 20-second timeout.
		waitUntil(() -> lvList.getCount() == iCount);
		return lvList;
	}

	@Test
	public void chaptersLoadWithTheLastReadOneInMagenta() throws Exception {
		startSite();
		mhManga.setLastReadChapter(chapter(mhManga, "2", "Blue Harbor 2"));
		ListView lvList = loaded(open(mhManga), 3);

		assertEquals("Blue Harbor 1", text(row(lvList, 0), R.id.mtvDisplayname).getText().toString());
		// Row 0 is an ordinary chapter. Row 1 has the last-read chapter's url and is drawn
		// magenta.
		assertEquals(Color.WHITE, text(row(lvList, 0), R.id.mtvDisplayname).getCurrentTextColor());
		assertEquals(Color.MAGENTA, text(row(lvList, 1), R.id.mtvDisplayname).getCurrentTextColor());
		// The manga is not a favorite in this test, so the read checkbox stays invisible.
		assertEquals(View.INVISIBLE, row(lvList, 1).findViewById(R.id.mcbChecked).getVisibility());
	}

	@Test
	public void theLoadedListReachesTheListViewWithItsChangeNotice() throws Exception {
		startSite();
		ActivityChapter hActivity;
		// The worker's fetch waits until the screen is up.
		synchronized (HttpHelper.class) {
			hActivity = open(mhManga);
		}
		// The worker is done once its message waits on the main thread.
		long lEnd = System.currentTimeMillis() + 20000;
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			Thread.sleep(5);
		}
		// The looper has not been idled yet, so the pending message is unhandled and the adapter
		// still reports no rows. Only loaded() lets the list reach 3.
		assertEquals(0, ((ListView)hActivity.findViewById(android.R.id.list)).getAdapter().getCount());
		loaded(hActivity, 3);
	}

	@Test
	public void starAddsAndAfterConfirmRemovesTheFavorite() throws Exception {
		startSite();
		ActivityChapter hActivity = open(mhManga);
		ListView lvList = loaded(hActivity, 3);
		ImageButton ibStar = (ImageButton)hActivity.findViewById(R.id.mibtnToggleFavorite);
		DbManager hDb = new DbManager(context());

		// Adding takes one click with no dialog, unlike the removal below.
		ibStar.performClick();
		assertTrue(hDb.isFavorite(mhManga.sUrl));
		assertEquals(R.drawable.favorite_no, shadowOf(ibStar.getDrawable()).getCreatedFromResId());
		// A favorite's rows get the read checkbox, stored as soon as it is clicked.
		CheckBox cbRead = (CheckBox)row(lvList, 0).findViewById(R.id.mcbChecked);
		assertEquals(View.VISIBLE, cbRead.getVisibility());
		cbRead.performClick();
		// Read state is stored per chapter url, here the first chapter's url built from the
		// manga's path.
		assertTrue(hDb.getFavChapter(HOST + "/blue-harbor/1/").bChecked);

		ibStar.performClick();
		// Removal asks first, and clicking OK on the latest dialog confirms it.
		ShadowDialog.getLatestDialog().findViewById(R.id.mbtnOk).performClick();
		assertFalse(hDb.isFavorite(mhManga.sUrl));
		assertEquals(R.drawable.favorite_yes, shadowOf(ibStar.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void infoShowsTheSummaryWithoutRead() throws Exception {
		startSite();
		ActivityChapter hActivity = open(mhManga);
		loaded(hActivity, 3);

		hActivity.findViewById(R.id.mibtnViewSummary).performClick();
		// The summary is fetched on a worker thread, so the test waits for the dialog instead of
		// checking right after the click.
		waitUntil(() -> ShadowDialog.getLatestDialog() instanceof DialogViewSummary);
		View vDialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("Blue Harbor", text(vDialog, R.id.mtvDialogTitle).getText().toString());
		assertEquals("Aiko Mori", text(vDialog, R.id.mtvAuthor).getText().toString());
		assertEquals("Ken Sato", text(vDialog, R.id.mtvArtist).getText().toString());
		assertEquals("Action, Adventure", text(vDialog, R.id.mtvGenre).getText().toString());
		assertEquals("A harbor town guards an old secret.", text(vDialog, R.id.mtvSummary).getText().toString());
		assertEquals(View.VISIBLE, vDialog.findViewById(R.id.mivCover).getVisibility());
		// The cover view is visible at once but its image arrives later, so the looper is idled
		// before the drawable is checked.
		idle(100);
		assertNotNull(((ImageView)vDialog.findViewById(R.id.mivCover)).getDrawable());
		assertEquals(View.GONE, vDialog.findViewById(R.id.mbtnRead).getVisibility());
	}

	@Test
	public void failedLoadShowsTheReloadButton() throws Exception {
		startSite();
		// The site is started and stopped at once, so the screen's only fetch fails.
		stopSite();
		ActivityChapter hActivity = open(manga("lost-harbor", "Lost Harbor", "1", "Lost Harbor 1"));
		View vReload = hActivity.findViewById(R.id.mibtnReload);
		// The reload button appears only after the failed load, and the list stays empty.
		waitUntil(() -> vReload.getVisibility() == View.VISIBLE);
		assertEquals(0, ((ListView)hActivity.findViewById(android.R.id.list)).getCount());
	}
}
