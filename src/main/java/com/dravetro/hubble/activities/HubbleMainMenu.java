package com.dravetro.hubble.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dravetro.hubble.R;
import com.dravetro.hubble.fragments.HubbleDialogFragment;
import com.dravetro.hubble.utility.HubbleAnalytics;

public class HubbleMainMenu extends FragmentActivity implements View.OnClickListener{
	
	//TAG
	
	private static final String TAG = "HubbleMainMenu";

	//Buttons for main menu
	private Button menuNews;
	private Button menuGallery;
	private Button menuInfo;
	private Button menuAPOD;
    
    //public static
	public static final String PREFS_NAME = "spaceMemoryAdData";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hubble_menu);

		//log event in app analytics
		HubbleAnalytics.logEvent(HubbleAnalytics.DID_ENTER_MAIN_MENU);

		//************************************************
		//  BUTTONS FOR MENU H-E-R-E
		//************************************************

		//Set OnClickListener for all main menu buttons
		menuNews = findViewById(R.id.hubble_main_menu_news);
		menuNews.setOnClickListener(this);
		menuGallery = findViewById(R.id.hubble_main_menu_gallery);
		menuGallery.setOnClickListener(this);
		menuAPOD = findViewById(R.id.hubble_main_menu_apod);
		menuAPOD.setOnClickListener(this);
		menuInfo = findViewById(R.id.hubble_main_menu_info);
		menuInfo.setOnClickListener(this);

	}
	@Override
	public void	onClick(View v) {
		if (v == menuNews) {
			Intent gotoNews = new Intent(this, HubbleNews.class);
			startActivity(gotoNews);
		}
		else if (v == menuGallery) {
			Intent gotoGallery = new Intent(this, HubbleGallery.class);
			startActivity(gotoGallery);
		}
		else if (v == menuAPOD) {
			Intent gotoAPOD = new Intent(this, HubbleAPOD.class);
			startActivity(gotoAPOD);
		}
		else if (v == menuInfo) {
			Intent gotoInfo = new Intent(this, HubbleInfo.class);
			startActivity(gotoInfo);
		}

	}

	private void showAdDialog() {
		// DialogFragment.show() will take care of adding the fragment
		// in a transaction. We also want to remove any currently showing
		// dialog, so make our own transaction and take care of that here.
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag("dialog_ad");
		Log.i(TAG, "U showAdDialog() 1 " + prev);

		if (prev != null) {
			ft.remove(prev);
			Log.i(TAG, "U showAdDialog() 2");
		}

		// Create and show the dialog.
		HubbleDialogFragment newFragment = HubbleDialogFragment.newInstance(R.string.dialog_space_memory_ad);
		newFragment.show(ft, "dialog_ad");
	}
}
