/*
 * Supplies a ViewPager with pages from an ordered fragment list that only grows, filled by the
 * constructors or the add methods. Each add calls notifyDataSetChanged. getItemPosition returns
 * POSITION_NONE, so the pager treats every existing page as changed and rebuilds it.
 */
package com.caltevan.wordnsound;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ScreenPagerAdapter extends FragmentStatePagerAdapter {
    private List<Fragment> mFragments = new ArrayList<>();

    public ScreenPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        addFragments(fragments);
    }

    public ScreenPagerAdapter(FragmentManager fm, Fragment fragment) {
        super(fm);
        addFragment(fragment);
    }

    public ScreenPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
    // Methods which keep an internal list of the activity screens.

    public void addFragment(Fragment frag) {
        mFragments.add(frag);
        notifyDataSetChanged();
    }

    public void addFragments(List<Fragment> fragments) {
        for (Fragment fragment : fragments) {
            mFragments.add(fragment);
        }
        // A batch triggers one notification after all fragments are added, not one per fragment.
        notifyDataSetChanged();
    }
}
