/*
 * Stores favourite manga and per-chapter reading state in a SQLite database with two tables, which
 * the inner SQLiteOpenHelper creates on first open. Each method asks that helper for a readable or
 * writable database and stores it in the shared mhDb field, which close() later closes. Queries
 * are built in one reused SQLQueryHelper that each method clears first, and they run through
 * rawQuery. Writes use ContentValues filled from Manga or Chapter fields. Lookups by URL treat
 * more than one matching row as invalid: they delete every such row and report nothing found.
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

public final class DbManager {
    private static final String TAG = DbManager.class.getSimpleName();
    
    public static final String DATABASE_NAME = "md.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in md.db and calls onUpgrade
     * when this one is higher.
     */
    private static final int DATABASE_VERSION = 1;
    
    private static final String TABLE_MANGA_FAV = "TABLE_MANGA_FAV";
    private static final String TABLE_CHAPTER_FAV = "TABLE_CHAPTER_FAV";
    
    public static final String C_CHAPTER_ID = "C_CHAPTER_ID";
    public static final String C_CHAPTER_URL = "C_CHAPTER_URL";
    public static final String C_CHAPTER_DISPLAYNAME = "C_CHAPTER_DISPLAYNAME";
    public static final String C_CHAPTER_MANGE_URL = "C_CHAPTER_MANGE_URL";
    public static final String C_CHAPTER_CHECKED = "C_CHAPTER_CHECKED";
    public static final String C_CHAPTER_PAGE_INDEX_LAST_READ = "C_CHAPTER_LAST_READ_PAGE_INDEX";
    public static final String C_CHAPTER_PAGE_INDEX_MAX = "C_CHAPTER_PAGE_INDEX_MAX";
    
    public static final String C_MANGA_ID = "C_MANGA_ID";
    public static final String C_MANGA_URL = "C_MANGA_URL";
    public static final String C_MANGA_DISPLAYNAME = "C_MANGA_DISPLAYNAME";
    public static final String C_MANGA_DIRECTORY = "C_MANGA_DIRECTORY";
    public static final String C_MANGA_CHAPTER_DISPLAYNAME = "C_MANGA_CHAPTER_DISPLAYNAME";
    public static final String C_MANGA_COMPLETED = "C_MANGA_COMPLETED";
    public static final String C_MANGA_HAS_NEW_CHAPTER = "C_MANGA_HAS_NEW_CHAPTER";
    public static final String C_MANGA_LATEST_CHAPTER_URL = "C_MANGA_LATEST_CHAPTER_URL";
    public static final String C_MANGA_LAST_READ_CHAPTER_DISPLAYNAME = "C_MANGA_LAST_READ_CHAPTER_DISPLAYNAME";
    public static final String C_MANGA_LAST_READ_CHAPTER_URL = "C_MANGA_LAST_READ_CHAPTER_URL";
    
    /**
     * Holds whichever database handle the most recent method obtained, readable or writable.
     * close() closes only this handle.
     */
    private SQLiteDatabase mhDb;
    private DatabaseHelper mhDatabaseHelper;
    /**
     * A single builder is shared by all query methods, and each calls clearQuery() first. Two
     * queries therefore cannot be built at the same time on one DbManager.
     */
    private SQLQueryHelper mhSQLQueryHelper = new SQLQueryHelper();
    
    public DbManager(Context hContext) {
        this.mhDatabaseHelper = new DatabaseHelper(hContext);
    }
    
    
    //##########################
    //### public functions
    //##########################
    
    public Cursor getFavorites(final Activity hActivity) {
        // Rows with a new chapter come first, because booleans are stored as 1 and 0 and DESC puts
        // 1 before 0. Ties are then sorted by display name in ascending order.
        SQLQueryHelper hSql = mhSQLQueryHelper.clearQuery();
        hSql.select("*");
        hSql.from(TABLE_MANGA_FAV);
        hSql.orderBy(C_MANGA_HAS_NEW_CHAPTER + " DESC");
        hSql.comma(C_MANGA_DISPLAYNAME + " ASC");
        this.mhDb = this.mhDatabaseHelper.getReadableDatabase();
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), null);
        
        // The cursor is returned open. When an Activity is given, startManagingCursor ties the
        // cursor to that activity's lifecycle; with null, the caller must close it.
        if (hActivity != null){
            hActivity.startManagingCursor(hCursor);
        }
        
        return hCursor;
    }
    
    
    /**
     * Answers true only when exactly one row has this URL.
     */
    public boolean isFavorite(String sMangaUrl) {
        SQLQueryHelper hSql = mhSQLQueryHelper.clearQuery();
        hSql.select(C_MANGA_URL);
        hSql.from(TABLE_MANGA_FAV);
        hSql.where(C_MANGA_URL + "=" + SQLQueryHelper.qString(sMangaUrl));
        this.mhDb = this.mhDatabaseHelper.getReadableDatabase();
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), null);

        // check for duplicates
        switch (hCursor.getCount()) {
        case 0:
            hCursor.close();
            return false;
        case 1:
            hCursor.close();
            return true;
        // Two or more rows for one URL are all deleted and false is returned. A following
        // addFavorite call would then insert one fresh row.
        default:
            this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
            this.mhDb.delete(TABLE_MANGA_FAV, C_MANGA_URL + "=" + SQLQueryHelper.qString(sMangaUrl), null);
            hCursor.close();
            return false;
        }

    }
    
    
    /**
     * Returns null when no row matches, and also for duplicates, which are deleted the same way as
     * in isFavorite. A single matching row is converted by MangaCursorHelper.
     */
    public Manga getFavorite(String sMangaUrl) {
        SQLQueryHelper hSql = mhSQLQueryHelper.clearQuery();
        hSql.select("*");
        hSql.from(TABLE_MANGA_FAV);
        hSql.where(C_MANGA_URL + "=" + SQLQueryHelper.qString(sMangaUrl));
        this.mhDb = this.mhDatabaseHelper.getReadableDatabase();
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), null);

        Manga hManga = null;
        int iRowCount = hCursor.getCount();
        if (iRowCount > 1) {
            // check for duplicates
            this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
            this.mhDb.delete(TABLE_MANGA_FAV, C_MANGA_URL + "=" + SQLQueryHelper.qString(sMangaUrl), null);
            hCursor.close();
        } else if (iRowCount == 0) {
            hCursor.close();
        } else {
            if (!hCursor.moveToFirst()) {
                hCursor.close();
            } else {
                hManga = MangaCursorHelper.getManga(hCursor);
                // Only favourites are kept in this table, so any row read from it marks the Manga
                // as a favourite.
                hManga.bIsFavorite = true;
                hCursor.close();
            }
        }
        return hManga;
    }
    
    
    public void updateFavorite(Manga hManga){
        // Rewrites every column from the Manga, matching on URL. When no row matches, nothing is
        // inserted, so a new manga must go through addFavorite first.
        String sWhere = C_MANGA_URL + "=" + SQLStatementHelper.qString(hManga.sUrl);
        this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
        this.mhDb.update(TABLE_MANGA_FAV, getMangaContent(hManga), sWhere, null);
    }
    
    
    public void addFavorite(Manga hManga) {
        // An existing entry only sets the flag, so no second row is added for the same URL.
        if (isFavorite(hManga.sUrl)){
            hManga.bIsFavorite = true;
            return;
        }
        
        this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
        long lId = this.mhDb.insert(TABLE_MANGA_FAV, null, getMangaContent(hManga));
        // insert returns -1 on failure. The flag is then left as it was.
        if(lId != -1){
            hManga.bIsFavorite = true;
        }
    }
    
    
    public void removeFromFavorite(Manga hManga) {
        // The processed URL is kept in this variable and reused below for the chapter delete.
        String sMangaUrl = SQLStatementHelper.qString(hManga.sUrl);
        this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
        
        boolean bError = false;
        int iDeleteCount = -1;
        try {
            iDeleteCount = this.mhDb.delete(TABLE_MANGA_FAV, 
                    C_MANGA_URL + "=" + sMangaUrl, null);
        } catch (Exception e) {
            bError = true;
        }

        // Reached only when the delete by URL threw. iDeleteCount then comes from the display-name
        // match, or stays -1 if that delete throws too.
        if (bError) {
            // fall back to deleting by display name
            try {
                iDeleteCount = this.mhDb.delete(TABLE_MANGA_FAV,
                        C_MANGA_DISPLAYNAME + "="
                                + SQLStatementHelper.qString(hManga.sDisplayname),
                        null);
            } catch (Exception e) {
            }
        }
        
        // The flag is cleared only when at least one manga row was removed.
        if (iDeleteCount > 0){
            hManga.bIsFavorite = false;
        }

        // The chapter rows belonging to this manga's URL are deleted whatever the outcome above.
        this.mhDb.delete(TABLE_CHAPTER_FAV, C_CHAPTER_MANGE_URL + "=" + sMangaUrl, null);
    }
    
    
    /**
     * Builds the column values for both insert and update. The last three values come from Manga
     * getters rather than from fields.
     */
    private ContentValues getMangaContent(Manga hManga) {
        ContentValues hContent = new ContentValues();
        hContent.put(C_MANGA_URL, hManga.sUrl);
        hContent.put(C_MANGA_DISPLAYNAME, hManga.sDisplayname);
        hContent.put(C_MANGA_DIRECTORY, hManga.iDirectoryId);
        hContent.put(C_MANGA_CHAPTER_DISPLAYNAME, hManga.sChapterDisplayname);
        hContent.put(C_MANGA_COMPLETED, hManga.bCompleted);
        hContent.put(C_MANGA_HAS_NEW_CHAPTER, hManga.bHasNewChapter);
        hContent.put(C_MANGA_LATEST_CHAPTER_URL, hManga.getLatestChapterUrl());
        hContent.put(C_MANGA_LAST_READ_CHAPTER_DISPLAYNAME, hManga.getLastReadChapterDisplayname());
        hContent.put(C_MANGA_LAST_READ_CHAPTER_URL, hManga.getLastReadChapterUrl());
        return hContent;
    }
    
    
    public void putFavChapter(Chapter hChapter) {
        putChapter(TABLE_CHAPTER_FAV, hChapter);
    }

    public Chapter getFavChapter(String sChapterUrl) {
        return getChapter(TABLE_CHAPTER_FAV, sChapterUrl);
    }
    
    /**
     * Returns 0 when there is no single matching row, meaning none or duplicates, which are
     * deleted. It also returns 0 when the stored index is 0.
     */
    public int getLastReadChapterPageIndex(String sChapterUrl) {
        SQLQueryHelper hSql = mhSQLQueryHelper.clearQuery();
        hSql.select(C_CHAPTER_PAGE_INDEX_LAST_READ);
        hSql.from(TABLE_CHAPTER_FAV);
        hSql.where(C_CHAPTER_URL + "=" + SQLQueryHelper.qString(sChapterUrl));
        this.mhDb = this.mhDatabaseHelper.getReadableDatabase();
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), null);

        int iResult = 0;
        int iRowCount = hCursor.getCount();
        if (iRowCount > 1) {
            // check for duplicates
            this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
            this.mhDb.delete(TABLE_CHAPTER_FAV, C_CHAPTER_URL + "=" + SQLQueryHelper.qString(sChapterUrl), null);
            hCursor.close();
        } else if (iRowCount == 0) {
            hCursor.close();
        } else {
            if (!hCursor.moveToFirst()) {
                hCursor.close();
            } else {
                int iIndexLastReadPageIndex = hCursor.getColumnIndexOrThrow(C_CHAPTER_PAGE_INDEX_LAST_READ);
                iResult = hCursor.getInt(iIndexLastReadPageIndex);
                hCursor.close();
            }
        }
        return iResult;
    }
    
    

    //##########################
    //### private core
    //##########################
    
    private void putChapter(String sTablename, Chapter hChapter) {
        // Works as an upsert keyed on chapter URL: the row count from update picks the branch. For
        // example, a new chapter updates 0 rows and is inserted, and a known chapter updates
        // exactly 1. With 2 or more matches all are deleted and nothing is inserted, so the
        // chapter stays absent until the next call.
        this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
        ContentValues hContent = getChapterContent(hChapter);
        String sWhere = C_CHAPTER_URL + "=" + SQLStatementHelper.qString(hChapter.sUrl);
        
        switch (this.mhDb.update(sTablename, hContent, sWhere, null)) {
        case 0:
            this.mhDb.insert(sTablename, null, hContent);
            break;
        case 1:
            // updated ok
            break;
        default:
            this.mhDb.delete(sTablename, sWhere, null);
            break;
        }
    }
    
    
    /**
     * Applies the same duplicate rule as getFavorite, but to any given table. The result is null
     * when there is no row, when duplicates were deleted, or when moveToFirst fails.
     */
    private Chapter getChapter(String sTablename, String sChapterUrl) {
        SQLQueryHelper hSql = mhSQLQueryHelper.clearQuery();
        hSql.select("*");
        hSql.from(sTablename);
        hSql.where(C_CHAPTER_URL + "=" + SQLQueryHelper.qString(sChapterUrl));
        this.mhDb = this.mhDatabaseHelper.getReadableDatabase();
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), null);

        Chapter hChapter = null;
        int iRowCount = hCursor.getCount();
        if (iRowCount > 1) {
            // check for duplicates
            this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
            this.mhDb.delete(sTablename, C_CHAPTER_URL + "=" + SQLQueryHelper.qString(sChapterUrl), null);
            hCursor.close();
        } else if (iRowCount == 0) {
            hCursor.close();
        } else {
            if (!hCursor.moveToFirst()) {
                hCursor.close();
            } else {
                hChapter = ChapterCursorHelper.getChapter(hCursor);
                hCursor.close();
            }
        }
        return hChapter;
    }
    
    
    /**
     * Writes every Chapter field that the chapter table stores, apart from the autoincrement id.
     */
    private ContentValues getChapterContent(Chapter hChapter) {
        ContentValues hContent = new ContentValues();
        hContent.put(C_CHAPTER_URL, hChapter.sUrl);
        hContent.put(C_CHAPTER_DISPLAYNAME, hChapter.sDisplayname);
        hContent.put(C_CHAPTER_MANGE_URL, hChapter.sMangaUrl);
        hContent.put(C_CHAPTER_CHECKED, hChapter.bChecked);
        hContent.put(C_CHAPTER_PAGE_INDEX_LAST_READ, hChapter.iPageIndexLastRead);
        hContent.put(C_CHAPTER_PAGE_INDEX_MAX, hChapter.iPageIndexMax);
        return hContent;
    }

    
    //##########################
    //### Maintenance
    //##########################
    
    
    public void clearTables() {
        // Lists every table in sqlite_master, drops each one, and then rebuilds both tables empty.
        this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
        
        SQLQueryHelper hSql = mhSQLQueryHelper.clearQuery();
        hSql.select("name");
        hSql.from(("sqlite_master"));
        hSql.where("type='table'");
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), null);
        
        int iIndexColumnName = hCursor.getColumnIndexOrThrow("name");
        if (hCursor.moveToFirst()){
            do {
                String sTableToDelete = hCursor.getString(iIndexColumnName);
                // sqlite_sequence is skipped because SQLite keeps AUTOINCREMENT counters there and
                // does not allow that table to be dropped.
                if (!sTableToDelete.contains("sqlite_sequence")){
                    this.mhDb.execSQL("DROP TABLE IF EXISTS " + SQLStatementHelper.qString(sTableToDelete));
                }
            } while (hCursor.moveToNext());
        }
        
        hCursor.close();
        
        this.mhDatabaseHelper.createTables(this.mhDb);
    }
    
    
    public void clearFavTables(Context hContext) {
        // Empties only the manga favourites by dropping and recreating that table. Chapter rows
        // are kept.
        this.mhDb = this.mhDatabaseHelper.getWritableDatabase();
        
        SQLQueryHelper hSql = mhSQLQueryHelper.clearQuery();
        hSql.select("name");
        hSql.from(("sqlite_master"));
        hSql.where("type='table'");
        Cursor hCursor = this.mhDb.rawQuery(hSql.getQuery(), null);
        
        int iIndexColumnName = hCursor.getColumnIndexOrThrow("name");
        if (hCursor.moveToFirst()){
            do {
                String sTableToDelete = hCursor.getString(iIndexColumnName);
                if (sTableToDelete.equals(TABLE_MANGA_FAV)){
                    this.mhDb.execSQL("DROP TABLE IF EXISTS " + SQLStatementHelper.qString(sTableToDelete));
                    // Table names are unique, so the scan can stop at the first match.
                    break;
                }
            } while (hCursor.moveToNext());
        }
        
        hCursor.close();
        
        // This runs even when the table was not found. IF NOT EXISTS makes it a no-op when the
        // table still exists.
        this.mhDatabaseHelper.createMangaTable(TABLE_MANGA_FAV, this.mhDb);
    }
    
    
    //##########################
    //### Close
    //##########################

    
    public void close() {
        // mhDb is null until a method has opened a database, and close() does nothing in that
        // case.
        if (this.mhDb != null){
            this.mhDb.close();
        }
    }

    
    //##########################
    //### inner classes
    //##########################
    
    private static class DatabaseHelper extends SQLiteOpenHelper {
        private SQLStatementHelper mhSQLStatementHelper = new SQLStatementHelper();

        public DatabaseHelper(Context hContext) {
            // The database opens lazily: onCreate runs on the first getReadableDatabase or
            // getWritableDatabase call when md.db does not exist yet.
            super(hContext, DATABASE_NAME, null, DATABASE_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase hDb) {
            createTables(hDb);
        }

        
        /**
         * Called from onCreate and again by clearTables after every table has been dropped.
         */
        private void createTables(SQLiteDatabase hDb) {
            createMangaTable(TABLE_MANGA_FAV, hDb);
            createChapterTable(TABLE_CHAPTER_FAV, hDb);
        }
        
        
        /**
         * Builds a CREATE TABLE IF NOT EXISTS statement, with comma() between columns and none
         * after the last. Unlike the chapter table, the URL here has no UNIQUE constraint, so
         * duplicate manga rows can exist; the read methods check the row count for that reason.
         */
        private void createMangaTable(String sTablename, SQLiteDatabase hDb) {
            SQLStatementHelper hSql = mhSQLStatementHelper.clearStatement();
            hSql.createTableIfNotExists(sTablename);
            hSql.createColumn(C_MANGA_ID, "INTEGER PRIMARY KEY AUTOINCREMENT").comma();
            hSql.createColumn(C_MANGA_URL, "TEXT NOT NULL").comma();
            hSql.createColumn(C_MANGA_DISPLAYNAME, "TEXT NOT NULL").comma();
            hSql.createColumn(C_MANGA_DIRECTORY, "INTEGER NOT NULL").comma();
            hSql.createColumn(C_MANGA_CHAPTER_DISPLAYNAME, "TEXT NOT NULL").comma();
            hSql.createColumn(C_MANGA_COMPLETED, "BOOLEAN").comma();
            hSql.createColumn(C_MANGA_HAS_NEW_CHAPTER, "BOOLEAN").comma();
            hSql.createColumn(C_MANGA_LATEST_CHAPTER_URL, "TEXT").comma();
            hSql.createColumn(C_MANGA_LAST_READ_CHAPTER_DISPLAYNAME, "TEXT").comma();
            hSql.createColumn(C_MANGA_LAST_READ_CHAPTER_URL, "TEXT");
            hSql.createTableEnd();
            
            hDb.execSQL(hSql.getStatement());
        }
        
        
        private void createChapterTable(String sTablename, SQLiteDatabase hDb) {
            SQLStatementHelper hSql = mhSQLStatementHelper.clearStatement();
            hSql.createTableIfNotExists(sTablename);
            hSql.createColumn(C_CHAPTER_ID, "INTEGER PRIMARY KEY AUTOINCREMENT").comma();
            // UNIQUE on the chapter URL makes an insert of an already stored URL fail instead of
            // adding a second row.
            hSql.createColumn(C_CHAPTER_URL, "TEXT UNIQUE NOT NULL").comma();
            hSql.createColumn(C_CHAPTER_DISPLAYNAME, "TEXT NOT NULL").comma();
            hSql.createColumn(C_CHAPTER_MANGE_URL, "TEXT NOT NULL").comma();
            hSql.createColumn(C_CHAPTER_PAGE_INDEX_LAST_READ, "INTEGER").comma();
            hSql.createColumn(C_CHAPTER_PAGE_INDEX_MAX, "INTEGER").comma();
            hSql.createColumn(C_CHAPTER_CHECKED, "BOOLEAN");
            hSql.createTableEnd();
            
            hDb.execSQL(hSql.getStatement());
        }
        
        
        @Override
        public void onUpgrade(SQLiteDatabase hDb, int iOldVersion, int iNewVersion) {
            // not implemented yet...
        }
    }

}
