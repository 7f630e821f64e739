/*
 * Maps each of the four pager positions to a new fragment instance: 0 dashboard, 1 O level, 2 A
 * level, 3 profile.
 */
package com.nornero.smartclass.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.nornero.smartclass.fragment.AlevelFragment;
import com.nornero.smartclass.fragment.DashboardFragment;
import com.nornero.smartclass.fragment.OlevelFragment;
import com.nornero.smartclass.fragment.ProfileFragment;

/**
 * The shop's four pages, in the order of MainActivity's labels: Home, O level, A level, Profile.
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Position 0, and any value outside 1 to 3, falls to the default branch and gets a
        // DashboardFragment.
        switch (position) {
            case 1:
                return new OlevelFragment();
            case 2:
                return new AlevelFragment();
            case 3:
                return new ProfileFragment();
            default:
                return new DashboardFragment();
        }
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of positions handled in getItem, so the pager never asks
        // for a page past the last case.
        return 4;
    }
}
