/*
 * A settings page that only inflates settings_others_layout and writes a DevLog line under TAG at
 * each lifecycle step; it keeps no state and wires no listeners.
 */
package com.beldavio.android.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldavio.android.R;
import com.beldavio.android.logs.DevLog;

public class OthersFragment extends Fragment {
    public static final String TAG = "[EASIIO_CONF]OthersFragment";

    /**
     * Takes no arguments, so no argument Bundle is set and getArguments() on this instance stays
     * null.
     */
    public static OthersFragment newInstance() {
        OthersFragment fragment = new OthersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DevLog.i(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        DevLog.i(TAG, "onCreateView");
        // Passing false leaves attaching the view to the container to the fragment manager.
        return inflater.inflate(R.layout.settings_others_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        DevLog.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        DevLog.i(TAG, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        DevLog.i(TAG, "onCreateView");
    }
}
