package com.cytelix.sevenminuteworkout.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cytelix.sevenminuteworkout.utils.LogService;

public class DatabaseHelperUtils {
    private static final String TABLE_EXERCISES = "exercises";

    /**
     * Counts the rows of the exercises table. Returns -1 when the table cannot be read, for
     * example when the file is damaged or the table is missing.
     */
    public static int getNumberOfExercises(SQLiteDatabase database) {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM " + TABLE_EXERCISES, null);
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        } catch (SQLiteException e) {
            LogService.Log("getNumberOfExercises", e.getLocalizedMessage());
            return -1;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
