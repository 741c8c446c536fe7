/*
 * Each resume calls loadMangaList, which shows the progress view and starts a background thread.
 * That thread fetches the genre's list from MangaDirectory only while mhMangaList is still null,
 * then posts an empty message to a Handler created on the main thread. The handler either shows
 * the reload button and a toast when no list came back, or re-marks favorites from the database,
 * hands the list to the shared MangaSourceArrayList and reapplies the current search text. A long
 * press stores the row position in miSelectedItem, which the context menu, the remove confirmation
 * and the summary dialog all read later through mhListAdapter.getItem.
 */
package activity;

import admob.AdViewDefault;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bravitra.main.R;

import data.Genre;
import data.Manga;
import data.MangaCursorHelper;
import data.MangaList;

import database.DbManager;

import datalist.MangaListAdapter;
import datalist.MangaSourceArrayList;

import dialog.DialogRemoveFromFavorites;
import dialog.DialogViewSummary;

import directories.MangaDirectory;

import java.util.HashMap;

import menu.DialogContextMenuManga;
import menu.IOnMenuItemClickListener;

/**
 * Lists the mangas of one genre, loaded from its directory, with favorites drawn red. The search
 * field filters the list by name, a tap opens the chapter screen and a long press the context menu.
 */
public class ActivityManga extends ABaseActivity {
	private HashMap<Integer, Dialog>	marrDialog								= new HashMap<Integer, Dialog>();
	private static final int			DIALOG_ID_CONTEXT_MENU					= 0;
	private static final int			DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE	= 1;
	private static final int			DIALOG_ID_VIEW_SUMMARY					= 2;
	private Genre						mhGenre;
	/**
	 * Null until a fetch returns a list, so null means both "not loaded yet" and "last fetch
	 * failed". It is written on the worker thread and read on the main thread.
	 */
	private MangaList					mhMangaList;
	/**
	 * The adapter reads from this source, so a new list reaches the screen through setData on it
	 * followed by notifyDataSetChanged.
	 */
	private MangaSourceArrayList		mhMangaSource							= new MangaSourceArrayList();
	private MangaListAdapter			mhListAdapter;
	private DbManager					mhDb									= new DbManager(this);
	private EditText					metSearch;
	private View						mibtnReload;
	private AdViewDefault				mavDefault;
	/**
	 * Stays -1 until the first long press. It is a position in the adapter's filtered rows as
	 * shown at that moment, and getItem is called with it by every dialog path.
	 */
	private int							miSelectedItem							= -1;

	private AdapterView.OnItemClickListener		mhOnItemClick		= new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> hAdapterView, View hView, int iPosition, long lId) {
			// The tapped manga goes to the chapter screen in a Bundle built by ActivityChapter's
			// own BundleHandler, so that screen's key format stays in one place.
			Bundle hBundle = ActivityChapter.BundleHandler.getBundle(ActivityManga.this,
					mhListAdapter.getItem(iPosition), false);
			Intent hIntent = new Intent(ActivityManga.this, ActivityChapter.class);
			hIntent.putExtras(hBundle);
			startActivity(hIntent);
		}
	};

	private AdapterView.OnItemLongClickListener	mhOnItemLongClick	= new AdapterView.OnItemLongClickListener() {
		public boolean onItemLongClick(AdapterView<?> hAdapterView, View hView, int iPosition, long lId) {
			// The menu actions read the position from here, so it is stored before the menu shows.
			miSelectedItem = iPosition;
			showMyDialog(DIALOG_ID_CONTEXT_MENU);
			return true;
		}
	};

	private View.OnClickListener				mhOnClick			= new View.OnClickListener() {
		public void onClick(View v) {
			// The inProgress check keeps a second worker thread from starting while one is still
			// running.
			if (!inProgress() && v.getId() == R.id.mibtnReload) {
				loadMangaList();
			}
		}
	};

	private TextWatcher							mhOnSearchChange	= new TextWatcher() {
		public void afterTextChanged(Editable hText) {
			// An empty keyword matches every manga, so clearing the field shows all again.
			mhListAdapter.filter(hText.toString());
			mhListAdapter.notifyDataSetChanged();
		}

		public void beforeTextChanged(CharSequence s, int iStart, int iCount, int iAfter) {
		}

		public void onTextChanged(CharSequence s, int iStart, int iBefore, int iCount) {
		}
	};

	private IOnMenuItemClickListener			mhOnContextMenuItemClick	= new IOnMenuItemClickListener() {
		public void onMenuItemClick(int iItemId) {
			switch (iItemId) {
				case DialogContextMenuManga.ID_ADD_TO_FAVORITES:
					mhDb.addFavorite(mhListAdapter.getItem(miSelectedItem));
					mhListAdapter.notifyDataSetChanged();
					break;

				// Removal goes through a confirmation dialog first, unlike adding.
				case DialogContextMenuManga.ID_REMOVE_FROM_FAVORITES:
					showMyDialog(DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE);
					break;

				case DialogContextMenuManga.ID_VIEW_SUMMARY:
					viewSummary();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The genre must be in the intent extras. An intent started without extras fails here.
		mhGenre = BundleHandler.getGenre(getIntent().getExtras());
		// The directory name and the genre name are joined with " - ", so a genre "Action" in
		// directory D gives the title "D - Action".
		setTitle(MangaDirectory.getDisplayname(mhGenre.iDirectoryId) + " - " + mhGenre.sDisplayname);

		setContentView(R.layout.activity_manga);
		// This must run after setContentView, because the view is looked up in the inflated
		// layout. ABaseActivity's show, hide and inProgress all use it.
		setProgressView(findViewById(R.id.mvgProgress));

		// The adapter is bound to the shared source before the list view gets it. The source stays
		// empty until the first load's handler calls setData.
		mhListAdapter = new MangaListAdapter(this, MangaListAdapter.MANGA_SOURCE_ID_DIRECTORY);
		mhListAdapter.setDataSource(mhMangaSource);

		ListView lvListView = (ListView)findViewById(android.R.id.list);
		lvListView.setOnItemClickListener(mhOnItemClick);
		lvListView.setOnItemLongClickListener(mhOnItemLongClick);
		lvListView.setAdapter(mhListAdapter);

		metSearch = (EditText)findViewById(R.id.metSearch);
		metSearch.addTextChangedListener(mhOnSearchChange);

		mibtnReload = findViewById(R.id.mibtnReload);
		mibtnReload.setOnClickListener(mhOnClick);

		mavDefault = (AdViewDefault)findViewById(R.id.mavDefault);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The database is closed after the adapter's cleanup. The load handler checks isDestroyed
		// before setFavoriteState reads mhDb, so a load that finishes after this point does not
		// use the closed DbManager.
		mhListAdapter.onDestroy();
		mhDb.close();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// This only builds and caches the context menu ahead of the first long press. Nothing is
		// shown, since showing needs miSelectedItem.
		getMyDialog(DIALOG_ID_CONTEXT_MENU);
		mavDefault.showDelayed();
		// Runs on every resume, so favorites changed on the chapter screen are redrawn. Only the
		// first load or a retry after a failure goes to the network.
		loadMangaList();
	}

	private void loadMangaList() {
		showProgressView();
		mibtnReload.setVisibility(View.GONE);

		// The Handler is created here on the main thread, so the worker's message is handled on
		// this thread, where views may be touched.
		final Handler hHandler = new Handler() {
			@Override
			public void handleMessage(Message hMessage) {
				super.handleMessage(hMessage);

				// A load that finishes after the activity is destroyed only hides the progress
				// view and leaves the list, the database and the toast alone.
				if (isDestroyed()) {
					hideProgressView();
				} else if (mhMangaList == null) {
					mibtnReload.setVisibility(View.VISIBLE);
					Toast.makeText(ActivityManga.this, "The connection to the server was unsuccessful.",
						Toast.LENGTH_LONG).show();
					hideProgressView();
				} else {
					// This runs before setData, so rows are first drawn with the right favorite
					// flags.
					setFavoriteState();
					mhMangaSource.setData(mhMangaList.getArrayList());
					// The search text is reapplied, so a list that arrives after the user typed is
					// filtered the same way as the TextWatcher filters it live.
					mhListAdapter.filter(metSearch.getText().toString());
					mhListAdapter.notifyDataSetChanged();
					hideProgressView();
				}
			}
		};

		Thread hThread = new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

				// Once a list is held, the network is skipped, and later resumes only post the
				// message so the main thread re-marks favorites on the same list.
				if (mhMangaList == null) {
					mhMangaList = MangaDirectory.getMangaList(mhGenre, true);
				}
				hHandler.sendEmptyMessage(0);
			}
		});
		hThread.start();
	}

	/**
	 * Marks the mangas that are stored as favorites, looked up by url.
	 */
	private void setFavoriteState() {
		HashMap<String, Manga> arrManga = mhMangaList.getHashMap();
		// The same Manga objects stay in mhMangaList across resumes, so without this reset a
		// favorite removed elsewhere would still be marked.
		for (Manga hManga : arrManga.values()) {
			hManga.bIsFavorite = false;
		}

		// Every row of the cursor is visited. Favorites whose url is not a key in this genre's map
		// find no Manga and are skipped.
		Cursor hCursor = mhDb.getFavorites(null);
		while (hCursor.moveToNext()) {
			Manga hManga = arrManga.get(MangaCursorHelper.getMangaUrl(hCursor));
			if (hManga != null) {
				hManga.bIsFavorite = true;
			}
		}
		hCursor.close();
	}

	private void viewSummary() {
		// The summary dialog is built here, before the fetch, so showMyDialog in the handler only
		// has to fill it and show it.
		showProgressView();
		getMyDialog(DIALOG_ID_VIEW_SUMMARY);
		// The manga is captured before the thread starts, so the fetch works on one fixed object.
		final Manga hManga = mhListAdapter.getItem(miSelectedItem);

		final Handler hHandler = new Handler() {
			@Override
			public void handleMessage(Message hMessage) {
				super.handleMessage(hMessage);
				// Progress is hidden whether or not the activity was destroyed. The dialog is
				// shown only if it was not.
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
				// This fills the sExtraInfo fields of the same Manga object in place.
				// DialogViewSummary.setData later reads them from it.
				MangaDirectory.getExtraInfo(hManga);
				hHandler.sendEmptyMessage(0);
			}
		});
		hThread.start();
	}

	/**
	 * Every case refreshes the cached dialog from the manga at miSelectedItem before showing it,
	 * because one dialog instance is reused for every manga.
	 */
	private void showMyDialog(int iDialogId) {
		Manga hManga = mhListAdapter.getItem(miSelectedItem);

		switch (iDialogId) {
			case DIALOG_ID_CONTEXT_MENU: {
				DialogContextMenuManga hDialog = (DialogContextMenuManga)getMyDialog(iDialogId);
				hDialog.setMenuTitle(hManga.sDisplayname);
				// Only the action that fits the manga's favorite state is offered.
				hDialog.getMenuItem(DialogContextMenuManga.ID_ADD_TO_FAVORITES).setVisibility(
						hManga.bIsFavorite ? View.GONE : View.VISIBLE);
				hDialog.getMenuItem(DialogContextMenuManga.ID_REMOVE_FROM_FAVORITES).setVisibility(
						hManga.bIsFavorite ? View.VISIBLE : View.GONE);
				hDialog.show();
				break;
			}

			case DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE: {
				getMyDialog(iDialogId).show();
				break;
			}

			case DIALOG_ID_VIEW_SUMMARY: {
				DialogViewSummary hDialog = (DialogViewSummary)getMyDialog(iDialogId);
				hDialog.setData(hManga);
				hDialog.show();
				break;
			}

			default: {
				// Only the three DIALOG_ID_ constants are handled. Any other id throws.
				throw new RuntimeException();
			}
		}
	}

	/**
	 * Each dialog is built once and kept in marrDialog under its id.
	 */
	private Dialog getMyDialog(int iDialogId) {
		// A cached dialog is returned unchanged, and showMyDialog refreshes its content.
		Dialog hDialog = marrDialog.get(iDialogId);
		if (hDialog != null) {
			return hDialog;
		}

		switch (iDialogId) {
			case DIALOG_ID_CONTEXT_MENU: {
				hDialog = new DialogContextMenuManga(this, mhOnContextMenuItemClick);
				break;
			}

			case DIALOG_ID_CONFIRM_REMOVE_FROM_FAVORITE: {
				DialogInterface.OnClickListener hOnClick = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface hDialogInterface, int iWhich) {
						// Only the positive button removes anything.
						if (iWhich == DialogInterface.BUTTON_POSITIVE) {
							// miSelectedItem is read when the button is clicked, not when the
							// dialog was built, so the single cached dialog serves whichever manga
							// was long-pressed last.
							mhDb.removeFromFavorite(mhListAdapter.getItem(miSelectedItem));
							mhListAdapter.notifyDataSetChanged();
						}
					}
				};
				hDialog = new DialogRemoveFromFavorites(this, hOnClick);
				break;
			}

			case DIALOG_ID_VIEW_SUMMARY: {
				hDialog = new DialogViewSummary(this);
				break;
			}

			default: {
				throw new RuntimeException();
			}
		}

		marrDialog.put(iDialogId, hDialog);
		return hDialog;
	}

	/**
	 * The genre travels in the bundle.
	 */
	public static final class BundleHandler {
		private static final String	BUNDLE_KEY_GENRE	= "BUNDLE_KEY_GENRE";

		/**
		 * Other screens build their intent extras with this. getGenre is private because only
		 * onCreate reads the bundle back.
		 */
		public static Bundle getBundle(Genre hGenre) {
			Bundle hBundle = new Bundle();
			hBundle.putSerializable(BUNDLE_KEY_GENRE, hGenre);
			return hBundle;
		}

		private static Genre getGenre(Bundle hBundle) {
			return (Genre)hBundle.getSerializable(BUNDLE_KEY_GENRE);
		}
	}
}
