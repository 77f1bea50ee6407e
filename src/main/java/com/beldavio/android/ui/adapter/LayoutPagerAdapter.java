/*
 * Supplies a fixed three-page fragment list: an MCU layout page, a title bar page created with
 * this adapter's key, and a web page. The list is built on the first getFragmentList call and
 * reused afterwards.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanvazo.pbx.EasiioSIP;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.layout.McuLayoutFragment;
import com.beldavio.android.layout.WebFragment;
import com.beldavio.android.ui.MenuAdapter;
import com.beldavio.android.ui.fragment.TitleBarFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Layout 管理
 * 
 */
public class LayoutPagerAdapter extends MenuAdapter {

	/**
	 * Computed once at class load from the app-wide tag prefix plus the fully qualified class
	 * name, so each adapter class yields its own distinct key.
	 */
	private static final String TAG = ConfApp.getTagPrefix()
			+ LayoutPagerAdapter.class.getName();
	public static String getKey() {
		return TAG;
	}

	public LayoutPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	private List<Fragment> mFragmentList;
	/**
	 * Later calls return the same list object and the same fragment instances instead of building
	 * new ones.
	 */
	@Override
	protected List<Fragment> getFragmentList() {
		if(mFragmentList!=null){
			return mFragmentList;
		}
		mFragmentList = new ArrayList<Fragment>();
		
		mFragmentList.add(new McuLayoutFragment());
		// The condition is still evaluated, but no page depends on it
		if(PreferenceUtil.getInt(INT.REGISTER_STATUS)==EasiioSIP.SipCode.PJSIP_SC_OK.code() && UserInfoUtil.isEasiioId(AppVariables.getCurrentEasiioId())){
		}
		mFragmentList.add(TitleBarFragment.newInstance(getKey()));
		mFragmentList.add(new WebFragment());
		return mFragmentList;
	}

}
