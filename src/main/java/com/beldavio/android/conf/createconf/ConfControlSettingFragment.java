/*
 * Shows the conference control settings screen, whose single next button advances the shared page
 * index in ConferenceFragment to 3. It then posts a ForwardMenuEvent naming the
 * StartConfPagerAdapter key. The back key resets that index to 1 without consuming the event.
 * initView must run before initController, because the click listener is attached to the view that
 * initView looks up.
 */
package com.beldavio.android.conf.createconf;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanvazo.pbx.PBXProxy;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.call.ConferenceFragment;
import com.beldavio.android.event.ForwardMenuEvent;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.ui.adapter.StartConfPagerAdapter;

public class ConfControlSettingFragment extends MenuFragment implements OnKeyDownFragment{
    private static final String TAG = ConfApp.getTagPrefix() +
            ConfControlSettingFragment.class.getName();
    /**
     * Static key equal to getFragmentKey, so callers can identify this screen without an instance.
     */
    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    private ImageView nextView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
            Bundle savedInstanceState) {
        View view = initView(inflater, container);
        initController();
        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.create_conf_control_layout, container, false);
        nextView = (ImageView) view.findViewById(R.id.next);
        return view;
    }

    private void initController() {
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page check stops repeated clicks from posting a second forward event while
                // page 3 is already current.
                if (ConferenceFragment.mCurrentPage != 3) {
                    ConferenceFragment.mCurrentPage = 3;
                    PBXProxy.getInstance().postEvent(new ForwardMenuEvent().setAdapterKey
                            (StartConfPagerAdapter.getKey()));
                }

            }
        });
    }

    @Override
    public void getFocus() {
        // The field is null until onCreateView has run, so a focus request before then is ignored.
        if (nextView != null) {
            nextView.requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    // Back only rewinds the page index; returning false leaves the actual
                    // navigation to the code that dispatched the key.
                    ConferenceFragment.mCurrentPage = 1;
                    break;
                }
                default:
                    break;
            }
        }
        return false;
    }


}
