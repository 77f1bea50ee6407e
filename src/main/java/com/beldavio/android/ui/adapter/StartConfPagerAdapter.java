/*
 * Supplies a one-page menu for starting a conference; the page is created once and the same
 * instance is returned on each later call.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.conf.createconf.StartConfFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 发起会议
 * 
 */
public class StartConfPagerAdapter extends MenuAdapter {

	private static final String TAG = ConfApp.getTagPrefix()
			+ StartConfPagerAdapter.class.getName();
	public static String getKey() {
		return TAG;
	}

	public StartConfPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	private List<Fragment> mFragmentList;
	@Override
	protected List<Fragment> getFragmentList() {
		if(mFragmentList!=null){
			return mFragmentList;
		}
		mFragmentList = new ArrayList<Fragment>();
		
		// Unlike the adapters that call newInstance, this fragment is created with its no-argument
		// constructor and receives no adapter key.
		mFragmentList.add(new StartConfFragment());
		return mFragmentList;
	}

}
