/*
 * SQLiteOpenHelper for the news table, given out as one shared instance by the synchronized
 * getDatabase. The constants name the table and the columns that HubbleDbHelper fills and that
 * onCreate spells out literally.
 */
package com.dravetro.hubble.utility;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Klasa za kreiranje baze za news items.
 * Implementira Singleton design pattern.
 *
 * */
public class HubbleNewsDb extends SQLiteOpenHelper {

    private static final int DB_VERSION = 3;
    public static final String DB_NAME = "db_news";
    /**
     * Holds milliseconds since the epoch, taken either from the parsed publication date or from a
     * fallback derived from the insert time.
     */
    public static final String TIMESTAMP_FIELD = "timestamp";
    public static final String LINK_URL_FIELD = "link_url";
    public static final String TITLE_FIELD = "title";
    public static final String IMAGE_URL_FIELD = "image_url";
    public static final String DESCRIPTION_FIELD = "description";
    public static final String TABLE_HUBBLE_NEWS = "hubble_news";
    public static final String ID_FIELD = "id";
    public static final String WEBPAGE_FIELD = "webpage";

    private static HubbleNewsDb instance;

    public static synchronized HubbleNewsDb getDatabase(Context context) {
        if (instance == null) {
            instance = new HubbleNewsDb(context);
        }
        return instance;
    }

    public HubbleNewsDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS hubble_news ;");
        // Any change here needs a DB_VERSION bump, because onCreate runs only for a new database
        // or through onUpgrade.
        db.execSQL("CREATE TABLE hubble_news (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,timestamp INTEGER,description TEXT,link_url TEXT,image_url TEXT,webpage TEXT);");
        // A story's pictures and its full page, kept under the story's title, for NewsImageFragment
        // and NewsStoryFragment.
        db.execSQL("DROP TABLE IF EXISTS news_images ;");
        db.execSQL("CREATE TABLE news_images (_ID_hubble_news TEXT,imageS_link TEXT,imageL_link TEXT,image_descr TEXT);");
        db.execSQL("DROP TABLE IF EXISTS news_story ;");
        db.execSQL("CREATE TABLE news_story (_ID_hubble_news TEXT,full_story TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade simply rebuilds the table empty.
        onCreate(db);
    }
}
