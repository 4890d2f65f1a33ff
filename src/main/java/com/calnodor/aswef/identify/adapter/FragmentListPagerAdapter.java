/*
 * Serves a fixed list of BaseFragment pages to a ViewPager through FragmentPagerAdapter, one page
 * per list entry in list order. A null list is swapped for an empty one, so getCount and getItem
 * never meet null.
 */
package com.calnodor.aswef.identify.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calnodor.aswef.identify.base.BaseFragment;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<String> titles;
    private ArrayList<BaseFragment> fragments;


    public FragmentListPagerAdapter(@NonNull FragmentManager fm, ArrayList<BaseFragment> fragments) {
        super(fm);
        this.fragments = fragments;
        if (fragments == null) {
            this.fragments = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are used only when there is exactly one per fragment; with 3 fragments and 2
        // titles, every page falls back to the default title from the superclass.
        if (titles != null && titles.size() == fragments.size()) {
            return titles.get(position);
        }
        return super.getPageTitle(position);
    }

}
