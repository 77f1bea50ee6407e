package com.beldavio.android.conf.createconf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.call.ConferenceFragment;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;

/**
 * Start step of the create flow, after the control settings. ConferenceFragment.mCurrentPage is 3
 * while this screen is shown: back sets it to 2.
 */
public class StartConfFragment extends MenuFragment implements OnKeyDownFragment {
    /**
     * TAG also serves as the fragment key returned by both getKey and getFragmentKey.
     */
    private static final String TAG = ConfApp.getTagPrefix() + StartConfFragment.class.getName();

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.start_conf_layout, container, false);
    }

    /**
     * Back only rewinds the shared page counter to 2. Returning false leaves the actual back
     * navigation to the host.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            ConferenceFragment.mCurrentPage = 2;
        }
        return false;
    }
}
