/*
 * Supplies a single invite-members page for conference control and passes this adapter's own key
 * to that fragment.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.beldavio.android.ConfApp;
import com.beldavio.android.conf.easiio.createconf.InviteMembersFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请成员
 * 
 */
public class OffhookConfControlPagerAdapter extends MenuAdapter {

	/**
	 * Differs from OffhookConfInvitePagerAdapter's key only in the class name, so the same
	 * fragment type receives a different key from each adapter.
	 */
	private static final String TAG = ConfApp.getTagPrefix()
			+ OffhookConfControlPagerAdapter.class.getName();
	public static String getKey() {
		return TAG;
	}

	public OffhookConfControlPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	private List<Fragment> mFragmentList;
	@Override
	protected List<Fragment> getFragmentList() {
		if(mFragmentList!=null){
			return mFragmentList;
		}
		mFragmentList = new ArrayList<Fragment>();
		
		mFragmentList.add(InviteMembersFragment.newInstance(getKey()));
		return mFragmentList;
	}

}
