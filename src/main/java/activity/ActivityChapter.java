/*
 * Shows the chapters of one manga, taken from the launching intent, and opens the reader for a
 * chosen chapter. On each resume it checks the favorite state against the database, then fetches
 * the chapter list on a background thread and hands it to the list on the UI thread through a
 * Handler, scrolling to the last read chapter. For a favorite manga, each row also shows a
 * checkbox and page progress, read from and written to the database. When the one-shot "continue"
 * flag is set, the first resume opens the reader at once and skips the list load.
 */
package activity;

import admob.AdViewDefault;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitra.main.R;

import data.Chapter;
import data.Manga;

import database.Continue;
import database.DbManager;

import dialog.DialogRemoveFromFavorites;
import dialog.DialogViewSummary;

import directories.MangaDirectory;

import java.util.ArrayList;
import java.util.HashMap;

public class ActivityChapter extends ABaseActivity {
	/**
	 * Dialogs made lazily by getMyDialog and kept by dialog id, so each is built once per activity
	 * and reused on later shows.
	 */
	private HashMap<Integer, Dialog>	marrDialog								= new HashMap<Integer, Dialog>();
	private static final int			DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE	= 0;
	private static final int			DIALOG_ID_VIEW_SUMMARY					= 1;
	private Manga						mhManga;
	private ArrayList<Chapter>			marrChapter;
	private ListView					mlvListView;
	private ListAdapter					mhListAdapter;
	private DbManager					mhDb									= new DbManager(this);
	private ImageButton					mibtnToggleFavorite;
	private AdViewDefault				mavDefault;
	private View						mibtnReload;
	/**
	 * Set once from preferences in onCreate and cleared on the first resume, so the reader opens
	 * at most once without a tap.
	 */
	private boolean						mbLoadLastReadChapter;

	private AdapterView.OnItemClickListener	mhOnItemClick	= new AdapterView.OnItemClickListener() {
													public void onItemClick(AdapterView<?> hAdapterView,
															View hView,
															int iPosition,
															long lId) {
														if (iPosition >= 0) {
															// The adapter's getItem merges stored favorite state
															// into the chapter before it becomes the last read
															// chapter.
															Chapter hChapter = mhListAdapter
																	.getItem(iPosition);
															mhManga.setLastReadChapter(hChapter);
															// Redraws the rows so the highlight moves to the
															// tapped chapter before the reader opens.
															mhListAdapter.notifyDataSetChanged();
															startViewer();
														}
													}
												};

	private View.OnClickListener		mhOnClick		= new View.OnClickListener() {
													public void onClick(View v) {
														// Taps are ignored while a progress view is up, so a
														// second load or database call cannot start on top
														// of a running one.
														if (!inProgress()) {
															switch (v.getId()) {
																case R.id.mibtnViewSummary:
																	viewSummary();
																	break;

																case R.id.mibtnReload:
																	loadChapterList();
																	break;

																case R.id.mibtnToggleFavorite:
																	if (mhManga.bIsFavorite) {
																		showMyDialog(DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE);
																	} else {
																		addToFavorite();
																	}
																	break;
															}
														}
													}
												};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle hBundle = getIntent().getExtras();
		mhManga = BundleHandler.getManga(hBundle);
		// Without a manga there is nothing to show, so the activity closes before any view is set
		// up.
		if (mhManga == null) {
			finish();
		} else {
			mbLoadLastReadChapter = BundleHandler.continueLastReadChapter(this, hBundle);
			setContentView(R.layout.activity_chapter);
			setProgressView(findViewById(R.id.mvgProgress));

			setTitle(MangaDirectory.getDisplayname(mhManga.iDirectoryId) + " - " + mhManga.sDisplayname);

			mhListAdapter = new ListAdapter();
			mlvListView = (ListView)findViewById(android.R.id.list);
			mlvListView.setOnItemClickListener(mhOnItemClick);
			mlvListView.setAdapter(mhListAdapter);

			findViewById(R.id.mibtnViewSummary).setOnClickListener(mhOnClick);

			mibtnToggleFavorite = (ImageButton)findViewById(R.id.mibtnToggleFavorite);
			mibtnToggleFavorite.setOnClickListener(mhOnClick);

			mibtnReload = findViewById(R.id.mibtnReload);
			mibtnReload.setOnClickListener(mhOnClick);

			mavDefault = (AdViewDefault)findViewById(R.id.mavDefault);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mhDb != null) {
			mhDb.close();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The flag is cleared before the viewer starts, so returning here takes the else branch
		// and loads the list normally.
		if (mbLoadLastReadChapter) {
			mbLoadLastReadChapter = false;
			startViewer();
		} else {
			// Builds and caches the remove confirmation dialog ahead of time; the result is
			// discarded.
			getMyDialog(DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE);
			mavDefault.showDelayed();
			// Runs before loadChapterList because it may replace mhManga with the stored favorite
			// copy, whose last read chapter drives the scroll position.
			setFavoriteState();
			loadChapterList();
		}
	}

	private void loadChapterList() {
		mavDefault.requestFreshAd();

		showProgressView();
		// The reload button stays hidden during a load and comes back only when the load fails.
		mibtnReload.setVisibility(View.GONE);

		final Handler hHandler = new Handler() {
			@Override
			public void handleMessage(Message hMessage) {
				super.handleMessage(hMessage);

				// The fetched list reaches the adapter here, on the UI thread, just before its notice.
				if (hMessage.obj != null) {
					marrChapter = (ArrayList<Chapter>)hMessage.obj;
				}
				// If the activity died during the fetch, only the progress view is cleared and no
				// view is touched.
				if (isDestroyed()) {
					hideProgressView();
				} else if (marrChapter == null) {
					mibtnReload.setVisibility(View.VISIBLE);
					Toast.makeText(ActivityChapter.this, "The connection to the server was unsuccessful.",
						Toast.LENGTH_LONG).show();
					hideProgressView();
				} else {
					// Select the last read chapter; falls back to the last entry if it is not found
					int iPos = 0;
					int iSize = marrChapter.size();
					String sLastReadChapterUrl = mhManga.getLastReadChapterUrl();
					if (!TextUtils.isEmpty(sLastReadChapterUrl)) {
						iSize -= 1;
						for (; iPos < iSize; ++iPos) {
							Chapter hChapter = marrChapter.get(iPos);
							if (sLastReadChapterUrl.equals(hChapter.sUrl)) {
								break;
							}
						}
					}

					mhListAdapter.notifyDataSetChanged();
					mlvListView.setSelection(iPos);
					hideProgressView();
				}
			}
		};

		Thread hThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// The server is asked only when no list is held yet, so a resume after the first
				// load reuses the list already held.
				ArrayList<Chapter> arrChapter = marrChapter == null ? MangaDirectory.getChapterList(mhManga) : null;
				hHandler.obtainMessage(0, arrChapter).sendToTarget();
			}
		});
		hThread.start();
	}

	/**
	 * A stored favorite replaces mhManga entirely, so its saved fields win over those from the
	 * intent. The icon shows the action a tap will take: favorite_no while favorite, favorite_yes
	 * otherwise.
	 */
	private void setFavoriteState() {
		Manga hMangaFav = mhDb.getFavorite(mhManga.sUrl);
		if (hMangaFav != null) {
			mhManga = hMangaFav;
			mhManga.bIsFavorite = true;
			mibtnToggleFavorite.setImageResource(R.drawable.favorite_no);
		} else {
			mhManga.bIsFavorite = false;
			mibtnToggleFavorite.setImageResource(R.drawable.favorite_yes);
		}
	}

	private void showMyDialog(int iDialogId) {
		switch (iDialogId) {
			case DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE: {
				DialogRemoveFromFavorites hDialog = (DialogRemoveFromFavorites)getMyDialog(iDialogId);
				hDialog.show();
				break;
			}

			case DIALOG_ID_VIEW_SUMMARY: {
				DialogViewSummary hDialog = (DialogViewSummary)getMyDialog(iDialogId);
				// The summary is opened from this screen, so its read button is hidden.
				hDialog.setButtonReadVisibility(View.GONE);
				hDialog.setData(mhManga);
				hDialog.show();
				break;
			}

			default: {
				// Only the two known dialog ids are handled; any other id throws.
				throw new RuntimeException();
			}
		}
	}

	/**
	 * Returns the cached dialog for the id, creating and caching it on first use. The remove
	 * dialog calls removeFromFavorite only for its positive button.
	 */
	private Dialog getMyDialog(int iDialogId) {
		Dialog hDialog;

		switch (iDialogId) {
			case DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE: {
				DialogRemoveFromFavorites hDialogRemoveFromFavorites = (DialogRemoveFromFavorites)marrDialog.get(iDialogId);
				if (hDialogRemoveFromFavorites == null) {
					DialogInterface.OnClickListener hOnClick = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface hDialog, int iWhich) {
							switch (iWhich) {
								case DialogInterface.BUTTON_POSITIVE:
									removeFromFavorite();
									break;
							}
						}
					};
					hDialogRemoveFromFavorites = new DialogRemoveFromFavorites(this, hOnClick);
					marrDialog.put(iDialogId, hDialogRemoveFromFavorites);
				}
				hDialog = hDialogRemoveFromFavorites;

				break;
			}

			case DIALOG_ID_VIEW_SUMMARY: {
				DialogViewSummary hDialogViewSummary = (DialogViewSummary)marrDialog.get(iDialogId);
				if (hDialogViewSummary == null) {
					hDialogViewSummary = new DialogViewSummary(this);
					marrDialog.put(iDialogId, hDialogViewSummary);
				}
				hDialog = hDialogViewSummary;

				break;
			}

			default: {
				throw new RuntimeException();
			}
		}

		return hDialog;
	}

	private void removeFromFavorite() {
		showProgressView();
		// Runs on the UI thread; the redraw and setFavoriteState then show or hide the row
		// checkboxes and flip the icon.
		mhDb.removeFromFavorite(mhManga);
		mhListAdapter.notifyDataSetChanged();
		setFavoriteState();
		hideProgressView();
	}

	private void addToFavorite() {
		showProgressView();
		mhDb.addFavorite(mhManga);
		mhListAdapter.notifyDataSetChanged();
		setFavoriteState();
		hideProgressView();
	}

	private void viewSummary() {
		showProgressView();
		// Creates the summary dialog here on the UI thread, so the background thread below never
		// builds a view.
		getMyDialog(DIALOG_ID_VIEW_SUMMARY);

		final Handler hHandler = new Handler() {
			@Override
			public void handleMessage(Message hMessage) {
				super.handleMessage(hMessage);
				hideProgressView();

				if (!isDestroyed()) {
					showMyDialog(DIALOG_ID_VIEW_SUMMARY);
				}
			}
		};

		Thread hThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
				// mhManga is replaced with the result from getExtraInfo before the Handler shows
				// the dialog, and showMyDialog reads it from there.
				mhManga = MangaDirectory.getExtraInfo(mhManga);
				hHandler.sendEmptyMessage(0);
			}
		});
		hThread.start();
	}

	private void startViewer() {
		Continue hDbContinueOnPause = new Continue(this);
		// Clears the stored pause record before the reader opens for the current manga.
		hDbContinueOnPause.deleteMangaOnPause();

		Bundle hBundle = ActivityViewer.BundleHandler.getBundle(mhManga);
		Intent hIntent = new Intent(this, ActivityViewer.class);
		hIntent.putExtras(hBundle);
		startActivity(hIntent);
	}

	/**
	 * Carries launch data for this activity: the manga travels in the Bundle as a Serializable,
	 * while the continue flag travels through the default shared preferences.
	 */
	public static final class BundleHandler {
		private static final String		BUNDLE_KEY_MANGA_DATA					= "BUNDLE_KEY_MANGA_DATA";
		private static final String		PREF_KEY_CONTINUE_LAST_READ_CHAPTER		= "PREF_KEY_CONTINUE_LAST_READ_CHAPTER";

		public static synchronized Bundle getBundle(Context hContext, Manga hManga, boolean bContinueLastReadChapter) {
			Bundle hBundle = new Bundle();
			hBundle.putSerializable(BUNDLE_KEY_MANGA_DATA, hManga);

			SharedPreferences hPref = PreferenceManager.getDefaultSharedPreferences(hContext);
			// commit writes synchronously, so the flag is stored before the caller starts the
			// activity.
			hPref.edit().putBoolean(PREF_KEY_CONTINUE_LAST_READ_CHAPTER, bContinueLastReadChapter).commit();

			return hBundle;
		}

		private static synchronized Manga getManga(Bundle hBundle) {
			return (Manga)hBundle.getSerializable(BUNDLE_KEY_MANGA_DATA);
		}

		private static synchronized boolean continueLastReadChapter(Context hContext, Bundle hBundle) {
			SharedPreferences hPref = PreferenceManager.getDefaultSharedPreferences(hContext);
			boolean bContinueLastReadChapter = hPref.getBoolean(PREF_KEY_CONTINUE_LAST_READ_CHAPTER, false);
			// The flag is reset as soon as it is read, so it acts only on the next launch that
			// reads it.
			hPref.edit().putBoolean(PREF_KEY_CONTINUE_LAST_READ_CHAPTER, false).commit();
			return bContinueLastReadChapter;
		}
	}

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater			mhInflater			= LayoutInflater.from(ActivityChapter.this);
		private View.OnClickListener	mhOnCheckboxClick	= new View.OnClickListener() {
																@Override
																public void onClick(View v) {
																	CheckBox cbChecked = (CheckBox)v;
																	// The row position is stored on the checkbox in
																	// getView, since a recycled checkbox serves a
																	// different row each time.
																	Integer iPos = (Integer)cbChecked.getTag();
																	Chapter hChapter = getItem(iPos);
																	hChapter.bChecked = cbChecked.isChecked();
																	// Each tap is saved to the database at once.
																	mhDb.putFavChapter(hChapter);
																}
															};

		public ListAdapter() {
		}

		@Override
		public int getCount() {
			// Zero rows until the first successful load sets marrChapter.
			return marrChapter == null ? 0 : marrChapter.size();
		}

		@Override
		public Chapter getItem(int iPosition) {
			// For a favorite, the stored checked state and page indexes are copied into the list's
			// own Chapter object, so every later read of that row sees them too.
			Chapter hChapter = marrChapter.get(iPosition);
			if (mhManga.bIsFavorite) {
				Chapter hChapterFav = mhDb.getFavChapter(hChapter.sUrl);
				if (hChapterFav != null) {
					hChapter.bChecked = hChapterFav.bChecked;
					hChapter.iPageIndexLastRead = hChapterFav.iPageIndexLastRead;
					hChapter.iPageIndexMax = hChapterFav.iPageIndexMax;
				}
			}
			return hChapter;
		}

		@Override
		public long getItemId(int iPosition) {
			return iPosition;
		}

		@Override
		public View getView(int iPosition, View hView, ViewGroup hViewGroup) {
			ViewHolder hViewHolder;

			if (hView == null) {
				hViewHolder = new ViewHolder();

				hView = mhInflater.inflate(R.layout.list_item_chapter, null);
				hViewHolder.tvDisplayname = (TextView)hView.findViewById(R.id.mtvDisplayname);
				hViewHolder.tvLastReadPageIndex = (TextView)hView.findViewById(R.id.mtvLastReadPageIndex);
				hViewHolder.cbChecked = (CheckBox)hView.findViewById(R.id.mcbChecked);
				hViewHolder.cbChecked.setOnClickListener(mhOnCheckboxClick);

				hView.setTag(hViewHolder);
			} else {
				hViewHolder = (ViewHolder)hView.getTag();
			}

			Chapter hChapter = getItem(iPosition);

			if (mhManga.bIsFavorite) {
				// The tag and listener are set only in favorite mode, which is the only mode in
				// which the checkbox is visible and can be tapped.
				hViewHolder.cbChecked.setTag(iPosition);

				hViewHolder.cbChecked.setChecked(hChapter.bChecked);
				hViewHolder.cbChecked.setVisibility(View.VISIBLE);

				StringBuilder sbPageIndex = new StringBuilder();
				sbPageIndex.append("Page ");
				sbPageIndex.append(hChapter.iPageIndexLastRead + 1);
				sbPageIndex.append(" / ");
				// Page indexes are zero-based: last read 4 with max 20 shows "Page 5 / 20"; max 0,
				// or a max below the last read index, shows "Page 1 / -" for last read 0.
				if (hChapter.iPageIndexMax == 0 || hChapter.iPageIndexMax < hChapter.iPageIndexLastRead) {
					sbPageIndex.append("-");
				} else {
					sbPageIndex.append(hChapter.iPageIndexMax);
				}

				hViewHolder.tvLastReadPageIndex.setText(sbPageIndex.toString());
				hViewHolder.tvLastReadPageIndex.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the checkbox's space so names stay aligned, while GONE removes
				// the page text.
				hViewHolder.cbChecked.setVisibility(View.INVISIBLE);
				hViewHolder.tvLastReadPageIndex.setVisibility(View.GONE);
			}

			hViewHolder.tvDisplayname.setText(hChapter.sDisplayname);

			String sLastReadChapterUrl = mhManga.getLastReadChapterUrl();
			// Only the last read chapter is drawn in magenta; each other row is reset to white,
			// since recycled views keep their old color.
			if (TextUtils.isEmpty(sLastReadChapterUrl) || !sLastReadChapterUrl.equals(hChapter.sUrl)) {
				hViewHolder.tvDisplayname.setTextColor(Color.WHITE);
			} else {
				hViewHolder.tvDisplayname.setTextColor(Color.MAGENTA);
			}

			return hView;
		}

		private final class ViewHolder {
			public TextView		tvDisplayname;
			public TextView		tvLastReadPageIndex;
			public CheckBox		cbChecked;
		}
	}
}
