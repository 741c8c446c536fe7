/*
 * Lists the genres of one manga directory, whose id comes from the launching intent, and opens the
 * manga list for a tapped genre. The adapter reads the genre list once from MangaDirectory when it
 * is built in onCreate, and each row shows that genre's display name.
 */
package activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitra.main.R;

import data.Genre;
import data.GenreList;

import directories.MangaDirectory;

public class ActivityGenre extends ABaseActivity {
	private int			miDirectoryId;
	private ListAdapter	mhListAdapter;
	private ListView	mlvListView;

	private AdapterView.OnItemClickListener	mhOnListItemClick	= new AdapterView.OnItemClickListener() {
														public void onItemClick(AdapterView<?> hAdapterView, View hView, int iPosition, long lId) {
															Genre hGenre = mhListAdapter.getItem(iPosition);

															// The chosen genre travels to the manga list in the
															// Bundle built by that activity's own handler.
															Bundle hBundle = ActivityManga.BundleHandler.getBundle(hGenre);
															Intent hIntent = new Intent(ActivityGenre.this, ActivityManga.class);
															hIntent.putExtras(hBundle);
															startActivity(hIntent);
														}
													};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		miDirectoryId = BundleHandler.getDirectoryId(getIntent().getExtras());
		setTitle(MangaDirectory.getDisplayname(miDirectoryId) + " - Genre");

		setContentView(R.layout.activity_genre);

		mhListAdapter = new ListAdapter();
		mlvListView = (ListView)findViewById(android.R.id.list);
		mlvListView.setOnItemClickListener(mhOnListItemClick);
		mlvListView.setAdapter(mhListAdapter);
	}

	public static class BundleHandler {
		private static final String	BUNDLE_KEY_DIRECTORY_ID	= "BUNDLE_KEY_DIRECTORY_ID";

		public static Bundle getBundle(int iDirectoryId) {
			Bundle hBundle = new Bundle();
			hBundle.putInt(BUNDLE_KEY_DIRECTORY_ID, iDirectoryId);
			return hBundle;
		}

		public static int getDirectoryId(Bundle hBundle) {
			// Bundle.getInt returns 0 when the key is absent.
			return hBundle.getInt(BUNDLE_KEY_DIRECTORY_ID);
		}
	}

	private class ListAdapter extends BaseAdapter {
		private LayoutInflater	mhInflater		= LayoutInflater.from(ActivityGenre.this);
		/**
		 * Fetched once in the field initializer on the UI thread during onCreate, so the list
		 * never changes while the screen is open.
		 */
		private GenreList		mhGenreList		= MangaDirectory.getGenreList(miDirectoryId);

		public ListAdapter() {
		}

		@Override
		public int getCount() {
			return mhGenreList.size();
		}

		@Override
		public Genre getItem(int iPosition) {
			return mhGenreList.getGenre(iPosition);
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

				hView = mhInflater.inflate(R.layout.list_item_genre, null);
				hViewHolder.tvDisplayname = (TextView)hView.findViewById(R.id.mtvDisplayname);

				hView.setTag(hViewHolder);
			} else {
				hViewHolder = (ViewHolder)hView.getTag();
			}

			// The row text comes from the list's display name for that position rather than from
			// the Genre object that getItem returns.
			hViewHolder.tvDisplayname.setText(mhGenreList.getDisplayname(iPosition));

			return hView;
		}

		private final class ViewHolder {
			public TextView	tvDisplayname;
		}
	}
}
