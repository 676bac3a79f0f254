/*
 * Runs the list screens for news, gallery and APOD with extra-large screen qualifiers, where the
 * layouts differ from a phone's. In portrait only a grid is shown, and a tap on a cell starts a
 * detail or viewer screen and stores the tapped index in that screen's item source. In landscape a
 * list sits beside a detail pane: a tap fills the pane and starts no screen, and moving the pane's
 * pager keeps the source index and the list's scroll position in step with it.
 */
package com.dravetro.hubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravetro.hubble.activities.HubbleAPOD;
import com.dravetro.hubble.activities.HubbleAPODImages;
import com.dravetro.hubble.activities.HubbleGallery;
import com.dravetro.hubble.activities.HubbleGalleryImages;
import com.dravetro.hubble.activities.HubbleNews;
import com.dravetro.hubble.activities.HubbleNewsDetails;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.start.HubbleStart;
import com.dravetro.hubble.utility.APODItemSource;
import com.dravetro.hubble.utility.GalleryItemSource;
import com.dravetro.hubble.utility.HubbleUtility;
import com.dravetro.hubble.utility.NewsItemSource;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LargeScreenTest extends AppTestBase {

    /** Taps the grid's cell at the position and returns the class of the screen it starts. */
    private static String tapCell(Activity screen, GridView grid, int position) throws Exception {
        // getChildAt counts only the cells on screen, so the first visible position is subtracted
        // from the adapter position.
        HubbleStart.tap(grid.getChildAt(position - grid.getFirstVisiblePosition()));
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    /** Fails when a cell of the grid lies over another, as a row does that starts too high. */
    private static void assertCellsApart(GridView grid) {
        // Compares every pair of cells on screen, using their layout bounds, so that any two cells
        // that overlap fail the test.
        for (int i = 0; i < grid.getChildCount(); i++) {
            for (int j = i + 1; j < grid.getChildCount(); j++) {
                View a = grid.getChildAt(i);
                View b = grid.getChildAt(j);
                assertFalse(i + " over " + j, Rect.intersects(new Rect(a.getLeft(), a.getTop(), a.getRight(), a.getBottom()),
                        new Rect(b.getLeft(), b.getTop(), b.getRight(), b.getBottom())));
            }
        }
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void gridAloneOpensTheViewerOrTheStory() throws Exception {
        HubbleNews news = start(HubbleNews.class);
        assertTrue(HubbleUtility.isTablet(news));
        // On a tablet in portrait the news screen has no list fragment, only the grid.
        assertNull(news.mNewsListFragment);
        GridView newsGrid = fragmentView(news, R.id.hubble_newsGrid);
        // The grid has 12 entries, with a banner at 2, like the phone's news list.
        assertEquals(12, newsGrid.getCount());
        assertTrue(newsGrid.getItemAtPosition(2) instanceof AdView);
        assertCellsApart(newsGrid);
        // The banner view itself is the grid's third cell, not a copy of it inside a wrapper.
        assertSame(newsGrid.getChildAt(2), ((View) newsGrid.getItemAtPosition(2)).getParent());
        assertEquals(HubbleNewsDetails.class.getName(), tapCell(news, newsGrid, 3));
        // The stored index is the grid position that was tapped, 3.
        assertEquals(3, NewsItemSource.INSTANCE.getItemIndex());

        HubbleGallery gallery = start(HubbleGallery.class);
        GridView galleryGrid = fragmentView(gallery, R.id.hubble_galleryGrid);
        // The gallery grid shows the 40 pictures of page 1 with no banner cells.
        assertEquals(40, galleryGrid.getCount());
        assertCellsApart(galleryGrid);
        assertEquals(HubbleGalleryImages.class.getName(), tapCell(gallery, galleryGrid, 1));
        assertEquals(1, GalleryItemSource.INSTANCE.getItemIndex());

        HubbleAPOD apod = start(HubbleAPOD.class);
        GridView apodGrid = fragmentView(apod, R.id.hubble_apodGrid);
        assertEquals(31, apodGrid.getCount());
        assertCellsApart(apodGrid);
        assertEquals(HubbleAPODImages.class.getName(), tapCell(apod, apodGrid, 4));
        assertEquals(4, APODItemSource.INSTANCE.getItemIndex());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void twoPanesShowTheTappedItemBesideTheListAndFollowTheDetail() throws Exception {
        HubbleNews news = start(HubbleNews.class);
        RecyclerView newsList = news.mNewsListFragment.getRecyclerView();
        HubbleStart.tap(newsList.findViewHolderForAdapterPosition(1).itemView);
        // In two-pane mode the tap starts no screen; the story is shown in the detail pane beside
        // the list.
        assertNull(shadowOf(news).getNextStartedActivity());
        String page = HubbleStart.webPage(fragmentView(news, R.id.hubble_newsDetails));
        assertTrue(page, page.contains("Twin lobes of gas"));
        assertEquals("A Cosmic Butterfly Spreads Its Wings",
                ((NewsItem) NewsItemSource.INSTANCE.getItemByIndex()).getTitle());
        // A news details screen created on this landscape tablet finishes itself at once.
        assertTrue(Robolectric.buildActivity(HubbleNewsDetails.class).create().get().isFinishing());

        HubbleGallery gallery = start(HubbleGallery.class);
        RecyclerView galleryList = gallery.mGalleryListFragment.getRecyclerView();
        ViewPager galleryImage = fragmentView(gallery, R.id.hubble_galleryImage);
        HubbleStart.tap(galleryList.findViewHolderForAdapterPosition(1).itemView);
        assertNull(shadowOf(gallery).getNextStartedActivity());
        assertEquals(1, galleryImage.getCurrentItem());
        // Moving the pager to picture 30 sets the source index to 30 and scrolls the list so that
        // the picture's row, banners counted, is on screen.
        galleryImage.setCurrentItem(30, false);
        HubbleStart.settle();
        assertEquals(30, GalleryItemSource.INSTANCE.getItemIndex());
        assertVisible(galleryList, gallery.calculatePositionInListWithAds(30));

        HubbleAPOD apod = start(HubbleAPOD.class);
        RecyclerView apodList = apod.mAPODListFragment.getRecyclerView();
        ViewPager apodImage = fragmentView(apod, R.id.hubble_apodImage);
        HubbleStart.tap(apodList.findViewHolderForAdapterPosition(1).itemView);
        assertNull(shadowOf(apod).getNextStartedActivity());
        assertEquals(1, apodImage.getCurrentItem());
        apodImage.setCurrentItem(25, false);
        HubbleStart.settle();
        assertEquals(25, APODItemSource.INSTANCE.getItemIndex());
        // The same link between pager and list holds on the APOD screen, here for picture 25.
        assertVisible(apodList, apod.calculatePositionInListWithAds(25));
    }

    private static void assertVisible(RecyclerView list, int position) {
        LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
        // The failure message shows the visible range and the position that was expected in it.
        assertTrue(rows.findFirstVisibleItemPosition() + ".." + rows.findLastVisibleItemPosition() + " " + position,
                rows.findFirstVisibleItemPosition() <= position && position <= rows.findLastVisibleItemPosition());
    }
}
