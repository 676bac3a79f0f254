/*
 * Fills the gallery_images table on a background thread from three sets of string-array resources:
 * ids, titles and thumbnail links. It builds a GalleryItem and a database row for each entry.
 * Items from the first set are also added to the activity's galleryItemTemp list. The activity is
 * told to reload its items on every progress report and again at the end. newTask hands out one
 * shared static instance until emptyTask clears it.
 */
package com.dravetro.hubble.tasks;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravetro.hubble.R;
import com.dravetro.hubble.activities.HubbleGallery;
import com.dravetro.hubble.model.GalleryItem;
import com.dravetro.hubble.utility.DialogHelper;
import com.dravetro.hubble.utility.HubbleAsyncTask;
import com.dravetro.hubble.utility.HubbleGalleryDb;

import java.util.ArrayList;

public class NapuniGalleryDbTask extends HubbleAsyncTask<Void, Integer, Boolean> {
    private static final String GALLERY_URL = "http://imgsrc.hubblesite.org/hu/db/images/hs-";
    private static final String TAG = "NapuniGalleryDbTask";
    /**
     * Activity that supplies the resources and the database context and receives the built items;
     * both callbacks call back into it.
     */
    private HubbleGallery mHubblegallery;
    private String[] galleryId, galleryThumb, galleryTitle;
    private static NapuniGalleryDbTask instance;

    public static NapuniGalleryDbTask getTask() {
        return instance;
    }

    /**
     * Returns the existing instance if there is one and ignores the given activity, so a new task
     * is built only after emptyTask has set the field back to null.
     */
    public static NapuniGalleryDbTask newTask(HubbleGallery activity) {
        if(instance == null) {
            instance = new NapuniGalleryDbTask(activity);
        }
        return instance;

    }

    public static void emptyTask() {
        instance = null;
    }

    /**
     * Replaces the activity's galleryItemTemp with a fresh empty list, so building a task discards
     * items collected by an earlier one.
     */
    public NapuniGalleryDbTask(HubbleGallery hubblegallery) {
        mHubblegallery = hubblegallery;
        mHubblegallery.galleryItemTemp = new ArrayList<>();
        galleryId = null;
        galleryThumb = null;
        galleryTitle = null;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        long timenow = System.currentTimeMillis();
        Resources r = mHubblegallery.getResources();
        // One ContentValues object serves every insert, because each row puts the same four keys
        // and overwrites the previous row's values.
        ContentValues values = new ContentValues(3);
        galleryId = r.getStringArray(R.array.gallery_id1);
        galleryTitle = r.getStringArray(R.array.gallery_title1);
        galleryThumb = r.getStringArray(R.array.gallery_thumb1);

        Integer i, dbItems, temp;
        HubbleGalleryDb dbHelper;
        SQLiteDatabase galleryDb;
        dbHelper = HubbleGalleryDb.getDatabase(mHubblegallery);
        galleryDb = dbHelper.getWritableDatabase();
        String id, title, link, thumb;
        GalleryItem galleryItem;

        // The loop length comes from the id array alone, so the title and thumb arrays must have
        // at least as many entries or indexing them fails.
        dbItems = galleryId.length;

        for(i = 0; i < dbItems; i++) {
            galleryItem = new GalleryItem();
            id = galleryId[i];
            galleryItem.setId(id);
            values.put("images_id",id);
            // Builds the link from fixed slices of the id: characters 2 to 5, then 7 to 8, then
            // the rest, dropping the first two characters and the seventh. For an id "xx2005x01ab"
            // this gives the base URL plus "2005-01-ab". Ids shorter than nine characters throw
            // StringIndexOutOfBoundsException.
            link = GALLERY_URL + id.substring(2,6) + "-" + id.substring(7,9) + "-" + id.substring(9,id.length());
            galleryItem.setLink(link);
            thumb = galleryThumb[i];
            values.put("thumb_link",thumb);
            galleryItem.setThumbLink(thumb);
            title = galleryTitle[i];
            values.put("image_title",title);
            galleryItem.setTitle(title);
            mHubblegallery.galleryItemTemp.add(galleryItem);
            // pubdate is stored as text and falls by one per entry, so entry 0 of this set is the
            // newest (timenow) and entry 2 gets timenow - 2.
            values.put("pubdate",timenow - i + "");
            galleryDb.insert("gallery_images", null, values);
            // Reports at i = 50, 100, 150 and so on, never at 0, so a set with 50 or fewer entries
            // reports nothing.
            if((i % 50 == 0) && (i > 0)) {
                publishProgress(i);
            }
        }

        galleryId = r.getStringArray(R.array.gallery_id2);
        galleryTitle = r.getStringArray(R.array.gallery_title2);
        galleryThumb = r.getStringArray(R.array.gallery_thumb2);

        dbItems = galleryId.length;

        for(i = 0; i < dbItems; i++) {
            galleryItem = new GalleryItem();
            id = galleryId[i];
            galleryItem.setId(id);
            values.put("images_id",id);
            link = GALLERY_URL + id.substring(2,6) + "-" + id.substring(7,9) + "-" + id.substring(9,id.length());
            galleryItem.setLink(link);
            thumb = galleryThumb[i];
            values.put("thumb_link",thumb);
            galleryItem.setThumbLink(thumb);
            title = galleryTitle[i];
            values.put("image_title",title);
            galleryItem.setTitle(title);
            // Starting 501 below timenow continues this set's pubdate values below the first
            // set's; entry 0 gets timenow - 501 and entry 4 gets timenow - 505.
            values.put("pubdate",timenow - 501 - i + "");
            galleryDb.insert("gallery_images", null, values);
            if((i % 50 == 0) && (i > 0)) {
                publishProgress(i);
            }
        }

        galleryId = r.getStringArray(R.array.gallery_id3);
        galleryTitle = r.getStringArray(R.array.gallery_title3);
        galleryThumb = r.getStringArray(R.array.gallery_thumb3);

        dbItems = galleryId.length;

        for(i = 0; i < dbItems; i++) {
            galleryItem = new GalleryItem();
            id = galleryId[i];
            galleryItem.setId(id);
            values.put("images_id",id);
            link = GALLERY_URL + id.substring(2,6) + "-" + id.substring(7,9) + "-" + id.substring(9,id.length());
            galleryItem.setLink(link);
            thumb = galleryThumb[i];
            values.put("thumb_link",thumb);
            galleryItem.setThumbLink(thumb);
            title = galleryTitle[i];
            values.put("image_title",title);
            galleryItem.setTitle(title);
            // Offset 1002 places the third set below the second in the same way, e.g. entry 3 gets
            // timenow - 1005.
            values.put("pubdate",timenow - 1002 - i + "");

            galleryDb.insert("gallery_images", null, values);
            if((i % 50 == 0) && (i > 0)) {
                publishProgress(i);
            }
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        mHubblegallery.nadopuniGalleryItems();
        // Each loop restarts i at zero, so the value 50 arrives once for every set with more than
        // 50 entries. Each time, the first image is shown if the fragment exists and the progress
        // dialog is dismissed.
        if(progress[0] == 50) {
            if((mHubblegallery.mGalleryImageFragment != null)) {
                mHubblegallery.mGalleryImageFragment.displayGalleryImage(0);
            }
            DialogHelper.dismissProgressDialog(mHubblegallery);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs after all three sets are inserted. It gives a final item reload even when no set
        // was large enough to publish progress.
        mHubblegallery.nadopuniGalleryItems();
        mHubblegallery.setRefreshActionItemState(false);
        Log.i(TAG,"Background thread finished");
    }
}
