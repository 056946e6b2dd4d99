/*
 * Keeps recorded messages in a private SQLite table behind one process-wide enum instance. init
 * must run before saveTrack, which uses the helper that init builds; each saveTrack call adds one
 * row of a Model's name, text and date.
 */
package com.fenreza.whatsapphiddenchatnobluetick.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenreza.whatsapphiddenchatnobluetick.models.Model;

/**
 * Stores recorded messages in the app's own SQLite database.
 */
public enum Repository {
    INSTANCE;

    public static final String DATABASE_NAME = "messages.db";
    public static final String TABLE = "messages";

    private SQLiteOpenHelper helper;

    public void init(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Runs only when the database file is first made; at version 1 with an empty
                // onUpgrade, the table stays as created here.
                db.execSQL("CREATE TABLE " + TABLE
                        + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, text TEXT, date TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void saveTrack(Model model) {
        ContentValues values = new ContentValues();
        values.put("name", model.getName());
        values.put("text", model.getText());
        values.put("date", model.getDate());
        helper.getWritableDatabase().insert(TABLE, null, values);
    }
}
