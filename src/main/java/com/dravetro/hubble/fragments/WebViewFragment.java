/*
 * Displays an HTML string passed in through newInstance. The string is read from the arguments in
 * onCreateView and loaded into the WebView, with zoom enabled, on every onResume.
 */
package com.dravetro.hubble.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dravetro.hubble.R;

/**
 * 
 * Display App information in WebView
 * 
 */
public class WebViewFragment extends Fragment {

	private WebView mWebView;
	private String page;
	
	public static WebViewFragment newInstance(String page) {
	
		Bundle args = new Bundle();
		args.putString("page", page);
	
		WebViewFragment f = new WebViewFragment();
		f.setArguments(args);
	
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = inflater.inflate(
				com.dravetro.hubble.R.layout.webview_fragment,
				container, false);
		
		mWebView = result.findViewById(R.id.webview);
		// A transparent background lets the layout behind the fragment show through the page.
		mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        
        // Requires creation through newInstance; without arguments getArguments() is null and this
        // line throws.
        page = getArguments().getString("page");
        
        mWebView.getSettings().setDisplayZoomControls(true);
		return result;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		
		loadWebView();
	}
	
	private void loadWebView(){
		
		// Skips loading if no view has been created.
		if (mWebView != null) {
			// The fixed base URL lets relative links and images in the page resolve against that
			// site; because this runs on every resume, the page is reloaded each time.
			mWebView.loadDataWithBaseURL("http://hubblesite.org", page, 
					"text/html", "utf-8", null);
		}
	}
}
