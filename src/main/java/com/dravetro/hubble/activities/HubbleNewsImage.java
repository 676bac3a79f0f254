/*
 * Shows a news article's images full screen, starting at the image index passed in the launching
 * intent. The pager lives in a NewsImageImageFragment declared in the layout; onCreate finds it,
 * and onResume moves it to the start index. Menu items step left or right through the images by
 * delegating to that fragment, close back to the grid, or return to the main menu.
 */
package com.dravetro.hubble.activities;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.dravetro.hubble.R;
import com.dravetro.hubble.fragments.NewsImageImageFragment;

public class HubbleNewsImage extends AppCompatActivity {

	private static final String TAG = "HubbleNewsImage";
    
	private int 					indexImage;
	
	private NewsImageImageFragment frag;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hubble_news_image);
		// getExtras() must be non-null, so the launching intent has to carry extras; the grid
		// click in NewsImageFragment puts "index", and a missing key falls back to the first
		// image.
		indexImage = getIntent().getExtras().getInt("index", 0);
		
		FragmentManager fm = getSupportFragmentManager();
        // The fragment is declared in the layout, so it exists once setContentView has run and can
        // be looked up by id here.
        frag = (NewsImageImageFragment) fm.findFragmentById(R.id.hubble_newsImage);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar();
	}
	

	@Override
	public void onResume() {
		super.onResume();
		
		// Runs on every resume, after the fragment has set its pager adapter, so coming back to
		// this screen jumps again to the image it was opened with.
		frag.displayNewsImage(indexImage);
		
		Log.i(TAG, "u onResume() index: "+indexImage);
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.news_images_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected (MenuItem item) {
    	
    	switch (item.getItemId()) {
    	
	    	// Restore option
	    	case R.id.news_images_menu_restore: 
	    		
	    		// Closing this activity returns to the screen that launched it, normally the image
	    		// grid.
	    		finish();
	    		return true;
    	
	    	// Go left option
	    	case R.id.news_images_menu_left: 

	    		frag.moveLeft();
	    		return true;
	    		
	    	// Go right option
	    	case R.id.news_images_menu_right:
	    		
	    		frag.moveRight();
	    		return true;

        case android.R.id.home:

                // CLEAR_TOP finishes the activities stacked above an existing main menu instead of
                // adding a second one.
                Intent intent = new Intent(HubbleNewsImage.this, HubbleMainMenu.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

	    	default: 
	    		return super.onOptionsItemSelected(item);
    	}
    }

    private void setUpActionBar() {
            ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_home_phone);
            actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
