/*
 * Binds gallery entries from GalleryItemSource to grid cells. Each cell shows the title, or the
 * short description when the title is empty, plus a Glide thumbnail sized by a width computed once
 * in the constructor. getView also drives paging: binding one of the last five cells asks
 * HubbleGallery to download the next page, numbered from the current count at 40 entries per page.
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
import com.dravetro.hubble.activities.HubbleGallery;
import com.dravetro.hubble.model.GalleryItem;
import com.dravetro.hubble.utility.GalleryItemSource;
import com.dravetro.hubble.utility.HubbleUtility;

import java.util.List;

public class GalleryGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Reassigned on every getView call, so it holds the holder of the cell bound last.
     */
    public ViewHolder holder;

    private List<GalleryItem> galleryItems;
    /**
     * Static, so each new adapter overwrites it for all instances.
     */
    private static int imgWidth = 0;
    private HubbleGallery hubbleGallery;

    public GalleryGridAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        galleryItems = GalleryItemSource.INSTANCE.getItemList();
        hubbleGallery = (HubbleGallery) context;
        imgWidth = HubbleUtility.convertDpToPixel(204, hubbleGallery);

    }

    @Override
    public int getCount() {
        return galleryItems.size();
    }

    @Override
    public GalleryItem getItem(int position) {
        return galleryItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gallery_grid_row, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.titleGalleryGrid);
            holder.thumbImg = convertView.findViewById(R.id.thumbGalleryGrid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // pom keeps the chosen caption on the holder; when the title is empty, the short
        // description is shown instead.
        holder.pom = galleryItems.get(position).getTitle();

        if(holder.pom.isEmpty()) {
            holder.pom = galleryItems.get(position).getShortDescription();
        }

        holder.title.setText(holder.pom);
        Glide.with(hubbleGallery)
                .load(galleryItems.get(position).getImageUrl() + "?w=" + imgWidth)
                .transition(DrawableTransitionOptions.withCrossFade(500))
                .into(holder.thumbImg);

        // Prepare for next downloading
        if((this.getCount() - position) <= 5) {
            // With 80 items, positions 75 to 79 qualify and request page 80 / 40 + 1 = 3. The call
            // repeats on each qualifying bind with the same page number until the count grows.
            hubbleGallery.startHtmlDownload((this.getCount() / 40) + 1);
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView title;
        public ImageView thumbImg;
        public String pom;
    }

}
