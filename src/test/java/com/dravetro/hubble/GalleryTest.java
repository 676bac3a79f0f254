/*
 * Tests the gallery list and its full-screen viewer by starting the app's real screens against the
 * test server, while AppTestBase empties the shared item list before each test. Most tests start
 * HubbleGallery, let its work settle, then check GalleryItemSource's list, the rows with banners,
 * the requests counted by asked, or the viewer reached by a tap or a menu item. A banner takes a
 * list row, so openAt and shown must map list positions to picture indexes: list position 3 is
 * picture 2. Slide-show timing is checked by moving the main looper's clock forward with idle.
 */
package com.dravetro.hubble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetro.hubble.activities.HubbleGallery;
import com.dravetro.hubble.activities.HubbleGalleryImages;
import com.dravetro.hubble.activities.HubbleMainMenu;
import com.dravetro.hubble.model.GalleryItem;
import com.dravetro.hubble.start.HubbleStart;
import com.dravetro.hubble.utility.GalleryItemSource;
import com.dravetro.hubble.utility.HubbleDbHelper;
import com.dravetro.hubble.utility.HubbleGalleryDb;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest extends AppTestBase {
    /**
     * Path prefix of the gallery's page requests; the page number and a slash follow it, so PAGE +
     * "1/" does not also match page 10.
     */
    private static final String PAGE = "/gallery/hubbles-universe/page/";

    /**
     * The live list shared by the list screen and the viewer, so the tests can read and change the
     * pictures that both screens show.
     */
    private static List<GalleryItem> items() {
        return GalleryItemSource.INSTANCE.getItemList();
    }

    /**
     * Reads a toolbar item's state (visible, title) after a menu action, rather than firing the
     * action as menu does.
     */
    private static MenuItem item(android.app.Activity screen, int id) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** The gallery viewer opened by a tap on the picture at the list position. */
    private ActivityController<HubbleGalleryImages> openAt(int position) throws Exception {
        HubbleGallery gallery = start(HubbleGallery.class);
        RecyclerView rows = gallery.mGalleryListFragment.getRecyclerView();
        // The row must be scrolled into view and laid out before findViewHolderForAdapterPosition
        // can return its holder.
        rows.scrollToPosition(position);
        HubbleStart.settle();
        HubbleStart.tap(rows.findViewHolderForAdapterPosition(position).itemView);
        // Robolectric records the started intent instead of opening the screen, so the viewer is
        // built from that intent below and gets its extras.
        Intent opened = shadowOf(gallery).getNextStartedActivity();
        assertEquals(HubbleGalleryImages.class.getName(), opened.getComponent().getClassName());
        ActivityController<HubbleGalleryImages> viewer = Robolectric.buildActivity(HubbleGalleryImages.class, opened).setup();
        HubbleStart.settle();
        return viewer;
    }

    /**
     * Gives -1 when no image fragment is in the slot, and otherwise the picture index that the
     * fragment reports.
     */
    private static int shown(HubbleGalleryImages viewer) {
        return viewer.getSupportFragmentManager().findFragmentById(R.id.hubble_galleryImage) == null ? -1
                : ((com.dravetro.hubble.fragments.GalleryImageFragment) viewer.getSupportFragmentManager()
                        .findFragmentById(R.id.hubble_galleryImage)).getPosition();
    }

    @Test
    public void firstVisitListsPageOneWithBannersThenPagesOnNearTheEnd() throws Exception {
        HubbleGallery gallery = start(HubbleGallery.class);
        // The first visit asks only for page 1, which gives 40 pictures.
        assertEquals(1, asked(PAGE + "1/"));
        assertEquals(40, items().size());
        List<Object> rows = gallery.getGalleryListWithAds();
        // Banners sit at rows 2, 10, 18, 26, 34 and 42, one every 8 rows, so the 40 pictures need
        // six of them: 40 + 6 = 46 rows.
        assertEquals(46, rows.size());
        for (int slot = 2; slot < rows.size(); slot += 8) {
            assertTrue("banner at " + slot, rows.get(slot) instanceof AdView);
        }
        RecyclerView list = gallery.mGalleryListFragment.getRecyclerView();
        list.scrollToPosition(7);
        HubbleStart.settle();
        // Rows 0 and 1 are pictures 0 and 1 and row 2 is a banner, so row 7 holds picture 6.
        TextView seventh = list.findViewHolderForAdapterPosition(7).itemView.findViewById(R.id.titleGalleryList);
        // Picture 6 has an empty title, so its row must show the short description in its place.
        assertEquals("", items().get(6).getTitle());
        assertEquals(items().get(6).getShortDescription(), seventh.getText().toString());

        // Scrolling to the last row is what loads the next page; with 80 pictures the banners run
        // from row 2 to row 90, which makes 12 of them and 92 rows.
        list.scrollToPosition(rows.size() - 1);
        HubbleStart.settle();
        assertEquals(1, asked(PAGE + "2/"));
        assertEquals(80, items().size());
        assertEquals("Spiral Galaxy 41", items().get(40).getTitle());
        assertEquals(92, rows.size());
    }

    @Test
    public void refreshLoadsPageOneAgainWithItsSpinner() throws Exception {
        HubbleGallery gallery = start(HubbleGallery.class);
        ((Toolbar) gallery.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.gallery_menu_refresh, 0);
        // Checked before settle: while page 1 downloads again, the spinner item replaces the
        // refresh item.
        assertTrue(item(gallery, R.id.gallery_menu_refresh_progress).isVisible());
        assertFalse(item(gallery, R.id.gallery_menu_refresh).isVisible());
        HubbleStart.settle();
        assertFalse(item(gallery, R.id.gallery_menu_refresh_progress).isVisible());
        assertTrue(item(gallery, R.id.gallery_menu_refresh).isVisible());
        // Page 1 has now been asked twice, once at start and once for the refresh, and the list
        // still holds 40 pictures rather than 80.
        assertEquals(2, asked(PAGE + "1/"));
        assertEquals(40, items().size());

        // Starts a download of a page that the server has no pictures for, so that the refresh
        // below starts while that download has already run.
        gallery.startHtmlDownload(4); // the list's end asks for a page past the last one
        menu(gallery, R.id.gallery_menu_refresh);
        assertEquals(3, asked(PAGE + "1/"));
        // The refresh after that download must still reach the server, show no progress dialog,
        // and leave the screen orientation unlocked.
        assertNull(dialog(gallery, R.string.dialog_progress));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, gallery.getRequestedOrientation());
    }

    @Test
    public void theNextPageCountsPicturesNotBanners() throws Exception {
        List<GalleryItem> saved = new ArrayList<>();
        // Builds 7 pages of 40 pictures; picture k gets page (k - 1) / 40 + 1 and place (k - 1) %
        // 40 + 1, so picture 41 is place 1 on page 2.
        for (int k = 1; k <= 7 * 40; k++) {
            saved.add(new GalleryItem("Picture " + k, "https://science.nasa.gov/wp-content/uploads/gallery-" + k + ".png",
                    "", "", "https://science.nasa.gov/image-detail/gallery-" + k + "/", (k - 1) / 40 + 1, (k - 1) % 40 + 1));
        }
        // The database is filled before the screen starts, so that the list loads these 280
        // pictures from it.
        new HubbleDbHelper(HubbleGalleryDb.getDatabase(context()).getWritableDatabase(), saved, 2).napuniGalleryBazu();
        offline();
        HubbleGallery gallery = start(HubbleGallery.class);
        gallery.mGalleryListFragment.getRecyclerView().scrollToPosition(gallery.getGalleryListWithAds().size() - 1);
        HubbleStart.settle();
        // With 280 pictures the next page is 280 / 40 + 1 = 8; counting the banner rows as well
        // would ask for a later page, and page 9 must not be asked.
        assertEquals(1, asked(PAGE + "8/"));
        assertEquals(0, asked(PAGE + "9/"));
    }

    @Test
    public void aPausedListKeepsThePictureAtItsTop() throws Exception {
        ActivityController<HubbleGallery> screen = Robolectric.buildActivity(HubbleGallery.class).setup();
        HubbleStart.settle();
        ((LinearLayoutManager) screen.get().mGalleryListFragment.getRecyclerView().getLayoutManager())
                .scrollToPositionWithOffset(11, 0); // picture 9, below two banners
        HubbleStart.settle();
        // Pausing stores the picture at the top of the list, and resuming must keep it, so that
        // the full-screen viewer then opens at picture 9.
        screen.pause().resume();
        menu(screen.get(), R.id.gallery_menu_fullscreen);
        assertEquals(9, shown((HubbleGalleryImages) HubbleStart.follow(screen.get())));
    }

    @Test
    public void offlineWithoutRowsAsks() throws Exception {
        offline();
        HubbleGallery empty = start(HubbleGallery.class);
        // With no saved rows and no network, the screen shows the no-internet dialog and sends no
        // page request.
        assertNotNull(dialog(empty, R.string.dialog_no_internet));
        assertEquals(0, asked(PAGE));
    }

    @Test
    public void offlineShowsSavedRowsWithoutDownload() throws Exception {
        start(HubbleGallery.class);
        // Only the in-memory list is emptied, so the second start has to refill it from the rows
        // saved by the first start.
        items().clear();
        offline();
        start(HubbleGallery.class);
        assertEquals(40, items().size());
        assertEquals(1, asked(PAGE));
    }

    @Test
    public void viewerOpensAtTheTapWrapsAroundAndGoesBackHomeAndShares() throws Exception {
        HubbleGalleryImages viewer = openAt(3).get();
        // List position 3 comes after the banner at row 2, so the viewer opens at picture 2.
        assertEquals(2, shown(viewer));
        menu(viewer, R.id.gallery_images_menu_left);
        menu(viewer, R.id.gallery_images_menu_left);
        menu(viewer, R.id.gallery_images_menu_left);
        // Three steps left go 2, 1, 0 and then wrap to the last of the 40 pictures, 39; one step
        // right wraps back to 0.
        assertEquals(39, shown(viewer));
        menu(viewer, R.id.gallery_images_menu_right);
        assertEquals(0, shown(viewer));

        menu(viewer, R.id.gallery_images_menu_share);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing sends the link of the shown picture, wrapped in a chooser intent.
        assertEquals(items().get(0).getLink(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Up goes to the main menu with FLAG_ACTIVITY_CLEAR_TOP, while the restore item only
        // finishes the viewer.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        Intent home = shadowOf(viewer).getNextStartedActivity();
        assertEquals(HubbleMainMenu.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        menu(viewer, R.id.gallery_images_menu_restore);
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void fullscreenOpensTheViewerAtTheStoredIndex() throws Exception {
        HubbleGallery gallery = start(HubbleGallery.class);
        GalleryItemSource.INSTANCE.setItemIndex(5);
        menu(gallery, R.id.gallery_menu_fullscreen);
        assertEquals(5, shown((HubbleGalleryImages) HubbleStart.follow(gallery)));
    }

    @Test
    public void slideShowStepsUntilStoppedAndKeepsItsSettings() throws Exception {
        ActivityController<HubbleGalleryImages> first = openAt(0);
        HubbleGalleryImages viewer = first.get();
        Toolbar bar = viewer.findViewById(R.id.toolbar);
        bar.getMenu().performIdentifierAction(R.id.gallery_images_menu_play, 0);
        // While the show plays, the play item reads Stop and a wake lock is held.
        assertEquals("Stop", item(viewer, R.id.gallery_images_menu_play).getTitle().toString());
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The first step comes within 100 ms; picture 1 is still shown at 2000 ms and picture 2 at
        // 2100 ms, so the next step comes about two seconds later.
        idle(Duration.ofMillis(100));
        assertEquals(1, shown(viewer));
        idle(Duration.ofMillis(1900));
        assertEquals(1, shown(viewer));
        idle(Duration.ofMillis(100));
        assertEquals(2, shown(viewer));
        // Stopping the show gives the item back its Play title and releases the wake lock, and
        // five more seconds bring no step.
        bar.getMenu().performIdentifierAction(R.id.gallery_images_menu_play, 0);
        assertEquals("Play", item(viewer, R.id.gallery_images_menu_play).getTitle().toString());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        idle(Duration.ofSeconds(5));
        assertEquals(2, shown(viewer));

        bar.getMenu().performIdentifierAction(R.id.gallery_images_menu_play, 0);
        // A manual step right stops a show just started, so after five seconds the viewer has
        // moved only one picture, from 2 to 3.
        bar.getMenu().performIdentifierAction(R.id.gallery_images_menu_right, 0);
        assertEquals("Play", item(viewer, R.id.gallery_images_menu_play).getTitle().toString());
        idle(Duration.ofSeconds(5));
        assertEquals(3, shown(viewer));

        // Sets the slide-show direction and delay through their dialogs; the viewer must keep them
        // after it stops.
        choose(viewer, R.id.gallery_images_menu_slide_direction, 1);
        choose(viewer, R.id.gallery_images_menu_slide_delay, 2);
        first.pause().stop();
        // Built without an intent, this new viewer must read the two settings back.
        HubbleGalleryImages again = Robolectric.buildActivity(HubbleGalleryImages.class).setup().get();
        HubbleStart.settle();
        assertEquals(1, again.getSlideShowDirection());
        assertEquals(2, again.getSlideShowDelay());
        int from = shown(again);
        ((Toolbar) again.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.gallery_images_menu_play, 0);
        idle(Duration.ofMillis(100));
        // Direction entry 1 steps backwards and wraps, so from picture 0 the first step goes to
        // 39.
        assertEquals(from == 0 ? 39 : from - 1, shown(again));
        idle(Duration.ofMillis(2900));
        assertEquals(from == 0 ? 39 : from - 1, shown(again));
        idle(Duration.ofMillis(100));
        // With delay entry 2 the second step comes about three seconds after the first: from 0 it
        // reaches 38, from 1 it reaches 39, and otherwise from - 2.
        assertEquals(from <= 1 ? 38 + from : from - 2, shown(again));
    }

    @Test
    public void wallpaperIsThePictureAt1200AndTheDialogClosesAlsoWhenNoneLoads() throws Exception {
        // The wallpaper action needs this permission to be granted.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SET_WALLPAPER);
        HubbleGalleryImages viewer = openAt(1).get();
        menu(viewer, R.id.gallery_images_menu_wallpaper);
        // Picture 1 is the k = 2 entry, so its image is asked once with w=1200, and the wallpaper
        // that is set is 1200 pixels wide.
        Bitmap wallpaper = shadowOf(WallpaperManager.getInstance(viewer)).getBitmap(WallpaperManager.FLAG_SYSTEM);
        assertNotNull(wallpaper);
        assertEquals(1200, wallpaper.getWidth());
        assertEquals(1, asked("/wp-content/uploads/gallery-2.png?w=1200"));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(viewer.getString(R.string.dialog_progress_wallpaper), shadowOf(progress).getMessage());
        assertFalse(progress.isShowing());

        // Points picture 1 at an image that the server cannot give, to test what happens when the
        // wallpaper download fails.
        items().get(1).setImageUrl("https://science.nasa.gov/wp-content/uploads/missing");
        menu(viewer, R.id.gallery_images_menu_wallpaper);
        // Even when the picture fails to load, the progress dialog closes, the orientation is
        // unlocked, and a toast says that no wallpaper was set.
        assertEquals(1, asked("/wp-content/uploads/missing?w=400"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, viewer.getRequestedOrientation());
        assertEquals(viewer.getString(R.string.wallpaper_not_set), ShadowToast.getTextOfLatestToast());
    }

    private static void idle(Duration time) {
        // Advances the main looper's clock by the given time and runs the tasks that come due,
        // which drives the slide-show timer.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Picks the entry of the slide-show dialog that the menu item opens, then OK. */
    private static void choose(HubbleGalleryImages viewer, int menuId, int entry) throws Exception {
        menu(viewer, menuId);
        // The menu item opens the choice dialog; the entry is picked, OK is pressed, and the
        // looper is idled so that the choice takes effect.
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(alert).clickOnItem(entry);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
