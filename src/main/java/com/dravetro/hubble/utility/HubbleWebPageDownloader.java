package com.dravetro.hubble.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.WebView;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class HubbleWebPageDownloader
{
    private SQLiteDatabase db;
    private static final String emptyPage = "<html><body style=\"background-color:black; color:white;\">" +
                                            "Page doesn't exist." +
                                            "</body></html>";
    private static final String webPageLoading = "<html><body style=\"background-color:black; color:white;\">" +
                                                 "Loading..." +
                                                 "</body></html>";
    public HubbleWebPageDownloader(Context context)
    {
        this.db = HubbleNewsDb.getDatabase(context).getWritableDatabase();
    }

    public void download(String url, WebView webView) {
        if (url == null) {
            webView.loadUrl(null);
            return;
        }
        if (cancelPotentialDownload(url, webView)) {
            WebViewDownloaderTask apt = new WebViewDownloaderTask(webView);
            DownloadedUrl url_place = new DownloadedUrl(apt);
            webView.setBackgroundDrawable(url_place);
            apt.execute(url);
        }
    }

    public static boolean cancelPotentialDownload(String url, WebView webView) {
        WebViewDownloaderTask webViewDownloaderTask = getWebViewDownloaderTask(webView);
        if (webViewDownloaderTask != null) {
            String urlFromWebView = webViewDownloaderTask.url;
            if ((urlFromWebView == null) || (!urlFromWebView.equals(url))) {
                webViewDownloaderTask.cancel(true);
            }
            else
            {
                // The same URL is already being downloaded.
                return false;
            }
        }
        return true;
    }

    private static WebViewDownloaderTask getWebViewDownloaderTask(WebView webView) {
        if (webView != null) {
            Drawable drawable = webView.getBackground();
            if (drawable instanceof DownloadedUrl) {
                DownloadedUrl downloadedDrawable = (DownloadedUrl)drawable;
                return downloadedDrawable.getWebViewDownloaderTask();
            }
        }
        return null;
    }

    static class DownloadedUrl extends ColorDrawable {
        private final WeakReference<WebViewDownloaderTask> webViewDownloaderTaskReference;

        public DownloadedUrl(WebViewDownloaderTask webViewDownloaderTask) {
            super(Color.BLACK);
            webViewDownloaderTaskReference =
                    new WeakReference<WebViewDownloaderTask>(webViewDownloaderTask);
        }

        public WebViewDownloaderTask getWebViewDownloaderTask() {
            return webViewDownloaderTaskReference.get();
        }
    }

    class WebViewDownloaderTask extends AsyncTask<String, Void, String> {
        private final WeakReference<WebView> webViewReference;
        private String url;

        public WebViewDownloaderTask(WebView webView) {
            webViewReference = new WeakReference<>(webView);
        }

        @Override
        // Actual download method, run in the task thread
        protected String doInBackground(String... params) {
            this.url = params[0];
            String webpage = newsWebpageDownload(url);
            if(webpage == null)
            {
                // Shown, but neither stored nor cached, so a page saved before stays
                return emptyPage;
            }
            // Write to DB
            ContentValues values = new ContentValues(1);
            values.put("webpage", webpage);
            String[] arg = {url};
            db.update("hubble_news", values, "link_url = ?", arg);
            return webpage;
        }

        @Override
        // Once the webpage is downloaded, setup a webview
        // (unless this AsyncTask has been cancelled)
        protected void onPostExecute(String html) {
            if (isCancelled()) {
                html = null;
            }
            if (!emptyPage.equals(html)) {
                addStringToCache(url, html);
            }
            if (webViewReference != null) {
                WebView webView = webViewReference.get();
                WebViewDownloaderTask webViewDownloaderTask = getWebViewDownloaderTask(webView);
                // Change webview only if this process is still associated with it
                if (this == webViewDownloaderTask) {
                    webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
                }
            }
        }

        @Override
        // Shows a loading page before the download starts
        protected void onPreExecute() {
            if (webViewReference != null) {
                WebView webView = webViewReference.get();
                WebViewDownloaderTask webViewDownloaderTask = getWebViewDownloaderTask(webView);
                // Change HTML only if this process is still associated with it
                if (this == webViewDownloaderTask) {
                    webView.loadDataWithBaseURL(null, webPageLoading, "text/html", "utf-8", null);
                }
            }
        }
    }

    String newsWebpageDownload(String urlString)
    {
        HttpURLConnection urlConnection = null;
        Elements linksOnPage;
        Document doc = null;
        try
        {
            try
            {
                URL url = new URL(urlString);
                urlConnection = (HttpURLConnection)url.openConnection();
                doc = Jsoup.parse(urlConnection.getInputStream(), "utf8", "https://science.nasa.gov/missions/hubble/");
                doc.select("header").forEach(e -> e.remove());
                linksOnPage = doc.select("div[class^=hds-secondary-navigation-wrapper]");
                if(!linksOnPage.isEmpty())
                {
                    Element secondaryNav = linksOnPage.first();
                    secondaryNav.remove();
                }
                linksOnPage = doc.select("div[class=desktop:grid-col-3 desktop:padding-right-5 desktop:padding-left-3 padding-top-3]");
                if(!linksOnPage.isEmpty())
                {
                    Element leftBar = linksOnPage.first();
                    leftBar.remove();
                }
                linksOnPage = doc.select("div[class^=hds-social-media]");
                if(!linksOnPage.isEmpty())
                {
                    Element facebookDiv = linksOnPage.first();
                    facebookDiv.remove();
                }
                linksOnPage = doc.select("div[class^=nasa-gb-align-full]");
                if(!linksOnPage.isEmpty())
                {
                    Element nextPreviousDiv = linksOnPage.first();
                    nextPreviousDiv.remove();
                }
                linksOnPage = doc.select("div[class^=hds-topic-cards]");
                if(!linksOnPage.isEmpty())
                {
                    Element moreHubbleSiteDiv = linksOnPage.first();
                    moreHubbleSiteDiv.remove();
                }
                linksOnPage = doc.select("footer");
                if(!linksOnPage.isEmpty())
                {
                    Element comments = linksOnPage.first().nextElementSibling();
                    if(comments != null){
                        comments.remove();
                    }
                    Element footer = linksOnPage.first();
                    footer.remove();
                }
            }
            catch (MalformedURLException mue)
            {
                mue.printStackTrace();
            }
            catch (IOException ioe)
            {
                ioe.printStackTrace();
            }
            finally
            {
                if (urlConnection != null)
                {
                    urlConnection.disconnect();
                }
            }
            return doc.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    private static final int HARD_CACHE_CAPACITY = 10;

    private static final HashMap<String, String> sHardStringCache =
            new LinkedHashMap<String, String>(HARD_CACHE_CAPACITY / 2, 0.75f, true) {
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, String> eldest) {
                    if (size() > HARD_CACHE_CAPACITY) {
                        // Entries push-out of hard reference cache are transferred to soft reference cache
                        sSoftStringCache.put(eldest.getKey(), new SoftReference<String>(eldest.getValue()));
                        return true;
                    } else
                        return false;
                }
            };

    /**
     * When hard reference cache is full, pushes the oldest entry to this soft reference cache. This
     * cache allows the GC to reclaim entries, but keeps HTML strings removed from the hard
     * reference cache available while they are still referenced.
     */
    private final static ConcurrentHashMap<String, SoftReference<String>> sSoftStringCache =
            new ConcurrentHashMap<String, SoftReference<String>>(HARD_CACHE_CAPACITY / 2);

    /**
     * Adds this HTML to the hard reference cache.
     * @param url The URL associated with the HTML code.
     * @param html The HTML String to store.
     */
    public void addStringToCache(String url, String html) {
        if(html != null) {
            // Add HTML to cache
            synchronized (sHardStringCache) {
                sHardStringCache.put(url, html);
            }
        }
    }

    /**
     * @param url The URL of the page whose HTML code will be retrieved from the cache.
     * @return The cached HTML code for this URL, or null if the HTML code is not cached.
     */
    public static String getStringFromCache(String url)
    {
        // First try the hard reference cache
        synchronized (sHardStringCache) {
            final String html = sHardStringCache.get(url);
            if (html != null) {
                // If HTML code is found, put at the top of the list to mark as recently used code
                sHardStringCache.remove(url);
                sHardStringCache.put(url, html);
                return html;
            }
        }

        // Then try the soft reference cache
        SoftReference<String> htmlReference = sSoftStringCache.get(url);
        if (htmlReference != null) {
            final String html = htmlReference.get();
            if (html != null) {
                return html;
            } else {
                //remove dead entry from the HashMap
                sSoftStringCache.remove(url);
            }
        }

        return null;
    }

    public void clearCache() {
        sHardStringCache.clear();
        sSoftStringCache.clear();
    }

    private static final int DELAY_BEFORE_PURGE = 10 * 60 * 1000; // in milliseconds

    // Handler that clears the caches after a delay
    private final Handler purgeHandler = new Handler();

    private final Runnable purger = new Runnable() {
        @Override
        public void run() {
            clearCache();
        }
    };

    /**
     * Allow a new delay before the automatic cache clear is done.
     */
    public void resetPurgeTimer() {
        purgeHandler.removeCallbacks(purger);
        purgeHandler.postDelayed(purger, DELAY_BEFORE_PURGE);
    }
}
