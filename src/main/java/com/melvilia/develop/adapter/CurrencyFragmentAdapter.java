/*
 * Feeds a ViewPager a fixed list of BaseFragment pages: the pager pulls pages by position through
 * getItem and getCount, and tab labels come from each fragment's arguments.
 */
package com.melvilia.develop.adapter;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melvilia.develop.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager 通用 Fragment Adapter，只有当前页进入 RESUMED；
 * 页面标题取各 Fragment arguments 中的 "title"（没有时为 ""，SlidingTabLayout 需要非空标题）
 */
public class CurrencyFragmentAdapter extends FragmentPagerAdapter {

    /**
     * Filled once in the constructor as a copy, so later changes to the caller's list don't change
     * the pages; a null list gives zero pages.
     */
    private final List<BaseFragment> mFragments = new ArrayList<>();

    public CurrencyFragmentAdapter(@NonNull FragmentManager fm, List<? extends BaseFragment> fragments) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        if (fragments != null) {
            mFragments.addAll(fragments);
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // position must be within 0..getCount()-1, because the list is not range-checked here.
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @NonNull
    @Override
    public CharSequence getPageTitle(int position) {
        Bundle arguments = mFragments.get(position).getArguments();
        String title = arguments == null ? null : arguments.getString("title");
        return title == null ? "" : title;
    }
}
