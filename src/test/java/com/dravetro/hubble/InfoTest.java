/*
 * Tests the info screen, which has a background image and three tabs that each hold a web page.
 * The test moves between tabs with a tap and with a swipe, and reads the current tab's page
 * through currentPage after each move. The home button closes the screen.
 */
package com.dravetro.hubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dravetro.hubble.activities.HubbleInfo;
import com.dravetro.hubble.start.HubbleStart;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest extends AppTestBase {

    /** The text of the page that the web view of the pager's current tab holds. */
    private static String currentPage(HubbleInfo info) {
        ViewPager pager = info.findViewById(R.id.viewpager);
        // The adapter gives back the fragment for the pager's current item, so the page is read
        // from the tab that is on screen.
        Fragment tab = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        WebView web = tab.getView().findViewById(R.id.webview);
        return HubbleStart.webPage(web);
    }

    @Test
    public void threeTabsEachWithItsPageByTapOrSwipeAndHomeCloses() throws Exception {
        HubbleInfo info = start(HubbleInfo.class);
        assertNotNull(((ImageView) info.findViewById(R.id.hubble_info_bckg1)).getDrawable());
        TabLayout tabs = info.findViewById(R.id.pager_tab_strip);
        assertEquals(3, tabs.getTabCount());
        ViewPager pager = info.findViewById(R.id.viewpager);
        assertTrue(currentPage(info).contains("About Hubble Center"));

        HubbleStart.tap(tabs.getTabAt(2).view);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(currentPage(info).contains("Welcome to the instructions page"));

        // A drag to the right turns the pager back one page, from tab 2 to tab 1, and that tab in
        // the strip becomes selected.
        swipeRight(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tabs.getTabAt(1).isSelected());
        assertTrue(currentPage(info).contains("Hubble's Name"));

        shadowOf(info).clickMenuItem(android.R.id.home);
        assertTrue(info.isFinishing());
    }

    /** A finger dragged across the view from its left side to its right. */
    private static void swipeRight(View view) throws Exception {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The drag runs across the middle height of the view, in window coordinates, because the
        // events are sent to the root view.
        float y = at[1] + view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        View root = view.getRootView();
        root.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + 20, y, 0));
        // Ten moves of 8% of the width, 10 ms apart, carry the finger from 20 px in to 80% of the
        // width, so the drag is long enough to turn the page.
        for (int step = 1; step <= 10; step++) {
            root.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE,
                    at[0] + 20 + step * view.getWidth() * 0.08f, y, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP,
                at[0] + 20 + view.getWidth() * 0.8f, y, 0));
        // Lets the pager finish its page change before the caller reads the page.
        HubbleStart.settle();
    }
}
