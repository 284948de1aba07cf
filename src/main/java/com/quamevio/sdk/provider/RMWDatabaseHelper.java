/*
 * Creates the SDK's SQLite database through one shared SQLiteOpenHelper and gives the rest of the
 * SDK thin query, insert, update and delete calls on it. The seven create statements run in
 * onCreate when the database file does not exist yet, and a version change drops all seven tables
 * and runs them again. Reads go through getReadableDatabase and writes through
 * getWritableDatabase, which the helper opens on their first call.
 */
package com.quamevio.sdk.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's SQLite database. Column names are the keys the models use in getContentValues and
 * their Cursor constructors. Rows keyed by an API id replace the stored row with the same key, so
 * fetching a mix, track, tag or user again updates it instead of adding a copy.
 */
public class RMWDatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "rmr_sdk.db";
    /**
     * Raising this makes onUpgrade run on existing installs, which deletes every stored row,
     * including play logs not yet posted.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * ON CONFLICT REPLACE makes SQLite delete the old row and insert the new one, so a mix fetched
     * again gets a new _id and keeps none of its old column values.
     */
    private static final String CREATE_MIXES = "CREATE TABLE mixes ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mix_id INTEGER UNIQUE ON CONFLICT REPLACE, "
            + "mix_title TEXT, "
            + "mix_art TEXT, "
            + "mix_file TEXT, "
            + "mix_stream_file TEXT, "
            + "mix_dj_id INTEGER, "
            + "mix_bpm TEXT, "
            + "mix_bpm_class TEXT, "
            + "mix_length INTEGER, "
            + "mix_description TEXT, "
            + "explicitlyrics INTEGER, "
            + "mix_rating REAL, "
            + "mix_downloads INTEGER, "
            + "number_votes INTEGER, "
            + "technical_mix_length INTEGER, "
            + "mix_genres TEXT)";

    /**
     * The key is the pair, so track 3 can exist in many mixes; inserting a mix's tracks again does
     * not remove tracks it no longer lists.
     */
    private static final String CREATE_TRACKS = "CREATE TABLE tracks ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mix_id INTEGER, "
            + "track_number INTEGER, "
            + "trackartist TEXT, "
            + "track_title TEXT, "
            + "track_start_time INTEGER, "
            + "UNIQUE (mix_id, track_number) ON CONFLICT REPLACE)";

    /**
     * The same tag under another tag_type is a separate row; inserting an existing triple again
     * only changes its weight.
     */
    private static final String CREATE_MIX_TAGS = "CREATE TABLE mix_tags ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mix_id INTEGER, "
            + "tag TEXT, "
            + "tag_type TEXT, "
            + "weight INTEGER, "
            + "UNIQUE (mix_id, tag, tag_type) ON CONFLICT REPLACE)";

    /**
     * mixes.mix_dj_id holds these dj_id values, but no foreign key is declared, so SQLite does not
     * check that the DJ exists.
     */
    private static final String CREATE_DJS = "CREATE TABLE djs ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "dj_id INTEGER UNIQUE ON CONFLICT REPLACE, "
            + "dj_name TEXT, "
            + "dj_photo TEXT)";

    /**
     * A row inserted without is_logged_in counts as logged out, because the column defaults to 0.
     */
    private static final String CREATE_USERS = "CREATE TABLE users ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "user_id INTEGER UNIQUE ON CONFLICT REPLACE, "
            + "username TEXT, "
            + "subscription_id INTEGER DEFAULT 0, "
            + "subscription_downloads TEXT, "
            + "is_logged_in INTEGER DEFAULT 0)";

    /**
     * No unique key, so every insert adds a new log row; end_position and posted start at 0.
     */
    private static final String CREATE_MIX_LOGS = "CREATE TABLE mix_logs ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "mix_id INTEGER, "
            + "start_position INTEGER, "
            + "skip_count INTEGER, "
            + "play_date TEXT, "
            + "play_type INTEGER, "
            + "end_position INTEGER DEFAULT 0, "
            + "posted INTEGER DEFAULT 0)";

    /**
     * One row per mix: a new download of the same mix replaces the old row, including its
     * download_id.
     */
    private static final String CREATE_MIX_DOWNLOADS = "CREATE TABLE mix_downloads ("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "download_id INTEGER, "
            + "mix_id INTEGER UNIQUE ON CONFLICT REPLACE, "
            + "progress INTEGER, "
            + "remaining_time INTEGER, "
            + "bytes_downloaded INTEGER, "
            + "bytes_total INTEGER)";

    private static RMWDatabaseHelper instance;

    private RMWDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * One helper per process, bound to the application context.
     */
    public static synchronized RMWDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // Keeping the application context stops the static instance from holding on to a
            // short-lived Context passed by the first caller.
            instance = new RMWDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_MIXES);
        db.execSQL(CREATE_TRACKS);
        db.execSQL(CREATE_MIX_TAGS);
        db.execSQL(CREATE_DJS);
        db.execSQL(CREATE_USERS);
        db.execSQL(CREATE_MIX_LOGS);
        db.execSQL(CREATE_MIX_DOWNLOADS);
    }

    /**
     * Everything here is a cache of the API or of pending logs, so an upgrade starts over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets the drop go on when a table is already missing.
        for (String table : new String[]{"mixes", "tracks", "mix_tags", "djs", "users", "mix_logs", "mix_downloads"}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, null, null,
                orderBy);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return getReadableDatabase().query(table, columns, selection, selectionArgs, groupBy,
                having, orderBy);
    }

    /**
     * Returns the new row id, or -1 on error; a row whose key is already stored replaces that row
     * instead of failing.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * Returns the number of rows changed, 0 when the where clause matches nothing.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * A null whereClause deletes every row of the table.
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        return getWritableDatabase().delete(table, whereClause, whereArgs);
    }
}
