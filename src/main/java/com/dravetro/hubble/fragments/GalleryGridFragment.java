/*
 * Shows the gallery items in a GridView and hands taps to a listener set by the host. A new
 * adapter is attached on each onStart. On a tap, the shared GalleryItemSource is updated to the
 * tapped index before the listener runs, so both see the same position. The isItemClicked flag
 * notes that a tap occurred, and the owner reads or clears it through the accessors.
 */
package com.dravetro.hubble.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.dravetro.hubble.R;
import com.dravetro.hubble.adapters.GalleryGridAdapter;
import com.dravetro.hubble.utility.GalleryItemSource;

public class GalleryGridFragment extends Fragment implements AdapterView.OnItemClickListener {
    private GalleryGridAdapter adapter;
    private GridView gridView;
    private OnHeadlineSelectedListener mHeadlineSelectedListener = null;
    private Boolean isItemClicked = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_grid_fragment, container, false);
        this.gridView = view.findViewById(R.id.hubble_gallery_gridview);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start replaces the adapter with a new one and registers this fragment as the click
        // listener again.
        this.adapter = new GalleryGridAdapter(getActivity());
        this.gridView.setAdapter(this.adapter);
        this.gridView.setOnItemClickListener(this);
    }

    public interface OnHeadlineSelectedListener {
        void onHeadlineSelected(int position);
    }

    public void setOnHeadlineSelectedListener(OnHeadlineSelectedListener listener) {
        this.mHeadlineSelectedListener = listener;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // While no listener is set, a tap changes neither the flag nor the shared index.
        if (this.mHeadlineSelectedListener != null) {
            this.isItemClicked = true;
            // Written before the callback so that GalleryItemSource already holds the tapped index
            // while the listener runs.
            GalleryItemSource.INSTANCE.setItemIndex(position);

            this.mHeadlineSelectedListener.onHeadlineSelected(position);
        }
    }

    public void setSelectable(boolean state) {
        if (state) {
            // In single choice mode the grid keeps one cell checked; this method and setSelection
            // need the grid view from onCreateView.
            this.gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        } else {
            this.gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
        }
    }

    public void setSelection(int position) {
        this.gridView.setSelection(position);
    }

    public GridView getGridView() {
        return gridView;
    }

    public GalleryGridAdapter getGridAdapter() {
        return this.adapter;
    }

    public void setIsItemClicked(Boolean isItemClicked) {
        this.isItemClicked = isItemClicked;
    }

    public Boolean getIsItemClicked() {
        return this.isItemClicked;
    }
}
