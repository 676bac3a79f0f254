/*
 * Runs the full-screen image pager inside HubbleNewsImage. The adapter is built in
 * onActivityCreated and reads its images from NewsImageItemSource, so the pager only has pages
 * after that point. The public methods let the activity jump to an image without animation and
 * step left or right with wrap-around at both ends.
 */
package com.dravetro.hubble.fragments;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravetro.hubble.R;
import com.dravetro.hubble.adapters.NewsImageImageAdapter;

public class NewsImageImageFragment extends Fragment {

    private FragmentActivity activity;

    private ViewPager newsImagesImagesVP;
    private NewsImageImageAdapter	adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_images_fragment, container, false);

        // The layout's pager is a HackyViewPager, held here through the ViewPager type.
        newsImagesImagesVP = view.findViewById(R.id.gallery_images_viewpager);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        activity = getActivity();

        adapter = new NewsImageImageAdapter(activity);
        newsImagesImagesVP.setAdapter(adapter);
    }

    public void displayNewsImage(int index) {

        // Jumps without the scroll animation, so the opening image appears directly.
        newsImagesImagesVP.setCurrentItem(index, false);
    }

    public void moveLeft() {

        int currentPage = newsImagesImagesVP.getCurrentItem();
        if (currentPage > 0) {

            newsImagesImagesVP.setCurrentItem(currentPage-1, true);
        } else {

            // Wraps from the first page to the last: with 5 images, moving left on page 0 goes to
            // page 4.
            newsImagesImagesVP.setCurrentItem(adapter.getCount()-1, true);
        }
    }

    public void moveRight() {

        int currentPage = newsImagesImagesVP.getCurrentItem();
        if (currentPage < adapter.getCount() - 1) {

            newsImagesImagesVP.setCurrentItem(currentPage+1, true);
        } else {

            // Wraps from the last page to the first: with 5 images, moving right on page 4 goes to
            // page 0.
            newsImagesImagesVP.setCurrentItem(0, true);
        }
    }

    public int getPosition() {

        return newsImagesImagesVP.getCurrentItem();
    }

    public void moveToPosition(int index) {

        // Only positive indices move the pager; 0 or a negative index leaves the current page
        // unchanged.
        if (index > 0) {

        		newsImagesImagesVP.setCurrentItem(index, false);
        }
    }
}
