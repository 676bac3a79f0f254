/*
 * Tests the news list and story screens against the test server, with the shared list and database
 * emptied before each test. The tests cover the first download with its progress dialog and
 * banners, later visits that show the saved rows at once, offline behaviour and the refresh item.
 * A tapped story is opened through follow, and its page is checked for stripped parts, for being
 * saved in the database, and for being reused on the next visit, before share and home are
 * checked.
 */
package com.dravetro.hubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dravetro.hubble.activities.HubbleMainMenu;
import com.dravetro.hubble.activities.HubbleNews;
import com.dravetro.hubble.activities.HubbleNewsDetails;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.start.HubbleStart;
import com.dravetro.hubble.utility.HubbleNewsDb;
import com.dravetro.hubble.utility.NewsItemSource;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsTest extends AppTestBase {
    /**
     * Path prefix of the news list request; asked counts how often this test has fetched it.
     */
    private static final String LIST = "/mission/hubble/hubble-news/";

    @Test
    public void firstVisitDownloadsTheListNewestFirstWithBanners() throws Exception {
        HubbleNews news = start(HubbleNews.class);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The progress dialog is shown with the progress message while the list downloads, and it
        // is closed once the work settles.
        assertEquals(context().getString(R.string.dialog_progress), shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());

        List<Object> list = news.mNewsList;
        // Ten stories and two banners make 12 rows, with the banners at positions 2 and 10.
        assertEquals(12, list.size());
        assertTrue(list.get(2) instanceof AdView);
        assertTrue(list.get(10) instanceof AdView);
        NewsItem first = (NewsItem) list.get(0);
        assertEquals("Hubble Captures a Spiral in Bloom", first.getTitle());
        // Stories come newest first, from 2026-12-15 at the top down to 2026-10-22 in the last
        // row.
        assertEquals("2026-12-15", first.getPubDate());
        assertEquals("2026-12-11", ((NewsItem) list.get(1)).getPubDate());
        assertEquals("2026-10-22", ((NewsItem) list.get(11)).getPubDate());

        RecyclerView rows = news.mNewsListFragment.getRecyclerView();
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(0);
        // The first row's thumbnail has loaded, and the date is shown as visible text on the
        // screen.
        assertNotNull(((ImageView) row.itemView.findViewById(R.id.thumbNewsList)).getDrawable());
        assertTrue(HubbleStart.visibleTexts(news).contains("2026-12-15"));
    }

    @Test
    public void laterVisitShowsSavedListAtOnceAndRefreshesIt() throws Exception {
        // The first visit downloads the list and saves it; only the in-memory list is emptied
        // after it.
        start(HubbleNews.class).finish();
        NewsItemSource.INSTANCE.getItemList().clear();
        // Keeps the last dialog shown so far, so that a new progress dialog would show up as a
        // different object.
        Dialog firstVisits = ShadowDialog.getLatestDialog();
        HubbleNews again = Robolectric.buildActivity(HubbleNews.class).setup().get();
        // Read before settle, so the 12 rows must come from the saved list while the screen is set
        // up.
        assertEquals(12, again.mNewsList.size());
        HubbleStart.settle();
        assertSame("no progress dialog", firstVisits, ShadowDialog.getLatestDialog());
        // The refresh still runs in the background, which makes a second request for the list,
        // without a progress dialog.
        assertEquals(2, asked(LIST));
    }

    @Test
    public void offlineShowsSavedRowsWithoutDownload() throws Exception {
        start(HubbleNews.class).finish();
        offline();
        HubbleNews again = start(HubbleNews.class);
        assertEquals(12, again.mNewsList.size());
        // Offline with saved rows, the screen shows them, sends no new request and shows no
        // no-internet dialog.
        assertEquals(1, asked(LIST));
        assertNull(dialog(again, R.string.dialog_no_internet));
    }

    @Test
    public void offlineWithoutRowsAsksAndOkClosesTheScreen() throws Exception {
        offline();
        HubbleNews news = start(HubbleNews.class);
        assertEquals(0, asked(LIST));
        AlertDialog alert = (AlertDialog) dialog(news, R.string.dialog_no_internet).getDialog();
        // Pressing OK on the no-internet dialog closes the news screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HubbleStart.settle();
        assertTrue(news.isFinishing());
    }

    @Test
    public void menuRefreshDownloadsAgainAndOfflineAsks() throws Exception {
        HubbleNews news = start(HubbleNews.class);
        menu(news, R.id.news_menu_refresh);
        menu(news, R.id.news_menu_refresh);
        // Each of the two refreshes fetches the list once more, on top of the first visit's
        // request, which makes 3.
        assertEquals(3, asked(LIST));
        assertEquals(12, news.mNewsList.size());
        offline();
        menu(news, R.id.news_menu_refresh);
        // Offline, a refresh sends no request and shows the no-internet dialog.
        assertEquals(3, asked(LIST));
        assertNotNull(dialog(news, R.string.dialog_no_internet));
    }

    @Test
    public void tapOpensTheStoryStrippedSavedAndCachedShareSendsItsLinkHomeTheMenu() throws Exception {
        HubbleNews news = start(HubbleNews.class);
        RecyclerView rows = news.mNewsListFragment.getRecyclerView();
        HubbleStart.tap(rows.findViewHolderForAdapterPosition(1).itemView);
        Intent opened = shadowOf(news).getNextStartedActivity();
        assertEquals(HubbleNewsDetails.class.getName(), opened.getComponent().getClassName());

        // Row 1 is the second story, story-2; its screen is started through follow from a screen
        // that has asked for the opened intent.
        HubbleNewsDetails details = (HubbleNewsDetails) HubbleStart.follow(newsWith(opened));
        String page = HubbleStart.webPage(fragmentView(details, R.id.hubble_newsDetails));
        String link = "https://science.nasa.gov/missions/hubble/story-2/";
        assertTrue(page, page.contains("Twin lobes of gas"));
        // Each of these parts of the page must be removed before the story is shown.
        for (String removed : new String[]{"NASA header", "Secondary navigation", "Left bar", "Social links",
                "Full-width block", "Topic cards", "NASA footer", "After the footer"}) {
            assertFalse(removed, page.contains(removed));
        }
        // The page that is shown must be the same text that is saved in the database under the
        // story's link.
        Cursor saved = HubbleNewsDb.getDatabase(context()).getReadableDatabase().rawQuery(
                "SELECT webpage FROM hubble_news WHERE link_url=?", new String[]{link});
        saved.moveToFirst();
        assertEquals(page, saved.getString(0));
        saved.close();

        HubbleNewsDetails again = (HubbleNewsDetails) HubbleStart.follow(newsWith(opened));
        assertEquals(page, HubbleStart.webPage(fragmentView(again, R.id.hubble_newsDetails)));
        // A second visit shows the same page and sends no new request, so the story was fetched
        // only once.
        assertEquals(1, asked("/missions/hubble/story-2/"));

        menu(again, R.id.news_data_menu_share);
        Intent chooser = shadowOf(again).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(again).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(again).getNextStartedActivity();
        assertEquals(HubbleMainMenu.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** A screen that has asked for the intent, so that HubbleStart.follow starts it. */
    private static android.app.Activity newsWith(Intent intent) {
        // Built without being set up, this screen only records the startActivity call for follow.
        android.app.Activity from = Robolectric.buildActivity(HubbleNews.class).get();
        from.startActivity(intent);
        return from;
    }
}
