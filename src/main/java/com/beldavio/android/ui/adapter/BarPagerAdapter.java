/*
 * Two-page pager adapter with a title bar at position 0 and a menu bar at position 1, both created
 * with this adapter's key.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.ui.MenuAdapter;
import com.beldavio.android.ui.fragment.MenuBarFragment;
import com.beldavio.android.ui.fragment.TitleBarFragment;

import java.util.ArrayList;
import java.util.List;

public class BarPagerAdapter extends MenuAdapter {

    @SuppressWarnings({ "unchecked", "unused", })
    private static final String TAG = ConfApp.getTagPrefix() + BarPagerAdapter.class.getName();
    private List<Fragment> mFragmentList;

    /**
     * Returns TAG, which joins the tag prefix with this class's name.
     */
    public static String getKey() {
        return TAG;
    }

    public BarPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected List<Fragment> getFragmentList() {
        // The list is built once and cached, so the same two fragment instances are returned for
        // the adapter's lifetime.
        if (mFragmentList != null) {
            return mFragmentList;
        }
        mFragmentList = new ArrayList<>();
        mFragmentList.add(TitleBarFragment.newInstance(getKey()));
        mFragmentList.add(MenuBarFragment.newInstance(getKey()));
        return mFragmentList;
    }
}
