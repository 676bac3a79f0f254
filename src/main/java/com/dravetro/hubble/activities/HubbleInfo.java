/*
 * Shows three fixed HTML pages, about the app, telescope facts and usage instructions, on one
 * tabbed screen that can be swiped. onCreate inflates the layout, logs an analytics event,
 * installs the toolbar as the action bar and dims the background image. It then wraps each HTML
 * string in its own WebViewFragment and hands the three fragments, in About, Facts, Instructions
 * order, to an InfoPagerAdapter behind a ViewPager whose tabs are linked to a TabLayout.
 * setUpActionBar runs last and depends on the toolbar already being installed; the up arrow it
 * enables is handled in onOptionsItemSelected, which closes the screen.
 */
package com.dravetro.hubble.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dravetro.hubble.R;
import com.dravetro.hubble.adapters.InfoPagerAdapter;
import com.dravetro.hubble.fragments.WebViewFragment;
import com.dravetro.hubble.utility.HubbleAnalytics;
import com.dravetro.hubble.utility.HubbleUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Built on AppCompatActivity so a Toolbar from the layout can serve as the support action bar.
 */
public class HubbleInfo extends AppCompatActivity{
	
	// TAG - debuging
	private static final String TAG = "HubbleInfo";
		
	//ImageView
    private ImageView imageView1;

	//ViewPager and its related classes
	private InfoPagerAdapter pagerAdapter;

	/**
	 * Fragments for the three tabs, created in onCreate; the same objects are put into the list
	 * given to the adapter, at index 0 About, 1 Facts, 2 Instructions.
	 */
	private WebViewFragment webViewFrag1;
	private WebViewFragment webViewFrag2;
	private WebViewFragment webViewFrag3;

	/**
	 * Tab row for the pager; onCreate links it to viewPager so tapping a tab and swiping between
	 * pages stay in step.
	 */
	private TabLayout pagerTabStrip;
	/**
	 * Pager that holds the three WebViewFragment pages supplied by pagerAdapter.
	 */
	private ViewPager viewPager;

	//WebViews content
    private static final String aboutData = "<body style=\"background-color:transparent; color:white;font-size:15px;\"><p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">About Hubble Center</span><br />" +
    		" Hubble Space Center is an application that helps you enter the beautifull world of Hubble Space Telescope." +
    		" Here you can find latest Hubble News, learn some interesting facts about Hubble Space Telescope and browse through" +
			" vast number of pictures in Hubble Gallery. If you find your favorite picture in gallery put it as wallpaper with" +
			" ease.</p><br/><p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Features</span><br />" +
			" - latest Hubble news<br/>" +
    		" - more then 1000 items in gallery<br/>" +
			" - Astronomy picture of the Day<br/>" +
			" - easy navigation<br/>" +
    		" - offline text content<br/>" +
    		" - set wallpaper feature<br/>" +
    		" - gallery slideshow<br/>" +
			" - tablet support<br/><p><a href=\"https://privacy.example/website/privacy-policy\" target=\"_blank\" style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Privacy Policy</a></body>";
    /**
     * Facts page markup; like the other two pages it is a whole body element with inline styles,
     * white text and a transparent background, so it is only legible over a dark backdrop.
     */
    private static final String factsData = "<body style=\"background-color:transparent; color:white;font-size:15px;\"><p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Hubble's Name</span><br />NASA named the world's first space-based optical telescope after American astronomer Edwin" +
    		"P. Hubble (1889&mdash;1953). Dr. Hubble confirmed an \"expanding\" universe," +
    		"which provided the foundation for the Big Bang theory.</p>" +
    		"<p><span style=\"font-weight:bold;  color:#569AC1;font-size:18px;\">Mission</span>" +
    		"\t\t\t\t\t    <br /><span style=\"font-weight:bold;\">Launch:</span> April 24, 1990 from space shuttle Discovery (S" +
    		"TS-31)<br /><span style=\"font-weight:bold;\">Deployment:</span> April 25, 1990<br /><span style=\"font-weight:bold;\">Mission Duration:</span> Up to 20 years<br /><span style=\"font-weight:bold;\">Servicing Mission 1:</span> December 1993<br /><span style=\"font-weight:bold;\">Servicing Mission 2:</span> February 1997<br /><span style=\"font-weight:bold;\">Servicing Mission 3A:</span> December 1999<br />" +
    		"<span style=\"font-weight:bold;\">Servicing Mission 3B:</span> February 2002<br /><span style=\"font-weight:bold;\">Servicing Mission 4:</span> May 2009 </p>" +
    		"<p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Size</span><br /><span style=\"font-weight:bold;\">Length:</span> 43.5 ft (13.2 m)<br /><span style=\"font-weight:bold;\">Weight:</span> 24,500 lb (11,110 kg)<br /><span style=\"font-weight:bold;\">Maximum Diameter:</span> 14 ft (4.2 m)</p>" +
    		"<p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Cost at Launch</span> <br />$1.5 billion</p>" +
    		"<p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Spaceflight Statistics</span><br /><span style=\"font-weight:bold;\">Orbit:</span> At an altitude of 307 nautical miles" +
    		"(569 km, or 353 miles), inclined 28.5 degrees to the equator (low-Earth orbit)<br /><span style=\"font-weight:bold;\">Time to Complete One Orbit:</span>" +
    		"97 minutes<br /><span style=\"font-weight:bold;\">Speed:</span> 17,500 mph (28,000 kph)</p>" +
    		"<p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Optical Capabilities</span><br /><span style=\"font-weight:bold;\">Hubble Can't Observe:</span> The Sun or Mercury, which is too close to the Sun<br />" +
    		"<span style=\"font-weight:bold;\">Sensitivity to Light:</span> Ultraviolet through infrared (115&mdash;2500 nanometers)<br /><span style=\"font-weight:bold;\">First Image:</span> May 20, 1990: Star Cluster NGC 3532</p>" +
    		"<p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Data Statistics</span><br />" +
    		"Hubble transmits about 120 gigabytes of science data every week. That's equal to about 3,600 feet (1,097 meters) of books on a shelf. The rapidly growing collection of pictures and data is stored on magneto-optical disks.</p>" +
    		"<p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Power Needs</span><br /><span style=\"font-weight:bold;\"> Energy Source:</span> The Sun<br /><span style=\"font-weight:bold;\">Mechanism:</span> Two 25-foot solar panels" +
    		"<br /><span style=\"font-weight:bold;\"> Power usage: </span>2,800 watts</p>" +
    		"<p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Pointing Accuracy</span><br />" +
    		"In order to take images of distant, faint objects, Hubble must be extremely steady" +
    		"and accurate. The telescope is able to lock onto a target without deviating more" +
    		"than 7/1000th of an arcsecond, or about the width of a human hair seen at a distance of 1 mile.</p>" +
    		"<p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Hubble's Mirrors</span><br /><span style=\"font-weight:bold;\">Primary Mirror Diameter:</span> 94.5 in (2.4 m)<br /><span style=\"font-weight:bold;\">Primary Mirror Weight:</span> 1,825 lb (828 kg)<br />" +
    		"<span style=\"font-weight:bold;\">Secondary Mirror Diameter:</span> 12 in (0.3 m)<br /><span style=\"font-weight:bold;\">Secondary Mirror Weight:</span> 27.4 lb (12.3 kg)</p>" +
    		"<p><span style=\"font-weight:bold; color:#569AC1;font-size:18px;\">Power Storage</span><br /><span style=\"font-weight:bold;\">Batteries:</span> 6 nickel-hydrogen (NiH)<br /><span style=\"font-weight:bold;\">Storage Capacity:</span> equal to 20 car batteries</p></body>";
	/**
	 * Instructions page markup; its text describes the sections reachable from the main menu and
	 * this screen's three tabs, so it needs editing whenever those screens change.
	 */
	private static final String instructionsData = "<body style=\"background-color:transparent; color:white;font-size:15px;\"><p><span style=\"font-weight:bold;  color:#569AC1;font-size:18px;\">Introduction</span><br />" +
            " Welcome to the instructions page of Hubble Center application. Here we will try to explain all features of application and how to use them so that your experience with this app is on highest level.<br/>" +
            " Just a short notice that Hubble News and Gallery data are downloaded from Internet. Images are NOT stored localy but the text is.</p>" +
            "<br/><p><span style=\"font-weight:bold;  color:#569AC1;font-size:18px;\">Main Menu</span><br />" +
            " Main Menu screen is main application screen. From here you can start browsing through contents of our app. Here you can see four buttons: News, Gallery, Facts and About. Clicking on each of them will move you forward to appropriate sections of application which are described below.</p>" +
            "<br/><p><span style=\"font-weight:bold;  color:#569AC1;font-size:18px;\">Hubble News</span><br />" +
            " Hubble News brings you ten latest Hubble Space Telescope news listed in chronological order. Each item in that list is clickable and will forward you to screen with three tabs: Intro, Images and Story. Intro screen is shown first and gives short introduction to selected news with news image. Selecting \"Images\" tab gives you list of all images related to this news. Clicking on item in the list takes you to gallery of news related images. \"Story\" tab gives you complete information regarding selected news. </p>" +
            " <p>You can browse through all news by clicking on navigation buttons (left/right) on each tab, or with swipe gesture on \"Images\" and \"Story\" tabs.  </p>" +
            "<br /><p><span style=\"font-weight:bold;  color:#569AC1;font-size:18px;\">Hubble Gallery</span><br />" +
            " Shows list of more then thousand images. Application will try to download the list first if internet connection is available. Pressing phone menu button you can reload all images into application from zero. Each item in that list is clickable and will open gallery screen where particular image is shown in bigger format and Title of the image above. Here you can also set this image as your wallpaper by clicking phone menu button and then clicking \"Set Wallpaper\" command. After few seconds your new wallapper should be set. Move to next or previous image by clicking navigation buttons (left and right arrows) in header of the screen or simply do swipe gesture on screen with your finger. First time you enter Hubble Gallery, app will load all gallery data which is time consuming so please wait until it finishes( until little spinner in header's left top corner dissapers).</p>" +
			"<br/><p><span style=\"font-weight:bold;  color:#569AC1;font-size:18px;\">APOD</span><br />" +
			" Discover the cosmos! Each day a different image or photograph of our fascinating universe is featured, along with a brief explanation written by a professional astronomer. </p>" +
			"<br /><p><span style=\"font-weight:bold;  color:#569AC1;font-size:18px;\">Hubble Info</span><br />" +
            " This screen has three tabs, \"About\", \"Facts\" and \"Intructions\" tab which are accessible with button in the upper right corner of the screen. \"About\" screen gives you short info about Hubble Center app and contact information about our company. \"Facts\" screen shows all essential quick facts about telescope like list of all missions, dimensions and other various statistics and data. \"Instructions\" screen is screen you are currently reading :D</p>" +
            "<br /></body>";

    //TITLES FOR INFO
    public static final String CATEGORIES[] = {"About","Facts","Instructions"};

	//Boolean for tablet layout
	private Boolean isTablet = false;

	/**
	 * Builds the whole screen in one pass, and the order matters: every findViewById needs the
	 * layout set first, and setUpActionBar needs the toolbar already installed.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls below, which return null when the view is not in
		// the current layout.
		setContentView(R.layout.hubble_info);

		// log entering info activity event in app analytics
		HubbleAnalytics.logEvent(HubbleAnalytics.DID_ENTER_INFO);

		Toolbar toolbar = findViewById(R.id.toolbar);
		// Installing the toolbar here makes it what getSupportActionBar returns later in
		// setUpActionBar.
		setSupportActionBar(toolbar);

		//determine if it is tablet or phone
		isTablet = HubbleUtility.isTablet(this);

		//initialisation of ImageViews
		imageView1 = findViewById(R.id.hubble_info_bckg1);
		// ImageView.setAlpha(int) takes 0 to 255, so 120 draws the background image at about 47
		// percent opacity (120 / 255 ≈ 0.47).
		imageView1.setAlpha(120);

		//configuration of ViewPager and PagerTabStrip
		viewPager = findViewById(R.id.viewpager);
		pagerTabStrip = findViewById(R.id.pager_tab_strip);

		//one WebView fragment per tab
		List<Fragment> fragments = new ArrayList<Fragment>();
		// Each page gets its own fragment, built from one of the static HTML strings.
		webViewFrag1 = WebViewFragment.newInstance(HubbleInfo.aboutData);
		webViewFrag2 = WebViewFragment.newInstance(HubbleInfo.factsData);
		webViewFrag3 = WebViewFragment.newInstance(HubbleInfo.instructionsData);
		// Adding order sets page order: position 0 About, 1 Facts, 2 Instructions, the same order
		// as the names in CATEGORIES.
		fragments.add(webViewFrag1);
		fragments.add(webViewFrag2);
		fragments.add(webViewFrag3);
		// The adapter is given the activity's support fragment manager, so this activity manages
		// the page fragments.
		pagerAdapter = new InfoPagerAdapter(getSupportFragmentManager(), fragments);
		viewPager.setAdapter(pagerAdapter);
		// Called after setAdapter so the tab layout has an adapter to build its tabs from.
		// TabLayout takes tab labels from the adapter's page titles and keeps the selected tab in
		// step with the swipe position.
		pagerTabStrip.setupWithViewPager(viewPager);

		// Runs after setSupportActionBar above, because setUpActionBar reads the action bar that
		// call installed.
		setUpActionBar(isTablet);
	}

	/**
	 * Only the home/up button is handled here; every other item goes to the default handling.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
    	
	    switch (item.getItemId()) {
        // The up arrow enabled in setUpActionBar arrives as android.R.id.home.
        case android.R.id.home:
        	// Finishing returns the user to whichever screen started this one, such as the main
        	// menu, and returning true marks the click as consumed.
        	finish();
        	return true;
	    default:
        	// Lets the superclass handle any other item and decide whether it is consumed.
        	return super.onOptionsItemSelected(item);
	    }
    }
	
	/**
	 * Shows the toolbar title and turns the home button into an up arrow with a custom icon.
	 */
	private void setUpActionBar(Boolean tablet) {
		
		// There is no null check: this relies on onCreate having called setSupportActionBar first,
		// because without an installed action bar this would be null and the next call would
		// throw.
		ActionBar actionBar = this.getSupportActionBar();
		
		actionBar.setDisplayShowTitleEnabled(true);
		
		// The custom drawable replaces the default up arrow. setDisplayHomeAsUpEnabled then shows
		// it and makes it clickable, sending android.R.id.home to onOptionsItemSelected.
		actionBar.setHomeAsUpIndicator(R.drawable.ic_home_phone);
		actionBar.setDisplayHomeAsUpEnabled(true);
			
	}
}
