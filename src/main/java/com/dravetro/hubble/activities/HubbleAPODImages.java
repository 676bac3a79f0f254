/*
 * Shows APOD pictures full screen through APODImageFragment and opens at the index stored in
 * APODItemSource every time it resumes. The menu moves the pager left or right, finishes back to
 * the screen that started it, jumps home to HubbleMainMenu, shares the current picture's link, or
 * downloads the current picture's image with Glide and sets it as the wallpaper. The current
 * picture is always found by using the fragment's position as an index into the shared item list.
 */
package com.dravetro.hubble.activities;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.dravetro.hubble.fragments.APODImageFragment;
import com.dravetro.hubble.utility.APODItemSource;
import com.dravetro.hubble.utility.DialogHelper;
import com.dravetro.hubble.utility.HubbleAnalytics;
import com.dravetro.hubble.utility.HubbleRotation;
import com.dravetro.hubble.utility.HubbleUtility;
import com.dravetro.hubble.utility.ShareUtils;

import java.io.IOException;

public class HubbleAPODImages extends AppCompatActivity {
    private static final String TAG = "HubbleAPODImages";
    private Boolean isTablet;
    /**
     * Obtained once in onCreate and used later inside the Glide callback.
     */
    private WallpaperManager wallpaperManager;
    private APODImageFragment frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hubble_apod_image);
        HubbleAnalytics.logEvent(HubbleAnalytics.DID_ENTER_APOD_IMAGES);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setUpActionBar();

        this.isTablet =  HubbleUtility.isTablet(this);
        wallpaperManager = WallpaperManager.getInstance(this);
        // Every later call goes through this fragment, so the layout must contain
        // hubble_apodImage.
        frag = (APODImageFragment)getSupportFragmentManager()
                .findFragmentById(R.id.hubble_apodImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The picture is shown again on every resume from the index in APODItemSource, which
        // HubbleAPOD sets before starting this screen.
        frag.displayAPODImage(APODItemSource.INSTANCE.getItemIndex());

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.apod_images_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int itemId = item.getItemId();

        if (itemId == R.id.apod_images_menu_left) {
            frag.moveLeft();
            return true;
        } else if (itemId == android.R.id.home) {
            // FLAG_ACTIVITY_CLEAR_TOP brings back a HubbleMainMenu already in the task and closes
            // the activities above it instead of stacking a new copy.
            Intent intent = new Intent(this, HubbleMainMenu.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            return true;
        } else if (itemId == R.id.apod_images_menu_right) {
            frag.moveRight();
            return true;
        } else if (itemId == R.id.apod_images_menu_restore) {
            // Finishing returns to the screen that started this one, normally HubbleAPOD.
            finish();
            return true;
        } else if (itemId == R.id.apod_images_menu_wallpaper) {
            // A dialog is shown and rotation is locked while the image downloads.
            DialogHelper.showNewDialog(this, R.string.dialog_progress_wallpaper);
            HubbleRotation.disableRotation(this);
            final String imageUrl = String.valueOf(APODItemSource.INSTANCE.getItemList().get(
                    frag.getPosition()).getImageUrl());
            // The load is tied to the application context rather than this activity, and the
            // finally block dismisses the dialog whether setBitmap succeeds or throws IOException;
            // a failed load dismisses it too. A failure is told in a toast.
            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(imageUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            try{
                                wallpaperManager.setBitmap(resource);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Toast.makeText(HubbleAPODImages.this, R.string.wallpaper_not_set, Toast.LENGTH_SHORT).show();
                            } finally{
                                DialogHelper.dismissWallpaperProgressDialog(HubbleAPODImages.this);
                            }

                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            DialogHelper.dismissWallpaperProgressDialog(HubbleAPODImages.this);
                            Toast.makeText(HubbleAPODImages.this, R.string.wallpaper_not_set, Toast.LENGTH_SHORT).show();
                        }
                    });
            return true;
        } else if (itemId == R.id.apod_images_menu_share) {
            // Shares the link URL, not the image URL, of the picture at the pager's current
            // position.
            ShareUtils.shareUrl(this, APODItemSource.INSTANCE.getItemList().get(frag.getPosition()).getLinkUrl());
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_home_phone);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

}
