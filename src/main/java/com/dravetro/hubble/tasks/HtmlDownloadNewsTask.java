/*
 * Scrapes the Hubble news listing page with Jsoup and builds a NewsItem for each entry that has a
 * thumbnail link, an image, a heading and a date label. It then replaces every row of the
 * hubble_news table with these items. The description is optional, and entries lacking any of the
 * other four parts are skipped. onPostExecute asks the activity to reload the list and dismisses
 * the progress dialog, regardless of the result. As with the other tasks, one static instance is
 * reused until emptyTask clears it.
 */
package com.dravetro.hubble.tasks;

import android.database.sqlite.SQLiteDatabase;

import com.dravetro.hubble.activities.HubbleNews;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.utility.DialogHelper;
import com.dravetro.hubble.utility.HubbleAsyncTask;
import com.dravetro.hubble.utility.HubbleDbHelper;
import com.dravetro.hubble.utility.HubbleNewsDb;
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

public class HtmlDownloadNewsTask extends HubbleAsyncTask<Void, Integer, Boolean> {

    private HubbleNews mHubbleNews;
    private static HtmlDownloadNewsTask instance;

    public static HtmlDownloadNewsTask getTask(){
        return instance;
    }

    /**
     * Returns the held instance unchanged if there is one, ignoring mHubbleNews in that case.
     */
    public static HtmlDownloadNewsTask newTask(HubbleNews mHubbleNews){
        if (instance == null){
            instance = new HtmlDownloadNewsTask(mHubbleNews);
        }
        return instance;
    }

    public static void emptyTask(){
        instance = null;
    }

    public HtmlDownloadNewsTask(HubbleNews mHubbleNews) {
        this.mHubbleNews = mHubbleNews;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        List<NewsItem> newsItems = new ArrayList<>();
        HttpURLConnection mUrlConnection;
        URL mUrl;

        try{
            String mUrlString = "https://science.nasa.gov/mission/hubble/hubble-news/";
            mUrl = new URL(mUrlString);
            mUrlConnection = (HttpURLConnection) mUrl.openConnection();

            // The stream is decoded as UTF-8. The base URI does not change attr("href") below,
            // which returns the raw value.
            Document doc = Jsoup.parse(mUrlConnection.getInputStream(), "utf8", "https://science.nasa.gov");
            // [class^=...] matches any class attribute that starts with this text, so it accepts
            // the varying suffix after "content-list-item-".
            Elements newsElements = doc.select("div[class^=hds-content-item content-list-item-]");

            for (Element newsElement : newsElements) {
                // An entry without its link, picture, heading or date is left out.
                if (newsElement.select("a[class=hds-content-item-thumbnail]").isEmpty()
                        || newsElement.select("img").isEmpty()
                        || newsElement.select("div[class=hds-a11y-heading-22]").isEmpty()
                        || newsElement.select("div[class=label margin-y-1]").isEmpty()) {
                    // The check guarantees that the first() calls below on these four selectors
                    // never return null.
                    continue;
                }
                NewsItem newsItem = new NewsItem();

                //dohvati link
                newsItem.setLink(newsElement.select("a[class=hds-content-item-thumbnail]")
                        .first().attr("href"));

                //dohvati URl slike
                newsItem.setImageUrl(HubbleUtility.getBaseUrl(newsElement.select("img")
                        .first().attr("srcset").trim()));

                //dohvati naslov
                newsItem.setTitle(newsElement
                        .select("div[class=hds-a11y-heading-22]")
                        .first().text().trim());

                //dohvati opis
                Element description = newsElement
                        .select("p[class=margin-top-0 margin-bottom-1]")
                        .first();
                // A missing description paragraph leaves the description unset instead of skipping
                // the entry.
                if (description != null){
                    newsItem.setDescription(description.text().trim());
                }

                //dohvati datum objave
                newsItem.setPubDate(newsElement
                        .select("div[class=label margin-y-1]")
                        .first().text().trim());

                // Entries keep the page's document order.
                newsItems.add(newsItem);
            }
        }catch (IOException e){
            // An IOException leaves the list empty, which keeps the existing table rows.
            e.printStackTrace();
        }
        if (newsItems.size() > 0){
            //očisti bazu
            SQLiteDatabase database = HubbleNewsDb.getDatabase(mHubbleNews).getWritableDatabase();
            // All stored news rows are deleted, but only once at least one new entry was parsed.
            database.delete("hubble_news", null, null);
            //napuni bazu
            HubbleDbHelper newsBaza = new HubbleDbHelper(database, newsItems, 0);
            newsBaza.napuniNewsBazu();
            return true;
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        // Runs even after a failed download, so the activity shows the rows already stored.
        mHubbleNews.napuniNews();
        DialogHelper.dismissProgressDialog(mHubbleNews);
    }

}
