/*
 * Shows the favorite manga stored in the database and lets the user open a title's chapters,
 * continue reading, view a summary, remove an entry, clear a new-chapter highlight, browse genres
 * and check for updates. onCreate carries favorites from the old database over to the new one when
 * the stored version says so, then connects a list adapter to a cursor-backed source that every
 * onResume fills with a fresh query. A long click stores the row position in miSelectedItem, and
 * the context menu, confirm dialog, summary and highlight actions all read that field later.
 * Dialogs are built on first use and cached by id. Summary loading and updates run on background
 * threads and report back through a Handler; update writes and the close in onDestroy share the
 * lock on mhDb.
 */
package com.bravitra.main;

import activity.ABaseActivity;
import activity.ActivityChapter;
import activity.ActivityGenre;

import admob.AdViewDefault;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import data.Chapter;
import data.Manga;
import data.MangaCursorHelperOld;

import database.Continue;
import database.DbManager;
import database.DbManagerOld;

import datalist.MangaListAdapter;
import datalist.MangaSourceCursor;

import dialog.DialogRemoveFromFavorites;
import dialog.DialogViewSummary;

import directories.MangaDirectory;

import java.util.ArrayList;
import java.util.HashMap;

import menu.DialogContextMenuFavorite;
import menu.DialogDirectory;
import menu.IOnMenuItemClickListener;

/**
 * The progress view helpers (setProgressView, showProgressView, hideProgressView, inProgress) come
 * from ABaseActivity and are used here around every database reload and background task.
 */
public class ActivityFavorite extends ABaseActivity
{	
	/* DIALOG ID */
	
	private static final int DIALOG_ID_CONTEXT_MENU = 0;
	/**
	 * Each id is a case in both getMyDialog and showMyDialog and the key into marrDialog; an id
	 * outside 0 to 3 makes either method throw a RuntimeException.
	 */
	private static final int DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE = 1;
	private static final int DIALOG_ID_VIEW_SUMMARY = 2;
	private static final int DIALOG_ID_SELECT_DIRECTORY = 3;
	
	/**
	 * Holds each dialog after its first creation, so a dialog and its listener are built once per
	 * activity instance and reused on every later show.
	 */
	private HashMap<Integer, Dialog> marrDialog = new HashMap<Integer, Dialog>();
	
	// DATA HANDLER
	private MangaListAdapter mhListAdapter;
	/**
	 * The adapter reads rows through this source. loadFavorites, clearHighlight,
	 * removeFromFavorite and the update handler each give it a cursor from a new query.
	 */
	private MangaSourceCursor mhMangaSource;
	
	// DATABASE HANLDER
	private DbManager mhDb = new DbManager(this);
	
	// UI HANDLER
	private ListView mlvListView;

	// VARIABLES
	private int miSelectedItem = -1;
    
    // DIALOG EVENT HANDLER
	
	private IOnMenuItemClickListener mhOnContextMenuItemClick = new IOnMenuItemClickListener() {
		
		// Every case works on the row at miSelectedItem, since this menu opens only from a long
		// click.
		@Override public void onMenuItemClick(int iContextMenuItemId) {
			switch (iContextMenuItemId) {
			case DialogContextMenuFavorite.ID_VIEW_SUMMARY:
				viewSummary();
				break;
			case DialogContextMenuFavorite.ID_REMOVE_FROM_FAVORITES:
				showMyDialog(DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE);
				break;
			case DialogContextMenuFavorite.ID_CLEAR_HIGHLIGHT:
				clearHighlight();
				break;
			case DialogContextMenuFavorite.ID_CONTINUE:
				// This relies on miSelectedItem, which the long click set before the menu opened.
				Manga hManga = mhListAdapter.getItem(miSelectedItem);
				// Continue does nothing unless the manga has a last read chapter URL and the
				// database returns a favorite chapter row for it.
				String sLastReadChapterUrl = hManga.getLastReadChapterUrl();
				if (sLastReadChapterUrl != null) {
					Chapter hChapterFav = mhDb.getFavChapter(sLastReadChapterUrl);
					if (hChapterFav != null) {
						// Rows are read from the cursor, which has no favorite flag; the viewer
						// stores the reading state only for a manga marked as favorite.
						hManga.bIsFavorite = true;
						hManga.setLastReadChapter(hChapterFav);
						startActivityChapter(hManga, true);	
					}	
				}
				break;
			default:
				break;
			}
		}
	};
	
	// EVENT LISTENER
	
	private AdapterView.OnItemClickListener mhOnListItemClick = new AdapterView.OnItemClickListener() {
		
		@Override public void onItemClick(AdapterView<?> adapter, View v, int pos,
				long id) {
			// A plain tap opens the manga with bLoadLastReadChapter false, and negative positions
			// are ignored.
			if (pos >= 0) {
				Manga hManga = mhListAdapter.getItem(pos);
				startActivityChapter(hManga, false);
			}
		}
	};
	
	private AdapterView.OnItemLongClickListener mhOnListItemLongClick = new AdapterView.OnItemLongClickListener() {
		
		@Override public boolean onItemLongClick(AdapterView<?> adapterView, View view,
				int pos, long id) {
			// The position is stored before the menu is shown because the menu, the confirm dialog
			// and the summary all look the row up later; returning true consumes the long press.
			if (pos < 0) {
				return false;
			}
			else {
				miSelectedItem = pos;
				showMyDialog(DIALOG_ID_CONTEXT_MENU);
				return true;
			}
		}
	};
	
	private View.OnClickListener mhOnClick = new View.OnClickListener() {
		@Override public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mbtnUpdate:
				// Update starts only when inProgress() is false and the list has at least one row,
				// because with zero favorites the worker would have nothing to check.
				if (!inProgress() && mhListAdapter.getCount() != 0) {
					update();
				}
				break;
			case R.id.mbtnBrowse:
				showMyDialog(DIALOG_ID_SELECT_DIRECTORY);
				break;
			case R.id.mbtnContinue:
				// This button reads the stored continue entry instead of a list row and opens the
				// viewer with true. If nothing is stored, the tap has no effect.
				Continue hContinue = new Continue(ActivityFavorite.this);
				Manga hManga = hContinue.loadMangaContinue();
				if (hManga != null) {
					Intent hIntent = new Intent(ActivityFavorite.this, ActivityChapter.class);
					Bundle hBundle = ActivityChapter.BundleHandler.getBundle(
							ActivityFavorite.this, 
							hManga, 
							true);
					hIntent.putExtras(hBundle);
					startActivity(hIntent);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/* EVENT HANDLER */

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// preload dialog
		getMyDialog(DIALOG_ID_CONTEXT_MENU);
		// These two dialogs are built before the layout, so the first long press or browse tap
		// only needs to show them.
		getMyDialog(DIALOG_ID_SELECT_DIRECTORY);
		
		// update old database
		updateDatabase();
		
		// The migration runs before the layout is set, so the first loadFavorites in onResume
		// already reads the new tables.
		setContentView(R.layout.activity_favorite);
		
		// set progress view
		View vgProgress = findViewById(R.id.mvgProgress);
		setProgressView(vgProgress);
		
		// adapter
		mhListAdapter = new MangaListAdapter(this, MangaListAdapter.MANGA_SOURCE_ID_FAVORITE);
		// The source gets no cursor until onResume calls loadFavorites.
		mhMangaSource = new MangaSourceCursor();
		mhListAdapter.setDataSource(mhMangaSource);
		
		// list view
		mlvListView = (ListView) findViewById(android.R.id.list);
		mlvListView.setOnItemClickListener(mhOnListItemClick);
		mlvListView.setOnItemLongClickListener(mhOnListItemLongClick);
		mlvListView.setAdapter(mhListAdapter);
		
		// buttons
		findViewById(R.id.mbtnBrowse).setOnClickListener(mhOnClick);
		findViewById(R.id.mbtnUpdate).setOnClickListener(mhOnClick);
		findViewById(R.id.mbtnContinue).setOnClickListener(mhOnClick);
	}
	
	@Override protected void onDestroy() {
		super.onDestroy();
		if (mhDb != null) {
			// Waits for a write of the update worker, which checks isDestroyed under this lock.
			synchronized (mhDb) {
				mhDb.close();
			}
		}
	}
	
	@Override protected void onResume() {
		super.onResume();
		
		// ad
		AdViewDefault avDefault = (AdViewDefault) findViewById(R.id.mavDefault);
		avDefault.showDelayed();
		
		// Favorites are queried again on every resume, so changes made while another screen was
		// open appear when the user comes back.
		loadFavorites();
	}
	
	/* CLASS METHODS */
	
	private void loadFavorites() {
		showProgressView();
		
		// query table
		Cursor hCursor = mhDb.getFavorites(ActivityFavorite.this);
		// setData swaps in the new cursor and notifyDataSetChanged makes the list redraw its rows
		// from it.
		mhMangaSource.setData(hCursor);
		mhListAdapter.notifyDataSetChanged();
		
		hideProgressView();
	}
	
	private void clearHighlight() {
		showProgressView();
		
		Manga hManga = mhListAdapter.getItem(miSelectedItem);
		// Only the new-chapter flag changes before the write. The list is then queried again so
		// the row loses its highlight and the menu hides Clear highlight next time.
		hManga.bHasNewChapter = false;
		mhDb.updateFavorite(hManga);
		
		// query table
		Cursor hCursor = mhDb.getFavorites(ActivityFavorite.this);
		mhMangaSource.setData(hCursor);
		mhListAdapter.notifyDataSetChanged();
		
		hideProgressView();
	}
	
	private void removeFromFavorite() {
		showProgressView();
		
		// miSelectedItem still holds the long-pressed row, because the confirm dialog can only be
		// opened from the context menu.
		Manga hManga = mhListAdapter.getItem(miSelectedItem);
        // remove from db
        mhDb.removeFromFavorite(hManga);
        // query db again, and reload list data 
        Cursor hCursor = mhDb.getFavorites(ActivityFavorite.this);
        mhMangaSource.setData(hCursor);
        this.mhListAdapter.notifyDataSetChanged();
        
        hideProgressView();
	}
	
	private void viewSummary() {
		showProgressView();
		
		// The summary dialog is created now on the UI thread, so the handler only has to fill it
		// and show it.
		getMyDialog(DIALOG_ID_VIEW_SUMMARY);
		
		// handler on view summary complete
		final Handler hHandler = new Handler() {
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The progress view is hidden in every case, but the dialog is shown only while
				// the activity has not been destroyed.
				hideProgressView();
				if (!isDestroyed()) {
					showMyDialog(DIALOG_ID_VIEW_SUMMARY);
				}
			}
		};
		
		// The item is read here on the UI thread, as the list's cursor is not to be moved from the
		// worker.
		final Manga hManga = mhListAdapter.getItem(miSelectedItem);
		
		// load view summary data on worker thread
		Thread hThread = new Thread(new Runnable() {
			@Override public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// getExtraInfo adds details to hManga on this thread. The handler then fetches the
				// row at miSelectedItem again through the adapter for the dialog.
				MangaDirectory.getExtraInfo(hManga);
				hHandler.sendEmptyMessage(0);
			}
		});
		hThread.start();
	}
	
	/** dialog **/
	
	private void showMyDialog(int iDialogId) {
		// Each case fetches its cached dialog through getMyDialog, prepares it and shows it.
		switch (iDialogId) {
		case DIALOG_ID_CONTEXT_MENU:
			Manga hManga = mhListAdapter.getItem(miSelectedItem);
			// A null row leaves the menu unshown and skips the confirm dialog preload.
			if (hManga == null) {
				break;
			}
			
			// set title
			DialogContextMenuFavorite hDialogContextMenuFavorite = (DialogContextMenuFavorite) getMyDialog(iDialogId);
			hDialogContextMenuFavorite.setMenuTitle(hManga.sDisplayname);
			
			// display free highlight option
			View vMenuItemClearHighlight = hDialogContextMenuFavorite.getMenuItem(DialogContextMenuFavorite.ID_CLEAR_HIGHLIGHT);
			// Clear highlight appears only for a manga flagged with a new chapter, and Continue
			// only when the last read chapter URL is neither null nor empty.
			if (hManga.bHasNewChapter) {
				vMenuItemClearHighlight.setVisibility(View.VISIBLE);
			}
			else {
				vMenuItemClearHighlight.setVisibility(View.GONE);
			}
			
			// display continue option
			View vMenuItemContinue = hDialogContextMenuFavorite.getMenuItem(DialogContextMenuFavorite.ID_CONTINUE);
			if (TextUtils.isEmpty(hManga.getLastReadChapterUrl())) {
				vMenuItemContinue.setVisibility(View.GONE);
			}
			else {
				vMenuItemContinue.setVisibility(View.VISIBLE);
			}
			
			// show
			hDialogContextMenuFavorite.show();
			
			// preload confirm dialog
			getMyDialog(DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE);
			break;
		case DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE:
			DialogRemoveFromFavorites hDialogRemoveFromFavorites = (DialogRemoveFromFavorites) getMyDialog(iDialogId);
			hDialogRemoveFromFavorites.show();
			break;
		case DIALOG_ID_VIEW_SUMMARY:
			// The row is read again here, and a null row shows no summary.
			hManga = mhListAdapter.getItem(miSelectedItem);
			if (hManga != null) {
				DialogViewSummary hDialogViewSummary = (DialogViewSummary) getMyDialog(iDialogId);
				hDialogViewSummary.setData(hManga);
				hDialogViewSummary.show();
			}
			break;
		case DIALOG_ID_SELECT_DIRECTORY:
			DialogDirectory hDialogDirectory = (DialogDirectory) getMyDialog(iDialogId);
			hDialogDirectory.show();
			break;
		default:
			throw new RuntimeException();
		}
	}
	
	/**
	 * On a cache miss each case builds the dialog with its listener and stores it, so repeated
	 * calls for one id return the same instance.
	 */
	private Dialog getMyDialog(int iDialogId) {
		switch (iDialogId) {
		case DIALOG_ID_CONTEXT_MENU:
			DialogContextMenuFavorite hDialogContextMenuFavorite = (DialogContextMenuFavorite) marrDialog.get(iDialogId);
			if (hDialogContextMenuFavorite == null) {
				hDialogContextMenuFavorite = new DialogContextMenuFavorite(this, mhOnContextMenuItemClick);
				marrDialog.put(iDialogId,  hDialogContextMenuFavorite);
			}
			return hDialogContextMenuFavorite;
		case DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE:
			DialogRemoveFromFavorites hDialogRemoveFromFavorites = (DialogRemoveFromFavorites) marrDialog.get(iDialogId);
			if (hDialogRemoveFromFavorites == null) {
				DialogInterface.OnClickListener hOnClick = new DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Only the positive button removes the favorite; any other button runs no
						// code here.
						case DialogInterface.BUTTON_POSITIVE:
							removeFromFavorite();
							break;
						}
					}
				};
				hDialogRemoveFromFavorites = new DialogRemoveFromFavorites(this, hOnClick);
				marrDialog.put(iDialogId,  hDialogRemoveFromFavorites);
			}
			return hDialogRemoveFromFavorites;
		case DIALOG_ID_VIEW_SUMMARY:
			DialogViewSummary hDialogViewSummary = (DialogViewSummary) marrDialog.get(iDialogId);
			if (hDialogViewSummary == null) {
				hDialogViewSummary =  new DialogViewSummary(this);
				marrDialog.put(iDialogId, hDialogViewSummary);
			}
			return hDialogViewSummary;
		case DIALOG_ID_SELECT_DIRECTORY:
			DialogDirectory hDialogDirectory = (DialogDirectory) marrDialog.get(iDialogId);
			if (hDialogDirectory == null) {
				IOnMenuItemClickListener hOnMenuClick = new IOnMenuItemClickListener() {
					@Override public void onMenuItemClick(int iMenuItemId) {
						// go to genre
						Intent hIntent = new Intent(ActivityFavorite.this, ActivityGenre.class);
						// The chosen menu item id becomes the bundle argument for ActivityGenre.
						Bundle hBundle = ActivityGenre.BundleHandler.getBundle(iMenuItemId);
						hIntent.putExtras(hBundle);
						startActivity(hIntent);
					}
				};
				
				hDialogDirectory = new DialogDirectory(this, hOnMenuClick);
				marrDialog.put(iDialogId,  hDialogDirectory);
			}
			return hDialogDirectory;
		default:
			throw new RuntimeException();
		}
	}
	
	/** start activity chapter **/
	
	private void startActivityChapter(Manga hManga, boolean bLoadLastReadChapter) {
		// Both the tap path (false) and the context menu Continue path (true) share this launcher.
		Bundle hBundle = ActivityChapter.BundleHandler.getBundle(
				ActivityFavorite.this, 
				hManga,
				bLoadLastReadChapter);
		Intent hIntent = new Intent(ActivityFavorite.this, ActivityChapter.class);
		hIntent.putExtras(hBundle);
		startActivity(hIntent);
	}
	
	/** update **/
	
	private void update() {
		// The progress view stays visible until the handler runs, whether the worker wrote any
		// rows or not.
		showProgressView();
		
		// handler on update favorite complete
		final Handler hHandler = new Handler() {
			@Override public void handleMessage(Message msg) {
				super.handleMessage(msg);
				hideProgressView();
				if (!isDestroyed()) {
					// query table again, and refresh list data
					Cursor hCursor = mhDb.getFavorites(ActivityFavorite.this);
					mhMangaSource.setData(hCursor);
					mhListAdapter.notifyDataSetChanged();
					// After the refresh the list scrolls back to its first row.
					mlvListView.setSelectionAfterHeaderView();
				}
			}
		};
		
		// load update directory on worker thread
		Thread hThread = new Thread(new Runnable() {
			@Override public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				
				// The worker builds its own source and cursor so it never moves the list's cursor
				// off the UI thread. It closes that cursor once getUpdatedManga returns.
				MangaSourceCursor hMangaSource = new MangaSourceCursor();
				
				// query db and load data to data source
				Cursor hCursor = mhDb.getFavorites(null);
				hMangaSource.setData(hCursor);
				
				// get list of manga need to be updated
				ArrayList<Manga> arrMangaToBeUpdated = MangaDirectory.getUpdatedManga(hMangaSource);
				
				// close cursor after use
				hCursor.close();
				
				// update db
				if (arrMangaToBeUpdated != null && arrMangaToBeUpdated.size() > 0) {
					for (Manga hManga : arrMangaToBeUpdated) {
						// Writes stop once the activity is destroyed, because onDestroy closes
						// mhDb under the same lock. The handler is still messaged and checks
						// isDestroyed itself.
						synchronized (mhDb) {
							if (!isDestroyed()) {
								mhDb.updateFavorite(hManga);
							}
							else {
								// terminate update process
								break;
							}
						}
					}
				}
				
				// Sent after every run that reaches this line, including one that stopped early,
				// so the UI thread can hide the progress view.
				hHandler.sendEmptyMessage(0);
			}
		});
		hThread.start();
	}

	/** update database **/
	
	private void updateDatabase() {
		int iCurrentVersionCode = getCurrentVersionCode();
		
		// check if need to update old database
        if (iCurrentVersionCode > 102) {
            String sPrefCodeDatabaseVersionCode = "DATABASE_VERSIONCODE"; // preference key of the database version code
            SharedPreferences hPref = PreferenceManager.getDefaultSharedPreferences(this);
            int iDatabaseVersionCode = hPref.getInt(sPrefCodeDatabaseVersionCode, 0);
            if (iDatabaseVersionCode <= 102) {
            	DbManagerOld hDbOld = new DbManagerOld(this);
            	
            	// get list of manga
            	ArrayList<Manga> arrManga = new ArrayList<Manga>();
            	try {
	            	// Every old row goes into arrManga before anything is deleted, so an exception
	            	// while reading leaves the old tables in place.
	            	Cursor hCursor = hDbOld.getFavorites(this);
	            	int iCursorSize = hCursor.getCount();
	                for (int i = 0; i < iCursorSize; i++) {
	                	hCursor.moveToPosition(i);
	                	Manga hManga = MangaCursorHelperOld.getMangaDataOld(hCursor);
	                	arrManga.add(hManga);
	                }
	                hCursor.close();
            	} catch (Exception ex) {
            		// The old tables stay and the version code is not stored, so the next start
            		// carries them over again.
            		hDbOld.close();
            		return;
            	}
            	// clear old tables and close old database connection
            	hDbOld.clearFavTables(this);
            	hDbOld.close();
            	
            	// re-insert using new database
            	for (Manga hManga : arrManga) {
            		// Each old favorite is written once through the new DbManager. A failure here
            		// happens after the old tables are already cleared.
            		mhDb.addFavorite(hManga);
            	}
            }
            
            // update version code
            hPref.edit().putInt(sPrefCodeDatabaseVersionCode, iCurrentVersionCode).commit();
        }
	}
	
	/** get current version code **/
	
	public int getCurrentVersionCode() {
		PackageManager hPackageManger = getPackageManager();
		PackageInfo hPackageInfo;
		try {
			hPackageInfo = hPackageManger.getPackageInfo(getPackageName(), 0);
			// versionCode of this app's own package is the number compared with 102 in
			// updateDatabase. Not finding its own package name is turned into an unchecked
			// RuntimeException.
			return hPackageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException();
		}
	}
}
