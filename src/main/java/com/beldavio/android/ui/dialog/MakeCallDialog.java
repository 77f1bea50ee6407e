/*
 * Shows a pre-dial dialog for one number, where the user can start an audio or video call, cancel,
 * or choose between the local camera and the remote ONVIF cameras. The number is stored in the
 * fragment arguments by newInstance and read back in onCreateView. bindWidgets then fills the view
 * fields and initWidgets sets their text and listeners, in that order. Each button first posts a
 * RemoveDialogEvent carrying this dialog's uuid and then posts its call or hangup event through
 * PBXProxy. The camera choice is sent to the service with setCallUsedCamera once when the dialog
 * opens and again on every camera toggle.
 */
package com.beldavio.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.CameraType;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.OnvifCameraUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.HangupCallEvent;
import com.beldavio.android.event.MakeCallEvent;
import com.beldavio.android.event.RemoveDialogEvent;
import com.beldavio.android.ui.MenuDialog;
import com.beldavio.android.ui.OnKeyDownFragment;

/**
 * onKeyDown maps the hardware CALL key to the video-call button and the END CALL key to the cancel
 * button.
 */
public class MakeCallDialog extends MenuDialog implements OnKeyDownFragment {
    private static final String TAG = ConfApp.getTagPrefix() + MakeCallDialog.class.getName();

    private enum Extra {
        NUMBER,
    }

    private TextView mTitleTextView;
    private TextView mNameTextView;
    private TextView mContentTextView;
    private TextView mAnswerAudioTextView;
    private View mAnswerAudioButton;
    private TextView mAnswerVideoTextView;
    private View mAnswerVideoButton;
    private TextView mHangupTextView;
    private View mHangupButton;
    private ImageView mUseLocalCameraButton;
    private ImageView mUseRemoteCameraButton;

    /**
     * Null only when the arguments lack the key; initWidgets treats null as a failure and closes
     * the dialog.
     */
    private String mNumber;

    public String getNumber() {
        return mNumber;
    }

    /**
     * Returns null for a null or empty number, so callers must check the result before showing it.
     */
    public static MakeCallDialog newInstance(String number) {
        MakeCallDialog fragment = null;
        if (TextUtils.isEmpty(number)) {
            LogUtil.w(TAG, "newInstance error", "empty number");
        } else {
            fragment = new MakeCallDialog();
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

        // A fragment not created through newInstance has no arguments, and getArguments() then
        // returns null, so this line would throw.
        mNumber = getArguments().getString(Extra.NUMBER.name());

        // bindWidgets must run first, because initWidgets writes into the view fields that it
        // assigns.
        View view = bindWidgets();
        initWidgets();

        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // With the video button focused by default, a D-pad confirm starts a video call.
        mAnswerVideoButton.requestFocus();
    }

    /**
     * Only ACTION_DOWN is handled. performClick runs the same listener as a touch, and the method
     * returns true only for CALL and ENDCALL, so every other key stays unhandled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_CALL: {
                    mAnswerVideoButton.performClick();
                    result = true;
                    break;
                }
                case KeyEvent.KEYCODE_ENDCALL: {
                    mHangupButton.performClick();
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private View bindWidgets() {
        // The layout is inflated without a parent, and this view is what onCreateView returns.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_call, null);

        mTitleTextView = (TextView) view.findViewById(R.id.title_text_view);
        mNameTextView = (TextView) view.findViewById(R.id.name_text_view);
        mContentTextView = (TextView) view.findViewById(R.id.content_text_view);
        mAnswerAudioTextView = (TextView) view.findViewById(R.id.answer_audio_text_view);
        mAnswerAudioButton = view.findViewById(R.id.answer_audio_button);
        mAnswerVideoTextView = (TextView) view.findViewById(R.id.answer_video_text_view);
        mAnswerVideoButton = view.findViewById(R.id.answer_video_button);
        mHangupTextView = (TextView) view.findViewById(R.id.hangup_text_view);
        mHangupButton = view.findViewById(R.id.hangup_button);
        mUseLocalCameraButton = (ImageView) view.findViewById(R.id.use_local_camera_button);
        mUseRemoteCameraButton = (ImageView) view.findViewById(R.id.use_remote_camera_button);

        return view;
    }

    private void initWidgets() {
        // On the null path the dialog asks to be removed and leaves its views empty and without
        // listeners.
        if (mNumber == null) {
            LogUtil.w(TAG, "initWidgets failed", "empty call info");
            PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
        }
        else {
            mTitleTextView.setText(getString(R.string.dialog_call_make_call));

            // 拨号框只能显示号码
            mNameTextView.setText(UserInfoUtil.getUserFromContactUri(mNumber));

            // 呼叫状态信息（这里暂时去掉）
            mContentTextView.setText("");

            mAnswerAudioTextView.setText(getString(R.string.dialog_call_audio_call));
            mAnswerVideoTextView.setText(getString(R.string.dialog_call_video_call));
            mHangupTextView.setText(getString(R.string.dialog_call_cancel));

            // Each call button removes the dialog before posting the MakeCallEvent, and the two
            // events are posted in that order.
            mAnswerAudioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
                    PBXProxy.getInstance().postEvent(new MakeCallEvent(mNumber, MediaType.AUDIO));
                }
            });
            mAnswerVideoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
                    PBXProxy.getInstance().postEvent(new MakeCallEvent(mNumber, MediaType.VIDEO));
                }
            });
            // Cancel always closes the dialog. It posts a hangup only if PBXProxy already holds a
            // CallInfo for this number; otherwise nothing more happens.
            mHangupButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));

                    // 获取挂断的call_id
                    final CallInfo callInfo = PBXProxy.getInstance().getCallInfoByNumber(mNumber);

                    if (callInfo != null) {
                        PBXProxy.getInstance().postEvent(new HangupCallEvent(callInfo.getCallId()));
                    }
                }
            });

            // Local is chosen only when the stored camera type equals LOCAL's ordinal, and any
            // other stored value means remote. The service call that follows then receives (1, 0)
            // for local, or (0, 3) for remote when 3 ONVIF cameras are listed.
            boolean useLocalCamera =
                    PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.LOCAL.ordinal();

            // 第一个参数: 0, 不使用本地摄像头; 1, 使用本地摄像头
            // 第二个参数: 使用的远端摄像头数量, 0 表示不使用远端摄像头
            PBXProxy.getInstance().getService()
                    .setCallUsedCamera(useLocalCamera ? 1 : 0, useLocalCamera ? 0 : OnvifCameraUtil.getInfoList().size());

            // The two camera buttons are kept mutually exclusive, so exactly one of them is
            // selected.
            mUseLocalCameraButton.setSelected(useLocalCamera);
            mUseRemoteCameraButton.setSelected(!useLocalCamera);

            mUseLocalCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selected is the new state of the local button: a click on a selected local
                    // button switches to remote, and a click on an unselected one switches to
                    // local.
                    boolean selected = !mUseLocalCameraButton.isSelected();

                    mUseLocalCameraButton.setSelected(selected);
                    mUseRemoteCameraButton.setSelected(!selected);

                    // 第二个参数: 使用的远端摄像头数量, 0 表示不使用远端摄像头
                    PBXProxy.getInstance().getService()
                            .setCallUsedCamera(selected ? 1 : 0, selected ? 0 : OnvifCameraUtil.getInfoList().size());

                    // The choice is also recorded with PBXProxy as LOCAL or ONVIF, in addition to
                    // being sent to the service above.
                    PBXProxy.getInstance().setCameraType(selected ? CameraType.LOCAL : CameraType.ONVIF);
                }
            });

            mUseRemoteCameraButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selected here also means "local after the click". If remote is selected,
                    // local becomes true and remote false. If remote is unselected, local becomes
                    // false and remote true. Each click therefore flips both buttons, just as the
                    // local button does.
                    boolean selected = mUseRemoteCameraButton.isSelected();

                    mUseLocalCameraButton.setSelected(selected);
                    mUseRemoteCameraButton.setSelected(!selected);

                    // 第二个参数: 使用的远端摄像头数量, 0 表示不使用远端摄像头
                    PBXProxy.getInstance().getService()
                            .setCallUsedCamera(selected ? 1 : 0, selected ? 0 : OnvifCameraUtil.getInfoList().size());

                    PBXProxy.getInstance().setCameraType(selected ? CameraType.LOCAL : CameraType.ONVIF);
                }
            });
        }
    }
}
