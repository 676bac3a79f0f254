/*
 * Feeds a RecyclerView from a shared list that mixes news items and banner ads. Each news item
 * becomes a row with title, date and thumbnail, and each ad slot becomes a container holding that
 * slot's AdView. The constructor computes one thumbnail width in a static field that every
 * ItemViewHolder reads when it is built, so an adapter must exist before any item holder is
 * created. getItemViewType picks the slot kind from the position alone, and onBindViewHolder casts
 * the list element to match, so the list's contents must follow the same rule.
 */
package com.dravetro.hubble.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.google.android.gms.ads.AdView;
import com.dravetro.hubble.R;
import com.dravetro.hubble.activities.HubbleNews;
import com.dravetro.hubble.model.NewsItem;
import com.dravetro.hubble.utility.HubbleUtility;
import com.dravetro.hubble.utility.NewsItemSource;

import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int ITEM_VIEW_TYPE = 0;
    private static final int BANNER_AD_VIEW_TYPE = 1;
    /**
     * Width divided by height for every thumbnail: a 1032 px wide image gets a height of 1032 /
     * 1.8, truncated to 573 px.
     */
    private static final float imgAspectRation = 1.8f;
    /**
     * Static, so it is shared by all adapters and holders, and each new adapter overwrites it.
     */
    private static int imgWidth;
    private final List<Object> mNewsList;
    private final HubbleNews hubbleNews;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView pubDate;
        private final ImageView thumbImg;

        public ItemViewHolder(View view) {
            super(view);
            this.title = view.findViewById(R.id.titleNewsList);
            this.pubDate = view.findViewById(R.id.pubDateNewsList);
            this.thumbImg = view.findViewById(R.id.thumbNewsList);
            ViewGroup.LayoutParams imgParams = this.thumbImg.getLayoutParams();
            imgParams.width = imgWidth;
            imgParams.height = (int) (imgWidth / imgAspectRation);
            this.thumbImg.setLayoutParams(imgParams);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);
        }
    }

    public NewsListAdapter(Context context) {
        // The context must be a HubbleNews activity, otherwise this cast throws
        // ClassCastException.
        this.hubbleNews = (HubbleNews) context;
        this.mNewsList = NewsItemSource.INSTANCE.getItemList();
        DisplayMetrics dm = new DisplayMetrics();
        this.hubbleNews.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (HubbleUtility.isTablet(this.hubbleNews)) {
            // Tablets get a fixed 384 dp width whatever the screen size.
            imgWidth = HubbleUtility.convertDpToPixel(384, this.hubbleNews);
        } else {
            // Phones use the full screen width less 8 dp on each side; if 8 dp converts to 24 px,
            // a 1080 px screen yields 1032 px.
            imgWidth = dm.widthPixels - (HubbleUtility.convertDpToPixel(8, this.hubbleNews) * 2);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        View itemView;
        switch (viewType) {
            case ITEM_VIEW_TYPE:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.news_list_row, parent, false);
                return new ItemViewHolder(itemView);
            case BANNER_AD_VIEW_TYPE:
            // Any view type other than ITEM_VIEW_TYPE is built as an ad container.
            default:
                itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.banner_ad_container, parent, false);
                return new AdViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case BANNER_AD_VIEW_TYPE:
                // fall through
            default:
                AdViewHolder adHolder = (AdViewHolder) holder;
                AdView banner = (AdView) mNewsList.get(position);
                ViewGroup adCardView = (ViewGroup) adHolder.itemView;
                if (adCardView.getChildCount() > 0) {
                    // A recycled holder may still hold the banner it showed before, so it is
                    // emptied first.
                    adCardView.removeAllViews();
                }
                // A View can have only one parent, and addView throws if the banner is still
                // attached to another container.
                if (banner.getParent() != null) {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
                adCardView.addView(banner);
                break;
            case ITEM_VIEW_TYPE:
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                NewsItem newsItem = (NewsItem) mNewsList.get(position);
                itemHolder.title.setText(newsItem.getTitle());
                itemHolder.pubDate.setText(newsItem.getPubDate());

                // Appends the computed pixel width to the image URL as a w query parameter and
                // cross-fades the image in over 500 ms.
                Glide.with(hubbleNews)
                        .load(newsItem.getImageUrl() + "?w=" + imgWidth)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .into(itemHolder.thumbImg);
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mNewsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every eighth slot starting at position 2 is an ad, so positions 2, 10 and 18 are banners
        // and the list must hold an AdView at each of them.
        return (position % 8 == 2) ? BANNER_AD_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
