/*
 * Tests the HTML and string helpers on fixed strings, then DirectoryOne and MangaDirectory against
 * the site server. These cover reading catalog lines back with names unescaped, finding favorites
 * whose latest chapter changed, and a manga page that has no reading link.
 */
package com.bravitra.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import data.Manga;
import data.MangaList;

import datalist.MangaSourceArrayList;

import directories.DirectoryOne;
import directories.MangaDirectory;

import helper.HttpHelper;
import helper.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class DirectoryTest extends AppTest {
	@Test
	public void htmlIsUnescapedOnceAndStrippedOfMarkup() {
		// Entities are decoded once and the result is trimmed, so &amp; becomes &, and &#39; and
		// &#65; become ' and A.
		assertEquals("Tom & Jerry's \"A\"", HttpHelper.unescapeHtml(" Tom &amp; Jerry&#39;s &quot;&#65;&quot; "));
		// Tags are removed, with <br/> turned into a newline, so "<b>a</b><br/>" gives "a\n".
		assertEquals("a\nb", HttpHelper.unescapeHtml("<b>a</b><br/><a href=\"/x/\">link</a>b"));
		// The space and the double quote are percent-encoded as %20 and %22, and the rest of the
		// url is kept.
		assertEquals("http://host/a%20b%22", HttpHelper.escapeUrl("http://host/a b\""));
	}

	@Test
	public void spansEndAtTheirOwnEndMarker() {
		String sHtml = "<div><div id=\"a\"><div>x</div>y</div>z</div>";
		// The third argument counts nested openers, so the inner div's </div> does not end the
		// span and the match runs to the outer one's end.
		assertEquals("<div id=\"a\"><div>x</div>y</div>", HttpHelper.getStringBetweenTagInclusiveTag(sHtml, "<div id=\"a\"", "<div", "</div>"));
		// The exclusive form drops the start marker and the matching end tag, keeping only what
		// lies between them.
		assertEquals("<div>x</div>y", HttpHelper.getStringBetweenTagExclusiveTag(sHtml, "<div id=\"a\">", "<div", "</div>"));
		// A page cut off before the end tag has no span.
		assertNull(HttpHelper.getStringBetweenTagExclusiveTag("<div id=\"a\">x", "<div id=\"a\">", "<div", "</div>"));
		// Everything from the first | through the next | is removed with both markers, so "a|x|b"
		// gives "ab".
		assertEquals("ab", StringHelper.removeStringInclusiveIndex("a|x|b", "|", "|", true));
	}

	@Test
	public void listingReadsBackTheCatalogsNames() throws Exception {
		startSite();
		// Catalog lines are tab-separated. The name holds & and < so the test can check that they
		// come back literally.
		addToCatalog("manga\ttom-and-jerry\tTom & Jerry's <Cat>\tCompleted\tA\tB\tComedy\tChase.");
		addToCatalog("chapter\ttom-and-jerry\t1\tChase & Run\t1");

		// This genre's list has two entries, one of them the manga just added.
		MangaList hList = DirectoryOne.getMangaList(DirectoryOne.getGenreList().getGenre(8), false);
		assertEquals(2, hList.getArrayList().size());
		Manga hManga = hList.getHashMap().get(HOST + "/tom-and-jerry/");
		assertEquals("Tom & Jerry's <Cat>", hManga.sDisplayname);
		assertEquals("Chase & Run", hManga.sChapterDisplayname);
		assertTrue(hManga.bCompleted);
		// The latest chapter url is site-relative, built from the manga's path and the chapter
		// number.
		assertEquals("/tom-and-jerry/1/", hManga.getLatestChapterUrl());
	}

	@Test
	public void updateReturnsOnlyListedFavoritesWhoseLatestChapterChanged() throws Exception {
		startSite();
		Manga hSame = manga("blue-harbor", "Blue Harbor", "3", "Blue Harbor 3");
		Manga hChanged = manga("iron-garden", "Iron Garden", "1", "Iron Garden 1");
		Manga hUnlisted = manga("gone-manga", "Gone Manga", "1", "Gone Manga 1");
		MangaSourceArrayList hSource = new MangaSourceArrayList();
		hSource.setData(new ArrayList<Manga>(Arrays.asList(hSame, hChanged, hUnlisted)));

		ArrayList<Manga> arrUpdated = MangaDirectory.getUpdatedManga(hSource);
		// The unchanged manga and the one missing from the catalog are left out. Only the manga
		// whose latest chapter moved from 1 to 2 is returned, updated in place.
		assertEquals(Arrays.asList(hChanged), arrUpdated);
		assertTrue(hChanged.bHasNewChapter && hChanged.bCompleted);
		assertEquals("Iron Garden 2", hChanged.sChapterDisplayname);
		assertEquals("/iron-garden/2/", hChanged.getLatestChapterUrl());

		stopSite();
		// With the site down, the check returns an empty list instead of throwing.
		assertEquals(0, MangaDirectory.getUpdatedManga(hSource).size());
	}

	@Test
	public void aPageWithoutTheReadingLinkGivesNoPageList() throws Exception {
		startSite();
		assertNull(DirectoryOne.getPageUrls(HOST + "/blue-harbor/"));
	}
}
