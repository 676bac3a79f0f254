/*
 * Shows the currently selected news article as HTML in a WebView. loadDataForNewsItem takes the
 * item at NewsItemSource's current index, which the list and grid fragments set on a tap, and
 * shows the cached HTML for its link if there is any; otherwise it uses the item's own page text,
 * caching it, or hands the link and view to the downloader. onCreateView and onActivityCreated
 * must both have run first, because the view and the downloader are created there.
 */
package com.dravetro.hubble.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dravetro.hubble.R;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.utility.HubbleWebPageDownloader;
import com.dravetro.hubble.utility.NewsItemSource;

/**
 * 
 * Display the selected article in WebView
 * 
 */
public class NewsDetailsFragment extends Fragment {

	private WebView webView;
	private FragmentActivity activity;
	private NewsItem mNewsItem;
    private HubbleWebPageDownloader webPageDownloader;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = inflater.inflate(
				com.dravetro.hubble.R.layout.news_details_fragment,
				container, false);
		
		webView = result.findViewById(R.id.news_details_webview);
		
		// Returning true from both overloads, the older String form and the newer request form,
		// stops the WebView from following any link tapped in the article.
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					String url) {

				return true;
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					WebResourceRequest request) {

				return true;
			}
		});
		
		return result;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		activity = this.getActivity();
		webPageDownloader = new HubbleWebPageDownloader(activity);

	}

	public void loadDataForNewsItem(){
		
		// The index must already have been set by a list or grid tap; this reads whatever index
		// the shared source currently holds.
		mNewsItem = (NewsItem) NewsItemSource.INSTANCE
				.getItemByIndex();
		String source = mNewsItem.getLink();
		
		String result = HubbleWebPageDownloader.getStringFromCache(source);
		webPageDownloader.resetPurgeTimer();
		
		if (result == null) {
			// The result has not been cached yet
			String page = mNewsItem.getWebpage();
			// An empty page string means the content was never fetched; getWebpage() must not
			// return null, or isEmpty() throws.
			if (!page.isEmpty()) { 
		    	// Page content is already available
		    	webPageDownloader.addStringToCache(source, page);
				// With a null base URL, relative links and images in the page are not resolved
				// against the article's address.
				webView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
		    } else {
		    	// Page to be downloaded
		    	webPageDownloader.download(source, webView);
		    }
			
		} else {
			// The result was already cached
			HubbleWebPageDownloader.cancelPotentialDownload(source, webView);
			webView.loadDataWithBaseURL(null, result, "text/html", "utf-8", null);
		}
	}
}
