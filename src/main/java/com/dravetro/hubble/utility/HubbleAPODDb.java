/*
 * SQLiteOpenHelper for the APOD item table, handed out as one shared instance through the
 * synchronized getDatabase. The column constants name the columns that onCreate writes literally
 * in its SQL, so the two must be changed together.
 */
package com.dravetro.hubble.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Klasa za kreiranje baze za picture of the day items.
 * Implementira Singleton design pattern.
 *
 * */
public class HubbleAPODDb extends SQLiteOpenHelper {
    private static final int DB_VERSION = 2;
    public static final String DB_NAME = "db_apod";
    public static final String TABLE_NAME = "apod_items";
    public static final String ID_FIELD = "id";
    public static final String DATE_FIELD = "date";
    public static final String EXPLANATION_FIELD = "explanation";
    public static final String IMAGE_URL_FIELD = "image_url";
    public static final String TITLE_FIELD = "title";
    public static final String THUMB_URL_FIELD = "thumb_url";
    public static final String LINK_URL_FIELD = "link_url";

    private static HubbleAPODDb instance;

    public static synchronized HubbleAPODDb getDatabase(Context context) {
        if (instance == null) {
            instance = new HubbleAPODDb(context);
        }
        return instance;
    }

    public HubbleAPODDb(Context context){
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Dropping the table first lets onUpgrade reuse this method to rebuild the table from
        // scratch.
        db.execSQL("DROP TABLE IF EXISTS apod_items ;");
        db.execSQL("CREATE TABLE apod_items ( id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT,explanation TEXT,image_url TEXT,title TEXT,thumb_url TEXT,link_url TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change, for example a stored version 1 against DB_VERSION 2, discards every
        // saved row and leaves an empty table.
        onCreate(db);
    }
}
