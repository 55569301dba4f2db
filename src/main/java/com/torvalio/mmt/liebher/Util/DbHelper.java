/*
 * Keeps one SQLiteOpenHelper for the database file liebherr.db at version 1. createDbHelper must
 * run before getInstance, which returns null until then.
 */
package com.torvalio.mmt.liebher.Util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one SQLite database. createDbHelper makes the helper once; DaoFunc creates the
 * tables.
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * The field is static, so the helper outlives any activity.
     */
    private static DbHelper instance = null;

    private DbHelper(Context context) {
        super(context, "liebherr.db", null, 1);
    }

    public static synchronized void createDbHelper(Context context) {
        if (instance == null) {
            // Using the application context keeps the helper from holding the activity or service
            // that passed it in.
            instance = new DbHelper(context.getApplicationContext());
        }
    }

    public static DbHelper getInstance() {
        return instance;
    }

    /**
     * Both callbacks are empty, so the tables come from DaoFunc rather than from database
     * creation.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
