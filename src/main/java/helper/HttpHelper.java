/*
 * Fetches page source as text, reads content lengths, downloads bitmaps and turns HTML snippets
 * into plain text. Each method is static synchronized, which keeps the shared buffer sbSource and
 * the cache sarrSourceCache in use by one call at a time. getSource escapes the URL and returns a
 * cached copy if its soft reference still holds one. Otherwise it reads the page through
 * getSourceByBufferedReader and caches only complete pages. escapeUrl runs unescapeHtml, which
 * strips image and link tags, decodes named and decimal entities and removes simple formatting
 * tags, while the two tag-range methods count nested start tags to find the matching end tag.
 */
package helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public final class HttpHelper {

	private static final String TAG = HttpHelper.class.getSimpleName();

	private static final int TIME_OUT_CONNECT = 5000;
	private static final int TIME_OUT_READ_SOURCE = 5000;

	private static final int TIME_OUT_READ_BITMAP = 30000;
	private static final int MAX_ATTEMPTS_TO_GET_BITMAP = 5;

	/**
	 * Maps each escaped URL to its page text; the garbage collector may clear soft references
	 * under memory pressure, and getSource then loads the page again.
	 */
	private static HashMap<String, SoftReference<String>> sarrSourceCache = new HashMap<String, SoftReference<String>>();
	/**
	 * Reused across calls, which relies on every caller holding the class lock.
	 */
	private static final StringBuffer sbSource = new StringBuffer();

	/**
	 * Returns the page text at sUrl, or null on failure or an empty body. bLoadFromCache allows a
	 * cached answer, and bCache stores the result only when it contains "</html>" or "</HTML>", so
	 * truncated pages are not cached.
	 */
	public static synchronized String getSource(String sUrl, boolean bCache,
			final boolean bLoadFromCache) {
		// The escaped form is both the cache key and the address fetched, so "a b.html" becomes
		// "a%20b.html".
		sUrl = escapeUrl(sUrl);

		String sSource = null;
		if (bLoadFromCache) {
			final SoftReference<String> hSourceCache = sarrSourceCache.get(sUrl);
			if (hSourceCache != null) {
				sSource = hSourceCache.get();
				if (sSource != null) {
					return sSource;
				}
			}
		}

		try {
			sSource = getSourceByBufferedReader(sUrl);
		} catch (final Exception e) {
		}

		if (bCache) {
			if (sSource != null
					&& (sSource.contains("</html>") || sSource
							.contains("</HTML>"))) {
				sarrSourceCache.put(sUrl, new SoftReference<String>(sSource));
			}
		}

		return sSource;
	}

	/**
	 * Reads the body with the platform default charset; readLine drops line breaks, so "a\nb"
	 * comes back as "ab".
	 */
	private static synchronized String getSourceByBufferedReader(
			final String sUrl) throws MalformedURLException, IOException {
		final URL hUrl = new URL(sUrl);
		final URLConnection hCon = hUrl.openConnection();
		hCon.setConnectTimeout(TIME_OUT_CONNECT);
		hCon.setReadTimeout(TIME_OUT_READ_SOURCE);

		final InputStreamReader hStreamReader = new InputStreamReader(hCon
				.getInputStream());
		final BufferedReader hBufferedReader = new BufferedReader(hStreamReader, 8 * 1024);

		// Drop text left over from an earlier read that failed midway.
		sbSource.setLength(0);

		String s;
		try {
			for (;;) {
				s = hBufferedReader.readLine();
				if (s == null) {
					break;
				}
				sbSource.append(s);
			}
		} finally {
			// A read that fails midway closes the streams too.
			if (hBufferedReader != null) {
				try {
					hBufferedReader.close();
				} catch (final Exception e) {
				}
			}
			if (hStreamReader != null) {
				try {
					hStreamReader.close();
				} catch (final Exception e) {
				}
			}
		}
		String sSource;
		if (sbSource.length() == 0) {
			sSource = null;
		} else {
			sSource = sbSource.toString();
			sbSource.delete(0, sbSource.length());
			sbSource.setLength(0);
		}
		return sSource;
	}

	/**
	 * Returns the Content-Length header value without reading the body, or -1 for a null URL, a
	 * failure or an absent header.
	 */
	public static synchronized int getContentLength(final String sUrl) {
		if (sUrl == null) {
			return -1;
		}
		int iContentLength = -1;
		HttpURLConnection hCon = null;
		try {
			final URL hUrl = new URL(sUrl);
			hCon = (HttpURLConnection) hUrl.openConnection();
			hCon.setConnectTimeout(TIME_OUT_CONNECT);
			hCon.setReadTimeout(TIME_OUT_READ_BITMAP);
			iContentLength = hCon.getContentLength();
		} catch (final Exception e) {
		} finally {
			if (hCon != null) {
				hCon.disconnect();
			}
		}
		return iContentLength;
	}

	/**
	 * Makes up to five fresh requests, decoding at full size with no options, and returns the
	 * first non-null bitmap or null.
	 */
	public static synchronized Bitmap getBitmap(final String sImageUrl) {
		if (sImageUrl == null) {
			return null;
		} else {
			Bitmap hBitmap = null;
			InputStream hInputStream = null;
			for (int i = 1; i <= MAX_ATTEMPTS_TO_GET_BITMAP; i++) {
				try {
					final URL hUrl = new URL(sImageUrl);
					final URLConnection hCon = hUrl.openConnection();
					hCon.setConnectTimeout(TIME_OUT_CONNECT);
					hCon.setReadTimeout(TIME_OUT_READ_BITMAP);
					hInputStream = hCon.getInputStream();
					hBitmap = BitmapFactory.decodeStream(hInputStream);
				} catch (final Exception e) {
				} finally {
					if (hInputStream != null) {
						try {
							hInputStream.close();
						} catch (final IOException e) {
						}
					}
				}
				if (hBitmap != null) {
					break;
				}
			}
			return hBitmap;
		}
	}

	/**
	 * sString must not be null. The loop calls StringHelper.removeStringInclusiveIndex with "<a
	 * href" and "</a>" until no "<a href" remains, and a null result from it ends the loop and is
	 * returned.
	 */
	public static synchronized String removeLinkTag(String sString) {
		while (sString.contains("<a href")) {
			sString = StringHelper.removeStringInclusiveIndex(sString,
					"<a href", "</a>", true);
			if (sString == null) {
				return sString;
			}
		}
		return sString;
	}

	/**
	 * Same loop as removeLinkTag, using "<img src" as the start and ">" as the end.
	 */
	public static synchronized String removeImageTag(String sString) {
		while (sString.contains("<img src")) {
			sString = StringHelper.removeStringInclusiveIndex(sString,
					"<img src", ">", true);
			if (sString == null) {
				return sString;
			}
		}
		return sString;
	}

	/**
	 * Decodes HTML first, then percent-encodes spaces, double quotes and single quotes, so "x
	 * y&amp;z" becomes "x%20y&z".
	 */
	public static synchronized String escapeUrl(final String sString) {
		String sResult = unescapeHtml(sString);
		sResult = sResult.replace(" ", "%20");
		sResult = sResult.replace("\"", "%22");
		sResult = sResult.replace("\'", "%27");

		return sResult;
	}

	public static synchronized String unescapeHtml(String sString) {
		// Tags are removed before entities are decoded, so text written as "&lt;img src" survives
		// as "<img src".
		sString = removeImageTag(sString);
		sString = removeLinkTag(sString);
		sString = unescapeHtmlHelper(sString);

		String sUnicode;
		// Each pass replaces every occurrence of one numeric entity, for example "&#65;" with "A".
		while (true) {
			sUnicode = StringHelper.getStringExclusiveIndex(sString, "&#", ";",
					true);
			if (sUnicode == null) {
				break;
			}
			sString = sString.replace("&#" + sUnicode + ";",
					decodeHtmlEntity(sUnicode));
		}
		// Trimming comes last, so spaces produced by "&nbsp;" at either end are removed too.
		sString = sString.trim();
		return sString;
	}

	/**
	 * Parses the leading decimal digits and returns that code as one char, so "65" gives "A". A
	 * value starting with a non-digit, such as "x41", gives "", which deletes "&#x41;" from the
	 * text.
	 */
	private static synchronized String decodeHtmlEntity(String sHtmlEntity) {
		final StringBuffer sBuffer = new StringBuffer();
		int iCode = -1;
		char c2;
		final int l = sHtmlEntity.length();
		for (int i = 0; i < l; i++) {
			c2 = sHtmlEntity.charAt(i);
			if (!('0' <= c2 && c2 <= '9')) {
				break;
			}
			if (iCode != -1) {
				iCode *= 10;
			} else {
				iCode = 0;
			}
			iCode = iCode + c2 - '0';
		}

		if (iCode != -1) {
			sBuffer.append((char) iCode);
		}
		return sBuffer.toString();
	}

	private static synchronized String unescapeHtmlHelper(
			final String sHtmlEntity) {
		String sEscapedHtmlEntity = sHtmlEntity;
		// "&amp;" is decoded first, so "&amp;lt;" ends as "<".
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("&amp;", "&");
		// Entities are decoded before the tag removals below, so "&lt;b&gt;" becomes "<b>" and is
		// then removed.
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("&lt;", "<");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("&gt;", ">");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("&quot;", "\"");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("&lt;", "<");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("&middot;", "\u2022");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("&bull;", "\u2022");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("&nbsp;", " ");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("&mdash;", "-");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("&rsquo;", "\'");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("&hellip;", "...");

		// Matches "<br/>" and "<br />" but not "<br>".
		sEscapedHtmlEntity = sEscapedHtmlEntity.replaceAll("<br\\s?/>", "\n");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("<p>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("</p>", "\n");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("<i>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("</i>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("<b>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("</b>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("<ruby>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("</ruby>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("<rb>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("</rb>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("<rp>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("</rp>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("<rt>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("</rt>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("<big>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("</big>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("<em>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("</em>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("<strong>", "");
		sEscapedHtmlEntity = sEscapedHtmlEntity.replace("</strong>", "");
		return sEscapedHtmlEntity;
	}

	/**
	 * Returns the string from sStart up to the matching end tag, including the
	 * end tag. Further start tags found before an end tag raise the number of
	 * end tags that have to be passed.
	 */
	public static synchronized String getStringBetweenTagInclusiveTag(
			final String sString, final String sStart, final String sStartTag,
			final String sEndTag) {
		// In "<div a><div>x</div></div>" with sStart "<div a", sStartTag "<div" and sEndTag
		// "</div>", the nested "<div" at 7 raises the count to 2. The end tags at 13 and 19 lower
		// it to 0, and the whole 25-char string is returned.
		int iIndexStart = sString.indexOf(sStart);
		if (iIndexStart != -1) {
			int iIndexStartTemp = iIndexStart + sStart.length();
			int iIndexEnd = iIndexStart;

			int iOpenTags = 1;
			for (;;) {
				iIndexStartTemp = sString.indexOf(sStartTag, iIndexStartTemp);
				iIndexEnd = sString.indexOf(sEndTag, iIndexEnd);
				// With no further start tag, the search stays at the end instead of restarting.
				if (iIndexStartTemp == -1) {
					iIndexStartTemp = sString.length();
				}
				if (iIndexEnd == -1) {
					return null;
				}
				// Stepping one past each match makes the next indexOf find the following
				// occurrence.
				if (iIndexStartTemp < iIndexEnd) {
					iOpenTags++;
					iIndexStartTemp++;
				} else {
					iOpenTags--;
					if (iOpenTags <= 0) {
						iIndexEnd += sEndTag.length();
						return sString.substring(iIndexStart, iIndexEnd);
					}
					iIndexEnd++;
				}
			}
		}
		// Returns null when sStart or the matching end tag does not occur.
		return null;
	}

	/**
	 * Returns the string after sStart up to the matching end tag, excluding the
	 * end tag. Further start tags found before an end tag raise the number of
	 * end tags that have to be passed.
	 */
	public static synchronized String getStringBetweenTagExclusiveTag(
			final String sString, final String sStart, final String sStartTag,
			final String sEndTag) {
		// With the same input and sStart "<div a>", the result runs from index 7 up to the end tag
		// at 19, giving "<div>x</div>".
		int iIndexStart = sString.indexOf(sStart);
		if (iIndexStart != -1) {
			iIndexStart += sStart.length();
			int iIndexStartTemp = iIndexStart;
			int iIndexEnd = iIndexStart;

			int iOpenTags = 1;
			for (;;) {
				iIndexStartTemp = sString.indexOf(sStartTag, iIndexStartTemp);
				iIndexEnd = sString.indexOf(sEndTag, iIndexEnd);
				if (iIndexStartTemp == -1) {
					iIndexStartTemp = sString.length();
				}
				if (iIndexEnd == -1) {
					return null;
				}
				if (iIndexStartTemp < iIndexEnd) {
					iOpenTags++;
					iIndexStartTemp++;
				} else {
					iOpenTags--;
					if (iOpenTags <= 0) {
						return sString.substring(iIndexStart, iIndexEnd);
					}
					iIndexEnd++;
				}
			}
		}
		return null;
	}

}
