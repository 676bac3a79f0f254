/*
 * Lists the APOD items in a RecyclerView and turns row taps into item selections. On each start it
 * builds a new adapter and layout manager and swaps in a new touch listener. The host HubbleAPOD
 * converts a tapped row position with calculatePositionInListWithoutAds. The result is stored in
 * APODItemSource and then passed to the selection listener, so the listener and the shared source
 * agree on the index.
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
import com.dravetro.hubble.activities.HubbleAPOD;
import com.dravetro.hubble.adapters.APODListAdapter;
import com.dravetro.hubble.listeners.RecyclerItemClickListener;
import com.dravetro.hubble.utility.APODItemSource;

public class APODListFragment extends Fragment {
    static final private String TAG = "APODListFragment";
    private APODListAdapter adapter;
    private RecyclerView recyclerView;
    private RecyclerItemClickListener itemClickListener;
    private Boolean isItemClicked = false;
    /**
     * Package-private rather than private; it stays null until setOnHeadlineSelectedListener is
     * called, and taps are ignored while it is null.
     */
    OnHeadlineSelectedListener mHeadlineSelectedListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        View view = inflater.inflate(R.layout.apod_list_fragment, container, false);
        this.recyclerView = view.findViewById(R.id.hubble_apod_recycler);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.adapter = new APODListAdapter(getActivity());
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
                        if (APODListFragment.this.mHeadlineSelectedListener != null) {
                            APODListFragment.this.isItemClicked = true;
                            // getActivity must return a HubbleAPOD here, or the cast throws; the
                            // stored value is the converted item index, not the raw row position.
                            APODItemSource.INSTANCE.setItemIndex(((HubbleAPOD) getActivity())
                                    .calculatePositionInListWithoutAds(position));
                            // The listener gets the value read back from APODItemSource, the same
                            // index the image pager writes when its page changes.
                            APODListFragment.this.mHeadlineSelectedListener.onHeadlineSelected
                                    (APODItemSource.INSTANCE.getItemIndex());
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
        // Jumps to the row without animation, unlike the smooth scroll that the image fragment
        // triggers on this same RecyclerView.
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

    public APODListAdapter getListAdapter() {
        return this.adapter;
    }
}
