/*
 * Builds the call screen's pages once, from the call and registration state at the time of first
 * use. During a call the pages are call controls, call and dialpad, followed by optional display
 * and device pages. Otherwise the pages are call and dialpad, plus conference group and device
 * pages when registration succeeded with a qualifying current id.
 */
package com.beldavio.android.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.lanvazo.pbx.EasiioSIP;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.call.CallControlFragment;
import com.beldavio.android.call.CallDialpadFragment;
import com.beldavio.android.call.CallFragment;
import com.beldavio.android.call.ConferenceGroupFragment;
import com.beldavio.android.call.DisplayFragment;
import com.beldavio.android.call.MasterSubDeviceFragment;
import com.beldavio.android.ui.MenuAdapter;

import java.util.ArrayList;
import java.util.List;

public class CallPagerAdapter extends MenuAdapter {

    @SuppressWarnings({ "unchecked", "unused", })
    private static final String TAG = ConfApp.getTagPrefix() + CallPagerAdapter.class.getName();
    private List<Fragment> mFragmentList;

    public static String getKey() {
        return TAG;
    }
    private int mType = -1;
    private ArrayList<String> memberInConfList;
    public CallPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public CallPagerAdapter(FragmentManager fm, int type, ArrayList<String> list) {
        super(fm);
        mType = type;
        memberInConfList = list;
    }

    @Override
    protected List<Fragment> getFragmentList() {
        // The list is cached after the first build, so later changes in call state do not change
        // this adapter instance's pages.
        if (mFragmentList != null) {
            return mFragmentList;
        }
        mFragmentList = new ArrayList<>();
        if (ConfApp.isCalling()) {
            mFragmentList.add(new CallControlFragment());
            mFragmentList.add(new CallFragment());
            mFragmentList.add(new CallDialpadFragment());
            // The display page is added only when the call's media type is dual video.
            if (PBXProxy.getInstance().getInt(INT.CALL_MEDIA_TYPE) == MediaType.DUAL_VIDEO.getValue()) {
                mFragmentList.add(new DisplayFragment());
            }
            // Example: a dual-video call with a qualifying current id gives five pages, while an
            // audio call without one gives three.
            if (UserInfoUtil.isEasiioId(AppVariables.getCurrentEasiioId())) {
                mFragmentList.add(new MasterSubDeviceFragment());
            }
        } else {
            mFragmentList.add(new CallFragment());
            mFragmentList.add(new CallDialpadFragment());
            // Both checks must pass, a registration status equal to the SIP OK code and a
            // qualifying current id, to give four pages; otherwise there are two.
            if (PreferenceUtil.getInt(INT.REGISTER_STATUS) == EasiioSIP.SipCode.PJSIP_SC_OK.code()
                    && UserInfoUtil.isEasiioId(AppVariables.getCurrentEasiioId())) {
                mFragmentList.add(new ConferenceGroupFragment());
                mFragmentList.add(new MasterSubDeviceFragment());
            }
        }
        return mFragmentList;
    }
}
