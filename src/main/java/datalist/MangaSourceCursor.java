/*
 * Serves manga from a database cursor, converting rows to Manga objects on demand. Each converted
 * row is cached by position behind a soft reference, so memory pressure can reclaim it. Filtering
 * is not supported, and both filter methods do nothing.
 */
package datalist;

import android.database.Cursor;

import data.Manga;
import data.MangaCursorHelper;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MangaSourceCursor implements IMangaSource
{
    private Cursor mhCursor;

    /**
     * Keyed by cursor position and cleared whenever a new cursor is set, so no entry maps to a row
     * of an earlier cursor.
     */
    private final HashMap<Integer, SoftReference<Manga>> marrMangaCache;

    public MangaSourceCursor()
    {
        marrMangaCache = new HashMap<Integer, SoftReference<Manga>>();
    }

    public void setData(final Cursor pCursor)
    {
        marrMangaCache.clear();
        mhCursor = pCursor;
    }

    @Override
    public Manga getItem(final int pPosition)
    {
        Manga hManga = null;

        // A null or closed cursor yields null and leaves the cache untouched.
        if (mhCursor != null && !mhCursor.isClosed())
        {
            final SoftReference<Manga> hMangaCache = marrMangaCache.get(pPosition);
            if (hMangaCache != null)
            {
                hManga = hMangaCache.get();
                if (hManga != null)
                {
                    return hManga;
                }
            }

            // On a cache miss or a reclaimed entry, the cursor is moved to the row and the row is
            // converted again.
            mhCursor.moveToPosition(pPosition);
            hManga = MangaCursorHelper.getManga(mhCursor);

            marrMangaCache.put(pPosition, new SoftReference<Manga>(hManga));
        }

        return hManga;
    }

    @Override
    public int size()
    {
        return (mhCursor == null ? 0 : mhCursor.getCount());
    }

    @Override
    public void clearFilter()
    {
        // do nothing
    }

    @Override
    public void filter(String pKeyword)
    {
        // do nothing
    }
}
