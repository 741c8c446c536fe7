/*
 * Holds the selected manga and chapter, fetches their chapter list and page URLs through
 * MangaDirectory, and resolves page URLs into display URLs on background threads. The expected
 * order is setManga, then loadChapterList, then setChapter (the chapter can be found with
 * getChapter(String)), then loadPageUrlList before any page request. requestPageUrl and
 * requestCacheUrl each start a thread that calls the synchronized getPageUrl. That thread posts
 * the index, result and cache flag through a Handler, so the listener runs on the thread that
 * created this object. Resolved URLs are memoized per page URL until the image-only mode changes.
 */
package viewer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import data.Chapter;
import data.Manga;

import directories.MangaDirectory;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class supports with loading of pages. 
 */
public final class PageLoader 
{
	private static final String TAG = PageLoader.class.getSimpleName();
	
	private static final String BUNDLE_KEY_PAGE_INDEX = "BUNDLE_KEY_PAGE_INDEX";
	private static final String BUNDLE_KEY_PAGE_URL = "BUNDLE_KEY_PAGE_URL";	
	private static final String BUNDLE_KEY_CACHE_REQUEST = "BUNDLE_KEY_CACHE_REQUEST";
	
	public interface IOnPageAvailableListener
	{
		public void available(int iPageIndex, String sPageUrl, boolean bCache);
	}
	
	private Manga					mhManga;
	private Chapter					mhChapter;
	
	private ArrayList<Chapter>		marrChapter;
	private ArrayList<String>		marrPageUrl;
	
	private HashMap<String, String>	marrImageUrlCache = new HashMap<String, String>();
	
	private boolean					mbImageOnly = false;
	
	private IOnPageAvailableListener mhOnPageAvailable;
	
	
	public void setManga(Manga hManga)
	{
		mhManga = hManga;
	}
	
	public Manga getManga()
	{
		return mhManga;
	}
	
	public void loadChapterList()
	{
		// The directory lookup runs only while no list is held; a later setManga does not clear
		// it.
		if (marrChapter == null)
			marrChapter = MangaDirectory.getChapterList(mhManga);
	}
	
	/**
	 * Returns the first chapter, in list order, whose URL is contained in sUrl, or null if none
	 * matches; loadChapterList must have run first.
	 */
	public Chapter getChapter(String sUrl)
	{
		Chapter hChapter = null;
		
		for (Chapter hSearchChapter : marrChapter)
		{
			if (sUrl.contains(hSearchChapter.sUrl))
			{
				hChapter = hSearchChapter;
				break;
			}
		}
		
		return hChapter;
	}	
	
	public void setChapter(Chapter hChapter)
	{
		mhChapter = hChapter;
	}
	
	public Chapter getChapter()
	{
		return mhChapter;
	}
	
	public void loadPageUrlList()
	{
		// Replaces the list on every call, unlike loadChapterList; getPageUrl reads it by index.
		marrPageUrl = MangaDirectory.getPageUrls(mhChapter);
	}
	
	public ArrayList<String> getPageUrlList()
	{
		return marrPageUrl;
	}
	
	public int getPageUrlCount()
	{
		return marrPageUrl == null ? 0 : marrPageUrl.size();
	}
	
	public void onDestroy()
	{
		MangaDirectory.cleanUp(mhChapter.iDirectoryId);		
	}
	
	public int getPageUrlIndex(String sPageUrl)
	{
		// Exact string match over the list; returns the first matching position, or -1 when absent
		// or nothing is loaded.
		int iIndex = -1;
		
		int iSize = getPageUrlCount();
		for (int i = 0; i < iSize; i++)
		{
			if (sPageUrl.equals(marrPageUrl.get(i)))
			{
				iIndex = i;
				break;
			}
		}
		
		return iIndex;
	}
	
	public void setOnPageAvailableListener(IOnPageAvailableListener hOnPageAvailable)
	{
		mhOnPageAvailable = hOnPageAvailable;
	}
	
	public void requestCacheUrl(int iPageIndex, boolean bImageOnly)
	{
		// Same work as a page request, but always allows the memoized result and flags the reply
		// so the listener can tell preloads from page loads.
		requestPage(iPageIndex, bImageOnly, true, true);
	}
	
	public void requestPageUrl(int iPageIndex, boolean bImageOnly, boolean bLoadFromCache)
	{
		requestPage(iPageIndex, bImageOnly, bLoadFromCache, false);
	}
	
	private void requestPage(final int iPageIndex, final boolean bImageOnly, final boolean bLoadFromCache, final boolean bCacheRequest)
	{
		Thread hThread = 
				new Thread(new Runnable() 
				{
					
					@Override
					public void run() 
					{
						// Background priority keeps directory lookups from competing with the UI
						// thread.
						android.os.Process.setThreadPriority(
								android.os.Process.THREAD_PRIORITY_BACKGROUND
						);
						
						String sPageUrl = getPageUrl(iPageIndex, bLoadFromCache, bImageOnly);
						
						Bundle hBundle = new Bundle();
						hBundle.putInt(BUNDLE_KEY_PAGE_INDEX, iPageIndex);
						hBundle.putString(BUNDLE_KEY_PAGE_URL, sPageUrl);
						hBundle.putBoolean(BUNDLE_KEY_CACHE_REQUEST, bCacheRequest);
						
						Message hMsg = new Message();
						hMsg.setData(hBundle);
						
						mhOnPageAvailableHandler.sendMessage(hMsg);
					}
				});
		hThread.start();
	}
	
	/**
	 * Created during field initialization, so it is bound to the looper of the constructing
	 * thread, which must have one; replies from the request threads are delivered there.
	 */
	private Handler mhOnPageAvailableHandler = 
			new Handler() 
			{
				@Override
				public void handleMessage(Message hMsg)
				{
					super.handleMessage(hMsg);
					
					Bundle hBundle = hMsg.getData();
					
					int iPageIndex = hBundle.getInt(BUNDLE_KEY_PAGE_INDEX);
					String sPageUrl = hBundle.getString(BUNDLE_KEY_PAGE_URL);
					boolean bCacheRequest = hBundle.getBoolean(BUNDLE_KEY_CACHE_REQUEST);
					
					if (mhOnPageAvailable != null)
						mhOnPageAvailable.available(iPageIndex, sPageUrl, bCacheRequest);
				}
			};
	
	/**
	 * Synchronized, as page and cache requests call it from their own threads.
	 */
	private synchronized String getPageUrl(int iPageIndex, boolean bLoadFromCache, boolean bImageOnly)
	{
		// iPageIndex must lie within the loaded page list.
		String sPageUrl = marrPageUrl.get(iPageIndex);
		
		// A mode change drops every memoized entry, because in the other mode the same page URL
		// maps to a different result.
		if (mbImageOnly != bImageOnly)
		{
			mbImageOnly = bImageOnly;
			marrImageUrlCache.clear();
		}
		
		if (bLoadFromCache)
		{
			String sImageUrl = marrImageUrlCache.get(sPageUrl);
			if (sImageUrl != null)
				return sImageUrl;
		}
		
		// Outside image-only mode the page URL itself is the result. In image-only mode it is
		// replaced by the directory's image URL, e.g. two cache-allowed requests for page 3
		// resolve once and then reuse the memoized value.
		String sImageUrl = sPageUrl;		
		
		if (bImageOnly)
			sImageUrl = MangaDirectory.getImageUrl(mhChapter.iDirectoryId, sPageUrl);			
		
		// Stored even when bLoadFromCache is false, so a forced request refreshes the entry.
		marrImageUrlCache.put(sPageUrl, sImageUrl);			
		
		return sImageUrl;
	}
}
