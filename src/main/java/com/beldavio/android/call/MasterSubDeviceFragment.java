/*
 * Lets the user view, edit and save a master-device and a sub-device account, both kept in
 * preferences, and act on them: bind, start a screen-share call to the master, ask the sub for its
 * screen share, and request dual video on other live calls. Each button click posts a What message
 * to mHandler, and UiHandler dispatches it to the edit, bind or share methods on the handler's
 * thread. onCreateView wires the widgets and then registers with PBXProxy, so the onEvent methods
 * can refresh the text fields; onDestroyView unregisters. The preferences are the shared state:
 * leaving edit mode reloads the saved value, so text typed but not bound is discarded.
 */
package com.beldavio.android.call;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.MakeCallEvent;
import com.beldavio.android.event.NotifyMasterDeviceEvent;
import com.beldavio.android.event.NotifySubDeviceEvent;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.utils.HandlerUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MasterSubDeviceFragment extends MenuFragment {

    /**
     * Also serves as the fragment key from getKey and getFragmentKey, so the key is the app's tag
     * prefix plus the full class name.
     */
    private static final String TAG = ConfApp.getTagPrefix() + MasterSubDeviceFragment.class.getName();

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    private Button mScreenShareButton;

    private EditText mMasterEditText;
    private Button mMasterEditButton;
    private Button mMasterBindButton;
    private Button mMasterCancelButton;
    private Button mGetScreenShareButton;

    private EditText mSubEditText;
    private Button mSubEditButton;
    private Button mSubBindButton;
    private Button mSubCancelButton;

    private ViewGroup mRequestLayout;
    private Button mRequestDualButton;

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment, and every click
     * action runs on that thread.
     */
    private final Handler mHandler = new UiHandler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // bindWidgets must run before initWidgets, which dereferences every field it sets.
        // Registration comes after both, so an incoming event never finds the text fields unset.
        final View view = this.bindWidgets(inflater, container);
        this.initWidgets(savedInstanceState);
        PBXProxy.getInstance().registerSubscriber(this);
        return view != null ? view : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView, so events stop arriving before the views
        // are released.
        PBXProxy.getInstance().unregisterSubscriber(this);
        super.onDestroyView();
    }

    @Override
    public void getFocus() {
        // The null check covers a call made before onCreateView has bound the widgets.
        if (mScreenShareButton != null) {
            mScreenShareButton.requestFocus();
        }
    }

    private View bindWidgets(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.call_master_sub_device_layout, container, false);
        mScreenShareButton = (Button) view.findViewById(R.id.screen_share_button);

        mMasterEditText = (EditText) view.findViewById(R.id.master_edit_text);
        mMasterEditButton = (Button) view.findViewById(R.id.master_edit_button);
        mMasterBindButton = (Button) view.findViewById(R.id.master_bind_button);
        mMasterCancelButton = (Button) view.findViewById(R.id.master_cancel_button);
        mGetScreenShareButton = (Button) view.findViewById(R.id.get_screen_share_button);

        mSubEditText = (EditText) view.findViewById(R.id.sub_edit_text);
        mSubEditButton = (Button) view.findViewById(R.id.sub_edit_button);
        mSubBindButton = (Button) view.findViewById(R.id.sub_bind_button);
        mSubCancelButton = (Button) view.findViewById(R.id.sub_cancel_button);

        mRequestLayout = (ViewGroup) view.findViewById(R.id.request_layout);
        mRequestDualButton = (Button) view.findViewById(R.id.request_dual_button);

        return view;
    }

    /**
     * Fills both fields from the saved accounts, starts both rows read-only and attaches click
     * listeners that only post messages and do no work themselves.
     */
    private void initWidgets(Bundle savedInstanceState) {
        mMasterEditText.setText(PreferenceUtil.getString(STRING.MASTER_DEVICE_ACCOUNT));
        mSubEditText.setText(PreferenceUtil.getString(STRING.SUB_DEVICE_ACCOUNT));
        // editMaster(false) and editSub(false) reload the same saved text and show only the Edit
        // buttons.
        this.editMaster(false);
        this.editSub(false);
        mMasterEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Boolean travels as msg.obj and UiHandler casts it back. true enters edit
                // mode, and the Cancel buttons send false.
                HandlerUtil.sendMessage(mHandler, What.WHAT_EDIT_MASTER, Boolean.valueOf(true));
            }
        });
        mSubEditButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtil.sendMessage(mHandler, What.WHAT_EDIT_SUB, Boolean.valueOf(true));
            }
        });
        mMasterBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtil.sendMessage(mHandler, What.WHAT_BIND_MASTER);
            }
        });
        mSubBindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtil.sendMessage(mHandler, What.WHAT_BIND_SUB);
            }
        });
        mMasterCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtil.sendMessage(mHandler, What.WHAT_EDIT_MASTER, Boolean.valueOf(false));
            }
        });
        mSubCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtil.sendMessage(mHandler, What.WHAT_EDIT_SUB, Boolean.valueOf(false));
            }
        });
        mScreenShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtil.sendMessage(mHandler, What.WHAT_SCREEN_SHARE);
            }
        });
        mGetScreenShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtil.sendMessage(mHandler, What.WHAT_GET_SCREEN_SHARE);
            }
        });

        // Evaluated once, when the view is created. Nothing else in this class changes this
        // visibility.
        mRequestLayout.setVisibility(ConfApp.isCalling() ? View.VISIBLE : View.GONE);
        mRequestDualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketLog.w(TAG, "refreshStatus getCallInfoList4.2");
                // Ask every live call that is not with the bound master/sub device to show dual video
                for (CallInfo ci : PBXProxy.getInstance().getCallInfoList()) {
                    if (ci != null && ci.isAlive()) {
                        String pc = ci.getPartnerContact();
                        // Both accounts are re-read from preferences for each call. For example,
                        // with master "1001" and sub "1002", a call whose partner is "1001" is
                        // skipped and a call with "2002" gets the request. TextUtils.equals also
                        // treats two nulls as equal.
                        if (!TextUtils.equals(pc, PreferenceUtil.getString(STRING.MASTER_DEVICE_ACCOUNT))
                                && !TextUtils.equals(pc, PreferenceUtil.getString(STRING.SUB_DEVICE_ACCOUNT))) {
                            PBXProxy.getInstance().getService().requestShowDualVideo(ci.getCallId());
                        }
                    }
                }
            }
        });
    }

    /**
     * With true, unlocks the field, focuses it with the cursor at the end and swaps Edit for Bind
     * and Cancel. With false, it locks the field and restores the saved account, so any unbound
     * typing is lost.
     */
    private void editMaster(boolean isEdit) {
        if (isEdit) {
            mMasterEditText.setFocusable(true);
            mMasterEditText.setFocusableInTouchMode(true);
            mMasterEditText.setEnabled(true);
            mMasterEditText.requestFocus();
            mMasterEditText.setSelection(mMasterEditText.length());
            mMasterEditButton.setVisibility(View.GONE);
            mMasterBindButton.setVisibility(View.VISIBLE);
            mMasterCancelButton.setVisibility(View.VISIBLE);
        } else {
            // Per the Android View contract, setFocusable(false) also clears
            // focusable-in-touch-mode, so the true branch has to set both again.
            mMasterEditText.setFocusable(false);
            mMasterEditText.setEnabled(false);
            mMasterEditText.setText(PreferenceUtil.getString(STRING.MASTER_DEVICE_ACCOUNT));
            mMasterEditButton.setVisibility(View.VISIBLE);
            mMasterBindButton.setVisibility(View.GONE);
            mMasterCancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Same as editMaster, but for the sub row and its own preference key.
     */
    private void editSub(boolean isEdit) {
        if (isEdit) {
            mSubEditText.setFocusable(true);
            mSubEditText.setFocusableInTouchMode(true);
            mSubEditText.setEnabled(true);
            mSubEditText.requestFocus();
            mSubEditText.setSelection(mSubEditText.length());
            mSubEditButton.setVisibility(View.GONE);
            mSubBindButton.setVisibility(View.VISIBLE);
            mSubCancelButton.setVisibility(View.VISIBLE);
        } else {
            mSubEditText.setFocusable(false);
            mSubEditText.setEnabled(false);
            mSubEditText.setText(PreferenceUtil.getString(STRING.SUB_DEVICE_ACCOUNT));
            mSubEditButton.setVisibility(View.VISIBLE);
            mSubBindButton.setVisibility(View.GONE);
            mSubCancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * An empty account is accepted and saved, and a bind message is sent with the empty string. A
     * non-empty account must pass UserInfoUtil.isEasiioId; otherwise a toast is shown and the row
     * stays in edit mode so the text can be corrected.
     */
    private void bindMaster() {
        final String account = mMasterEditText.getText().toString();
        if (!TextUtils.isEmpty(account) && !UserInfoUtil.isEasiioId(account)) {
            Toast.makeText(this.getActivity(), R.string.call_master_sub_device_toast_invalid_account, Toast.LENGTH_SHORT).show();
        } else {
            // Saving must come before editMaster(false), because that call reloads the field from
            // preferences. In the reverse order the field would show the old account again.
            PreferenceUtil.setString(STRING.MASTER_DEVICE_ACCOUNT, account);
            this.editMaster(false);
            PBXProxy.getInstance().sendBindMasterMessage(account);
        }
    }

    /**
     * Same validation and save-then-lock order as bindMaster, applied to the sub account.
     */
    private void bindSub() {
        final String account = mSubEditText.getText().toString();
        if (!TextUtils.isEmpty(account) && !UserInfoUtil.isEasiioId(account)) {
            Toast.makeText(this.getActivity(), R.string.call_master_sub_device_toast_invalid_account, Toast.LENGTH_SHORT).show();
        } else {
            PreferenceUtil.setString(STRING.SUB_DEVICE_ACCOUNT, account);
            this.editSub(false);
            PBXProxy.getInstance().sendBindSubMessage(account);
        }
    }

    /**
     * Reads the saved master account, not the text field, so unbound edits have no effect. There
     * is no empty-string shortcut here: the value must pass isEasiioId.
     */
    private void screenShare() {
        final String account = PreferenceUtil.getString(STRING.MASTER_DEVICE_ACCOUNT);
        if (!UserInfoUtil.isEasiioId(account)) {
            Toast.makeText(this.getActivity(), R.string.call_master_sub_device_toast_invalid_account, Toast.LENGTH_SHORT).show();
        } else {
            // Only posts a MakeCallEvent with the SHARE media type; placing the call is left to
            // whichever subscriber handles that event.
            PBXProxy.getInstance().postEvent(new MakeCallEvent(account, MediaType.SHARE));
        }
    }

    private void getScreenShare() {
        // As in screenShare, the saved sub account is used and must pass isEasiioId.
        final String account = PreferenceUtil.getString(STRING.SUB_DEVICE_ACCOUNT);
        if (!UserInfoUtil.isEasiioId(account)) {
            Toast.makeText(this.getActivity(), R.string.call_master_sub_device_toast_invalid_account, Toast.LENGTH_SHORT).show();
        } else {
            // Sends the control command with the current user's id as the sender and the saved sub
            // account as the target.
            PBXProxy.getInstance().sendMasterControlMessage("master_control_get_screen_share", AppVariables.getCurrentEasiioId(), account);
        }
    }

    /**
     * ThreadMode.POSTING delivers on whatever thread posts the event, with no switch to the main
     * thread. The field is refreshed from preferences and the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(NotifyMasterDeviceEvent event) {
        mMasterEditText.setText(PreferenceUtil.getString(STRING.MASTER_DEVICE_ACCOUNT));
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(NotifySubDeviceEvent event) {
        mSubEditText.setText(PreferenceUtil.getString(STRING.SUB_DEVICE_ACCOUNT));
    }

    /**
     * Each constant's ordinal is its Message.what code, so the declaration order defines the
     * codes. UiHandler maps a code back with What.values().
     */
    private enum What implements HandlerUtil.What {
        WHAT_EDIT_MASTER,
        WHAT_BIND_MASTER,
        WHAT_EDIT_SUB,
        WHAT_BIND_SUB,
        WHAT_SCREEN_SHARE,
        WHAT_GET_SCREEN_SHARE
        ;

        @Override
        public int what() {
            return ordinal();
        }
    }

    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Codes outside the enum range, such as -1 or 6, are ignored, so only messages
                // built from What reach the switch.
                if (msg.what >= 0 && msg.what < What.values().length) {
                    final What what = What.values()[msg.what];
                    final Object obj = msg.obj;
                    switch (what) {
                        case WHAT_EDIT_MASTER:
                            // The obj is cast to Boolean and unboxed. A missing obj would throw
                            // here and be caught below.
                            MasterSubDeviceFragment.this.editMaster((Boolean) obj);
                            break;
                        case WHAT_EDIT_SUB:
                            MasterSubDeviceFragment.this.editSub((Boolean) obj);
                            break;
                        case WHAT_BIND_MASTER:
                            MasterSubDeviceFragment.this.bindMaster();
                            break;
                        case WHAT_BIND_SUB:
                            MasterSubDeviceFragment.this.bindSub();
                            break;
                        case WHAT_SCREEN_SHARE:
                            MasterSubDeviceFragment.this.screenShare();
                            break;
                        case WHAT_GET_SCREEN_SHARE:
                            MasterSubDeviceFragment.this.getScreenShare();
                            break;
                    }
                }
            } catch (Throwable t) {
                // Catching Throwable means a failure in one action is logged and does not
                // propagate out of handleMessage.
                LogUtil.w(TAG, "handleMessage error", t);
            }
        }
    }
}
