/*
 * Pages through APOD entries full screen. instantiateItem inflates a page with the item's title,
 * its explanation and a zoomable PhotoView that Glide fills from the full image URL. It adds the
 * page to the ViewPager and returns the page itself as the key, which destroyItem and
 * isViewFromObject rely on. The page count comes from a separate size field, set at construction
 * and changed only by setSize, not by the list's current length.
 */
package com.dravetro.hubble.adapters;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.github.chrisbanes.photoview.PhotoView;
import com.dravetro.hubble.R;
import com.dravetro.hubble.model.APODItem;
import com.dravetro.hubble.utility.APODItemSource;
import com.dravetro.hubble.utility.HubbleAPODDb;

import java.util.List;

public class APODImageAdapter extends PagerAdapter {

    private List<APODItem> mAPODItems;
    /**
     * The page count reported to the pager. instantiateItem indexes mAPODItems by position, so the
     * list must hold at least this many entries.
     */
    private int size;
    private LayoutInflater mInflater;
    private FragmentActivity activity;

    @SuppressWarnings("unused")
    private SQLiteDatabase db;

    public APODImageAdapter(Context context) {

        mInflater = LayoutInflater.from(context);
        // The cast fails unless the context is a FragmentActivity.
        activity = (FragmentActivity) context;
        mAPODItems = APODItemSource.INSTANCE.getItemList();
        size = mAPODItems.size();
        db = HubbleAPODDb.getDatabase(context).getWritableDatabase();
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the inflated page itself as the key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(View container, int position) {

        TextView title;
        TextView description;
        PhotoView banner;

        // The page is inflated without a parent; it is added to the pager at index 0 before it is
        // returned.
        View page = mInflater.inflate(R.layout.apod_images_pager_screen, null);
        title = page.findViewById(R.id.title);
        description = page.findViewById(R.id.description);
        banner = page.findViewById(R.id.image);

        APODItem apodItemImage = mAPODItems.get(position);
        title.setText(apodItemImage.getTitle());
        description.setText(apodItemImage.getExplanation());

        Glide.with(activity)
             .load(apodItemImage.getImageUrl())
             .transition(DrawableTransitionOptions.withCrossFade(500))
             .into(banner);

        ((ViewPager) container).addView(page, 0);
        return page;
    }

    @Override
    public int getCount() {
        return size;
    }

    /**
     * From now on getCount reports this value instead of the size the list had at construction.
     */
    public void setSize(int size) {
        this.size = size;
    }

    @Override
    public void finishUpdate(View container) {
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
    public void startUpdate(View container) {
    }
}
