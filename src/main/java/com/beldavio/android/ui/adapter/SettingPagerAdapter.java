package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.settings.AboutFragment;
import com.beldavio.android.settings.AccountFragment;
import com.beldavio.android.settings.LockScreenFragment;
import com.beldavio.android.settings.MonitorFragment;
import com.beldavio.android.settings.NetParametersFragment;
import com.beldavio.android.settings.StatusFragment;
import com.beldavio.android.settings.VideoFileFragment;
import com.beldavio.android.settings.VideoQualityFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class SettingPagerAdapter extends MenuAdapter {

	private static final String TAG = ConfApp.getTagPrefix()
			+ SettingPagerAdapter.class.getName();
	/**
	 * Every settings page receives this key. AccountFragment is also created by LoginPagerAdapter,
	 * but with that adapter's key.
	 */
	public static String getKey() {
		return TAG;
	}

	public SettingPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	private List<Fragment> mFragmentList;
	@Override
	protected List<Fragment> getFragmentList() {
		// The eight pages are created together on the first call and cached, so every page exists
		// even if it is never shown.
		if(mFragmentList!=null){
			return mFragmentList;
		}
		mFragmentList = new ArrayList<Fragment>();
		// List order is fixed: status, video quality, account, monitor, video file, network, lock
		// screen, about.
		mFragmentList.add(StatusFragment.newInstance(getKey()));
		mFragmentList.add(VideoQualityFragment.newInstance(getKey()));
		mFragmentList.add(AccountFragment.newInstance(getKey()));
		mFragmentList.add(MonitorFragment.newInstance(getKey()));
		mFragmentList.add(VideoFileFragment.newInstance(getKey()));
		mFragmentList.add(NetParametersFragment.newInstance(getKey()));
		mFragmentList.add(LockScreenFragment.newInstance(getKey()));
		mFragmentList.add(AboutFragment.newInstance(getKey()));
		return mFragmentList;
	}

}
