/*
 * Supplies manga rows to an Android list from a pluggable IMangaSource, drawing each row in one of
 * two styles chosen by the source id given at construction. The adapter holds no data of its own:
 * getCount and getItem delegate to whatever source setDataSource installed, and they report zero
 * or null until one is set. Rows are inflated from one layout, and their child views are cached in
 * a per-style view holder stored in the view's tag. The directory style opens a DbManager in the
 * constructor, so onDestroy must be called to close it.
 */
package datalist;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitra.main.R;

import data.Manga;

import database.DbManager;

import directories.MangaDirectory;

public class MangaListAdapter extends BaseAdapter
{
    /**
     * The source id selects both the row style in getView and whether a database is opened.
     */
    public static final int MANGA_SOURCE_ID_DIRECTORY = 0;
    public static final int MANGA_SOURCE_ID_FAVORITE = 1;
    
    private LayoutInflater mhInflater;
    private IMangaSource mhMangaSource;
    private DbManager mhDb;
    private final Context mhContext;
    /**
     * Fixed at construction, so every row of one adapter uses the same style, and the view holder
     * casts below depend on that.
     */
    private final int miMangaSourceId;
    
	public MangaListAdapter(final Context pContext, final int pMangaSourceId)
	{
	    mhContext = pContext;
        mhInflater = LayoutInflater.from(pContext);
        miMangaSourceId = pMangaSourceId;
	    
	    // Only the directory id opens a database; the favorite id leaves mhDb null.
	    switch(pMangaSourceId)
	    {
        case MANGA_SOURCE_ID_DIRECTORY:
            mhDb = new DbManager(mhContext);
            break;
	    }
	}
	
	public void onDestroy()
	{
	    // Null for any id other than the directory one.
	    if (mhDb != null)
	    {
	        mhDb.close();
	    }
	}

	/**
	 * Replaces the current source without sending a change notification to the list.
	 */
	public void setDataSource(IMangaSource pMangaSource)
	{
		mhMangaSource = pMangaSource;
	}
	
	/**
	 * Forwards the keyword to the source, and does nothing while no source is set; no change
	 * notification is sent here either.
	 */
	public void filter(final String pKeyword)
	{
		if (mhMangaSource != null)
		{
			mhMangaSource.filter(pKeyword);
		}
	}

	@Override
	public int getCount() 
	{
		return mhMangaSource == null ? 0 : mhMangaSource.size();
	}

	@Override
	public Manga getItem(final int pPosition) 
	{
		return (mhMangaSource == null ? null : mhMangaSource.getItem(pPosition));
	}

	@Override
	public long getItemId(final int pPosition) 
	{
		// Row ids are plain positions, so they shift whenever filtering changes the row set.
		return pPosition;
	}

	@Override
	public View getView(final int pPosition, View pConvertView, final ViewGroup pParent) 
	{
        // Any id other than the two constants falls through to the exception.
        switch(miMangaSourceId)
        {
        case MANGA_SOURCE_ID_DIRECTORY:
            return getDirectoryView(pPosition, pConvertView, pParent);
        case MANGA_SOURCE_ID_FAVORITE:
            return getFavoriteView(pPosition, pConvertView, pParent);
        }
        
        throw new RuntimeException("Unknown Id");
	}
	
	public View getDirectoryView(final int pPosition, View pConvertView, final ViewGroup pParent)
    {
        ViewHolderDirectory hViewHolder;

        // With no recycled row, a new one is inflated and its children are looked up once, then
        // cached in the tag so later reuse skips findViewById.
        if (pConvertView == null) 
        {
            hViewHolder = new ViewHolderDirectory();

            pConvertView = mhInflater.inflate(R.layout.list_item_manga, null);

            hViewHolder.tvDisplayname = (TextView) pConvertView.findViewById(R.id.mtvDisplayname);
            hViewHolder.tvChapterDisplayname = (TextView) pConvertView.findViewById(R.id.mtvChapterDisplayname);
            hViewHolder.tvCompleted = (TextView) pConvertView.findViewById(R.id.mtvCompleted);

            // The directory style never shows the source icon, so it is hidden once when the row
            // is inflated and stays hidden on reuse.
            pConvertView.findViewById(R.id.mivDirectoryIcon).setVisibility(View.GONE);

            pConvertView.setTag(hViewHolder);
        } 
        else 
        {
            // The cast holds because this adapter only ever builds directory rows when its id is
            // the directory id.
            hViewHolder = (ViewHolderDirectory) pConvertView.getTag();
        }

        final Manga hManga = getItem(pPosition);
        
        hViewHolder.tvDisplayname.setText(hManga.sDisplayname);
        
        // In the directory list, red marks a favorite; both branches set a color because a
        // recycled row keeps the previous row's color.
        if (hManga.bIsFavorite)
        {
            hViewHolder.tvDisplayname.setTextColor(Color.RED);
        }
        else
        {
            hViewHolder.tvDisplayname.setTextColor(Color.WHITE);
        }
        
        final String sChapterDisplayname = hManga.sChapterDisplayname;
        
        // A null or empty chapter name shows a dash.
        if (TextUtils.isEmpty(sChapterDisplayname))
        {
            hViewHolder.tvChapterDisplayname.setText("-");
        }
        else
        {
            hViewHolder.tvChapterDisplayname.setText(sChapterDisplayname);
        }

        // Visibility is set in both branches for the same recycling reason.
        if (hManga.bCompleted)
        {
            hViewHolder.tvCompleted.setVisibility(View.VISIBLE);
        }
        else
        {
            hViewHolder.tvCompleted.setVisibility(View.GONE);
        }

        return pConvertView;
    }
	
	public View getFavoriteView(final int pPosition, View pConvertView, final ViewGroup pParent)
    {
        ViewHolderFavorite hViewHolder;

        if (pConvertView == null) 
        {
            hViewHolder = new ViewHolderFavorite();

            pConvertView = mhInflater.inflate(R.layout.list_item_manga, null);

            hViewHolder.tvDisplayname = (TextView) pConvertView.findViewById(R.id.mtvDisplayname);
            hViewHolder.tvChapterDisplayname = (TextView) pConvertView.findViewById(R.id.mtvChapterDisplayname);
            hViewHolder.tvCompleted = (TextView) pConvertView.findViewById(R.id.mtvCompleted);
            // Unlike the directory style, the icon view is kept so it can be set per row.
            hViewHolder.ivDirectoryIcon = (ImageView) pConvertView.findViewById(R.id.mivDirectoryIcon);

            pConvertView.setTag(hViewHolder);
        } 
        else 
        {
            hViewHolder = (ViewHolderFavorite) pConvertView.getTag();
        }

        final Manga hManga = getItem(pPosition);
        
        hViewHolder.tvDisplayname.setText(hManga.sDisplayname);

        final String sChapterDisplayname = hManga.sChapterDisplayname;
        
        if (TextUtils.isEmpty(sChapterDisplayname))
        {
            hViewHolder.tvChapterDisplayname.setText("-");
        }
        else
        {
            hViewHolder.tvChapterDisplayname.setText(sChapterDisplayname);
        }
        
        // In the favorite list, red marks a manga with a new chapter, not favorite status.
        if (hManga.bHasNewChapter)
        {
            hViewHolder.tvDisplayname.setTextColor(Color.RED);
        }
        else
        {
            hViewHolder.tvDisplayname.setTextColor(Color.WHITE);
        }

        if (hManga.bCompleted)
        {
            hViewHolder.tvCompleted.setVisibility(View.VISIBLE);
        }
        else
        {
            hViewHolder.tvCompleted.setVisibility(View.GONE);
        }

        // Only the two known directory ids have icons; any other id throws, so a new directory
        // needs a case here.
        switch(hManga.iDirectoryId)
        {
        case MangaDirectory.ID_ONEMANGA:
            hViewHolder.ivDirectoryIcon.setImageResource(R.drawable.icon_om);
            break;
        case MangaDirectory.ID_MANGAHUT:
            hViewHolder.ivDirectoryIcon.setImageResource(R.drawable.icon_mh);
            break;
        default:
            throw new RuntimeException();
        }

        return pConvertView;
    }

	/**
	 * Caches the row's child views so each inflated row is searched only once.
	 */
	private class ViewHolderDirectory 
	{
	    public TextView tvDisplayname;
	    public TextView tvChapterDisplayname;
	    public TextView tvCompleted;
		
	}
	
	private class ViewHolderFavorite 
    {
        public TextView tvDisplayname;
        public TextView tvChapterDisplayname;
        public TextView tvCompleted;
        public ImageView ivDirectoryIcon;
        
    }
}
