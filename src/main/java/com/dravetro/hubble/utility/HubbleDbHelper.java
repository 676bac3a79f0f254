/*
 * Copies freshly loaded news, APOD or gallery items into their SQLite tables, skipping any item
 * whose key column already has a row. The constructor stores the given database and one list,
 * chosen by request code. The caller then runs the matching napuni method, which walks the list,
 * queries for an existing row and inserts a reused ContentValues only when that query returns
 * nothing.
 */
package com.dravetro.hubble.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravetro.hubble.model.APODItem;
import com.dravetro.hubble.model.GalleryItem;
import com.dravetro.hubble.model.NewsItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Helper klasa za popunjavanje baze podacima.
 */
public class HubbleDbHelper {
    private SQLiteDatabase myDb;
    private List<APODItem> apodItemList;
    private List<NewsItem> newsItemsList;
    private List<GalleryItem> galleryItemsList;

    /**
     * Request code 0 stores the list as news, 1 as APOD and 2 as gallery; any other code leaves
     * all three lists null. The casts are unchecked, so element types are checked only when a
     * napuni method reads an item.
     */
    public <E> HubbleDbHelper(SQLiteDatabase db, List<E> list, int requestCode) {
        myDb = db;
        switch (requestCode) {
            case 0:
                newsItemsList = (List<NewsItem>) list;
                break;
            case 1:
                apodItemList = (List<APODItem>) list;
                break;
            case 2:
                galleryItemsList = (List<GalleryItem>) list;
                break;
        }
    }

    /**
     * Punjenje baze vestima, proverava se da li vec postoji upis
     */
    public void napuniNewsBazu() {
        // This is captured once so that every fallback timestamp shares one base.
        long currentMillisecond = System.currentTimeMillis();

        ContentValues cv = new ContentValues(6);

        int size = newsItemsList.size();
        NewsItem rowItem;
        int brojac;

        Calendar itemCalendar = new GregorianCalendar();
        // Publication dates are expected as a three-letter English month, a two-digit day and a
        // four-digit year, parsed with the US locale whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        long timeStamp;
        Cursor cursor = null;
        for (brojac = 0; brojac < size; brojac++) {
            rowItem = newsItemsList.get(brojac);
            try {
                // A news item counts as already stored when some row has the same link_url.
                String query = "SELECT link_url FROM hubble_news WHERE link_url=?";
                String[] selArgs = new String[1];
                selArgs[0] = rowItem.getLink();
                cursor = myDb.rawQuery(query, selArgs);
            } finally {
                if (cursor.getCount() == 0) {
                    // Descriptions get two leading spaces and have newlines turned into spaces. In
                    // the title, the HTML entity for an en dash becomes a plain hyphen.
                    cv.put(HubbleNewsDb.DESCRIPTION_FIELD, "  " + rowItem.getDescription().replaceAll("\n", " "));
                    cv.put(HubbleNewsDb.TITLE_FIELD, rowItem.getTitle().replaceAll("&#8211;", "-"));
                    cv.put(HubbleNewsDb.LINK_URL_FIELD, rowItem.getLink());
                    cv.put(HubbleNewsDb.IMAGE_URL_FIELD, rowItem.getImageUrl());
                    itemCalendar = HubbleUtility.stringToDatum(rowItem.getPubDate(), itemCalendar, sdf);
                    if (itemCalendar != null) {
                        try {
                            timeStamp = itemCalendar.getTimeInMillis();
                        } catch (IllegalArgumentException iae) {
                            // Without a usable date, the timestamp is the start time minus the
                            // item index, so values stay distinct and fall with list position:
                            // item 0 gets the base and item 3 gets the base minus 3 ms.
                            timeStamp = currentMillisecond - brojac;
                        }
                    } else {
                        timeStamp = currentMillisecond - brojac;
                    }
                    cv.put(HubbleNewsDb.TIMESTAMP_FIELD, timeStamp);
                    cv.put(HubbleNewsDb.WEBPAGE_FIELD, rowItem.getWebpage());
                    // The same ContentValues is reused across items, which works because every key
                    // is overwritten before each insert.
                    myDb.insert(HubbleNewsDb.TABLE_HUBBLE_NEWS, null, cv);
                }
                // The cursor is closed on each pass so that none outlives its iteration.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Punjenje baze picture of the day
     */
    public void napuniAPODBazu() {
        ContentValues cv = new ContentValues(5);
        int size = apodItemList.size();
        int brojac;
        APODItem rowItem;
        Cursor cursor;
        String[] selArgs = new String[1];
        for (brojac = 0; brojac < size; brojac++) {
            rowItem = apodItemList.get(brojac);
            // APOD items with an empty image URL are skipped entirely, because the image URL is
            // the key used to detect duplicates.
            if (!rowItem.getImageUrl().isEmpty()) {
                String query = "SELECT id FROM "+HubbleAPODDb.TABLE_NAME+" WHERE "+HubbleAPODDb.IMAGE_URL_FIELD+"=? ";
                selArgs[0] = rowItem.getImageUrl();
                Log.i("HubbleDbHelper", "query: " + selArgs[0] + " article title: " + rowItem.getTitle());
                cursor = myDb.rawQuery(query, selArgs);
                if (cursor.getCount() == 0) {
                    cv.put(HubbleAPODDb.DATE_FIELD, rowItem.getDate());
                    cv.put(HubbleAPODDb.EXPLANATION_FIELD, rowItem.getExplanation());
                    cv.put(HubbleAPODDb.IMAGE_URL_FIELD, rowItem.getImageUrl());
                    cv.put(HubbleAPODDb.TITLE_FIELD, rowItem.getTitle());
                    cv.put(HubbleAPODDb.THUMB_URL_FIELD, rowItem.getThumbUrl());
                    cv.put(HubbleAPODDb.LINK_URL_FIELD, rowItem.getLinkUrl());
                    // Every column but the id is written; AUTOINCREMENT assigns the id.
                    myDb.insert(HubbleAPODDb.TABLE_NAME, null, cv);
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Punjenje baze galerijom
     */
    public void napuniGalleryBazu() {
        ContentValues cv = new ContentValues(7);

        int size = galleryItemsList.size();
        int brojac;
        GalleryItem rowItem;
        Cursor cursor;
        String[] selArgs = new String[1];
        for (brojac = 0; brojac < size; brojac++) {
            rowItem = galleryItemsList.get(brojac);
            // Gallery items are deduplicated by link_url, and unlike APOD items, an empty key is
            // not skipped.
            String query = "SELECT "+HubbleGalleryDb.LINK_URL_FIELD+" FROM "+HubbleGalleryDb.TABLE_NAME+" WHERE "+HubbleGalleryDb.LINK_URL_FIELD+"=? ";
            selArgs[0] = rowItem.getLink();
            cursor = myDb.rawQuery(query, selArgs);
            if (cursor.getCount() == 0) {
                cv.put(HubbleGalleryDb.LINK_URL_FIELD, rowItem.getLink());
                cv.put(HubbleGalleryDb.SHORT_DESCRIPTION_FIELD, rowItem.getShortDescription());
                cv.put(HubbleGalleryDb.DESCRIPTION_FIELD, rowItem.getDescription());
                cv.put(HubbleGalleryDb.IMAGE_URL_FIELD, rowItem.getImageUrl());
                cv.put(HubbleGalleryDb.TITLE_FIELD, rowItem.getTitle());
                cv.put(HubbleGalleryDb.PAGE_FIELD, rowItem.getPage());
                cv.put(HubbleGalleryDb.POSITION_FIELD, rowItem.getPosition());
                myDb.insert(HubbleGalleryDb.TABLE_NAME, null, cv);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
