/*
 * Finds the picture on one APOD page and shows it. doInBackground builds the page URL from the
 * item's id, parses the HTML with Jsoup and takes the first img that has a src. It prefixes that
 * src with the apod directory, then stores the result in the item's picLink and in the apod_items
 * row for that id. onPostExecute then loads picLink into the view with Glide, provided the
 * activity is still alive.
 */
package com.dravetro.hubble.tasks;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.dravetro.hubble.model.APODItem;
import com.dravetro.hubble.utility.HubbleAsyncTask;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class HtmlDownloadAPODImagesTask extends HubbleAsyncTask<Void, Void, Boolean> {

	private APODItem mAPODItem;
	private SQLiteDatabase myDb;
	private ImageView mImageView;
	private FragmentActivity mActivity;

	
	public HtmlDownloadAPODImagesTask( APODItem mAPODItem, SQLiteDatabase myDb, PhotoView mImageView, FragmentActivity mActivity) {
		
		this.mAPODItem = mAPODItem;
		this.myDb = myDb;
		this.mImageView = mImageView;
        this.mActivity = mActivity;
	}

    @Override
    protected Boolean doInBackground(Void... params) {

        String docPage = "http://apod.nasa.gov/apod/ap" + mAPODItem.id +".html";

        try {

            HttpClient httpClient = new DefaultHttpClient();
            // Only a 10000 ms connect timeout is set here; reads have no timeout of their own.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 10000);

            HttpResponse httpResponse;
            HttpGet httpGet = new HttpGet(docPage);
            httpResponse = httpClient.execute(httpGet);
            InputStream inputStream = httpResponse.getEntity().getContent();

            Document doc = Jsoup.parse(inputStream, "ISO-8859-1", "http://http://apod.nasa.gov");

            Elements images = doc.select("img[src]");
            if (!images.isEmpty()) {

                ContentValues imageValues = new ContentValues(1);

                String imageSrc = images.get(0).attr("src");
                String imageURI = "http://apod.nasa.gov/apod/" + imageSrc;
                imageValues.put("apod_pic", imageURI);
                mAPODItem.picLink = imageURI;
                // update changes only rows that already exist; with no row for this id nothing is
                // written, but picLink is still set in memory.
                myDb.update("apod_items", imageValues, "apod_id=?", new String[]{ mAPODItem.id });
            } else {
                // A page without any image returns false, so onPostExecute loads nothing.
                return false;
            }
        } catch (IOException e) {
            // An IOException is only logged, and the method still returns true; onPostExecute then
            // depends on its picLink check.
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (result) {

            // An empty link, a missing view or a finishing activity skips the load.
            if (!TextUtils.isEmpty(mAPODItem.picLink) && mImageView != null
                    && mActivity != null && !mActivity.isFinishing()) {

                try {
                    // The picture fades in over 500 ms.
                    Glide.with(mActivity)
                            .load(mAPODItem.picLink)
                            .transition(DrawableTransitionOptions.withCrossFade(500))
                            .into(mImageView);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
