/*
 * Binds APOD entries to grid cells. The constructor takes the item list from APODItemSource, casts
 * the context to HubbleAPOD and computes a thumbnail width once. getView then inflates or recycles
 * an apod_grid_row cell, fills in its title and date, and has Glide load the thumbnail with that
 * width appended as a w parameter.
 */
package com.dravetro.hubble.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dravetro.hubble.R;
import com.dravetro.hubble.activities.HubbleAPOD;
import com.dravetro.hubble.model.APODItem;
import com.dravetro.hubble.utility.APODItemSource;
import com.dravetro.hubble.utility.HubbleUtility;

import java.util.List;

public class APODGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it only points at the holder of the cell bound last.
     */
    public ViewHolder holder;

    private List<APODItem> mAPODItem;
    /**
     * Static, so each new adapter overwrites the value for all instances; it holds the result of
     * HubbleUtility.convertDpToPixel for 204.
     */
    private static int imgWidth = 0;
    private HubbleAPOD hubbleAPOD;

    public APODGridAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        mAPODItem = APODItemSource.INSTANCE.getItemList();
        // The cast throws ClassCastException unless the context is a HubbleAPOD; Glide also uses
        // this activity as the owner of its requests.
        hubbleAPOD = (HubbleAPOD) context;
        imgWidth = HubbleUtility.convertDpToPixel(204, hubbleAPOD);

    }

    @Override
    public int getCount() {
        return mAPODItem.size();
    }

    @Override
    public Object getItem(int position) {
        return mAPODItem.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so they identify an item only while the list order
        // stays the same.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled cell is available; the holder is stored as the
        // view's tag so recycled cells skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.apod_grid_row, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.titleAPODGrid);
            holder.pubDate = convertView.findViewById(R.id.pubdateAPODGrid);
            holder.thumbImg = convertView.findViewById(R.id.thumbAPODGrid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        APODItem item = mAPODItem.get(position);
        holder.title.setText(item.getTitle());
        holder.pubDate.setText(item.getDate());
        // Loading into a recycled ImageView through Glide replaces any request still pending for
        // it, so a reused cell doesn't show the previous item's image.
        Glide.with(hubbleAPOD)
             .load(item.getImageUrl() + "?w=" + imgWidth)
             .transition(DrawableTransitionOptions.withCrossFade(500))
             .into(holder.thumbImg);

        return convertView;
    }

    public class ViewHolder {
        public TextView title;
        public TextView pubDate;
        public ImageView thumbImg;
    }

}
