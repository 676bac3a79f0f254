/*
 * Shows news items in a GridView and reports taps to a host listener. onStart creates a fresh
 * NewsGridAdapter and attaches it each time the fragment starts. A tap stores the position in the
 * shared NewsItemSource before calling the listener and sets isItemClicked, which the host can
 * read and reset. Taps are ignored while no listener is set.
 */
package com.dravetro.hubble.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.dravetro.hubble.R;
import com.dravetro.hubble.adapters.NewsGridAdapter;
import com.dravetro.hubble.utility.NewsItemSource;

public class NewsGridFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	private GridView gridView;
	private NewsGridAdapter adapter;
	private OnHeadlineSelectedListener mHeadlineSelectedListener = null;
	/**
	 * Boxed Boolean that becomes true on the first handled tap and is only cleared through
	 * setIsItemClicked.
	 */
	private Boolean isItemClicked = false;

	// The container Activity must implement this interface so the frag can
	// deliver messages
	public interface OnHeadlineSelectedListener {
		/** Called when a grid item is selected */
		public void onHeadlineSelected(int index);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View result = inflater.inflate(
				com.dravetro.hubble.R.layout.news_grid_fragment,
				container, false);
				
		gridView = result.findViewById(R.id.hubble_news_gridview);
		
		return result;
	}
	
	@Override
	public void onStart() {
		super.onStart(); // Always call the superclass method first		
		
		// A new adapter is built on every start and replaces the one from any earlier start.
		adapter = new NewsGridAdapter(
				getActivity());

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		
	}

	public void setOnHeadlineSelectedListener(OnHeadlineSelectedListener hl) {
		mHeadlineSelectedListener = hl;
	}

	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long id) {

		// Inform the Activity about the selected item
		if (null != mHeadlineSelectedListener) {
			isItemClicked = true;
			// The index is stored before the callback so that a handler which reads
			// NewsItemSource, such as NewsDetailsFragment.loadDataForNewsItem, sees the newly
			// tapped item.
			NewsItemSource.INSTANCE.setItemIndex(position);
			mHeadlineSelectedListener.onHeadlineSelected(position);
		}
	}

	public void setSelectable(boolean selectable) {

		// Single choice keeps the tapped cell marked as checked; none shows no lasting selection.
		if (selectable)
			gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		else
			gridView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
	}
	
	public void setSelection(int index){		
		// gridView exists only after onCreateView, so calling this earlier throws a
		// NullPointerException.
		gridView.setSelection(index);
	}
	
	public GridView getGridView(){
		return gridView;
	}
	
	public NewsGridAdapter getGridAdapter(){
		return this.adapter;
	}

	public void setIsItemClicked (Boolean isItemClicked){
		this.isItemClicked = isItemClicked;
	}
	
	public Boolean getIsItemClicked (){
		return isItemClicked;
	}
}
