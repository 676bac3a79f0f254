/*
 * Hosts a news article as three swipeable tabs: intro, image grid and full story. The three
 * fragments are created with the activity, put into a pager adapter in that fixed order, and the
 * tab strip is built from the pager. Each page selection is logged to analytics by its position,
 * so the list order and the switch cases must stay in step. The menu shares the current news
 * item's link through NewsItemSource or goes back to the main menu. On layouts flagged as two-pane
 * the activity closes at once.
 */
package com.dravetro.hubble.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dravetro.hubble.R;
import com.dravetro.hubble.adapters.NewsDataPagerAdapter;
import com.dravetro.hubble.fragments.NewsImageFragment;
import com.dravetro.hubble.fragments.NewsIntroFragment;
import com.dravetro.hubble.fragments.NewsStoryFragment;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.utility.HubbleAnalytics;
import com.dravetro.hubble.utility.HubbleUtility;
import com.dravetro.hubble.utility.NewsItemSource;
import com.dravetro.hubble.utility.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class HubbleNewsData extends AppCompatActivity {

    private static final String 		TAG = "HubbleNewsData";

    private NewsDataPagerAdapter	pagerAdapter;
    private ViewPager				viewPager;
    TabLayout pagerTabStrip;

    private Boolean					isTablet = false;


    //fragments
    NewsIntroFragment newsIntroFragment = new NewsIntroFragment();
    NewsImageFragment newsImageFragment = new NewsImageFragment();
    NewsStoryFragment newsStoryFragment = new NewsStoryFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "onCreate 1");

        // On two-pane layouts this activity closes before any layout, toolbar or ad is set up; the
        // early return keeps the rest of onCreate from running on a finishing activity.
        if (getResources().getBoolean(R.bool.has_two_panes)) {
            finish();
            return;
        }

        isTablet = HubbleUtility.isTablet(this);

        setContentView(R.layout.hubble_news_data);

        //google analytics
        HubbleAnalytics.logEvent("DidEnterNewsIntro");

        //initialize toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setUpActionBar();

        viewPager = findViewById(R.id.viewpager);

        pagerTabStrip = findViewById(R.id.pager_tab_strip);

        // initialize information about ads
        final AdRequest adRequest = new AdRequest.Builder().
                addTestDevice("B43680244D2A334A90AAA72D28BFBA48").build();

        // load the ads
        AdView adView = findViewById(R.id.news_data_adView);
        adView.loadAd(adRequest);

        // The order of this list fixes the page positions: 0 intro, 1 images, 2 full story, which
        // the onPageSelected switch below relies on.
        List<Fragment> fragments = new ArrayList<Fragment>();
        fragments.add(newsIntroFragment);
        fragments.add(newsImageFragment);
        fragments.add(newsStoryFragment);
        pagerAdapter = new NewsDataPagerAdapter(getSupportFragmentManager(), fragments);

        // The tab strip builds its tabs from the pager's adapter, so the adapter has to be set on
        // the pager before setupWithViewPager is called.
        viewPager.setAdapter(pagerAdapter);
        pagerTabStrip.setupWithViewPager(viewPager);
        // The intro visit on opening is logged earlier in onCreate; this listener logs each later
        // page selection by position, and positions outside 0 to 2 log nothing.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                switch (i) {
                    case 0: HubbleAnalytics.logEvent("DidEnterNewsIntro");
                        break;
                    case 1: HubbleAnalytics.logEvent("DidEnterNewsImages");
                        break;
                    case 2: HubbleAnalytics.logEvent("DidEnterNewsFullStory");
                        break;
                    default:
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.news_data_menu_def, menu);

        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected (MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:

                Intent intent = new Intent(HubbleNewsData.this, HubbleMainMenu.class);
                // With CLEAR_TOP, if the main menu is already on the back stack, the activities
                // above it are finished instead of a second main menu being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;

            case R.id.news_data_menu_share:

                // Shares the link of whichever news item NewsItemSource currently points at, not
                // anything held by this activity.
                ShareUtils.shareUrl(HubbleNewsData.this, ((NewsItem) NewsItemSource.INSTANCE.getItemByIndex()).getLink());
                return true;

            default:

                return super.onOptionsItemSelected(item);
        }

    }

    private void setUpActionBar() {
        // getSupportActionBar is non-null here only because setSupportActionBar was called with
        // the toolbar just before this method.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setHomeAsUpIndicator(R.drawable.ic_home_phone);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
}
