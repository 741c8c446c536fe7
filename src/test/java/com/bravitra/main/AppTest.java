package com.bravitra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import data.Chapter;
import data.Manga;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import site.SiteServer;

/**
 * What the screen tests share: the directory site's stand-in on a copy of the catalog, waiting for
 * the app's worker threads, and reading list rows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	static final String HOST = "http://www.onemanga.com";

	private SiteServer mhSite;
	private File mhCatalog;
	private final Map<Activity, ActivityController<?>> marrController = new HashMap<Activity, ActivityController<?>>();

	void startSite() throws Exception {
		if (mhCatalog == null) {
			mhCatalog = File.createTempFile("catalog", ".txt");
			mhCatalog.deleteOnExit();
			Files.copy(new File("stubs/site/catalog.txt").toPath(), mhCatalog.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		mhSite = SiteServer.start(mhCatalog);
	}

	/** The proxy then points at a closed port, so each request fails. */
	void stopSite() {
		mhSite.stop();
	}

	void addToCatalog(String sLine) throws Exception {
		Files.write(mhCatalog.toPath(), (sLine + "\n").getBytes(), StandardOpenOption.APPEND);
	}

	/** Closes what the screens opened, their databases among it. */
	@After
	public void tearDown() {
		for (ActivityController<?> hController : marrController.values()) {
			hController.pause().stop().destroy();
		}
		if (mhSite != null) {
			mhSite.stop();
		}
	}

	static void waitUntil(BooleanSupplier hCondition) throws Exception {
		long lEnd = System.currentTimeMillis() + 20000;
		while (!hCondition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < lEnd);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(5);
		}
	}

	static void idle(long lMillis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(lMillis));
	}

	<T extends Activity> T start(Class<T> hClass, Intent hIntent) {
		ActivityController<T> hController = Robolectric.buildActivity(hClass, hIntent).setup();
		marrController.put(hController.get(), hController);
		return hController.get();
	}

	void pause(Activity hActivity) {
		marrController.get(hActivity).pause();
	}

	void resume(Activity hActivity) {
		marrController.get(hActivity).resume();
	}

	/** As the platform does on a rotation: the activity goes and a new one takes its place. */
	Activity recreate(Activity hActivity) {
		ActivityController<?> hController = marrController.remove(hActivity).recreate();
		marrController.put(hController.get(), hController);
		return hController.get();
	}

	/** The activity that hFrom started last, which must be of class hClass, started for real. */
	<T extends Activity> T next(Activity hFrom, Class<T> hClass) {
		Intent hIntent = shadowOf(hFrom).getNextStartedActivity();
		assertEquals(hClass.getName(), hIntent.getComponent().getClassName());
		return start(hClass, hIntent);
	}

	static View row(ListView lvList, int iPosition) {
		return lvList.getAdapter().getView(iPosition, null, lvList);
	}

	static TextView text(View hView, int iId) {
		return (TextView)hView.findViewById(iId);
	}

	/** A manga of the catalog, as the site lists it. */
	static Manga manga(String sPath, String sName, String sLatestChapter, String sLatestChapterName) {
		Manga hManga = new Manga(0, HOST + "/" + sPath + "/", sName, sLatestChapterName);
		hManga.setLatestChapter(new Chapter(0, "/" + sPath + "/" + sLatestChapter + "/", hManga.sUrl));
		return hManga;
	}

	static Chapter chapter(Manga hManga, String sChapter, String sName) {
		return new Chapter(0, hManga.sUrl + sChapter + "/", hManga.sUrl, sName);
	}

	static android.content.Context context() {
		return RuntimeEnvironment.getApplication();
	}
}
