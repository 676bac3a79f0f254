/*
 * Shows the APOD pictures as a list or grid and, when the layout has an image pane, the selected
 * picture beside it; in single-pane layouts a pick opens HubbleAPODImages full screen. napuniAPOD
 * reads rows from the apod_items SQLite table into APODItemSource's shared item list and into
 * mAPODListWithAds, where banner AdViews are inserted every eight positions and then loaded one
 * after another. onStart runs once per instance and uses connectivity and the stored row count to
 * show saved rows, download, or both. The current picture index lives in APODItemSource: onPause
 * saves it, onResume restores it and onDestroy resets it to 0.
 */
package com.dravetro.hubble.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowMetrics;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dravetro.hubble.R;
import com.dravetro.hubble.fragments.APODGridFragment;
import com.dravetro.hubble.fragments.APODImageFragment;
import com.dravetro.hubble.fragments.APODListFragment;
import com.dravetro.hubble.model.APODItem;
import com.dravetro.hubble.tasks.APODDownloadTask;
import com.dravetro.hubble.utility.APODItemSource;
import com.dravetro.hubble.utility.DialogHelper;
import com.dravetro.hubble.utility.HubbleAPODDb;
import com.dravetro.hubble.utility.HubbleAnalytics;
import com.dravetro.hubble.utility.HubbleAsyncTask;
import com.dravetro.hubble.utility.HubbleOnline;
import com.dravetro.hubble.utility.HubbleRotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Receives selection callbacks from whichever list or grid fragment the layout holds; only one of
 * the list and grid fragments is wired up in single-pane mode.
 */
public class HubbleAPOD extends AppCompatActivity implements
        APODListFragment.OnHeadlineSelectedListener,
        APODGridFragment.OnHeadlineSelectedListener {

    private static final String TAG = "HubbleAPOD";
    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
    /**
     * True only when the layout has a visible hubble_apodImage view; it is set once in onCreate
     * and decides between showing a picture in place and starting HubbleAPODImages.
     */
    private Boolean mIsDualPane;
    public APODListFragment mAPODListFragment;
    public APODImageFragment mAPODImageFragment;
    public APODGridFragment mAPODGridFragment;
    /**
     * Holds the rows plus AdView objects; onResume, onPause and onDestroy walk it to pass
     * lifecycle calls on to every banner.
     */
    public List<Object> mAPODListWithAds;
    /**
     * Keeps onStart from loading or downloading again when the activity comes back from the
     * background; a recreated activity starts at false and repeats the check.
     */
    private boolean doneFirstDataLoading = false;
    /**
     * Set in onCreateOptionsMenu and null until the menu exists, which is why
     * setRefreshActionItemState checks both for null.
     */
    private MenuItem refreshItem;
    private MenuItem refreshProgressItem;
    private APODDownloadTask task;
    /**
     * Opened in onStart and read by napuniAPOD, so napuniAPOD cannot run before the first onStart.
     */
    public SQLiteDatabase db;
    /**
     * Screen width in dp, computed in onCreate before any banner is built.
     */
    private int adWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hubble_apod);
        HubbleAnalytics.logEvent(HubbleAnalytics.DID_ENTER_APOD);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        mAPODListWithAds = new ArrayList<>();

        // provera da li se ucitavaju 2 fragmenta ili  1 (tablet u landscape ili phone)
        View detailsFrame = findViewById(R.id.hubble_apodImage);
        // A layout without the details frame, or with it hidden, counts as single pane.
        mIsDualPane = detailsFrame != null
                && detailsFrame.getVisibility() == View.VISIBLE;

        if (mIsDualPane) {
            //ako je ucitano dva fragmenta (tablet)
            mAPODImageFragment = (APODImageFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.hubble_apodImage);
            mAPODListFragment = (APODListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.hubble_apodList);
            // In two-pane mode the list fragment must exist; it is used without a null check.
            mAPODListFragment.setOnHeadlineSelectedListener(this);
        } else {
            //ima samo 1 fragment, pokusaj za grid
            mAPODGridFragment = (APODGridFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.hubble_apodGrid);
            if (mAPODGridFragment != null) {
                mAPODGridFragment.setOnHeadlineSelectedListener(this);
                // mIsDualPane is always false on this branch, so the grid is told not to keep a
                // selected item.
                mAPODGridFragment.setSelectable(mIsDualPane);
            } else {
                //fragment == null je automatski
                mAPODListFragment = (APODListFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.hubble_apodList);
                mAPODListFragment.setOnHeadlineSelectedListener(this);
            }
        }
        //init ads
        calculateAdWidth();
        setUpActionBar();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!doneFirstDataLoading) {
            HubbleOnline online = new HubbleOnline(this);
            HubbleAPODDb mHelper = HubbleAPODDb.getDatabase(this);

            db = mHelper.getWritableDatabase();
            // Only the row count is used; together with connectivity it picks one of the four
            // branches below.
            Cursor cursorDb = db.rawQuery("SELECT id FROM apod_items", null);
            if (!online.isOnline() && cursorDb.getCount() > 0) {// ako nema INTERNETA ,ima nekih podataka
                //moze se nastaviti sa prikazom starih podataka
                //namesti da se podesi pozicija u listi i kad je za 2 panela
                //postojeci podaci
                Log.i(TAG, "Nema interneta, ima podatke");
                napuniAPOD();
            } else if (online.isOnline() && cursorDb.getCount() > 0) {//ako IMA INTERNETA i ima nekih podataka
                //NEKI STARI PODACI
                Log.i(TAG, "Ima interneta, ima podatke");
                // Online with stored rows: the saved rows are shown at once and the download runs
                // without a progress dialog.
                napuniAPOD(); //moze se nastaviti sa prikazom starih podataka
                // vec imas stare podatke u listi, download u pozadini
                startAPODDownload();
            } else if (online.isOnline() && cursorDb.getCount() <= 0) {//ako IMA INTERNETA i nema nikakvih podataka
                Log.i(TAG, "Ima interneta, nema podatke");
                //mora progres
                DialogHelper.showProgresDialog(this);
                HubbleRotation.disableRotation(this);
                //prvi put ulazis i nemas nikakvih podataka
                startAPODDownload();
            } else if (!online.isOnline() && cursorDb.getCount() <= 0) {
                //alert da nema interneta
                Log.i(TAG, "nema interneta, nema podatke");
                // Offline with no rows leaves the screen empty and only shows a warning.
                DialogHelper.showNewDialog(this,
                        R.string.dialog_no_internet);
            }
            cursorDb.close();
            // Set in every branch, including offline with no data, so a later onStart on this
            // instance does not retry; refreshAPOD is the way to try again.
            doneFirstDataLoading = true;
        }
    }

    @Override
    public void onResume() {
        // Banners resume before super.onResume() and pause before super.onPause(), so the AdViews
        // follow the activity's state.
        for (Object obj : mAPODListWithAds) {
            if (obj instanceof AdView) {
                AdView adView = (AdView) obj;
                adView.resume();
            }
        }
        super.onResume();
        if (mIsDualPane) {
            // The stored index counts pictures only, so it is shifted past the banners before it
            // is used in the list: index 2 becomes 3, and index 9 becomes 11.
            mAPODListFragment.setSelection(
                    calculatePositionInListWithAds(APODItemSource.INSTANCE.getItemIndex()));
            // Also shows the stored picture in the image pane, so the pane matches the list after
            // a rotation or a return.
            onHeadlineSelected(APODItemSource.INSTANCE.getItemIndex());
        } else {
            if (mAPODGridFragment != null) {
                // The grid receives the stored index without any shift for banners.
                mAPODGridFragment.setSelection(APODItemSource.INSTANCE.getItemIndex());
            } else if (mAPODListFragment != null) {
                mAPODListFragment.setSelection(
                        calculatePositionInListWithAds(APODItemSource.INSTANCE.getItemIndex()));
            }
        }
    }

    @Override
    public void onPause() {
        for (Object obj : mAPODListWithAds) {
            if (obj instanceof AdView) {
                AdView adView = (AdView) obj;
                adView.pause();
            }
        }
        super.onPause();
        if (mAPODGridFragment != null) {
            // grid fragmenti

            if (mAPODGridFragment.getIsItemClicked()) {
                // podesi isItemClicked to the off state and exit
                mAPODGridFragment.setIsItemClicked(false);
            } else {
                APODItemSource.INSTANCE.setItemIndex(
                        mAPODGridFragment.getGridView().getFirstVisiblePosition());

            }
        } else if (mAPODListFragment != null) {
            // list fragmenti

            if (mAPODListFragment.getIsItemClicked()) {
                // podesi isItemClicked to the off state and exit
                mAPODListFragment.setIsItemClicked(false);
            } else {
                // find te index tog prvog vidljivog itema u te liste i sacuvaj to u itemIndex; the
                // list position counts the banners, the stored index counts pictures only
                APODItemSource.INSTANCE.setItemIndex(calculatePositionInListWithoutAds(
                        ((LinearLayoutManager)mAPODListFragment.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition()));
                // prima int, prebacuje linearlayout
            }
        }
        Log.i(TAG, "u onPause() :" + APODItemSource.INSTANCE.getItemIndex());
        // Any progress dialog is dismissed when the activity leaves the foreground.
        DialogHelper.dismissProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        // Each banner is destroyed before the activity goes away.
        for (Object obj : mAPODListWithAds) {
            if (obj instanceof AdView) {
                AdView adView = (AdView) obj;
                adView.destroy();
            }
        }
        // postavi default vrednosti da bi sledeci put otvaranje pocelo od 0
        APODItemSource.INSTANCE.setItemIndex(0);
        super.onDestroy();
    }

    /**
     * In single-pane mode the position is not put in the intent; HubbleAPODImages reads the index
     * from APODItemSource in its onResume, so the index must already be stored there.
     */
    @Override
    public void onHeadlineSelected(int position) {
        /** Based on mIsDualPane, show the image in the second pane
         * or start the fullscreen image activity.
         * position je pozicija klika ,aliiii i itemIndex
         */
        if (mIsDualPane) { // 2 panela
            // zameni sliku

            mAPODImageFragment.displayAPODImage(position);
        } else { // ovde MORA intent jer nema mogucnosti za 2 panela, samo pokrni fullscreen aktivnost
            startActivity(new Intent(this, HubbleAPODImages.class));
        }
    }

    //naci u db i upisati u listu
    public void napuniAPOD() {
        // The shared list is cleared and refilled in place, so everything holding APODItemSource's
        // list sees the new rows.
        final List itemList = APODItemSource.INSTANCE.getItemList();

        setRefreshActionItemState(true); //dugme radi spinner sad
        // Newest dates come first, so index 0 is the latest picture.
        Cursor cursorDb = db
                .rawQuery("SELECT * FROM apod_items ORDER BY date DESC",
                        null);
        int entries = cursorDb.getCount();
        APODItem apodItem = null;
        // ako je bilo pomeranja u listi
        itemList.clear();
        // the old banners go with the list they were loading into
        for (Object obj : mAPODListWithAds) {
            if (obj instanceof AdView) {
                ((AdView) obj).destroy();
            }
        }
        mAPODListWithAds.clear();

        // Each row becomes one APODItem in the shared list and a separate APODItem built from it
        // in mAPODListWithAds, so both lists hold the rows in the same order before banners go in.
        for (int i = 0; i < entries; i++) {
            try {
                cursorDb.moveToPosition(i);
                String date = cursorDb.getString(cursorDb.getColumnIndex("date"));
                String explanation = cursorDb.getString(cursorDb
                        .getColumnIndex("explanation"));
                String imageUrl = cursorDb.getString(cursorDb
                        .getColumnIndex("image_url"));
                String title = cursorDb.getString(cursorDb
                        .getColumnIndex("title"));
                String thumbUrl = cursorDb.getString(cursorDb
                        .getColumnIndex("thumb_url"));
                String linkUrl = cursorDb.getString(cursorDb.
                        getColumnIndex("link_url"));
                apodItem = new APODItem(date, explanation, imageUrl, title, thumbUrl, linkUrl);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                itemList.add(apodItem);
                mAPODListWithAds.add(new APODItem(apodItem));
            }
        }
        // Banners are inserted only after every row is added, because the insertion positions
        // depend on the list size.
        addBannerAds();
        // Load the banner ads.
        loadBannerAds();

        // The adapters are notified before the refresh spinner is switched off.
        notifyAdapter();
        APODDownloadTask.emptyTask();
        cursorDb.close();
        setRefreshActionItemState(false);
    }

    /**
     * Shows the title and a home indicator; android.R.id.home is handled in onOptionsItemSelected
     * by finishing this activity.
     */
    public void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_home_phone);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.gallery_menu, menu);

        // Both items are kept so setRefreshActionItemState can swap which one is visible.
        refreshItem = menu.findItem( R.id.gallery_menu_refresh );
        refreshProgressItem = menu.findItem( R.id.gallery_menu_refresh_progress );
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.gallery_menu_refresh) {
            //refresh the APOD on demand, even if the task is running
            refreshAPOD();
            return true;
        } else if (itemId == R.id.gallery_menu_fullscreen) {
            // Opens the full-screen viewer, which starts at the index stored in APODItemSource.
            startActivity(new Intent(this, HubbleAPODImages.class));
            return true;
        } else if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Maps a picture index to its place in mAPODListWithAds by counting the banners in front of it,
     * one before picture 2 and one before every seventh picture after it: 0 stays 0; 2 becomes 3;
     * 9 becomes 11; 30 becomes 35.
     */
    public int calculatePositionInListWithAds(int position) {
        int numberOfAds = (position + 5) / 7;
        return position + numberOfAds;
    }
    /**
     * Reverse mapping that counts banners up to the position itself: 3 counts one and gives 2, and
     * 11 counts two and gives 9.
     */
    public int calculatePositionInListWithoutAds(int position) {
        int numberOfAds = howManyAdsCouldBeAdded(position) ;
        return position - numberOfAds;
    }

    /**
     * Shows a progress dialog, switches on the spinner and locks rotation, then starts a new
     * download; any task APODDownloadTask already holds is cancelled and cleared first.
     */
    public void refreshAPOD() {

        HubbleOnline online = new HubbleOnline(this);
        if (!online.isOnline()) {
            // alert da nema interneta i return
            DialogHelper.showNewDialog(this, R.string.dialog_no_internet);
        } else { //ako ima interenta
            DialogHelper.showProgresDialog(this); // progress nije dismissovan vec u on pause
            setRefreshActionItemState(true); //dugme radi spinner sad
            HubbleRotation.disableRotation(this);
            if (APODDownloadTask.getTask() == null) {
                //nema download taska pokreni ga
                Log.i(TAG, "u refresh 1");
                startAPODDownload();
            } else {
                //obrisi task i onda ga udji u worker thread
                Log.i(TAG, "u refresh 2");
                APODDownloadTask.getTask().cancel(true);
                APODDownloadTask.emptyTask();
                startAPODDownload();
            }
        }
    }

    /**
     * Keeps the task returned by APODDownloadTask.newTask and runs it only if it is not already
     * running.
     */
    private void startAPODDownload() {
        //instanciraj ga i pokreni
        task = APODDownloadTask.newTask(this);
        try {
            if (task.getStatus() != HubbleAsyncTask.Status.RUNNING) {
                task.execute();
                Log.i(TAG, "startRSSDownload task execute");
            }
        } catch (IllegalStateException e) {
            // canceluj task
            task.cancel(true);
            DialogHelper.dismissProgressDialog(this);
            Log.w(TAG, "Couldn't run a task: " + e);
        }
    }

    /**
     * Refreshes whichever fragments exist; in two-pane mode both the list and the image pane are
     * updated.
     */
    private void notifyAdapter() {
        if (mAPODListFragment != null) {
            mAPODListFragment.getListAdapter().notifyDataSetChanged();
        }
        if (mAPODGridFragment != null) {
            // The grid and the image pager are hidden while their adapters are notified and shown
            // again afterwards.
            mAPODGridFragment.getGridView().setVisibility(View.GONE);
            mAPODGridFragment.getGridAdapter().notifyDataSetChanged();
            mAPODGridFragment.getGridView().setVisibility(View.VISIBLE);
        }
        if (mAPODImageFragment != null) {

            mAPODImageFragment.getApodImagesVP().setVisibility(View.GONE);
            // The pager's page count comes from the shared item list, which holds pictures only
            // and no banners.
            mAPODImageFragment.getAdapter().setSize(APODItemSource.INSTANCE.getItemList().size());
            mAPODImageFragment.getAdapter().notifyDataSetChanged();
            mAPODImageFragment.getApodImagesVP().setVisibility(View.VISIBLE);
        }
    }
    /**
     * this method enables/disabled the menu refresh Item
     */
    private void setRefreshActionItemState(boolean refreshing) {
        if (refreshItem != null) {
            refreshItem.setVisible(!refreshing);
        }
        if (refreshProgressItem != null) {
            refreshProgressItem.setVisible(refreshing);
        }
    }
    /**
     * Converts the window width from pixels to dp for the adaptive banner size: 1080 pixels at
     * density 2.75 gives 392 dp. From API 30 the current window bounds are used, so a split-screen
     * window gives its own width; older versions use the display width.
     */
    public void calculateAdWidth() {
        int adWidthPixels;

        // get the screen width
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int widthPixels = displayMetrics.widthPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics metrics = getWindowManager().getCurrentWindowMetrics();
            Rect bounds = metrics.getBounds();
            adWidthPixels = bounds.width();


        } else {
            adWidthPixels = widthPixels;
        }
        float density = displayMetrics.density;
        adWidth = (int) (adWidthPixels / density);

    }
    /** Adds banner ads to the items list. */
    private void addBannerAds() {
        // Loop through the items array and place a new banner ad in every ith position in
        // the items List.
        for(int i = 2; i <= mAPODListWithAds.size(); i += 8) {  // svaku osmu poziciju
            AdView adView = new AdView(this);
            // The banner height follows the current orientation, and its width is the adWidth
            // computed in onCreate.
            adView.setAdSize(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, adWidth));
            adView.setAdUnitId(AD_UNIT_ID);
            mAPODListWithAds.add(i, adView);
        }
    }
    /** Loads banner ads in the items list. */
    private void loadBannerAds() {
        // Load the first banner ad in the items list (subsequent ads will be loaded automatically
        // in sequence).
        loadBannerAd(2);
    }

    /**
     * Loads the banner ads in the items list.
     */
    private void loadBannerAd(final int index) {

        // The chain stops once the index passes the end, so a list with fewer than three entries
        // sends no ad request.
        if (index >= mAPODListWithAds.size()) {
            return;
        }

        Object item = mAPODListWithAds.get(index);
        // Relies on addBannerAds having put a banner at every eighth position from 2; anything
        // else at that index throws.
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad"
                    + " ad.");
        }

        AdView adView = (AdView) item;

        // Set an AdListener on the AdView to wait for the previous banner ad
        // to finish loading before loading the next ad in the items list.
        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded(); // govori mi da je ucitan
                        // The previous banner ad loaded successfully, call this method again to
                        // load the next ad in the items list.
                        loadBannerAd(index + 8);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError lae) {

                        // The previous banner ad failed to load. Call this method again to load
                        // the next ad in the items list.
                        Log.e(
                                "MainActivity",
                                "The previous banner ad failed to load with error: "
                                        + String.format(
                                        Locale.US,
                                        "domain: %s, code: %d, message: %s",
                                        lae.getDomain(),
                                        lae.getCode(),
                                        lae.getMessage())
                                        + ". Attempting to"
                                        + " load the next banner ad in the items list.");
                        loadBannerAd(index + 8);
                    }
                });
        // Load the banner ad.
        // kad radis ucitavanje sinhronizuj sa mAPODListWithAds, a ono se sinhronizuje sa liste, znaci liste prva
        adView.loadAd(new AdRequest.Builder().build());
    }
    /**
     * Returns the live list, not a copy, so callers see each rebuild that napuniAPOD makes.
     */
    public List<Object> getAPODListWithAds() {
        return mAPODListWithAds;
    }

    /**
     * Counts the values 2, 10, 18 and so on that are at most the argument: 1 gives 0, 2 through 9
     * give 1, and 10 gives 2.
     */
    private int howManyAdsCouldBeAdded(int howMuchInOriginal) {
        int counter = 0;
        for(int i = 2; i <= howMuchInOriginal; i += 8) {
            counter++;
        }
        return counter;
    }
}
