/*
 * SQLiteOpenHelper for the gallery image table, shared as one instance through the synchronized
 * getDatabase. The column constants must stay in line with the column names written literally in
 * the SQL of onCreate.
 */
package com.dravetro.hubble.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Klasa za kreiranje baze za gallery items.
 * Implementira Singleton design pattern.
 *
 * */
public class HubbleGalleryDb extends SQLiteOpenHelper {
    /**
     * This version is stored with the database file, and a device holding a lower version runs
     * onUpgrade on first open.
     */
    private static final int DB_VERSION = 6;
    public static final String DB_NAME = "db_gallery";
    public static final String TABLE_NAME = "gallery_images";
    public static final String ID_FIELD = "id";
    public static final String LINK_URL_FIELD = "link_url";
    public static final String TITLE_FIELD = "title";
    public static final String IMAGE_URL_FIELD = "image_url";
    public static final String PAGE_FIELD = "page";
    public static final String POSITION_FIELD = "position";
    public static final String SHORT_DESCRIPTION_FIELD = "short_description";
    public static final String DESCRIPTION_FIELD = "description";

    private static HubbleGalleryDb instance;

    public static synchronized HubbleGalleryDb getDatabase(Context context) {
        if (instance == null) {
            instance = new HubbleGalleryDb(context);
        }
        return instance;
    }

    public HubbleGalleryDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS gallery_images ;");
        // page and position are INTEGER columns, the other data columns are TEXT, and the id is
        // assigned automatically.
        db.execSQL("CREATE TABLE gallery_images (id INTEGER PRIMARY KEY AUTOINCREMENT, link_url TEXT,title TEXT,image_url TEXT,page INTEGER,position INTEGER,short_description TEXT,description TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade does not migrate data: going from 5 to 6, for example, runs onCreate, which
        // drops gallery_images and creates it empty.
        onCreate(db);
    }
}
