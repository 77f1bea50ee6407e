/*
 * Base pager adapter whose pages come from a list supplied by a subclass. Item lookup and count
 * both read that list, so a subclass must return the same list on every call for the pager to stay
 * consistent. Key presses can be routed to the page at a given position.
 */
package com.beldavio.android.ui;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.KeyEvent;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;

import java.util.List;

public abstract class MenuAdapter extends FragmentStatePagerAdapter {

    public MenuAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return getFragmentList().get(position);
    }

    @Override
    public int getCount() {
        return getFragmentList().size();
    }

    protected abstract List<Fragment> getFragmentList();

    /**
     * Returns the page's own answer if it implements OnKeyDownFragment, otherwise false; a
     * position outside the list throws.
     */
    public boolean onKeyDown(int position, int keyCode, KeyEvent event) {
        LogUtil.d(ConfApp.getTagPrefix() + getClass().getName(), "onKeyDown", keyCode);
        Fragment fragment = getFragmentList().get(position);
        if (fragment instanceof OnKeyDownFragment) {
            return ((OnKeyDownFragment) fragment).onKeyDown(keyCode, event);
        }
        return false;
    }
}
