/*
 * Stores favourite manga and per-chapter reading progress in a local SQLite database with two
 * tables, one row per manga and one per chapter, each looked up by URL. Every public method builds
 * its SQL with one shared query builder, gets a readable or writable handle from the nested open
 * helper, and keeps that handle in a field that close() later releases. Lookups by URL treat more
 * than one matching row as corrupt: they delete all of them and behave as if none existed.
 * clearTables drops and recreates the schema, while clearFavTables hands its work to a separate
 * manager.
 */
package database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import data.Chapter;
import data.ChapterCursorHelper;
import data.Manga;
import data.MangaCursorHelper;

//=============================================================================================
public final class DbManagerOld
{
    //--- DB-Table names
    private static final String TABLE_MANGA_FAV   = "TABLE_MANGA_FAV";
    private static final String TABLE_CHAPTER_FAV = "TABLE_CHAPTER_FAV";

    //--- Shared Data
    public static final String C_MANGA_ID                         = "C_MANGA_ID";
    /**
     * Each value is used verbatim as the SQL column name, both in the CREATE statements built by
     * the nested helper and in the queries and ContentValues below.
     */
    public static final String C_MANGA_URL                        = "C_MANGA_URL";
    public static final String C_MANGA_DIRECTORY                  = "C_MANGA_DIRECTORY";
    public static final String C_MANGA_DISPLAYNAME                = "C_MANGA_DISPLAYNAME";
    public static final String C_MANGA_LATEST_CHAPTER_DISPLAYNAME = "C_MANGA_LATEST_CHAPTER_DISPLAYNAME";
    public static final String C_MANGA_LATEST_CHAPTER_URL         = "C_MANGA_LATEST_CHAPTER_URL";
    public static final String C_MANGA_HAS_NEW_CHAPTER            = "C_MANGA_HAS_NEW_CHAPTER";
    public static final String C_MANGA_COMPLETED                  = "C_MANGA_COMPLETED";
    public static final String C_MANGA_LAST_READ_CHAPTER_URL      = "C_MANGA_LAST_READ_CHAPTER_URL";

    public static final String C_CHAPTER_ID                 = "C_CHAPTER_ID";
    public static final String C_CHAPTER_URL                = "C_CHAPTER_URL";
    public static final String C_CHAPTER_DISPLAYNAME        = "C_CHAPTER_DISPLAYNAME";
    /**
     * Holds the URL of the manga a chapter belongs to; removeFromFavorite deletes a manga's
     * chapters by matching this column.
     */
    public static final String C_CHAPTER_MANGE_URL          = "C_CHAPTER_MANGE_URL";
    public static final String C_CHAPTER_LAST_READ_PAGE_INDEX   = "C_CHAPTER_LAST_READ_PAGE_INDEX";
    public static final String C_CHAPTER_PAGE_INDEX_MAX     = "C_CHAPTER_PAGE_INDEX_MAX";
    public static final String C_CHAPTER_CHECKED            = "C_CHAPTER_CHECKED";


    //=============================================================================================
    // Logging Stuff
    @SuppressWarnings("unused")
    private static final String TAG = DbManager.class.getSimpleName();

    //=============================================================================================
    // Database Stuff
    private static final int DATABASE_VERSION = 1;
    /**
     * The open helper creates this file with the version above, and onCreate builds the schema the
     * first time it is opened.
     */
    public static final String DATABASE_NAME  = "md.db";

    //=============================================================================================
    // Class Attributes
    private DatabaseHelper mhDatabaseHelper;
    /**
     * Overwritten by every method with the handle it has just obtained, so close() closes only the
     * most recent one.
     */
    private SQLiteDatabase mhDb;
    /**
     * One builder is reused by every query method, and each method clears it first, so only one
     * query can be built at a time.
     */
    private SQLQueryHelper shSQLQueryHelper;

    //=============================================================================================
    // Constructor
    public DbManagerOld(Context hContext)
    {
        this.shSQLQueryHelper = new SQLQueryHelper();
        // Creating the helper does not open the file; the database opens on the first
        // getReadableDatabase or getWritableDatabase call.
        this.mhDatabaseHelper = new DatabaseHelper(hContext);
    }

    //=============================================================================================
    // Methods
    public Cursor getFavorites(Activity hActivity)
    {
        SQLQueryHelper hSql = this.shSQLQueryHelper.clearQuery();
        hSql.select("*");
        hSql.from(TABLE_MANGA_FAV);
        // Rows flagged with a new chapter come first, then alphabetical order by name; comma
        // appends the second sort key, giving "... ORDER BY C_MANGA_HAS_NEW_CHAPTER
        // DESC,C_MANGA_DISPLAYNAME ASC".
        hSql.orderBy("C_MANGA_HAS_NEW_CHAPTER DESC");
        hSql.comma("C_MANGA_DISPLAYNAME ASC");

        this.mhDb = this.mhDatabaseHelper.getReadableDatabase();
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), null);

        // The activity now manages the cursor, so it stays open after this method returns and its
        // lifetime follows the activity's.
        hActivity.startManagingCursor(hCursor);

        return hCursor;
    }

    /**
     * Counts the rows with this URL: exactly one means favourite, zero or several mean not, and
     * several are also deleted. The manga table has no UNIQUE constraint on its URL, so this count
     * is what keeps one row per manga.
     */
    public boolean isFavorite(String sMangaUrl)
    {
        SQLQueryHelper hSql = this.shSQLQueryHelper.clearQuery();
        hSql.select(C_MANGA_URL);
        hSql.from(TABLE_MANGA_FAV);
        hSql.where(C_MANGA_URL + "=?");

        // String.valueOf turns a null URL into the text "null" rather than passing null as a bind
        // argument.
        String[] asWhereArgs = new String[] { String.valueOf(sMangaUrl) };
        this.mhDb = this.mhDatabaseHelper.getReadableDatabase();
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), asWhereArgs);

        int iCount = hCursor.getCount();
        switch (iCount)
        {
            case 1:
                hCursor.close();
                return true;

            case 0:
                hCursor.close();
                break;

            default:
                // duplicate entries: remove all of them
                this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
                this.mhDb.delete(TABLE_MANGA_FAV, C_MANGA_URL + "=?", asWhereArgs);
                hCursor.close();
                break;
        }

        return false;
    }

    /**
     * Returns the single stored manga for the URL, marked as favourite, or null when there is no
     * row, when the cursor can't move to it, or when duplicates were found and deleted.
     */
    public Manga getFavorite(String sMangaUrl)
    {
        SQLQueryHelper hSql = this.shSQLQueryHelper.clearQuery();
        hSql.select("*");
        hSql.from(TABLE_MANGA_FAV);
        hSql.where(C_MANGA_URL + "=?");

        String[] asWhereArgs = new String[] { String.valueOf(sMangaUrl) };
        Manga hManga = null;
        this.mhDb = this.mhDatabaseHelper.getReadableDatabase();
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), asWhereArgs);

        int iRowCount = hCursor.getCount();
        if (iRowCount > 1)
        {
            this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
            this.mhDb.delete(TABLE_MANGA_FAV, C_MANGA_URL + "=?", asWhereArgs);
            hCursor.close();
        }
        else if (iRowCount == 0)
        {
            hCursor.close();
        }
        else if (!hCursor.moveToFirst())
        {
            hCursor.close();
        }
        else
        {
            hManga = MangaCursorHelper.getManga(hCursor);
            // The flag is set here rather than read from a column, because every row in this table
            // is a favourite.
            hManga.bIsFavorite = true;
            hCursor.close();
        }

        return hManga;
    }

    /**
     * Rewrites every mapped column of each row whose URL matches; if no row matches, nothing is
     * written, so a new manga needs addFavorite instead.
     */
    public void updateFavorite(Manga hManga)
    {
        String sWhere = C_MANGA_URL + "=?";
        this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
        this.mhDb.update(TABLE_MANGA_FAV, getMangaContent(hManga), sWhere, new String[] { String.valueOf(hManga.sUrl) });
    }

    /**
     * Inserts only when isFavorite returns false, which has already deleted any duplicates. A
     * manga stored exactly once is left as it is and not updated.
     */
    public void addFavorite(Manga hManga)
    {
        if (!isFavorite(hManga.sUrl))
        {
            this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
            this.mhDb.insert(TABLE_MANGA_FAV, null, getMangaContent(hManga));
        }
    }

    /**
     * Deletes the manga row by URL and falls back to matching by display name only when that
     * delete throws. It then deletes every chapter row recorded under the manga's URL. Exceptions
     * from the fallback are swallowed.
     */
    public void removeFromFavorite(Manga hManga)
    {
        String sMangaUrl = String.valueOf(hManga.sUrl);
        this.mhDb = this.mhDatabaseHelper.getWritableDatabase();

        boolean bError = false;
        try
        {
            this.mhDb.delete(TABLE_MANGA_FAV, C_MANGA_URL + "=?", new String[] { sMangaUrl });
        }
        catch (Exception hException)
        {
            bError = true;
        }

        if (bError)
        {
            try
            {
                this.mhDb.delete(TABLE_MANGA_FAV, C_MANGA_DISPLAYNAME + "=?", new String[] { String.valueOf(hManga.sDisplayname) });
            }
            catch (Exception hException)
            {
                //if there is still an error keep it away for now
            }
        }

        // Chapters are linked to their manga only through this text column, so they are removed by
        // the same URL string used above.
        this.mhDb.delete(TABLE_CHAPTER_FAV, C_CHAPTER_MANGE_URL + "=?", new String[] { sMangaUrl });
    }

    /**
     * Maps a manga to column values for both insert and update. C_MANGA_ID is left out, so SQLite
     * assigns it on insert and an update keeps the existing id.
     */
    private ContentValues getMangaContent(Manga hManga)
    {
        ContentValues hContent = new ContentValues();
        hContent.put(C_MANGA_URL,                        hManga.sUrl);
        hContent.put(C_MANGA_DISPLAYNAME,                hManga.sDisplayname);
        hContent.put(C_MANGA_DIRECTORY,                  hManga.iDirectoryId);
        hContent.put(C_MANGA_LATEST_CHAPTER_DISPLAYNAME, hManga.getLatestChapterDisplayname());
        hContent.put(C_MANGA_LATEST_CHAPTER_URL,         hManga.getLatestChapterUrl());
        hContent.put(C_MANGA_HAS_NEW_CHAPTER,            hManga.bHasNewChapter);
        hContent.put(C_MANGA_COMPLETED,                  hManga.bCompleted);
        hContent.put(C_MANGA_LAST_READ_CHAPTER_URL,      hManga.getLastReadChapterUrl());
        return hContent;
    }



    /**
     * Writes or overwrites the chapter in the chapter table through putChapter's
     * update-then-insert logic.
     */
    public void putFavChapter(Chapter hChapter)
    {
        putChapter(TABLE_CHAPTER_FAV, hChapter);
    }

    /**
     * Returns the stored chapter for the argument's URL, or the argument itself when there is not
     * exactly one row.
     */
    public Chapter getFavChapter(Chapter hChapter)
    {
        return getChapter(TABLE_CHAPTER_FAV, hChapter);
    }



    /**
     * Returns the saved last-read page index for the chapter URL. It returns 0 when there is no
     * row, when the cursor can't move, or when duplicates were found, in which case they are
     * deleted.
     */
    public int getLastReadChapterPageIndex(String sChapterUrl)
    {
        SQLQueryHelper hSql = this.shSQLQueryHelper.clearQuery();
        hSql.select(C_CHAPTER_LAST_READ_PAGE_INDEX);
        hSql.from(TABLE_CHAPTER_FAV);
        hSql.where(C_CHAPTER_URL + "=?");

        String[] asWhereArgs = new String[] { String.valueOf(sChapterUrl) };
        this.mhDb = this.mhDatabaseHelper.getReadableDatabase();
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), asWhereArgs);

        int iResult = 0;
        int iRowCount = hCursor.getCount();

        if (iRowCount > 1)
        {
            this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
            this.mhDb.delete(TABLE_CHAPTER_FAV, C_CHAPTER_URL + "=?", asWhereArgs);
            hCursor.close();
        }
        else if (iRowCount == 0)
        {
            hCursor.close();
        }
        else if (!hCursor.moveToFirst())
        {
            hCursor.close();
        }
        else
        {
            int iIndexLastReadPageIndex = hCursor.getColumnIndexOrThrow(C_CHAPTER_LAST_READ_PAGE_INDEX);
            iResult = hCursor.getInt(iIndexLastReadPageIndex);
            hCursor.close();
        }
        return iResult;
    }



    /**
     * Tries an update first and inserts only when no row matched, so the first call creates the
     * row and later calls overwrite it. If several rows were updated, all of them are deleted
     * instead: two rows for one URL make update return 2, both go, and the next call inserts
     * afresh.
     */
    private void putChapter(String sTablename, Chapter hChapter)
    {
        this.mhDb = this.mhDatabaseHelper.getWritableDatabase();

        // Built once and shared by the update and the fallback insert, so both write identical
        // values.
        ContentValues hContent = getChapterContent(hChapter);

        String sWhere = C_CHAPTER_URL + "=?";
        String[] asWhereArgs = new String[] { String.valueOf(hChapter.sUrl) };
        int iUpdateCount = this.mhDb.update(sTablename, hContent, sWhere, asWhereArgs);

        switch (iUpdateCount)
        {
            case 0:
                this.mhDb.insert(sTablename, null, hContent);
                break;
            case 1:
                break;
            default:
                this.mhDb.delete(sTablename, sWhere, asWhereArgs);
                break;
        }
    }

    /**
     * Applies the same one-row rule as getFavorite, but when there is not exactly one row it
     * returns the passed chapter unchanged instead of null.
     */
    private Chapter getChapter(String sTablename, Chapter hChapter)
    {
        SQLQueryHelper hSql = this.shSQLQueryHelper.clearQuery();
        hSql.select("*");
        hSql.from(sTablename);
        hSql.where(C_CHAPTER_URL + "=?");

        String[] asWhereArgs = new String[] { String.valueOf(hChapter.sUrl) };
        this.mhDb = this.mhDatabaseHelper.getReadableDatabase();
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), asWhereArgs);

        int iRowCount = hCursor.getCount();

        if (iRowCount > 1)
        {
            this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
            this.mhDb.delete(sTablename, C_CHAPTER_URL + "=?", asWhereArgs);
            hCursor.close();
        }
        else if (iRowCount == 0)
        {
            hCursor.close();
        }
        else if (!hCursor.moveToFirst())
        {
            hCursor.close();
        }
        else
        {
            // The local reference is replaced by whatever ChapterCursorHelper builds from the row;
            // the passed object's fields are not changed here.
            hChapter = ChapterCursorHelper.getChapter(hCursor);
            hCursor.close();
        }
        return hChapter;
    }

    /**
     * C_CHAPTER_ID is left out so SQLite assigns it on insert and an update keeps it.
     */
    private ContentValues getChapterContent(Chapter hChapter)
    {
        ContentValues hContent = new ContentValues();
        hContent.put(C_CHAPTER_URL,                  hChapter.sUrl);
        hContent.put(C_CHAPTER_DISPLAYNAME,          hChapter.sDisplayname);
        hContent.put(C_CHAPTER_MANGE_URL,            hChapter.sMangaUrl);
        hContent.put(C_CHAPTER_CHECKED,              hChapter.bChecked);
        hContent.put(C_CHAPTER_LAST_READ_PAGE_INDEX, hChapter.iPageIndexLastRead);
        hContent.put(C_CHAPTER_PAGE_INDEX_MAX,       hChapter.iPageIndexMax);
        return hContent;
    }





    //=============================================================================================
    // Resetting the database
    public void clearTables()
    {
        // Lists every table that sqlite_master records, drops each one except SQLite's sequence
        // table, then recreates both app tables empty on the same writable handle.
        this.mhDb = this.mhDatabaseHelper.getWritableDatabase();

        SQLQueryHelper hSql = this.shSQLQueryHelper.clearQuery();
        hSql.select("name");
        hSql.from("sqlite_master");
        hSql.where("type='table'");

        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), null);

        // The column index is looked up once, before the loop, and reused for every row.
        int iIndexColumnName = hCursor.getColumnIndexOrThrow("name");
        if (hCursor.moveToFirst())
        {
            do
            {
                String sTableToDelete = hCursor.getString(iIndexColumnName);
                // sqlite_sequence is SQLite's internal table of AUTOINCREMENT counters, and SQLite
                // does not allow it to be dropped, so it is skipped.
                if (!sTableToDelete.contains("sqlite_sequence"))
                {
                    //delete tables
                    this.mhDb.execSQL("DROP TABLE IF EXISTS " + SQLStatementHelper.qString(sTableToDelete));
                }
            }
            while (hCursor.moveToNext());
        }
        hCursor.close();

        // The outer class may call this private nested method; its IF NOT EXISTS clauses mean a
        // table that was not dropped is left in place.
        this.mhDatabaseHelper.createTables(this.mhDb);
    }

    /**
     * Delegates to a newly built DbManager, which it closes afterwards; this instance's own
     * database handle is not used.
     */
    public void clearFavTables(Context hContext)
    {
        DbManager hDbNew = new DbManager(hContext);
        hDbNew.clearFavTables(hContext);
        hDbNew.close();
    }

    //=============================================================================================
    // Close the database
    public void close()
    {
        // Skips the close when no method has opened the database yet.
        if (this.mhDb != null)
        {
            this.mhDb.close();
        }
    }

    //=============================================================================================
    /** Nested class to set up the DB */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        /**
         * Shared by both create methods, each of which clears it before building its statement.
         */
        private SQLStatementHelper mhSQLStatementHelper;

        //=========================================================================================
        /** Constructor */
        public DatabaseHelper(Context hContext)
        {
            // A null cursor factory means default cursors; the version passed here decides whether
            // onCreate or onUpgrade runs when the file is opened.
            super(hContext, DATABASE_NAME, null, DATABASE_VERSION);

            this.mhSQLStatementHelper = new SQLStatementHelper();
        }

        //=========================================================================================
        @Override
        public void onCreate(SQLiteDatabase hDb)
        {
            // Runs only when the database file is first created.
            createTables(hDb);
        }

        private void createTables(SQLiteDatabase hDb)
        {
            createMangaTable(TABLE_MANGA_FAV, hDb);
            createChapterTable(TABLE_CHAPTER_FAV, hDb);
        }


        /**
         * Gives the manga table an autoincrement id; its URL is NOT NULL but not UNIQUE, which is
         * why the URL lookups count rows for duplicates.
         */
        private void createMangaTable(String sTablename, SQLiteDatabase hDb)
        {
            SQLStatementHelper hSql = this.mhSQLStatementHelper.clearStatement();
            hSql.createTableIfNotExists(sTablename);
            hSql.createColumn(C_MANGA_ID, "INTEGER PRIMARY KEY AUTOINCREMENT").comma();
            hSql.createColumn(C_MANGA_URL, "TEXT NOT NULL").comma();
            hSql.createColumn(C_MANGA_DISPLAYNAME, "TEXT NOT NULL").comma();
            hSql.createColumn(C_MANGA_DIRECTORY, "INTEGER NOT NULL").comma();
            hSql.createColumn(C_MANGA_LATEST_CHAPTER_DISPLAYNAME, "TEXT").comma();
            hSql.createColumn(C_MANGA_LATEST_CHAPTER_URL, "TEXT").comma();
            hSql.createColumn(C_MANGA_HAS_NEW_CHAPTER, "BOOLEAN").comma();
            hSql.createColumn(C_MANGA_COMPLETED, "BOOLEAN").comma();
            // No comma after the last column, because createTableEnd appends the closing
            // parenthesis directly.
            hSql.createColumn(C_MANGA_LAST_READ_CHAPTER_URL, "TEXT");
            hSql.createTableEnd();

            hDb.execSQL(hSql.getStatement());
        }


        private void createChapterTable(String sTablename, SQLiteDatabase hDb)
        {
            SQLStatementHelper hSql = this.mhSQLStatementHelper.clearStatement();
            hSql.createTableIfNotExists(sTablename);
            hSql.createColumn(C_CHAPTER_ID, "INTEGER PRIMARY KEY AUTOINCREMENT").comma();
            // UNIQUE makes SQLite reject a second row with the same chapter URL, so an insert for
            // a URL that already exists does not add a row.
            hSql.createColumn(C_CHAPTER_URL, "TEXT UNIQUE NOT NULL").comma();
            hSql.createColumn(C_CHAPTER_DISPLAYNAME, "TEXT NOT NULL").comma();
            hSql.createColumn(C_CHAPTER_MANGE_URL, "TEXT NOT NULL").comma();
            hSql.createColumn(C_CHAPTER_LAST_READ_PAGE_INDEX, "INTEGER").comma();
            hSql.createColumn(C_CHAPTER_PAGE_INDEX_MAX, "INTEGER").comma();
            hSql.createColumn(C_CHAPTER_CHECKED, "BOOLEAN");
            hSql.createTableEnd();

            hDb.execSQL(hSql.getStatement());
        }


        //=========================================================================================
        @Override
        public void onUpgrade(SQLiteDatabase hDb, int iOldVersion, int iNewVersion)
        {
        }


        //=========================================================================================
    }

    //=============================================================================================
}
