/*
 * Robolectric tests of the page viewer and its settings. openFromChapterScreen opens the chapter
 * screen for mhManga, waits for its three rows, taps one and passes the started viewer to
 * viewer(). viewer() stores the viewer and its page WebView and wraps the WebView's engine in a
 * logging proxy. page() waits for loaded HTML or a URL containing the expected text, then reports
 * the page finished; turn() clicks a control first. Every new ActivityViewer, including one from
 * recreate, must go through viewer() before page(), label() or turn() are used. marrEngineCalls
 * grows for the whole test.
 */
package com.bravitra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import activity.ActivityChapter;
import activity.ActivityViewer;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewProvider;
import android.widget.ListView;

import data.Chapter;
import data.Manga;

import database.Continue;
import database.DbManager;

import dialog.DialogExternalLink;
import dialog.DialogLoadChapter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import menu.DialogContextMenuFavorite;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import preference.PreferenceViewer;

import viewer.DialogViewerMenu;

public class ViewerTest extends AppTest {
	/**
	 * Blue Harbor has three chapters on the site; chapter 3 has two pages, the others three.
	 */
	private final Manga mhManga = manga("blue-harbor", "Blue Harbor", "3", "Blue Harbor 3");
	/** What the page view asked of its WebView engine, which Robolectric leaves blank. */
	private final List<String> marrEngineCalls = new ArrayList<String>();
	/**
	 * Set by viewer(); null until a viewer has been wired.
	 */
	private ActivityViewer mhViewer;
	private WebView mwvPage;

	/** The viewer as a tap on the chapter screen's row iChapter opens it. */
	private ActivityChapter openFromChapterScreen(int iChapter) throws Exception {
		ActivityChapter hChapter = start(ActivityChapter.class,
				new Intent().putExtras(ActivityChapter.BundleHandler.getBundle(context(), mhManga, false)));
		ListView lvList = (ListView)hChapter.findViewById(android.R.id.list);
		// The chapter list loads from the site, so the tap waits for all three rows.
		waitUntil(() -> lvList.getCount() == 3);
		shadowOf(lvList).performItemClick(iChapter);
		viewer(next(hChapter, ActivityViewer.class));
		return hChapter;
	}

	private void viewer(ActivityViewer hViewer) {
		mhViewer = hViewer;
		mwvPage = (WebView)hViewer.findViewById(R.id.mpvPage);
		// The WebView keeps its engine in the field mProvider. It is swapped for a dynamic proxy
		// implementing WebViewProvider that records each method name, then forwards the call
		// unchanged to the original engine. Engine calls such as zoomIn or flingScroll can then be
		// asserted.
		final Object hEngine = ReflectionHelpers.getField(mwvPage, "mProvider");
		ReflectionHelpers.setField(mwvPage, "mProvider", Proxy.newProxyInstance(WebViewProvider.class.getClassLoader(),
				new Class<?>[] { WebViewProvider.class }, (hProxy, hMethod, arrArg) -> {
					marrEngineCalls.add(hMethod.getName());
					return hMethod.invoke(hEngine, arrArg);
				}));
	}

	/** Waits for the page that the viewer loads next, as HTML or as a URL, and lets it finish. */
	private String page(String sExpected) throws Exception {
		// Matched with contains, so a fragment like "1/01.png" matches whether the viewer loaded
		// HTML holding the image URL or the page URL itself.
		waitUntil(() -> shown().contains(sExpected));
		finishPage();
		return shown();
	}

	private void turn(int iControlId, String sExpected) throws Exception {
		mhViewer.findViewById(iControlId).performClick();
		page(sExpected);
	}

	private String shown() {
		String sUrl = shadowOf(mwvPage).getLastLoadedUrl();
		// Returns the last loaded URL if there is one, else the last loaded HTML, else "" so that
		// contains() never meets null.
		return sUrl != null ? sUrl : shadowOf(mwvPage).getLastLoadData() == null ? "" : shadowOf(mwvPage).getLastLoadData().data;
	}

	/** The WebView reports the page finished, and the viewer takes its new picture. */
	private void finishPage() {
		shadowOf(mwvPage).getWebViewClient().onPageFinished(mwvPage, "");
		// Idles 1100 ms so that work the viewer posts with a delay after the finish callback has
		// run.
		idle(1100);
	}

	private String label() {
		return text(mhViewer.findViewById(R.id.mvgProgress), R.id.mtvPageIndex).getText().toString();
	}

	/** The link that the page's image leads to. */
	private String imageLink() {
		String sPage = shown();
		// Takes the text between the first href=" (6 characters skipped) and the next
		// quote-bracket. For <a href="/b/2/02/"> the result is /b/2/02/.
		return sPage.substring(sPage.indexOf("href=\"") + 6, sPage.indexOf("\">"));
	}

	private void tapLink(String sUrl) {
		// A tap on a link is simulated by asking the WebViewClient whether to override loading
		// that URL.
		shadowOf(mwvPage).getWebViewClient().shouldOverrideUrlLoading(mwvPage, sUrl);
	}

	@Test
	public void chapterTapLoadsTheChapterAndShowsItsFirstPageImage() throws Exception {
		startSite();
		openFromChapterScreen(1);

		// The loading dialog is looked up only after 600 ms idle; the leaving test shows none
		// appears when the viewer is destroyed before then.
		idle(600);
		Dialog hLoading = ShadowDialog.getLatestDialog();
		assertTrue(hLoading instanceof DialogLoadChapter);
		assertEquals("Loading chapter...", text(hLoading.getWindow().getDecorView(), R.id.mtvDialogMsg).getText().toString());
		assertEquals("Blue Harbor 2", text(hLoading.getWindow().getDecorView(), R.id.mtvDialogTitle).getText().toString());

		// Row 1 is chapter 2. Image-only mode loads HTML holding the page image, wrapped in a link
		// to the next page.
		String sPage = page("<img src=\"" + HOST + "/images/pages/blue-harbor/2/01.png\" />");
		assertTrue(sPage.contains("<a href=\"" + HOST + "/blue-harbor/2/02/\">"));
		assertFalse(hLoading.isShowing());
		// The progress label is one-based page over page count.
		assertEquals("1 / 3", label());

		// mwvCache is a second WebView read by reflection; it is expected to preload the next
		// page's image.
		WebView wvCache = ReflectionHelpers.getField(mwvPage, "mwvCache");
		waitUntil(() -> shadowOf(wvCache).getLastLoadData() != null);
		assertTrue(shadowOf(wvCache).getLastLoadData().data.contains("/blue-harbor/2/02.png"));
		// Right to left: the page opens at its top-right corner.
		assertTrue(marrEngineCalls.contains("flingScroll"));
		assertEquals(View.GONE, mhViewer.findViewById(R.id.mvgProgress).getVisibility());
	}

	@Test
	public void controllerTurnsPagesZoomsAndRotates() throws Exception {
		startSite();
		openFromChapterScreen(0);
		page("1/01.png");
		turn(R.id.mvgNextPage, "1/02.png");
		// Next and previous move one page each way, and the label follows.
		assertEquals("2 / 3", label());
		turn(R.id.mvgPrevPage, "1/01.png");
		assertEquals("1 / 3", label());

		mhViewer.findViewById(R.id.mvgZoomIn).performClick();
		mhViewer.findViewById(R.id.mvgZoomOut).performClick();
		assertTrue(marrEngineCalls.contains("zoomIn"));
		assertTrue(marrEngineCalls.contains("zoomOut"));
		mhViewer.findViewById(R.id.mvgOrientation).performClick();
		// Each tap toggles between landscape and portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, mhViewer.getRequestedOrientation());
		mhViewer.findViewById(R.id.mvgOrientation).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, mhViewer.getRequestedOrientation());
	}

	@Test
	public void rotatingReopensTheViewerAtTheSamePage() throws Exception {
		startSite();
		openFromChapterScreen(0);
		page("1/01.png");
		turn(R.id.mvgNextPage, "1/02.png");

		mhViewer.findViewById(R.id.mvgOrientation).performClick();
		// recreate returns a new viewer instance, so viewer() rewires the fields and the proxy
		// before checking that page 2 is kept.
		viewer((ActivityViewer)recreate(mhViewer));
		page("1/02.png");
		assertEquals("2 / 3", label());
	}

	@Test
	public void menuKeyPicksAPageAndOpensTheSettings() throws Exception {
		startSite();
		openFromChapterScreen(0);
		page("1/01.png");

		// Selection steps from 1: three nexts reach 3, with the third staying at 3, and one prev
		// leaves 2/3. Nothing loads until Reload is pressed.
		mhViewer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		DialogViewerMenu hMenu = (DialogViewerMenu)ShadowDialog.getLatestDialog();
		View vMenu = hMenu.getWindow().getDecorView();
		assertEquals("1/3", text(vMenu, R.id.mtvPage).getText().toString());
		vMenu.findViewById(R.id.miBtnSelectNextPage).performClick();
		vMenu.findViewById(R.id.miBtnSelectNextPage).performClick();
		vMenu.findViewById(R.id.miBtnSelectNextPage).performClick();
		vMenu.findViewById(R.id.miBtnSelectPrevPage).performClick();
		assertEquals("2/3", text(vMenu, R.id.mtvPage).getText().toString());
		// Reload loads the selected page and closes the menu.
		vMenu.findViewById(R.id.miBtnReloadPage).performClick();
		page("1/02.png");
		assertEquals("2 / 3", label());
		assertFalse(hMenu.isShowing());

		vMenu.findViewById(R.id.miBtnPreference).performClick();
		// The settings entry starts the PreferenceViewer activity.
		assertEquals(PreferenceViewer.class.getName(), shadowOf(mhViewer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void linksShowPagesOfThisChapterLoadOtherChaptersAndAskBeforeLeaving() throws Exception {
		startSite();
		openFromChapterScreen(0);
		page("1/01.png");

		tapLink(HOST + "/blue-harbor/1/03/");
		// A link to another page of the same chapter shows that page directly.
		page("1/03.png");
		assertEquals("3 / 3", label());

		// The last page's image leads to the next chapter, which opens at its first page.
		tapLink(imageLink());
		idle(100);
		// The next chapter's load brings up the loading dialog titled with its name.
		assertEquals("Blue Harbor 2", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.mtvDialogTitle).getText().toString());
		page("2/01.png");
		assertEquals("1 / 3", label());
		// The image of a page leads on to the next one.
		tapLink(imageLink());
		page("2/02.png");

		// A link to a host outside the site opens a confirmation dialog titled with the URL. Its
		// OK starts an ACTION_VIEW intent for that URL.
		tapLink("http://www.example.org/news/");
		DialogExternalLink hDialog = (DialogExternalLink)ShadowDialog.getLatestDialog();
		assertEquals("http://www.example.org/news/", text(hDialog.getWindow().getDecorView(), R.id.mtvDialogTitle).getText().toString());
		hDialog.findViewById(R.id.mbtnOk).performClick();
		Intent hIntent = shadowOf(mhViewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, hIntent.getAction());
		assertEquals("http://www.example.org/news/", hIntent.getDataString());
	}

	@Test
	public void failedLoadSaysSoTryAgainLoadsAndCancelCloses() throws Exception {
		startSite();
		stopSite();
		// Started directly with a last-read chapter, the viewer opens chapter 3. With the site
		// stopped, the loading dialog switches to its failure text and shows its buttons.
		mhManga.setLastReadChapter(chapter(mhManga, "3", "Blue Harbor 3"));
		viewer(start(ActivityViewer.class, new Intent().putExtras(ActivityViewer.BundleHandler.getBundle(mhManga))));
		idle(600);
		Dialog hLoading = ShadowDialog.getLatestDialog();
		View vLoading = hLoading.getWindow().getDecorView();
		waitUntil(() -> vLoading.findViewById(R.id.mvgBtnContainer).getVisibility() == View.VISIBLE);
		assertEquals("Unable to load chapter", text(vLoading, R.id.mtvDialogMsg).getText().toString());

		startSite();
		// Try again, with the site back, loads chapter 3's first page and closes the dialog.
		vLoading.findViewById(R.id.mbtnTryAgain).performClick();
		page("3/01.png");
		assertFalse(hLoading.isShowing());

		stopSite();
		// A failing load of another chapter reuses the loading dialog captured above; Cancel there
		// closes the viewer itself.
		tapLink(HOST + "/blue-harbor/2/01/");
		waitUntil(() -> vLoading.findViewById(R.id.mvgBtnContainer).getVisibility() == View.VISIBLE);
		vLoading.findViewById(R.id.mbtnCancel).performClick();
		idle(10);
		assertTrue(mhViewer.isFinishing());
	}

	@Test
	public void leavingAtOnceShowsNoLoadingDialog() {
		mhManga.setLastReadChapter(chapter(mhManga, "1", "Blue Harbor 1"));
		// Created, paused, stopped and destroyed with no idle time in between. Even after 600 ms
		// no dialog may appear.
		Robolectric.buildActivity(ActivityViewer.class, new Intent().putExtras(ActivityViewer.BundleHandler.getBundle(mhManga)))
				.setup().pause().stop().destroy();
		idle(600);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void viewerFollowsTheSettings() throws Exception {
		startSite();
		// Left to right, full pages and JavaScript on. The viewer loads the page URL itself
		// instead of image HTML and skips the right-to-left scroll to the top-right corner.
		PreferenceManager.getDefaultSharedPreferences(context()).edit()
				.putString(PreferenceViewer.PREF_KEY_VIEWER_READING_DIRECTION, PreferenceViewer.PREF_KEY_VIEWER_LEFT_TO_RIGHT)
				.putBoolean(PreferenceViewer.PREF_KEY_VIEWER_LOAD_IMAGE_ONLY, false)
				.putBoolean(PreferenceViewer.PREF_KEY_VIEWER_ENABLE_JS, true).commit();
		openFromChapterScreen(0);

		// page() returns shown(), which here is exactly the page URL.
		assertEquals(HOST + "/blue-harbor/1/01/", page(HOST + "/blue-harbor/1/01/"));
		assertTrue(mwvPage.getSettings().getJavaScriptEnabled());
		assertFalse(marrEngineCalls.contains("flingScroll"));
	}

	@Test
	public void settingsOfferTheThreePreferencesWithTheirDefaults() {
		// Defaults are right to left, image only on and JavaScript off. Changing a preference
		// writes through to the default shared preferences at once.
		PreferenceViewer hSettings = start(PreferenceViewer.class, null);
		ListPreference lpDirection = (ListPreference)hSettings.findPreference(PreferenceViewer.PREF_KEY_VIEWER_READING_DIRECTION);
		assertEquals(PreferenceViewer.PREF_KEY_VIEWER_RIGHT_TO_LEFT, lpDirection.getValue());
		assertTrue(((CheckBoxPreference)hSettings.findPreference(PreferenceViewer.PREF_KEY_VIEWER_LOAD_IMAGE_ONLY)).isChecked());
		CheckBoxPreference cpJs = (CheckBoxPreference)hSettings.findPreference(PreferenceViewer.PREF_KEY_VIEWER_ENABLE_JS);
		assertFalse(cpJs.isChecked());

		lpDirection.setValue(PreferenceViewer.PREF_KEY_VIEWER_LEFT_TO_RIGHT);
		cpJs.setChecked(true);
		SharedPreferences hPref = PreferenceManager.getDefaultSharedPreferences(context());
		assertEquals(PreferenceViewer.PREF_KEY_VIEWER_LEFT_TO_RIGHT, hPref.getString(PreferenceViewer.PREF_KEY_VIEWER_READING_DIRECTION, null));
		assertTrue(hPref.getBoolean(PreferenceViewer.PREF_KEY_VIEWER_ENABLE_JS, false));
	}

	@Test
	public void leavingKeepsTheLastReadPageForAFavoriteAndInTheContinueFiles() throws Exception {
		startSite();
		// Progress is kept in the favorites store only because the manga is a favorite. Row 2 is
		// chapter 3, with two pages.
		new DbManager(context()).addFavorite(mhManga);
		ActivityChapter hChapter = openFromChapterScreen(2);
		page("3/01.png");
		turn(R.id.mvgNextPage, "3/02.png");

		// Pausing the viewer stores progress. On page 2 of 2, the zero-based last-read index is 1
		// and the max is 2; the chapter is checked, and the continue file gets the same index.
		pause(mhViewer);
		Chapter hStored = new DbManager(context()).getFavChapter(HOST + "/blue-harbor/3/");
		assertEquals(1, hStored.iPageIndexLastRead);
		assertEquals(2, hStored.iPageIndexMax);
		assertTrue(hStored.bChecked);
		assertEquals(HOST + "/blue-harbor/3/", new DbManager(context()).getFavorite(mhManga.sUrl).getLastReadChapterUrl());
		assertEquals(1, new Continue(context()).loadMangaContinue().getLastReadChapter().iPageIndexLastRead);

		// Back on the chapter screen, the stored index 1 displays as "Page 2 / 2".
		resume(hChapter);
		idle(100);
		ListView lvList = (ListView)hChapter.findViewById(android.R.id.list);
		assertEquals("Page 2 / 2", text(row(lvList, 2), R.id.mtvLastReadPageIndex).getText().toString());
	}

	@Test
	public void continueReopensTheLastMangaAtItsPage() throws Exception {
		startSite();
		Chapter hChapter = chapter(mhManga, "3", "Blue Harbor 3");
		hChapter.iPageIndexLastRead = 1;
		mhManga.setLastReadChapter(hChapter);
		// Saved at index 1 of chapter 3, so Continue goes through the chapter screen into the
		// viewer and opens page 2 of 2.
		new Continue(context()).save(mhManga);

		ActivityFavorite hFavorite = start(ActivityFavorite.class, null);
		hFavorite.findViewById(R.id.mbtnContinue).performClick();
		viewer(next(next(hFavorite, ActivityChapter.class), ActivityViewer.class));
		page("3/02.png");
		assertEquals("2 / 2", label());
	}

	@Test
	public void favoritesMenuContinueOpensTheStoredChapterAndKeepsWhereItWasLeft() throws Exception {
		startSite();
		mhManga.setLastReadChapter(chapter(mhManga, "2", "Blue Harbor 2"));
		DbManager hDb = new DbManager(context());
		hDb.addFavorite(mhManga);
		Chapter hChapter = chapter(mhManga, "2", "Blue Harbor 2");
		hChapter.iPageIndexLastRead = 1;
		hDb.putFavChapter(hChapter);
		// Version code 103 keeps the favorites screen from treating the store as old.
		PreferenceManager.getDefaultSharedPreferences(context()).edit().putInt("DATABASE_VERSIONCODE", 103).commit();

		ActivityFavorite hFavorite = start(ActivityFavorite.class, null);
		ListView lvList = (ListView)hFavorite.findViewById(android.R.id.list);
		lvList.getOnItemLongClickListener().onItemLongClick(lvList, null, 0, 0);
		View vContinue = ((DialogContextMenuFavorite)ShadowDialog.getLatestDialog()).getMenuItem(DialogContextMenuFavorite.ID_CONTINUE);
		// Continue is offered once the favorite has a last-read chapter.
		assertEquals(View.VISIBLE, vContinue.getVisibility());
		vContinue.performClick();
		viewer(next(next(hFavorite, ActivityChapter.class), ActivityViewer.class));
		// The stored index 1 opens chapter 2 at page 2. One page on, pausing stores index 2.
		page("2/02.png");
		turn(R.id.mvgNextPage, "2/03.png");

		pause(mhViewer);
		assertEquals(2, hDb.getFavChapter(HOST + "/blue-harbor/2/").iPageIndexLastRead);
	}
}
