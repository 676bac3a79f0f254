/*
 * The RecyclerView counterpart of the grid fragment, showing news items as a vertical list and
 * reporting taps to a host listener. Each onStart rebuilds the adapter, layout manager and
 * animator, then swaps in a fresh touch listener. A tap sets isItemClicked, stores the position in
 * the shared NewsItemSource and then calls the listener, so the host reads the new index.
 * setSelectable does nothing here, and setSelection only scrolls.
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
import com.dravetro.hubble.adapters.NewsListAdapter;
import com.dravetro.hubble.listeners.RecyclerItemClickListener;
import com.dravetro.hubble.utility.NewsItemSource;

public class NewsListFragment extends Fragment {

	private RecyclerView recyclerView;
	private RecyclerItemClickListener itemClickListener;
	private NewsListAdapter adapter;
	private Boolean isItemClicked = false;
	/**
	 * Package-private, unlike the other fields, so classes in this package can also set or read it
	 * directly.
	 */
	OnHeadlineSelectedListener mHeadlineSelectedListener = null;

	// The container Activity must implement this interface so the frag can
	// deliver messages
	public interface OnHeadlineSelectedListener {
		/** Called when a list item is selected */
		void onHeadlineSelected(int index);
	}

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = inflater.inflate(
				com.dravetro.hubble.R.layout.news_list_fragment,
				container, false);
				
		recyclerView = result.findViewById(
                R.id.hubble_news_list);
		
		return result;
	}
	
	@Override
	public void onStart() {
		super.onStart(); // Always call the superclass method first		
		
		adapter = new NewsListAdapter(
				getActivity());

        // A LinearLayoutManager with no extra arguments lays the items out in a vertical scrolling
        // list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);

        //Set an OnItemClickListener to the RecyclerView, in place of the one of an earlier start
        recyclerView.removeOnItemTouchListener(itemClickListener);
        // Without the removal above, every restart would stack one more touch listener and each
        // tap would call onHeadlineSelected once per start.
        itemClickListener = new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Inform the Activity about the selected item
                if (null != mHeadlineSelectedListener) {
                    isItemClicked = true;
                    // The position is stored before notifying the host so that any handler reading
                    // NewsItemSource gets the tapped item rather than the previous one.
                    NewsItemSource.INSTANCE.setItemIndex(position);
                    mHeadlineSelectedListener.onHeadlineSelected(position);
                }
            }
        });
        recyclerView.addOnItemTouchListener(itemClickListener);
	}

	public void setOnHeadlineSelectedListener(OnHeadlineSelectedListener hl) {
		mHeadlineSelectedListener = hl;
	}

	/**
	 * Left empty: this list keeps no checked state, so selectable and non-selectable behave the
	 * same.
	 */
	public void setSelectable(boolean selectable) {
	}
	
	public void setSelection(int index){		
		// Only brings the item into view; it does not mark the item as selected.
		recyclerView.scrollToPosition(index);
	}
	
	public RecyclerView getRecyclerView(){
		return recyclerView;
	}
	
	public NewsListAdapter getListAdapter(){
		return this.adapter;
	}

	public void setIsItemClicked (Boolean isItemClicked){
		this.isItemClicked = isItemClicked;
	}
	
	public Boolean getIsItemClicked (){
		return isItemClicked;
	}
}
