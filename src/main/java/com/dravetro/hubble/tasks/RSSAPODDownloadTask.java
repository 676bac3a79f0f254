/*
 * Fetches the APOD RSS feed on a background thread with a fresh APODRSSHandler. It then hands the
 * parsed articles and the writable APOD database to HubbleDbHelper for storage. As in the gallery
 * task, newTask returns one static instance until emptyTask clears it. On completion the activity
 * reloads its APOD list and the progress dialog is dismissed, whatever the result.
 */
package com.dravetro.hubble.tasks;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravetro.hubble.activities.HubbleAPOD;
import com.dravetro.hubble.model.APODArticle;
import com.dravetro.hubble.utility.APODRSSHandler;
import com.dravetro.hubble.utility.DialogHelper;
import com.dravetro.hubble.utility.HubbleAPODDb;
import com.dravetro.hubble.utility.HubbleAsyncTask;
import com.dravetro.hubble.utility.HubbleDbHelper;

import java.util.List;

/**
 * Downloads the feed and, when it has articles, clears the APOD table and stores them; returns
 * false when nothing was parsed.
 */
public class RSSAPODDownloadTask extends HubbleAsyncTask<Void, Integer, Boolean> {
    private static final String TAG = "RSSAPODDownloadTask";
    private HubbleAPOD mHubbleAPOD;
    private static RSSAPODDownloadTask instance;
    private static final String RSSFEED = "https://apod.nasa.gov/apod.rss";

    public static RSSAPODDownloadTask getTask() {
        return instance;
    }

    /**
     * An existing instance wins and the new activity argument is dropped, so emptyTask must run
     * first to bind a task to a different activity.
     */
    public static RSSAPODDownloadTask newTask(HubbleAPOD activity) {
        if(instance == null) {
            instance = new RSSAPODDownloadTask(activity);
        }
        Log.i(TAG,"RSSAPODDownloadTask newTask");
        return instance;
    }

    public static void emptyTask() {
        instance = null;
    }

    public RSSAPODDownloadTask(HubbleAPOD hubbleAPOD) {
        mHubbleAPOD = hubbleAPOD;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        Boolean result;
        Log.i(TAG,"task start");
        SQLiteDatabase apodDb = HubbleAPODDb.getDatabase(mHubbleAPOD).getWritableDatabase();
        // A new handler is made per download because a handler keeps its article list and counter
        // from earlier parses.
        APODRSSHandler rssHandler = new APODRSSHandler();
        List<APODArticle> apodArticles = rssHandler.getLatestAPODArticles(RSSFEED);
        Log.i(TAG,"Number of articles " + apodArticles.size());
        // Old rows are deleted only once the download has articles, so a failed or empty fetch
        // keeps them.
        if(apodArticles.size() > 0) {
            apodDb.delete("apod_items", null, null);
        }
        // Runs even when the list is empty, so storage is attempted with zero articles while the
        // old rows stay in the table.
        HubbleDbHelper dbHelper = new HubbleDbHelper(apodDb, apodArticles, 1);
        dbHelper.napuniAPODBazu();
        if(apodArticles.size() > 0) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        mHubbleAPOD.napuniAPOD();
        DialogHelper.dismissProgressDialog(mHubbleAPOD);
        Log.i(TAG,"task end " + result);
    }
}
