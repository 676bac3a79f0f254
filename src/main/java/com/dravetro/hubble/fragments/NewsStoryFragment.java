/*
 * Shows one news story: its date, title and HTML body in a WebView. onCreateView binds the views,
 * then onActivityCreated gets the shared item list and index from NewsItemSource, opens the
 * writable news database and loads that index. loadDataForNewsIndex looks for the body first in
 * the downloader's in-memory cache, then in the news_story table keyed by title, and only then
 * downloads it into the WebView. Views must be inflated before a load, because the method does
 * nothing while pubDate is null.
 */
package com.dravetro.hubble.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravetro.hubble.R;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.utility.HubbleNewsDb;
import com.dravetro.hubble.utility.HubbleOnline;
import com.dravetro.hubble.utility.HubbleWebPageDownloader;
import com.dravetro.hubble.utility.NewsItemSource;

import java.util.List;

public class NewsStoryFragment extends Fragment {

	private SQLiteDatabase db;
	private FragmentActivity activity;
	private HubbleWebPageDownloader webPageDownloader;
	private List<NewsItem> mNewsItem;
    private HubbleOnline hubbleOnline;
	private TextView pubDate, title;
	private WebView webView;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.news_story_fragment, container, false);

		pubDate = view.findViewById(R.id.news_story_pager_date);
		title = view.findViewById(R.id.news_story_pager_title);
		webView = view.findViewById(R.id.news_story_pager_description);
		// A transparent background lets the layout's own background show behind the HTML body.
		webView.setBackgroundColor(Color.TRANSPARENT);

		return view;
	}


	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		activity = getActivity();

		webPageDownloader = new HubbleWebPageDownloader(activity);
		// The list and its current index both come from the NewsItemSource singleton, so this
		// fragment shows whatever story that index points at.
		mNewsItem = (List) NewsItemSource.INSTANCE.getItemList();

		db = HubbleNewsDb.getDatabase(activity).getWritableDatabase();
        hubbleOnline = new HubbleOnline(activity);

        // The first load happens here and not in onCreateView, because the database, downloader
        // and list only exist from this point on.
        loadDataForNewsIndex(NewsItemSource.INSTANCE.getItemIndex());
	}
	
	
	/**
	 * Returns silently when the views are not inflated or the index is past the end of the list; a
	 * negative index passes the size check and makes get throw IndexOutOfBoundsException.
	 */
	public void loadDataForNewsIndex(int index) {

		if (pubDate != null && mNewsItem.size() > index) {

			pubDate.setText(mNewsItem.get(index).getPubDate());
			title.setText(mNewsItem.get(index).getTitle());
			String incomingLink = mNewsItem.get(index).getLink();

			String htmlDesc = HubbleWebPageDownloader.getStringFromCache(incomingLink);
			// This runs on every load, whether the cache has the story or not.
			webPageDownloader.resetPurgeTimer();
			if (htmlDesc == null) {
				// Single quotes are doubled, so a title like Hubble's view becomes Hubble''s view
				// and stays inside the SQL string literal.
				String mTitle = mNewsItem.get(index).getTitle().replaceAll("'", "''");
				Cursor cur = db.rawQuery("SELECT DISTINCT _ID_hubble_news,full_story FROM news_story WHERE _ID_hubble_news='"
						+ mTitle
						+ "'" + " ORDER BY _ID_hubble_news", null);
				if (cur.getCount() > 0) {
					cur.moveToPosition(0);
					htmlDesc = cur.getString(cur.getColumnIndex("full_story"));
					cur.close();
					// A body found in the table is cached under the link, so the next visit to
					// this story skips the query.
					webPageDownloader.addStringToCache(incomingLink, htmlDesc);
					webView.loadDataWithBaseURL(null, htmlDesc, "text/html", "utf-8", null);
				} else {
					cur.close();
                    // When neither the cache nor the table has the body, the downloader fetches
                    // the link and fills the WebView itself.
                    webPageDownloader.download(incomingLink, webView);
                }
			} else {

				// This is called with the same link and view that the download path uses, before
				// the cached HTML is shown.
				HubbleWebPageDownloader.cancelPotentialDownload(incomingLink, webView);
				webView.loadDataWithBaseURL(null, htmlDesc, "text/html", "utf-8", null);
			}
		}
	}

}
