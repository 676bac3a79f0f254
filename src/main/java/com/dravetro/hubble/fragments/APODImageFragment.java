/*
 * Pages through APOD images in a ViewPager and keeps the shared APODItemSource index in step with
 * the page shown. When a swipe settles and the host is a HubbleAPOD, it also scrolls that
 * activity's list fragment to the matching row, using the host's calculatePositionInListWithAds to
 * turn the item index into a row position. moveLeft and moveRight wrap around the ends. Every
 * navigation method needs onStart to have run first, because the adapter is attached there.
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
import com.dravetro.hubble.activities.HubbleAPOD;
import com.dravetro.hubble.adapters.APODImageAdapter;
import com.dravetro.hubble.utility.APODItemSource;

public class APODImageFragment extends Fragment implements ViewPager.OnPageChangeListener {
    private ViewPager apodImagesVP;
    private APODImageAdapter adapter;
    private FragmentActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.apod_images_fragment, container, false);
        this.apodImagesVP = view.findViewById(R.id.apod_images_viewpager);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity is kept so page callbacks can reach its list fragment later.
        this.activity = getActivity();
        this.adapter = new APODImageAdapter(this.activity);
        this.apodImagesVP.setAdapter(this.adapter);
        this.apodImagesVP.setOnPageChangeListener(this);
    }

    public void displayAPODImage(int position) {
        this.apodImagesVP.setCurrentItem(position, false);
    }

    public void moveLeft() {
        int position = this.apodImagesVP.getCurrentItem();
        if (position > 0) {
            this.apodImagesVP.setCurrentItem(position - 1, true);
        } else {
            // At the first page it wraps to the last: with 10 pages, moving left from page 0 goes
            // to page 9.
            this.apodImagesVP.setCurrentItem(this.adapter.getCount() - 1, true);
        }
    }

    public void moveRight() {
        int position = this.apodImagesVP.getCurrentItem();
        if (position < this.adapter.getCount() - 1) {
            this.apodImagesVP.setCurrentItem(position + 1, true);
        } else {
            // At the last page it wraps back to page 0.
            this.apodImagesVP.setCurrentItem(0, true);
        }
    }

    public int getPosition() {
        return this.apodImagesVP.getCurrentItem();
    }

    public void moveToPosition(int position) {
        // Position 0 and below leave the pager where it is; larger positions jump there without
        // animation.
        if (position > 0) {
            this.apodImagesVP.setCurrentItem(position, false);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // This callback fires many times during a swipe, and only calls with a zero pixel offset
        // act, so the list is not scrolled on every frame of a drag.
        if (positionOffsetPixels == 0) {
            // page settled on a new page
            APODItemSource.INSTANCE.setItemIndex(position);

            if (this.activity instanceof HubbleAPOD) {
                ((HubbleAPOD) this.activity).mAPODListFragment.getRecyclerView().smoothScrollToPosition
                        (((HubbleAPOD) this.activity).calculatePositionInListWithAds
                                (APODItemSource.INSTANCE.getItemIndex()));
            }
        }

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // Records the index as soon as a page is chosen, before the scroll has settled.
        APODItemSource.INSTANCE.setItemIndex(position);
    }

    public ViewPager getApodImagesVP() {
        return apodImagesVP;
    }

    public APODImageAdapter getAdapter() {
        return adapter;
    }

}
