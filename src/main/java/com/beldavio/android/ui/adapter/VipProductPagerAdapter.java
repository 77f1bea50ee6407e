/*
 * Supplies a one-page menu holding the VIP product fragment, which is created with this adapter's
 * key.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.ui.MenuAdapter;
import com.beldavio.android.ui.fragment.VipProductFragment;

import java.util.ArrayList;
import java.util.List;

public class VipProductPagerAdapter extends MenuAdapter {

	/**
	 * The key is built from the shared tag prefix and this class's full name.
	 */
	private static final String TAG = ConfApp.getTagPrefix()
			+ VipProductPagerAdapter.class.getName();
	public static String getKey() {
		return TAG;
	}

	public VipProductPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	private List<Fragment> mFragmentList;
	@Override
	protected List<Fragment> getFragmentList() {
		// Once built, the list is reused, so repeated calls never create a second
		// VipProductFragment.
		if(mFragmentList!=null){
			return mFragmentList;
		}
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(VipProductFragment.newInstance(getKey()));
		return mFragmentList;
	}

}
