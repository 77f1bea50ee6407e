/*
 * Pager adapter with a single page, an AddMembersFragment created with this adapter's key.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.conf.easiio.createconf.AddMembersFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddMembersAdapter extends MenuAdapter {

    @SuppressWarnings({ "unchecked", "unused", })
    private static final String TAG = ConfApp.getTagPrefix() + AddMembersAdapter.class.getName();
    private List<Fragment> mFragmentList;

    /**
     * The key is this class's TAG, which joins the tag prefix with the class name.
     */
    public static String getKey() {
        return TAG;
    }

    public AddMembersAdapter(FragmentManager fm) {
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
        mFragmentList.add(AddMembersFragment.newInstance(getKey()));
        return mFragmentList;
    }
}
