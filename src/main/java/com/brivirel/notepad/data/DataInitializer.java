/*
 * Holds a single process-wide database helper, created by init and reached through getInstance.
 */
package com.brivirel.notepad.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Owns the app's database: one helper and one connection for the whole process.
 */
public class DataInitializer {

    private static DataInitializer instance;

    private final NotepadDbHelper helper;

    private DataInitializer(Context context) {
        // The application context keeps the helper from holding on to an activity.
        helper = new NotepadDbHelper(context.getApplicationContext());
    }

    /**
     * Must run before any getInstance call, which returns null until then; calling it again
     * replaces the instance and its helper.
     */
    public static synchronized void init(Context context) {
        instance = new DataInitializer(context);
    }

    public static DataInitializer getInstance() {
        return instance;
    }

    public SQLiteDatabase getDatabase() {
        // SQLiteOpenHelper caches the open connection, so repeated calls return the same database.
        return helper.getWritableDatabase();
    }

    /**
     * The connection stays open: cursors handed out before this call are read later.
     */
    public void closeDatabase() {
    }
}
