/*
 * Drives the APOD list and its picture viewer under Robolectric against the stub server that
 * AppTestBase provides, checking the requests, the saved table, the list with banners mixed in,
 * and the viewer's menu actions. Screens open through start, or through openAt, which taps a row
 * and follows the started activity via HubbleStart. Its settle lets downloads finish before the
 * asserts run. Tests read and change APODItemSource.INSTANCE's list, so clearing it while offline
 * makes the next screen refill it from the saved table.
 */
package com.dravetro.hubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dravetro.hubble.activities.HubbleAPOD;
import com.dravetro.hubble.activities.HubbleAPODImages;
import com.dravetro.hubble.activities.HubbleMainMenu;
import com.dravetro.hubble.fragments.APODImageFragment;
import com.dravetro.hubble.model.APODItem;
import com.dravetro.hubble.start.HubbleStart;
import com.dravetro.hubble.utility.APODItemSource;
import com.dravetro.hubble.utility.HubbleAPODDb;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class APODTest extends AppTestBase {
    private static final String API = "/planetary/apod";

    /**
     * Tests call clear and set on this result and expect the screens to see the change.
     */
    private static List<APODItem> items() {
        return APODItemSource.INSTANCE.getItemList();
    }

    /** The viewer opened by a tap on the list's row at the position. */
    private static HubbleAPODImages openAt(int position) throws Exception {
        HubbleAPOD apod = start(HubbleAPOD.class);
        RecyclerView rows = apod.mAPODListFragment.getRecyclerView();
        // Scrolling and then settling lets the layout run, so the row has a view holder; a row not
        // laid out gives none.
        rows.scrollToPosition(position);
        HubbleStart.settle();
        // The position counts banner slots too. With a banner at slot 2, openAt(3) opens picture 2
        // and openAt(1) opens picture 1.
        HubbleStart.tap(rows.findViewHolderForAdapterPosition(position).itemView);
        return (HubbleAPODImages) HubbleStart.follow(apod);
    }

    /** The page of the viewer's pager that shows now. */
    private static View page(HubbleAPODImages viewer) {
        ViewPager pager = fragmentView(viewer, R.id.hubble_apodImage);
        // ViewPager keeps neighbouring pages as children. The one showing has its left edge at the
        // pager's scroll offset: for pages 360 wide, page 2 sits at left 720 when scrollX is 720.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no page shows");
    }

    private static int shown(HubbleAPODImages viewer) {
        // The position is an index into items(), not a list slot.
        return ((APODImageFragment) viewer.getSupportFragmentManager().findFragmentById(R.id.hubble_apodImage)).getPosition();
    }

    @Test
    public void firstVisitAsksTheApiSavesAndListsNewestFirst() throws Exception {
        HubbleAPOD apod = start(HubbleAPOD.class);
        // The dialog was made with the app's progress message, but it has closed by the time start
        // returns.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(apod.getString(R.string.dialog_progress), shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());
        String asked = server.requests().stream().filter(r -> r.startsWith(API)).findFirst().get();
        // The request sends start_date as today minus 30 days, so the 31 rows asserted below are
        // the days from that date through today.
        assertEquals(API + "?api_key=" + apod.getString(R.string.nasa_api_key) + "&start_date="
                + LocalDate.now().minusDays(30), asked);

        Cursor rows = HubbleAPODDb.getDatabase(apod).getReadableDatabase().rawQuery("SELECT date FROM apod_items", null);
        assertEquals(31, rows.getCount());
        rows.close();
        assertEquals(LocalDate.now().toString(), items().get(0).getDate());
        assertEquals(LocalDate.now().minusDays(30).toString(), items().get(30).getDate());
        List<Object> list = apod.getAPODListWithAds();
        // 31 pictures plus 5 banners make 36 slots. Banners stand at slot 2 and every 8th slot
        // after it: 2, 10, 18, 26, 34.
        assertEquals(36, list.size());
        for (int slot = 2; slot < list.size(); slot += 8) {
            assertTrue("banner at " + slot, list.get(slot) instanceof AdView);
        }
        View first = apod.mAPODListFragment.getRecyclerView().findViewHolderForAdapterPosition(0).itemView;
        assertEquals(items().get(0).getTitle(), ((TextView) first.findViewById(R.id.titleAPODList)).getText().toString());
        assertEquals(LocalDate.now().toString(), ((TextView) first.findViewById(R.id.pubDateAPODList)).getText().toString());
        assertNotNull(((ImageView) first.findViewById(R.id.thumbAPODList)).getDrawable());
    }

    @Test
    public void laterVisitsOfflineRulesAndRefreshWithItsSpinner() throws Exception {
        // Each online visit asks the API again, so two starts count two requests.
        start(HubbleAPOD.class);
        HubbleAPOD again = start(HubbleAPOD.class);
        assertEquals(2, asked(API));
        Toolbar bar = again.findViewById(R.id.toolbar);
        // While the refresh runs, its item gives way to the spinner item. After settle the two
        // swap back, and a third request has been made.
        bar.getMenu().performIdentifierAction(R.id.gallery_menu_refresh, 0);
        assertTrue(bar.getMenu().findItem(R.id.gallery_menu_refresh_progress).isVisible());
        HubbleStart.settle();
        assertFalse(bar.getMenu().findItem(R.id.gallery_menu_refresh_progress).isVisible());
        assertTrue(bar.getMenu().findItem(R.id.gallery_menu_refresh).isVisible());
        assertEquals(3, asked(API));

        // Offline and with the list emptied, the screen refills all 31 items from the table, and
        // the request count stays at 3.
        offline();
        items().clear();
        start(HubbleAPOD.class);
        assertEquals(31, items().size());
        assertEquals(3, asked(API));
        // With the database deleted and the app set up again, nothing is saved. The screen shows
        // the no-internet dialog and makes no API request.
        RuntimeEnvironment.getApplication().deleteDatabase(HubbleAPODDb.DB_NAME);
        setUpApp();
        HubbleAPOD empty = start(HubbleAPOD.class);
        assertNotNull(dialog(empty, R.string.dialog_no_internet));
        assertEquals(0, asked(API));
    }

    @Test
    public void viewerShowsTheTappedDayWrapsAroundGoesBackAndHome() throws Exception {
        // Row 3 holds picture 2, because slot 2 is a banner.
        HubbleAPODImages viewer = openAt(3);
        APODItem day = items().get(2);
        assertEquals(day.getTitle(), ((TextView) page(viewer).findViewById(R.id.title)).getText().toString());
        assertEquals(day.getExplanation(),
                ((TextView) page(viewer).findViewById(R.id.description)).getText().toString());
        assertNotNull(((ImageView) page(viewer).findViewById(R.id.image)).getDrawable());
        menu(viewer, R.id.apod_images_menu_right);
        assertEquals(3, shown(viewer));
        // Paging wraps. Starting from 3, left goes to 2, 1 and 0, then to 30, the last of 31
        // pictures; right from 30 comes back to 0.
        for (int i = 0; i < 4; i++) {
            menu(viewer, R.id.apod_images_menu_left);
        }
        assertEquals(30, shown(viewer));
        menu(viewer, R.id.apod_images_menu_right);
        assertEquals(0, shown(viewer));

        // Up starts the main menu, while the restore item only finishes the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(viewer).getNextStartedActivity();
        assertEquals(HubbleMainMenu.class.getName(), home.getComponent().getClassName());
        menu(viewer, R.id.apod_images_menu_restore);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void shareSendsTheDaysPageAlsoFromSavedRows() throws Exception {
        HubbleAPODImages viewer = openAt(1);
        menu(viewer, R.id.apod_images_menu_share);
        // The page name is "ap" plus the day as yyMMdd: yyyy-MM-dd loses its hyphens and its first
        // two digits. The day here is yesterday, since row 1 is picture 1.
        String link = "https://apod.nasa.gov/apod/ap" + LocalDate.now().minusDays(1).toString().replace("-", "").substring(2) + ".html";
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));

        // Offline and with the list cleared, the viewer takes its day from the saved table and
        // still shares the same link.
        offline();
        items().clear();
        HubbleAPODImages fromTable = openAt(1);
        menu(fromTable, R.id.apod_images_menu_share);
        share = shadowOf(fromTable).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void wallpaperSetsTheDaysPictureAndTellsWhenNoneLoads() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER);
        HubbleAPODImages viewer = openAt(0);
        menu(viewer, R.id.apod_images_menu_wallpaper);
        // the day's full picture: its hdurl, asked with no width, which the server gives 800 wide
        assertEquals(800, shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());

        // Only the third constructor argument changes. Day 0 keeps its date, text and thumbnail,
        // but its picture path is one the asserts expect to be asked for once and to yield no
        // picture.
        APODItem day = items().get(0);
        items().set(0, new APODItem(day.getDate(), day.getExplanation(), "https://apod.nasa.gov/apod/image/missing",
                day.getTitle(), day.getThumbUrl(), day.getLinkUrl()));
        menu(viewer, R.id.apod_images_menu_wallpaper);
        assertEquals(1, asked("/apod/image/missing"));
        // The failed load still closes the dialog, puts orientation back to UNSPECIFIED as
        // HubbleRotation.enableRotation does, and reports the failure in a toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, viewer.getRequestedOrientation());
        assertEquals(viewer.getString(R.string.wallpaper_not_set), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPausedListKeepsThePictureAtItsTop() throws Exception {
        ActivityController<HubbleAPOD> screen = Robolectric.buildActivity(HubbleAPOD.class).setup();
        HubbleStart.settle();
        ((LinearLayoutManager) screen.get().mAPODListFragment.getRecyclerView().getLayoutManager())
                .scrollToPositionWithOffset(11, 0); // picture 9, below two banners
        HubbleStart.settle();
        // Pausing and resuming must keep the scroll, so fullscreen then opens the viewer at
        // picture 9, the one at the list's top.
        screen.pause().resume();
        menu(screen.get(), R.id.gallery_menu_fullscreen);
        assertEquals(9, shown((HubbleAPODImages) HubbleStart.follow(screen.get())));
    }
}
