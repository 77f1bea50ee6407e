/*
 * Provides the login menu's two pages, account first and quit second, each created with this
 * adapter's key; the list is built once and cached.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.settings.AccountFragment;
import com.beldavio.android.settings.QuitFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class LoginPagerAdapter extends MenuAdapter {

	/**
	 * Only the class-name part differs from the other adapters' keys, which is what keeps this key
	 * distinct from theirs.
	 */
	private static final String TAG = ConfApp.getTagPrefix()
			+ LoginPagerAdapter.class.getName();
	public static String getKey() {
		return TAG;
	}

	public LoginPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	private List<Fragment> mFragmentList;
	@Override
	protected List<Fragment> getFragmentList() {
		if(mFragmentList!=null){
			return mFragmentList;
		}
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(AccountFragment.newInstance(getKey()));
		mFragmentList.add(QuitFragment.newInstance(getKey()));
		return mFragmentList;
	}

}
