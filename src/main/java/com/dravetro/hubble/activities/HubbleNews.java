/*
 * Shows the cached news and keeps it in step with downloads, either in a two-pane layout with a
 * details fragment beside the list, or in a one-pane layout with a grid or list fragment that
 * opens HubbleNewsDetails. The first onStart opens the database and uses the connection state and
 * whether hubble_news has rows to pick one path: fill the list from the cache, start an
 * HtmlDownloadNewsTask, or do both. napuniNews rebuilds mNewsList from the table, mixes AdView
 * banners in among the NewsItem objects and loads those banners one after another. The selected or
 * scrolled-to position is kept in NewsItemSource, so it survives pauses and trips to the details
 * screen.
 */
package com.dravetro.hubble.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.dravetro.hubble.R;
import com.dravetro.hubble.fragments.NewsDetailsFragment;
import com.dravetro.hubble.fragments.NewsGridFragment;
import com.dravetro.hubble.fragments.NewsListFragment;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.tasks.HtmlDownloadNewsTask;
import com.dravetro.hubble.utility.DialogHelper;
import com.dravetro.hubble.utility.HubbleAnalytics;
import com.dravetro.hubble.utility.HubbleNewsDb;
import com.dravetro.hubble.utility.HubbleOnline;
import com.dravetro.hubble.utility.HubbleRotation;
import com.dravetro.hubble.utility.HubbleUtility;
import com.dravetro.hubble.utility.NewsItemSource;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class HubbleNews extends AppCompatActivity implements NewsListFragment.OnHeadlineSelectedListener, NewsGridFragment.OnHeadlineSelectedListener {
    private static final String TAG = "HubbleNews";
    /**
     * Set at the end of the first onStart, so coming back from another activity neither reloads
     * the cache nor starts another download.
     */
    private boolean doneFirstDataLoading = false;
    private Boolean isTablet;
    private Boolean mIsDualPane;
    public NewsListFragment mNewsListFragment;
    private NewsDetailsFragment mNewsDetailsFragment;
    public NewsGridFragment mNewsGridFragment;
    public SQLiteDatabase db;
    private MenuItem refreshItem;
    private MenuItem refreshProgressItem;
    private ViewPager viewPager;
    /**
     * Holds NewsItem objects mixed with the AdView banners that addBannerAds inserts, so every
     * loop over it has to check the type of each element.
     */
    public List<Object> mNewsList;
    private int adWidth;
    private HtmlDownloadNewsTask task;

    private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hubble_news);

        HubbleAnalytics.logEvent(HubbleAnalytics.DID_ENTER_NEWS);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        isTablet = HubbleUtility.isTablet(this);
        mNewsList = NewsItemSource.INSTANCE.getItemList();

        // A visible news data container means the layout is in two-pane mode
        View newsDataContainer = findViewById(R.id.hubble_newsDataContainer);
        // If the layout lacks the container or hides it, the else branch runs, and
        // mNewsListFragment stays unset unless the layout also has no grid fragment.
        if ((newsDataContainer != null) && (newsDataContainer.getVisibility() == View.VISIBLE)) {
            mIsDualPane = true;

            mNewsListFragment = (NewsListFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.hubble_newsList);

            mNewsDetailsFragment = (NewsDetailsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.hubble_newsDetails);

            mNewsListFragment.setOnHeadlineSelectedListener(this);
            // Selection highlighting is turned on only in two-pane mode, where the chosen row
            // stays visible next to its details.
            mNewsListFragment.setSelectable(mIsDualPane);
        }
        else {
            // One-pane mode: use the grid fragment if the layout has one, otherwise the list fragment
            mIsDualPane = false;

            mNewsGridFragment = (NewsGridFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.hubble_newsGrid);

            if(mNewsGridFragment != null) {
                mNewsGridFragment.setOnHeadlineSelectedListener(this);
                mNewsGridFragment.setSelectable(mIsDualPane);
            }
            else {
                mNewsListFragment = (NewsListFragment) getSupportFragmentManager()
                        .findFragmentById(R.id.hubble_newsList);

                mNewsListFragment.setOnHeadlineSelectedListener(this);
                mNewsListFragment.setSelectable(mIsDualPane);
            }
        }

        // adWidth must be set before napuniNews runs, because addBannerAds sizes every banner from
        // it.
        calculateAdWidth();

        setUpActionBar();
    }

    @Override
    public void onStart(){
        super.onStart();

        if (!doneFirstDataLoading)
        {
            HubbleOnline hubbleOnline = new HubbleOnline(this);

            db = HubbleNewsDb.getDatabase(this).getWritableDatabase();

            // This query only counts the existing rows; the titles themselves are never read.
            Cursor cursor = db.rawQuery("SELECT title FROM hubble_news ORDER BY title", null);

            // The four branches cover every mix of connection state and cached rows. With rows,
            // the cache is shown at once and, when online, refreshed in the background. With no
            // rows but a connection, a blocking progress dialog is shown and rotation is disabled
            // while the first download runs. With neither, a no-internet dialog is shown.
            if (!hubbleOnline.isOnline() && (cursor.getCount() > 0)) {
                Log.i(TAG, "Nema interneta, ima podatke");
                napuniNews();
            }
            else if (hubbleOnline.isOnline() && (cursor.getCount() > 0)) {
                Log.i(TAG, "Ima interneta, ima podatke");
                napuniNews();
                task = new HtmlDownloadNewsTask(this);
                task.execute();
            }
            else if (hubbleOnline.isOnline() && (cursor.getCount() <= 0)) {
                Log.i(TAG, "Ima interneta, nema podatke");
                DialogHelper.showProgresDialog(this);
                HubbleRotation.disableRotation(this);
                task = new HtmlDownloadNewsTask(this);
                task.execute();
            }
            else if (!hubbleOnline.isOnline() && (cursor.getCount() <=0)) {
                Log.i(TAG, "nema interneta, nema podatke");
                DialogHelper.showNewDialog(this, R.string.dialog_no_internet);
            }

            // db stays open for later use by napuniNews; only the counting cursor is closed.
            cursor.close();
            doneFirstDataLoading = true;
        }
    }

    @Override
    public void onResume() {
        // Resumes each banner held in the list and skips the NewsItem elements.
        Iterator ads = mNewsList.iterator();
        Object o;
        while(ads.hasNext()) {
            o = ads.next();
            if (o instanceof AdView) {
                ((AdView) o).resume();
            }
        }

        super.onResume();

        // Scrolls whichever fragment is present back to the index kept in NewsItemSource, as last
        // stored by onPause or onHeadlineSelected.
        if(mIsDualPane) {
            mNewsListFragment.setSelection(NewsItemSource.INSTANCE.getItemIndex());
        }
        else {
            if (mNewsGridFragment != null) {
                mNewsGridFragment.setSelection(NewsItemSource.INSTANCE.getItemIndex());
            }
            else {
                if (mNewsListFragment != null) {
                    mNewsListFragment.setSelection(NewsItemSource.INSTANCE.getItemIndex());
                }
            }
        }
    }

    @Override
    public void onPause() {
        Iterator ads = mNewsList.iterator();
        Object o;
        while(ads.hasNext()) {
            o = ads.next();
            if (o instanceof AdView) {
                ((AdView) o).pause();
            }
        }

        super.onPause();

        if(mNewsGridFragment !=  null) {
            // A pause caused by a tap keeps the position that onHeadlineSelected already saved and
            // only clears the flag. Any other pause saves the first visible position, taken from
            // the grid view or from the RecyclerView's LinearLayoutManager, so that onResume can
            // scroll back to it.
            if (mNewsGridFragment.getIsItemClicked()) {
                mNewsGridFragment.setIsItemClicked(false);
            }
            else {
                //spremi index u newsItemSource
                NewsItemSource.INSTANCE.setItemIndex(mNewsGridFragment.getGridView().getFirstVisiblePosition());
            }
        }
        else {
            if(mNewsListFragment != null) {
                if (mNewsListFragment.getIsItemClicked()) {
                    mNewsListFragment.setIsItemClicked(false);
                }
                else {
                    //spremi index u newsItemSource
                    NewsItemSource.INSTANCE.setItemIndex(((LinearLayoutManager)mNewsListFragment.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition());
                }
            }
        }

        // Dismisses any progress dialog that onStart or refreshNews showed, whenever the activity
        // pauses.
        DialogHelper.dismissProgressDialog(this);
    }

    @Override
    protected void onDestroy() {
        Iterator ads = mNewsList.iterator();
        Object o;
        while(ads.hasNext()) {
            o = ads.next();
            if (o instanceof AdView) {
                ((AdView) o).destroy();
            }
        }

        // Resetting the index makes the next creation of this screen start at the top instead of
        // at the last saved position.
        NewsItemSource.INSTANCE.setItemIndex(0);
        super.onDestroy();
    }

    @Override
    public void onHeadlineSelected(int position) {
        Log.i(TAG, "U onHeadlineSelected: " + position);
		// The position is saved before either branch runs, so the details fragment or
		// HubbleNewsDetails can read it from NewsItemSource.
		NewsItemSource.INSTANCE.setItemIndex(position);

        if (mIsDualPane) {
           mNewsDetailsFragment.loadDataForNewsItem();
        }
        else {
            Intent i = new Intent(this, HubbleNewsDetails.class);
            startActivity(i);
        }
    }

    public void napuniNews() {
        setRefreshActionItemState(true);
        NewsItem item = null;
        // Needs db, which the first onStart opens; ordering by timestamp puts the newest rows
        // first.
        Cursor cursor = db.rawQuery("SELECT * FROM hubble_news ORDER BY timestamp DESC", null);
        int size = cursor.getCount();
        // Clearing first makes a reload replace the earlier items and banners instead of appending
        // to them; the old banners are destroyed with it.
        Iterator ads = mNewsList.iterator();
        while(ads.hasNext()) {
            Object o = ads.next();
            if (o instanceof AdView) {
                ((AdView) o).destroy();
            }
        }
        mNewsList.clear();

        for(int i = 0; i < size; i++) {
            try{
                item = new NewsItem();
                cursor.moveToPosition(i);

                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setLink(cursor.getString(cursor.getColumnIndex("link_url")));
                item.setDescription(cursor.getString(cursor.getColumnIndex("description")));
                // timestamp is read as text and parsed as milliseconds; a non-numeric value throws
                // here and is caught below.
                item.setPubDate(HubbleUtility.formatMillisToYyyyMmDdOld(Long.parseLong(cursor.getString(cursor.getColumnIndex("timestamp")))));
                item.setImageUrl(cursor.getString(cursor.getColumnIndex("image_url")));
                item.setWebpage(cursor.getString(cursor.getColumnIndex("webpage")));
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
            finally {
                // The add sits in finally, so every row yields one list element even when reading
                // a column threw; that element keeps only the fields set before the failure.
                mNewsList.add(item);
            }
        }

        // In two-pane mode the details pane is refreshed for the saved index right after the list
        // is rebuilt.
        if(mIsDualPane) {
            mNewsDetailsFragment.loadDataForNewsItem();
        }

        // The order matters. Banners must be inserted before loadBannerAds reads them at positions
        // 2, 10, 18 and so on, and the adapter is told only once the list holds both kinds of
        // element.
        addBannerAds();
        loadBannerAds();
        notifyAdapter();

        cursor.close();
        // Restores the refresh button that was hidden, with the progress item shown, for the whole
        // rebuild.
        setRefreshActionItemState(false);
    }

    public void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_home_phone);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    // This part is for up/down action bar options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.news_menu, menu);
        // refresh news
        refreshItem = menu.findItem(R.id.news_menu_refresh);
        refreshProgressItem = menu.findItem(R.id.news_menu_refresh_progress);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.news_menu_refresh:
                // refresh news
                refreshNews();
                return true;
        	case android.R.id.home:
        		finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void refreshNews(){
        HubbleOnline hubbleOnline = new HubbleOnline(this);
        if (!hubbleOnline.isOnline()){
            DialogHelper.showNewDialog(this, R.string.dialog_no_internet);
        }
        else {
            // Like the first download in onStart when the cache is empty, a refresh shows a
            // progress dialog, hides the refresh button and disables rotation.
            DialogHelper.showProgresDialog(this);
            // start the refresh
            setRefreshActionItemState(true);
            HubbleRotation.disableRotation(this);

            // Any existing task from HtmlDownloadNewsTask.getTask is cancelled and cleared before
            // a new one is made, so the new download takes its place.
            if (HtmlDownloadNewsTask.getTask() == null) {
                Log.i(TAG, "u refresh 1");
                startNewsDownload();
            }
            else {
                Log.i(TAG, "u refresh 2");
                HtmlDownloadNewsTask.getTask().cancel(true);
                HtmlDownloadNewsTask.emptyTask();
                startNewsDownload();
            }
        }
    }

    private void startNewsDownload(){
        HtmlDownloadNewsTask newsTask = HtmlDownloadNewsTask.newTask(this);
        // If execute throws IllegalStateException, the task is cancelled and the progress dialog
        // dismissed, so the screen is not left waiting on a download that never started.
        try
        {
            newsTask.execute();
        }
        catch (IllegalStateException e)
        {
            newsTask.cancel(true);
            DialogHelper.dismissProgressDialog(this);
        }
    }

    private void notifyAdapter(){
        // The list fragment is preferred when present, which covers both the two-pane layout and
        // the one-pane layout without a grid.
        if(mNewsListFragment != null) {
            mNewsListFragment.getListAdapter().notifyDataSetChanged();
        }
        else {
            mNewsGridFragment.getGridAdapter().notifyDataSetChanged();
        }
    }

    // This part is for toggle on off of refresh button when downloading news
    private void setRefreshActionItemState(boolean refreshing) {
        // The menu items may not exist yet; each one is updated only if present
        if (refreshItem != null) {
            refreshItem.setVisible(!refreshing);
        }
        if (refreshProgressItem != null) {
            refreshProgressItem.setVisible(refreshing);
        }
    }

    public void calculateAdWidth(){
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        float adWidthPixels = displayMetrics.widthPixels;

        // On newer devices use the current window width instead of the display width
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            adWidthPixels = this.getWindowManager().getCurrentWindowMetrics().getBounds().width();

        }

        // Converts pixels to density-independent units, which is the width the adaptive banner
        // size takes; for example, 1080 px at density 2.75 gives 392.
        adWidth = (int) (adWidthPixels / density);
    }

    private void addBannerAds() {
        // Place a banner ad at position 2 of the items List and then at every 8th position after it.
        for (int i = 2; i <= mNewsList.size(); i += 8) {
            final AdView adView = new AdView(HubbleNews.this);
            // Every banner gets the same inline adaptive size for the current orientation,
            // computed from adWidth.
            adView.setAdSize(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, adWidth));
            adView.setAdUnitId(AD_UNIT_ID);
            // The loop bound uses the live size, which grows by one with each insert. With 10 news
            // items, an ad goes in at 2 (size 11), another at 10 (size 12), and the loop stops at
            // 18, leaving seven news items between the banners. An empty list gets no ads, and a
            // list of exactly 2 gets one ad at its end.
            mNewsList.add(i, adView);
        }
    }

    // Load the first banner ad in the items List. This code loads an ad and the recursively load
    // the next ad in the items List upon completion of the previous ad load, if one exists.
    private void loadBannerAds() {
        loadBannerAd(2);
    }

    // Load the banner ad in the items List and handle the loading event.
    private void loadBannerAd(final int index) {

        // Ends the chain once the index passes the end of the list; on an empty or short list the
        // first call returns at once.
        if (index >= mNewsList.size()) {
            return;
        }

        Object item = mNewsList.get(index);
        // The step of 8 matches the spacing in addBannerAds, so this check holds as long as both
        // use the same start and step and nothing else is inserted between them.
        if (!(item instanceof AdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a banner ad ad.");
        }

        final AdView adView = (AdView) item;

        // Set an AdListener on the AdView to wait for the previous banner ad
        // to finish loading before loading the next ad in the items List.
        adView.setAdListener(
                new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Each banner starts loading only from the previous banner's callback, so
                        // the banners load one after another rather than all at once.
                        super.onAdLoaded();
                        // The previous banner ad loaded successfully, call this method again to
                        // load the next ad in the items List.
                        loadBannerAd(index + 8);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // The previous banner ad failed to load. Call this method again to load
                        // the next ad in the items List.
                        Log.e(
                                "MainActivity",
                                "The previous banner ad failed to load with error: "
                                        + String.format(
                                        Locale.US,
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(),
                                        loadAdError.getCode(),
                                        loadAdError.getMessage())
                                        + ". Attempting to load the next banner ad in the items list.");
                        // Moving on after a failure as well means one failed banner does not stop
                        // the later ones from loading.
                        loadBannerAd(index + 8);
                    }
                });

        // Load the banner ad.
        adView.loadAd(new AdRequest.Builder().build());
    }
}
