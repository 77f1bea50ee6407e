/*
 * Supplies a one-page menu holding the settings home fragment, created with this adapter's key on
 * the first getFragmentList call.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.settings.SettingHomeFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class MorePagerAdapter extends MenuAdapter {

	private static final String TAG = ConfApp.getTagPrefix()
			+ MorePagerAdapter.class.getName();
	public static String getKey() {
		return TAG;
	}

	public MorePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	private List<Fragment> mFragmentList;
	@Override
	protected List<Fragment> getFragmentList() {
		// The cached list is returned unchanged, so every later call hands out the same
		// SettingHomeFragment instance.
		if(mFragmentList!=null){
			return mFragmentList;
		}
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(SettingHomeFragment.newInstance(getKey()));
		return mFragmentList;
	}

}
