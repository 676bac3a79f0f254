/*
 * Shows one image at a time from the shared GalleryItemSource list in a GalleryImageFragment, and
 * lets the toolbar step left or right, run a timed slide show, set the current image as wallpaper
 * or share its link. The slide show is a Handler that re-posts one Runnable. While it runs, a
 * screen wake lock is held, rotation is locked and the play item reads "Stop"; clearSlideShow
 * undoes all three. Direction and delay are loaded from private preferences in onCreate, can be
 * changed through the public setters, and are saved in onStop.
 */
package com.dravetro.hubble.activities;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dravetro.hubble.R;
import com.dravetro.hubble.fragments.GalleryImageFragment;
import com.dravetro.hubble.utility.DialogHelper;
import com.dravetro.hubble.utility.GalleryItemSource;
import com.dravetro.hubble.utility.HubbleRotation;
import com.dravetro.hubble.utility.ShareUtils;

import java.io.IOException;
import java.util.Random;

/**
 * Shows gallery images one at a time, with a slide show, wallpaper and share options.
 */
public class HubbleGalleryImages extends AppCompatActivity {

    private static final String TAG = "HubbleGalleryImages";
    
    
    
    private GalleryImageFragment frag;

    private Handler mHandler;
    private WakeLock wl;
    private PowerManager pm;
    private WallpaperManager wallpaperManager;
    
    private MenuItem playMenu;
    
    /**** slide show settings ****/
    private SharedPreferences slideShowPrefs;
    
    //default slide show: sequential, 2 seconds
    private int slideShowDelay = 1;
    /**
     * 0 steps right, 2 jumps to a random image, and any other value steps left.
     */
    private int slideShowDirection = 0;
    
    protected static final String PREFS_SLIDE_SHOW_FILE = "slideshow_prefs.xml";
    protected static final String PREFS_SLIDE_SHOW_DIRECTION = "direction";
    protected static final String PREFS_SLIDE_SHOW_DELAY = "delay";
    

    //slide show task
    private Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
        	
        	//direction 2: random image, 0: one right, otherwise one left
        	if(slideShowDirection == 2) {
        		Random r = new Random(); 
        		// The index ranges from 0 to size minus 1, so the current image can be picked
        		// again.
        		int rint = r.nextInt(GalleryItemSource.INSTANCE.getItemList().size());
        		Log.i(TAG,"random slideshow number: " + rint);
    	    	frag.moveToPosition(rint);
        	}
        	else if(slideShowDirection == 0)
        		frag.moveRight();
        	else
        		frag.moveLeft();
        	
        	
            // The stored delay is one less than the seconds waited, so the default of 1 gives
            // (1+1) * 1000 = 2000 ms. Re-posting itself keeps the loop going until removeCallbacks
            // is called.
            mHandler.postDelayed(this, (slideShowDelay+1) * 1000);
        }
    };
    
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Set the gallery image layout as the content of the activity
		setContentView(R.layout.hubble_gallery_image);
		
		//get saved settings
		slideShowPrefs = getSharedPreferences(PREFS_SLIDE_SHOW_FILE, MODE_PRIVATE);
		// These defaults match the field initializers, so a first launch is sequential to the
		// right with a 2 second delay.
		slideShowDirection = slideShowPrefs.getInt(PREFS_SLIDE_SHOW_DIRECTION, 0);
		slideShowDelay = slideShowPrefs.getInt(PREFS_SLIDE_SHOW_DELAY, 1);
		
		//power manager for keeping the screen on during slide show
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		//set wall paper manager
		wallpaperManager = WallpaperManager.getInstance(this);  
				
		mHandler = new Handler();
		
		// The fragment is looked up in the layout set above, so setContentView must run before
		// this line.
		frag = (GalleryImageFragment)getSupportFragmentManager().findFragmentById(R.id.hubble_galleryImage);
		
	    // Create a reference to the Toolbar and make it the actionbar
	    Toolbar toolbar = findViewById(R.id.toolbar);
	    setSupportActionBar(toolbar);

	    setUpActionBar();
	    
	}
	

	@Override
	public void onResume() {
		super.onResume();

		// Each resume redisplays the image at the source's stored index.
		frag.displayGalleryImage(GalleryItemSource.INSTANCE.getItemIndex());
		// A slide show that a pause without a stop held goes on
		if(wl != null && wl.isHeld())
			mHandler.postDelayed(mUpdateTimeTask, (slideShowDelay+1) * 1000);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		//Dismiss progress dialog if open
		DialogHelper.dismissProgressDialog(this);
		
		//stop slide show; onResume goes on with it, and onStop ends it
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		//clear slide show before exiting
		clearSlideShow();

		//save settings
		slideShowPrefs = getSharedPreferences(PREFS_SLIDE_SHOW_FILE, MODE_PRIVATE);
		//get an editor
		SharedPreferences.Editor prefsEditor = slideShowPrefs.edit();
		//save current settings
		prefsEditor.putInt(PREFS_SLIDE_SHOW_DIRECTION, slideShowDirection);
		prefsEditor.putInt(PREFS_SLIDE_SHOW_DELAY, slideShowDelay);
		// commit writes synchronously, so the values are stored before the activity can be
		// destroyed, and the next onCreate reads them back.
		prefsEditor.commit();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.gallery_images_menu, menu);
	    // Kept so setSlideShowItemState can swap the title and icon. It stays null until the menu
	    // has been created.
	    playMenu = menu.findItem(R.id.gallery_images_menu_play);
	    return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int itemId = item.getItemId();
		
		if (itemId == R.id.gallery_images_menu_left) {
			// A manual step ends any running slide show first, so the timer does not move the
			// image again right afterwards.
			clearSlideShow();
			frag.moveLeft();
			return true;
		} else if (itemId == R.id.gallery_images_menu_right) {
			clearSlideShow();
			frag.moveRight();
			return true;
		} else if (itemId == R.id.gallery_images_menu_play) {
			
			//toggling slide show
			if(item.getTitle().toString().contains("Play")) {
				//Lock rotation
				HubbleRotation.disableRotation(this);
				
				//Keep the screen on for slide show
				wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "My Tag");
				if(wl!=null)
					wl.acquire();
				
				// The item's title also serves as the slide show state: switching it to "Stop"
				// sends the next tap to clearSlideShow.
				setSlideShowItemState(false);
				//start slide show
				mHandler.removeCallbacks(mUpdateTimeTask);
				// Removing pending runs first leaves exactly one task queued. The first step comes
				// after 100 ms, and later steps use the configured delay.
				mHandler.postDelayed(mUpdateTimeTask, 100);
			}
			else
				clearSlideShow();
			
			return true;
		} else if (itemId == R.id.gallery_images_menu_wallpaper) {
			
			//Show progress dialog and lock rotation
			DialogHelper.showNewDialog(this, R.string.dialog_progress_wallpaper);
			HubbleRotation.disableRotation(this);
			
			// Asks for a 1200 pixel wide version. If that load fails, the error request loads the
			// same item at 400 width instead.
			String url = GalleryItemSource.INSTANCE.getItemList().get(frag.getPosition()).getImageUrl() + "?w=1200";
			Glide.with(getApplicationContext())
					 .asBitmap()
					 .load(url)
			         .error(Glide.with(getApplicationContext())
							 	 .asBitmap()
			         			 .load(GalleryItemSource.INSTANCE.getItemList().get(frag.getPosition()).getImageUrl() + "?w=400"))
			         .into(new SimpleTarget<Bitmap>() {
			    		  @Override 
			    		  public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
			    		    try {
								wallpaperManager.setBitmap(bitmap);
			    		    } catch (IOException e) {
			    		    	e.printStackTrace();
			    		    	Toast.makeText(HubbleGalleryImages.this, R.string.wallpaper_not_set, Toast.LENGTH_SHORT).show();
			    		    } finally {
			    		    	// The progress dialog is dismissed whether or not setBitmap threw.
			    		    	DialogHelper.dismissWallpaperProgressDialog(HubbleGalleryImages.this);
			    		    }
			    		  }

			    		  // Neither width could be loaded
			    		  @Override
			    		  public void onLoadFailed(Drawable errorDrawable) {
			    		    DialogHelper.dismissWallpaperProgressDialog(HubbleGalleryImages.this);
			    		    Toast.makeText(HubbleGalleryImages.this, R.string.wallpaper_not_set, Toast.LENGTH_SHORT).show();
			    		  }
			    });
			return true;
		} else if (itemId == R.id.gallery_images_menu_share) {
			ShareUtils.shareUrl(this, GalleryItemSource.INSTANCE.getItemList().get(frag.getPosition()).getLink());
			return true;
		} else if (itemId == R.id.gallery_images_menu_restore) {
			this.finish();
			return true;
		} else if (itemId == R.id.gallery_images_menu_slide_direction) {
			DialogHelper.showNewDialog(this, R.string.dialog_slide_direction);
			return true;
		} else if (itemId == R.id.gallery_images_menu_slide_delay) {
			DialogHelper.showNewDialog(this, R.string.dialog_slide_delay);
			return true;
		} else if (itemId == android.R.id.home) {
			// With CLEAR_TOP, an existing main menu instance is brought forward and the activities
			// above it are finished.
			Intent mainMenu = new Intent(this, HubbleMainMenu.class);
			mainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mainMenu);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * The menu reset and rotation unlock run only while a wake lock from Play is held. The handler
	 * callback is always removed.
	 */
	private void clearSlideShow() {
		// clear all wake lock and slideshow
		if(wl != null)
			if (wl.isHeld()) {
				wl.release();
				setSlideShowItemState(true);
				
				//Unlock rotation
				HubbleRotation.enableRotation(this);
			}
		mHandler.removeCallbacks(mUpdateTimeTask);
	}

	
	public int getSlideShowDirection() {
		return slideShowDirection;
	}
	
	public int getSlideShowDelay() {
		return slideShowDelay;
	}
	
	/**
	 * Not range checked here. The Runnable reads the field on every run, so a new value takes
	 * effect at the next step.
	 */
	public void setSlideShowDirection(int direction) {
		slideShowDirection = direction;
	}
	
	/**
	 * Not range checked here. A new delay applies from the next re-post.
	 */
	public void setSlideShowDelay(int delay) {
		slideShowDelay = delay;
	}
	
	private void setUpActionBar() {
		final ActionBar ab = getSupportActionBar();
		ab.setDisplayShowTitleEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		// The up arrow is hidden, but android.R.id.home is still handled in onOptionsItemSelected.
		ab.setDisplayHomeAsUpEnabled(false);
	}
	
	/**
	 * Passing true shows the idle "Play" state, and false shows the running "Stop" state.
	 */
	private void setSlideShowItemState(boolean play) {
		//toggling slide show
		if(play) {
			//update item text
			playMenu.setTitle("Play");
			//update icon
			playMenu.setIcon(R.drawable.ic_action_play);
		}
		else {
			//update item text
			playMenu.setTitle("Stop");
			//update icon
			playMenu.setIcon(R.drawable.ic_action_stop);
		}
	}
}
