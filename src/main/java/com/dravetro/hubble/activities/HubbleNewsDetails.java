/*
 * Shows the selected news item full-screen through a NewsDetailsFragment on one-pane devices, and
 * lets the user share its link. When the has_two_panes resource is true, the activity finishes at
 * once, because HubbleNews then shows the details beside the list. Which item is shown and shared
 * comes from the index kept in NewsItemSource, not from the launching Intent.
 */
package com.dravetro.hubble.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dravetro.hubble.R;
import com.dravetro.hubble.fragments.NewsDetailsFragment;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.utility.HubbleAnalytics;
import com.dravetro.hubble.utility.HubbleUtility;
import com.dravetro.hubble.utility.NewsItemSource;
import com.dravetro.hubble.utility.ShareUtils;

public class HubbleNewsDetails extends AppCompatActivity {
    private static final String TAG = "HubbleNewsDetails";
    private Boolean isTablet  = false;
    private NewsDetailsFragment frag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate 1");

        //bool value che bude true ako je dual-pane i false ako nije
        boolean hasTwo = getResources().getBoolean(R.bool.has_two_panes);

        // Calling finish() from onCreate ends the activity before onStart and onResume run, so the
        // unset frag is never used on this path.
        if (hasTwo){
            finish();
        }
        else{
            isTablet = HubbleUtility.isTablet(this);
            setContentView(R.layout.hubble_news_details);
            frag = (NewsDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.hubble_newsDetails);

            HubbleAnalytics.logEvent(HubbleAnalytics.DID_ENTER_NEWS_DETAILS);

            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            setUpActionBar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes the fragment show the item for whatever index
        // NewsItemSource holds at that moment.
        frag.loadDataForNewsItem();
        Log.i(TAG, "onResume");
    }

    // This part is for up/down action bar options menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.news_data_menu_def, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        switch (item.getItemId()) {
	    	case android.R.id.home:
	    		Intent mainMenu = new Intent(this, HubbleMainMenu.class);
	    		mainMenu.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		startActivity(mainMenu);
	    		return true;
            // share news
            case R.id.news_data_menu_share:
                // The current item is read from NewsItemSource at its saved index, and its link is
                // passed to ShareUtils.
                NewsItem m = (NewsItem) NewsItemSource.INSTANCE.getItemByIndex();
                ShareUtils.shareUrl(this, m.getLink());
                return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
    }

    // This are customization for ActionBar layout and appearance
    private void setUpActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_home_phone);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
