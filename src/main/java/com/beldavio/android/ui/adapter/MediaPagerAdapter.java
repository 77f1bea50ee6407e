/*
 * Builds the media settings pages: camera, microphone and speaker pages always, and a call-binding
 * page only when no call is in progress and the current id passes UserInfoUtil.isEasiioId. The
 * list is cached after the first call.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanvazo.pbx.util.UserInfoUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.camera.MicrophoneFragment;
import com.beldavio.android.camera.MonitorCallBindFragment;
import com.beldavio.android.camera.NetCameraFragment;
import com.beldavio.android.camera.SpeakerSettingFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体参数
 * 
 */
public class MediaPagerAdapter extends MenuAdapter {

	private static final String TAG = ConfApp.getTagPrefix()
			+ MediaPagerAdapter.class.getName();
	public static String getKey() {
		return TAG;
	}

	public MediaPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	private List<Fragment> mFragmentList;
	@Override
	protected List<Fragment> getFragmentList() {
		if(mFragmentList!=null){
			return mFragmentList;
		}
		mFragmentList = new ArrayList<Fragment>();
		
		mFragmentList.add(new NetCameraFragment());//视频设置
		mFragmentList.add(new MicrophoneFragment());//扬声器、麦克风
		mFragmentList.add(new SpeakerSettingFragment());//回声、增益
		// Checked only once, when the list is first built: if a call is active at that moment, the
		// adapter keeps three pages for its lifetime, even after the call ends.
		if(!ConfApp.isCalling() && UserInfoUtil.isEasiioId(AppVariables.getCurrentEasiioId())){
			mFragmentList.add(new MonitorCallBindFragment());//来电设置
		}
		return mFragmentList;
	}

}
