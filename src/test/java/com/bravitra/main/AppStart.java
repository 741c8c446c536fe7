/*
 * A single test that starts the site server on the catalog file in stubs, builds ActivityFavorite
 * through Robolectric's full setup, and prints the title, the text of every shown button, and each
 * list row's name and chapter columns. It asserts nothing, so its output is meant to be read.
 */
package com.bravitra.main;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import site.SiteServer;

/**
 * The app's start (see README): the launcher activity under Robolectric, with the directory site's
 * stand-in from stubs/ behind the JVM's proxy, printing what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() throws Exception {
		SiteServer hSite = SiteServer.start(new File("stubs/site/catalog.txt"));
		// setup() takes the activity through create, start and resume before anything is printed.
		Activity hActivity = Robolectric.buildActivity(ActivityFavorite.class).setup().get();

		System.out.println("Title: " + hActivity.getTitle());
		printButtons(hActivity.getWindow().getDecorView());
		ListView lvList = (ListView)hActivity.findViewById(android.R.id.list);
		System.out.println("Rows: " + lvList.getCount());
		for (int i = 0; i < lvList.getCount(); i++) {
			// Each row is built fresh from the adapter with no convert view, so it reflects the
			// adapter's data even if the list view has laid nothing out.
			View vRow = lvList.getAdapter().getView(i, null, lvList);
			System.out.println("  " + ((TextView)vRow.findViewById(R.id.mtvDisplayname)).getText() + " | "
					+ ((TextView)vRow.findViewById(R.id.mtvChapterDisplayname)).getText());
		}
		hSite.stop();
	}

	/**
	 * The walk is depth first. A Button is printed only while shown, and the walk does not descend
	 * into Buttons.
	 */
	private static void printButtons(View hView) {
		if (hView instanceof Button && hView.isShown()) {
			System.out.println("Button: " + ((Button)hView).getText());
		} else if (hView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup)hView).getChildCount(); i++) {
				printButtons(((ViewGroup)hView).getChildAt(i));
			}
		}
	}
}
