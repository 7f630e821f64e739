/*
 * Keeps fragments and their tab titles in two parallel lists, filled in order by addFragment and
 * served to the pager by position.
 */
package com.nornero.smartclass.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages added with their titles; getPageTitle gives the tab labels.
 */
public class TabViewPagerAdapter extends FragmentPagerAdapter {

    /**
     * fragments and titles share indexes. addFragment is the only place either list grows and it
     * adds to both, so entry i of each belongs to page i.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titles = new ArrayList<>();

    /**
     * behavior is passed unchanged to FragmentPagerAdapter.
     */
    public TabViewPagerAdapter(@NonNull FragmentManager fm, int behavior) {
        super(fm, behavior);
    }

    public void addFragment(Fragment fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
