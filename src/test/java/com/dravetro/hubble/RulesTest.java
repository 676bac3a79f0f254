/*
 * Checks that call the app's helpers directly, without screens: positions in lists with banners,
 * the URL and date helpers, the three table fillers, the background task class, and the story page
 * cache with its saved-page fallback. Each database test writes through HubbleDbHelper, then
 * counts or reads the rows back with plain SQL. The task and download tests call
 * HubbleStart.settle before asserting, as their asserts expect the background work and its result
 * on the main thread to be done.
 */
package com.dravetro.hubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import com.dravetro.hubble.activities.HubbleAPOD;
import com.dravetro.hubble.activities.HubbleGallery;
import com.dravetro.hubble.model.APODItem;
import com.dravetro.hubble.model.GalleryItem;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.start.HubbleStart;
import com.dravetro.hubble.utility.HubbleAPODDb;
import com.dravetro.hubble.utility.HubbleAsyncTask;
import com.dravetro.hubble.utility.HubbleDbHelper;
import com.dravetro.hubble.utility.HubbleGalleryDb;
import com.dravetro.hubble.utility.HubbleNewsDb;
import com.dravetro.hubble.utility.HubbleUtility;
import com.dravetro.hubble.utility.HubbleWebPageDownloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;

/** The rules that the screens rest on: list positions, URLs and dates, tables, tasks, the page cache. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    /**
     * Reads the single number that a query like SELECT COUNT(*) returns, from the first column of
     * the first row; the query must yield a row, as COUNT always does.
     */
    private static long count(SQLiteDatabase db, String sql) {
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        long n = cursor.getLong(0);
        cursor.close();
        return n;
    }

    private static NewsItem news(String title, String link, String date, String description) {
        NewsItem item = new NewsItem();
        item.setTitle(title);
        item.setLink(link);
        item.setPubDate(date);
        item.setDescription(description);
        return item;
    }

    @Test
    public void listPositionsSkipEveryBannerBothWays() {
        // get() without setup gives activities whose onCreate has not run, which is enough because
        // only their position arithmetic is used.
        HubbleGallery gallery = Robolectric.buildActivity(HubbleGallery.class).get();
        HubbleAPOD apod = Robolectric.buildActivity(HubbleAPOD.class).get();
        int last = -1;
        for (int item = 0; item < 200; item++) {
            int position = gallery.calculatePositionInListWithAds(item);
            // Position 2 of every eight (2, 10, 18, ...) is a banner slot and must never hold an
            // item.
            assertNotEquals("item " + item + " on a banner slot", 2, position % 8);
            // Holds only when the step from the last position is 1 or 2; for example item 2
            // follows position 1 and, since 2 is a banner slot, must land at 3.
            assertEquals(last + (position - last == 2 ? 2 : 1), position);
            // The reverse mapping must give the item back, and the APOD screen must agree with the
            // gallery both ways.
            assertEquals(item, gallery.calculatePositionInListWithoutAds(position));
            assertEquals(position, apod.calculatePositionInListWithAds(item));
            assertEquals(item, apod.calculatePositionInListWithoutAds(position));
            last = position;
        }
    }

    @Test
    public void urlsAndDatesAsTheListsAndTheApiTakeThem() throws Exception {
        // Each srcset form the pages use (a list with widths, one with a density, a bare URL) must
        // reduce to the URL with no query or descriptor.
        assertEquals("https://x/a.png", HubbleUtility.getBaseUrl("https://x/a.png?w=300 300w, https://x/a.png?w=600 600w"));
        assertEquals("https://x/b.jpg", HubbleUtility.getBaseUrl("https://x/b.jpg 2x"));
        assertEquals("https://x/c.jpg", HubbleUtility.getBaseUrl("https://x/c.jpg"));
        SimpleDateFormat list = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
        // A string the format cannot parse gives null rather than an exception.
        assertNull(HubbleUtility.stringToDatum("soon", null, list));
        long millis = HubbleUtility.stringToDatum("Dec 15, 2026", null, list).getTimeInMillis();
        assertEquals("2026-12-15", HubbleUtility.formatMillisToYyyyMmDdOld(millis));
        // Only the shape is checked, as the value depends on today's date.
        assertTrue(HubbleUtility.getFormattedDateWithOffset(-30).matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void newsRowsAreKeptOncePerLinkWithCleanTextAndAFallbackTime() {
        SQLiteDatabase db = HubbleNewsDb.getDatabase(context()).getWritableDatabase();
        long before = System.currentTimeMillis();
        new HubbleDbHelper(db, Arrays.asList(
                news("Late &#8211; news", "https://x/1", "someday", "line one\nline two"),
                news("Dated", "https://x/2", "Dec 15, 2026", ""),
                news("Dated again", "https://x/2", "Dec 16, 2026", "")), 0).napuniNewsBazu();
        assertEquals(2, count(db, "SELECT COUNT(*) FROM hubble_news"));
        Cursor row = db.rawQuery("SELECT title, description, timestamp FROM hubble_news ORDER BY link_url", null);
        row.moveToFirst();
        assertEquals("Late - news", row.getString(0));
        // The newline is stored as a space and the text gains two leading spaces.
        assertEquals("  line one line two", row.getString(1));
        // someday cannot be parsed, so the row's time falls back to one taken during the insert,
        // between before and now.
        assertTrue(row.getLong(2) >= before && row.getLong(2) <= System.currentTimeMillis());
        row.moveToNext();
        assertEquals("Dated", row.getString(0));
        assertEquals("2026-12-15", HubbleUtility.formatMillisToYyyyMmDdOld(row.getLong(2)));
        row.close();
    }

    @Test
    public void apodRowsNeedAPictureAndGalleryRowsALink() {
        SQLiteDatabase apod = HubbleAPODDb.getDatabase(context()).getWritableDatabase();
        new HubbleDbHelper(apod, Arrays.asList(
                new APODItem("2026-12-01", "video", "", "No picture", "", "l0"),
                new APODItem("2026-12-02", "e", "https://x/p.png", "Picture", "t", "l1"),
                new APODItem("2026-12-03", "e", "https://x/p.png", "Same picture", "t", "l2")), 1).napuniAPODBazu();
        assertEquals(1, count(apod, "SELECT COUNT(*) FROM apod_items"));

        SQLiteDatabase gallery = HubbleGalleryDb.getDatabase(context()).getWritableDatabase();
        new HubbleDbHelper(gallery, Arrays.asList(
                new GalleryItem("A", "https://x/a.png", "a", "", "https://x/a/", 1, 1),
                new GalleryItem("A again", "https://x/a.png", "a", "", "https://x/a/", 1, 2),
                new GalleryItem("B", "https://x/b.png", "b", "", "", 1, 3)), 2).napuniGalleryBazu();
        // Of three gallery items, the first two repeating one image and link and the last with an
        // empty fifth field, two rows remain.
        assertEquals(2, count(gallery, "SELECT COUNT(*) FROM gallery_images"));
    }

    @Test
    public void aTaskRunsOnceInTheBackgroundAndReportsOnTheMainThreadUnlessCancelled() throws Exception {
        final Thread[] threads = new Thread[2];
        final String[] posted = new String[1];
        HubbleAsyncTask<String, Void, String> task = new HubbleAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... words) {
                threads[0] = Thread.currentThread();
                return words[0] + words[1];
            }

            @Override
            protected void onPostExecute(String result) {
                threads[1] = Thread.currentThread();
                posted[0] = result;
            }
        };
        task.execute("a", "b");
        try {
            // A task runs only once: a second execute on the same object throws
            // IllegalStateException, as Android's AsyncTask does.
            task.execute("c", "d");
            fail("a second execute must throw");
        } catch (IllegalStateException expected) {
            // as its callers expect
        }
        HubbleStart.settle();
        assertEquals("ab", posted[0]);
        assertEquals(HubbleAsyncTask.Status.FINISHED, task.getStatus());
        // doInBackground must have run off the main thread and onPostExecute on the main looper's
        // thread.
        assertNotEquals(Looper.getMainLooper().getThread(), threads[0]);
        assertEquals(Looper.getMainLooper().getThread(), threads[1]);

        posted[0] = null;
        HubbleAsyncTask<String, Void, String> cancelled = new HubbleAsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... words) {
                return "late";
            }

            @Override
            protected void onPostExecute(String result) {
                posted[0] = result;
            }
        };
        cancelled.execute();
        // Cancelled right after execute, whether or not doInBackground has already returned, the
        // task must never hand late to onPostExecute.
        cancelled.cancel(true);
        HubbleStart.settle();
        assertNull(posted[0]);
    }

    @Test
    public void storyPagesOutOfTheHardCacheStayReachable() {
        HubbleWebPageDownloader pages = new HubbleWebPageDownloader(context());
        // Each of twelve pages must still be read back; adding goes through an instance but
        // reading is static, so the cache is shared rather than owned by one downloader.
        for (int i = 0; i < 12; i++) {
            pages.addStringToCache("https://x/" + i, "page " + i);
        }
        for (int i = 0; i < 12; i++) {
            assertEquals("page " + i, HubbleWebPageDownloader.getStringFromCache("https://x/" + i));
        }
        pages.clearCache();
        assertFalse(HubbleWebPageDownloader.getStringFromCache("https://x/0") != null);
    }

    @Test
    public void aStoryThatFailsToDownloadKeepsThePageSavedBefore() throws Exception {
        String link = "https://science.nasa.gov/missions/hubble/story-99/";
        SQLiteDatabase db = HubbleNewsDb.getDatabase(context()).getWritableDatabase();
        // A saved page goes in first, so the test can see whether the failed download overwrites
        // it.
        db.execSQL("INSERT INTO hubble_news (link_url, webpage) VALUES (?, ?)", new Object[]{link, "<p>saved</p>"});
        WebView view = new WebView(context());
        new HubbleWebPageDownloader(context()).download(link, view);
        HubbleStart.settle();
        // The failed download shows the not-found message rather than the saved page, leaves the
        // saved HTML in its row and caches nothing for the link.
        assertTrue(HubbleStart.webPage(view).contains("Page doesn't exist."));
        Cursor row = db.rawQuery("SELECT webpage FROM hubble_news WHERE link_url=?", new String[]{link});
        row.moveToFirst();
        assertEquals("<p>saved</p>", row.getString(0));
        row.close();
        assertNull(HubbleWebPageDownloader.getStringFromCache(link));
    }
}
