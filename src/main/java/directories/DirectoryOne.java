/*
 * Scrapes one manga website's HTML into the app's Genre, Manga and Chapter objects, all tagged
 * with MangaDirectory.ID_ONEMANGA. Each public method fetches a page through HttpHelper, narrows
 * it with StringHelper or splits it on a fixed HTML marker, and runs a regular expression over
 * each piece. Site-relative hrefs are made absolute by putting HOST in front. getUpdatedManga
 * reuses getMangaList on the "All" genre and compares each favourite's latest chapter url with
 * that listing. getPageUrls and getImageUrl form the reading path: the first lists a chapter's
 * page urls, the second renders one page. Most methods return null when a fetch fails, but
 * getExtraInfo returns its argument unchanged.
 */
package directories;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import data.Chapter;
import data.Genre;
import data.GenreList;
import data.Manga;
import data.MangaList;

import datalist.IMangaSource;

import helper.Constants;
import helper.HttpHelper;
import helper.StringHelper;
import helper.TimerHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DirectoryOne {
	//
	// Private Constants
	//
	private static final String TAG = DirectoryOne.class.getSimpleName();
	/**
	 * Prefix joined to the site-relative hrefs captured in getMangaList, getChapterList,
	 * getPageUrls and getImageUrl; page urls in getPageUrls are built from the chapter url
	 * instead.
	 */
	private static final String HOST = "http://www.onemanga.com";

	/**
	 * Builds the "All" genre with id 0; getGenreList puts it first, and getUpdatedManga fetches it
	 * to get the full listing that favourites are compared against.
	 */
	private static synchronized Genre getGenreAll() {
		int iGenreId = 0;
		String sDisplayname = "All";
		String sUrl = "http://www.onemanga.com/directory/";
		return new Genre(iGenreId, sDisplayname, sUrl, MangaDirectory.ID_ONEMANGA);
	}

	/**
	 * Builds a fixed list with no network access: "All" first, then four listing pages (top 50,
	 * new, updated, completed), then the content genres in alphabetical order.
	 */
	public static GenreList getGenreList() {
		GenreList hGenreList = new GenreList(MangaDirectory.ID_ONEMANGA);
		hGenreList.add(getGenreAll());

		// Other genres
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Top 50",
				"http://www.onemanga.com/directory/top/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "New",
				"http://www.onemanga.com/directory/new/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Updated",
				"http://www.onemanga.com/directory/updated/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Completed",
				"http://www.onemanga.com/directory/completed/");

		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Action",
				"http://www.onemanga.com/directory/action/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Adventure",
				"http://www.onemanga.com/directory/adventure/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Anime",
				"http://www.onemanga.com/directory/anime/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Comedy",
				"http://www.onemanga.com/directory/comedy/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Cooking",
				"http://www.onemanga.com/directory/cooking/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Drama",
				"http://www.onemanga.com/directory/drama/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Ecchi",
				"http://www.onemanga.com/directory/ecchi/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Fantasy",
				"http://www.onemanga.com/directory/fantasy/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Gender Bender",
				"http://www.onemanga.com/directory/gender-bender/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Harem",
				"http://www.onemanga.com/directory/harem/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Historical",
				"http://www.onemanga.com/directory/historical/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Horror",
				"http://www.onemanga.com/directory/horror/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Josei",
				"http://www.onemanga.com/directory/josei/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Live Action",
				"http://www.onemanga.com/directory/live-action/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Manhua",
				"http://www.onemanga.com/directory/manhua/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Manhwa",
				"http://www.onemanga.com/directory/manhwa/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Martial Arts",
				"http://www.onemanga.com/directory/martial-arts/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Mecha",
				"http://www.onemanga.com/directory/mecha/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Medical",
				"http://www.onemanga.com/directory/medical/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Music",
				"http://www.onemanga.com/directory/music/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Mystery",
				"http://www.onemanga.com/directory/mystery/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "One Shot",
				"http://www.onemanga.com/directory/one-shot/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Psychological",
				"http://www.onemanga.com/directory/psychological/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Romance",
				"http://www.onemanga.com/directory/romance/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "School Life",
				"http://www.onemanga.com/directory/school-life/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Sci-fi",
				"http://www.onemanga.com/directory/sci-fi/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Seinen",
				"http://www.onemanga.com/directory/seinen/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Shoujo",
				"http://www.onemanga.com/directory/shoujo/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Shoujo-ai",
				"http://www.onemanga.com/directory/shoujo-ai/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Shounen",
				"http://www.onemanga.com/directory/shounen/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Shounen-ai",
				"http://www.onemanga.com/directory/shounen-ai/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Slice of Life",
				"http://www.onemanga.com/directory/slice-of-life/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Sports",
				"http://www.onemanga.com/directory/sports/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Supernatural",
				"http://www.onemanga.com/directory/supernatural/");
		hGenreList.add(MangaDirectory.ID_ONEMANGA, "Tragedy",
				"http://www.onemanga.com/directory/tragedy/");
		return hGenreList;
	}

	/**
	 * bLoadFromCache goes straight to HttpHelper.getSource; a failed fetch gives null, while a
	 * page that matches no rows gives an empty list.
	 */
	public static MangaList getMangaList(Genre hGenre,
			boolean bLoadFromCache) {
		String sSource = HttpHelper.getSource(hGenre.sUrl, true,
				bLoadFromCache);
		if (sSource == null)
			return null;

		// Parse HTML source
		long lTimerId = TimerHelper.start();
		// Splitting on each subject cell leaves one manga row per piece; the first piece holds
		// everything before the first row and simply fails the regex below.
		final String SEPERATOR = "<td class=\"ch-subject\">"; // HTML source for each manga
		String[] arrSource = sSource.split(SEPERATOR);
		if (Constants.DEBUG) {
			for (String sString : arrSource)
				Log.v(TAG, sString);
		}

		// Without DOTALL, '.' stops at line breaks, so each greedy (.+) group stays within one
		// line of the source, while the \s* runs let a row continue onto the following lines.
		final String PATTERN = "<a href=\"(.+)\"\\s*>(.+)</a>"
				+ "\\s*<span>\\(.+\\)</span>\\s*.*"
				+ "\\s*<td class=\"ch-chapter\"><a href=\"(.+)\">(.+)</a></td>"
				+ "\\s*<td>(.+)</td>";
		// 1. Manga url
		// 2. manga name
		// 3. latest chapter url
		// 4. latest chapterdisplayname
		// 5. completed or not
		final Pattern hPattern = Pattern.compile(PATTERN);
		// One Matcher is reused through reset for every piece, so the pattern is compiled only
		// once per call.
		Matcher hMatcher = hPattern.matcher("");
		MangaList hMangaList = new MangaList();
		for (String sString : arrSource) {
			hMatcher = hMatcher.reset(sString);
			// Pieces that don't match, such as the page header, are skipped without any error.
			if (hMatcher.find()) {
				String sUrl = HOST + hMatcher.group(1); // url
				String sDisplayname = HttpHelper.unescapeHtml(hMatcher
						.group(2)); // displayname
				String sChapterDisplayname = HttpHelper
						.unescapeHtml(hMatcher.group(4)); // latest chapter name
				Manga hManga = new Manga(MangaDirectory.ID_ONEMANGA, sUrl, sDisplayname,
						sChapterDisplayname);

				// Parse completed?
				if (hMatcher.group(5).contains("Completed"))
					hManga.bCompleted = true;

				// Latest Chapter
				String sChapterUrl = hMatcher.group(3);
				// Group 3 is stored as captured, without HOST, unlike the manga url;
				// getUpdatedManga compares this string as it is, so changing how it is built
				// changes update detection.
				Chapter hLatestChapter = new Chapter(MangaDirectory.ID_ONEMANGA, sChapterUrl, sUrl);
				hManga.setLatestChapter(hLatestChapter);
				hMangaList.add(hManga);
			}
		}
		arrSource = null; // release memory
		TimerHelper.stop(lTimerId, TAG, "parse mangalist");
		return hMangaList;
	}

	// get updated manga from one manga
	public static ArrayList<Manga> getUpdatedManga(
			IMangaSource hMangaSource) {
		// is there any OneManga manga in the source?
		boolean bHasOneManga = false;
		// Finds out whether any item belongs to this directory before doing the costly
		// full-listing fetch.
		int iSize = hMangaSource.size();
		for (int i = 0; i < iSize; ++i) {
			Manga hManga = hMangaSource.getItem(i);
			if (hManga.iDirectoryId == MangaDirectory.ID_ONEMANGA) {
				bHasOneManga = true;
				break;
			}
		}
		if (!bHasOneManga) // nothing to check
			return null;

		// Get all manga
		MangaList hMangaList = getMangaList(getGenreAll(), false);
		if (hMangaList == null) // failed to get all manga
			return null;

		// Find manga that has been updated
		HashMap<String, Manga> arrAllManga = hMangaList.getHashMap(); // all manga, looked up by url
		if (arrAllManga == null || arrAllManga.size() == 0) // no mangalist
			return null;
		long lTimerId = TimerHelper.start();
		ArrayList<Manga> arrToBeUpdated = new ArrayList<Manga>(); // manga that have an update
		// Items from other directories are not filtered out here; only a hit in the url lookup
		// lets an item through.
		for (int i = 0; i < iSize; ++i) {
			Manga hFavManga = hMangaSource.getItem(i); // fav manga
			if (hFavManga == null)
				continue;

			Manga hAllManga = arrAllManga.get(hFavManga.sUrl); // fav manga in the list of all manga
			if (hAllManga == null) // fav manga not in the main list
				continue;

			if (!hFavManga.sUrl.equals(hAllManga.sUrl))
				continue;

			// does the fav manga have a new chapter?
			Chapter hLatestChapterFav = hFavManga.getLatestChapter();
			Chapter hLatestChapterAll = hAllManga.getLatestChapter();
			String sLatestChapterUrlFav = hLatestChapterFav.sUrl;
			String sLatestChapterUrlAll = hLatestChapterAll.sUrl;
			// Any difference in the latest chapter url counts as an update, whichever chapter is
			// newer; a stored url that differs from the listing's by one character is enough.
			if (!sLatestChapterUrlFav.equals(sLatestChapterUrlAll)) {
				// update the fav manga with the latest chapter info
				hFavManga.bHasNewChapter = true;

				// The favourite object itself is changed, so the caller's source already holds the
				// new chapter data, and the returned list holds those same references.
				hFavManga.bCompleted = hAllManga.bCompleted;
				hFavManga.sChapterDisplayname = hAllManga.sChapterDisplayname; // new chapter name
				hFavManga.setLatestChapter(hLatestChapterAll);

				arrToBeUpdated.add(hFavManga); // add to the list of manga to update
			}
		}

		TimerHelper.stop(lTimerId, TAG, "get updated manga");
		// An empty list means the check ran and found nothing; null means no item belonged to this
		// directory or the listing could not be fetched or parsed.
		return arrToBeUpdated;
	}

	/**
	 * Fetches the manga page and turns each chapter row into a Chapter with an absolute url and
	 * sMangaUrl as its manga; chapters keep the order in which they appear on the page.
	 */
	public static ArrayList<Chapter> getChapterList(
			String sMangaUrl) {
		String sSource = HttpHelper.getSource(sMangaUrl, true,
				true);
		if (sSource == null)
			return null;

		// Parse HTML source
		long lTimerId = TimerHelper.start();
		// Same row marker as getMangaList; here the first link in each piece is the chapter.
		final String SEPERATOR = "<td class=\"ch-subject\">";
		String[] arrSource = sSource.split(SEPERATOR);
		if (Constants.DEBUG) {
			for (String sString : arrSource)
				Log.v(TAG, sString);
		}

		// '.+</td>' needs at least one character between the link and the closing cell on the same
		// line, so rows without one are skipped.
		final String PATTERN = "<a href=\"(.+)\">(.+)</a>.+</td>";
		final Pattern hPattern = Pattern.compile(PATTERN);
		Matcher hMatcher = hPattern.matcher("");
		ArrayList<Chapter> arrChapterData = new ArrayList<Chapter>();
		for (String sString : arrSource) {
			hMatcher = hMatcher.reset(sString);
			if (hMatcher.find()) {
				String sUrl = HOST + hMatcher.group(1);
				String sDisplayname = HttpHelper.unescapeHtml(hMatcher
						.group(2));
				Chapter hChapter = new Chapter(MangaDirectory.ID_ONEMANGA, sUrl, sMangaUrl,
						sDisplayname);
				arrChapterData.add(hChapter);
			}
		}
		arrSource = null; // release mem
		sMangaUrl = null; // release mem
		TimerHelper.stop(lTimerId, TAG, "pare chapterlist");
		return arrChapterData;
	}

	/**
	 * Fetches the manga page once and hands the same source to each field parser; a parser returns
	 * null when its markers are absent, so a missing field overwrites any earlier value with null.
	 */
	public static Manga getExtraInfo(Manga hManga) {
		String sSource = HttpHelper.getSource(hManga.sUrl, true, true);
		if (sSource == null)
			return hManga;

		hManga.sExtraInfoAuthor = getExtraInfoAuthor(sSource); // txt
		hManga.sExtraInfoArtist = getExtraInfoArtist(sSource); // txt
		hManga.sExtraInfoGenre = getExtraInfoGenre(sSource);
		hManga.sExtraInfoSummary = getExtraInfoSummary(sSource);
		hManga.hExtraInfoCoverBitmap = getExtraInfoCoverBitmap(sSource); // img
		return hManga;
	}

	/**
	 * Cuts the text between the author label and the closing span, then takes the text of the
	 * first link, which must have an href starting with '/'; the text is unescaped.
	 */
	private static String getExtraInfoAuthor(String sSource) {
		String sTag = "</span></p>";
		String sAuthor = "<p>Author: <span class=\"series-info\">";
		sSource = StringHelper.getStringExclusiveIndex(sSource, sAuthor, sTag, true);
		if (sSource == null)
			return null;

		StringBuffer sBuffer = null;
		Pattern hPattern = Pattern.compile("<a href=\"/.+\">(.+)</a>");
		Matcher hMatcher = hPattern.matcher(sSource);
		if (hMatcher.find()) {
			String sString = hMatcher.group(1);
			sString = HttpHelper.unescapeHtml(sString);
			sBuffer = new StringBuffer(sString);
		}

		return (sBuffer == null) ? null : sBuffer.toString();
	}

	/**
	 * Same as getExtraInfoAuthor for the artist label, except that any href is accepted here.
	 */
	private static String getExtraInfoArtist(String sSource) {
		String sTag = "</span></p>";
		String sArtist = "<p>Artist: <span class=\"series-info\">";
		sSource = StringHelper.getStringExclusiveIndex(sSource, sArtist, sTag, true);
		if (sSource == null)
			return null;

		StringBuffer sBuffer = null;
		Pattern hPattern = Pattern.compile("<a href=\".+\">(.+)</a>");
		Matcher hMatcher = hPattern.matcher(sSource);
		if (hMatcher.find()) {
			String sString = hMatcher.group(1);
			sString = HttpHelper.unescapeHtml(sString);
			sBuffer = new StringBuffer(sString);
		}

		return (sBuffer == null) ? null : sBuffer.toString();
	}

	/**
	 * Genres sit between the categories label and the author paragraph; each genre link follows
	 * its own series-info span, so splitting on that span gives one link per piece.
	 */
	private static String getExtraInfoGenre(String sSource) {
		String sTag1 = "/>Categories:";
		String sTag2 = "<p>Author:";
		sSource = StringHelper.getStringExclusiveIndex(sSource, sTag1, sTag2, true);
		if (sSource == null)
			return null;

		String SEPERATOR = "<span class=\"series-info\">";
		String[] arrSource = sSource.split(SEPERATOR);
		if (Constants.DEBUG) {
			for (String sString : arrSource)
				Log.v(TAG, sString);
		}

		String PATTERN = "<a href=\".+\">(.+)</a></span>";
		Pattern hPattern = Pattern.compile(PATTERN);
		Matcher hMatcher = hPattern.matcher("");
		StringBuffer sbExtraInfoGenre = new StringBuffer();
		for (String sString : arrSource) {
			hMatcher = hMatcher.reset(sString);
			if (hMatcher.find()) {
				// Capitalises only the first character, so "martial arts" becomes "Martial arts";
				// group (.+) holds at least one character, so substring(0, 1) always has something
				// to take.
				String sGenre = hMatcher.group(1);
				sGenre = sGenre.substring(0, 1).toUpperCase()
						+ sGenre.substring(1);
				sbExtraInfoGenre.append(sGenre).append(", ");
			}
		}

		if (sbExtraInfoGenre.length() == 0)
			return null;

		sSource = sbExtraInfoGenre.toString();
		// Every append adds a trailing ", ", so the last one is cut: "Action, Drama, " becomes
		// "Action, Drama".
		if (sSource.contains(", "))
			sSource = sSource.substring(0, sSource.lastIndexOf(", "));

		return sSource;
	}

	/**
	 * Takes the text after "<div><p>" up to the end of that line, since '.' stops at line breaks,
	 * then drops everything from the last "</p>" onward before unescaping.
	 */
	private static String getExtraInfoSummary(String sSource) {
		String sTag = "</p></div>";
		String sSummary = "<h3>Summary</h3>";
		sSource = StringHelper.getStringExclusiveIndex(sSource, sSummary, sTag, true);
		if (sSource == null)
			return null;

		StringBuffer sBuffer = null;
		Pattern hPattern = Pattern.compile("<div><p>(.+)");
		Matcher hMatcher = hPattern.matcher(sSource);
		if (hMatcher.find()) {
			sSource = hMatcher.group(1);
			if (sSource.contains("</p>")) {
				int iIndex = sSource.lastIndexOf("</p>");
				sSource = sSource.substring(0, iIndex);
			}
			sSource = HttpHelper.unescapeHtml(sSource);
			sBuffer = new StringBuffer(sSource);
		}

		return (sBuffer == null) ? null : sBuffer.toString();
	}

	/**
	 * Looks for the cover image in the title-logo block, which must carry the literal width=200
	 * attribute, and downloads its src through HttpHelper.getBitmap.
	 */
	private static Bitmap getExtraInfoCoverBitmap(String sSource) {
		String sRegex =
				"<div class=\"title-logo\"><a href=\".+\">"
				+ "<img src=\"(.+)\" width=200\\s*/>"
				+ "</a></div>";
		Pattern hPattern = Pattern.compile(sRegex);
		Matcher hMatcher = hPattern.matcher(sSource);
		String sUrl = null;
		if (hMatcher.find()) {
			sUrl = hMatcher.group(1);
			if (sUrl == null)
				return null;
		}
		return HttpHelper.getBitmap(sUrl);
	}

	/**
	 * Makes two requests: the chapter page, to find the "Begin reading" link to the first page,
	 * then that page, whose page selector lists every page as an option.
	 */
	public static ArrayList<String> getPageUrls(String sChapterUrl) {
		String sSource = HttpHelper.getSource(sChapterUrl, false, false);
		if (sSource == null)
			return null;

		String PATTERN = "<li><a href=\"(.+)\">Begin reading.+</a>.</li>"; // 1: first page url

		Pattern hPattern = Pattern.compile(PATTERN);
		Matcher hMatcher = hPattern.matcher(sSource);
		if (hMatcher.find()) {
			String sUrl = hMatcher.group(1); // page url
			sUrl = HOST + sUrl;
			String sPageSource = HttpHelper.getSource(sUrl, false, false);
			if (sPageSource == null)
				return null;
			// Keeps only the text from the page selector up to the image block, so options
			// elsewhere on the page are not picked up.
			sPageSource = StringHelper.getStringExclusiveIndex(sPageSource, "<select name=\"page\"",
					"<div class=\"one-page\">", true);
			if (sPageSource == null)
				return null;

			// Each piece after the first starts with an option's quoted value; a piece without
			// "</option>", such as the select's opening tag, is skipped.
			String[] arrSource = sPageSource.split("<option value=");
			if (Constants.DEBUG) {
				for (String sString : arrSource)
					Log.v(TAG, sString);
			}

			ArrayList<String> arrPageUrl = new ArrayList<String>();
			for (String sString : arrSource) {
				if (sString.contains("</option>")) {
					// The text between the first two quotes is the option value: a piece starting
					// "\"05\">5</option>" gives "05", and the url becomes the chapter url followed
					// by "05/".
					String sPage = StringHelper.getStringExclusiveIndex(sString, "\"", "\"", true);
					if (sPage == null)
						continue;

					sPage = sChapterUrl + sPage + "/";
					arrPageUrl.add(sPage);
				}
			}

			return arrPageUrl;
		}
		// Null when the chapter page has no "Begin reading" link; the earlier nulls cover a failed
		// second fetch or a missing page selector.
		return null;
	}

	// builds an HTML page showing the image that links to the next page;
	// returns the page url unchanged if the image is not found
	public static String getImageUrl(String sPageUrl) {
		String sSource = HttpHelper.getSource(sPageUrl, false, false);
		if (sSource == null)
			return null;

		// Narrows the source to the first one-page div, markers included, so the regex only sees
		// the page's own image link.
		sSource = StringHelper.getStringInclusiveIndex(sSource, "<div class=\"one-page\">", "</div>", true);

		// Matches a link, then an img with at least one attribute before src and an alt after it,
		// then the closing a and div tags, allowing whitespace between them; group 1 is the
		// next-page href and group 2 the image src.
		StringBuffer hRegexBuffer = new StringBuffer();
		hRegexBuffer.append("<a\\s*href\\s*=\\s*\"(.+)\"\\s*>")
				.append("\\s*");
		hRegexBuffer
				.append("<img\\s+.+\\s+src\\s*=\\s*\"(.+)\"\\s*alt\\s*=\\s*\".+\"\\s*/>")
				.append("\\s*");
		hRegexBuffer.append("<\\s*/\\s*a\\s*>").append("\\s*");
		hRegexBuffer.append("<\\s*/\\s*div\\s*>");
		final Pattern hPattern = Pattern.compile(hRegexBuffer.toString());
		Matcher hMatcher = hPattern.matcher(sSource);
		if (hMatcher.find()) {
			// The link is site-relative, like the other hrefs, so HOST goes in front of it as it is.
			String sAddress = HOST + hMatcher.group(1);

			// The src is unescaped and then HTML-encoded again for the generated attribute, so
			// "&amp;" in the source ends up as "&amp;" once rather than "&amp;amp;".
			String sLink = TextUtils.htmlEncode(HttpHelper
					.unescapeHtml(hMatcher.group(2))); // image url

			StringBuffer sBuffer = new StringBuffer();
			sBuffer.append("<html><body>");
			sBuffer.append("<a href=\"").append(sAddress).append("\">");
			sBuffer.append("<img src=\"").append(sLink).append("\" />");
			sBuffer.append("</a>");
			sBuffer.append("</body></html>");
			return sBuffer.toString();
		}
		// Callers get either generated markup or the bare url back and must tell the two apart.
		return sPageUrl;
	}

	/**
	 * No state is held between calls, so there is nothing to release; MangaDirectory.cleanUp calls
	 * this for ID_ONEMANGA.
	 */
	public static void cleanUp() {

	}
}
