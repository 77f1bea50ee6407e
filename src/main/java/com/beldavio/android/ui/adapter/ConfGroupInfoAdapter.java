/*
 * Pager adapter with a single page, a ConfGroupInfoFragment created with this adapter's key.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.conf.group.ConfGroupInfoFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class ConfGroupInfoAdapter extends MenuAdapter {

    @SuppressWarnings({ "unchecked", "unused", })
    private static final String TAG = ConfApp.getTagPrefix() + ConfGroupInfoAdapter.class.getName();

    private List<Fragment> mFragmentList;

    /**
     * The key is this class's TAG, which joins the tag prefix with the class name.
     */
    public static String getKey() {
        return TAG;
    }

    public ConfGroupInfoAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    protected List<Fragment> getFragmentList() {
        // The list is built on the first call and cached, so every later call returns the same
        // fragment.
        if (mFragmentList != null) {
            return mFragmentList;
        }
        mFragmentList = new ArrayList<>();
        mFragmentList.add(ConfGroupInfoFragment.newInstance(getKey()));
        return mFragmentList;
    }
}
