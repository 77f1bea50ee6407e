/*
 * Supplies the single fragment for a conference-creation menu page, chosen by the page number
 * given at construction: 1 gives the create-conference screen, and 2 gives AddMembersFragment
 * seeded with the node list.
 */
package com.beldavio.android.conf.easiio.createconf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.ui.MenuAdapter;
import com.bramerio.tree.bean.Node;

import java.util.ArrayList;
import java.util.List;

public class EasiioCreateNewConfPagerAdapter extends MenuAdapter {
    /**
     * Built from the app's tag prefix and this class's full name, and also returned by getKey.
     */
    private static final String TAG = ConfApp.getTagPrefix() + EasiioCreateNewConfPagerAdapter.class.getName();
    public static String getKey() {
        return TAG;
    }
    private List<Fragment> mFragmentList;

    private int mCurrentPage;

    private ArrayList<Node> mList;

    public EasiioCreateNewConfPagerAdapter(FragmentManager fm, int current, ArrayList<Node> list) {
        super(fm);
        mCurrentPage = current;
        mList = list;
    }

    @Override
    protected List<Fragment> getFragmentList() {
        if (mFragmentList != null) {
            return mFragmentList;
        }
        mFragmentList = new ArrayList<Fragment>();
        switch (mCurrentPage) {
            case 1:
                mFragmentList.add(new EasiioCreateNewConfFragment());
                break;
            case 2:
                mFragmentList.add(new AddMembersFragment(mList));
                break;
        }
        return mFragmentList;
    }
}
