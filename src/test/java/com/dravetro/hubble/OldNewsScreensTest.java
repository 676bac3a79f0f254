/*
 * Robolectric tests for the news story screen and its picture viewer, driven as a user would drive
 * them. newsData opens the news list first, marks the second story as chosen through
 * NewsItemSource, and only then starts HubbleNewsData, whose three tabs tab() brings in. The first
 * test reads each tab's content and follows the share and home menu items. The second taps a
 * picture, builds the viewer from the intent that tap recorded, steps through the pictures both
 * ways, closes the viewer and opens it again.
 */
package com.dravetro.hubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravetro.hubble.activities.HubbleMainMenu;
import com.dravetro.hubble.activities.HubbleNews;
import com.dravetro.hubble.activities.HubbleNewsData;
import com.dravetro.hubble.activities.HubbleNewsImage;
import com.dravetro.hubble.start.HubbleStart;
import com.dravetro.hubble.utility.NewsItemSource;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OldNewsScreensTest extends AppTestBase {

    /** HubbleNewsData started by an intent once News has its list and the second story is chosen. */
    private HubbleNewsData newsData() throws Exception {
        start(HubbleNews.class);
        NewsItemSource.INSTANCE.setItemIndex(1);
        return start(HubbleNewsData.class);
    }

    /** The view of the tab at the position, once a tap on the tab has brought it in. */
    private static android.view.View tab(HubbleNewsData data, int position) throws Exception {
        TabLayout tabs = data.findViewById(R.id.pager_tab_strip);
        // Tapping the tab's own view, rather than setting the pager, also checks that the tab
        // strip drives the pager, which the assert below confirms.
        HubbleStart.tap(tabs.getTabAt(position).view);
        ViewPager pager = data.findViewById(R.id.viewpager);
        assertEquals(position, pager.getCurrentItem());
        pager.computeScroll(); // the frame that ends its slide, which Robolectric does not draw
        // instantiateItem serves here only to reach the fragment the pager holds at that position,
        // whose view carries the tab's widgets.
        return ((Fragment) pager.getAdapter().instantiateItem(pager, position)).getView();
    }

    @Test
    public void newsDataShowsIntroImagesAndStoryAndShares() throws Exception {
        HubbleNewsData data = newsData();
        TabLayout tabs = data.findViewById(R.id.pager_tab_strip);
        // Tabs run Intro, Images, Story, which is why tab() is called with 0, 1 and 2 below.
        assertEquals("Intro", tabs.getTabAt(0).getText().toString());
        assertEquals("Images", tabs.getTabAt(1).getText().toString());
        assertEquals("Story", tabs.getTabAt(2).getText().toString());

        android.view.View intro = tab(data, 0);
        assertEquals("A Cosmic Butterfly Spreads Its Wings",
                ((TextView) intro.findViewById(R.id.news_intro_pager_title)).getText().toString());
        assertEquals("2026-12-11", ((TextView) intro.findViewById(R.id.news_intro_pager_date)).getText().toString());
        assertTrue(((TextView) intro.findViewById(R.id.news_intro_pager_description)).getText().toString()
                .contains("A planetary nebula sheds its outer layers."));
        assertNotNull(((ImageView) intro.findViewById(R.id.news_intro_pager_image)).getDrawable());

        GridView images = tab(data, 1).findViewById(R.id.news_images_grid);
        // The stub server's story page has four thumbnail divs, but the first holds no img, so
        // only the three pictures reach the grid.
        assertEquals(3, images.getCount());
        TextView first = images.getChildAt(0).findViewById(R.id.news_images_grid_descr);
        assertEquals("Picture 1 of A Cosmic Butterfly Spreads Its Wings", first.getText().toString());

        WebView story = tab(data, 2).findViewById(R.id.news_story_pager_description);
        String page = HubbleStart.webPage(story);
        // page doubles as the assertion message, so a failure shows what the WebView was given.
        assertTrue(page, page.contains("Twin lobes of gas") && !page.contains("NASA footer"));

        menu(data, R.id.news_data_menu_share);
        // The started intent carries the share intent under EXTRA_INTENT, as a chooser does, and
        // that inner intent holds the story link.
        Intent share = shadowOf(data).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // Item index 1 is the second entry, and NasaStubServer numbers its story links from 1,
        // hence story-2.
        assertEquals("https://science.nasa.gov/missions/hubble/story-2/", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(data).clickMenuItem(android.R.id.home);
        assertEquals(HubbleMainMenu.class.getName(), shadowOf(data).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newsImageOpensAtTheTappedPictureWrapsAroundGoesBackAndOpensAgain() throws Exception {
        HubbleNewsData data = newsData();
        GridView images = tab(data, 1).findViewById(R.id.news_images_grid);
        HubbleStart.tap(images.getChildAt(2));
        Intent opened = shadowOf(data).getNextStartedActivity();
        assertEquals(2, opened.getIntExtra("index", -1));
        // Robolectric records started activities without launching them, so the viewer is built by
        // hand from the recorded intent.
        HubbleNewsImage viewer = Robolectric.buildActivity(HubbleNewsImage.class, opened).setup().get();
        HubbleStart.settle();
        ViewPager pager = fragmentView(viewer, R.id.hubble_newsImage);
        assertEquals(2, pager.getCurrentItem());
        // With three pictures, right from the last (2) wraps to 0, left from 0 wraps back to 2,
        // and a further left gives 1.
        menu(viewer, R.id.news_images_menu_right);
        assertEquals(0, pager.getCurrentItem());
        menu(viewer, R.id.news_images_menu_left);
        assertEquals(2, pager.getCurrentItem());
        menu(viewer, R.id.news_images_menu_left);
        assertEquals(1, pager.getCurrentItem());
        menu(viewer, R.id.news_images_menu_restore);
        assertTrue(viewer.isFinishing());

        // The news screen's grid must still answer taps after the viewer has closed, and the new
        // viewer again holds all three pictures.
        HubbleStart.tap(images.getChildAt(0));
        HubbleNewsImage again = Robolectric.buildActivity(HubbleNewsImage.class, shadowOf(data).getNextStartedActivity()).setup().get();
        assertEquals(3, ((ViewPager) fragmentView(again, R.id.hubble_newsImage)).getAdapter().getCount());
    }
}
