/*
 * Pages through gallery images in a ViewPager and keeps the shared GalleryItemSource index matched
 * to the visible page. When a swipe settles and the host is a HubbleGallery, it scrolls that
 * activity's list fragment to the matching row, using calculatePositionInListWithAds to turn the
 * item index into a row position. It logs an analytics event when the pager is set up and on each
 * page selection. moveLeft and moveRight wrap around the ends, and navigation needs
 * onActivityCreated to have run so the pager has its adapter.
 */
package com.dravetro.hubble.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.dravetro.hubble.R;
import com.dravetro.hubble.activities.HubbleGallery;
import com.dravetro.hubble.adapters.GalleryImageAdapter;
import com.dravetro.hubble.utility.GalleryItemSource;
import com.dravetro.hubble.utility.HubbleAnalytics;

public class GalleryImageFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager galleryImagesVP;
    private GalleryImageAdapter adapter;
    private FragmentActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_images_fragment, container, false);
        this.galleryImagesVP = view.findViewById(R.id.gallery_images_viewpager);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Setup happens here rather than in onStart, so the adapter and this listener are attached
        // once per created view; addOnPageChangeListener adds to any listeners the pager already
        // has.
        super.onActivityCreated(savedInstanceState);

        this.activity = getActivity();
        this.adapter = new GalleryImageAdapter(this.activity);
        this.galleryImagesVP.setAdapter(this.adapter);
        this.galleryImagesVP.addOnPageChangeListener(this);
        // Logged once per setup, marking entry to the image pager.
        HubbleAnalytics.logEvent(HubbleAnalytics.DID_ENTER_GALLERY_IMAGES);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Swipes report many scroll callbacks, and only those with a zero pixel offset act, so the
        // list is not scrolled during the drag.
        if (positionOffsetPixels == 0) {
            // page settled on a new page
            GalleryItemSource.INSTANCE.setItemIndex(position);

            if (this.activity instanceof HubbleGallery) {
                ((HubbleGallery) this.activity).mGalleryListFragment.getRecyclerView()
                        .smoothScrollToPosition
                                (((HubbleGallery) this.activity).calculatePositionInListWithAds
                                        (GalleryItemSource.INSTANCE.getItemIndex()));
            }
        }

    }

    @Override
    public void onPageSelected(int position) {
        GalleryItemSource.INSTANCE.setItemIndex(position);
        // Logged on every page change, including changes made through setCurrentItem by the
        // navigation methods, not only finger swipes.
        HubbleAnalytics.logEvent(HubbleAnalytics.DID_SWIPE_GALLERY_IMAGES);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public void displayGalleryImage(int position) {
        this.galleryImagesVP.setCurrentItem(position,false);
    }

    public void moveLeft() {
        int position = this.galleryImagesVP.getCurrentItem();
        if (position > 0) {
            this.galleryImagesVP.setCurrentItem(position - 1, true);
        } else {
            // At page 0 it wraps to the last page: with 12 pages, moving left from page 0 lands on
            // page 11.
            this.galleryImagesVP.setCurrentItem(this.adapter.getCount() - 1, true);
        }
    }

    public void moveRight() {
        int position = this.galleryImagesVP.getCurrentItem();
        if (position < this.adapter.getCount() - 1) {
            this.galleryImagesVP.setCurrentItem(position + 1, true);
        } else {
            // At the last page it wraps to page 0.
            this.galleryImagesVP.setCurrentItem(0, true);
        }
    }

    public int getPosition() {
        return this.galleryImagesVP.getCurrentItem();
    }

    public void moveToPosition(int position) {
        // Position 0 and below leave the pager unchanged; larger positions jump there without
        // animation.
        if (position > 0) {
            this.galleryImagesVP.setCurrentItem(position,false);
        }
    }

    public ViewPager getGalleryImagesVP() {
        return galleryImagesVP;
    }

    public GalleryImageAdapter getAdapter() {
        return adapter;
    }

}
