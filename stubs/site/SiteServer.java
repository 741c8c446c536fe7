/*
 * Stand-in for the directory site that directories.DirectoryOne reads (www.onemanga.com, which
 * can't be had here). A small HTTP server that builds the site's pages from a catalog data file
 * (stubs/site/catalog.txt), read again on each request. The app reaches it unchanged through the
 * JVM's proxy settings (http.proxyHost / http.proxyPort), so it answers the absolute URLs that a
 * proxy receives.
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public final class SiteServer
{
	private static final String HOST = "http://www.onemanga.com";

	private final HttpServer mhServer;
	private final File mhCatalog;

	private SiteServer(HttpServer hServer, File hCatalog)
	{
		mhServer = hServer;
		mhCatalog = hCatalog;
	}

	/**
	 * Starts on a free loopback port and points the JVM's HTTP proxy at it.
	 */
	public static SiteServer start(File hCatalog) throws IOException
	{
		HttpServer hServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		final SiteServer hSite = new SiteServer(hServer, hCatalog);
		hServer.createContext("/", hExchange -> hSite.answer(hExchange));
		hServer.start();
		System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
		System.setProperty("http.proxyPort", String.valueOf(hServer.getAddress().getPort()));
		return hSite;
	}

	public void stop()
	{
		mhServer.stop(0);
	}

	// Catalog ////////////////////////////////////////////////////////////////////////////////////

	private static final class Manga
	{
		String sPath, sName, sStatus, sAuthor, sArtist, sCategories, sSummary;
		final List<String[]> arrChapter = new ArrayList<String[]>(); // path, name, page count
	}

	private List<Manga> readCatalog() throws IOException
	{
		List<Manga> arrManga = new ArrayList<Manga>();
		for (String sLine : Files.readAllLines(mhCatalog.toPath(), StandardCharsets.UTF_8))
		{
			String[] arrField = sLine.split("\t");
			if (arrField[0].equals("manga"))
			{
				Manga hManga = new Manga();
				hManga.sPath = arrField[1];
				hManga.sName = arrField[2];
				hManga.sStatus = arrField[3];
				hManga.sAuthor = arrField[4];
				hManga.sArtist = arrField[5];
				hManga.sCategories = arrField[6];
				hManga.sSummary = arrField[7];
				arrManga.add(hManga);
			}
			else if (arrField[0].equals("chapter"))
			{
				findManga(arrManga, arrField[1]).arrChapter.add(new String[] { arrField[2], arrField[3], arrField[4] });
			}
		}
		return arrManga;
	}

	private static Manga findManga(List<Manga> arrManga, String sPath)
	{
		for (Manga hManga : arrManga)
		{
			if (hManga.sPath.equals(sPath))
				return hManga;
		}
		return null;
	}

	// Pages //////////////////////////////////////////////////////////////////////////////////////

	private void answer(HttpExchange hExchange) throws IOException
	{
		String sPath = hExchange.getRequestURI().getPath();
		String[] arrPart = sPath.substring(1).split("/");
		List<Manga> arrManga = readCatalog();
		Manga hManga = findManga(arrManga, arrPart[0]);

		byte[] arrBody = null;
		String sType = "text/html";
		if (arrPart[0].equals("directory"))
		{
			arrBody = listing(arrManga, arrPart.length > 1 ? arrPart[1] : "");
		}
		else if (arrPart[0].equals("images"))
		{
			arrBody = image(sPath);
			sType = "image/png";
		}
		else if (hManga != null && arrPart.length == 1)
		{
			arrBody = mangaPage(hManga);
		}
		else if (hManga != null && findChapter(hManga, arrPart[1]) >= 0)
		{
			int iChapter = findChapter(hManga, arrPart[1]);
			if (arrPart.length == 2)
				arrBody = chapterPage(hManga, iChapter);
			else if (Integer.parseInt(arrPart[2]) <= Integer.parseInt(hManga.arrChapter.get(iChapter)[2]))
				arrBody = readingPage(hManga, iChapter, Integer.parseInt(arrPart[2]));
		}

		if (arrBody == null)
		{
			hExchange.sendResponseHeaders(404, -1);
		}
		else
		{
			hExchange.getResponseHeaders().set("Content-Type", sType);
			hExchange.sendResponseHeaders(200, arrBody.length);
			OutputStream hOut = hExchange.getResponseBody();
			hOut.write(arrBody);
			hOut.close();
		}
		hExchange.close();
	}

	private static int findChapter(Manga hManga, String sChapterPath)
	{
		for (int i = 0; i < hManga.arrChapter.size(); i++)
		{
			if (hManga.arrChapter.get(i)[0].equals(sChapterPath))
				return i;
		}
		return -1;
	}

	/**
	 * All mangas for the directory itself and its lists, the completed ones for "completed", and
	 * those of one category for a genre, matched by the name in the genre's url.
	 */
	private static byte[] listing(List<Manga> arrManga, String sGenre)
	{
		StringBuilder sb = new StringBuilder("<html><head><title>Directory</title></head><body><table>\n");
		sb.append("<tr><th>Manga</th><th>Latest chapter</th><th>Status</th></tr>\n");
		for (Manga hManga : arrManga)
		{
			boolean bListed = sGenre.isEmpty() || sGenre.equals("top") || sGenre.equals("new") || sGenre.equals("updated")
					|| (sGenre.equals("completed") && hManga.sStatus.equals("Completed"))
					|| hasCategory(hManga, sGenre);
			if (bListed && !hManga.arrChapter.isEmpty())
			{
				String[] arrLatest = hManga.arrChapter.get(hManga.arrChapter.size() - 1);
				sb.append("<tr><td class=\"ch-subject\"><a href=\"/").append(hManga.sPath).append("/\">")
						.append(escape(hManga.sName)).append("</a> <span>(").append(hManga.arrChapter.size()).append(")</span></td>\n");
				sb.append("<td class=\"ch-chapter\"><a href=\"/").append(hManga.sPath).append('/').append(arrLatest[0])
						.append("/\">").append(escape(arrLatest[1])).append("</a></td>\n");
				sb.append("<td>").append(hManga.sStatus).append("</td></tr>\n");
			}
		}
		return sb.append("</table></body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static boolean hasCategory(Manga hManga, String sGenre)
	{
		for (String sCategory : hManga.sCategories.split(", "))
		{
			if (slug(sCategory).equals(sGenre))
				return true;
		}
		return false;
	}

	/**
	 * The name that a genre has in its url, as in "/directory/martial-arts/".
	 */
	private static String slug(String sCategory)
	{
		return sCategory.toLowerCase().replace(' ', '-');
	}

	private static byte[] mangaPage(Manga hManga)
	{
		StringBuilder sb = new StringBuilder("<html><head><title>").append(escape(hManga.sName)).append("</title></head><body>\n");
		sb.append("<div class=\"title-logo\"><a href=\"/").append(hManga.sPath).append("/\"><img src=\"").append(HOST)
				.append("/images/covers/").append(hManga.sPath).append(".png\" width=200 /></a></div>\n");
		sb.append("<p><br/>Categories:");
		String sSeparator = " ";
		for (String sCategory : hManga.sCategories.split(", "))
		{
			sb.append(sSeparator).append("<span class=\"series-info\"><a href=\"/directory/")
					.append(slug(sCategory)).append("/\">").append(escape(sCategory)).append("</a></span>");
			sSeparator = ", ";
		}
		sb.append("</p>\n");
		sb.append("<p>Author: <span class=\"series-info\"><a href=\"/author/\">").append(escape(hManga.sAuthor)).append("</a></span></p>\n");
		sb.append("<p>Artist: <span class=\"series-info\"><a href=\"/artist/\">").append(escape(hManga.sArtist)).append("</a></span></p>\n");
		sb.append("<h3>Summary</h3><div><p>").append(escape(hManga.sSummary)).append("</p></div>\n");
		sb.append("<table><tr><th>Chapter</th><th>Pages</th></tr>\n");
		for (String[] arrChapter : hManga.arrChapter)
		{
			sb.append("<tr><td class=\"ch-subject\"><a href=\"/").append(hManga.sPath).append('/').append(arrChapter[0])
					.append("/\">").append(escape(arrChapter[1])).append("</a></td><td>").append(arrChapter[2]).append("</td></tr>\n");
		}
		return sb.append("</table></body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] chapterPage(Manga hManga, int iChapter)
	{
		String[] arrChapter = hManga.arrChapter.get(iChapter);
		StringBuilder sb = new StringBuilder("<html><head><title>").append(escape(arrChapter[1])).append("</title></head><body>\n");
		sb.append("<ul><li><a href=\"/").append(hManga.sPath).append('/').append(arrChapter[0])
				.append("/01/\">Begin reading ").append(escape(arrChapter[1])).append("</a> </li></ul>\n");
		return sb.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A page's image links to the next page; the last page's to the next chapter's first page, or
	 * back to the manga after its last chapter.
	 */
	private static byte[] readingPage(Manga hManga, int iChapter, int iPage)
	{
		String[] arrChapter = hManga.arrChapter.get(iChapter);
		int iPageCount = Integer.parseInt(arrChapter[2]);
		String sChapterPath = "/" + hManga.sPath + "/" + arrChapter[0] + "/";

		String sNext = "/" + hManga.sPath + "/";
		if (iPage < iPageCount)
			sNext = sChapterPath + String.format("%02d", iPage + 1) + "/";
		else if (iChapter + 1 < hManga.arrChapter.size())
			sNext = sNext + hManga.arrChapter.get(iChapter + 1)[0] + "/01/";

		StringBuilder sb = new StringBuilder("<html><head><title>").append(escape(arrChapter[1])).append("</title></head><body>\n");
		sb.append("<div><select name=\"page\">\n");
		for (int i = 1; i <= iPageCount; i++)
		{
			sb.append(String.format("<option value=\"%02d\"%s>%d</option>\n", i, i == iPage ? " selected=\"selected\"" : "", i));
		}
		sb.append("</select></div>\n");
		sb.append("<div class=\"one-page\"><a href=\"").append(sNext).append("\"><img class=\"manga-page\" src=\"").append(HOST)
				.append("/images/pages").append(sChapterPath).append(String.format("%02d", iPage)).append(".png\" alt=\"")
				.append(escape(arrChapter[1])).append(" page ").append(iPage).append("\" /></a></div>\n");
		return sb.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * A plain solid image, its colour taken from its path so that pages differ.
	 */
	private static byte[] image(String sPath) throws IOException
	{
		// Unlike the real site, which serves the manga's own cover and page pictures, every image
		// here is a generated solid 200 by 300 PNG, coloured from the low 24 bits of the path's
		// hash, so different paths may even share a colour.
		BufferedImage hImage = new BufferedImage(200, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D hGraphics = hImage.createGraphics();
		hGraphics.setColor(new Color(sPath.hashCode() & 0xFFFFFF));
		hGraphics.fillRect(0, 0, 200, 300);
		hGraphics.dispose();
		ByteArrayOutputStream hOut = new ByteArrayOutputStream();
		ImageIO.write(hImage, "png", hOut);
		return hOut.toByteArray();
	}

	private static String escape(String sText)
	{
		return sText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
