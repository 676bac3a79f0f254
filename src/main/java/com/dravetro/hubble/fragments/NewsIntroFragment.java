/*
 * Fills the intro tab of a news article with its title, date, description and medium-size image.
 * The item list and index come from the NewsItemSource singleton when the host activity is
 * created. loadDataForNewsIndex can be called again to show another item, but does nothing until
 * the views exist.
 */
package com.dravetro.hubble.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dravetro.hubble.R;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.utility.NewsItemSource;

import java.util.List;

public class NewsIntroFragment extends Fragment {

    private static final String TAG = "NewsIntroFragment";
    private TextView title;
    private TextView pubDate;
    private ImageView image;
    private TextView description;

    private FragmentActivity activity;

    private List<NewsItem> mNewsItem;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Log.i(TAG, "u onCreateView()");

        View view = inflater.inflate(R.layout.news_intro_fragment, container, false);

        title = view.findViewById(R.id.news_intro_pager_title);
        pubDate = view.findViewById(R.id.news_intro_pager_date);
        image = view.findViewById(R.id.news_intro_pager_image);
        description = view.findViewById(R.id.news_intro_pager_description);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();
        // Holds the singleton's list by reference, so items added to it later are seen by a later
        // loadDataForNewsIndex call.
        mNewsItem = (List) NewsItemSource.INSTANCE.getItemList();

        loadDataForNewsIndex(NewsItemSource.INSTANCE.getItemIndex());
    }

    public void loadDataForNewsIndex(int index) {

        // pubDate is set only in onCreateView, so a call before the views exist is skipped.
        if (pubDate != null) {

            // Indices beyond the list are ignored and leave the previous content shown.
            if (mNewsItem.size() > index) {

                pubDate.setText(mNewsItem.get(index).getPubDate() );
                title.setText(mNewsItem.get(index).getTitle() );
                description.setText(mNewsItem.get(index).getDescription() );

                Log.i("NewsIntroAdapter", "mNewsItem.get(position).getMediumImgLink: "
                        + mNewsItem.get(index).getImageUrl());

                // The image loads through Glide bound to the host activity, cross-fading over 500
                // ms.
                Glide.with(activity).load(mNewsItem.get(index).getImageUrl()).
                        transition(DrawableTransitionOptions.withCrossFade(500)).into(image);
            }
        }
    }
}
