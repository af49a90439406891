/*
 * Pager adapter that serves fragments from a list the caller owns. The list is stored without
 * copying, so count and positions follow it. FragmentPagerAdapter calls getItem only the first
 * time a position is needed, and afterwards it reuses the fragment it attached.
 */
package com.mirafen.twoopac.abtractclass.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FragmentListPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public FragmentListPagerAdapter(FragmentManager fragmentManager, ArrayList<Fragment> fragments) {
        super(fragmentManager);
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
}
