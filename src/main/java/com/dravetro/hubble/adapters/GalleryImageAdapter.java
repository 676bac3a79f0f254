/*
 * Pages through gallery entries full screen, using the ViewGroup-based PagerAdapter callbacks.
 * instantiateItem inflates a page and shows the title, or the short description if the title is
 * empty. Glide loads the image at a fixed w of 1000 into a zoomable PhotoView, and the page is
 * added to the container and returned as its own key. The page count comes from a size field set
 * at construction and by setSize, separate from the list's current length.
 */
package com.dravetro.hubble.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdRequest;
import com.dravetro.hubble.R;
import com.dravetro.hubble.model.GalleryItem;
import com.dravetro.hubble.utility.GalleryItemSource;

import java.util.List;

public class GalleryImageAdapter extends PagerAdapter {

    @SuppressWarnings("unused")
    private AdRequest adRequest;
    private LayoutInflater mInflater;
    private List<GalleryItem> galleryItemList;
    /**
     * instantiateItem indexes galleryItemList by position, so this count must not exceed the
     * list's length.
     */
    private int size;
    private FragmentActivity activity;

    public GalleryImageAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        galleryItemList = GalleryItemSource.INSTANCE.getItemList();
        activity = (FragmentActivity) context;
        size = galleryItemList.size();
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        // The key is the page view returned by instantiateItem, so it is removed directly.
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the page object instantiateItem returned, since each page is its own key.
        return view == object;
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        TextView title;
        PhotoView banner;

        View page = mInflater.inflate(R.layout.gallery_images_pager_screen, null);
        RelativeLayout gallery_images_box = page.findViewById(R.id.gallery_images_box);
        title = page.findViewById(R.id.gallery_images_fling_title);
        banner = page.findViewById(R.id.gallery_images_fling_image);

        // The box is made visible on every new page, whatever state the layout gives it.
        gallery_images_box.setVisibility(View.VISIBLE);

        String pom = galleryItemList.get(position).getTitle();

        if (pom.isEmpty()) {
            pom = galleryItemList.get(position).getShortDescription();
        }

        title.setText(pom);
        // The w parameter is fixed at 1000 here, unlike the list and grid adapters, which compute
        // it from the screen.
        Glide.with(activity)
             .load(galleryItemList.get(position).getImageUrl() + "?w=" + 1000)
             .transition(DrawableTransitionOptions.withCrossFade(500))
             .into(banner);

        // The page is added at index 0 of the container before it is returned.
        container.addView(page, 0);

        return page;
    }

    @Override
    public int getCount() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved for this adapter, and restoreState ignores its input, so pages are
        // rebuilt from the list.
        return null;
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }
}
