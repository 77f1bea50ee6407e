/*
 * Supplies a single web page fragment, created on the first getFragmentList call and cached in
 * mFragmentList.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.layout.WebFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class WebPagerAdapter extends MenuAdapter {

	private static final String TAG = ConfApp.getTagPrefix()
			+ WebPagerAdapter.class.getName();
	public static String getKey() {
		return TAG;
	}

	public WebPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	private List<Fragment> mFragmentList;
	@Override
	protected List<Fragment> getFragmentList() {
		if(mFragmentList!=null){
			return mFragmentList;
		}
		mFragmentList = new ArrayList<Fragment>();
		// Built with the no-argument constructor, so no adapter key reaches it; it is a separate
		// WebFragment instance from the one LayoutPagerAdapter creates.
		mFragmentList.add(new WebFragment());
		return mFragmentList;
	}

}
