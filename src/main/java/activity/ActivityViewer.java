/*
 * Shows one chapter page at a time in a full-screen web page view, using a page loader that
 * resolves page URLs asynchronously. onCreate takes the manga from the saved continue record or
 * else from the launch bundle. Half a second later it opens a chapter-loading dialog, and when
 * that dialog closes init sets the page range and loads the first page. Each page load sets a busy
 * flag, overlays a screenshot of the old page, starts a progress thread and asks the loader for
 * the URL; the loader's callback puts the URL into the view. Once the page has finished and is
 * drawn, the picture listener, or the one-second handler that stands in for it, hides the overlay
 * and progress bar and clears the flag.
 */
package activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bravitra.main.R;

import data.Chapter;
import data.Manga;

import database.Continue;
import database.DbManager;

import dialog.DialogExternalLink;
import dialog.DialogLoadChapter;

import preference.PreferenceViewer;

import viewer.DialogViewerMenu;
import viewer.IOnItemClickListener;
import viewer.PageLoader;
import viewer.PageView;
import viewer.ViewerController;
import viewer.ViewerProgress;

/**
 * The deprecated WebView.PictureListener is what tells the viewer that a loaded page has actually
 * been drawn.
 */
@SuppressWarnings("deprecation")
public class ActivityViewer extends ABaseActivity {

	// Constants ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private static final String TAG = ActivityViewer.class.getSimpleName();

	/**
	 * Milliseconds between forced picture callbacks while a finished page has not yet been
	 * confirmed as shown.
	 */
	private static final int DELAY_FORCE_NEW_PIC = 1000;


	// Members /////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private PageView mpvPage;

	/**
	 * The whole page area that is drawn into the screenshot bitmap before each load.
	 */
	private View mvgPageContainer;

	/**
	 * Overlay that keeps the previous frame visible while the next page loads; the picture
	 * listener hides it.
	 */
	private ImageView mivScreenshot;

	private ViewerController mvgController;

	private ViewerProgress mvgProgress;


	/**
	 * Zero-based current page; init, nextPage and prevPage keep it within 0 to miPageIndexMax - 1.
	 */
	private int miPageIndex;

	/**
	 * Number of page URLs in the chapter, taken from the loader in init.
	 */
	private int miPageIndexMax;

	/**
	 * While true, loadPage, page navigation and zoom do nothing. loadPage sets it; the picture
	 * listener or reloadImage clears it. The progress thread also reads it.
	 */
	private boolean mbLoadPageInProgress = false;

	/**
	 * Set by onPageFinished and consumed once by the picture listener, so later redraws of the
	 * same page skip the scroll and hide steps.
	 */
	private boolean mbNewImage = false;

	private Bitmap mhScreenshotBitmap;

	/**
	 * A single canvas that is pointed at each new screenshot bitmap in turn.
	 */
	private Canvas mhScreenshotCanvas = new Canvas();

	private SharedPreferences mhPref;

	private PageLoader mhPageLoader = new PageLoader();

	/**
	 * The controller is first shown only after the first page has been drawn.
	 */
	private boolean mbFirstLoad = true;

	/**
	 * The JavaScript setting last applied to the view, so the view's settings are touched only
	 * when the preference changes.
	 */
	private boolean mbJavascript = false;

	private DialogLoadChapter mhDialogLoadChapter;

	private DialogExternalLink mhDialogExternalLink;

	private DialogViewerMenu mhDialogViewerMenu;

	/**
	 * Runs loadChapter from a delayed message; onDestroy removes any message still pending.
	 */
	private Handler mhLoadChapterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			loadChapter();
		}
	};


	// Activity Life Cycle /////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Load Preferences
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mhPref = PreferenceManager.getDefaultSharedPreferences(this);

		// Load Data from Bundle if Any
		Bundle hBundle = getIntent().getExtras();

		// Load Manga Data
		Chapter hChapter = null;
		// A saved continue record takes priority over the manga passed in the intent bundle.
		Continue hContinue = new Continue(this);
		Manga hManga = hContinue.loadMangaOnPause();
		if(hManga == null) {
			hManga = BundleHandler.getManga(hBundle);
		}

		// If successfully loaded, load last read chapter, else finish activity.
		if(hManga != null) {
			hChapter = hManga.getLastReadChapter();
		}
		// With no manga or no last-read chapter the activity finishes and no views are set up, so
		// mpvPage stays null.
		if(hChapter == null) {
			finish();
		} else {
			mhPageLoader.setManga(hManga);
			mhPageLoader.setChapter(hChapter);
			mhPageLoader.setOnPageAvailableListener(mhOnPageAvailable);
			mhDialogLoadChapter = new DialogLoadChapter(this, mhPageLoader);
			// The loader's page URL list is null when chapter loading failed.
			mhDialogLoadChapter.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// If error, finish activity
					if(mhPageLoader.getPageUrlList() == null) {
						finish();
					} else {
						init();
					}
				}
			});

			// Initialize UI part
			setContentView(R.layout.activity_viewer);
			mpvPage = (PageView)findViewById(R.id.mpvPage);
			mpvPage.setWebViewClient(new PageViewClient());
			mpvPage.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
			// The picture listener is what ends each page load.
			mpvPage.setPictureListener(mhPictureListener);

			mvgPageContainer = findViewById(R.id.mvgPageContainer);

			// Screenshot for smooth transition
			mivScreenshot = (ImageView)findViewById(R.id.mivScreenshot);
			mivScreenshot.setVisibility(View.GONE);

			// Controller
			mvgController = (ViewerController)findViewById(R.id.mvgController);
			mvgController.setOnItemClickListener(mhOnControllerClick);

			// Progress UI
			mvgProgress = (ViewerProgress)findViewById(R.id.mvgProgress);

			// Load Chapter on Screen Drawn
			mhLoadChapterHandler.sendEmptyMessageDelayed(0, 500);
		}
	}


	// Retrieve Chapter ////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void loadChapter() {
		// The dialog fetches the chapter's page URLs through mhPageLoader, and its dismiss
		// listener then calls init or finish. Switching chapters through a link also comes here.
		mhDialogLoadChapter.show();
	}

	/**
	 * A stored last-read index that is out of range falls back to the first page. For example, a
	 * saved index of 25 in a 20-page chapter gives 0.
	 */
	private void init() {
		miPageIndexMax = mhPageLoader.getPageUrlCount();
		Chapter hChapter = mhPageLoader.getChapter();
		miPageIndex = hChapter.iPageIndexLastRead;
		if(miPageIndex >= miPageIndexMax) {
			miPageIndex = 0;
		}
		mvgProgress.init(hChapter.sDisplayname);
		loadPage(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A chapter load still waiting would show its dialog on the finished activity.
		mhLoadChapterHandler.removeMessages(0);

		// mpvPage is null when onCreate finished early.
		if(mpvPage != null) {
			// Clear WebView Cache
			mpvPage.stopLoading();
			mpvPage.clearCache(true);
			mpvPage.clearHistory();
		}

		if(mhPageLoader != null) {
			mhPageLoader.onDestroy();
		}
	}


	// Save Last Read Page Index ///////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	protected void onPause() {
		super.onPause();
		saveLastRead();
	}

	/**
	 * Called on pause and before a link switches chapters. It writes the position into the chapter
	 * and clears the new-chapter mark. For favorites, it marks the chapter checked when the last
	 * page is showing (20 pages, index 19: 19 + 1 == 20) and writes both manga and chapter to the
	 * database. The continue record is saved whether or not the manga is a favorite.
	 */
	private void saveLastRead() {
		Chapter hChapter = mhPageLoader.getChapter();
		Manga hManga = mhPageLoader.getManga();
		if(hChapter != null && hManga != null) {
			// Update chapter's values
			hChapter.iPageIndexMax = miPageIndexMax;
			hChapter.iPageIndexLastRead = miPageIndex;

			// Update Manga's values
			hManga.bHasNewChapter = false;
			hManga.setLastReadChapter(hChapter);

			if(hManga.bIsFavorite) {
				if(miPageIndex + 1 == miPageIndexMax) {
					hChapter.bChecked = true;
				}
				DbManager hDb = new DbManager(this);
				hDb.updateFavorite(hManga);
				hDb.putFavChapter(hChapter);
				hDb.close();
			}

			// Remember which manga the user left off at
			Continue hContinue = new Continue(this);
			hContinue.save(hManga);
		}
	}


	// Event Handler ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean bHandled;

		int iAction = event.getAction();
		int iKeyCode = event.getKeyCode();
		switch (iKeyCode) {
			// The menu key is consumed on both down and up. The dialog is built once, given the
			// current range each time, and shown only on key up, so one press opens it once.
			case KeyEvent.KEYCODE_MENU:
				bHandled = true;
				if(iAction == KeyEvent.ACTION_UP) {
					if(mhDialogViewerMenu == null) {
						ILoadPageRequestListener hLoadPageRequest = new ILoadPageRequestListener() {
							@Override
							public void load(int iPageIndex) {
								// The index comes from the menu dialog; reloadImage then loads it
								// without using the cache.
								miPageIndex = iPageIndex;
								reloadImage();
							}
						};
						mhDialogViewerMenu = new DialogViewerMenu(this, hLoadPageRequest);
					}
					mhDialogViewerMenu.setData(miPageIndex, miPageIndexMax);
					mhDialogViewerMenu.show();
				}
				break;
			default:
				bHandled = super.dispatchKeyEvent(event);
				break;
		}

		return bHandled;
	}


	// Page Navigation /////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void zoomOut() {
		// Zoom requests are dropped while a page is loading.
		if(!mbLoadPageInProgress) {
			mpvPage.zoomOut();
		}
	}

	private void zoomIn() {
		if(!mbLoadPageInProgress) {
			mpvPage.zoomIn();
		}
	}

	private void switchOrientation() {
		// Any orientation other than landscape switches to landscape; landscape switches back to
		// portrait.
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	private void nextPage() {
		// On the last page this does nothing; for example, with 20 pages and index 19 the check 19
		// < 19 fails.
		if(!mbLoadPageInProgress && miPageIndex < miPageIndexMax - 1) {
			miPageIndex ++;
			loadPage(true);
		}
	}

	private void prevPage() {
		if(!mbLoadPageInProgress && miPageIndex > 0) {
			miPageIndex --;
			loadPage(true);
		}
	}

	/**
	 * Clearing the busy flag first makes loadPage run even during a load, and passing false skips
	 * the cache.
	 */
	private void reloadImage() {
		mbLoadPageInProgress = false;
		loadPage(false);
	}


	// Internal Function ///////////////////////////////////////////////////////////////////////////////////////////////////////////

	private void loadPage(boolean bLoadFromCache) {
		if(!mbLoadPageInProgress) {
			mbLoadPageInProgress = true;

			// Stop current loading
			mpvPage.stopLoading();

			// The preference is read again on every load, so a change takes effect without
			// restarting the viewer.
			boolean bPrefJavascript = mhPref.getBoolean(PreferenceViewer.PREF_KEY_VIEWER_ENABLE_JS, PreferenceViewer.DEFAULT_ENABLE_JS);
			if(mbJavascript != bPrefJavascript) {
				mbJavascript = bPrefJavascript;
				mpvPage.getSettings().setJavaScriptEnabled(bPrefJavascript);
			}

			// Screenshot for Smooth Transition
			int iWidth = mpvPage.getWidth();
			int iHeight = mpvPage.getHeight();
			// Width and height are zero before layout, and the screenshot is skipped then.
			if(iWidth > 0 && iHeight > 0) {
				if(mhScreenshotBitmap != null) {
					mhScreenshotBitmap.recycle();
				}
				try {
					// RGB_565 takes 2 bytes per pixel; a 720x1280 view needs 1,843,200 bytes.
					mhScreenshotBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.RGB_565);
					mhScreenshotCanvas.setBitmap(mhScreenshotBitmap);
					mvgPageContainer.draw(mhScreenshotCanvas);

					mivScreenshot.setImageBitmap(mhScreenshotBitmap);
					mivScreenshot.setVisibility(View.VISIBLE);
				} catch(Exception e) {
					// Screenshot failures are ignored
				}
			}

			// Show Progress Bar
			mvgProgress.show(miPageIndex, miPageIndexMax);
			// The progress thread starts before the request, so it watches this load from its
			// beginning.
			startLoadProgress();

			// Request Page
			boolean bImageOnly = PreferenceManager.getDefaultSharedPreferences(this).getBoolean(PreferenceViewer.PREF_KEY_VIEWER_LOAD_IMAGE_ONLY, PreferenceViewer.DEFAULT_LOAD_IMAGE_ONLY);
			// The request is asynchronous; its result comes back through mhOnPageAvailable.
			mhPageLoader.requestPageUrl(miPageIndex, bImageOnly, bLoadFromCache);
		}
	}

	/**
	 * A background thread adds a new 100-step segment to the progress bar and adds this page's
	 * view progress on top of the old maximum. With an old maximum of 200, the new maximum is 300,
	 * and page progress of 40 shows 240. It stops when the bar is hidden, the busy flag clears or
	 * the new maximum is reached, then fills the bar.
	 */
	private void startLoadProgress() {
		// Update Progress Bar
		Thread hThread = new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				int iProgressMaxOld = mvgProgress.getMax();
				int iProgressMax = iProgressMaxOld + 100;
				mvgProgress.setMax(iProgressMax);
				while(true) {
					int iProgress = iProgressMaxOld + mpvPage.getProgress(miPageIndex);
					mvgProgress.setProgress(iProgress);

					boolean bStop = false;
					if(!mvgProgress.isVisible()) {
						bStop = true;
					} else if(!mbLoadPageInProgress) {
						bStop = true;
					} else if(iProgress == iProgressMax) {
						bStop = true;
					}

					if(bStop) {
						break;
					}
				}
				// Set progress to max to make sure the progress bar is full at the end.
				mvgProgress.setProgress(iProgressMax);
			}
		});
		hThread.start();
	}


	// WebViewClient ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private WebView.PictureListener mhPictureListener = new WebView.PictureListener() {
		@Override
		public void onNewPicture(WebView view, Picture picture) {
			if(mbNewImage) {
				mbNewImage = false;
				// For right-to-left reading, extreme fling speeds to the right and upward, then
				// computeScroll, leave the page at its top-right corner.
				if(mhPref.getString(PreferenceViewer.PREF_KEY_VIEWER_READING_DIRECTION, PreferenceViewer.DEFAULT_READING_DIRECTION).equals(PreferenceViewer.PREF_KEY_VIEWER_RIGHT_TO_LEFT)) {
					mpvPage.flingScroll(Integer.MAX_VALUE, Integer.MIN_VALUE);
					mpvPage.computeScroll();
				}

				if(mbFirstLoad) {
					mbFirstLoad = false;
					mvgController.show();
				}
				// Hiding the overlay and progress and clearing the busy flag complete the load
				// begun in loadPage.
				mivScreenshot.setVisibility(View.GONE);
				mvgProgress.hide();
				mbLoadPageInProgress = false;
			}
		}
	};

	/**
	 * Every link is handled inside the viewer; returning true stops the view from navigating by
	 * itself.
	 */
	private class PageViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// When the link is a page of this chapter, load that page
			int iIndex = mhPageLoader.getPageUrlIndex(url);
			// A link to a page of this chapter loads that page and allows the cache.
			if(iIndex != -1) {
				miPageIndex = iIndex;
				loadPage(true);
			} else {
				// When the link is a chapter, load that chapter
				Chapter hChapter = mhPageLoader.getChapter(url);
				if(hChapter != null) {
					// save last read
					saveLastRead();
					DbManager hDb = new DbManager(ActivityViewer.this);
					Chapter hChapterFav = hDb.getFavChapter(hChapter.sUrl);
					hDb.close();
					if(hChapterFav != null) {
						hChapter.bChecked = hChapterFav.bChecked;
					}

					hChapter.iPageIndexLastRead = 0;
					mhPageLoader.setChapter(hChapter);
					loadChapter();
				} else {
					// Unknown link, let the user decide whether to open it externally
					if(mhDialogExternalLink == null) {
						mhDialogExternalLink = new DialogExternalLink(ActivityViewer.this);
					}
					mhDialogExternalLink.show(url);
				}
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Force progress to maximum
			mvgProgress.setProgress(mvgProgress.getMax());

			// Cache next page if exist
			int iPageIndexToCache = miPageIndex + 1;
			if(iPageIndexToCache < miPageIndexMax) {
				boolean bImageOnly = PreferenceManager.getDefaultSharedPreferences(ActivityViewer.this).getBoolean(PreferenceViewer.PREF_KEY_VIEWER_LOAD_IMAGE_ONLY, PreferenceViewer.DEFAULT_LOAD_IMAGE_ONLY);
				mhPageLoader.requestCacheUrl(iPageIndexToCache, bImageOnly);
			}

			// Arms the picture listener and starts the fallback timer.
			mbNewImage = true;

			// Force a new onNewPicture event after delay,
			// in case onNewPicture event is not fired by WebView.
			mhForceNewPicHandler.sendEmptyMessageDelayed(0, DELAY_FORCE_NEW_PIC);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Clears the pending-picture flag and shows the error description as the page content.
			mbNewImage = false;

			// Try to show the error message
			String sError = "<html><body>" + description + "</body></html>";
			view.loadData(sError, "text/html", "utf-8");
		}
	}

	private PageLoader.IOnPageAvailableListener mhOnPageAvailable = new PageLoader.IOnPageAvailableListener() {
		@Override
		public void available(int iPageIndex, String sPageUrl, boolean bCacheRequest) {
			// Callbacks that arrive after the activity is destroyed are ignored.
			if(!isDestroyed()) {
				// Cache requests with a non-empty URL only prefetch into the view.
				if(bCacheRequest) {
					if(!TextUtils.isEmpty(sPageUrl)) {
						mpvPage.cachePage(iPageIndex, sPageUrl);
					}
				} else {
					// A display request with an empty URL, while the activity is active, retries
					// through reloadImage, which skips the cache.
					if(!TextUtils.isEmpty(sPageUrl)) {
						mpvPage.loadPage(iPageIndex, sPageUrl);
					} else if(!isDestroyed() && !isInactive()) {
						reloadImage();
					}
				}
			}
		}
	};

	/**
	 * Every DELAY_FORCE_NEW_PIC ms, while a picture is pending, the overlay is visible or the
	 * progress bar is visible, it calls the picture listener directly and schedules itself again;
	 * it stops once none of these holds. The listener does not use its arguments, so null is
	 * passed.
	 */
	private Handler mhForceNewPicHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(!isDestroyed()) {
				boolean bForceNewPic = false;
				if(mbNewImage) {
					bForceNewPic = true;
				} else if(mivScreenshot.getVisibility() == View.VISIBLE) {
					bForceNewPic = true;
				} else if(mvgProgress.isVisible()) {
					bForceNewPic = true;
				}
				if(bForceNewPic) {
					mhPictureListener.onNewPicture(null, null);
					mhForceNewPicHandler.sendEmptyMessageDelayed(0, DELAY_FORCE_NEW_PIC);
				}
			}
		}
	};


	// User Controller /////////////////////////////////////////////////////////////////////////////////////////////////////////////

	private IOnItemClickListener mhOnControllerClick = new IOnItemClickListener() {
		@Override
		public void onClick(int iItemId) {
			// Maps controller button ids to navigation, zoom and orientation actions; unknown ids
			// are ignored.
			switch (iItemId) {
				case ViewerController.ID_PREV_PAGE:
					prevPage();
					break;
				case ViewerController.ID_NEXT_PAGE:
					nextPage();
					break;
				case ViewerController.ID_ZOOM_IN:
					zoomIn();
					break;
				case ViewerController.ID_ZOOM_OUT:
					zoomOut();
					break;
				case ViewerController.ID_ORIENTATION:
					switchOrientation();
					break;
				default:
					break;
			}
		}
	};


	// Interface ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public interface ILoadPageRequestListener {
		/**
		 * The menu dialog calls this to ask for a page by its zero-based index.
		 */
		void load(int iPageIndex);
	}


	// BundleHandler ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	public static class BundleHandler {

		// Constants ///////////////////////////////////////////////////////////////////////////////////////////////////////////////////

		private static final String BUNDLE_KEY_MANGA_DATA = "BUNDLE_KEY_MANGA_DATA";


		// Public Function /////////////////////////////////////////////////////////////////////////////////////////////////////////////

		public static Bundle getBundle(Manga hManga) {
			// Stores the manga as a Serializable under one key; getManga reads it back.
			Bundle hBundle = new Bundle();
			hBundle.putSerializable(BUNDLE_KEY_MANGA_DATA, hManga);
			return hBundle;
		}


		// Internal Function ///////////////////////////////////////////////////////////////////////////////////////////////////////////

		private static Manga getManga(Bundle hBundle) {
			// A launch without extras gives null, and onCreate then finishes unless a continue
			// record exists.
			if(hBundle == null) {
				return null;
			}
			return (Manga)hBundle.getSerializable(BUNDLE_KEY_MANGA_DATA);
		}
	}
}
