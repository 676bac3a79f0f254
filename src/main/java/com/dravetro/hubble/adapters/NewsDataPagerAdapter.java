/*
 * The tabs of HubbleNewsData: Intro, Images and Story, one fragment each.
 */
package com.dravetro.hubble.adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

public class NewsDataPagerAdapter extends InfoPagerAdapter {
    private static final String[] TITLES = {"Intro", "Images", "Story"};

    public NewsDataPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm, fragments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
