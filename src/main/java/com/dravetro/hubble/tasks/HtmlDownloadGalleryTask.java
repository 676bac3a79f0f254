/*
 * Downloads one numbered page of the Hubble gallery listing with Jsoup, turns each gallery link
 * that has both a caption and an image into a GalleryItem, and stores the results. Page 1 first
 * wipes the gallery_images table, while later pages add to it, so pages must be loaded starting
 * from 1. Each kept item records its page and its 1-based position on that page. onPostExecute
 * asks the activity to show that page and dismisses the progress dialog. The static single
 * instance keeps the page it was created with until emptyTask clears it.
 */
package com.dravetro.hubble.tasks;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dravetro.hubble.activities.HubbleGallery;
import com.dravetro.hubble.model.GalleryItem;
import com.dravetro.hubble.utility.DialogHelper;
import com.dravetro.hubble.utility.HubbleAsyncTask;
import com.dravetro.hubble.utility.HubbleDbHelper;
import com.dravetro.hubble.utility.HubbleGalleryDb;
import com.dravetro.hubble.utility.HubbleUtility;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlDownloadGalleryTask extends HubbleAsyncTask<Void, Integer, Boolean>{
    private static final String TAG = "HtmlDownloadGalleryListTask";

    private HubbleGallery mHubbleGallery;
    private int page;
    private static HtmlDownloadGalleryTask instance;

    public static HtmlDownloadGalleryTask getTask(){
        return instance;
    }

    /**
     * When an instance already exists, it is returned with its original page, and both arguments
     * are ignored.
     */
    public static HtmlDownloadGalleryTask newTask(HubbleGallery mHubbleGallery, int page){
        if (instance == null){
            instance = new HtmlDownloadGalleryTask(mHubbleGallery, page);
        }
        return instance;
    }

    public static void emptyTask(){
        instance = null;
    }

    public HtmlDownloadGalleryTask(HubbleGallery mHubbleGallery, int page) {
        this.mHubbleGallery = mHubbleGallery;
        this.page = page;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        List<GalleryItem> galleryListItems = new ArrayList<>();
        HttpURLConnection mUrlConnection;
        URL mUrl;

        try{
            // The page number goes straight into the path, so page 3 requests ".../page/3/".
            String mUrlString = "https://science.nasa.gov/gallery/hubbles-universe/page/" + page + "/";
            mUrl = new URL(mUrlString);
            mUrlConnection = (HttpURLConnection) mUrl.openConnection();

            // The stream is decoded as UTF-8. The base URI only affects absolute-URL resolution,
            // and attr("href") below returns the raw value.
            Document doc = Jsoup.parse(mUrlConnection.getInputStream(), "utf8", "https://science.nasa.gov");
            // The [class=...] selector matches the whole attribute string exactly, so a link with
            // an extra class or a different class order is not selected.
            Elements mGalleryItems = doc.select("a[class=hds-gallery-item-link hds-gallery-image-link]");

            // Incremented only for kept items, so positions run 1, 2, 3 with no gaps even when
            // items are skipped.
            int counter = 1;
            for (Element mGalleryItem : mGalleryItems) {
                // An item without its caption or picture is left out.
                if (mGalleryItem.select("div[class=hds-gallery-item-caption hds-gallery-image-caption]").isEmpty()
                        || mGalleryItem.select("img").isEmpty()) {
                    continue;
                }
                GalleryItem galleryListItem = new GalleryItem();

                //dohvati link galerije
                galleryListItem.setLink(mGalleryItem.attr("href"));

                //dohvati kratak opis
                galleryListItem.setShortDescription(mGalleryItem
                        .select("div[class=hds-gallery-item-caption hds-gallery-image-caption]")
                        .first().text().trim());

                //popuni ostalo
                Element miTag = mGalleryItem.select("img").first();
                // Only the img src is used here, trimmed before it is passed on.
                galleryListItem.setImageUrl(HubbleUtility.getBaseUrl(miTag.attr("src").trim()));
                galleryListItem.setTitle(miTag.attr("alt").trim());
                galleryListItem.setPage(page);
                // For example, the third kept link on page 2 is stored with page 2 and position 3.
                galleryListItem.setPosition(counter);

                galleryListItems.add(galleryListItem);
                counter++;
            }
        }catch (IOException e){
            // An IOException leaves the list empty, so the method returns false and the table is
            // not touched.
            e.printStackTrace();
        }
        if (galleryListItems.size() > 0){
            //očisti bazu
            SQLiteDatabase database = HubbleGalleryDb.getDatabase(mHubbleGallery).getWritableDatabase();
            // Only the first page clears the table. Loading page 2 after page 1 appends to it,
            // while reloading page 1 starts over.
            if (page == 1){
                database.delete("gallery_images", null, null);
            }

            //napuni bazu
            HubbleDbHelper galleryBaza = new HubbleDbHelper(database, galleryListItems, 2);
            galleryBaza.napuniGalleryBazu();

            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Called with the task's page whether or not anything was stored.
        mHubbleGallery.napuniGallery(page);
        DialogHelper.dismissProgressDialog(mHubbleGallery);
        Log.i(TAG, "task end " + aBoolean);
    }

}
