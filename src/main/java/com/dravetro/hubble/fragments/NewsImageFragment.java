/*
 * Shows the image grid for the news item that NewsItemSource points at, caching the image list in
 * a local SQLite table keyed by the item's title. onActivityCreated wires the grid to a list it
 * owns and loads the current index. If the table has rows for the item they are read into that
 * list; if not and the device is online, a download task is started with the same adapter, list
 * and database; if neither, the grid is hidden and a no-connection message shown. A grid click
 * publishes the list to NewsImageItemSource and opens the full-screen viewer at that position.
 */
package com.dravetro.hubble.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dravetro.hubble.R;
import com.dravetro.hubble.activities.HubbleNewsImage;
import com.dravetro.hubble.adapters.NewsImageGridAdapter;
import com.dravetro.hubble.model.NewsImageItem;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.tasks.HtmlDownloadNewsImagesTask;
import com.dravetro.hubble.utility.HubbleNewsDb;
import com.dravetro.hubble.utility.HubbleOnline;
import com.dravetro.hubble.utility.NewsImageItemSource;
import com.dravetro.hubble.utility.NewsItemSource;

import java.util.ArrayList;
import java.util.List;

public class NewsImageFragment extends Fragment {

    private GridView gridView;
    private NewsImageGridAdapter adapter;

    private TextView title;
    private TextView pubDate;
    private TextView internet;

    private FragmentActivity activity;

    private List<NewsImageItem> mNewsImageItems;
    private List<NewsItem> mNewsItem;
    private SQLiteDatabase db;
    private HubbleOnline hubbleOnline;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.news_images_fragment, container, false);

        title = view.findViewById(R.id.news_images_title);
        pubDate = view.findViewById(R.id.news_images_date);

        gridView = view.findViewById(R.id.news_images_grid);
        internet = view.findViewById(R.id.internet);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        mNewsItem = (List) NewsItemSource.INSTANCE.getItemList();

        // The same database is queried here and handed to the download task, which receives a
        // writable handle.
        db = HubbleNewsDb.getDatabase(activity).getWritableDatabase();

        hubbleOnline = new HubbleOnline(activity);

        // This one list object is shared by the adapter, the download task and the click handler,
        // so it is always refilled in place and never replaced.
        mNewsImageItems = new ArrayList<>();
        adapter = new NewsImageGridAdapter(activity, mNewsImageItems);

        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long arg3) {

                // Publishes the current list so the full-screen pager, which reads
                // NewsImageItemSource, shows the same images in the same order as the clicked
                // grid.
                NewsImageItemSource.INSTANCE.setNewsImageItemList(mNewsImageItems);

                Intent intent = new Intent(activity, HubbleNewsImage.class);
                intent.putExtra("index", position);
                activity.startActivity(intent);
            }
        });

        // Loads the item NewsItemSource currently points at; loadDataForNewsIndex is public and
        // can be called again for another index.
        loadDataForNewsIndex(NewsItemSource.INSTANCE.getItemIndex());
    }

    public void loadDataForNewsIndex(int index) {

        // pubDate is null until onCreateView has run, so calls made before the views exist do
        // nothing.
        if (pubDate != null) {

            // An index beyond the news list is ignored; with an empty list nothing is shown.
            if (mNewsItem.size() > index) {

                //controlls if data is already in the database
                String item = mNewsItem.get(index).getTitle().replaceAll("'", "''");
                // The title, with each ' doubled so it stays inside the quoted SQL literal, is the
                // key rows are stored under, for example Hubble's becomes Hubble''s.
                String selectItem = "SELECT _ID_hubble_news FROM news_images WHERE " +
                        "_ID_hubble_news='"+item+"' ORDER BY _ID_hubble_news";
                Cursor cursor = db.rawQuery(selectItem, null);

                //is there no data in the database about certain item and no internet connection
                if (cursor.getCount() == 0 && hubbleOnline.isOnline() == false) {
                    //show no data
                    gridView.setVisibility(View.GONE);
                    internet.setVisibility(View.VISIBLE);
                    cursor.close();
                } else {

                // Reached when cached rows exist or the device is online; the title and date are
                // shown even while a download is still to come.
                pubDate.setText(mNewsItem.get(index).getPubDate() );
                title.setText(mNewsItem.get(index).getTitle() );

                // No cached rows means the images have to be downloaded; this branch is only
                // reached online, so the inner check holds here.
                if (cursor.getCount() == 0) {
                    if (hubbleOnline.isOnline()) {
                        // The item link is turned into its images page by a path swap, for example
                        // news_release/news/abc becomes images/news/release/abc.
                        new HtmlDownloadNewsImagesTask(index, adapter,
                                mNewsImageItems, db).execute((mNewsItem.get(index).getLink())
                                .replace("news_release/news/", "images/news/release/"));
                    }
                } else {
                    // Cached rows are copied into the shared list and the grid is told to redraw
                    // from it.
                    napuniStringove(mNewsImageItems, index);
                    adapter.notifyDataSetChanged();
                }
                cursor.close();
                    gridView.setVisibility(View.VISIBLE);
                    internet.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds the given list in place from the cached rows for the item at index, so any adapter
     * holding that list sees the new contents after notifyDataSetChanged.
     */
    private void napuniStringove(List<NewsImageItem> lista, int index) {

        String item = mNewsItem.get(index).getTitle().replaceAll("'", "''");
        // DISTINCT collapses rows repeated with the same title and links, so duplicate inserts do
        // not show twice in the grid.
        String selectAll = "SELECT DISTINCT _ID_hubble_news, imageS_link,imageL_link," +
                "image_descr FROM news_images WHERE " +
                "_ID_hubble_news='"+item+"'" +
                "ORDER BY _ID_hubble_news";

        Cursor cursor = db.rawQuery(selectAll, null);

        int count = cursor.getCount();

        NewsImageItem temp = null;

        // Clearing first means calling this again for another item replaces the images instead of
        // appending to them.
        lista.clear();

        for(int i = 0; i < count; i++) {
            try {
                temp = new NewsImageItem();
                cursor.moveToPosition(i);

                temp.imgSLink = cursor.getString(cursor.getColumnIndex("imageS_link"));
                temp.imgLLink = cursor.getString(cursor.getColumnIndex("imageL_link"));
                temp.imgDescr = cursor.getString(cursor.getColumnIndex("image_descr"));
            }
            finally {
                // One entry is added per cursor row, so the list length matches the row count.
                lista.add(temp);
            }
        }
        cursor.close();
    }
}
