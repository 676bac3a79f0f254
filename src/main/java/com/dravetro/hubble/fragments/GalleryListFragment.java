/*
 * Lists the gallery items in a RecyclerView and turns row taps into item selections. Each start
 * creates a fresh adapter and layout manager and replaces the previous touch listener. The host
 * HubbleGallery converts a tapped row position with calculatePositionInListWithoutAds. The result
 * is saved in GalleryItemSource and only then given to the selection listener, so the listener and
 * the shared source agree on the index.
 */
package com.dravetro.hubble.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dravetro.hubble.R;
import com.dravetro.hubble.activities.HubbleGallery;
import com.dravetro.hubble.adapters.GalleryListAdapter;
import com.dravetro.hubble.listeners.RecyclerItemClickListener;
import com.dravetro.hubble.utility.GalleryItemSource;

public class GalleryListFragment extends Fragment {
    static final private String TAG = "GalleryListFragment";
    private GalleryListAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerItemClickListener itemClickListener;
    private Boolean isItemClicked = false;
    /**
     * Package-private rather than private; it is null until setOnHeadlineSelectedListener runs,
     * and taps are ignored in that state.
     */
    OnHeadlineSelectedListener mHeadlineSelectedListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.gallery_list_fragment, container, false);
        this.recyclerView = view.findViewById(R.id.hubble_gallery_recycler);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.adapter = new GalleryListAdapter(getActivity());
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(llm);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
        // the listener of an earlier start goes, so restarts do not pile them up
        this.recyclerView.removeOnItemTouchListener(this.itemClickListener);
        this.itemClickListener = new RecyclerItemClickListener(getActivity(),
                recyclerView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        if (GalleryListFragment.this.mHeadlineSelectedListener != null) {
                            GalleryListFragment.this.isItemClicked = true;
                            // getActivity must return a HubbleGallery, otherwise the cast throws;
                            // what gets stored is the converted item index, not the raw row
                            // position.
                            GalleryItemSource.INSTANCE.setItemIndex(((HubbleGallery) getActivity())
                                    .calculatePositionInListWithoutAds(position));
                            // The value passed on is read back from GalleryItemSource, the same
                            // index the image pager writes when its page changes.
                            GalleryListFragment.this.mHeadlineSelectedListener.onHeadlineSelected
                                    (GalleryItemSource.INSTANCE.getItemIndex());
                        }
                    }
                });
        this.recyclerView.addOnItemTouchListener(this.itemClickListener);
    }

    public interface OnHeadlineSelectedListener {
        void onHeadlineSelected(int position);
    }

    public void setOnHeadlineSelectedListener(OnHeadlineSelectedListener listener) {
        this.mHeadlineSelectedListener = listener;
    }

    public void setSelection(int position) {
        // Jumps straight to the row without animation, whereas the image fragment smooth-scrolls
        // this same RecyclerView.
        this.recyclerView.scrollToPosition(position);
    }

    public void setIsItemClicked(Boolean isItemClicked) {
        this.isItemClicked = isItemClicked;
    }

    public Boolean getIsItemClicked() {
        return this.isItemClicked;
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public GalleryListAdapter getListAdapter() {
        return this.adapter;
    }

}
