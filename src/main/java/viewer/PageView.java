/*
 * WebView for the visible page that also owns a hidden second WebView for preloading another page.
 * loadPage and cachePage record which page index each view holds, so getProgress can report the
 * load progress for an index from whichever view holds it. Successful zoom changes are written
 * back as the initial scale, so later loads keep the same level.
 */
package viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class PageView extends WebView
{
	private static final String TAG = PageView.class.getSimpleName();
	
	private WebView mwvCache;
	
	private int		miPageIndex = -1;
	private int		miCacheIndex = -1;
	
	public PageView(Context hContext, AttributeSet hAttrSet)
	{
		super(hContext, hAttrSet);
		
		mwvCache = new WebView(hContext);
		mwvCache.setWebViewClient(new CacheViewClient());
	}
	
	public void loadPage(int iPageIndex, String sUrl)
	{
		miPageIndex = iPageIndex;
		
		// Content starting with "<html>" is markup passed to loadData; anything else is treated as
		// a URL.
		if (sUrl.startsWith("<html>"))	
			loadData(sUrl, "text/html", "utf-8");
		else
			loadUrl(sUrl);		
	}
	
	public void cachePage(int iPageIndex, String sUrl)
	{
		miCacheIndex = iPageIndex;
		
		if (sUrl.startsWith("<html>"))	
			mwvCache.loadData(sUrl, "text/html", "utf-8");
		else
			mwvCache.loadUrl(sUrl);
	}
	
	public int getProgress(int iPageIndex)
	{	
		int iProgress = 0;
		
		// The cache view is checked first, so if both views hold the same index its progress wins;
		// an index held by neither reports 0.
		if (iPageIndex == miCacheIndex)
			iProgress = mwvCache.getProgress();
		else if (iPageIndex == miPageIndex)		
			iProgress = super.getProgress();
		
		return iProgress;
	}
	
	@Override
	public void clearHistory()
	{
		super.clearHistory();
		mwvCache.clearHistory();
	}
	
	@Override
	public boolean zoomOut()
	{
		boolean bSuccess = super.zoomOut();
		
		if (bSuccess)
			setInitialZoom();
		
		return bSuccess;
	}
	
	@Override
	public boolean zoomIn()
	{
		boolean bSuccess = super.zoomIn();
		
		if (bSuccess)
			setInitialZoom();
		
		return bSuccess;
	}
	
	private void setInitialZoom()
	{
		// A scale of 1.5 becomes 150, the percent value that setInitialScale takes.
		int iScaleInPercent = (int)(getScale()*100);
		setInitialScale(iScaleInPercent);
	}
	
	/**
	 * Attaching a client keeps the hidden view's navigation inside it instead of handing URLs to
	 * other apps.
	 */
	private class CacheViewClient extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView hWebView, String sUrl)
		{
			super.onPageFinished(hWebView, sUrl);
		}
		
		@Override
		public void onReceivedError(WebView hWebView, int iErrorCode, String sDescription, String sFailingUrl)
		{

		}
	}	
}
