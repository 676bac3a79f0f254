/*
 * Binds NewsItemSource's list, in which HubbleNews places AdView banners among NewsItem stories,
 * to grid cells of two view types told apart by each element's class. Story cells are recycled
 * through a ViewHolder tag. Each gets a title, a publication date and a Glide thumbnail sized by a
 * width computed in the constructor. Banner cells are built fresh on every call.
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
import com.google.android.gms.ads.AdView;
import com.dravetro.hubble.R;
import com.dravetro.hubble.activities.HubbleNews;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.utility.HubbleUtility;
import com.dravetro.hubble.utility.NewsItemSource;

import java.util.List;

public class NewsGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * Reassigned on every story bind, so it holds the holder of the story cell bound last.
     */
    public ViewHolder holder;

    private List<Object> mNewsItems;
    /**
     * Static, so each new adapter overwrites it for all instances.
     */
    private static int imgWidth = 0;
    private HubbleNews hubbleNews;

    public NewsGridAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        mNewsItems = NewsItemSource.INSTANCE.getItemList();
        hubbleNews = (HubbleNews) context;
        imgWidth = HubbleUtility.convertDpToPixel(204, hubbleNews);

    }

    @Override
    public int getCount() {
        return mNewsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mNewsItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types make the grid offer only story cells as convertView at story positions, so the
        // tag cast in getView finds a ViewHolder.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 for AdView elements and 0 for everything else; getView casts every type 0 element
        // to NewsItem.
        return mNewsItems.get(position) instanceof AdView ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The banners that HubbleNews puts among the news are cells of their own. A grid row
        // starts below its last cell, so an empty story cell under the banner keeps every cell
        // as high as a story's.
        if (mNewsItems.get(position) instanceof AdView) {
            AdView banner = (AdView) mNewsItems.get(position);
            // addView throws if the banner still has a parent, so it is detached from the cell
            // that last held it.
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeView(banner);
            }
            // convertView is ignored for banners, so a new container is inflated each time;
            // inflating against parent without attaching gives it the grid's layout params.
            ViewGroup cell = (ViewGroup) mInflater.inflate(R.layout.banner_ad_container, parent, false);
            cell.addView(mInflater.inflate(R.layout.news_grid_row, cell, false));
            // INVISIBLE rather than GONE, so the story row still takes up its space.
            cell.getChildAt(0).setVisibility(View.INVISIBLE);
            cell.addView(banner);
            return cell;
        }

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.news_grid_row, null);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.titleNewsGrid);
            holder.pubDate = convertView.findViewById(R.id.pubdateNewsGrid);
            holder.thumbImg = convertView.findViewById(R.id.thumbNewsGrid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every non-AdView element is treated as a NewsItem; any other type throws
        // ClassCastException here.
        NewsItem item = (NewsItem)mNewsItems.get(position);
        holder.title.setText(item.getTitle());
        holder.pubDate.setText(item.getPubDate());
        Glide.with(hubbleNews)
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
