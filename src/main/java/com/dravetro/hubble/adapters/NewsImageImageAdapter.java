/*
 * Pages through the news images full screen, one inflated view per image with its description and
 * a Glide-loaded picture. The image list is read once from the NewsImageItemSource singleton,
 * which the grid click fills before opening this screen. Each page's view serves as its own key
 * object, so adding, matching and removing pages all work on that view.
 */
package com.dravetro.hubble.adapters;

import android.content.Context;
import android.os.Parcelable;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dravetro.hubble.R;
import com.dravetro.hubble.model.NewsImageItem;
import com.dravetro.hubble.utility.NewsImageItemSource;

import java.util.List;

public class NewsImageImageAdapter extends PagerAdapter {

    private LayoutInflater mInflater;
    private List<NewsImageItem>		mImageItem;
    private FragmentActivity activity;
    private int					size;

    public NewsImageImageAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        activity = (FragmentActivity) context;

        mImageItem = NewsImageItemSource.INSTANCE.getNewsImageItemList();

        // The count is fixed when the adapter is built, so later changes to the shared list do not
        // change the number of pages, even after notifyDataSetChanged.
        size = mImageItem.size();
    }

    @Override
    public int getCount() {
        return size;
    }

    @Override
    public boolean isViewFromObject(View view, Object objectValue) {
        // Page keys are the page views themselves (see instantiateItem), so identity comparison is
        // enough.
        return view == objectValue;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated without a parent; the view is attached to the pager by addView below.
        View view = mInflater.inflate(R.layout.gallery_images_pager_screen, null);
        TextView title = view.findViewById(R.id.gallery_images_fling_title);
        ImageView image = view.findViewById(R.id.gallery_images_fling_image);

        title.setText(mImageItem.get(position).imgDescr);

		Glide.with(activity).load(mImageItem.get(position).imgLLink).
                transition(DrawableTransitionOptions.withCrossFade(500)).into(image);

        container.addView(view, 0);
        // Returning the view as the key lets destroyItem cast the key back to a View and remove
        // it.
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object objectValue) {
        container.removeView((View) objectValue);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null means no pager state is saved, and restoreState below ignores whatever it
        // is given.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public void startUpdate(ViewGroup container) {
    }
}
