/*
 * Hosts the main video-call screen, which wires one full-screen SurfaceView to the PBX proxy and
 * reacts to broadcasts, EventBus events and touch input. Almost all work is funnelled onto a
 * single UI Handler keyed by the What enum, so login, preview, outgoing and incoming calls,
 * conferences and remote-control commands each run as chains of handler messages. Instance flags
 * such as mIsPreparingCall, isCreatingConf and mIsLogined, together with static ConfApp and
 * AppConstants state, carry context from one step of a chain to the next. onCreate registers
 * receivers, then starts the SIP login chain and the periodic alive check, and onDestroy tears
 * them down again.
 */
package com.beldavio.android;

import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.EasiioSIP;
import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.UserDataType;
import com.lanvazo.pbx.api.GetOssAuthApi;
import com.lanvazo.pbx.bean.SipInfo;
import com.lanvazo.pbx.constant.CameraState;
import com.lanvazo.pbx.constant.CameraType;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.event.AutoTestAnswerEvent;
import com.lanvazo.pbx.event.AutoTestCallEvent;
import com.lanvazo.pbx.event.AutoTestHangUpEvent;
import com.lanvazo.pbx.event.BindMasterEvent;
import com.lanvazo.pbx.event.BindMasterResponseEvent;
import com.lanvazo.pbx.event.BindSubEvent;
import com.lanvazo.pbx.event.BindSubResponseEvent;
import com.lanvazo.pbx.event.GetOnvifDeviceInfoListResult;
import com.lanvazo.pbx.event.MasterControlEvent;
import com.lanvazo.pbx.event.OnCallStateChangedEvent;
import com.lanvazo.pbx.event.OnLoginResultEvent;
import com.lanvazo.pbx.event.OnMcuLayoutChangedEvent;
import com.lanvazo.pbx.event.OnRegisterStateEvent;
import com.lanvazo.pbx.event.RebuildPreviewSurfaceEvent;
import com.lanvazo.pbx.event.VideoOrientationChangedEvent;
import com.lanvazo.pbx.message.CallHeader;
import com.lanvazo.pbx.message.EasiioMessage;
import com.lanvazo.pbx.message.MessageJSONBean;
import com.lanvazo.pbx.message.MessageJSONUtils;
import com.lanvazo.pbx.message.MessagesUtils;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.OnvifCameraUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.lanvazo.pbx.util.WindowUtil;
import com.lanvazo.pbx.utils.BroadcastCallbackUtils;
import com.lanvazo.pbx.utils.BroadcastUtils;
import com.lanvazo.pbx.utils.HttpWebResponse;
import com.lanvazo.pbx.PbxConstants;
import com.beldavio.android.activity.EasiioFragmentActivity;
import com.beldavio.android.api.CallControlAPI;
import com.beldavio.android.api.CompanyAPI;
import com.beldavio.android.api.ConfResponse;
import com.beldavio.android.api.ConferenceNewAPI;
import com.beldavio.android.api.GetAppInfoApi;
import com.beldavio.android.api.IResponseListener;
import com.beldavio.android.api.MessageAPI;
import com.beldavio.android.api.UserInfoAPI;
import com.beldavio.android.call.ConferenceFragment;
import com.beldavio.android.call.history.HistoryBean;
import com.beldavio.android.call.history.HistoryDAO;
import com.beldavio.android.conf.ConfDAO;
import com.beldavio.android.conf.ConfUtils;
import com.beldavio.android.conf.ConferenceBean;
import com.beldavio.android.conf.ConferenceMemberAction;
import com.beldavio.android.conf.easiio.createconf.ConferenceMember;
import com.beldavio.android.constant.IntPreference;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.contact.company.CompanyUser;
import com.beldavio.android.event.AddDialogEvent;
import com.beldavio.android.event.AnswerCallEvent;
import com.beldavio.android.event.ForwardMenuEvent;
import com.beldavio.android.event.HangupCallEvent;
import com.beldavio.android.event.MakeCallEvent;
import com.beldavio.android.event.NotifyMcuLayoutEvent;
import com.beldavio.android.event.RemoteHangupCallEvent;
import com.beldavio.android.event.RemoteMakeCallEvent;
import com.beldavio.android.event.ResetMenuEvent;
import com.beldavio.android.event.SetCameraResolutionEvent;
import com.beldavio.android.event.SetLayoutEvent;
import com.beldavio.android.event.ShowToastEvent;
import com.beldavio.android.event.UpdateConfMemberStateEvent;
import com.beldavio.android.listener.ConfListener;
import com.beldavio.android.live.push.LivePushManager;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.model.AccountModel;
import com.beldavio.android.provider.dao.IAsynQueryCallback;
import com.beldavio.android.provider.dao.MonitorBean;
import com.beldavio.android.provider.dao.MonitorDAO;
import com.beldavio.android.remote.RemoteControlManager;
import com.beldavio.android.rtsp.RtspRecordManager;
import com.beldavio.android.settings.AccountFragment;
import com.beldavio.android.settings.MonitorFragment;
import com.beldavio.android.settings.SettingsUtils;
import com.beldavio.android.settings.videoaudio.VideoAudioBean;
import com.beldavio.android.settings.videoaudio.VideoAudioDAO;
import com.beldavio.android.settings.videoaudio.VideoAudioUtils;
import com.beldavio.android.ui.adapter.LoginPagerAdapter;
import com.beldavio.android.ui.adapter.SettingPagerAdapter;
import com.beldavio.android.ui.dialog.AutoTestDialog;
import com.beldavio.android.ui.dialog.BindMasterDialog;
import com.beldavio.android.ui.dialog.BindSubDialog;
import com.beldavio.android.ui.dialog.IncomingCallDialog;
import com.beldavio.android.ui.dialog.MonitorCallBindDialog;
import com.beldavio.android.ui.dialog.OutgoingCallDialog;
import com.beldavio.android.util.AppPreferenceUtil;
import com.beldavio.android.util.DaemonUtil;
import com.beldavio.android.util.DialogManager;
import com.beldavio.android.util.LayoutUtil;
import com.beldavio.android.util.LoginUtil;
import com.beldavio.android.util.McuLayoutUtil;
import com.beldavio.android.util.MenuManager;
import com.beldavio.android.util.VoipUtil;
import com.beldavio.android.utils.DeviceUtils;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.HandlerUtil;
import com.beldavio.android.utils.ImageLoader;
import com.beldavio.android.utils.NetworkUtils;
import com.beldavio.android.utils.ToastUtils;
import com.beldavio.android.utils.widgets.EasiioAlertDialog;
import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;
import com.path.android.jobqueue.RetryConstraint;
import com.tencent.bugly.crashreport.CrashReport;
import com.bramerio.tree.bean.Node;

import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.pjsip.PjCamera;

import rx.Observable;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The callback interfaces let the broadcast receivers below hand remote-control, box-control and
 * conference-notify payloads to this activity; ConfListener delivers conference start requests to
 * onStartConf.
 */
public class BeldaVioActivity extends EasiioFragmentActivity implements BroadcastCallbackUtils.MakeCallCompletedCallback, BroadcastCallbackUtils.RemoteControlCallback, BroadcastCallbackUtils.BoxRemoteControlCallback, 
BroadcastCallbackUtils.ConferenceNotifyCallback, ConfListener {

    private static final String TAG = ConfApp.getTagPrefix() + BeldaVioActivity.class.getName();

    /**
     * A random id made per activity instance and passed to getOnvifDeviceInfoList, so that
     * onEvent(GetOnvifDeviceInfoListResult) reacts only to replies for requests this instance
     * made.
     */
    private final String CHECK_ONVIF_DEVICE_UUID = UUID.randomUUID().toString();

    /**
     * Sentinel call id meaning "every call": hangupCall and disconnectCall branch on it, and a
     * WHAT_HANGUP_CALL message with no obj is turned into it.
     */
    public static final int HANDUP_ALL = -1;

    /**
     * 10 * 60 * 1000 = 600000 ms. It is both the period of the alive-detect loop and how old the
     * last successful registration may be before aliveDetect logs in again.
     */
    public static final long DELAY_ALIVE_DETECT = 10 * 60 * 1000;
    /**
     * 15 s between BFCP restart attempts while no BFCP response has arrived.
     */
    public static final long DELAY_TIME_RESTART_BFCP = 15 * 1000;

    private ViewGroup mainView;

    /**
     * Created while the activity is constructed, so it is bound to the main looper; every
     * HandlerUtil message in this class targets it, which puts the handled work on the UI thread.
     */
    private final Handler mHandler = new UiHandler();

    private ViewGroup mRecordLayout;
    private ImageView mRecordButton;
    private ViewGroup mLiveLayout;
    private ImageView mLiveButton;
    private SurfaceView mMainSurfaceView;

    private BroadcastReceiver mHomeBroadcastReceiver;
    private BroadcastReceiver mLocalMonitorReceiver;
    private BroadcastReceiver mHttpWebBroadcastReceiver;

    /**
     * Set in onCreate and consumed by the first onResume, so the one-time preview stop and layout
     * reset happen only once per activity instance.
     */
    private boolean mIsFirstCreated;
    /**
     * runPreview stops rescheduling itself while this is true, which ends the preview loop when
     * the activity is paused.
     */
    private boolean mIsPaused;

    /**
     * True from an incoming-call intent or makeCall until confirmCall or disconnectCall. While it
     * is set, startPreview does nothing, and confirmCall and confirmChildCall act only when it is
     * true.
     */
    private boolean mIsPreparingCall;
    /**
     * Caller number from the incoming intent. It is matched against the bound-number list and used
     * as the destination of sendBindMessage, which also parses it as a long.
     */
    private String mFromNumber;
    /**
     * Creation time of the incoming call's history row; answerCall passes it to
     * HistoryDAO.updateHistoryType to find the same row again.
     */
    private long mStartTime;

    private boolean isConfInvite;//用于标记是否是会议开始拨号
    /**
     * 16 random lowercase letters made once per instance. sendBindMessage sends it to the caller,
     * and on_remote_control accepts commands that carry it back.
     */
    private String mCurrentCallRadomId = getRadomString(16);
    /**
     * The MCU layout saved before a remote-monitor call forces layout 7; disconnectCall restores
     * it and puts this back to -1, meaning nothing is saved.
     */
    private int mMcuLayoutIndex = -1;

    /**
     * The selected state is flipped first and then read as the new desired state. During a call
     * the PBX service records the current call; otherwise the RTSP recorder is used, and if its
     * start fails the selection is flipped back and a toast is shown.
     */
    private final View.OnClickListener mOnClickRecordButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mRecordButton.setSelected(!mRecordButton.isSelected());
            if (ConfApp.isCalling()) {
                if (mRecordButton.isSelected()) {
                    PBXProxy.getInstance().getService().startRecording(PBXProxy.getInstance().getCurrentCallId());
                } else {
                    PBXProxy.getInstance().getService().stopRecording(PBXProxy.getInstance().getCurrentCallId());
                }
            } else {
                if (mRecordButton.isSelected()) {
                    boolean isSuccess = RtspRecordManager.getInstance().startRecord();
                    if (!isSuccess) {
                        mRecordButton.setSelected(!mRecordButton.isSelected());
                        showToast(R.string.start_record_onvif_failed, Toast.LENGTH_LONG);
                    }
                } else {
                    RtspRecordManager.getInstance().stopRecord();
                }
            }
        }
    };
    /**
     * The selected state always toggles, but a live push is started or stopped only while a call
     * is in progress; outside a call the tap changes nothing else.
     */
    private final View.OnClickListener mOnClickLiveButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mLiveButton.setSelected(!mLiveButton.isSelected());
            if (ConfApp.isCalling()) {
                if (mLiveButton.isSelected()) {
                    LivePushManager.getInstance().pushLive();
                } else {
                    LivePushManager.getInstance().stopPush();
                }
            }
        }
    };
    /**
     * Stops any live push whenever system UI visibility becomes anything other than VISIBLE; when
     * it becomes VISIBLE the manager singleton is only fetched.
     */
    private final View.OnSystemUiVisibilityChangeListener mOnLiveButtonVisibleChangle = new View.OnSystemUiVisibilityChangeListener() {
        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            if (visibility == View.VISIBLE) {
                LivePushManager.getInstance();
            } else {
                LivePushManager.getInstance().stopPush();
            }
        }
    };

    /**
     * True while a mode-6 tap has zoomed one participant full screen. The next mode-6 tap, a
     * layout change through setMcuLayout, or disconnectCall clears it, and while it is set
     * OnMcuLayoutChangedEvent is ignored.
     */
    private boolean mIsMcuControlOn = false;
    /**
     * Layout mode (5, 6 or 7) in which the surface was last tapped, or -1; setMcuLayout compares
     * against it to decide whether to drop the zoom flag.
     */
    private int mMcuControlMode = -1;
    /**
     * Acts only on ACTION_UP. Outside a call with an ONVIF camera, taps pick or release a camera;
     * in an MCU call with video, the tap is routed by the stored MCU layout mode, and modes other
     * than 5, 6 and 7 ignore it. flag starts true and onTouchOnvifPreviewSurface returns true, so
     * every event, ACTION_DOWN included, is consumed, which is what lets the view go on to receive
     * ACTION_UP.
     */
    private View.OnTouchListener mOnTouchMainSurfaceView = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean flag = true;
            try {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (!ConfApp.isCalling() && PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.ONVIF.getValue()) {
                        flag = onTouchOnvifPreviewSurface(v, event);
                    } else if (PreferenceUtil.getInt(INT.IS_MCU_ENABLED) != 0 && PBXProxy.getInstance().getCurrentCallInfo() != null && PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE) != MediaType.AUDIO.getValue()) {
                        switch (PreferenceUtil.getInt(INT.MCU_LAYOUT_MODE)) {
                            case 5:
                                onTouchSurfaceMode5(v, event);
                                break;
                            case 6:
                                onTouchSurfaceMode6(v, event);
                                break;
                            case 7:
                                onTouchSurfaceMode7(v, event);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            catch (Throwable e) {
                // Errors are only logged; the event still counts as consumed.
                LogUtil.w(TAG, "mOnTouchMainSurfaceView error", e);
            }
            return flag;
        }
    };

    /**
     * Toggle for ONVIF preview taps outside a call: false shows the camera grid, true shows the
     * one camera picked.
     */
    private boolean mIsOnvifControlOn = false;

    /**
     * Re-attaches the main surface to the PBX proxy when the surface is recreated (only while a
     * call is connected) and on every size or format change, because the old surface is no longer
     * valid after either.
     */
    private SurfaceHolder.Callback mMainCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.d(TAG, "main surfaceCreated");
            if (PBXProxy.getInstance().isCallConnected()) {
                int count = 0;
                List<CallInfo> callInfos = PBXProxy.getInstance().getCallInfoList();
                for (CallInfo callInfo : callInfos) {
                    if (callInfo.getAcceptTime() > 0) {
                        count++;
                    }
                }
                PjCamera.setHasIncomingCall();
                PBXProxy.getInstance().setVideoSurfaceView(mMainSurfaceView);
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtil.d(TAG, "main surfaceChanged");
            PBXProxy.getInstance().setVideoSurfaceView(mMainSurfaceView);
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.d(TAG, "main surfaceDestroyed");
        }
    };

    /**
     * Feeds received slides to this surface only when BFCP is enabled, a call is connected and
     * exactly one call has been accepted. The call id is taken from the first entry of the call
     * list.
     */
    private SurfaceHolder.Callback mSlidesCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            LogUtil.d(TAG, "slides surfaceCreated");

            if (PBXProxy.getInstance().getInt(INT.IS_BFCP_ENABLED) != 0 && PBXProxy.getInstance().isCallConnected()) {
                int count = 0;
                List<CallInfo> callInfos = PBXProxy.getInstance().getCallInfoList();
                for (CallInfo callInfo : callInfos) {
                    if (callInfo.getAcceptTime() > 0) {
                        count++;
                    }
                }

                // For example, with two accepted calls count is 2 and no slides surface is
                // attached.
                if (count == 1) {
                    PBXProxy.getInstance().setIncomingSlidesSurface(holder.getSurface(), PBXProxy.getInstance().getCallInfoList().get(0).getCallId());
                }
            }
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            LogUtil.d(TAG, "slides surfaceChanged");
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            LogUtil.d(TAG, "slides surfaceDestroyed");
        }
    };
    /**
     * Period of the self-rescheduling runPreview loop.
     */
    private static final long RUN_PREVIEW_DELAYED = 2000;
    /**
     * Stays true until a stored VideoAudioBean has been applied to the camera once in
     * startPreview.
     */
    private boolean mIsFirstPreview = true;
    /**
     * -1 means no preview attempt has been recorded yet; for ONVIF cameras startPreview waits 5 s
     * after the first recorded attempt.
     */
    private long mFirstPreviewTime = -1;
    /**
     * NAT value passed to makeCall: 0 when P2P is off; when P2P is on it starts at 8 and is
     * replaced by the server result if getNat answers with a non-negative code before the call is
     * placed.
     */
    private int mNat = 0;

    /**
     * Builds the views, registers receivers and the EventBus subscriber, then queues
     * WHAT_INIT_PJSIP (which leads to login) and the first alive check ten minutes later. Any
     * failure is logged and not rethrown, so the activity stays up even when part of the setup did
     * not run.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            LogUtil.i(TAG, "onCreate", "Pid: " + android.os.Process.myPid());
            mIsFirstCreated = true;
            mIsPreparingCall = false;
            // Receivers are registered before the init message is queued, so that login result and
            // register state events find the subscriber in place.
            isCreatingConf = false;
            bindWidgets();
            initWidgets();
            registerReceiver();
            HandlerUtil.sendMessage(mHandler, What.WHAT_INIT_PJSIP);
            HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_ALIVE_DETECT, DELAY_ALIVE_DETECT);
            DaemonUtil.startService(this);
        } catch (Throwable e) {
            LogUtil.e(TAG, "onCreate error", e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            LogUtil.i(TAG, "onNewIntent");
            setIntent(intent);
            if (intent != null && intent.getBooleanExtra("com.beldavio.android.extra.EXTRA_IS_INCOMING_CALL", false)) {
                mIsPreparingCall = true;
            }
            isConfInvite = intent.getBooleanExtra("com.beldavio.android.extra.EXTRA_INCOMING_FROM_CONF_INVITE", false);
            if (isConfInvite) {
                String mConfMessage = intent.getStringExtra("com.beldavio.android.extra.EXTRA_INCOMING_FROM_CONF_MESSAGE");
                mConferenceBean = ConfUtils.getConferenceBeanByJSON(mConfMessage);
                // If any of the four fields needed to join is empty, the invite is dropped and the
                // call carries on as a plain call; for example, an empty guest_access clears
                // isConfInvite.
                if (mConferenceBean == null || TextUtils.isEmpty(mConferenceBean.group_uuid) || TextUtils.isEmpty(mConferenceBean.dialin_number) ||  TextUtils.isEmpty(mConferenceBean.guest_access)
                        || TextUtils.isEmpty(mConferenceBean.host_user_id)) {
                    isConfInvite = false;
                }
            } else {
                mConferenceBean = null;
            }
            // Queued for every new intent; incomingCall itself checks again whether the intent is
            // an incoming call.
            HandlerUtil.sendMessage(mHandler, What.WHAT_INCOMING_CALL);
        } catch (Throwable e) {
            LogUtil.e(TAG, "onNewIntent error", e);
        }
    }

    @Override
    public void onDestroy() {
        try {
            LogUtil.i(TAG, "onDestroy", "Pid: " + android.os.Process.myPid());
            DaemonUtil.unbindService();
            destroyWidgets();
            unregisterReceiver();
        } catch (Throwable e) {
            LogUtil.e(TAG, "onDestroy error", e);
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.i(TAG, "onStart");
    }

    @Override
    protected void onStop() {
        try {
            LogUtil.i(TAG, "onStop");
            // Cleared here so the next onResume checks for a new version again.
            isCheckUpdates = false;
            PBXProxy.getInstance().pausePreview();
        } catch (Throwable e) {
            LogUtil.e(TAG, "onStop error", e);
        }
        super.onStop();
    }

    @Override
    public void onResume() {
        // On the first resume after onCreate, the preview is restarted (stopPreview schedules a
        // run after 1 s) and the layout is reset. If the camera is not already started, another
        // preview run is queued after 3 s. The version check runs on a background thread once per
        // start-stop cycle.
        super.onResume();
        try {
            LogUtil.i(TAG, "onResume");
            mIsPaused = false;
            if (mIsFirstCreated) {
                mIsFirstCreated = false;
                HandlerUtil.sendMessage(mHandler, What.WHAT_STOP_PREVIEW);
                LogUtil.d(TAG, "onResume resetLayout");
                LayoutUtil.resetLayout(mMainSurfaceView);
            }
            if (PreferenceUtil.getInt(INT.CAMERA_STATE) != CameraState.START.getValue()) {
                HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_RUN_PREVIEW, 3000);
            }

            if (!isCheckUpdates) {
                isCheckUpdates = true;
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        checkNewVersion();
                    }
                }).start();
            }
        } catch (Throwable e) {
            LogUtil.e(TAG, "onResume error", e);
        }
    }

    @Override
    protected void onPause() {
        // Setting mIsPaused makes the pending runPreview loop stop at its next tick.
        LogUtil.i(TAG, "onPause");
        mIsPaused = true;
        super.onPause();
    }

    private void bindWidgets() {
        // Keeps the screen on and lets the window show over the lock screen and dismiss the
        // keyguard, so incoming calls are visible without unlocking.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        mainView = (ViewGroup) getLayoutInflater().inflate(R.layout.easiio_conf_layout, null);
        setContentView(mainView);

        // These lookups need setContentView to have run first; initWidgets then relies on every
        // one of these fields being set.
        mRecordLayout = (ViewGroup) findViewById(R.id.record_layout);
        mRecordButton = (ImageView) findViewById(R.id.record_button);
        mLiveLayout = (ViewGroup) findViewById(R.id.live_layout);
        mLiveButton = (ImageView) findViewById(R.id.live_button);
        mMainSurfaceView = (SurfaceView) findViewById(R.id.main_surface_view);
    }

    private void initWidgets() {
        // Listeners are attached and the main surface is registered with the proxy here. The
        // preview is paused before setVideoSurfaceView, so the camera is not running when the
        // surface is handed over.
        initRecordLayout();
        mRecordButton.setOnClickListener(mOnClickRecordButton);
        mLiveButton.setOnClickListener(mOnClickLiveButton);
        mLiveButton.setOnSystemUiVisibilityChangeListener(mOnLiveButtonVisibleChangle);

        mMainSurfaceView.getHolder().addCallback(mMainCallback);
        mMainSurfaceView.setOnTouchListener(mOnTouchMainSurfaceView);

        PBXProxy.getInstance().setMainVideoView(mMainSurfaceView);
        PBXProxy.getInstance().pausePreview();
        PBXProxy.getInstance().setVideoSurfaceView(mMainSurfaceView);

        // Both managers are bound to this activity and are released in destroyWidgets; onKeyDown
        // gives them the first chance at each key.
        MenuManager.create(this);
        DialogManager.create(this);
    }

    private void destroyWidgets() {
        MenuManager.destroy();
        DialogManager.destroy();
    }

    private void registerReceiver() {
        // Registers this activity as an event subscriber through the proxy, which is what makes
        // the @Subscribe methods below receive events.
        PBXProxy.getInstance().registerSubscriber(this);

        mLocalMonitorReceiver = new LocalMonitorReceiver();
        IntentFilter localMonitorfilter = new IntentFilter();
        localMonitorfilter.addAction("com.beldavio.android.action.ACTION_LOCAL_MONITOR");
        // Only senders holding the LOCAL_MONITOR permission can deliver this action to
        // LocalMonitorReceiver.
        registerReceiver(mLocalMonitorReceiver, localMonitorfilter, "com.beldavio.android.permission.LOCAL_MONITOR", null);

        mHomeBroadcastReceiver = new HomeBroadcastReceiver();
        IntentFilter homefilter = BroadcastUtils.getPBXCallbackFilter();
        homefilter.addAction("com.lanvazo.pbx.action.ACTION_ON_REMOTE_CONTROL");
        homefilter.addAction("com.lanvazo.pbx.action.ACTION_ON_BOX_REMOTE_CONTROL");
        homefilter.addAction("com.lanvazo.pbx.action.ACTION_ON_CONFERENCE_NOTIFY");
        homefilter.addAction("com.beldavio.android.action.ACTION_ON_UPDATE_VERSION");
        // On API 33 and later the receiver is registered with RECEIVER_NOT_EXPORTED, which limits
        // delivery to broadcasts from inside the app; older versions register without the flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mHomeBroadcastReceiver, homefilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mHomeBroadcastReceiver, homefilter);
        }

        mHttpWebBroadcastReceiver = new HttpWebBroadcastReceiver();
        IntentFilter webfilter = BroadcastUtils.getPBXHttpWebFilter();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mHttpWebBroadcastReceiver, webfilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mHttpWebBroadcastReceiver, webfilter);
        }
    }

    private void unregisterReceiver() {
        // The null checks cover the case where onCreate failed before a receiver was created,
        // since unregistering a receiver that was never registered throws.
        PBXProxy.getInstance().unregisterSubscriber(this);
        if (mLocalMonitorReceiver != null) {
            unregisterReceiver(mLocalMonitorReceiver);
        }
        if (mHomeBroadcastReceiver != null) {
            unregisterReceiver(mHomeBroadcastReceiver);
        }
        if (mHttpWebBroadcastReceiver != null) {
            unregisterReceiver(mHttpWebBroadcastReceiver);
        }
    }

    public boolean onTouchOnvifPreviewSurface(View v, MotionEvent event) {
        // Used only outside calls with an ONVIF camera. A first tap picks the grid cell under the
        // finger and shows that camera as monitor layout position + 1; the next tap goes back to
        // layout 0, the grid. For example, with 4 cameras on a 1920x1080 view, a tap at (1500,
        // 800) falls in the bottom-right cell 3, giving layout 4. It always returns true, so the
        // touch listener consumes the event.
        try {
            int onvifCameraCount = OnvifCameraUtil.getInfoList().size();
            if (onvifCameraCount >= 1) {
                if (mIsOnvifControlOn) {
                    mIsOnvifControlOn = false;
                    McuLayoutUtil.setMonitorLayout(0);
                } else {
                    mIsOnvifControlOn = true;

                    int x = Math.round(event.getX());
                    int y = Math.round(event.getY());
                    int width = v.getWidth();
                    int height = v.getHeight();
                    int position = getClickSurfacePosition(onvifCameraCount, width, height, x, y);
                    if (position >= 0) {
                        McuLayoutUtil.setMonitorLayout(position + 1);
                    }
                }
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "onTouchOnvifPreviewSurface error", e);
        }
        return true;
    }

    private void onTouchSurfaceMode5(View v, MotionEvent event) {
        // Only taps in the right-hand fifth of the width count; the height is cut into five equal
        // bands numbered 0 to 4 from the top. For example, on a 1000x1000 view a tap at (900, 450)
        // fails 450 < 400 but passes 450 < 600, so it lands in band 2.
        mMcuControlMode = 5;
        int width = v.getWidth();
        int x = Math.round(event.getX());
        if (x >= width * 4 / 5) {
            int height = v.getHeight();
            int position = -1;
            int y = Math.round(event.getY());
            if (y < height / 5) {
                position = 0;
            } else if (y < height * 2 / 5) {
                position = 1;
            } else if (y < height * 3 / 5) {
                position = 2;
            } else if (y < height * 4 / 5) {
                position = 3;
            } else {
                position = 4;
            }
            LogUtil.d(TAG, "onTouchSurfaceMode5", position, x + "/" + width, y + "/" + height);
            List<CallInfo> list = PBXProxy.getInstance().getCallInfoList();
            // A band is used only if its index is below the number of calls; the active-speaker
            // request always goes through the first call's id with the band as screen index.
            if (position < list.size()) {
                PBXProxy.getInstance().getService().setScreenAsActiveSpeaker(list.get(0).getCallId(), position);
            }
        }
    }

    private void onTouchSurfaceMode6(View v, MotionEvent event) {
        // Tapping toggles between the mode-6 grid and a single full-screen participant. The grid
        // has one cell more than there are calls; cells 0 and 1 both map to the first call, and
        // cell n of 2 or more maps to call n - 1. For example, with 3 calls the grid is 2x2, and a
        // bottom-left tap gives cell 2 and call list entry 1.
        mMcuControlMode = 6;
        if (mIsMcuControlOn) {
            mIsMcuControlOn = false;
            PBXProxy.getInstance().set_display_layout_mode(6);
        } else {
            List<CallInfo> list = PBXProxy.getInstance().getCallInfoList();
            int position = getClickSurfacePosition(list.size() + 1, v.getWidth(), v.getHeight(), Math.round(event.getX()), Math.round(event.getY()));
            if (position >= 0) {
                mIsMcuControlOn = true;
                PBXProxy.getInstance().set_display_layout_mode(1);
                int callId;
                if (position < 2) {
                    callId = list.get(0).getCallId();
                } else {
                    callId = list.get(position - 1).getCallId();
                }
                LogUtil.d(TAG, "onTouchSurfaceMode6", position, Math.round(event.getX()) + "/" + v.getWidth(), Math.round(event.getY()) + "/" + v.getHeight());
                // The second argument is 0 only for cell 0 and 1 for every other cell, and the
                // chosen caller is unmuted.
                PBXProxy.getInstance().fix_speaker_screen(callId, position == 0 ? 0 : 1);
                VoipUtil.muteCaller(callId, false);
            }
        }
    }

    private void onTouchSurfaceMode7(View v, MotionEvent event) {
        // Like the ONVIF preview toggle, but the state is read back from McuLayoutUtil instead of
        // a field: any non-zero monitor layout returns to 0, otherwise the tapped camera cell
        // becomes layout position + 1.
        mMcuControlMode = 7;

        if (McuLayoutUtil.getMonitorLayout() != 0) {
            McuLayoutUtil.setMonitorLayout(0);
        } else {
            List<String> rtspUrlList = OnvifCameraUtil.getInfoList();
            if (rtspUrlList.size() >= 1) {
                int position = getClickSurfacePosition(rtspUrlList.size(), v.getWidth(), v.getHeight(), Math.round(event.getX()), Math.round(event.getY()));
                if (position >= 0) {
                    McuLayoutUtil.setMonitorLayout(position + 1);
                }
            }
        }
    }

    // Maps a touch point to a cell of a 1, 1x2, 2x2, 2x3 or 3x3 grid sized by the number of views; -1 for an empty cell
    private int getClickSurfacePosition(int size, int width, int height, int x, int y) {
        // -1 is returned when size is 0 or below, and for cells that have no view.
        int position = -1;
        if (size >= 1) {
            if (size == 1) {
                position = 0;
            } else if (size == 2) {
                // Two views are split left and right at half the width.
                position = x < width / 2 ? 0 : 1;
            } else if (size <= 4) {
                if (y < height / 2) {
                    position = x < width / 2 ? 0 : 1;
                } else {
                    if (x < width / 2) {
                        position = 2;
                    } else {
                        // With 3 views the bottom-right cell is empty, so a tap there stays -1;
                        // for example size 3, width 1000, x = 800 in the bottom half gives -1.
                        if (size >= 4) {
                            position = 3;
                        }
                    }
                }
            } else if (size <= 6) {
                // Five or six views use a 3x2 grid; with 5 the bottom-right third is empty. For
                // example size 5, width 900, height 600 and a tap at (700, 400): bottom row, x is
                // not below 600, size is below 6, so -1.
                if (y < height / 2) {
                    if (x < width / 3) {
                        position = 0;
                    } else if (x < width * 2 / 3) {
                        position = 1;
                    } else {
                        position = 2;
                    }
                } else {
                    if (x < width / 3) {
                        position = 3;
                    } else if (x < width * 2 / 3) {
                        position = 4;
                    } else {
                        if (size >= 6) {
                            position = 5;
                        }
                    }
                }
            } else {
                // Seven or more views use a 3x3 grid; with 7 the last two bottom cells are empty
                // and with 8 only the last. Sizes above 9 still map to cells 0 to 8.
                if (y < height / 3) {
                    if (x < width / 3) {
                        position = 0;
                    } else if (x < width * 2 / 3) {
                        position = 1;
                    } else {
                        position = 2;
                    }
                } else if (y < height * 2 / 3) {
                    if (x < width / 3) {
                        position = 3;
                    } else if (x < width * 2 / 3) {
                        position = 4;
                    } else {
                        position = 5;
                    }
                } else {
                    if (x < width / 3) {
                        position = 6;
                    } else if (x < width * 2 / 3) {
                        if (size >= 8) {
                            position = 7;
                        }
                    } else {
                        if (size >= 9) {
                            position = 8;
                        }
                    }
                }
            }
        }
        return position;
    }

    /**
     * Dispatches every What message on the main thread and ignores all of them once the activity
     * is finishing. The first group of cases runs once per message, so each queued command is
     * carried out. Every other case first removes pending messages with the same code, so a burst
     * of identical requests collapses into the one being handled.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (isFinishing()) {
                    return;
                }
                // msg.what is used as an index into What.values(); the bounds check drops any
                // message whose code is not one of the enum ordinals.
                if (msg.what >= 0 && msg.what < What.values().length) {
                    switch (What.values()[msg.what]) {
                        case WHAT_START_LOCAL_MONITOR:
                            startLocalMonitor();
                            break;
                        case WHAT_REMOTE_CONTROL_ON_KEY_DOWN:
                            final int keyCode = (Integer) msg.obj;
                            // Instrumentation's sync key methods refuse to run on the main
                            // application thread, so the key is injected from a new thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        Instrumentation i = new Instrumentation();
                                        i.sendCharacterSync(keyCode);
                                    }
                                    catch (Throwable e) {
                                        LogUtil.w(TAG, e);
                                    }
                                }
                            }).start();
                            break;
                        case WHAT_REMOTE_CONTROL_MUTE:
                            muteMicroPhone();
                            break;
                        case WHAT_REMOTE_CONTROL_UNMUTE:
                            unmuteMicroPhone();
                            break;
                        case WHAT_REMOTE_CONTROL_VOLUME_UP:
                            volumeUp();
                            break;
                        case WHAT_REMOTE_CONTROL_VOLUME_DOWN:
                            volumeDown();
                            break;
                        case WHAT_REMOTE_CONTROL_SET_MCU_LAYOUT:
                            setMcuLayout((Integer) msg.obj);
                            break;
                        case WHAT_MAKE_CALL:
                            makeCall((MakeCallEvent) msg.obj);
                            break;
                        default:
                            // Pending duplicates are removed before the inner switch runs, so a
                            // message queued again by the code it runs, such as WHAT_RUN_PREVIEW,
                            // is not dropped.
                            removeMessages(msg.what);
                            switch (What.values()[msg.what]) {
                                case WHAT_INIT_PJSIP:
                                    initPjsip();
                                    break;
                                case WHAT_REFRESH_PJSIP_AUTH:
                                    refreshPjsipAuth();
                                    break;
                                case WHAT_LOGIN_SUCCESS:
                                    loginSuccess();
                                    break;
                                case WHAT_LOGIN_FAILED:
                                    loginFailed();
                                    break;

                                case WHAT_INCOMING_CALL:
                                    incomingCall();
                                    break;
                                case WHAT_ANSWER_CALL:
                                    answerCall((Integer) msg.obj);
                                    break;
                                case WHAT_HANGUP_CALL:
                                    // While in a conference, the conference-specific hang-up runs
                                    // and the call id is ignored; otherwise a message without obj
                                    // hangs up every call.
                                    if (ConfApp.isInConference) {
                                        hangupConferenceCall();
                                    } else {
                                        hangupCall(msg.obj == null ? HANDUP_ALL : (Integer) msg.obj);
                                    }
                                    break;

                                case WHAT_INIT_CALL:
                                    initCall();
                                    break;
                                case WHAT_CONFIRM_CALL:
                                    confirmCall();
                                    break;
                                case WHAT_CONFIRM_CHILD_CALL:
                                    confirmChildCall();
                                    break;
                                case WHAT_DISCONNECT_CALL:
                                    disconnectCall((Integer) msg.obj);
                                    break;
                                case WHAT_REFRESH_CALL:
                                    refreshCall();
                                    break;
                                case WHAT_RESTART_BFCP:
                                    restartBfcp();
                                    break;

                                case WHAT_START_PREVIEW:
                                    removeMessages(msg.what);
                                    startPreview();
                                    break;
                                case WHAT_STOP_PREVIEW:
                                    stopPreview();
                                    break;
                                case WHAT_RUN_PREVIEW:
                                    removeMessages(msg.what);
                                    runPreview();
                                    break;

                                case WHAT_SWITCH_MAIN_CAMERA:
                                    switchMainCamera();
                                    break;
                                case WHAT_NEW_CAMERA_DETECTED:
                                    newCameraDetected();
                                    break;
                                case WHAT_REFRESH_ORIENTATION:
                                    refreshOrientation();
                                    break;
                                case WHAT_SET_CAMERA_RESOLUTION:
                                    setCameraResolution((SetCameraResolutionEvent) msg.obj);
                                    break;
                                case WHAT_BOX_REMOTE_CONTROL:
                                    String msgContent = (String) msg.obj;
                                    RemoteControlManager.getInstance().execute(msgContent);
                                    break;
                                case WHAT_SEND_BIND_MESSAGE:
                                    sendBindMessage();
                                    break;
                                case WHAT_SET_LAYOUT:
                                    setLayout();
                                    break;
                                case WHAT_BACK:
                                    // Synthesises a back key press through onKeyDown, so dialogs
                                    // and menus get first refusal just as they do for a real key.
                                    onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                                    break;
                                case WHAT_UPDATE_VIEW:
                                    setLayout((Integer) msg.obj);
                                    break;
                                case WHAT_START_CONF:
                                    startConf();
                                    break;
                                case WHAT_CONFERENCE_MAKE_CALL_RESULT:
                                    makeConferenceCallResult((Integer) msg.obj);
                                    break;
                                case WHAT_CONFERENCE_ON_FINISH:
                                    finishConference();
                                    break;
                                case WHAT_CONFERENCE_UPDATE_NOTIFY:
                                    // on_conference_notify can post a null bean, so it is checked
                                    // before the member action is parsed.
                                    MessageJSONBean bean = (MessageJSONBean) msg.obj;
                                    if (bean != null) {
                                        ConferenceMemberAction action = ConfUtils.getMemberActionByJson(bean.msg_content);
                                        updateMemberAction(action);
                                    }
                                    break;
                                case WHAT_CONFERENCE_SHOW_NOTIFY:
                                    ShowPopupwindow();
                                    break;
                                case WHAT_CONFERENCE_HIDE_NOTIFY:
                                    if (mMemberPopupWindow != null) {
                                        mMemberPopupWindow.dismiss();
                                    }
                                    break;
                                case WHAT_HAVE_NEW_VERSION:
                                    GetAppInfoApi.AppInfo appInfo = (GetAppInfoApi.AppInfo) msg.obj;
                                    updateVersionDialog(appInfo);
                                    break;
                                case WHAT_ALIVE_DETECT:
                                    removeMessages(msg.what);
                                    aliveDetect();
                                    break;
                                default:
                                    break;
                            }
                            break;
                    }
                }
            } catch (Throwable e) {
                LogUtil.w(TAG, "handleMessage error", e);
            }
        }
    }

    /**
     * Static, so it is shared by every instance of this activity. It is set by onStartConf and
     * initConferenceForInvite and read by startConf, the invite calls and updateConfMember.
     */
    public static String mGroup_uuid;
    /**
     * Comes from the invite intent in onNewIntent or from the local database in startConf.
     */
    private ConferenceBean mConferenceBean;
    /**
     * Loaded in startConf and walked by startToSendInviteMessage to invite everyone except the
     * current user.
     */
    private List<ConferenceMember> mConferenceMemberList;

    @Override
    public void onCreateConfTo(int confType, ArrayList<Node> memberList) {
    }

    @Override
    public void onStartConf(String group_uuid) {
        if (!TextUtils.isEmpty(group_uuid)) {
            isCreatingConf = true;
            mGroup_uuid = group_uuid;
            ConfApp.CONF_TYPE = ConfApp.CONF_TYPE_CREATE;
            HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_START_CONF, 200);
        }
    }

    /**
     * True from onStartConf until the conference call is confirmed or a failure path clears it;
     * onKeyDown checks it for the back key.
     */
    private boolean isCreatingConf;
    /**
     * Set on the first confirmed call so that the id of that call alone is stored in
     * AppConstants.MulCall.firstCallId; disconnectCall resets it.
     */
    private boolean isFirstCall = false;

    public void startConf() {
        // Without a stored conference for the group uuid, the creating flag is cleared and nothing
        // is dialled.
        mConferenceBean = ConfDAO.getConferenceByGroupUUID(this, mGroup_uuid);
        if (mConferenceBean == null) {
            MarketLog.e(TAG, "mConferenceBean is null, finish...");
            isCreatingConf = false;
        } else {
            DevLog.d(TAG, "mConferenceBean : " + mConferenceBean.toString());
            mConferenceMemberList = ConfDAO.getConferenceMemberList(this, mConferenceBean);
            if (mConferenceBean != null) {
                MarketLog.d(TAG, " start to join conference");
                try {
                    startToJoinConference();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Set by onResume and the update broadcast path, and cleared in onStop.
     */
    private boolean isCheckUpdates;//是否已检查

    private void startToJoinConference() {
        // All four fields must be present. The dial string is dialin number, "#", host access
        // code; for example "8000" and "1234" give "8000#1234", dialled from the current user id.
        DevLog.d(TAG, "startToJoinConference...");
        if (TextUtils.isEmpty(mConferenceBean.dialin_number) || TextUtils.isEmpty(mConferenceBean.host_access) || TextUtils.isEmpty(mConferenceBean.guest_access) || TextUtils.isEmpty(mConferenceBean.conf_name)) {
            isCreatingConf = false;
        } else {
            StringBuffer tonumber = new StringBuffer();
            tonumber.append(mConferenceBean.dialin_number).append("#").append(mConferenceBean.host_access);
            String fromNumber = AppVariables.getCurrentEasiioId();
            makeConferenceCall(tonumber.toString(), fromNumber);
        }
    }

    private void makeConferenceCall(String toNumber, String fromNumber) {
        // result starts at -1, which makeConferenceCallResult treats as failure. A missing service
        // clears isCreatingConf without posting any result, a missing SIP info posts -1, and an
        // exception is logged with no result message.
        DevLog.i(TAG, "makeConferenceCall(): Started");
        int result = -1;
        if (PBXProxy.getInstance().getService() == null) {
            isCreatingConf = false;
        } else {
            try {
                final SipInfo sipInfo = AppVariables.getSipInfo();
                if (sipInfo == null) {
                    isCreatingConf = false;
                    HandlerUtil.sendMessage(mHandler, What.WHAT_CONFERENCE_MAKE_CALL_RESULT, result);
                    return;
                }
                initConference();
                // The media type sent follows the conference's video flag, and the SIP realm comes
                // from the current account's SIP info.
                result = PBXProxy.getInstance().getService().makeConferenceCall(toNumber, fromNumber, sipInfo.sip_realm, mConferenceBean.is_video_conf ? MediaType.VIDEO.getValue() : MediaType.AUDIO.getValue());
                HandlerUtil.sendMessage(mHandler, What.WHAT_CONFERENCE_MAKE_CALL_RESULT, result);
            } catch (Throwable e) {
                isCreatingConf = false;
                MarketLog.e(TAG, "makeConferenceCall(): Failed", e);
            }
            DevLog.i(TAG, "makeConferenceCall(): Finished");
        }
    }

    private void initConference() {
        // Registration must report the PJSIP OK code and the network must be reachable. Only then
        // is the app marked as calling and the call media type stored for the rest of the call
        // flow.
        int newStatus = PBXProxy.getInstance().getPJSIPRegisterStateCode();
        if (newStatus != EasiioSIP.SipCode.PJSIP_SC_OK.code()) {
            showToast(R.string.easiio_conf_prompt_call, Toast.LENGTH_SHORT);
        } else if (!NetworkUtils.isEasiioAvailable(this)) {
            showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            ConfApp.setIsCalling(true);
            if (mConferenceBean.is_video_conf) {
                PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, MediaType.VIDEO.getValue());
            } else {
                PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, MediaType.AUDIO.getValue());
            }
            // Reads the type just written; for a video conference the local preview is paused and
            // restarted a second later by stopPreview.
            if (PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE) != MediaType.AUDIO.getValue()) {
                stopPreview();
            }
        }
    }

    private void confirmConferenceCall() {
        // Runs after a successful conference dial. It resets the conference page index, builds the
        // member popup, announces landscape orientation and asks for a key frame. The orientation
        // notice is repeated once after 1 s if the call is still up, because the first may arrive
        // before the far end is ready, and layout is reapplied after 1 s.
        ConferenceFragment.mCurrentPage = 0;
        initPopupWindow();
        // The length argument is the length of the payload string that follows.
        PBXProxy.getInstance().sendUserData(PBXProxy.getInstance().getCurrentCallId(), UserDataType.TYPE_ORIENTATION_CHANGED, 0, "landscape".length(), "landscape");
        PBXProxy.getInstance().startSendKeyFrame(PBXProxy.getInstance().getCurrentCallId());
        if (UserInfoUtil.isEasiioId(AppVariables.getCurrentEasiioId())) {
            PBXProxy.getInstance().notifyScreenOrientationChanged(PBXProxy.getInstance().getCurrentCallId(), 1);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (ConfApp.isCalling()) {
                        PBXProxy.getInstance().notifyScreenOrientationChanged(PBXProxy.getInstance().getCurrentCallId(), 1);
                    }
                }
            }, 1000);
        }
        HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_SET_LAYOUT, 1000);
        isCreatingConf = false;
        ConfApp.isInConference = true;
    }

    private void hangupConferenceCall() {
        // A conference the user joined is left with a plain hang-up of every call. For one the
        // user created: with no service, or with no live conference call and not in a conference,
        // only the finishing sync runs. Otherwise the conference call is hung up, and the finally
        // block queues the member sync and resets the conference type even if the hang-up throws.
        DevLog.i(TAG, "hangupConferenceCall(): Started");
        destoryPopupwindow();
        if (ConfApp.CONF_TYPE == ConfApp.CONF_TYPE_JOIN) {
            hangupCall(HANDUP_ALL);
            ConfApp.isInConference = false;
        } else if (PBXProxy.getInstance().getService() == null) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_CONFERENCE_ON_FINISH);
        } else {
            CallInfo conferenceInfo = getConferenceCallInfo();
            if (!ConfApp.isInConference && (conferenceInfo == null || conferenceInfo.getCreateTime() == 0 || !conferenceInfo.isAlive())) {
                HandlerUtil.sendMessage(mHandler, What.WHAT_CONFERENCE_ON_FINISH);
            } else {
                try {
                    PBXProxy.getInstance().getService().hangupConferenceCall();
                    ConfApp.isInConference = false;
                    ConfApp.mParamMap = null;
                } catch (Throwable e) {
                    MarketLog.e(TAG, "hangupConferenceCall(): Failed", e);
                } finally {
                    HandlerUtil.sendMessage(mHandler, What.WHAT_CONFERENCE_ON_FINISH);
                    ConfApp.CONF_TYPE = -1;
                }
            }
        }
    }

    private CallInfo getConferenceCallInfo() {
        // Returns null when the service is missing or the lookup throws; the exception is logged.
        DevLog.i(TAG, "getConferenceCallInfo(): Started");
        if (PBXProxy.getInstance().getService() != null) {
            try {
                return PBXProxy.getInstance().getService().getCallMng().getConferenceCallInfo();
            } catch (Throwable e) {
                MarketLog.e(TAG, "getConferenceCallInfo(): Failed", e);
            } finally {
                DevLog.i(TAG, "getConferenceCallInfo(): Finished");
            }
        }
        return null;
    }

    private void makeConferenceCallResult(int result) {
        // 0 means the call was placed, so the conference screen is set up and invitations go out.
        // Every other code shows the same failure dialog, worded for host or guest by
        // isHostUserId.
        MarketLog.d(TAG, "makeConferenceCallResult result : " + result);
        if (result == 0) {
            confirmConferenceCall();
            startToSendInviteMessage();
        } else if (result == -1) {

            DialogUtils.showEasiioAlertDialog(this, isHostUserId() ? R.string.conference_start_call_failed : R.string.conference_join_call_failed,
                    isHostUserId() ? R.string.conference_start_call_failed_message : R.string.conference_join_call_failed_message);

        } else {
            DialogUtils.showEasiioAlertDialog(this, isHostUserId() ? R.string.conference_start_call_failed : R.string.conference_join_call_failed,
                    isHostUserId() ? R.string.conference_start_call_failed_message : R.string.conference_join_call_failed_message);

        }
    }

    private boolean isHostUserId() {
        // True only when the conference has a host user id equal to the current user's id.
        if (mConferenceBean != null && !TextUtils.isEmpty(mConferenceBean.host_user_id)) {
            return AppVariables.getCurrentEasiioId().equals(mConferenceBean.host_user_id);
        }
        return false;
    }

    private void startToSendInviteMessage() {
        // Runs 100 ms later on a Handler made here on the UI thread. Each member with an id other
        // than the current user gets a SIP invite message and a phone call to "dialin x guest
        // access"; members with only a phone number get just the call. For example dialin "8000"
        // and guest code "5678" give "8000x5678".
        DevLog.d(TAG, "startToSendInviteMessage...");
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    SipInfo sip_info = AppVariables.getSipInfo();
                    if (sip_info != null) {
                        MessageJSONBean bean = new MessageJSONBean();
                        bean.msg_type = 10;
                        bean.from_user_id = AppVariables.getCurrentEasiioId();
                        bean.msg_content = ConfUtils.createInviteJsonStr(mConferenceBean);
                        bean.to_group_uuid = mConferenceBean.group_uuid;
                        for (ConferenceMember member : mConferenceMemberList) {
                            if (member != null) {
                                if (!TextUtils.isEmpty(member.easiio_id)) {
                                    if (!member.easiio_id.equals(AppVariables.getCurrentEasiioId())) {
                                        String desturl = MessagesUtils.getDestUrl(member.easiio_id, sip_info.sip_realm);
                                        // The destination URL is built from the member id and the
                                        // account's SIP realm.
                                        int result = PBXProxy.getInstance().getService().sendmessage(desturl, AppVariables.getCurrentEasiioId(), "text/html", MessageJSONUtils.createMessageJSON(System.currentTimeMillis(), bean));
                                        DevLog.d(TAG, "startToSendInviteMessage result = " + result);
                                        StringBuffer conNumAndGuest = new StringBuffer();
                                        conNumAndGuest.append(mConferenceBean.dialin_number).append("x").append(mConferenceBean.guest_access);
                                        CallControlAPI.makeCallWhithAllphone(BeldaVioActivity.this, true, member.easiio_id, conNumAndGuest.toString(), mGroup_uuid, new CallControlAPI.OnMakeCallWithAllphoneCompleteListener() {
                                            @Override
                                            public void onMakeCallWithAllphoneComplete(int status) {

                                            }

                                        });
                                    }
                                } else if (!TextUtils.isEmpty(member.phone_number)) {
                                    StringBuffer conNumAndGuest = new StringBuffer();
                                    conNumAndGuest.append(mConferenceBean.dialin_number).append("x").append(mConferenceBean.guest_access);
                                    CallControlAPI.makeCallWhithAllphone(BeldaVioActivity.this, true, member.phone_number, conNumAndGuest.toString(), mGroup_uuid, new CallControlAPI.OnMakeCallWithAllphoneCompleteListener() {
                                        @Override
                                        public void onMakeCallWithAllphoneComplete(int status) {

                                        }

                                    });
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }, 100);
    }

    private void aliveDetect() {
        // Logs in again only when no call is active and the last 200 registration is older than
        // ten minutes. mLastRegisterTime starts at 0, so if no registration event has arrived the
        // first check, ten minutes after onCreate, logs in. The check always reschedules itself
        // for another ten minutes.
        if (!ConfApp.isCalling() && mLastRegisterTime < System.currentTimeMillis() - DELAY_ALIVE_DETECT) {
            AccountModel account = AccountModel.getCurrentAccount();
            if (account != null) {
                PBXProxy.getInstance().loginAccount(account.getEasiioAccount(), account.getEasiioPassword());
            }
        }
        HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_ALIVE_DETECT, DELAY_ALIVE_DETECT);
    }

    private void checkNewVersion() {
        // Skipped in test builds. The job fetches the app info on the job queue and posts it to
        // the handler, where updateVersionDialog decides whether to show anything.
        if (!AppConstants.isTestVersion()) {
            LogUtil.d(TAG, "checkNewVersion");
            ConfApp.getJobManager().addJob(new Job(new Params(1)) {

                private static final long serialVersionUID = 1L;

                @Override
                public void onAdded() {
                    LogUtil.d(TAG, "checkNewVersion", "onAdded");
                }

                @Override
                protected void onCancel() {
                    LogUtil.d(TAG, "checkNewVersion", "onCancel");
                }

                @Override
                protected RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount) {
                    LogUtil.w(TAG, "checkNewVersion", "onThrowable", throwable);
                    // A failed check is never retried by the queue; the next onResume or update
                    // broadcast starts a new one.
                    return new RetryConstraint(false);
                }

                @Override
                public void onRun() throws Throwable {
                    LogUtil.d(TAG, "checkNewVersion", "onRun");
                    GetAppInfoApi.AppInfo appInfo = GetAppInfoApi.execute();
                    HandlerUtil.sendMessage(mHandler, What.WHAT_HAVE_NEW_VERSION, appInfo);
                }
            });
        }
    }

    private void updateVersionDialog(GetAppInfoApi.AppInfo appInfo) {
        // A dialog is shown only when the version comparison returns more than 1. For 2 the
        // message is the forced-download text; for any other value above 1 the message id stays 0.
        int result = DeviceUtils.compareAppVersionName(appInfo.getAppVersion());
        if (result > 1) {
            int content = 0;
            if (result == 2) {
                content = R.string.new_version_msg_download_force;
            }
            final String url = appInfo.getDownloadUrl();
            DialogUtils.showDownloadEasiioAlertDialog(this, R.string.new_version, content, new DialogUtils.OnClickConfirmButtonListener() {
                @Override
                public void onClick() {
                    // A second tap while a download is running only shows a toast; otherwise the
                    // download URL is the server base joined with the relative path from the app
                    // info.
                    if (DownloadNewAppService.isDownloading()) {
                        Toast.makeText(BeldaVioActivity.this, R.string.is_updating_now, Toast.LENGTH_SHORT).show();
                    } else {
                        new DownloadNewAppTask(BeldaVioActivity.this, PbxConstants.getServerUrl("http://www.vendor.example") + url, 0).execute();
                    }
                }
            }, true, appInfo.getAppVersion());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        // Open dialogs and menus see each key first, and the key stops here if either handles it.
        if (DialogManager.onKeyDown(keyCode, event) || MenuManager.onKeyDown(keyCode, event)) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                volumeUp();
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                volumeDown();
                break;
            case KeyEvent.KEYCODE_VOLUME_MUTE:
                muteSpeaker();
                break;
            case KeyEvent.KEYCODE_BACK:
                // The back key is consumed in every case and never passed to the superclass;
                // repeats and presses during conference creation are filtered first.
                if (event.getRepeatCount() > 0) {
                    break;
                }
                if (isCreatingConf) {
                    break;
                }

                break;
            // The home key sends a launcher intent instead of reaching the superclass.
            case KeyEvent.KEYCODE_MOVE_HOME:
               Intent i = new Intent(Intent.ACTION_MAIN);
               i.addCategory(Intent.CATEGORY_HOME);
               startActivity(i);
                break;
            default:
                // Only keys without a case of their own reach the superclass, and its result
                // becomes the return value.
                flag = super.onKeyDown(keyCode, event);
                break;
        }
        return flag;
    }

    private void updateMemberAction(ConferenceMemberAction action) {
        // Acts only on add-member and del-member actions with a member id, and only while a
        // conference group and bean are known. Every change posts a full member-state refresh and
        // then shows the join or leave popup.
        if (action == null || TextUtils.isEmpty(action.member_action) || TextUtils.isEmpty(action.member_easiio_id)) {

        } else {
            DevLog.d(TAG, "updateMemberAction easiio id = " + action.member_easiio_id + ", action = " + action.member_action);
            if ((action.member_action.equals("add-member") || action.member_action.equals("del-member")) && mGroup_uuid != null && mConferenceBean != null) {
                PBXProxy.getInstance().postEvent(new UpdateConfMemberStateEvent());//每次改变会议成员都需要全部更新以下
                showMemberActionNotify(action.member_easiio_id, action.member_action);
            }
        }
    }

    private void showMemberActionNotify(String easiio_id, String action) {
        // The display name is looked up by member id first, then by contact number, and falls back
        // to the raw id. Actions other than add or del leave the text empty.
        String name = easiio_id;
        CompanyUser user = CompanyDAO.getCompanyUserByEasiioId(this, AppVariables.getCurrentEasiioId(), easiio_id);
        if (user == null) {
            user = CompanyDAO.getCompanyUserByContactNumber(this, AppVariables.getCurrentEasiioId(), easiio_id);
        }
        if (user != null) {
            name = user.display_name;
        }

        String content = "";
        if (action.equals("add-member")) {
            content = getString(R.string.join_meeting);
        } else if (action.equals("del-member")) {
            content = getString(R.string.leave_meeting);
        }
        setNotifyView(name, content, user == null ? null : user.head_image);
        // Any pending show is removed first, so rapid changes lead to one show of the latest
        // content.
        mHandler.removeMessages(What.WHAT_CONFERENCE_SHOW_NOTIFY.what());
        HandlerUtil.sendMessage(mHandler, What.WHAT_CONFERENCE_SHOW_NOTIFY);
    }

    /**
     * Exists only between conference confirmation and destoryPopupwindow; the show, hide and
     * update code all tolerate null.
     */
    private PopupWindow mMemberPopupWindow;
    private ImageLoader mImageLoader;

    private void initPopupWindow() {
        // Sized from the window, for example 576x108 on a 1920x1080 window. It is not focusable
        // and ignores outside touches, so keys and touches keep going to the activity while it is
        // shown.
        View contentView = LayoutInflater.from(this).inflate(R.layout.conf_notify_popup_layout, null);
        mMemberPopupWindow = new PopupWindow(contentView, (int) (WindowUtil.getWindowSize().x * 0.3), (int) (WindowUtil.getWindowSize().y * 0.1), false);
        mMemberPopupWindow.setAnimationStyle(R.style.PopMenuAnimation);
        mMemberPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mMemberPopupWindow.setOutsideTouchable(false);
        mMemberPopupWindow.setFocusable(false);

        mImageLoader = new ImageLoader(this, 2);

    }

    private void ShowPopupwindow() {
        // Shown at the top right, 150 px down; a hide is always queued 3 s later, even when there
        // is no popup.
        if (mMemberPopupWindow != null) {
            mMemberPopupWindow.showAtLocation(mainView, Gravity.TOP | Gravity.RIGHT, 0, 150);
        }
        HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_CONFERENCE_HIDE_NOTIFY, 3000);

    }

    private void destoryPopupwindow() {
        // The loader reference is dropped together with the popup; setNotifyView does nothing once
        // the popup is null.
        if (mMemberPopupWindow != null) {
            mMemberPopupWindow.dismiss();
            mMemberPopupWindow = null;
        }
        if (mImageLoader != null) {
            mImageLoader = null;
        }
    }

    private void setNotifyView(String name, String content, String easiio_id) {
        if (mMemberPopupWindow != null) {
            // A popup already showing has its pending hide cancelled and is dismissed, so the next
            // show starts a fresh 3-second display.
            if (mMemberPopupWindow.isShowing()) {
                mHandler.removeMessages(What.WHAT_CONFERENCE_HIDE_NOTIFY.what());
                mMemberPopupWindow.dismiss();
            }

            View v = mMemberPopupWindow.getContentView();
            ImageView mNotifyPhotoView = (ImageView) v.findViewById(R.id.popup_notify_from_photo_img);
            TextView mNotifyNameView = (TextView) v.findViewById(R.id.popup_notify_from_name_view);
            TextView mNotifyContentView = (TextView) v.findViewById(R.id.popup_notify_from_content_view);
            mNotifyNameView.setText(name);
            mNotifyContentView.setText(content);
            // The third parameter receives the member's head_image value, or null, from
            // showMemberActionNotify, and the loader displays it.
            mImageLoader.displayImage(easiio_id, mNotifyPhotoView);
        }
    }

    private void finishConference() {
        // Finishing a conference only re-syncs its online members with the server; screen and call
        // state are reset elsewhere, through the hang-up and disconnect path.
        MarketLog.d(TAG, "finishConference...");
        updateConfMember();
    }

    private void updateConfMember() {
        // Needs mConferenceBean for the server conference name; the online member list returned
        // drives syncConferenceInfoAndMember.
        ConferenceNewAPI.getConferenceOnlineMemberWithToken(this, mGroup_uuid, mConferenceBean.server_conf_name, new ConferenceNewAPI.OnGetConfDetailWithTokenListener() {
            @Override
            public void onGetConfDetailWithToken(int result) {
            }

            @Override
            public void onGetConfOnlineMember(List<String> memberList) {
                ConferenceNewAPI.syncConferenceInfoAndMember(BeldaVioActivity.this, false, false, mGroup_uuid, memberList, null);
            }
        });
    }

    private class HttpWebBroadcastReceiver extends BroadcastReceiver {
        /**
         * Turns the HTTP web control actions into login, outbound call, hang-up and answer. A
         * missing call type defaults to 0 and a missing answer type to 1.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                MarketLog.w(TAG, "HttpWebBroadcastReceiver onReceive action: " + intent.getAction());

                if ("com.lanvazo.pbx.action.ACTION_HTTP_WEB_LOGIN".equals(intent.getAction())) {
                    String userid = intent.getStringExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_LOGIN_USERID");
                    String password = intent.getStringExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_LOGIN_PASSWORD");
                    on_http_web_login(userid, password);
                } else if ("com.lanvazo.pbx.action.ACTION_HTTP_WEB_OUTBOUND".equals(intent.getAction())) {
                    String number = intent.getStringExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_CALL_NUMBER");
                    int type = intent.getIntExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_CALL_TYPE", 0);
                    on_http_web_outbound(number, type);
                } else if ("com.lanvazo.pbx.action.ACTION_HTTP_WEB_HANDUP".equals(intent.getAction())) {
                    on_http_web_hangup();
                } else if ("com.lanvazo.pbx.action.ACTION_HTTP_WEB_ANSWER".equals(intent.getAction())) {
                    int type = intent.getIntExtra("com.lanvazo.pbx.action.EXTRA_HTTP_WEB_ANSWER_TYPE", 1);
                    on_http_web_answer(type);
                }
            }
        }
    }

    private void on_http_web_login(final String userid, final String password) {
        // The login runs on a fresh RxJava thread, so it stays off the main thread that delivered
        // the broadcast.
        Observable.just(null).observeOn(Schedulers.newThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        LoginUtil.login(userid, password);
                    }
                });
    }

    private void on_http_web_outbound(String userid, int type) {
        // The web status is set to calling before the call message is queued.
        HttpWebResponse.currentStatus = HttpWebResponse.OUT_CALLING_INDEX;
        sendMakeCallMsg(userid, type);
    }

    private void on_http_web_hangup() {
        HttpWebResponse.currentStatus = HttpWebResponse.HAND_UP_INDEX;
        HandlerUtil.sendMessage(mHandler, What.WHAT_HANGUP_CALL, HANDUP_ALL);
    }

    private void on_http_web_answer(int type) {
        // With no current call the status goes back to NONE. Type 0 or 1 is written straight into
        // the media type preference before answering; any other type sets status 6 and hangs up
        // every call, since the message carries no call id.
        int callId = PBXProxy.getInstance().getCurrentCallId();
        if (callId >= 0) {
            if (type == 0 || type == 1) {
                PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, type);
                HandlerUtil.sendMessage(mHandler, What.WHAT_ANSWER_CALL, callId);
            } else {
                HttpWebResponse.currentStatus = 6;
                HandlerUtil.sendMessage(mHandler, What.WHAT_HANGUP_CALL);
            }
        } else {
            HttpWebResponse.currentStatus = HttpWebResponse.NONE;
        }
    }

    private class HomeBroadcastReceiver extends BroadcastReceiver {
        /**
         * Routes the PBX callback actions to the matching callback method; the update-version
         * action starts a version check on a background thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && !TextUtils.isEmpty(intent.getAction())) {
                MarketLog.w(TAG, "HomeBroadcastReceiver onReceive action: " + intent.getAction());
                if ("com.lanvazo.pbx.action.ACTION_ON_MAKE_CALL_COMPLETED".equals(intent.getAction())) {
                    on_make_call_completed();
                } else if ("com.lanvazo.pbx.action.ACTION_ON_REMOTE_CONTROL".equals(intent.getAction())) {
                    String fromUser = intent.getStringExtra("com.lanvazo.pbx.extra.EXTRA_ON_REMOTE_CONTROL_FROM_USER");
                    String command = intent.getStringExtra("com.lanvazo.pbx.extra.EXTRA_ON_REMOTE_CONTROL_COMMAND");
                    String radomId = intent.getStringExtra("com.lanvazo.pbx.extra.EXTRA_ON_REMOTE_CONTROL_RANDOM_ID");
                    on_remote_control(fromUser, command, radomId);
                } else if ("com.lanvazo.pbx.action.ACTION_ON_BOX_REMOTE_CONTROL".equals(intent.getAction())) {
                    String msgContent = intent.getStringExtra("com.lanvazo.pbx.extra.EXTRA_ON_BOX_REMOTE_CONTROL_MSG_CONTENT");
                    on_box_remote_control(msgContent);
                } else if ("com.lanvazo.pbx.action.ACTION_ON_CONFERENCE_NOTIFY".equals(intent.getAction())) {
                    // The conference message arrives as a serialized extra and is cast back to
                    // EasiioMessage.
                    EasiioMessage message = (EasiioMessage) intent.getExtras().get("com.lanvazo.pbx.extra.EXTRA_ON_CONFERENCE_NOTIFY_MESSAGE");
                    on_conference_notify(message);
                } else if ("com.beldavio.android.action.ACTION_ON_UPDATE_VERSION".equals(intent.getAction())) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            checkNewVersion();
                        }
                    }).start();
                }
            }
        }
    }

    @Override
    public void on_make_call_completed() {
    }

    @Override
    public void on_box_remote_control(String msgContent) {
        LogUtil.d(TAG, "on_box_remote_control : " + "msg_content: " + msgContent);
        HandlerUtil.sendMessage(mHandler, What.WHAT_BOX_REMOTE_CONTROL, msgContent);
    }

    @Override
    public void on_remote_control(String fromUser, String command, String radomId) {
        LogUtil.d(TAG, "on_remote_control : " + "fromUser : " + fromUser + ", command = " + command);
        if (TextUtils.isEmpty(command)) {
            return;
        }
        if (command.equals("remote_control_bind_conf")) {
            if (TextUtils.isEmpty(fromUser)) {
                return;
            }
            if (isBindedUser(fromUser, radomId)) {// 点击确定或取消进行绑定关系
                PBXProxy.getInstance().postEvent(new AddDialogEvent(MonitorCallBindDialog.newInstance(fromUser)));
                return;
            }
        }

        if (!radomId.equals(mCurrentCallRadomId) && !isBindedUser(fromUser, radomId)) {
            return;
        }

        // Layout commands become indexes 1 to 10 for setLayout(int), key commands become injected
        // key codes, and the mode commands become MCU layouts 0 to 7.
        if (command.equals("remote_control_stop_conf")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_HANGUP_CALL);
        } else if (command.equals("remote_control_switch_main_camera")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_SWITCH_MAIN_CAMERA);
        } else if (command.equals("remote_control_layout_full_main")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_UPDATE_VIEW, 1);
        } else if (command.equals("remote_control_layout_full_mpreview")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_UPDATE_VIEW, 2);
        } else if (command.equals("remote_control_layout_full_spreview")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_UPDATE_VIEW, 3);
        } else if (command.equals("remote_control_layout_full_slides")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_UPDATE_VIEW, 4);
        } else if (command.equals("remote_control_layout_big_main_small_mpreview")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_UPDATE_VIEW, 5);
        } else if (command.equals("remote_control_layout_big_slides_small_spreview")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_UPDATE_VIEW, 6);
        } else if (command.equals("remote_control_layout_big_spreview_small_slides")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_UPDATE_VIEW, 7);
        } else if (command.equals("remote_control_layout_main_and_mpreview")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_UPDATE_VIEW, 8);
        } else if (command.equals("remote_control_layout_main_and_slides")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_UPDATE_VIEW, 9);
        } else if (command.equals("remote_control_layout_spreview_and_slides")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_UPDATE_VIEW, 10);
        } else if (command.equals("remote_control_ok")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_DPAD_CENTER);
        } else if (command.equals("remote_control_back")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_BACK);
        } else if (command.equals("remote_control_move_up")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        } else if (command.equals("remote_control_move_down")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
        } else if (command.equals("remote_control_move_left")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
        } else if (command.equals("remote_control_move_right")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT);
        } else if (command.equals("remote_control_digit_0")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_0);
        } else if (command.equals("remote_control_digit_1")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_1);
        } else if (command.equals("remote_control_digit_2")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_2);
        } else if (command.equals("remote_control_digit_3")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_3);
        } else if (command.equals("remote_control_digit_4")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_4);
        } else if (command.equals("remote_control_digit_5")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_5);
        } else if (command.equals("remote_control_digit_6")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_6);
        } else if (command.equals("remote_control_digit_7")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_7);
        } else if (command.equals("remote_control_digit_8")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_8);
        } else if (command.equals("remote_control_digit_9")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_9);
        } else if (command.equals("remote_control_digit_star")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_STAR);
        } else if (command.equals("remote_control_digit_pound")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_ON_KEY_DOWN, KeyEvent.KEYCODE_POUND);
        } else if (command.equals("remote_control_mute")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_MUTE);
        } else if (command.equals("remote_control_unmute")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_UNMUTE);
        } else if (command.equals("remote_control_volume_up")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_VOLUME_UP);
        } else if (command.equals("remote_control_volume_down")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_VOLUME_DOWN);
        } else if (command.equals("remote_control_layout_mode_0")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_SET_MCU_LAYOUT, 0);
        } else if (command.equals("remote_control_layout_mode_1")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_SET_MCU_LAYOUT, 1);
        } else if (command.equals("remote_control_layout_mode_2")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_SET_MCU_LAYOUT, 2);
        } else if (command.equals("remote_control_layout_mode_3")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_SET_MCU_LAYOUT, 3);
        } else if (command.equals("remote_control_layout_mode_4")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_SET_MCU_LAYOUT, 4);
        } else if (command.equals("remote_control_layout_mode_5")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_SET_MCU_LAYOUT, 5);
        } else if (command.equals("remote_control_layout_mode_6")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_SET_MCU_LAYOUT, 6);
        } else if (command.equals("remote_control_layout_mode_7")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_REMOTE_CONTROL_SET_MCU_LAYOUT, 7);
        } else if (command.equals("remote_control_monitor_up")) {
            // Camera rotation commands are carried out directly on the receiver's thread, in steps
            // of 10, instead of going through the handler.
            McuLayoutUtil.rotateCamera(0, 10);
        } else if (command.equals("remote_control_monitor_down")) {
            McuLayoutUtil.rotateCamera(0, -10);
        } else if (command.equals("remote_control_monitor_left")) {
            McuLayoutUtil.rotateCamera(-10, 0);
        } else if (command.equals("remote_control_monitor_right")) {
            McuLayoutUtil.rotateCamera(10, 0);
        }
    }

    @Override
    public void on_conference_notify(EasiioMessage message) {
        // A blank sender is filled from the message's remote contact. The bean is posted even when
        // parsing returned null, and the handler checks it.
        if (message != null) {
            MessageJSONBean bean = MessageJSONUtils.readMessageJSON(message.message_body);
            DevLog.d(TAG, "on_conference_notify bean : " + bean);
            if (bean != null) {
                if (TextUtils.isEmpty(bean.from_user_id)) {
                    bean.from_user_id = message.remote_contact;
                }
            }
            HandlerUtil.sendMessage(mHandler, What.WHAT_CONFERENCE_UPDATE_NOTIFY, bean);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(OnCallStateChangedEvent event) {
        if (TextUtils.equals(event.getCallState(), "confirmed")) {
            if (checkLocalMonitor()) {
                HandlerUtil.sendMessage(mHandler, What.WHAT_START_LOCAL_MONITOR);
            } else {
                if (!isFirstCall) {
                    isFirstCall = true;
                    AppConstants.MulCall.firstCallId = event.getCallId();
                }
                HandlerUtil.sendMessage(mHandler, What.WHAT_CONFIRM_CALL);
            }
        } else if (TextUtils.equals(event.getCallState(), "confirmedByChild")) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_CONFIRM_CHILD_CALL);
        } else if (TextUtils.equals(event.getCallState(), "disconnected")) {
            HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_DISCONNECT_CALL, event.getCallId(), 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MakeCallEvent event) {
        // The media type is stored before queueing, because makeCall and its delayed dial read it
        // from preferences rather than from the event.
        PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, event.getMediaType().getValue());
        HandlerUtil.sendMessage(mHandler, What.WHAT_MAKE_CALL, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(AnswerCallEvent event) {
        PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, event.getMediaType().getValue());
        HandlerUtil.sendMessage(mHandler, What.WHAT_ANSWER_CALL, event.getCallId());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(HangupCallEvent event) {
        HandlerUtil.sendMessage(mHandler, What.WHAT_HANGUP_CALL, event.getCallId());
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(SetLayoutEvent event) {
        HandlerUtil.sendMessage(mHandler, What.WHAT_SET_LAYOUT);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowToastEvent event) {
        // A non-negative message id wins over the text; a negative id with empty text shows
        // nothing.
        if (event.getMsgId() < 0 && TextUtils.isEmpty(event.getMsg()))
            return;
        if (event.getMsgId() >= 0) {
            showToast(event.getMsgId(), event.getDuration());
        } else {
            showToast(event.getMsg(), event.getDuration());
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(VideoOrientationChangedEvent event) {
        HandlerUtil.sendMessage(mHandler, What.WHAT_REFRESH_ORIENTATION, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(SetCameraResolutionEvent event) {
        HandlerUtil.sendMessage(mHandler, What.WHAT_SET_CAMERA_RESOLUTION, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AutoTestAnswerEvent event) {
        // The test answer always uses video and the current call id.
        LogUtil.i(TAG, "onAutoTestAnswerEvent");
        PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, MediaType.VIDEO.getValue());
        HandlerUtil.sendMessage(mHandler, What.WHAT_ANSWER_CALL, PBXProxy.getInstance().getCurrentCallId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AutoTestCallEvent event) {
        // The number comes from the stored test setting; with no number set nothing is dialled.
        String number = PreferenceUtil.getString(STRING.AUTO_TEST_CALL_NUMBER);
        if (!TextUtils.isEmpty(number)) {
            LogUtil.i(TAG, "onAutoTestCallEvent");
            sendMakeCallMsg(number, MediaType.VIDEO.getValue());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AutoTestHangUpEvent event) {
        if (ConfApp.isCalling()) {
            LogUtil.i(TAG, "onAutoTestHangUpEvent");
            HandlerUtil.sendMessage(mHandler, What.WHAT_HANGUP_CALL, HANDUP_ALL);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RebuildPreviewSurfaceEvent event) {
        if (mMainSurfaceView != null && mMainSurfaceView.getVisibility() == View.VISIBLE) {
            LogUtil.d(TAG, "onRebuildPreviewSurfaceEvent");
            mMainSurfaceView.setVisibility(View.GONE);
            mMainSurfaceView.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoteMakeCallEvent event) {
        String toNumber = event.getToNumber();
        int type = event.getCallType();
        if (!TextUtils.isEmpty(toNumber)) {
            sendMakeCallMsg(toNumber, type);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RemoteHangupCallEvent event) {
        // The hang-up type is read but not passed on: the message has no obj, so every call is
        // hung up, or the conference one when in a conference.
        event.getHangupType();
        HandlerUtil.sendMessage(mHandler, What.WHAT_HANGUP_CALL);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(GetOnvifDeviceInfoListResult event) {
        if (TextUtils.equals(CHECK_ONVIF_DEVICE_UUID, event.getUuid())) {
            LogUtil.d(TAG, "GetOnvifDeviceInfoListResult");
            final List<String> newOnvifs = event.getInfoList();
            if (newOnvifs != null && newOnvifs.size() != 0) {
                MonitorDAO.getMonitorList(ConfApp.getContext(), new IAsynQueryCallback<MonitorBean>() {
                    @Override
                    public void onQueryComplete(List<MonitorBean> beanList) {
                        boolean isNewOnvif = false;
                        List<String> oldOnvifs = new ArrayList<>();
                        if (beanList != null && beanList.size() != 0) {
                            for (MonitorBean bean : beanList) {
                                oldOnvifs.add(bean.info);
                            }
                            for (String s : newOnvifs) {
                                String info[] = s.split("\\|rtsp:");
                                if (info.length >= 2) {
                                    LogUtil.d(TAG, "onvif: new:" + info[1]);
                                    boolean foundString = false;
                                    for (String info2 : oldOnvifs) {
                                        if (info2.indexOf(info[1], 0) != -1) {
                                            foundString = true;
                                            break;
                                        }
                                    }
                                    if (!foundString) {
                                        LogUtil.d(TAG, "onvif: new:" + info[1] + " old:" + oldOnvifs);
                                        isNewOnvif = true;
                                        break;
                                    }
                                }
                            }
                        } else {
                            LogUtil.d(TAG, "onvif: new:1.0");
                            isNewOnvif = true;
                        }
                        LogUtil.d(TAG, "onvif:\nold: " + oldOnvifs + "\nnew:" + String.valueOf(newOnvifs) + "\n isNewOnvif:" + isNewOnvif);
                        if (isNewOnvif) {
                            ToastUtils.showToast(R.string.monitor_setting_check_new_monitor);
                            final EasiioAlertDialog dialog = DialogUtils
                                    .showEasiioAlertDialog(BeldaVioActivity.this, R.string.monitor_setting_check_new_monitor, R.string.monitor_setting_check_new_monitor_go_to_settings,
                                            new DialogUtils.OnClickConfirmButtonListener() {
                                                @Override
                                                public void onClick() {
                                                    PBXProxy.getInstance().postEvent(
                                                            new ForwardMenuEvent().setAdapterKey(SettingPagerAdapter.getKey()).setFragmentKey(
                                                                    MonitorFragment.getKey()));
                                                }
                                            }, null);
                            if (dialog != null) {
                                // The prompt closes itself after 10 s, from a Timer thread, if it
                                // is still showing.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                }, 10 * 1000);
                            }
                        }
                    }
                });
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindMasterEvent event) {
        PBXProxy.getInstance().postEvent(new AddDialogEvent(BindMasterDialog.newInstance(event)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindMasterResponseEvent event) {
        if (event.isSuccess()) {
            Toast.makeText(this, R.string.call_master_sub_device_toast_bind_master_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.call_master_sub_device_toast_bind_master_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindSubEvent event) {
        PBXProxy.getInstance().postEvent(new AddDialogEvent(BindSubDialog.newInstance(event)));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindSubResponseEvent event) {
        if (event.isSuccess()) {
            Toast.makeText(this, R.string.call_master_sub_device_toast_bind_sub_success, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.call_master_sub_device_toast_bind_sub_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(MasterControlEvent event) {
        // A screen-share request calls back the sender with the SHARE media type, and a make-call
        // request calls the target with video; every other command is ignored.
        switch (event.getCommand()) {
            case "master_control_get_screen_share":
                PBXProxy.getInstance().postEvent(new MakeCallEvent(event.getFromUser(), MediaType.SHARE));
                break;
            default:
                break;
            case "master_control_make_call":
                PBXProxy.getInstance().postEvent(new MakeCallEvent(event.getToUser(), MediaType.VIDEO));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(OnLoginResultEvent event) {
        LogUtil.d(TAG, "OnLoginResultEvent", "isSuccess: " + event.isSuccess(), "resultCode: " + event.getResultCode(), "resultMsg: " + event.getResultMsg());
        // Only queues the success or failure chain; the login itself is started by LoginUtil or
        // PBXProxy elsewhere.
        if (event.isSuccess()) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_LOGIN_SUCCESS);
        } else {
            HandlerUtil.sendMessage(mHandler, What.WHAT_LOGIN_FAILED);
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(OnRegisterStateEvent event) {
        // Only state "200" counts as a successful registration and refreshes the time aliveDetect
        // compares against.
        if (TextUtils.equals(event.getStateCode(), "200")) {
            mLastRegisterTime = System.currentTimeMillis();
        }
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(OnMcuLayoutChangedEvent event) {
        // A layout pushed by the server is applied unless a mode-6 zoom is active or the layout is
        // already the current one.
        if (!mIsMcuControlOn && event.getLayoutMode() != McuLayoutUtil.getMcuLayout()) {
            setMcuLayout(event.getLayoutMode());
        }
    }

    public void resumeFromBreakPoint() {
        String recordDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/oss_record/";
        File recordDir = new File(recordDirectory);
        if (!recordDir.exists()) {
            recordDir.mkdirs();
        }
        ResumableUploadRequest request = new ResumableUploadRequest(GetOssAuthApi.call().getBucketName(), "<objectKey>", "<uploadFilePath>", recordDirectory);
        request.setProgressCallback(new OSSProgressCallback<ResumableUploadRequest>() {
            @Override
            public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
                Log.d("resumableUpload", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
    }

    private void initPjsip() {
        // Login always starts through the auth refresh step; this step exists only to give the
        // chain its first message.
        HandlerUtil.sendMessage(mHandler, What.WHAT_REFRESH_PJSIP_AUTH);
    }

    private void refreshPjsipAuth() {
        // Polls once a second until the PBX service is bound. An existing OK registration skips
        // straight to loginSuccess; with no stored account the login page is opened; otherwise the
        // crash reporter gets the account id and a login is started.
        if (!PBXProxy.getInstance().isPBXServiceConnected()) {
            HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_REFRESH_PJSIP_AUTH, 1000);
        } else {
            if (PreferenceUtil.getInt(INT.REGISTER_STATUS) == EasiioSIP.SipCode.PJSIP_SC_OK.code()) {
                loginSuccess();
            } else {
                MarketLog.w(TAG, "refreshPjsipAuth");
                VideoAudioBean bean = VideoAudioDAO.getVideoAudio(this);
                if (bean == null) {
                    bean = new VideoAudioBean();
                }
                AccountModel account = AccountModel.getCurrentAccount();
                if (account == null) {
                    PBXProxy.getInstance().postEvent(new ForwardMenuEvent().setAdapterKey(LoginPagerAdapter.getKey()).setFragmentKey(AccountFragment.getKey()));
                } else {
                    CrashReport.setUserId(account.getEasiioAccount());
                    LoginUtil.login(account.getEasiioAccount(), account.getEasiioPassword());
                }
            }
        }
    }

    private void loginSuccess() {
        try {
            String userId = AppVariables.getCurrentEasiioId();
            // Tells the stream layer whether the current user id is an Easiio id, as 1 or 0.
            PBXProxy.getInstance().setVideoStreamIsEasiio(UserInfoUtil.isEasiioId(userId) ? 1 : 0);

            int style = PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE)
                    .getInt("com.lanvazo.pbx.preference.PREFERENCE_MONITORING_AUTO_STYLE", 0);
            PBXProxy.getInstance().getService().setMonitoringAutoStyle(style);
            PBXProxy.getInstance().getService().resetRemoteMonitorUser();
            SharedPreferences prefs = ConfApp.getSharedPreferences();
            String value = prefs.getString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", "");
            // The bound-number list is comma separated and empty pieces are skipped; for example
            // "1001,,1002" adds 1001 and 1002.
            String[] numberArray = value.split(",");
            for (String number : numberArray) {
                if (!TextUtils.isEmpty(number)) {
                    PBXProxy.getInstance().getService().addRemoteMonitorUser(number);
                }
            }
            // Disabled monitors are removed first; the RTSP camera list is then rebuilt from the
            // stored monitors with enable == 1.
            MonitorDAO.clearDisabledMonitor(ConfApp.getContext());
            MonitorDAO.getMonitorList(ConfApp.getContext(), new IAsynQueryCallback<MonitorBean>() {
                @Override
                public void onQueryComplete(List<MonitorBean> beanList) {
                    if (beanList != null) {
                        try {
                            PBXProxy.getInstance().getService().resetRtspCamera();
                            for (MonitorBean bean : beanList) {
                                if (bean.enable == 1) {
                                    PBXProxy.getInstance().getService().addRtspCamera(bean.info);
                                }
                            }
                        } catch (Throwable e) {
                            LogUtil.w(TAG, "loginSuccess getMonitorList error", e);
                        }
                    }
                }
            });
            CompanyAPI.syncCompanyUser(this);
            // ONVIF discovery runs 5 s after the first login only: the relogin flag is set right
            // after, so later logins skip it.
            if (!ConfApp.isRelogin()) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PBXService.getInstance().getOnvifDeviceInfoList(CHECK_ONVIF_DEVICE_UUID);
                    }
                }, 5 * 1000);
            }
            ConfApp.setRelogin(true);

            LogUtil.w(TAG, "<test>loginSuccess", PBXProxy.getInstance().getCurrentUserBean().org_id, PBXProxy.getInstance().getCurrentUserBean().id,
                    PBXProxy.getInstance().getCurrentUserBean().video_expiration, PBXProxy.getInstance().getCurrentUserBean().image_expiration);

            // The toast, menu reset and preview start happen once per successful login;
            // loginFailed clears the flag.
            if (!mIsLogined) {
                mIsLogined = true;
                showToast(R.string.login_success, Toast.LENGTH_SHORT);
                PBXProxy.getInstance().postEvent(new ResetMenuEvent());
                HandlerUtil.sendMessage(mHandler, What.WHAT_START_PREVIEW);
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "loginSuccess error", e);
        }
    }

    /**
     * Cleared by loginFailed and set by loginSuccess; the delayed retry in loginFailed runs only
     * while it stays false.
     */
    private boolean mIsLogined = false;
    /**
     * Time of the last "200" registration event, 0 until one arrives.
     */
    private long mLastRegisterTime = 0;

    private void loginFailed() {
        // The first failure waits 30 s and shows a toast; once the relogin flag is set, each later
        // failure waits 60 s. The retry is skipped if a login succeeded meanwhile, and nothing is
        // retried without a stored account.
        try {
            long delayed = 30 * 1000;
            if (ConfApp.isRelogin()) {
                delayed += delayed;
            } else {
                showToast(R.string.login_failed, Toast.LENGTH_SHORT);
                ConfApp.setRelogin(true);
            }
            mIsLogined = false;
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mIsLogined) {
                        AccountModel account = AccountModel.getCurrentAccount();
                        if (account != null) {
                            PBXProxy.getInstance().loginAccount(account.getEasiioAccount(), account.getEasiioPassword());
                        }
                    }
                }
            }, delayed);
        } catch (Throwable e) {
            LogUtil.w(TAG, "loginFailed error", e);
        }
    }

    private boolean checkLocalMonitor() {
        // True only when a local monitor number is saved and was saved less than 30 s ago; for
        // example a number saved at time t counts at t + 20 s but not at t + 40 s.
        String number = PreferenceUtil.getSharedPreferences().getString("com.beldavio.android.preference.PREFERENCE_LOCAL_MONITOR_NUMBER", null);
        long time = PreferenceUtil.getSharedPreferences().getLong("com.beldavio.android.preference.PREFERENCE_LOCAL_MONITOR_TIME", 0);
        return !TextUtils.isEmpty(number) && time + 30 * 1000 > System.currentTimeMillis();
    }

    private void refreshOrientation() {
    }

    private void setCameraResolution(SetCameraResolutionEvent event) {
        // The preview is paused before the size changes, the layout is rebuilt for the new size,
        // and the choice is saved to the settings.
        PBXProxy.getInstance().pausePreview();
        PBXProxy.getInstance().setPreviewSize(event.getWidth(), event.getHeight());
        LogUtil.d(TAG, "setCameraResolution resetLayout");
        LayoutUtil.resetLayout(mMainSurfaceView);
        VideoAudioUtils.updateVideoResolution(this, event.getWidth(), event.getHeight());
    }

    private void setMcuLayout(int mode) {
        // A layout different from the last tap mode drops any mode-6 zoom. Modes 5, 6 and 7 become
        // the new tap mode, and every other mode disables tap control. The layout is applied and
        // announced in every case, for example mode 6 from a remote command while in mode 5 sets
        // the tap mode to 6.
        if (mMcuControlMode != mode) {
            mIsMcuControlOn = false;
            switch (mode) {
                case 5:
                case 6:
                case 7:
                    mMcuControlMode = mode;
                    break;
                default:
                    mMcuControlMode = -1;
                    break;
            }
        }
        McuLayoutUtil.setMcuLayout(mode);
        PBXProxy.getInstance().postEvent(new NotifyMcuLayoutEvent().setLayoutMode(mode));
    }

    private void hangupCall(int callId) {
        // The disconnect step is queued at once, without waiting for the PJSIP event; when that
        // event arrives later, disconnectCall finds the app no longer calling and does nothing.
        LogUtil.i(TAG, "processing hangupCall", callId);
        if (callId == HANDUP_ALL) {
            PBXProxy.getInstance().hangupAllCall();
            HandlerUtil.sendMessage(mHandler, What.WHAT_DISCONNECT_CALL, HANDUP_ALL);
        } else {
            PBXProxy.getInstance().hangupCall(callId);
            HandlerUtil.sendMessage(mHandler, What.WHAT_DISCONNECT_CALL, callId);
        }
        ConfApp.CONF_TYPE = -1;
    }

    private void initCall() {
        // Only Easiio-id users send the orientation notice.
        if (UserInfoUtil.isEasiioId(AppVariables.getCurrentEasiioId())) {
            PBXProxy.getInstance().notifyScreenOrientationChanged(PBXProxy.getInstance().getCurrentCallId(), 1);
        }
    }

    private void confirmCall() {
        // Runs only while a call is being prepared, so repeated confirmed events after the first
        // are ignored. With an ONVIF camera, the first camera's RTSP stream is sent as the call's
        // video.
        if (!mIsPreparingCall) {
            LogUtil.i(TAG, "processing confirmCall: already confirmed");
        } else {
            LogUtil.i(TAG, "processing confirmCall");
            if (PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.ONVIF.getValue()) {
                List<String> rtspUrlList = OnvifCameraUtil.getInfoList();
                if (rtspUrlList.size() > 0) {
                    LogUtil.i(TAG, "processing confirmCall, starting startOnvifVideoStream");
                    PBXProxy.getInstance().getService().startOnvifVideoStream(PBXProxy.getInstance().getCurrentCallId(), OnvifCameraUtil.getRtspUrl(rtspUrlList.get(0)));
                }
            }

            PBXProxy.getInstance().sendUserData(PBXProxy.getInstance().getCurrentCallId(), UserDataType.TYPE_ORIENTATION_CHANGED, 0, "landscape".length(), "landscape");
            PBXProxy.getInstance().startSendKeyFrame(PBXProxy.getInstance().getCurrentCallId());
            if (UserInfoUtil.isEasiioId(AppVariables.getCurrentEasiioId())) {
                PBXProxy.getInstance().notifyScreenOrientationChanged(PBXProxy.getInstance().getCurrentCallId(), 1);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ConfApp.isCalling()) {
                            PBXProxy.getInstance().notifyScreenOrientationChanged(PBXProxy.getInstance().getCurrentCallId(), 1);
                        }
                    }
                }, 1 * 1000);
            }
            // Cleared before the rest of the setup, so a second WHAT_CONFIRM_CALL queued by
            // answerCall or the state event finds nothing left to do.
            mIsPreparingCall = false;
            if (isConfInvite) {
                initConferenceForInvite();
                isConfInvite = false;
            }
            HttpWebResponse.currentStatus = HttpWebResponse.IN_CALL_INDEX;
            int confirmedCalls = 0;
            List<CallInfo> calls = PBXProxy.getInstance().getCallInfoList();
            for (CallInfo call : calls) {
                if (call.getAcceptTime() > 0) {
                    confirmedCalls++;
                }
            }
            // Fewer than two accepted calls means this is the first call being set up. BFCP
            // restarts, the key-frame loop and the video layout are applied only then, not when a
            // further caller joins.
            if (confirmedCalls < 2) {
                HandlerUtil.sendMessage(mHandler, What.WHAT_RESTART_BFCP);

                mRefreshCallCount = 0;
                HandlerUtil.sendMessage(mHandler, What.WHAT_REFRESH_CALL);

                if (PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE) != MediaType.AUDIO.getValue()) {
                    // True when the camera type preference equals the LOCAL ordinal; that case
                    // uses monitor layout 1 instead of 0.
                    boolean muteSelfVideo = PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.LOCAL.ordinal() ? true : false;
                    String bindUser = PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE)
                            .getString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", null);
                    // A bound number calling with the "remote_monitor" header has the current MCU
                    // layout saved for restoring in disconnectCall and gets layout 7 with monitor
                    // layout 0. Other bound calls, and single calls from anyone else, get layout
                    // 0.
                    if (PreferenceUtil.getInt(INT.IS_MONITOR_CALL_ENABLED) == 1 && !TextUtils.isEmpty(bindUser)
                            && Arrays.asList(bindUser.split(",")).contains(mFromNumber)) {
                        CallInfo currentCall = PBXProxy.getInstance().getCurrentCallInfo();
                        if (currentCall != null && "remote_monitor".equals(currentCall.getHeaderValue())) {
                            mMcuLayoutIndex = McuLayoutUtil.getMcuLayout();
                            setMcuLayout(7);
                            McuLayoutUtil.setMonitorLayout(0);
                        } else {
                            setMcuLayout(0);
                            McuLayoutUtil.setMonitorLayout(muteSelfVideo ? 1 : 0);
                        }
                    } else if (PBXProxy.getInstance().getCallInfoList().size() < 2) {
                        setMcuLayout(0);
                        McuLayoutUtil.setMonitorLayout(muteSelfVideo ? 1 : 0);
                    }

                    HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_SET_LAYOUT, 1000);
                }
            }
            CallInfo currentCall = PBXProxy.getInstance().getCurrentCallInfo();
            if (currentCall != null) {
                // A header naming a view camera switches the local camera type to ONVIF, with the
                // preview paused first.
                int index = CallHeader.getViewCamera(currentCall.getHeaderValue());
                if (index >= 0) {
                    PBXProxy.getInstance().pausePreview();
                    PBXProxy.getInstance().setCameraType(CameraType.ONVIF);
                }
            }

            // After 3 s the speaker is toggled if the stored preference says it should be on, and
            // the saved mic level is applied again.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (AppPreferenceUtil.getInt(IntPreference.IS_SPEAKER_ON) == 1) {
                        PBXProxy.getInstance().toggleSpeaker();
                    }
                    VoipUtil.setMicLevel(VoipUtil.getMicLevel());
                }
            }, 3000);

            // The echo cancellation delay comes from the app preferences, 0 if unset.
            PBXProxy.getInstance().getService().setEchoCancellationDelay(ConfApp.getSharedPreferences().getInt("com.beldavio.android.preference.PREFERENCE_ECHO_CANCELLATION_VALUE", 0));
            if (PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE) != MediaType.AUDIO.getValue()) {
            }
        }
    }

    private void initConferenceForInvite() {
        // On a successful sync the user is marked as in a joined conference, the member popup is
        // built and the group uuid is stored; a failed sync leaves the call as a plain call.
        if (mConferenceBean != null) {
            ConferenceNewAPI.syncConferenceInfoAndMember(this, mConferenceBean.group_uuid, new ConferenceNewAPI.OnConferenceSyncResponseListener() {

                @Override
                public void onConferenceSyncResponse(boolean result) {
                    if (result) {
                        ConfApp.isInConference = true;//修改为true，会议已开始
                        initPopupWindow();
                        ConfApp.CONF_TYPE = ConfApp.CONF_TYPE_JOIN;
                        mGroup_uuid = mConferenceBean.group_uuid;
                    }
                }
            });
        }
    }

    private void confirmChildCall() {
        // A child call is answered with video only while a call is still being prepared.
        MarketLog.i(TAG, "processing confirmChildCall");
        if (mIsPreparingCall) {
            PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, MediaType.VIDEO.getValue());
            HandlerUtil.sendMessage(mHandler, What.WHAT_ANSWER_CALL, PBXProxy.getInstance().getCurrentCallId());
        }
    }

    private void disconnectCall(int callId) {
        // Only runs while calling. When one call drops and another remains, only the preparing
        // flag is cleared and the call state is kept; for example, ending call 3 of two calls
        // returns early. Otherwise all call state, MCU control, the record and live bars and the
        // web status are reset, the preview restarts and registration is refreshed 2 s later.
        if (ConfApp.isCalling()) {
            MarketLog.i(TAG, "processing disconnectCall");
            if (callId != HANDUP_ALL) {
                CallInfo callInfo = null;

                List<CallInfo> callInfos = PBXProxy.getInstance().getCallInfoList();
                for (CallInfo call : callInfos) {
                    if (call.getCallId() != callId) {
                        callInfo = call;
                        break;
                    }
                }
                if (callInfo != null) {
                    mIsPreparingCall = false;
                    return;
                }
            } else {
                PBXProxy.getInstance().pausePreview();
            }

            ConfApp.setIsCalling(false);
            mIsMcuControlOn = false;
            mMcuControlMode = -1;
            AppConstants.MulCall.isMcuAutoSwitch = true;
            AppConstants.MulCall.mulCallModeIndex = 0;
            // Restores the layout saved when a remote-monitor call forced layout 7.
            if (mMcuLayoutIndex >= 0) {
                setMcuLayout(mMcuLayoutIndex);
                mMcuLayoutIndex = -1;
            }
            mRecordLayout.setVisibility(View.GONE);
            initRecordLayout();
            mLiveLayout.setVisibility(View.GONE);
            AppConstants.MulCall.isMute = false;
            isFirstCall = false;

            mIsPreparingCall = false;
            HttpWebResponse.currentStatus = HttpWebResponse.NONE;
            PBXProxy.getInstance().ringtoneStop();
            HandlerUtil.sendMessage(mHandler, What.WHAT_STOP_PREVIEW);
            LogUtil.d(TAG, "disconnectCall resetLayout");
            LayoutUtil.resetLayout(mMainSurfaceView);
            LogUtil.d(TAG, "disconnectCall WHAT_START_PREVIEW");
            HandlerUtil.sendMessage(mHandler, What.WHAT_START_PREVIEW);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PBXProxy.getInstance().refreshPjsipRegisterState();
                }
            }, 2000);
        }
    }

    /**
     * Reset to 0 by confirmCall; refreshCall counts up to 5.
     */
    private int mRefreshCallCount = 0;

    private void refreshCall() {
        // While calling, each run asks for a key frame, and runs with a count below 5 also send
        // the orientation notice and schedule the next run 1 s later. From a reset to 0 this gives
        // six key-frame requests and five notices over about five seconds.
        mHandler.removeMessages(What.WHAT_REFRESH_CALL.what());
        if (ConfApp.isCalling()) {
            LogUtil.d(TAG, "refreshCall");
            PBXProxy.getInstance().startSendKeyFrame(PBXProxy.getInstance().getCurrentCallId());
            if (mRefreshCallCount < 5) {
                mRefreshCallCount++;
                if (UserInfoUtil.isEasiioId(AppVariables.getCurrentEasiioId())) {
                    LogUtil.d(TAG, "refreshCall", "notifyScreenOrientationChanged");
                    PBXProxy.getInstance().notifyScreenOrientationChanged(PBXProxy.getInstance().getCurrentCallId(), 1);
                }
                HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_REFRESH_CALL, 1000);
            }
        }
    }

    private void restartBfcp() {
        // Retried every 15 s until BFCP reports running, the call ends or BFCP is disabled.
        if (ConfApp.isCalling() && PreferenceUtil.getInt(INT.IS_BFCP_ENABLED) != 0) {
            if (ConfApp.isBfcpRunning()) {
                MarketLog.i(TAG, "processing restartBfcp: bfcp is running");
            } else {
                MarketLog.i(TAG, "processing restartBfcp: haven't receive response yet");
                PBXProxy.getInstance().restartBfcpThread();
                HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_RESTART_BFCP, DELAY_TIME_RESTART_BFCP);
            }
        }
    }

    private void stopPreview() {
        // Cancels pending preview runs and pauses the camera, then schedules a new run 1 s later,
        // so a stop here is a restart unless the activity is paused or a call is being prepared by
        // then.
        mHandler.removeMessages(What.WHAT_RUN_PREVIEW.what());
        mHandler.removeMessages(What.WHAT_START_PREVIEW.what());
        PBXProxy.getInstance().pausePreview();
        HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_RUN_PREVIEW, 1000);
    }

    private void runPreview() {
        // Loops every 2 s while not paused; each tick asks startPreview to start the camera, and
        // startPreview returns early while a call is being prepared or the camera is already
        // running.
        if (!mIsPaused) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_START_PREVIEW);
            HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_RUN_PREVIEW, RUN_PREVIEW_DELAYED);
        }
    }

    private void startPreview() {
        try {
            // Nothing starts while a call is being prepared or the camera is already running. For
            // ONVIF cameras a logged-in user is needed, the first attempt only records its time,
            // and later attempts return until 5 s have passed; for example, first at t, ticks at t
            // + 2 and t + 4 return, and t + 6 starts.
            if (!mIsPreparingCall && PreferenceUtil.getInt(INT.CAMERA_STATE) != CameraState.START.getValue()) {
                if (PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.ONVIF.getValue()) {
                    if (TextUtils.isEmpty(AppVariables.getCurrentEasiioId())) {
                        mFirstPreviewTime = -1;
                        return;
                    }
                    if (mFirstPreviewTime < 0) {
                        mFirstPreviewTime = System.currentTimeMillis();
                        return;
                    }
                    if (System.currentTimeMillis() - 5000 < mFirstPreviewTime) {
                        return;
                    }
                } else {
                    if (mFirstPreviewTime < 0) {
                        mFirstPreviewTime = System.currentTimeMillis();
                    }
                }

                if (mIsFirstPreview) {
                    // The stored video settings are applied once, when a bean exists. Empty codec
                    // priorities become "100", and if both are "0" H.264 gets "200" and VP8 "100";
                    // changed values are saved and pushed to PJSIP.
                    VideoAudioBean bean = VideoAudioDAO.getVideoAudio(this);
                    if (bean != null) {
                        mIsFirstPreview = false;
                        PBXProxy.getInstance().pausePreview();
                        PBXProxy.getInstance().setPreviewSize(SettingsUtils.VideoResolution.get(bean.video_resolution).getWidth(),
                                SettingsUtils.VideoResolution.get(bean.video_resolution).getHeight());
                        PBXProxy.getInstance().getService().setVideoSkipFrames(SettingsUtils.VideoFPS.get(bean.video_fps).getFPS());
                        boolean update = false;
                        if (TextUtils.isEmpty(bean.h264_priority)) {
                            update = true;
                            bean.h264_priority = "100";
                        }
                        if (TextUtils.isEmpty(bean.vp8_priority)) {
                            update = true;
                            bean.vp8_priority = "100";
                        }
                        if ("0".equals(bean.h264_priority) && "0".equals(bean.vp8_priority)) {
                            update = true;
                            bean.h264_priority = "200";
                            bean.vp8_priority = "100";
                        }
                        LogUtil.d(TAG, "startPreview resetLayout");
                        LayoutUtil.resetLayout(mMainSurfaceView);
                        if (update) {
                            VideoAudioDAO.saveVideoAudio(this, bean);
                            VideoAudioUtils.updatePJSIPVideoCodec(this);
                        }
                    }
                }
                LogUtil.i(TAG, "startPreview");
                PBXProxy.getInstance().startPreview();
            }
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "startPreview error", t);
        }
    }

    private void newCameraDetected() {
        DialogUtils.showEasiioAlertDialog(this, R.string.new_camera_detected_title, R.string.new_camera_detected_msg, new DialogUtils.OnClickConfirmButtonListener() {
            @Override
            public void onClick() {
                PBXProxy.getInstance().pausePreview();
                // On confirm the camera index becomes the last camera the platform reports.
                PBXProxy.getInstance().setCameraIndex(Camera.getNumberOfCameras() - 1);
            }
        }, null);
    }

    private void switchMainCamera() {
    }

    private void incomingCall() {
        // Handles only intents flagged as incoming calls. The media type comes from the intent
        // (video by default), the caller from the contact URI or the raw contact, and a history
        // row is written.
        Intent intent = getIntent();
        if (intent != null && intent.getBooleanExtra("com.beldavio.android.extra.EXTRA_IS_INCOMING_CALL", false)) {
            ConfApp.setIsCalling(true);
            if (!PBXProxy.getInstance().getService().isCallConnected()) {
                stopPreview();
            }
            String contact = intent.getStringExtra("com.beldavio.android.extra.EXTRA_INCOMING_CALL_CONTACT");
            PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE,
                    intent.getIntExtra("com.beldavio.android.extra.EXTRA_INCOMING_CALL_HAS_VIDEO", MediaType.VIDEO.getValue()));
            mFromNumber = UserInfoUtil.getUserFromContactUri(contact);
            if (TextUtils.isEmpty(mFromNumber)) {
                mFromNumber = contact;
            }
            MarketLog.i(TAG, "processing incomingCall: " + mFromNumber + " hasVideo: " + PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE));
            HistoryBean history = new HistoryBean();
            history.partner_contact = mFromNumber;
            history.create_time = System.currentTimeMillis();
            // Kept so answerCall can update the type of this same history row.
            mStartTime = history.create_time;
            if (PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE) == MediaType.AUDIO.getValue()) {
                history.type = 1;
            } else {
                history.type = 21;
            }
            HistoryDAO.saveHistory(this, history.type, history.partner_contact, history.create_time, 0);

            String bindUser = PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE)
                    .getString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", null);
            // With fewer than two calls, monitor calls enabled and the caller in the bound list,
            // the call is answered after 1 s; an exact match is needed, so "1001,1002" matches
            // 1001 but not 100. A "remote_monitor" call also queues the bind message after 5 s and
            // shows no dialog.
            if (PBXProxy.getInstance().getCallInfoList().size() < 2 && PreferenceUtil.getInt(INT.IS_MONITOR_CALL_ENABLED) == 1 && !TextUtils.isEmpty(bindUser)
                    && Arrays.asList(bindUser.split(",")).contains(mFromNumber)) {
                HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_ANSWER_CALL, PBXProxy.getInstance().getCurrentCallId(), 1000);
                CallInfo currentCall = PBXProxy.getInstance().getCurrentCallInfo();
                if (currentCall != null && "remote_monitor".equals(currentCall.getHeaderValue())) {
                    HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_SEND_BIND_MESSAGE, 5000);
                    return;
                }
            }

            // A video call whose header names a view camera is answered automatically after 1 s;
            // all other calls show the incoming-call dialog.
            if (PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE) != MediaType.AUDIO.getValue()) {
                CallInfo callInfo = PBXProxy.getInstance().getCurrentCallInfo();
                if (callInfo != null && CallHeader.getViewCamera(callInfo.getHeaderValue()) >= 0) {
                    HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_ANSWER_CALL, PBXProxy.getInstance().getCurrentCallId(), 1000);
                    return;
                }
            }

            PBXProxy.getInstance().postEvent(new AddDialogEvent(IncomingCallDialog.newInstance(PBXProxy.getInstance().getCurrentCallInfo())));
        }
    }

    public void sendMakeCallMsg(String number, int callType) {
        // An empty number is only logged; otherwise the media type is saved before the call is
        // queued, as makeCall reads it from preferences.
        if (TextUtils.isEmpty(number)) {
            MarketLog.d(TAG, "sendMakeCallMsg: try to call a null number");
        } else {
            PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, callType);
            HandlerUtil.sendMessage(mHandler, What.WHAT_MAKE_CALL, new MakeCallEvent(number, MediaType.getByValue(callType)));
        }
    }

    private void makeCall(final MakeCallEvent event) {
        // Requires an OK registration, a number and a reachable network. The number "11111" opens
        // the auto-test dialog instead of dialling, and a live call to the same contact makes the
        // new request a no-op.
        int newStatus = PBXProxy.getInstance().getPJSIPRegisterStateCode();
        if (newStatus != EasiioSIP.SipCode.PJSIP_SC_OK.code()) {
            showToast(R.string.easiio_conf_prompt_call, Toast.LENGTH_SHORT);
        } else if (TextUtils.isEmpty(event.getNumber())) {
        } else if ("11111".equals(event.getNumber())) {
            PBXProxy.getInstance().postEvent(new AddDialogEvent(AutoTestDialog.newInstance()));
        } else if (!NetworkUtils.isEasiioAvailable(this)) {
            showToast(R.string.network_not_available, Toast.LENGTH_SHORT);
        } else {
            List<CallInfo> callInfoList = PBXProxy.getInstance().getCallInfoList();
            for (CallInfo callInfo : callInfoList) {
                if (callInfo.isAlive() && TextUtils.equals(event.getNumber(), callInfo.getPartnerContact())) {
                    return;
                }
            }

            // Calling, the outgoing dialog, the preparing flag and the preview pause are set
            // before the dial, so the preview loop and incoming flows see a call in progress.
            ConfApp.setIsCalling(true);
            PBXProxy.getInstance().postEvent(new AddDialogEvent(OutgoingCallDialog.newInstance(event.getNumber())));

            boolean isP2P = false;
            if (PreferenceUtil.getInt(INT.IS_P2P_ENABLED) == 1) {
                isP2P = true;
            }
            MarketLog.i(TAG, "processing makeCall: " + event.getNumber() + " hasVideo: " + PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE));
            mIsPreparingCall = true;
            stopPreview();
            long startTime = System.currentTimeMillis();
            HistoryDAO.saveHistory(ConfApp.getContextEasiio(), PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE) == MediaType.AUDIO.getValue() ? 3
                    : 23, event.getNumber(), startTime, 0);

            // The dial waits 1 s, or 2 s with P2P so the NAT lookup has time to answer. For
            // example a reply of 5 within 2 s is used, a negative reply keeps 8, and a later reply
            // does not affect this call.
            long delayTime = 1000;
            if (!isP2P) {
                mNat = 0;
            } else {
                mNat = 8;
                delayTime = 2000;
                UserInfoAPI.getNat(this, event.getNumber(), new IResponseListener() {
                    @Override
                    public void onResponse(boolean isSuccess, ConfResponse response) {
                        if (isSuccess) {
                            MarketLog.w(TAG, "Get nat success, code = " + response.result_code);
                            mNat = response.result_code < 0 ? 8 : response.result_code;
                        }
                    }
                });
            }
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {// 发起通话
                    final int mediaType = PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE);
                    // Screen-share calls are placed as video calls with the desktop_share header;
                    // every other type is dialled with the stored type.
                    if (mediaType == MediaType.SHARE.getValue()) {
                        PBXProxy.getInstance().makeCallWithHeader(event.getNumber(), "X-Easiio-Info",
                                "desktop_share", MediaType.VIDEO.getValue(), mNat);
                    } else {
                        PBXProxy.getInstance().makeCall(event.getNumber(), mediaType, mNat);
                    }
                    HandlerUtil.sendMessage(mHandler, What.WHAT_INIT_CALL);
                }
            }, delayTime);
        }
    }

    private void answerCall(int callId) {
        // Without MCU, a second call triggers a relayout. The answer uses the stored media type,
        // the history row found by mStartTime becomes an answered audio or video entry, and the
        // confirm step follows 1 s later.
        if (PreferenceUtil.getInt(INT.IS_MCU_ENABLED) == 0 && PBXProxy.getInstance().getCallInfoList().size() > 1) {
            HandlerUtil.sendMessage(mHandler, What.WHAT_SET_LAYOUT);
        }
        LogUtil.i(TAG, "processing answerCall: " + mFromNumber + " hasVideo: " + PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE));
        PBXProxy.getInstance().doAnswer(callId, 1000, PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE));
        HistoryDAO.updateHistoryType(
                this,
                mStartTime,
                PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE) == MediaType.AUDIO.getValue() ? 25
                        : 24);
        HandlerUtil.sendMessage(mHandler, What.WHAT_INIT_CALL);
        HandlerUtil.sendMessageDelayed(mHandler, What.WHAT_CONFIRM_CALL, 1000);
    }

    private void setLayout() {
        // Only in a video call: the preview is restarted, and the surface layout is reset only
        // when fewer than two calls have been accepted.
        if (ConfApp.isCalling() && PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE) != MediaType.AUDIO.getValue()) {
            stopPreview();
            int count = 0;
            List<CallInfo> callInfos = PBXProxy.getInstance().getCallInfoList();
            for (CallInfo callInfo : callInfos) {
                if (callInfo.getAcceptTime() > 0) {
                    count++;
                }
            }

            if (count < 2) {
                LayoutUtil.resetLayout(mMainSurfaceView);
            }
        }
    }

    private void setLayout(int layoutIndex) {
        // commit writes the layout type synchronously before setLayout() runs.
        PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).edit()
                .putInt("com.beldavio.android.preference.PREFERENCE_LAYOUT_TYPE", layoutIndex).commit();
        setLayout();
    }

    private void muteMicroPhone() {
        VoipUtil.muteMic();
        showToast(getString(R.string.prompt_mic_volume, "0"), Toast.LENGTH_SHORT);
    }

    private void unmuteMicroPhone() {
        int micLevel = VoipUtil.unmuteMic();
        // The toast shows the level as a whole percentage of the maximum; for example level 3 of 4
        // gives 75.
        showToast(getString(R.string.prompt_mic_volume, (micLevel * 100 / VoipUtil.getMaxMicLevel()) + ""), Toast.LENGTH_SHORT);
    }

    private void muteSpeaker() {
        VoipUtil.muteSpeaker();
        showToast(getString(R.string.prompt_speaker_volume, "0"), Toast.LENGTH_SHORT);
    }

    private void volumeUp() {
        // Shown as a whole percentage after the change; for example level 5 of 15 gives 33.
        VoipUtil.upSpeakerLevel();
        showToast(getString(R.string.prompt_speaker_volume, (VoipUtil.getSpeakerLevel() * 100 / VoipUtil.getMaxSpeakerLevel()) + ""), Toast.LENGTH_SHORT);
    }

    private void volumeDown() {
        VoipUtil.downSpeakerLevel();
        showToast(getString(R.string.prompt_speaker_volume, (VoipUtil.getSpeakerLevel() * 100 / VoipUtil.getMaxSpeakerLevel()) + ""), Toast.LENGTH_SHORT);
    }

    private void initRecordLayout() {
        mRecordLayout.setVisibility(View.GONE);
    }

    @Override
    public void showRecordLayout(boolean isShow) {
        mRecordLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    private boolean isBindedUser(String fromUser, String radomId) {
        // True only when a bind code is stored and equals the id sent with the command.
        String mRandomCode = ConfApp.getSharedPreferences().getString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_RANDOM_CODE", null);
        MarketLog.w(TAG, "on_remote_control : checking random code, has random code = " + !TextUtils.isEmpty(mRandomCode));

        if (TextUtils.isEmpty(mRandomCode) || !mRandomCode.equals(radomId)) {
            return false;
        } else {
            return true;
        }

    }

    private void sendBindMessage() {
        // The payload is "BeldaVioTemporaryBind-<user id>-<random id>", Base64 without line wraps.
        // The camera count is the ONVIF cameras plus one. The caller number must parse as a long;
        // a NumberFormatException is caught and logged like any other error.
        try {

            StringBuffer msgBuffer = new StringBuffer();
            msgBuffer.append("BeldaVioTemporaryBind" + "-");
            msgBuffer.append(AppVariables.getCurrentEasiioId() + "-");
            msgBuffer.append(mCurrentCallRadomId);

            JSONObject msgJsonObject = new JSONObject();
            msgJsonObject.put("togroupuuid", mFromNumber);
            msgJsonObject.put("msg_content", Base64.encodeToString(msgBuffer.toString().getBytes(), Base64.NO_WRAP));
            msgJsonObject.put("from_uuid", AppVariables.getCurrentEasiioId());
            msgJsonObject.put("create_time", System.currentTimeMillis() / 1000 + "");
            msgJsonObject.put("msg_type", "27");
            msgJsonObject.put("encoding", "base64");
            msgJsonObject.put("camera_count", (OnvifCameraUtil.getInfoList().size() + 1) + "");

            JSONObject mainObject = new JSONObject();
            mainObject.putOpt("message", msgJsonObject);

            MessageAPI.sendMessage(this, mFromNumber, mainObject.toString(), Long.parseLong(mFromNumber), new IResponseListener() {

                @Override
                public void onResponse(boolean isSuccess, ConfResponse response) {
                }
            });
            LogUtil.d(TAG, "sendBindMessage", mFromNumber);
        }
        catch (Throwable e) {
            LogUtil.w(TAG, "sendBindMessage error", e);
        }
    }

    /**
     * Message codes are the ordinals, so reordering the constants changes their numbers; every
     * send and receive in this class goes through this enum, which keeps both ends in step. A new
     * constant also needs a case in UiHandler, or its messages are dropped.
     */
    private enum What implements HandlerUtil.What {
        WHAT_INIT_PJSIP, WHAT_REFRESH_PJSIP_AUTH, WHAT_LOGIN_SUCCESS, WHAT_LOGIN_FAILED, WHAT_MAKE_CALL, WHAT_INCOMING_CALL, WHAT_ANSWER_CALL, WHAT_HANGUP_CALL, WHAT_INIT_CALL, WHAT_CONFIRM_CALL, WHAT_CONFIRM_CHILD_CALL, WHAT_DISCONNECT_CALL, WHAT_REFRESH_CALL, WHAT_RESTART_BFCP, WHAT_START_PREVIEW, WHAT_STOP_PREVIEW, WHAT_RUN_PREVIEW, WHAT_SET_LAYOUT, WHAT_SWITCH_MAIN_CAMERA, WHAT_NEW_CAMERA_DETECTED, WHAT_REFRESH_ORIENTATION, WHAT_SET_CAMERA_RESOLUTION, WHAT_REMOTE_CONTROL_ON_KEY_DOWN, WHAT_REMOTE_CONTROL_MUTE, WHAT_REMOTE_CONTROL_UNMUTE, WHAT_REMOTE_CONTROL_VOLUME_UP, WHAT_REMOTE_CONTROL_VOLUME_DOWN, WHAT_REMOTE_CONTROL_SET_MCU_LAYOUT, WHAT_BOX_REMOTE_CONTROL, WHAT_SEND_BIND_MESSAGE, WHAT_BACK, WHAT_UPDATE_VIEW, WHAT_START_CONF, WHAT_CONFERENCE_MAKE_CALL_RESULT, WHAT_CONFERENCE_ON_FINISH, WHAT_CONFERENCE_UPDATE_NOTIFY, WHAT_CONFERENCE_SHOW_NOTIFY, WHAT_CONFERENCE_HIDE_NOTIFY, WHAT_HAVE_NEW_VERSION, WHAT_ALIVE_DETECT, WHAT_START_LOCAL_MONITOR;

        @Override
        public int what() {
            return ordinal();
        }
    }

    private class LocalMonitorReceiver extends BroadcastReceiver {
        /**
         * A permitted local monitor request hangs up every call, saves the number and time, and
         * dials the number as a video call only if the save committed. The saved time opens the
         * 30-second window checkLocalMonitor uses when the call is confirmed.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (TextUtils.equals("com.beldavio.android.action.ACTION_LOCAL_MONITOR", intent.getAction())) {
                    String number = intent.getStringExtra("com.beldavio.android.extra.EXTRA_LOCAL_MONITOR_NUMBER");
                    if (TextUtils.isEmpty(number)) {
                        LogUtil.w(TAG, "LocalMonitorReceiver onReceive failed", "empty number");
                    } else {
                        PBXProxy.getInstance().hangupAllCall();
                        SharedPreferences.Editor editor = PreferenceUtil.getSharedPreferences().edit();
                        editor.putString("com.beldavio.android.preference.PREFERENCE_LOCAL_MONITOR_NUMBER", number);
                        editor.putLong("com.beldavio.android.preference.PREFERENCE_LOCAL_MONITOR_TIME", System.currentTimeMillis());
                        if (editor.commit()) {
                            PBXProxy.getInstance().makeCall(number, MediaType.VIDEO.getValue(), 8);
                        } else {
                            LogUtil.w(TAG, "LocalMonitorReceiver failed", "invalid call info");
                        }
                    }
                }
            }
            catch (Throwable e) {
                LogUtil.w(TAG, "LocalMonitorReceiver onReceive error", e);
            }
        }
    }

    private void startLocalMonitor() {
        // Marks the app as calling with the speaker at 0, announces landscape and asks for a key
        // frame. After 3 s the mic level is reapplied, orientation is announced again and the
        // display switches to layout mode 7.
        ConfApp.setIsCalling(true);
        VoipUtil.setSpeakerLevel(0);

        PBXProxy.getInstance().sendUserData(PBXProxy.getInstance().getCurrentCallId(), UserDataType.TYPE_ORIENTATION_CHANGED, 0, "landscape".length(), "landscape");
        PBXProxy.getInstance().startSendKeyFrame(PBXProxy.getInstance().getCurrentCallId());
        PBXProxy.getInstance().notifyScreenOrientationChanged(PBXProxy.getInstance().getCurrentCallId(), 1);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                VoipUtil.setMicLevel(VoipUtil.getMicLevel());
                PBXProxy.getInstance().notifyScreenOrientationChanged(PBXProxy.getInstance().getCurrentCallId(), 1);
                PBXProxy.getInstance().set_display_layout_mode(7);
            }
        }, 3000);
    }

    private String getRadomString(int len) {
        // Each character is picked by SecureRandom from the 26 lowercase letters, so 16 characters
        // give 26^16 possible ids.
        String bank = "abcdefghijklmnopqrstuvwxyz";
        Random r = new SecureRandom();
        StringBuffer radomStr = new StringBuffer();

        for (int i = 0; i < len; i++) {
            int radom = r.nextInt(bank.length());
            radomStr.append(bank.charAt(radom));
        }
        return radomStr.toString();
    }

}
