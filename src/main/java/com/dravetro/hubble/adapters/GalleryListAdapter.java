/*
 * Feeds a RecyclerView the mixed list from HubbleGallery.getGalleryListWithAds, where gallery
 * entries and AdView banners share positions. The view type depends only on position, and
 * onBindViewHolder casts the element at that position to match, so banners must sit exactly where
 * getItemViewType expects them. Item rows show the title, or the short description when the title
 * is empty. Binding any of the last five item rows asks HubbleGallery for the next page. Thumbnail
 * dimensions are computed once in the constructor and read by the static ItemViewHolder.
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
import com.dravetro.hubble.activities.HubbleGallery;
import com.dravetro.hubble.model.GalleryItem;
import com.dravetro.hubble.utility.HubbleUtility;

import java.util.List;

public class GalleryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int ITEM_VIEW_TYPE = 0;
    private static final int BANNER_AD_VIEW_TYPE = 1;
    private List<Object> mGalleryList;
    /**
     * Static so the static ItemViewHolder can read it; each new adapter overwrites it for all
     * instances.
     */
    private static int imgWidth = 0;
    /**
     * The thumbnail's width-to-height ratio; the height is imgWidth / 1.8, truncated.
     */
    private static final float imgAspectRation = 1.8f;

    private HubbleGallery hubbleGallery;

    public GalleryListAdapter(Context context) {

        hubbleGallery = (HubbleGallery) context;
        mGalleryList = hubbleGallery.getGalleryListWithAds();

        DisplayMetrics displaymetrics = new DisplayMetrics();
        hubbleGallery.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        // Tablets get convertDpToPixel(384). Phones get the screen width less two
        // convertDpToPixel(8) margins, e.g. 1080 - 2 * 24 = 1032 px wide and (int)(1032 / 1.8) =
        // 573 px high.
        if(HubbleUtility.isTablet(hubbleGallery)) {
            imgWidth = HubbleUtility.convertDpToPixel(384, hubbleGallery);
        }
        else {
            imgWidth = displaymetrics.widthPixels - HubbleUtility.convertDpToPixel(8, hubbleGallery) * 2;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder holder;

        // Any non-item type gets a banner container, matching the default branch in
        // onBindViewHolder.
        if (viewType != ITEM_VIEW_TYPE) {
            View bannerLayoutView = LayoutInflater.from(parent.getContext())
                                                  .inflate(R.layout.banner_ad_container, parent, false);
            holder = new AdViewHolder(bannerLayoutView);
        } else {
            View itemLayoutView = LayoutInflater.from(parent.getContext())
                                                .inflate(R.layout.gallery_list_row, parent, false);
            holder = new ItemViewHolder(itemLayoutView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        int viewType = getItemViewType(position);

        switch (viewType) {
            case ITEM_VIEW_TYPE:
                ItemViewHolder itemHolder = (ItemViewHolder) holder;
                GalleryItem item = (GalleryItem) mGalleryList.get(position);

                String pom = item.getTitle();

                // When the title is empty, the short description becomes the caption.
                if(pom.isEmpty()) {
                    pom = item.getShortDescription();
                }

                itemHolder.title.setText(pom);

                Glide.with(hubbleGallery)
                        .load(item.getImageUrl() + "?w=" + imgWidth)
                        .transition(DrawableTransitionOptions.withCrossFade(500))
                        .into(itemHolder.thumbImg);

                // Prepare for next downloading; pages hold 40 items, and the banners don't count
                if ((getItemCount() - position) <= 5) {
                    // The full count, banners included, is mapped to a count without them before
                    // dividing; if that yields 80, the request is for page 80 / 40 + 1 = 3. It
                    // fires on each item bind within the last five positions, so the same page can
                    // be requested several times.
                    hubbleGallery.startHtmlDownload((hubbleGallery.calculatePositionInListWithoutAds(this.getItemCount()) / 40) + 1);
                }
                break;

            default:
                AdViewHolder bannerHolder = (AdViewHolder) holder;
                AdView adView = (AdView) mGalleryList.get(position);
                ViewGroup adCardView = (ViewGroup) bannerHolder.itemView;
                // A recycled container may still hold another banner, so it is emptied first.
                if (adCardView.getChildCount() > 0) {
                    adCardView.removeAllViews();
                }
                // addView throws if the banner still has a parent, so it is detached from its
                // previous container.
                if (adView.getParent() != null) {
                    ((ViewGroup) adView.getParent()).removeView(adView);
                }
                adCardView.addView(adView);
        }
    }

    @Override
    public int getItemCount() {
        return mGalleryList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every eighth position starting at 2 (2, 10, 18, ...) is a banner; all other positions
        // are gallery rows.
        if ((position % 8) == 2) {
            return BANNER_AD_VIEW_TYPE;
        } else {
            return ITEM_VIEW_TYPE;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView thumbImg;

        public ItemViewHolder(View view) {
            super(view);

            title = view.findViewById(R.id.titleGalleryList);

            thumbImg = view.findViewById(R.id.thumbGalleryList);
            // Applied once when the holder is created, so a reused holder keeps this size.
            ViewGroup.LayoutParams lp = thumbImg.getLayoutParams();
            lp.width = imgWidth;
            lp.height = (int) (imgWidth / imgAspectRation);
            thumbImg.setLayoutParams(lp);
        }
    }

    public static class AdViewHolder extends RecyclerView.ViewHolder {

        AdViewHolder(View view) {
            super(view);
        }
    }
}
