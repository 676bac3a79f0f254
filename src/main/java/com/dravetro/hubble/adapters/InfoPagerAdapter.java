/*
 * The pages of HubbleInfo, one fragment a tab, titled by HubbleInfo.CATEGORIES.
 */
package com.dravetro.hubble.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.dravetro.hubble.activities.HubbleInfo;

import java.util.List;

public class InfoPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    /**
     * Keeps the caller's list, not a copy, so getItem and getCount follow whatever that list
     * holds.
     */
    public InfoPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from HubbleInfo.CATEGORIES by index, so it needs an entry for every
        // fragment, or an ArrayIndexOutOfBoundsException results.
        return HubbleInfo.CATEGORIES[position];
    }
}
