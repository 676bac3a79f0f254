/*
 * Feeds a grid of news images, one cell per NewsImageItem, showing the item's description and
 * loading its image link through Glide. Cells are recycled through a ViewHolder kept in the view's
 * tag. The list is held by reference, so whoever owns it refills it and then calls
 * notifyDataSetChanged.
 */
package com.dravetro.hubble.adapters;

import android.content.Context;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dravetro.hubble.R;
import com.dravetro.hubble.model.NewsImageItem;

import java.util.List;

public class NewsImageGridAdapter extends BaseAdapter {

    private LayoutInflater     		mInflater;
    private List<NewsImageItem>		mNewsImageItems;
    private FragmentActivity activity;

	public class ViewHolder {

		public TextView		descr;
		public ImageView	image;
    }

    public NewsImageGridAdapter(Context context, List<NewsImageItem> newsImageList) {
        mInflater = LayoutInflater.from(context);
        // The context must be a FragmentActivity; Glide is bound to it so loads follow that
        // activity's lifecycle.
        activity = (FragmentActivity) context;
        mNewsImageItems = newsImageList;
    }

    @Override
    public int getCount() {
        return mNewsImageItems.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the NewsImageItem; callers map positions back to the
        // list they hold.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			// A fresh cell is inflated only when there is no recycled view; its two child views
			// are cached in the holder so later reuse skips findViewById.
			convertView = mInflater.inflate(R.layout.news_images_grid_row, null);
			holder = new ViewHolder();

			holder.descr = convertView.findViewById(R.id.news_images_grid_descr);
			holder.image = convertView.findViewById(R.id.news_images_grid_thumb);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

        // Guards against a position beyond the list if it shrank before the grid redrew; such a
        // cell keeps whatever the recycled view showed.
        if (mNewsImageItems.size() > position) {

		holder.descr.setText(mNewsImageItems.get(position).imgDescr);
            // Uses the imgLLink field for the thumbnail, cross-fading over 500 ms.
            Glide.with(activity).load(mNewsImageItems.get(position).imgLLink).
                    transition(DrawableTransitionOptions.withCrossFade(500)).into(holder.image);
        }
		return convertView;
	}
}
