/*
 * Single-page pager adapter holding one ConfControlSettingFragment, built on the first request and
 * then reused.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.conf.createconf.ConfControlSettingFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConfControlSettingPagerAdapter extends MenuAdapter {

    @SuppressWarnings({ "unchecked", "unused", })
    private static final String TAG = ConfApp.getTagPrefix() + ConfControlSettingPagerAdapter.class.getName();

    private List<Fragment> mFragmentList;

    /**
     * Returns TAG, which joins the tag prefix with this class's name; the page here is created
     * without it.
     */
    public static String getKey() {
        return TAG;
    }

    public ConfControlSettingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected List<Fragment> getFragmentList() {
        // Later calls return the cached list, so the same fragment instance backs the page.
        if (mFragmentList != null) {
            return mFragmentList;
        }
        mFragmentList = new ArrayList<>();
        mFragmentList.add(new ConfControlSettingFragment());
        return mFragmentList;
    }
}
