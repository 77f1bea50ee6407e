/*
 * Shows an outgoing call to one number with only a hang-up button. The audio and video buttons and
 * the camera chooser are hidden. The dialog is registered with PBXProxy as an event subscriber
 * from onCreateView until onDestroyView, and its IncomingCallPopEvent handler does nothing. The
 * BACK key is consumed so that it counts as handled, and END CALL triggers the hang-up path.
 * Hanging up removes the dialog, looks up the call for the number and posts a HangupCallEvent with
 * its call id when one is found.
 */
package com.beldavio.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.HangupCallEvent;
import com.beldavio.android.event.IncomingCallPopEvent;
import com.beldavio.android.event.RemoveDialogEvent;
import com.beldavio.android.ui.MenuDialog;
import com.beldavio.android.ui.OnKeyDownFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onKeyDown consumes BACK and maps END CALL to the hang-up button.
 */
public class OutgoingCallDialog extends MenuDialog implements OnKeyDownFragment {
    private static final String TAG = ConfApp.getTagPrefix() + OutgoingCallDialog.class.getName();

    private enum Extra {
        NUMBER,
    }

    private TextView mTitleTextView;
    private TextView mNameTextView;
    private TextView mContentTextView;
    private View mAnswerAudioButton;
    private View mAnswerVideoButton;
    private TextView mHangupTextView;
    private View mHangupButton;
    private ViewGroup mUseCameraLayout;
    private ViewGroup mCallInfoLayout;
    private ViewGroup mCallInfoPopLayout;
    private WebView mCallInfoWebView;

    private String mNumber;
    public String getNumber() {
        return mNumber;
    }

    /**
     * Returns null for a null or empty number, so callers must check the result.
     */
    public static OutgoingCallDialog newInstance(String number) {
        OutgoingCallDialog fragment = null;
        if (TextUtils.isEmpty(number)) {
            LogUtil.w(TAG, "newInstance error", "empty number");
        } else {
            fragment = new OutgoingCallDialog();
            Bundle args = new Bundle();
            args.putString(Extra.NUMBER.name(), number);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");

        // Throws if the fragment was created without the arguments that newInstance sets.
        mNumber = getArguments().getString(Extra.NUMBER.name());

        View view = bindWidgets();
        initWidgets();

        // Registration happens after the widgets are built and is matched by unregisterSubscriber
        // in onDestroyView. Both calls must stay paired.
        PBXProxy.getInstance().registerSubscriber(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        // The dialog unregisters before super.onDestroyView, so no event reaches it after its view
        // is torn down.
        PBXProxy.getInstance().unregisterSubscriber(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The hang-up button is the only action left, so it receives the initial focus.
        mHangupButton.requestFocus();
    }

    /**
     * BACK returns true and does nothing else, so the key counts as handled. END CALL clicks
     * hang-up, and all other keys return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENDCALL: {
                    mHangupButton.performClick();
                    result = true;
                    break;
                }
                case KeyEvent.KEYCODE_BACK: {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private View bindWidgets() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_call, null);

        mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
        mNameTextView = (TextView) view.findViewById(R.id.name_text_view);
        mContentTextView = (TextView) view.findViewById(R.id.content_text_view);
        mAnswerAudioButton = view.findViewById(R.id.answer_audio_button);
        mAnswerVideoButton = view.findViewById(R.id.answer_video_button);
        mHangupTextView = (TextView) view.findViewById(R.id.hangup_text_view);
        mHangupButton = view.findViewById(R.id.hangup_button);
        mUseCameraLayout = (ViewGroup) view.findViewById(R.id.use_camera_layout);
        mCallInfoLayout = (ViewGroup) view.findViewById(R.id.call_info_layout);
        mCallInfoPopLayout = (ViewGroup) view.findViewById(R.id.call_info_pop_layout);
        mCallInfoWebView = (WebView) view.findViewById(R.id.call_info_web_view);

        return view;
    }

    /**
     * On the null path the dialog asks to be removed and leaves its widgets unset.
     */
    private void initWidgets() {
        if (mNumber == null) {
            LogUtil.w(TAG, "initWidgets failed", "empty call info");
            PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
        }
        else {
            mTitleTextView.setText(getString(R.string.dialog_call_outgoing_call));

            // 拨号框只能显示号码
            mNameTextView.setText(UserInfoUtil.getUserFromContactUri(mNumber));

            // 呼叫状态信息（这里暂时去掉）
            mContentTextView.setText("");

            mHangupTextView.setText(getString(R.string.dialog_call_hangup_call));
            // The same dialog_call layout as the pre-dial dialog is used, with the answer buttons
            // and camera chooser hidden so that only hang-up remains.
            mAnswerAudioButton.setVisibility(View.GONE);
            mAnswerVideoButton.setVisibility(View.GONE);
            mUseCameraLayout.setVisibility(View.GONE);
            // The dialog is removed before the CallInfo lookup, so it closes even when no call
            // matches the number and no hangup is posted.
            mHangupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));

                    // 获取挂断的call_id
                    final CallInfo callInfo =  PBXProxy.getInstance().getCallInfoByNumber(mNumber);
                    if (callInfo != null) {
                        PBXProxy.getInstance().postEvent(new HangupCallEvent(callInfo.getCallId()));
                    }
                }
            });
        }
    }

    /**
     * The handler runs on the main thread, and its body is empty, so receiving an
     * IncomingCallPopEvent changes nothing in this dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(@SuppressWarnings("unused") IncomingCallPopEvent event) {
    }
}
