/*
 * Downloads the Hubble gallery index page and adds the entries not yet in the gallery_images
 * table. One static instance is kept: newTask builds one only when none exists, getTask returns
 * it, and emptyTask closes the shared cursor and drops the instance, so a later newTask builds a
 * fresh task. doInBackground fetches either the full album or the shorter one and reads each icon
 * link. It skips ids already stored; for each new one it adds a GalleryItem to the activity's
 * galleryItemTemp and inserts a row. Progress is published every updateFreq new items, and the
 * activity is refreshed through nadopuniGalleryItems on each progress update and at the end; a
 * false result finishes the activity.
 */
package com.dravetro.hubble.tasks;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.http.AndroidHttpClient;
import android.os.Build;

import com.dravetro.hubble.activities.HubbleGallery;
import com.dravetro.hubble.model.GalleryItem;
import com.dravetro.hubble.utility.DialogHelper;
import com.dravetro.hubble.utility.HubbleAsyncTask;
import com.dravetro.hubble.utility.HubbleGalleryDb;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HtmlDownloadGalleryListTask extends HubbleAsyncTask <Void, Integer, Boolean> {

	private static final String TAG = "HtmlDownloadGalleryListTask";
	/**
	 * Only emptyTask sets this back to null.
	 */
	private static HtmlDownloadGalleryListTask instance = null;

	private HubbleGallery mHubblegallery;
	/**
	 * The cursor is static so that emptyTask can close one left open by a running loop.
	 */
	private static Cursor cur = null;
	/**
	 * The number of newly inserted items between progress updates.
	 */
	private static int updateFreq = 100;
	private final static String BASE_URL = "http://hubble.stsci.edu/gallery/";
	private static final String galleryAllUrl = "http://hubble.stsci.edu/gallery/album/entire/npp/all/";
	private static final String gallery64Url = "http://hubble.stsci.edu/gallery/album/entire/";
	private Boolean isAll;

	private static final String CHARSET = "ISO-8859-1";

	/**
	 * Returns the current instance, or null when none has been made or emptyTask has run since.
	 */
	public static HtmlDownloadGalleryListTask getTask() {
		if (instance != null) {
			return instance;
		} else {
			return null;
		}
	}

	/**
	 * An existing instance is returned unchanged, even when act or isAll differ from the ones
	 * passed now.
	 */
	public static HtmlDownloadGalleryListTask newTask(HubbleGallery act, Boolean isAll) {
		if (instance == null) {
			instance = new HtmlDownloadGalleryListTask(act, isAll);
		}
		return instance;
	}

	public static void emptyTask() {
		if (cur != null) {
			if (!cur.isClosed()) {
				cur.close();
			}
		}
		cur = null;
		instance = null;
	}

	public HtmlDownloadGalleryListTask(HubbleGallery mHubblegallery, Boolean isAll) {

		this.mHubblegallery = mHubblegallery;
		// The activity's galleryItemTemp is replaced with a new list, so items collected by an
		// earlier task are dropped from it.
		this.mHubblegallery.galleryItemTemp = new ArrayList<GalleryItem>();

		this.isAll = isAll;
	}

    @Override
    protected Boolean doInBackground(Void... params) {

        String url = "";

        if (isAll) {
            url = galleryAllUrl;
        } else {
            url = gallery64Url;
        }

        GalleryItem item;
        Document doc = null;
        HttpURLConnection httpUrlConnection = null;
        Elements elements = null;
        mHubblegallery.galleryItemTemp.clear();

        Integer count = 0;
        // millis is read once, and each new item's pubdate is millis - i stored as a string; for
        // example, with millis 1000, i = 0 gives "1000" and i = 5 gives "995", so items earlier on
        // the page get larger values.
        Long millis = System.currentTimeMillis();
        try {

            // Below API 9 the page is fetched with AndroidHttpClient; otherwise it is fetched with
            // HttpURLConnection.
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            if (sdkVersion < 9) {

                final HttpClient httpClient = AndroidHttpClient.newInstance("Android");
                HttpResponse httpResponse;
                HttpGet httpGet = new HttpGet(url);
                httpResponse = httpClient.execute(httpGet);
                doc = Jsoup.parse(httpResponse.getEntity().getContent(), CHARSET, BASE_URL);
            } else {
                try {

                    URL murl = new URL(url);
                    httpUrlConnection = (HttpURLConnection) murl.openConnection();
                    // Jsoup reads the whole stream into the Document here, so the disconnect in
                    // finally comes after the parse.
                    doc = Jsoup.parse(httpUrlConnection.getInputStream(), CHARSET, BASE_URL);
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    // A bad URL or failed read on this path returns false, which makes
                    // onPostExecute finish the activity.
                    return false;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    if (httpUrlConnection != null) {
                        httpUrlConnection.disconnect();
                    }
                }
            }

            if (doc != null) {

                elements = doc.select("a[class=icon]");
                // The selected elements keep their own references, so they can still be read after
                // the document's children are removed.
                doc.empty();

                SQLiteDatabase myDb = HubbleGalleryDb.getDatabase(mHubblegallery).getWritableDatabase();

                int slen = elements.size();

                String itemId;
                String itemTitle;
                ContentValues cv = new ContentValues(4);

                for (int i = 0; i < slen; i++) {

                    // Cancellation is checked once per element; the cursor and the element list
                    // are released before returning false.
                    if (isCancelled()) {
                        if (cur != null) {
                            if (!cur.isClosed()) {
                                cur.close();
                            }
                            cur = null;
                        }
                        if (elements != null) {
                            elements.clear();
                        }
                        return false;
                    }

                    Element element = elements.get(i);
                    itemId = element.attr("id");
                    String[] idString = new String[1];
                    idString[0] = itemId;

                    // One parameterised query is run for each element.
                    cur = myDb.rawQuery("SELECT images_id FROM gallery_images WHERE images_id=?", idString);

                    // Only ids not already in the table are added; a repeated id later on the same
                    // page is skipped too, because the first one was inserted before the next
                    // query runs.
                    if (cur.getCount() == 0) {

                        item = new GalleryItem();
                        cv.put("images_id", itemId);
                        item.setId(itemId);
                        // itemId must be at least 9 characters long, or substring throws
                        // StringIndexOutOfBoundsException, which the IOException handler does not
                        // catch.
                        String link = "http://imgsrc.hubblesite.org/hu/db/images/hs-" + itemId.substring(2, 6) + "-" + itemId.substring(7, 9) + "-" + itemId.substring(9);
                        item.setLink(link);

                        String thumbImgSrc = element.select("img").attr("src");
                        item.setThumbLink(thumbImgSrc);
                        cv.put("thumb_link", thumbImgSrc);

                        itemTitle = element.attr("title");
                        cv.put("image_title", itemTitle);
                        item.setTitle(itemTitle);
                        cv.put("pubdate", "" + (millis - i));
                        mHubblegallery.galleryItemTemp.add(item);

                        // cv is reused, but each item puts all four keys again, so no value
                        // carries over from the previous item.
                        myDb.insert("gallery_images", null, cv);

                        element.empty();

                        count++;
                        // Published only right after an insert, so known items skipped after it
                        // publish nothing.
                        if (count % updateFreq == 0) {
                            publishProgress(count);
                        }
                    }
                    // Each query's cursor is closed before the next one is opened.
                    cur.close();
                }
            } else {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return true;
        } finally {
            // This runs on every return, including the cancel return, where cur has already been
            // set to null.
            if (cur != null) {
                if (!cur.isClosed()) {
                    cur.close();
                }
                cur = null;
            }
            if (elements != null) {
                elements.clear();
            }
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        mHubblegallery.nadopuniGalleryItems();
        // values[0] equals updateFreq only on the first publish, at 100 new items; that first
        // batch shows image 0 when isAll is set and dismisses the progress dialog. With fewer than
        // 100 new items nothing is published, so the dialog is not dismissed here.
        if (values[0] == updateFreq) {
            if (mHubblegallery.mGalleryImageFragment != null) {
                if (isAll) {
                    mHubblegallery.mGalleryImageFragment.displayGalleryImage(0);
                }
            }
            DialogHelper.dismissProgressDialog(mHubblegallery);
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

        // On true the list is refreshed and the refresh action item is reset; on false (a failed
        // fetch or no document) the activity is finished.
        if (result) {
            mHubblegallery.nadopuniGalleryItems();
            mHubblegallery.setRefreshActionItemState(false);
        } else {
            mHubblegallery.finish();
        }
    }
}
