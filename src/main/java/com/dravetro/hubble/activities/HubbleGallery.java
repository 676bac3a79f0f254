/*
 * Shows a gallery of items read from the local SQLite table gallery_images and refreshes them
 * through HtmlDownloadGalleryTask, which calls back into napuniGallery with a page number. The
 * layout decides the mode: dual pane pairs a list with an image fragment, and single pane uses a
 * grid, or a list when no grid exists. Items go into the GalleryItemSource singleton list and also
 * into mGalleryListWithAds, which interleaves banner AdViews at indices 2, 10, 18 and so on. Ads
 * load one at a time through chained listener callbacks. The scroll index survives pause and
 * resume through GalleryItemSource.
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
import android.view.MenuItem;
import android.view.View;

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
import com.dravetro.hubble.fragments.GalleryGridFragment;
import com.dravetro.hubble.fragments.GalleryImageFragment;
import com.dravetro.hubble.fragments.GalleryListFragment;
import com.dravetro.hubble.model.GalleryItem;
import com.dravetro.hubble.tasks.HtmlDownloadGalleryTask;
import com.dravetro.hubble.utility.DialogHelper;
import com.dravetro.hubble.utility.GalleryItemSource;
import com.dravetro.hubble.utility.HubbleAnalytics;
import com.dravetro.hubble.utility.HubbleAsyncTask;
import com.dravetro.hubble.utility.HubbleGalleryDb;
import com.dravetro.hubble.utility.HubbleOnline;
import com.dravetro.hubble.utility.HubbleRotation;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HubbleGallery extends AppCompatActivity implements GalleryListFragment.OnHeadlineSelectedListener, GalleryGridFragment.OnHeadlineSelectedListener {

	private static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	public GalleryListFragment				mGalleryListFragment;
	public GalleryImageFragment				mGalleryImageFragment;
	public GalleryGridFragment				mGalleryGridFragment;
	private HtmlDownloadGalleryTask			task;
	public SQLiteDatabase					db;
	/**
	 * True only when the layout has a visible hubble_galleryImage view; every null check on the
	 * fragments below follows from this choice.
	 */
	private Boolean							mIsDualPane;
	private MenuItem 						refreshItem;
	private MenuItem 						refreshProgressItem;
	/**
	 * Set by startHtmlDownload and cleared at the end of napuniGallery, or by a refresh that
	 * cancels the task, so a second download is ignored while one is in flight.
	 */
	private boolean							isLoading	=	false;
	/**
	 * Makes onStart load data only once per activity instance, not on every return from another
	 * screen.
	 */
	private boolean							doneFirstDataLoading	=	false;
	/**
	 * Holds fresh GalleryItem objects built from the source items, plus AdView objects at the ad
	 * slots; its AdViews are resumed, paused and destroyed with the activity.
	 */
	public List<Object> mGalleryListWithAds;
	private static final String TAG = "HubbleGallery";
	/**
	 * Index of the next ad slot whose load should start; a full reload resets it to 2 and each
	 * finished load moves it on by 8.
	 */
	private int lastLoadedAdPosition;
	/**
	 * Banner width in density-independent pixels, set by calculateAdWidth before any ad is
	 * created.
	 */
	private int adWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hubble_gallery);
		HubbleAnalytics.logEvent(HubbleAnalytics.DID_ENTER_GALLERY);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		mGalleryListWithAds = new ArrayList<>();
		lastLoadedAdPosition = 0;

		//Dual panel
		mIsDualPane = findViewById(R.id.hubble_galleryImage) != null &&
				findViewById(R.id.hubble_galleryImage).getVisibility() == View.VISIBLE;
		if(mIsDualPane){
			mGalleryImageFragment = (GalleryImageFragment) getSupportFragmentManager()
					.findFragmentById(R.id.hubble_galleryImage);
			mGalleryListFragment = (GalleryListFragment) getSupportFragmentManager()
					.findFragmentById(R.id.hubble_galleryList);
			mGalleryListFragment.setOnHeadlineSelectedListener(this);
		}
		else{
			mGalleryGridFragment = (GalleryGridFragment) getSupportFragmentManager()
					.findFragmentById(R.id.hubble_galleryGrid);
			if(mGalleryGridFragment != null){
				mGalleryGridFragment.setOnHeadlineSelectedListener(this);
				// Always passes false, because this branch runs only when mIsDualPane is false.
				mGalleryGridFragment.setSelectable(mIsDualPane);
			}
			else{
				mGalleryListFragment = (GalleryListFragment) getSupportFragmentManager()
						.findFragmentById(R.id.hubble_galleryList);
				mGalleryListFragment.setOnHeadlineSelectedListener(this);
			}
		}

		calculateAdWidth();
		setUpActionBar();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Picks one of four cases from connectivity and from whether the table already has rows.
		if (!doneFirstDataLoading) {
			HubbleOnline online = new HubbleOnline(this);
			db = HubbleGalleryDb.getDatabase(this).getWritableDatabase();
			Cursor cursor = db.rawQuery("SELECT id FROM gallery_images", null);

			if (!online.isOnline() && cursor.getCount() > 0) {
				Log.i(TAG, "Nema interneta, ima podatke");
				// Offline with cached rows: shows the cache only, with no download.
				napuniGallery(1);
			}

			else if (online.isOnline() && cursor.getCount() > 0) {
				Log.i(TAG, "Ima interneta, ima podatke");
				napuniGallery(1);
				// Online with cached rows: shows the cache at once, then downloads page 1 over it.
				startHtmlDownload(1);
			}

			else if (online.isOnline() && cursor.getCount() <= 0) {
				Log.i(TAG, "Ima interneta, nema podatke");
				// Online with an empty table: nothing can be shown yet, so a progress dialog
				// appears and rotation is locked while the first download runs.
				DialogHelper.showProgresDialog(HubbleGallery.this);
				HubbleRotation.disableRotation(this);
				startHtmlDownload(1);
			}

			else if (!online.isOnline() && cursor.getCount() <= 0) {
				Log.i(TAG, "nema interneta, nema podatke");
				DialogHelper.showNewDialog(HubbleGallery.this, R.string.dialog_no_internet);
			}

			cursor.close();
			doneFirstDataLoading = true;
		}
	}

	@Override
	public void onResume(){
		for (Object item : mGalleryListWithAds) {
			if (item instanceof AdView) {
				AdView adView = (AdView) item;
				adView.resume();
			}
		}
		super.onResume();
		// List positions include ad slots, so the stored item index is converted; the grid gets
		// the raw index.
		if(mIsDualPane) {
			mGalleryListFragment.setSelection(calculatePositionInListWithAds(GalleryItemSource.INSTANCE.getItemIndex()));
			onHeadlineSelected(GalleryItemSource.INSTANCE.getItemIndex());
		}
		else if(mGalleryGridFragment != null) mGalleryGridFragment.setSelection(GalleryItemSource.INSTANCE.getItemIndex());
		else if(mGalleryListFragment != null) mGalleryListFragment.setSelection(calculatePositionInListWithAds(GalleryItemSource.INSTANCE.getItemIndex()));

	}

	@Override
	public void onPause(){
		for (Object item : mGalleryListWithAds) {
			if (item instanceof AdView) {
				AdView adView = (AdView) item;
				adView.pause();
			}
		}
		super.onPause();

		// After an item click the stored index is left as it is and only the click flag is
		// cleared; otherwise the first visible position is saved so the scroll position survives.
		if(mGalleryGridFragment != null){
			if(mGalleryGridFragment.getIsItemClicked()){
				mGalleryGridFragment.setIsItemClicked(false);
			}
			else{
				GalleryItemSource.INSTANCE.setItemIndex(mGalleryGridFragment.getGridView().getFirstVisiblePosition());
			}
		}
		else if(mGalleryListFragment != null){
			if(mGalleryListFragment.getIsItemClicked()){
				mGalleryListFragment.setIsItemClicked(false);
			}
			else{
				// the list position counts the ad slots, the stored index counts items only
				GalleryItemSource.INSTANCE.setItemIndex(calculatePositionInListWithoutAds(((LinearLayoutManager)mGalleryListFragment.getRecyclerView().getLayoutManager()).findFirstVisibleItemPosition()));
			}
		}
		Log.i(TAG, "u onPause() :"+ GalleryItemSource.INSTANCE.getItemIndex());
		DialogHelper.dismissProgressDialog(this);
	}

	@Override
	protected void onDestroy() {
		for (Object item : mGalleryListWithAds) {
			if (item instanceof AdView) {
				AdView adView = (AdView) item;
				adView.destroy();
			}
		}
		// Resets the shared index so the next gallery screen starts at the top.
		GalleryItemSource.INSTANCE.setItemIndex(0);
		super.onDestroy();
	}

	@Override
	public void onHeadlineSelected(int itemNumber){
		if( mIsDualPane ){  //dual panel
			mGalleryImageFragment.displayGalleryImage(itemNumber);
		}
		else { //single panel
			startActivity(new Intent(this, HubbleGalleryImages.class));
		}
	}

	/**
	 * Page 1 rebuilds both lists from every stored page, ordered by page and position. Any other
	 * page appends only that page's rows after the existing items and ads.
	 */
	public void napuniGallery(int broj_stranice){

		GalleryItem galleryItem = null;
		List<GalleryItem> list = GalleryItemSource.INSTANCE.getItemList();

		setRefreshActionItemState(true);
		Cursor cursor;

		if (broj_stranice == 1) {
			cursor = db.rawQuery("SELECT * FROM gallery_images ORDER BY page ASC, position ASC", null);
			list.clear();
			// the old banners go with the list they were loading into
			for (Object item : mGalleryListWithAds) {
				if (item instanceof AdView) {
					((AdView) item).destroy();
				}
			}
			mGalleryListWithAds.clear();
			// The first ad slot is index 2, so ad loading restarts there after a full rebuild.
			lastLoadedAdPosition = 2;
		} else {
			String[] args = { broj_stranice+"" };
			cursor = db.rawQuery("SELECT * FROM gallery_images WHERE page=? ORDER BY position ASC ", args);
		}

		int br = cursor.getCount();
		for (int i = 0; i < br; i++) {
			try{
				cursor.moveToPosition(i);
				String title = cursor.getString(cursor.getColumnIndex("title"));
				String photoUrl = cursor.getString(cursor.getColumnIndex("image_url"));
				String description = cursor.getString(cursor.getColumnIndex("short_description"));
				String fullContent = cursor.getString(cursor.getColumnIndex("description"));
				String imageFullUrl = cursor.getString(cursor.getColumnIndex("link_url"));
				int galleryPage = cursor.getInt(cursor.getColumnIndex("page"));
				int position = cursor.getInt(cursor.getColumnIndex("position"));

				galleryItem = new GalleryItem(title, photoUrl, description, fullContent, imageFullUrl, galleryPage, position);
			}
			catch (Exception e){
				e.printStackTrace();
			}
			finally {
				list.add(galleryItem);
				// The ad list gets its own GalleryItem built from the row's item, while the source
				// list gets the original.
				mGalleryListWithAds.add(new GalleryItem(galleryItem));
			}
		}

		// Ads are inserted after all rows are added, then loading starts from
		// lastLoadedAdPosition, and only then are the adapters told the data changed. A later page
		// that brought no rows changes nothing, so the rows near the end don't ask for it again at once.
		addBannerAds();
		loadBannerAds();
		if (broj_stranice == 1 || br > 0) {
			notifyAdapter();
		}
		HtmlDownloadGalleryTask.emptyTask();

		cursor.close();
		setRefreshActionItemState(false);
		this.isLoading = false;
	}

	public void setUpActionBar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setHomeAsUpIndicator(R.drawable.ic_home_phone);
		actionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.gallery_menu, menu);

		refreshItem = menu.findItem(R.id.gallery_menu_refresh);
		refreshProgressItem = menu.findItem(R.id.gallery_menu_refresh_progress);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.gallery_menu_refresh) {
			refreshGallery();
			return true;
		}
		if (itemId == R.id.gallery_menu_fullscreen) {
			startActivity(new Intent(this, HubbleGalleryImages.class));
			return true;
		}
		if (itemId == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Adds the number of ad slots in front of the item: one before item 2 and one before every
	 * seventh item after it. Example: item 9 gives 9 + 2 = 11, as ads sit at 2 and 10; item 30 gives 35.
	 */
	public int calculatePositionInListWithAds(int position){
		return position + (position + 5) / 7;
	}

	/**
	 * Maps a position in the ad list back to an item index. Example: position 11 has ad slots 2
	 * and 10 at or before it, so it gives 11 - 2 = 9.
	 */
	public int calculatePositionInListWithoutAds(int position){
		return position - howManyAdsCouldBeAdded(position);
	}
	public void refreshGallery() {

		HubbleOnline online = new HubbleOnline(this);

		if (!online.isOnline()) {
			DialogHelper.showNewDialog(HubbleGallery.this, R.string.dialog_no_internet);
		}
		else{
			// The dialog and rotation lock start before the download is launched; if a task
			// already exists, it is cancelled and cleared so page 1 is fetched again from scratch.
			DialogHelper.showProgresDialog(HubbleGallery.this);
			setRefreshActionItemState(true);
			HubbleRotation.disableRotation(this);
			if (HtmlDownloadGalleryTask.getTask() == null) {
				Log.i(TAG, "u refresh 1");
				startHtmlDownload(1);
			}
			else {
				Log.i(TAG, "u refresh 2");
				HtmlDownloadGalleryTask.getTask().cancel(true);
				HtmlDownloadGalleryTask.emptyTask();
				// the cancelled task never reaches napuniGallery, which would clear the flag
				this.isLoading = false;
				startHtmlDownload(1);
			}
		}
	}

	/**
	 * Returns without doing anything while isLoading is set. Otherwise it marks loading before
	 * execute, so a reentrant call in the meantime is also ignored.
	 */
	public void startHtmlDownload(int pageNr) {
		if (this.isLoading) {
			return;
		}
		this.isLoading = true;
		task = HtmlDownloadGalleryTask.newTask(this, pageNr);
		try {
			if (task.getStatus() != HubbleAsyncTask.Status.RUNNING) {
				task.execute();
				Log.i(TAG, "HtmlDownloadGalleryTask task execute");
			}
		} catch (IllegalStateException e) {
			task.cancel(true);
			DialogHelper.dismissProgressDialog(HubbleGallery.this);
			Log.w(TAG, "Couldn't run a task: " + e);
		}
	}

	/**
	 * Each view is hidden while its adapter is notified, then shown again. The image pager's
	 * adapter is sized from the item list without ads.
	 */
	private void notifyAdapter() {
		if( mGalleryListFragment != null ) mGalleryListFragment.getListAdapter().notifyDataSetChanged();
		if( mGalleryGridFragment != null ){
			mGalleryGridFragment.getGridView().setVisibility(View.GONE);
			mGalleryGridFragment.getGridAdapter().notifyDataSetChanged();
			mGalleryGridFragment.getGridView().setVisibility(View.VISIBLE);
			}
		if( mGalleryImageFragment != null ){
			mGalleryImageFragment.getGalleryImagesVP().setVisibility(View.GONE);
			mGalleryImageFragment.getAdapter().setSize(GalleryItemSource.INSTANCE.getItemList().size());
			mGalleryImageFragment.getAdapter().notifyDataSetChanged();

			mGalleryImageFragment.getGalleryImagesVP().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows either the refresh icon or the progress item. Both are null until onCreateOptionsMenu
	 * runs, so calls made earlier, such as from onStart, have no effect.
	 */
	private void setRefreshActionItemState(boolean refreshing) {
		if( refreshItem != null ) refreshItem.setVisible(!refreshing);
		if( refreshProgressItem != null ) refreshProgressItem.setVisible(refreshing);
	}

	/**
	 * Converts the window width from pixels to dp. Example: 1080 px at density 2.625 gives 411. On
	 * API 30 and above the current window bounds are used instead of the display width, so
	 * split-screen width is taken into account.
	 */
	public void calculateAdWidth(){
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

		float widthPixels = displayMetrics.widthPixels;

		float density = displayMetrics.density;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			android.graphics.Rect r = getWindowManager().getCurrentWindowMetrics().getBounds();
			widthPixels = r.width();
		}

		adWidth = (int) (widthPixels / density);
	}

	/**
	 * Walks the slots 2, 10, 18 and so on, and re-reads the size after each insertion. Slots that
	 * already hold an AdView are skipped, so appending a page adds ads only to new slots. Example:
	 * 16 items get ads at 2 and 10, which makes 18 entries, and then a third ad is added at 18.
	 */
	private void addBannerAds(){
		for (int i = 2; i <= mGalleryListWithAds.size(); i += 8) {
			// an ad slot may fall right at the end of the list
			if (i == mGalleryListWithAds.size() || !(mGalleryListWithAds.get(i) instanceof AdView)) {
				AdView adView = new AdView(this);
				adView.setAdSize(AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(this, adWidth));
				adView.setAdUnitId(AD_UNIT_ID);
				mGalleryListWithAds.add(i, adView);
			}
		}
	}
	/**
	 * Counts the ad slots from 2 in steps of 8 that are at or below position; any position below 2
	 * gives 0, and 18 gives 3.
	 */
	private int howManyAdsCouldBeAdded(int position){
		int count = 0;
		for(int i=2; i<=position; i+=8){
			count++;
		}
		return count;
	}

	private void loadBannerAds() {
		loadBannerAd(lastLoadedAdPosition);
	}

	/**
	 * Loads ads one at a time: each load, whether it succeeds or fails, starts the next slot 8
	 * further on, and the chain stops at the end of the list. Every slot index reached must hold
	 * an AdView, which addBannerAds guarantees; otherwise a ClassCastException is thrown.
	 */
	private void loadBannerAd(int index) {
		if (index >= mGalleryListWithAds.size()) {
			return;
		}

		Object item = mGalleryListWithAds.get(index);
		if (!(item instanceof AdView)) {
			throw new ClassCastException("Expected item at index " + index + " to be a banner ad ad.");
		}

		AdView adView = (AdView) item;

		// Set an AdListener on the AdView to wait for the previous banner ad
		// to finish loading before loading the next ad in the items list.
		adView.setAdListener(
				new AdListener() {
					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
						// The previous banner ad loaded successfully, call this method again to
						// load the next ad in the items list.
						lastLoadedAdPosition = index+8;
						loadBannerAd(lastLoadedAdPosition);
					}

					@Override
					public void onAdFailedToLoad(LoadAdError adError) {
						// The previous banner ad failed to load. Call this method again to load
						// the next ad in the items list.
						Log.e(
								"MainActivity",
								"The previous banner ad failed to load with error: "
										+ String.format(
										Locale.US,
										"domain: %s, code: %d, message: %s",
										adError.getDomain(),
										adError.getCode(),
										adError.getMessage())
										+ ". Attempting to"
										+ " load the next banner ad in the items list.");

						lastLoadedAdPosition = index+8;
						loadBannerAd(lastLoadedAdPosition);
					}
				});

		// Load the banner ad.
		adView.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Returns the live list, so callers see later insertions and clears.
	 */
	public List<Object> getGalleryListWithAds(){
		return mGalleryListWithAds;
	}
}
