package com.dravetro.hubble.tasks;

import android.database.sqlite.SQLiteDatabase;

import com.dravetro.hubble.adapters.NewsImageGridAdapter;
import com.dravetro.hubble.model.NewsImageItem;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.utility.HubbleAsyncTask;
import com.dravetro.hubble.utility.NewsItemSource;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Reads the thumbnails of a news page (URL in params[0]), then puts them in the adapter's list and
 * refreshes the adapter.
 */
public class HtmlDownloadNewsImagesTask extends HubbleAsyncTask<String, Void, Boolean> {

	private NewsImageItem mNewsImageItem;
	private NewsImageGridAdapter myAdapter;
	int pos = 0;
	private SQLiteDatabase myDb;
	private List<NewsImageItem> mNewsImageItems;
	private final List<NewsImageItem> downloadedItems = new ArrayList<>();
    private List<NewsItem> mNewsItem;

	
	public HtmlDownloadNewsImagesTask( int pos, NewsImageGridAdapter myAdapter, List<NewsImageItem> mNewsImageItems, SQLiteDatabase myDb) {
		
		this.pos = pos;
		this.myAdapter = myAdapter;
		this.mNewsImageItems = mNewsImageItems;
		this.myDb = myDb;
		this.mNewsItem = (List) NewsItemSource.INSTANCE.getItemList();
	}

    @Override
    protected Boolean doInBackground(String... params) {

        String url = params[0];

        HttpURLConnection httpUrlConnection = null;
        Elements elements;
        try {

            URL urlNew = new URL(url);
            httpUrlConnection = (HttpURLConnection) urlNew.openConnection();
            Document doc = Jsoup.parse(httpUrlConnection.getInputStream(), "ISO-8859-1", "http://hubblesite.org");

            elements = doc.select("div[class=thumbnail]");

            // Read into a list of the task's own; the adapter's list changes on the main thread,
            // in onPostExecute.

            for (Element element : elements) {

                // A thumbnail div without an img is left out.
                Element picLink = element.select("img").first();
                if (picLink == null) {
                    continue;
                }

                mNewsImageItem = new NewsImageItem();

                mNewsImageItem.imgSLink = picLink.attr("src");
                // For srcset "big.jpg 2x" the large link is "big.jpg".
                mNewsImageItem.imgLLink = picLink.attr("srcset").replace("2x", "").trim();
                mNewsImageItem.imgDescr = picLink.attr("alt");

                downloadedItems.add(mNewsImageItem);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {

        if (result) {
            // Replaced and refreshed only on success; after a failure the list stays as it was.
            mNewsImageItems.clear();
            mNewsImageItems.addAll(downloadedItems);
            myAdapter.notifyDataSetChanged();
        }
    }
}
