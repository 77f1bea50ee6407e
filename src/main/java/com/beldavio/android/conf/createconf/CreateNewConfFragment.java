/*
 * Shows the first create-conference screen. Choosing the control settings entry sets
 * ConferenceFragment's shared page index to 2 and posts a ForwardMenuEvent carrying the
 * ConfControlSettingPagerAdapter key. The back key resets the page index to 0 and returns false,
 * so the key is still handled elsewhere. Focus requests go to the add-contacts view.
 */
package com.beldavio.android.conf.createconf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvazo.pbx.PBXProxy;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.call.ConferenceFragment;
import com.beldavio.android.event.ForwardMenuEvent;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.ui.adapter.ConfControlSettingPagerAdapter;

public class CreateNewConfFragment extends MenuFragment implements OnKeyDownFragment{

    private static final String TAG = ConfApp.getTagPrefix() +
            CreateNewConfFragment.class.getName();
    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }
    /**
     * Looked up in initView and used only as the focus target; this class attaches no click
     * handler to it.
     */
    private View mAddContactsView;
    /**
     * Entry that opens the control settings screen; initController needs it set, which is why
     * initView runs first in onCreateView.
     */
    private View mConfControlSettingView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = initView(inflater, container);
        initController();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void getFocus() {
        // Skipped when the view has not been created yet.
        if (mAddContactsView != null) {
            mAddContactsView.requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    ConferenceFragment.mCurrentPage = 0;
                    break;
                }
                default:
                    break;
            }
        }
        return false;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.create_conf_layout, container, false);
        mAddContactsView = view.findViewById(R.id.add_contacts);
        mConfControlSettingView = view.findViewById(R.id.conf_control_setting_layout);

        return view;
    }

    private void initController() {
        mConfControlSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only moves forward when page 2 is not already current, so repeated clicks post a
                // single forward event.
                if (ConferenceFragment.mCurrentPage != 2) {
                    ConferenceFragment.mCurrentPage = 2;
                    PBXProxy.getInstance().postEvent(new ForwardMenuEvent().setAdapterKey
                            (ConfControlSettingPagerAdapter.getKey()));
                }
            }
        });
    }



}
