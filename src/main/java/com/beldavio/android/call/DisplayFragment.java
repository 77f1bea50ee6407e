/*
 * Holds a slides-camera spinner, a hint text, and Refresh and Display buttons. Clicks are not
 * handled inline: each button's listener sends an empty message with its own code to UiHandler,
 * which dispatches on msg.what. The handler is created in initController, after initView has found
 * the buttons, so a click can only reach it once the view exists.
 */
package com.beldavio.android.call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.beldavio.android.R;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.utils.widgets.Spinner_layout;

public class DisplayFragment extends MenuFragment implements OnKeyDownFragment {

    private static final String TAG = "[EASIIO_CONF]DisplayFragment";

    public static String getKey() {return TAG;}

    @Override
    public String getFragmentKey() {return TAG;}

    /**
     * Message codes for UiHandler; they must stay distinct because handleMessage tells the two
     * buttons apart only by msg.what.
     */
    private static final int WHAT_DISPLAY = 0x01;
    private static final int WHAT_REFRESH = 0x02;

    private Button mDisplayButton;
    private Button mRefreshButton;

    private TextView mHintTextView;

    private Spinner_layout mSlidesCameraSpinner;
    private String[] mSlidesCameraName;

    private int mMainCameraIndex;
    private int mSlidesCameraIndex;

    /**
     * Assigned in initController; both click listeners post to it, so it must be set before any
     * button can be clicked.
     */
    private UiHandler mUiHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initModel(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = initView(inflater, container);

        initController();
        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void initModel(Bundle savedInstanceState) {
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.call_display_layout, container, false);
        mSlidesCameraSpinner = (Spinner_layout) view.findViewById(R.id.slides_camera_spinner);
        mRefreshButton = (Button) view.findViewById(R.id.refresh_button);
        mHintTextView = (TextView) view.findViewById(R.id.hint_text_view);
        mDisplayButton = (Button) view.findViewById(R.id.display_button);
        return view;
    }

    /**
     * Runs after initView, which must have found both buttons or these calls throw
     * NullPointerException.
     */
    private void initController() {
        mRefreshButton.setOnClickListener(mOnClickRefresh);
        mDisplayButton.setOnClickListener(mOnClickDisplay);

        // A Handler built with no Looper binds to the current thread's Looper; this runs in
        // onCreateView on the main thread, so handleMessage runs there too.
        mUiHandler = new UiHandler();
    }

    /**
     * Created with the fragment instance, before any view exists; it reads mUiHandler only when a
     * click arrives.
     */
    private View.OnClickListener mOnClickRefresh = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mUiHandler.sendEmptyMessage(WHAT_REFRESH);
        }
    };

    private View.OnClickListener mOnClickDisplay = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mUiHandler.sendEmptyMessage(WHAT_DISPLAY);
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public void getFocus() {
        // Guards against a call before onCreateView has found the button.
        if (mDisplayButton != null) {
            mDisplayButton.requestFocus();
        }
    }

    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Codes other than the two constants are ignored.
            switch (msg.what) {
                case WHAT_DISPLAY: {

                }
                break;
                case WHAT_REFRESH: {

                }
                break;
            }
        }
    }
}
