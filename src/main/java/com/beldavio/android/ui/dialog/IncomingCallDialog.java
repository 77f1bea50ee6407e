/*
 * Shows a ringing-call prompt for one CallInfo and turns the user's choice into events posted
 * through PBXProxy. newInstance packs the call into the fragment arguments. onCreateView reads it
 * back, binds the views, wires the buttons and registers the dialog as a subscriber until
 * onDestroyView unregisters it. Answering (audio or video) and hanging up each post a
 * RemoveDialogEvent for this dialog, then the matching call event keyed by the call id. The two
 * camera buttons act as one toggle pair, and hardware CALL and ENDCALL keys reuse the on-screen
 * click handlers.
 */
package com.beldavio.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.lanvazo.pbx.utils.HttpWebResponse;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.AnswerCallEvent;
import com.beldavio.android.event.HangupCallEvent;
import com.beldavio.android.event.IncomingCallPopEvent;
import com.beldavio.android.event.RemoveDialogEvent;
import com.beldavio.android.ui.MenuDialog;
import com.beldavio.android.ui.OnKeyDownFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnKeyDownFragment so its onKeyDown can map hardware call keys onto the answer and
 * hangup buttons.
 */
public class IncomingCallDialog extends MenuDialog implements OnKeyDownFragment {
    private static final String TAG = ConfApp.getTagPrefix() + IncomingCallDialog.class.getName();

    /**
     * The constant's name() string is the Bundle key, so newInstance and onCreateView must both
     * use Extra.CALL_INFO.name().
     */
    private enum Extra { CALL_INFO }

    private TextView mTitleTextView;

    private TextView mNameTextView;

    private TextView mContentTextView;

    private View mAnswerAudioButton;

    private View mAnswerVideoButton;

    private View mHangupButton;

    private ImageView mUseLocalCameraButton;

    private ImageView mUseRemoteCameraButton;

    private ViewGroup mCallInfoLayout;

    private ViewGroup mCallInfoPopLayout;

    private WebView mCallInfoWebView;



    /**
     * Call being offered, read from the arguments in onCreateView; every button handler takes its
     * call id from here. If it is null, initWidgets requests removal and wires no handlers.
     */
    private CallInfo mCallInfo;

    public  CallInfo getCallInfo() {return mCallInfo;}

    //*********************************************************************************************
    // Override Methods
    //*********************************************************************************************
    public static IncomingCallDialog newInstance(CallInfo callInfo) {
        // Stays null when callInfo is null, so the caller gets null rather than a dialog with no
        // call to act on.
        IncomingCallDialog incomingCallDialog = null;
        if (callInfo == null) {
            LogUtil.w(TAG, "newInstance error", "empty callInfo");
        } else {
            incomingCallDialog = new IncomingCallDialog();
            Bundle arguments = new Bundle();
            // Kept in the fragment arguments, which the framework restores when the fragment is
            // recreated; a plain field would be lost.
            arguments.putParcelable(Extra.CALL_INFO.name(), callInfo);
            incomingCallDialog.setArguments(arguments);
        }

        return incomingCallDialog;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                       @Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");

        Bundle arguments = getArguments();
        mCallInfo = arguments.getParcelable(Extra.CALL_INFO.name());

        // bindWidgets must run first because initWidgets sets text and listeners on the fields it
        // fills.
        View view = bindWidgets();
        initWidgets();

        // Registered only after the views exist and released in onDestroyView, so the subscription
        // lasts as long as the view.
        PBXProxy.getInstance().registerSubscriber(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        PBXProxy.getInstance().unregisterSubscriber(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each time the dialog starts, focus moves to the preferred answer button, so a key press
        // reaches it without touch.
        getFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only ACTION_DOWN is handled. Other actions and unlisted keys return false, so the event
        // goes on to other handlers.
        boolean returnHandled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch(keyCode) {
                // Back is consumed so the ringing prompt cannot be dismissed without answering or
                // hanging up.
                case KeyEvent.KEYCODE_BACK:
                    returnHandled = true;
                    break;
                case KeyEvent.KEYCODE_CALL:
                    // Video answering is preferred whenever its button is visible, otherwise
                    // audio; getFocus uses the same rule.
                    if (mAnswerVideoButton.getVisibility() == View.VISIBLE) {
                        mAnswerVideoButton.performClick();
                    } else {
                        mAnswerAudioButton.performClick();
                    }
                    returnHandled = true;
                    break;
                case KeyEvent.KEYCODE_ENDCALL:
                    mHangupButton.performClick();
                    returnHandled = true;
                    break;
            }
        }
        return returnHandled;
    }

    //*********************************************************************************************
    // Private Methods
    //*********************************************************************************************
    private View bindWidgets() {
        // Inflated through the activity's inflater with a null root; the inflater and container
        // passed to onCreateView are not used.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_call, null);

        mTitleTextView     = view.findViewById(R.id.title_text_view);
        mNameTextView = view.findViewById(R.id.name_text_view);
        mContentTextView   = view.findViewById(R.id.content_text_view);

        mAnswerAudioButton = view.findViewById(R.id.answer_audio_button);
        mAnswerVideoButton = view.findViewById(R.id.answer_video_button);
        mHangupButton      = view.findViewById(R.id.hangup_button);

        mUseLocalCameraButton = view.findViewById(R.id.use_local_camera_button);
        mUseRemoteCameraButton = view.findViewById(R.id.use_remote_camera_button);

        mCallInfoLayout = view.findViewById(R.id.call_info_layout);
        mCallInfoPopLayout = view.findViewById(R.id.call_info_pop_layout);
        mCallInfoWebView = view.findViewById(R.id.call_info_web_view);

        return view;
    }

    private void initWidgets() {
        // With no call there is nothing to answer, so the dialog asks to be removed and leaves
        // every button without a listener.
        if(mCallInfo == null) {
            LogUtil.w(TAG, "initWidgets failed", "empty call info");
            PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
            return;
        }

        // Sets the shared static status to the ringing index while this prompt is built.
        HttpWebResponse.currentStatus = HttpWebResponse.IN_RING_INDEX;
        mTitleTextView.setText(getString(R.string.dialog_call_incoming_call));
        mNameTextView.setText(UserInfoUtil.getUserFromContactUri(mCallInfo.getPartnerContact()));
        mContentTextView.setText("");

        mAnswerAudioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the three handlers posts the removal of this dialog first. It then posts
                // the call action with mCallInfo's id and, for answers, the media type.
                PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
                PBXProxy.getInstance().postEvent(new AnswerCallEvent(mCallInfo.getCallId(), MediaType.AUDIO));
            }
        });

        mAnswerVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
                PBXProxy.getInstance().postEvent(new AnswerCallEvent(mCallInfo.getCallId(), MediaType.VIDEO));
            }
        });

        mHangupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
                PBXProxy.getInstance().postEvent(new HangupCallEvent(mCallInfo.getCallId()));
            }
        });

        // Local is chosen only when the stored CAMERA_TYPE equals LOCAL's ordinal; any other
        // stored value counts as remote.
        boolean selectedLocal = PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.LOCAL.ordinal();

        // Arguments are (1, 0) for the local camera, and (0, number of ONVIF info entries) for
        // remote, e.g. (0, 3) with three entries listed.
        PBXProxy.getInstance().getService().setCallUsedCamera(
                selectedLocal ? 1 : 0, selectedLocal ? 0 : OnvifCameraUtil.getInfoList().size());

        mUseLocalCameraButton.setSelected(selectedLocal);
        mUseRemoteCameraButton.setSelected(!selectedLocal);

        mUseLocalCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping local flips the pair: a selected local becomes unselected with remote
                // selected, and the reverse. The two buttons therefore always show opposite
                // states.
                boolean isLocalSelected = !mUseLocalCameraButton.isSelected();
                mUseLocalCameraButton.setSelected(isLocalSelected);
                mUseRemoteCameraButton.setSelected(!isLocalSelected);

                // The same argument rule as at setup is applied, and the choice is also passed to
                // PBXProxy as LOCAL or ONVIF.
                PBXProxy.getInstance().getService().setCallUsedCamera(
                        isLocalSelected ? 1 : 0, isLocalSelected ? 0 : OnvifCameraUtil.getInfoList().size());
                PBXProxy.getInstance().setCameraType(isLocalSelected? CameraType.LOCAL : CameraType.ONVIF);
            }
        });

        mUseRemoteCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping remote also flips the pair: a selected remote gives local selected, and
                // an unselected remote becomes selected.
                boolean isLocalSelected = mUseRemoteCameraButton.isSelected();
                mUseLocalCameraButton.setSelected(isLocalSelected);
                mUseRemoteCameraButton.setSelected(!isLocalSelected);

                PBXProxy.getInstance().getService().setCallUsedCamera(
                        isLocalSelected ? 1 : 0, isLocalSelected ? 0 : OnvifCameraUtil.getInfoList().size());
                PBXProxy.getInstance().setCameraType(isLocalSelected? CameraType.LOCAL : CameraType.ONVIF);
            }
        });
    }

    private void getFocus() {
        // Matches the CALL key's rule, so focus and that key agree on which answer button is
        // primary.
        if (mAnswerVideoButton.getVisibility() == View.VISIBLE) {
            mAnswerVideoButton.requestFocus();
        } else {
            mAnswerAudioButton.requestFocus();
        }
    }



    //*********************************************************************************************
    // Event Methods
    //*********************************************************************************************
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(IncomingCallPopEvent event) {
    }



}
