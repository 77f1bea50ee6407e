/*
 * Runs the app's SIP client as an Android service around the native PJSIP stack. A login
 * (startLogin, or initSetup with ready credentials) fills PbxVariables with SipInfo and sets the
 * login flag, and stackRun or prepareSip then queues StartPJSIPCommand, which loads the native
 * libraries, calls setupuac and moves ServiceState through TO_ON to ON. Most call, hangup, media
 * and camera requests become nested Command objects executed on mCommandProcessor, while timed
 * work goes as messages to m_handler and is dispatched by ServicePJSIPHandler. Native events
 * arrive as strings in notifyStart, update CallInfo entries in the CallManager and are passed on
 * as PBXProxy events or BroadcastUtils broadcasts. Several fields are static (mService, current
 * user and domain, register state, video views), so they are shared by every instance and survive
 * it, and onCreate must have run before commands can be executed.
 */
package com.lanvazo.pbx;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.TextureView;
import com.lanvazo.pbx.api.GetUserDomainsApi;
import com.lanvazo.pbx.api.GetUserInfoApi;
import com.lanvazo.pbx.api.PushCameraEventApi;
import com.lanvazo.pbx.bean.Domain;
import com.lanvazo.pbx.bean.SipInfo;
import com.lanvazo.pbx.bean.StunTurnInfo;
import com.lanvazo.pbx.bean.User;
import com.lanvazo.pbx.call.EchoType;
import com.lanvazo.pbx.cache.OnvifInfoCache;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.domain.DomainBean;
import com.lanvazo.pbx.event.AutoTestAnswerEvent;
import com.lanvazo.pbx.event.BindMasterEvent;
import com.lanvazo.pbx.event.BindMasterResponseEvent;
import com.lanvazo.pbx.event.BindSubEvent;
import com.lanvazo.pbx.event.BindSubResponseEvent;
import com.lanvazo.pbx.event.GetOnvifDeviceInfoListResult;
import com.lanvazo.pbx.event.LoginEasiioResult;
import com.lanvazo.pbx.event.MasterControlEvent;
import com.lanvazo.pbx.event.OnCallStateChangedEvent;
import com.lanvazo.pbx.event.OnLoginResultEvent;
import com.lanvazo.pbx.event.OnRegisterStateEvent;
import com.lanvazo.pbx.event.VideoOrientationChangedEvent;
import com.lanvazo.pbx.execution.CommandProcessor;
import com.lanvazo.pbx.execution.CommandProcessor.Command;
import com.lanvazo.pbx.http.HttpControl;
import com.lanvazo.pbx.media.AudioState;
import com.lanvazo.pbx.media.EasiioMediaManager;
import com.lanvazo.pbx.message.EasiioMessage;
import com.lanvazo.pbx.message.MessageJSONBean;
import com.lanvazo.pbx.message.MessageJSONUtils;
import com.lanvazo.pbx.message.MessageType;
import com.lanvazo.pbx.message.MessagesUtils;
import com.lanvazo.pbx.user.LoginAPI;
import com.lanvazo.pbx.user.ProvisionAPI;
import com.lanvazo.pbx.user.SipCodec;
import com.lanvazo.pbx.user.UserBean;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.OnvifCameraUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.lanvazo.pbx.utils.BroadcastUtils;
import com.lanvazo.pbx.utils.DeviceUtils;
import com.lanvazo.pbx.utils.NetworkUtils;
import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import org.pjsip.PjCamera;
import org.pjsip.util.MediaCodecUtil;

/**
 * Android service that fronts the native SIP stack for the app. Most public methods wrap one
 * native call in a CommandProcessor.Command and hand it to mCommandProcessor. While
 * mCommandProcessor is null, each such request is dropped without any error to the caller.
 *
 * Android service that takes callbacks from the native SIP layer through IPBXCallback and queues
 * most native calls onto mCommandProcessor. Each public setter wraps its arguments in a Command,
 * and the request is dropped without error when mCommandProcessor is null.
 *
 * Service that turns each request into a Command handed to mCommandProcessor. Every Command copies
 * its arguments into fields when it is built, and run() passes them to getWrapper() or
 * getCallMng(). The string given to super() is the command's name, not the call it makes.
 *
 * Each nested Command names itself through super(...) and wraps one call into the native wrapper
 * or PJSIP. Most commands fix their arguments when they are built, and run() uses them without
 * checking current state. MakeCallCommand and AdjustMicLevelCMD are the exceptions.
 */
public class PBXService extends Service implements IPBXCallback {

	/**
	 * Mutable record carried as msg.obj of MSG_COMMANDS_CONSISTENCY_CHECK. The same object is
	 * passed from one check to the next, so enqueued and underExecution hold the values sampled by
	 * the previous check and the two emergency flags decide how soon the next check fires.
	 */
	private static class CommandsConsistencyCheck {
		boolean emergencyQueue = false;
		boolean emergencyExecution = false;
		int enqueued = 0;
		int underExecution = 0;
	}

	/**
	 * Queued form of ringStop, so the native ring stop runs on the command processor thread.
	 * ringStop returns without a native call unless the stack is marked started, so queuing this
	 * while the stack is down does nothing.
	 */
	private class StopRings extends CommandProcessor.Command {
		public StopRings() {
			super("StopRings");
		}

		@Override
		public void run() {
			PBXService.this.ringStop("StopRingsCommand");
		}
	}

	/**
	 * Runs startPJSIPAllSetup again on the command processor: every stack setting, setupuac, the
	 * codec list and AVC detection are applied anew. Libraries are not reloaded and the created
	 * flag is not touched, and the boolean result of the setup is discarded.
	 */
	class RestartPJSIPAllSetupCMD extends CommandProcessor.Command {

		public RestartPJSIPAllSetupCMD() {
			super("RestartPJSIPAllSetupCMD");
		}

		@Override
		public void run() {
			startPJSIPAllSetup();
		}
	}

	/**
	 * Queued teardown used by restartStack, stackStop and onDestroy. PJSIP_stop expects the state
	 * to be TO_OFF by the time it runs, which each of those callers sets before queuing this.
	 */
	class StopPJSIP extends CommandProcessor.Command {
		public StopPJSIP() {
			super("PJSIP_Stop");
		}

		@Override
		public void run() {

			PJSIP_stop();
		}
	}

	/**
	 * Registered for USER_PRESENT in onCreate and unregistered in onDestroy. It forwards to
	 * user_wake_up on this service, which holds the CPU wake lock while broadcasting.
	 */
	private class UserWakeupReceiver extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context c, Intent intent) {

			LogUtil.i(TAG, "UserActionReceiver ACTION_USER_PRESENT is received.");
			getPBXCallback().user_wake_up();
		}
	}

	private static final String TAG = "[PBX]PBXService";

	public static final String TAG_EMG = "[PBX]Validation";
	/**
	 * A normal consistency check that finds more than 25 commands waiting in the processor queue
	 * switches into emergency mode and rechecks sooner.
	 */
	private static final int MAX_ENQUEUED_COMMANDS_FOR_EMERGECY_CHECK = 25;
	/**
	 * Emergency rechecks are scheduled 3000 ms after the previous check, compared with 15000 ms
	 * for normal ones.
	 */
	private static final long COMMANDS_CONSISTENCY_CHECK_EMERGENCY_TIMEOUT = 3000;
	private static final long COMMANDS_CONSISTENCY_CHECK_NORMAL_TIMEOUT = 15000;
	/**
	 * What codes for m_handler messages; ServicePJSIPHandler switches on them, and each sender
	 * removes pending messages with the same code before posting.
	 */
	public static final int MSG_COMMANDS_CONSISTENCY_CHECK = 0x2;
	public static final int MSG_LOCKERS_CONSISTENCY_CHECK = 0x1;
	/**
	 * PJSIP_stop posts MSG_LOCKERS_CONSISTENCY_CHECK with this delay, so lockersConsistencyCheck
	 * runs 30 s after each stop.
	 */
	public static final long MSG_LOCKERS_CONSISTENCY_CHECK_DELAY = 30000;
	private static final int GET_NOTIFY_TIMEOUT = 1000;
	/**
	 * Period of the repeating keep-alive: startKeepAliveFunction posts MSG_KEEP_ALIVE_FUNCTION
	 * 300000 ms (5 min) ahead.
	 */
	private static final long KEEP_ALIVE_FUNCATION_TIMEOUT = 300000;
	/**
	 * Unit of delay for sendRestartStackMsg; a delay of 1 schedules MSG_RESTART_STACK 30 s later.
	 */
	private static final long RESTART_STACK_TIMEOUT = 30000;

	/**
	 * Marker for no active network. m_networkType starts with it, so the first connectivity
	 * broadcast never counts as a change of active network.
	 */
	private int UNKNOWN_NETWORK_TYPE = -1;

	/**
	 * mInitType values. With INIT_TYPE_LOGIN the proxy is chosen by transport priority in
	 * startPJSIPAllSetup and RestartPJSIPCMD, while INIT_TYPE_SETUP keeps proxy 1 from SipInfo.
	 */
	public static final int INIT_TYPE_LOGIN = 0;
	public static final int INIT_TYPE_SETUP = 1;

    /**
     * Combined with DeviceUtils.isRkDevice in isHasRkVpu; use_rk_vpu overwrites it.
     * startPJSIPAllSetup reads it to decide whether the VPU preference is applied at all.
     */
    private boolean mHasRKVPU = true;
	private boolean mHasHiVenc = true;
	private PBXServiceBinder mBinder = new PBXServiceBinder(this);

    /**
     * Created in onCreate and set to null in onDestroy. Most request methods check for null and
     * silently drop the request, but stackStop, RingtoneStop, stopRings, startRings,
     * injectHoldAllRingCall and the answer methods use it directly and need onCreate to have run.
     */
    private CommandProcessor mCommandProcessor;
	/**
	 * Created in the constructor and returned by getWrapper, so nested commands can reach it
	 * before onCreate.
	 */
	private WrapPJSIP mWrapPJSIP = null;
    /**
     * Holds the CallInfo list and the current call. onDestroy sets it to null, after which
     * getCallMng returns null to any caller.
     */
    private CallManager mCallManager = new CallManager();

	/**
	 * Set to the newest instance in the constructor and returned by getInstance; it is not cleared
	 * in onDestroy.
	 */
	private static PBXService mService = null;

	/**
	 * Last registration status code accepted by the onRegisterStatus branch of notifyStart, such
	 * as 200. It is reset to 0 in onCreate and used there to skip repeated identical codes.
	 */
	private static int mPJSIPRegisterState = 0;

	public static int getPJSIPRegisterState() {

		return mPJSIPRegisterState;
	}

	/**
	 * Looks the stored status code up in EasiioSIP.SipCode and returns its message text.
	 */
	public static String getPJSIPRegisterStateStr() {
		return EasiioSIP.SipCode.get(mPJSIPRegisterState).msg();
	}

	/**
	 * Gate for starting the stack: stackRun, restartStack and StartPJSIPCommand do nothing useful
	 * unless it is true. loginSuccess sets it and startToLogout clears it.
	 */
	private boolean m_loginDetected = false;

	/**
	 * Static current user and domain, set by loginWithDomain after a successful login and read by
	 * other classes through the static getters.
	 */
	private static UserBean mUserBean = null;
	private static DomainBean mDomainBean = null;
	/**
	 * Video codec list built by setSipVideoCodec and read by SetVideoCodecCmd when setVideoCodec
	 * is called.
	 */
	private static List<SipCodec> mSipVideoCodecList = new ArrayList<SipCodec>();

	/**
	 * Static view holders set and read only through the static accessors below.
	 */
	private static SurfaceView mLocalSurfaceView;
	private static SurfaceView mLocalSlidesView;

	private static TextureView mLocalMainTextureView;
	private static TextureView mLocalSlidesTextureView;

	/**
	 * Receivers created and registered in onCreate and unregistered in onDestroy.
	 */
	private PhoneStateChangedReceiver mPhoneStateChangedReceiver = null;
	private NetworkConnectivityActionReceiver mNetconnReceiver = null;
	private UserWakeupReceiver mUserWakeupReceiver = null;

	private WifiManager mWiFiManager = null;
	private TelephonyManager mTelefMng = null;
	private NotificationManager mNotifyMng = null;
	private ConnectivityManager mConnMng = null;
	private AudioManager mAudioMng = null;

	/**
	 * Type of the active network seen by the last connectivity broadcast, kept so
	 * NetworkConnectivityActionReceiver can tell whether the active network changed.
	 */
	private int m_networkType = UNKNOWN_NETWORK_TYPE;

	private Intent mIncomingIntent = null;
	/**
	 * Built during field initialisation, so it binds to the looper of the thread constructing the
	 * service. onDestroy sets it to null, and code paths that send messages check for that or use
	 * getHandler.
	 */
	private Handler m_handler = new ServicePJSIPHandler();
	/**
	 * Set by startLogin to INIT_TYPE_LOGIN and by initSetup to INIT_TYPE_SETUP; read when a proxy
	 * is chosen for setupuac.
	 */
	private int mInitType = INIT_TYPE_LOGIN;

	/**
	 * Stack state shared by the command thread, the handler and binder callers. restartStack,
	 * PJSIP_init and callMakeCallComplete read or change it, some of them under a lock on this
	 * object.
	 */
	private volatile ServiceState mState = new ServiceState();

	/**
	 * Defaults to 1 and is replaced by Camera.getNumberOfCameras in onCreate. doCallAnswer picks
	 * camera index 1 when there are two or more cameras and 0 otherwise.
	 */
	private int mCameraNumber = 1;

    /**
     * Telephony network type from the last connectivity broadcast; setRadioNetworkType logs each
     * change.
     */
    private volatile int m_radioNetworkType = 0;

	public static final int MSG_LOGIN_RESULT = 0x4;
	public static final int MSG_NETWORK_STATE_CHANGE = 0x5;
	public static final int MSG_PJSIP_INIT_RESULT = 0x6;
	public static final int MSG_MAKE_CALL_COMPLETED = 0x7;
	public static final int MSG_ANSWER_CALL = 0x8;
	public static final int MSG_KEEP_ALIVE_FUNCTION = 0xa;

	public static final int MSG_MAKE_CONFERENCE_CALL_COMPLETE = 0xc;

	public static final int MSG_RESTART_STACK = 0xb;
	/**
	 * Media manager singleton fetched in onCreate; audio start and stop go through BroadcastUtils
	 * rather than through this field.
	 */
	public EasiioMediaManager mMediaManager;

	/**
	 * Path returned by the native recorder when a StartRecording command runs; the next
	 * StartRecording logs the previous value.
	 */
	private String mRecordPath;

	/**
	 * Ring stop delay in seconds, the same 30 s that startStopRingDelay uses as 30000 ms.
	 */
	public static final long sf_RING_STOP_DELAY_INTERVAL = 30;

	/**
	 * Created in onCreate; plays the ringtone for a first incoming call and is stopped by
	 * ringtoneOff and destroyed in onDestroy.
	 */
	private IncomingCallNotification mIncomingNotification;

	// Stops the rings on the command thread, but only while the SIP stack is started.
	private Runnable stopRingsDelay = new Runnable() {
		@Override
		public void run() {
			// The started flag is read on the handler thread when the delayed runnable fires, so a
			// stack stopped during the 30 s wait queues nothing.
			boolean isStackStarted = getState().isSipStackStarted();
			if (isStackStarted) {
				LogUtil.w(TAG, "stopRingsDelay");
				if (mCommandProcessor != null) {
					mCommandProcessor.execute(new StopRings());
				}
			} else {
				LogUtil.i(TAG, "stopRingsDelay stack started(stack not started)");
			}
		}
	};

    /**
     * Pairs setupuac with teardownuac: set to true before each native setup and back to false when
     * teardown runs, so teardownuac reaches the native call only after a setup.
     */
    private Boolean mSetupUacFlag = false;

	/**
	 * Runs before onCreate, so getInstance and getWrapper return usable objects even before the
	 * service is fully created.
	 */
	public PBXService() {
		super();
		mService = this;
		mWrapPJSIP = new WrapPJSIP();
	}

	public ServiceState getState() {
		return mState;
	}

	public int getCameraNumber() {
		return mCameraNumber;
	}

	/**
	 * Stores the user agent in preferences; startPJSIPAllSetup passes it to PJSIP.setuaversion, so
	 * it takes effect on the next stack setup.
	 */
	public static void setUserAgent(String userAgent) {
		PreferenceUtil.updateUserAgent(userAgent);

	}

	public static void setCurrentUserBean(UserBean user) {
		mUserBean = user;
	}

	public static UserBean getCurrentUserBean() {
		return mUserBean;
	}

	public static void setCurrentDomainBean(DomainBean domain) {
		mDomainBean = domain;
	}

	public static DomainBean getCurrentDomainBean() {
		return mDomainBean;
	}

	/**
	 * Persists the audio codec list; startPJSIPAllSetup and ResetCodecCmd read it back through
	 * getCurrentSipCodecList.
	 */
	public static void setCurrentSipCodecList(List<SipCodec> list) {
		PreferenceUtil.updateCodecList(list);
	}

	public static List<SipCodec> getCurrentSipCodecList() {
		return PreferenceUtil.getSipCodecList();
	}

	/**
	 * Empties the static video codec list so later setSipVideoCodec calls start a fresh list.
	 */
	public static void clearSipVideoCodecList() {
		if (mSipVideoCodecList != null) {
			mSipVideoCodecList.clear();
		}
	}

	/**
	 * Appends one entry; duplicates are kept and the priority stays a string until
	 * SetVideoCodecCmd parses it with Integer.valueOf, where an unparsable priority skips only
	 * that codec.
	 */
	public static void setSipVideoCodec(String codec, String priority) {
		if (mSipVideoCodecList == null) {
			mSipVideoCodecList = new ArrayList<SipCodec>();
		}
		mSipVideoCodecList.add(new SipCodec(codec, priority));
	}

	public static List<SipCodec> getCurrentSipVideoCodecList() {
		return mSipVideoCodecList;
	}

	public static void setLocalSurfaceView(SurfaceView surfaceView) {
		mLocalSurfaceView = surfaceView;
	}

	public static SurfaceView getLocalSurfaceView() {
		return mLocalSurfaceView;
	}

	public static void setLocalSlidesView(SurfaceView surfaceView) {
		mLocalSlidesView = surfaceView;
	}

	public static SurfaceView getLocalSlidesView() {
		return mLocalSlidesView;
	}

	public static void setLocalMainTextureView(TextureView textureView) {
		mLocalMainTextureView = textureView;
	}

	public static TextureView getLocalMainTextureView() {
		return mLocalMainTextureView;
	}

	public static void setLocalSlidesTextureView(TextureView textureView) {
		mLocalSlidesTextureView = textureView;
	}

	public static TextureView getLocalSlidesTextureView() {
		return mLocalSlidesTextureView;
	}

	/**
	 * Builds service state in dependency order: wake locks first, because the CommandProcessor
	 * takes mWakeLock, then system services, then the three receivers, which can fire as soon as
	 * they are registered. It ends by scheduling the first command consistency check and starting
	 * the local HTTP control server.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.w(TAG, "onCreate: Service starting...");
		mPJSIPRegisterState = 0;
		// Any exception from the camera query leaves mCameraNumber at its default of 1.
		try {
			mCameraNumber = android.hardware.Camera.getNumberOfCameras();
		} catch (Exception ex) {
		}
		mMediaManager = EasiioMediaManager.getInstance();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		mWakeLock = new ServicePJSIPWakeLock(pm);
		mServicePJSIPIncomingCallsLock = new ServicePJSIPIncomingCallsLock(pm);
		// Command thread named SrvcPJSIP at urgent display priority; each command it runs is tied
		// to mWakeLock.
		mCommandProcessor = new CommandProcessor("SrvcPJSIP", android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY, mWakeLock);
		// Each manager is fetched only when still null.
		if (mTelefMng == null) {
			mTelefMng = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		}
		if (mWiFiManager == null) {
			mWiFiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		}
		if (mConnMng == null) {
			mConnMng = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		if (mAudioMng == null) {
			mAudioMng = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		// PhoneStateChangedReceiver reads mTelefMng in its constructor, so it is built after the
		// telephony manager is set above.
		mPhoneStateChangedReceiver = new PhoneStateChangedReceiver();
		IntentFilter intentFilterPhoneState = new IntentFilter("android.intent.action.PHONE_STATE");

		registerReceiver(mPhoneStateChangedReceiver, intentFilterPhoneState);

		mUserWakeupReceiver = new UserWakeupReceiver();
		IntentFilter intentFilterActionUserPresent = new IntentFilter("android.intent.action.USER_PRESENT");

		registerReceiver(mUserWakeupReceiver, intentFilterActionUserPresent);

		mNetconnReceiver = new NetworkConnectivityActionReceiver();
		IntentFilter intentFilterNetConnectivity = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");

		registerReceiver(mNetconnReceiver, intentFilterNetConnectivity);

		mIncomingNotification = new IncomingCallNotification();

		// A fresh record has both emergency flags false, so the first check fires after the normal
		// 15 s interval.
		ingectCommandsConsistencyCheck(new CommandsConsistencyCheck());
		startHttpControl();
	}

	private NanoHTTPD mHttpControl;

	/**
	 * Starts HttpControl on the device's local IP at port 8888. With no local IP nothing is
	 * created and mHttpControl stays null, which onDestroy checks; a failing start is printed
	 * while the server object is still kept.
	 */
	private void startHttpControl() {
		String ip = NetworkUtils.getLocalIpAddress();
		if (!TextUtils.isEmpty(ip)) {
			NanoHTTPD nanoHttpd = new HttpControl(ip, 8888);
			mHttpControl = nanoHttpd;
			try {
				nanoHttpd.start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Returns whatever Service's default implementation returns for these arguments.
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	/**
	 * Plain read without the lock that setLoginDetected takes.
	 */
	protected boolean isLoginDetected() {
		return m_loginDetected;
	}

	/**
	 * Synchronized on the service instance; PJSIP_stop also locks this instance around
	 * teardownuac.
	 */
	protected synchronized void setLoginDetected(boolean loginDetected) {
		LogUtil.i(TAG,
				"setLoginDetected: Login flag changed from:" + m_loginDetected + " To:" + loginDetected);
		m_loginDetected = loginDetected;
	}

	/**
	 * Callbacks bracket their work with CPUlock and CPUunlock using the same reason string, so
	 * each acquire is matched by a release on ServicePJSIPWakeLock.
	 */
	void CPUlock(String aReson) {

		if (mWakeLock != null) {
			mWakeLock.acquire(aReson);
		}
	}

	void CPUunlock(String aReson) {
		if (mWakeLock != null) {
			mWakeLock.release(aReson);
		}
	}

	private PowerManager.WakeLock mNativeWakeLock;

	/**
	 * Shared with the CommandProcessor. onDestroy releases all holds on it, and
	 * lockersConsistencyCheck force-releases it when the state is OFF.
	 */
	private ServicePJSIPWakeLock mWakeLock;
	/**
	 * Acquired once when StartPJSIPCommand brings the stack to ON and released in full by
	 * PJSIP_stop.
	 */
	private ServicePJSIPIncomingCallsLock mServicePJSIPIncomingCallsLock;

	/**
	 * Loads each path from PJSIP.getLibPathList in list order by absolute path. The first
	 * Throwable, such as a link error, ends the loop and yields false; libraries loaded before it
	 * stay loaded, and the next PJSIP_init tries the whole list again.
	 */
	private boolean loadSipStackLibrary() {
		boolean isSucess = false;
		try {
			List<String> libpaths = PJSIP.getLibPathList();
			for (int i = 0; i < libpaths.size(); i++) {
				LogUtil.d(TAG, "loadSipStackLibrary loading", libpaths.get(i));
				System.load(new File(libpaths.get(i)).getAbsolutePath());
				LogUtil.d(TAG, "loadSipStackLibrary loaded", libpaths.get(i));
			}

			LogUtil.i(TAG, "loadSipStackLibrary success");
			isSucess = true;
		} catch (Throwable e) {
			LogUtil.e(TAG, "loadSipStackLibrary error", e);
		}
		return isSucess;
	}

	/**
	 * Unlike the request methods that drop work when mCommandProcessor is null, this one first
	 * creates a new processor with the same name, priority and wake lock, then executes the
	 * command.
	 */
	void injectCommand(CommandProcessor.Command aCommand) {
		if (mCommandProcessor == null) {

			mCommandProcessor = new CommandProcessor("SrvcPJSIP", android.os.Process.THREAD_PRIORITY_URGENT_DISPLAY, mWakeLock);
			mCommandProcessor.execute(aCommand);
		} else {
			mCommandProcessor.execute(aCommand);
		}
	}

	/**
	 * Turns a WifiManager state constant into a label for logs; values outside the five known
	 * constants give Unknown.
	 */
	public static String getWiFiState(int aWiFiState) {
		String outString = "Unknown";
		switch (aWiFiState) {
		case WifiManager.WIFI_STATE_DISABLING:
			outString = "Disabling";
			break;
		case WifiManager.WIFI_STATE_DISABLED:
			outString = "Disabled";
			break;
		case WifiManager.WIFI_STATE_ENABLING:
			outString = "Enabling";
			break;
		case WifiManager.WIFI_STATE_ENABLED:
			outString = "Enabled";
			break;
		case WifiManager.WIFI_STATE_UNKNOWN:
			outString = "Unknown";
			break;
		default:
			break;
		}
		return outString;
	}

	/**
	 * Without a TelephonyManager the phone is reported idle.
	 */
	protected int getPhoneState() {
		return mTelefMng != null ? mTelefMng.getCallState() : TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * Cancels any pending MSG_RESTART_STACK first, so a scheduled restart does not follow this
	 * one. The simple path reruns the full setup on the existing stack; the full path queues
	 * StopPJSIP and then StartPJSIPCommand on the same processor. Example: state ON with login
	 * detected becomes TO_OFF and then TO_ON, and PJSIP_stop keeps that TO_ON when it runs.
	 */
	public void restartStack(boolean isSimpleRestart) {
		LogUtil.w(TAG, "restartStack isSimpleRestart = " + isSimpleRestart);
		if (m_handler != null) {
			m_handler.removeMessages(MSG_RESTART_STACK);
		}
		if (isSimpleRestart) {
			restartPJSIPAllSetup();
		} else {
			boolean isLoginDetected = false;
			boolean doStop = false;
			boolean doStart = false;

			isLoginDetected = isLoginDetected();

			// The decisions are taken while holding the state object; the commands are queued
			// after leaving it.
			synchronized (this.getState()) {
				// States OFF and TO_OFF count as no running stack here, as in stackStop, so only an
				// active stack is stopped.
				if (this.getState().state() != ServiceState.OFF
						&& this.getState().state() != ServiceState.TO_OFF) {
					doStop = true;

					this.getState().set(ServiceState.TO_OFF);
				}
				if (isLoginDetected) {
					doStart = true;

					// The state ends at TO_ON whenever login is detected, even if it was just set
					// to TO_OFF for the stop.
					this.getState().set(ServiceState.TO_ON);
				}
			}
			if (doStop) {
				LogUtil.w(TAG, "restartStack: doStop->HngAll/DltAcc/SatpPJSIP");
				if (mCommandProcessor != null) {
					mCommandProcessor.execute(new StopPJSIP());
				}
			}
			if (doStart) {
				LogUtil.w(TAG, "restartStack: doStart->prepareSip");

				prepareSip();
			}

		}
	}

	/**
	 * Sets TO_ON and queues StartPJSIPCommand on every call while logged in. Repeated calls from
	 * connectivity broadcasts queue repeated start commands, and PJSIP_init skips creation once
	 * the stack is created.
	 */
	protected void stackRun() {

		boolean isLoginDetected = isLoginDetected();

		if (!isLoginDetected) {
			LogUtil.i(TAG, "stackRun(). Login is not detected. Do nothing");
		} else {
			LogUtil.w(TAG, "stackRun: prepareSip");

			this.getState().set(ServiceState.TO_ON);

			prepareSip();
		}
	}

	/**
	 * Uses mCommandProcessor without a null check, so it must not run before onCreate or after
	 * onDestroy.
	 */
	public void stackStop() {
		int aState = this.getState().state();
		boolean doStop = false;

		// In states OFF and TO_OFF a stop is still forced if the stack reports being created or started,
		// because the state and the stack flags can disagree.
		if (aState == ServiceState.OFF || aState == ServiceState.TO_OFF) {
			if (!this.getState().isSipStackCreated() && !this.getState().isSipStackStarted()) {
				LogUtil.e(TAG, "stackStop(called) ignored - stack is not runned");
				this.getState().set(aState);
				return;
			} else {
				LogUtil.e(TAG, "stackStop(called) at no active state, but double-check caused error. Force stop.");
				doStop = true;
			}
		} else {
			doStop = true;
			this.getState().set(ServiceState.TO_OFF);
		}
		if (doStop) {
			LogUtil.e(TAG, "stackStop(HangupAll/DeleteAccount/StopPJSIP) Started");
			// Every path that reaches here leaves the state at TO_OFF before the stop is queued.
			this.getState().set(ServiceState.TO_OFF);
			mCommandProcessor.execute(new StopPJSIP());
		}
	}

	/**
	 * Queues StartPJSIPCommand; it is dropped without notice when the processor is null.
	 */
	protected void prepareSip() {

		LogUtil.i(TAG, "prepareSip");

		if (mCommandProcessor != null) {
			mCommandProcessor.execute(new StartPJSIPCommand());
		}
	}

	/**
	 * Queues RestartPJSIPCMD, which calls setupuac again with the current SipInfo.
	 * ServicePJSIPHandler calls this when MSG_RESTART_STACK fires.
	 */
	public void restartPJSIPSetup() {

		LogUtil.i(TAG, "restartPJSIPSetup");

		if (mCommandProcessor != null) {
			mCommandProcessor.execute(new RestartPJSIPCMD());
		}
	}

	public void restartPJSIPAllSetup() {

		LogUtil.i(TAG, "restartPJSIPAllSetup");

		if (mCommandProcessor != null) {
			mCommandProcessor.execute(new RestartPJSIPAllSetupCMD());
		}
	}

    /**
     * Entry point for native notifications, dispatched on the function name with up to eight
     * string parameters. Only an accepted onCallState returns true; every other branch, including
     * ones that did their work, returns false. Example: ("onCallState", "confirmed", "3", "200",
     * "OK") handles call 3 in state confirmed with reason 200.
     */
    public boolean notifyStart(String function, String param1, String param2,
                               String param3, String param4, String param5, String param6, String param7, String param8) {
        
        if (TextUtils.isEmpty(function)){
            return false;
        }
        if (function.equals("onCallState")) {
            String state = param1;
            int callSessionID;

            try {
                // An unparsable call id is logged and treated as call 0, which is still processed;
                // only an explicit -1 is rejected below.
                callSessionID = Integer.valueOf(param2);
            } catch (Exception e) {
                LogUtil.e("[PBX]PBXService", "notifyStart invalid call id <"+param2+">");
                e.printStackTrace();
                callSessionID = 0;
            }
            if(callSessionID == -1){
                return false;
            }
            String reason_code = param3;
            String reason_text = param4;

            // A confirmed call carrying the header pair stored by onIncomingCall with value
            // desktop_share is matched against the saved master and sub device accounts. From the
            // master it turns on desktop share mode for that call; from the sub device it turns on
            // the master mode, stores layout mode 6 and tells the partner of every other call that
            // the sub device is connected.
            if (TextUtils.equals(state, "confirmed")) {
                CallInfo callInfo = getCallInfoByCallId(callSessionID);
                if (callInfo != null &&
                        TextUtils.equals(callInfo.getHeaderName(), "X-Easiio-Info") &&
                        TextUtils.equals(callInfo.getHeaderValue(), "desktop_share")) {
                    if (TextUtils.equals(callInfo.getPartnerContact(), PreferenceUtil.getString(STRING.MASTER_DEVICE_ACCOUNT))) {
                        setIsDesktopShareMode(callSessionID, 1);
                    } else if (TextUtils.equals(callInfo.getPartnerContact(), PreferenceUtil.getString(STRING.SUB_DEVICE_ACCOUNT))) {
                        setIsDsMasterMode(callSessionID, 1);
                        PreferenceUtil.setInt(INT.MCU_LAYOUT_MODE, 6);
						// The layout is applied to the native side only while MCU mode is enabled;
						// otherwise it is only stored for later.
						if (PreferenceUtil.getInt(INT.IS_MCU_ENABLED) == 1) {
							PBXProxy.getInstance().set_display_layout_mode(6);
						}
                        for (CallInfo info : getCallInfoList()) {
                            if (info.getCallId() != callSessionID) {
                                PBXProxy.getInstance().sendSubDeviceConnectedMessage(info.getPartnerContact(), callInfo.getPartnerContact());
                            }
                        }
                    }
                }
            }

            // The shared call state handler runs after the desktop share checks, for every
            // accepted onCallState notification.
            on_call_state_changed(callSessionID, state, reason_code, reason_text);
            return true;
        } else if (function.equals("onIncomingCall")) {
            String from_contact = param1;
            String to_contact = param2;
            // A missing or unparsable id stays -1 and the notification is refused; a bad has_video
            // value leaves 0.
            int callSessionID = -1;
            try {
                callSessionID =  Integer.valueOf(param3);
            } catch(Throwable e) {
            }
            if (callSessionID < 0){
                return false;
            }
            int has_video = 0;
            try {
                has_video = Integer.valueOf(param5);
            } catch(Throwable e) {
            }
            // from_uuid is passed as null here, so onIncomingCall does not take its 606 branch for
            // notifications from this path.
            String from_uuid = null;
            String headerValue = param6;
            onIncomingCall(callSessionID, from_contact, to_contact, from_uuid, has_video, headerValue);
        } else if (function.equals("onRegisterStatus")){
            String status_code = param1;
            CallManager callMng = getCallMng();
            if (callMng.hasCallAlive(null)){
                LogUtil.w("[PBX]PBXService","Network state changed, but there still has a valid voip call.");
                return false;
            }
            int iStatusCode = Integer.valueOf(status_code);
            PreferenceUtil.setInt(INT.REGISTER_STATUS, iStatusCode);
            // A code equal to the stored one is only forwarded as a register event, with no new
            // init result.
            if (mPJSIPRegisterState == iStatusCode){
                on_register_state(status_code);
                return false;
            }
            // 200 and 201 count as registered. Any other code while logged in reports INIT_FAILED
            // and, when the network is usable, schedules MSG_RESTART_STACK 30 s later; while
            // logged out it still reports INIT_SUCCESS.
            if (iStatusCode == 200 || iStatusCode == 201){
                sendPJSIPInitResultMsg(EasiioSIP.InitPJSIPResultCode.INIT_SUCCESS);
            } else {
                if (isLoginDetected()) {
                    sendPJSIPInitResultMsg(EasiioSIP.InitPJSIPResultCode.INIT_FAILED);
                    // Registration failed while logged in: restart the stack if the network is available.
                    if (NetworkUtils.isEasiioAvailable(this)) {
                        sendRestartStackMsg(1);
                    }
                } else {
                    sendPJSIPInitResultMsg(EasiioSIP.InitPJSIPResultCode.INIT_SUCCESS);
                }
            }
            // Stored after reporting, so the duplicate check above compares against the previously
            // accepted code.
            mPJSIPRegisterState = iStatusCode;
            on_register_state(status_code);
        } else if (function.equals("onScreenOrientation")){
            String msg = param1;
            if(TextUtils.isEmpty(msg)){
                return false;
            }
            // portrait maps to 0 and landscape to 1; any other text posts nothing.
            if(msg.equals("portrait")){
                PBXProxy.getInstance().postEvent(new VideoOrientationChangedEvent(0));
            } else if(msg.equals("landscape")){
                PBXProxy.getInstance().postEvent(new VideoOrientationChangedEvent(1));
            }
        } else if (function.equals("onBfcpMessage")) {
            on_bfcp_message(param1);
        } else if (function.equals("onBfcpResponse")) {
            on_bfcp_response(param1);
        } else if (function.equals("onMessage")) {
            // param1 is the remote contact, param2 the local one, param4 the MIME type and param5
            // the body; param3 is not read. The body is parsed as JSON and a null result means
            // nothing is done.
            EasiioMessage message = new EasiioMessage();
            message.remote_contact = param1;
            message.local_contact = param2;
            message.mime_type = param4;
            message.message_body = param5;

            String from = UserInfoUtil.getUserFromContactUri(message.remote_contact);
            MessageJSONBean bean = MessageJSONUtils.readMessageJSON(message.message_body);

            if (bean != null) {
                // Remote control commands are broadcast with the sender's user part and the random
                // id, and return early.
                if (bean.msg_type == MessageType.MSG_TYPE_REMOTE_CONTROL) {
                    BroadcastUtils.on_remote_control(from, bean.command, bean.radomId);
                    return false;
                } else if (bean.msg_type == MessageType.MSG_TYPE_CONF_INVITE) {
                    getPBXCallback().on_conference_invite(true, bean.msg_content);
                } else if (bean.msg_type == MessageType.MSG_TYPE_CONF_NOTIFY) {
                    BroadcastUtils.on_conference_notify(message);
                } else if (bean.msg_type == MessageType.MSG_TYPE_REMOTE_EASIIO_VIDEO) {
                    BroadcastUtils.on_box_remote_control(bean.msg_content);
                } else if (bean.msg_type == MessageType.MSG_TYPE_BIND_MASTER) {
                    // Bind requests from the account already saved as this device's sub (or, for
                    // BIND_SUB, master) device are dropped; others are posted as events.
                    MessagesUtils.JsonBindMaster jsonBean = MessagesUtils.readBindMasterJsonStr(bean.msg_content);
                    if (!TextUtils.equals(jsonBean.getFromUser(), PreferenceUtil.getString(STRING.SUB_DEVICE_ACCOUNT))) {
                        PBXProxy.getInstance().postEvent(new BindMasterEvent(jsonBean.getUuid(), jsonBean.getFromUser(), jsonBean.getToUser()));
                    }
                } else if (bean.msg_type == MessageType.MSG_TYPE_BIND_MASTER_RESPONSE) {
                    MessagesUtils.JsonBindMasterResponse jsonBean = MessagesUtils.readBindMasterResponseJsonStr(bean.msg_content);
                    // A bind response is posted only when its uuid equals the one saved when the
                    // bind request was made.
                    if (TextUtils.equals(jsonBean.getUuid(), PreferenceUtil.getString(STRING.BIND_MASTER_DEVICE_UUID))) {
                        PBXProxy.getInstance().postEvent(new BindMasterResponseEvent(jsonBean.getUuid(), jsonBean.getFromUser(), jsonBean.getToUser(), jsonBean.isSuccess()));
                    }
                } else if (bean.msg_type == MessageType.MSG_TYPE_BIND_SUB) {
                    MessagesUtils.JsonBindSub jsonBean = MessagesUtils.readBindSubJsonStr(bean.msg_content);
                    if (!TextUtils.equals(jsonBean.getFromUser(), PreferenceUtil.getString(STRING.MASTER_DEVICE_ACCOUNT))) {
                        PBXProxy.getInstance().postEvent(new BindSubEvent(jsonBean.getUuid(), jsonBean.getFromUser(), jsonBean.getToUser()));
                    }
                } else if (bean.msg_type == MessageType.MSG_TYPE_BIND_SUB_RESPONSE) {
                    MessagesUtils.JsonBindSubResponse jsonBean = MessagesUtils.readBindSubResponseJsonStr(bean.msg_content);
                    if (TextUtils.equals(jsonBean.getUuid(), PreferenceUtil.getString(STRING.BIND_SUB_DEVICE_UUID))) {
                        PBXProxy.getInstance().postEvent(new BindSubResponseEvent(jsonBean.getUuid(), jsonBean.getFromUser(), jsonBean.getToUser(), jsonBean.isSuccess()));
                    }
                } else if (bean.msg_type == MessageType.MSG_TYPE_MASTER_CONTROL) {
                    // Master control commands are accepted only when the sender is the saved
                    // master device account.
                    if (TextUtils.equals(from, PreferenceUtil.getString(STRING.MASTER_DEVICE_ACCOUNT))) {
                        MessagesUtils.JsonMasterControl jsonBean = MessagesUtils.readMasterControlJsonStr(bean.msg_content);
                        PBXProxy.getInstance().postEvent(new MasterControlEvent(jsonBean.getCommand(), jsonBean.getFromUser(), jsonBean.getToUser()));
                    }
                } else if (bean.msg_type == MessageType.MSG_TYPE_SUB_DEVICE_CONNECTED) {
                    MessagesUtils.JsonSubDeviceConnected jsonBean = MessagesUtils.readSubDeviceConnectedJsonStr(bean.msg_content);
                    String mySubDeviceAccount = PreferenceUtil.getString(STRING.SUB_DEVICE_ACCOUNT);
                    // For each connected call, with an accept time above 0, whose partner is this
                    // device's sub device, a master control make-call message naming the newly
                    // connected sub device is sent to that partner.
                    for (CallInfo callInfo : getCallInfoList()) {
                        if (callInfo.getAcceptTime() > 0
                                && TextUtils.equals(callInfo.getPartnerContact(), mySubDeviceAccount)) {
                            PBXProxy.getInstance().sendMasterControlMessage("master_control_make_call", callInfo.getPartnerContact(), jsonBean.getSubDevice());
                        }
                    }
                }
            }
        } else if (TextUtils.equals(function, "on_motion_detected")) {
            // param1 is the camera source, where a value above 0 names remote camera n and 0 the
            // local camera; param2 is the motion type code. Integer.parseInt throws on non-numeric
            // input.
            int cameraSource = Integer.parseInt(param1);

            String cameraName = cameraSource > 0 ? "remote camera " + cameraSource : "local camera";
            int motionTypeCode = Integer.parseInt(param2);
            PushCameraEventApi.push(cameraSource, cameraName, motionTypeCode);
        }

        return false;
    }

    /**
     * Only sets the started flag; both branches return true.
     */
    protected boolean PJSIP_start() {
        LogUtil.i("[PBX]PBXService", "> PJSIP starting...");

        if (!getState().isSipStackStarted()) {
            LogUtil.e("[PBX]PBXService", "> PJSIP starting (stack has not been created)...");
            getState().setSipStackStarted(true);
        } else {
            LogUtil.i("[PBX]PBXService", "PJSIP_start. PJSIP stack is started already");
        }

        return true;
    }

    /**
     * Marks TO_ON_SIP_STACK_CREATION on entry, which StartPJSIPCommand checks afterwards. Creation
     * happens once: while the created flag is set, later calls skip library loading and setup and
     * return true.
     */
    protected boolean PJSIP_init() {
        LogUtil.i("[PBX]PBXService", "PJSIP_init Initialize PJSIP stack");

        getState().set(ServiceState.TO_ON_SIP_STACK_CREATION);

        // Check if PJSIP stack has already been created
        if (!getState().isSipStackCreated()) {
            LogUtil.i("[PBX]PBXService", "Loading PJSIP librarys...");
            if (!loadSipStackLibrary()) {
                LogUtil.e("[PBX]PBXService", "PJSIP_init Failed. PJSIP stack is not detected");
                getState().set(ServiceState.OFF,
                        EasiioSIP.SipCode.PJSIP_SC_SIP_LIBS_LOADING_FAILED_EXTENDED);
                return false;
            }

            // A failed setup returns before the created flag is set, so the next start loads the
            // libraries and runs the setup again.
            if (!startPJSIPAllSetup()) {
                return false;
            }

            // The created flag is set while holding the state object, the same object restartStack
            // locks when deciding whether to stop.
            synchronized(getState()) {
                getState().setSipStackCreated(true);
            }

            LogUtil.i("[PBX]PBXService", "PJSIP_init. pjsip_init finished successfully");

        } else {
            LogUtil.i("[PBX]PBXService", "PJSIP_init. PJSIP stack is initilized already");
        }

        return true;
    }

    /**
     * Applies the stack settings in order: user agent, P2P, TURN, VPU, video size and fps, MCU,
     * monitoring layout, recording, proxy choice, a time check, setupuac, codecs, keep-alive and
     * AVC support. VPU, monitoring layout and recording go through queued commands, while the
     * others call PJSIP directly. A missing SipInfo sets OFF with the no-login code.
     */
    private boolean startPJSIPAllSetup() {
        LogUtil.w("[PBX]PBXService", "startPJSIPAllSetup start...");
        int ret;
        SipInfo sip_info = PbxVariables.getSipInfo();

        if (sip_info == null) {
            LogUtil.e("[PBX]PBXService", "PJSIP.setupuac failed : sipInfo is null.");
            getState().set(ServiceState.OFF, EasiioSIP.SipCode.PJSIP_SC_NO_LOGIN_STATUS_CODE_EXTENDED);
            return false;
        }
         String ua_version = PreferenceUtil.getUserAgent();
         LogUtil.i("[PBX]PBXService", "PJSIP.setuaversion to: " + ua_version);
         ret = PJSIP.setuaversion(ua_version);
         LogUtil.i("[PBX]PBXService", "PJSIP.setuaversion result : " + ret);

        int isP2pEnabled = PreferenceUtil.getInt(INT.IS_P2P_ENABLED);
        LogUtil.i("[PBX]PBXService", "videoSupportP2P ====== " + isP2pEnabled);
        PJSIP.videoSupportP2P(isP2pEnabled);

        // The TURN, VPU and recording switches are read straight from the shared preferences file
        // under their full key names, with defaults true, true and false.
        boolean isTurnEnabled = PBXApplication.getContextEasiio().getSharedPreferences(PbxConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).getBoolean("com.lanvazo.pbx.preference.PREFERENCE_TURN_ENABLED", true);
        if (isTurnEnabled) {
            LogUtil.w("[PBX]PBXService", "set_enable_turn ====== 1");
            PJSIP.set_enable_turn(1);
        } else {
            LogUtil.w("[PBX]PBXService", "set_enable_turn ====== 0");
            PJSIP.set_enable_turn(0);
        }

        // Only for rockchip hardware platform.
        if (isHasRkVpu()) {
            boolean isVpuEnabled = PBXApplication.getContextEasiio().getSharedPreferences(PbxConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).getBoolean("com.lanvazo.pbx.preference.PREFERENCE_VPU_ENABLED", true);
            setEnableRKVpu(isVpuEnabled ? 1 : 0);
        } else {
            setEnableRKVpu(0);
        }

        // Camera size and fps come from preferences; the fourth argument is passed as 0.
        // setVideoSkipFrames writes the same VIDEO_FPS key.
        int cameraWidth = PreferenceUtil.getInt(INT.CAMERA_WIDTH);
        int cameraHeight = PreferenceUtil.getInt(INT.CAMERA_HEIGHT);
        int fps = PreferenceUtil.getInt(INT.VIDEO_FPS);
        PJSIP.videoSetSettings(cameraWidth, cameraHeight, fps, 0);
        set_enabled_mcu_mode(PreferenceUtil.getInt(INT.IS_MCU_ENABLED));

        setMonitoringCameraLayout(PreferenceUtil.getInt(INT.MONITOR_LAYOUT_MODE));

        boolean isRecordEnabled = PBXApplication.getContextEasiio().getSharedPreferences(PbxConstants.getSharedPreferencesName(),
                Context.MODE_PRIVATE).getBoolean("com.lanvazo.pbx.preference.PREFERENCE_RECORD_ENABLED", false);
        enableLocalRecording(isRecordEnabled ? 1 : 0);

        String instanceID = UserInfoUtil.getPJSIPInstanceId(PbxVariables.getCurrentEasiioId());
        LogUtil.i("[PBX]PBXService", "SipInfo:" + sip_info.toString());

        String host = sip_info.sip_proxies_host1;
        String transport = sip_info.sip_proxies_transport1;
        String port = sip_info.sip_proxies_port1;

        // Example: transports udp, tls and empty give the map {UDP=1, TLS=2}, so TLS wins and
        // proxy 2 is used. Equal transport names keep the higher index, since a later put replaces
        // the earlier value: TCP at 1 and at 3 gives 3.
        if (mInitType == INIT_TYPE_LOGIN){
            Map<String, Integer> proxyInfoList = new HashMap<>();
            if (!TextUtils.isEmpty(sip_info.sip_proxies_transport1)) {
                proxyInfoList.put(sip_info.sip_proxies_transport1.toUpperCase(), 1);
            }
            if (!TextUtils.isEmpty(sip_info.sip_proxies_transport2)) {
                proxyInfoList.put(sip_info.sip_proxies_transport2.toUpperCase(), 2);
            }
            if (!TextUtils.isEmpty(sip_info.sip_proxies_transport3)) {
                proxyInfoList.put(sip_info.sip_proxies_transport3.toUpperCase(), 3);
            }
            int proxyNum = getProxyNumByPriority(proxyInfoList);
            if (proxyNum < 0) {
                proxyNum = 1;
            }
            switch (proxyNum) {
                case 1:
                    host = sip_info.sip_proxies_host1;
                    transport = sip_info.sip_proxies_transport1;
                    port = sip_info.sip_proxies_port1;
                    break;
                case 2:
                    host = sip_info.sip_proxies_host2;
                    transport = sip_info.sip_proxies_transport2;
                    port = sip_info.sip_proxies_port2;
                    break;
                case 3:
                    host = sip_info.sip_proxies_host3;
                    transport = sip_info.sip_proxies_transport3;
                    port = sip_info.sip_proxies_port3;
                    break;
            }
        }

        // PJSIP.TIME_OUT is compared against wall clock milliseconds; once the current time
        // reaches it the setup stops here and returns false without changing the state.
        long currentTime = System.currentTimeMillis();
        if (currentTime >= PJSIP.TIME_OUT) {
            LogUtil.w("[PBX]PBXService", "startPJSIPAllSetup failed: timeout: " + PJSIP.TIME_OUT + " currentTime: " + currentTime);
            return false;
        }

        PJSIP.setVideoStreamIsEasiio(0);
        PJSIP.setEchoType(EchoType.PJMEDIA_ECHO_SIMPLE);

        // Account index 1 and authentication switch 1 are fixed. A non-zero result sets OFF with
        // the creation-failed code, and the codec and AVC steps are skipped.
        ret = setupuac(1, sip_info.sip_phone,
                sip_info.sip_password, sip_info.sip_realm,
                host, 1,
                sip_info.sip_authid, transport,
                port, instanceID);

        LogUtil.i("[PBX]PBXService", "PJSIP.setupuac result : " + ret);
        if (ret != 0) {
            getState().set(ServiceState.OFF, EasiioSIP.SipCode.PJSIP_SC_SIP_STACK_CREATION_FAILED_EXTENDED);
            return false;
        }

        // The native codec table is reset and rebuilt from the stored list; an entry whose
        // priority is not a number is skipped. If no entry was applied, SILK at 220 and OPUS at
        // 240 are set.
        ret = PJSIP.resetcodec();
        LogUtil.i("[PBX]PBXService", "PJSIP.resetcodec result : " + ret);
        List<SipCodec> sip_codec_list = getCurrentSipCodecList();

        int codec_set_count = 0;

        if (sip_codec_list != null && sip_codec_list.size() > 0) {
            for (SipCodec sip_codec : sip_codec_list) {
                try {
                    String codec = sip_codec.codec;
                    LogUtil.i("[PBX]PBXService", "PJSIP Set codec : "+codec+","+sip_codec.priority);
                    PJSIP.setcodec(codec, Integer.valueOf(sip_codec.priority));
                    codec_set_count++;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        if (codec_set_count <= 0) {
            LogUtil.e("[PBX]PBXService","No codec in database, set codec by default.");
            LogUtil.i("[PBX]PBXService", "PJSIP Set codec : SILK, 220, OPUS, 240");
            PJSIP.setcodec("SILK", 220);
            PJSIP.setcodec("OPUS", 240);
        }

        // One keep-alive right after setup; the repeating one starts only when StartPJSIPCommand
        // reaches ON.
        PJSIP.keepAliveFunction(PJSIP.KEEP_ALIVE_TIME_OUT);

        // check AVC codec support.
        boolean isAvcEncoderSupported = MediaCodecUtil.isEncoderSupported("video/avc");
        boolean isAvcDecoderSupported = MediaCodecUtil.isDecoderSupported("video/avc");
        boolean isAvcHardEncoderSupported = MediaCodecUtil.isHardEncoderSupported("video/avc");
        boolean isAvcHardDecoderSupported = MediaCodecUtil.isHardDecoderSupported("video/avc");
        int defaultEncoderColorFormat = MediaCodecUtil.getDefaultEncoderColorFormat("video/avc");
        int defaultDecoderColorFormat = MediaCodecUtil.getDefaultDecoderColorFormat("video/avc");
        LogUtil.i("[PBX]PBXService", "avc isAvcEncoderSupported: " + isAvcEncoderSupported);
        LogUtil.i("[PBX]PBXService", "avc isAvcDecoderSupported: " + isAvcDecoderSupported);
        LogUtil.i("[PBX]PBXService", "avc isAvcHardEncoderSupported: " + isAvcHardEncoderSupported);
        LogUtil.i("[PBX]PBXService", "avc isAvcHardDecoderSupported: " + isAvcHardDecoderSupported);
        LogUtil.i("[PBX]PBXService", "avc getDefaultEncoderColorFormat: " + defaultEncoderColorFormat);
        LogUtil.i("[PBX]PBXService", "avc getDefaultDecoderColorFormat: " + defaultDecoderColorFormat);
        boolean isEnableAvc = false;
        // Only the YUV420 planar and semi-planar encoder color formats are supported.
        if (isAvcEncoderSupported
                && isAvcDecoderSupported
                && defaultEncoderColorFormat > 0 && defaultDecoderColorFormat > 0) {
            isEnableAvc = true;
            if (defaultEncoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
                PJSIP.set_app_encoding_format(1);   // 1=yuv420p
            } else if (defaultEncoderColorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar) {
                PJSIP.set_app_encoding_format(2);   // 2=nv12
            } else {
                isEnableAvc = false;
            }
        }
        LogUtil.i("[PBX]PBXService", "enable avc encoding & decoding", isEnableAvc);
        PJSIP.enable_app_encoding(isEnableAvc ? 1 : 0);
        PreferenceUtil.setInt(INT.IS_AVC_ENABLED, isEnableAvc ? 1 : 0);

        // Reported after every successful setup, including the reruns from
        // RestartPJSIPAllSetupCMD.
        sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_SUCCESS);

        return true;
    }

    /**
     * Blocks the thread running the command for 2 s before restarting native media; an interrupt
     * is printed and the restart still goes ahead.
     */
    class RestartMedia extends CommandProcessor.Command{
        public RestartMedia(){
            super("Restart_Media");
        }
        @Override
        public void run() {
            try{
                Thread.sleep(2000);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
            PJSIP.restartMedia();
        }
    }

    /**
     * Called after video calls end, by the hangup methods and disconnectAllCall.
     */
    public void restartMedia(){
        LogUtil.i("[PBX]PBXService", "restartMedia");
        RestartMedia cmd = new RestartMedia();
        if (mCommandProcessor != null){
            mCommandProcessor.execute(cmd);
        }
    }

    /**
     * Stops the ringtone, tears down the account only when the stack was created, stops the audio
     * route synchronously and ends in OFF unless a restart already set TO_ON. The created and
     * started flags are cleared before teardownuac, so ringStart and ringStop issued meanwhile do
     * nothing.
     */
    protected void PJSIP_stop() {
        LogUtil.e("[PBX]PBXService", "PJSIP_stop starting");
        // A state other than TO_OFF is only logged; the stop still runs.
        if (getState().state() != ServiceState.TO_OFF) {
            LogUtil.e("[PBX]PBXService", "PJSIP_stop: invalid state: " + getState());
        }
        ringtoneOff();
        if (getState().isSipStackCreated()) {
            LogUtil.e("[PBX]PBXService", "> PJSIP Stopping: stack has been created, destroying...");
            ringStop("PJSIP stop");
            getState().setSipStackCreated(false);
            getState().setSipStackStarted(false);
            LogUtil.w("[PBX]PBXService", "PJSIP_stop, teardownuac");
            // Locks the service instance, the same lock setLoginDetected uses.
            synchronized (this) {
                teardownuac();
            }
        } else {
            LogUtil.w("[PBX]PBXService", "PJSIP_stop SIP stack is not created.");
        }
        // Runs on this thread; with no alive current call EnsureAudioRouteSet stops the audio.
        ensureAudioRouteSet(false);
        LogUtil.i("[PBX]PBXService", "PJSIP_stop finished");
        // State TO_ON is kept as it is; every other state becomes OFF.
        if (getState().state() == ServiceState.TO_ON) {
            LogUtil.e("[PBX]PBXService", "PJSIP_stop ignore setting OFF:" + getState());
        } else {
            getState().set(ServiceState.OFF);
        }
        if (mServicePJSIPIncomingCallsLock != null) {
            if (mServicePJSIPIncomingCallsLock.isHeld()) {
                // A count above 1 is only logged; releaseAll drops every hold regardless of the
                // count.
                if (mServicePJSIPIncomingCallsLock.getLockCounter() > 1L) {
                    LogUtil.e("[PBX]PBXService", "PJSIP_stop: WakeLockForIncomingCalls is held (count="
                            + mServicePJSIPIncomingCallsLock.getLockCounter() + ")");
                }
                LogUtil.w("[PBX]PBXService", "PJSIP_stop: WakeLockForIncomingCalls release");
                mServicePJSIPIncomingCallsLock.releaseAll();
            } else {
                LogUtil.d("[PBX]PBXService", "PJSIP_stop: WakeLockForIncomingCalls was not held");
            }
        }
        // Pending keep-alive and lockers-check messages are dropped, and a single lockers check is
        // posted 30 s later.
        m_handler.removeMessages(MSG_KEEP_ALIVE_FUNCTION);
        m_handler.removeMessages(MSG_LOCKERS_CONSISTENCY_CHECK);
        m_handler.sendMessageDelayed(m_handler.obtainMessage(MSG_LOCKERS_CONSISTENCY_CHECK), MSG_LOCKERS_CONSISTENCY_CHECK_DELAY);
    }

    private class StartRings extends Command {
        public StartRings() {
            super("StartRings");
        }

        @Override
        public void run() {
            ringStart("StartRingsCommand");
        }
    }

	/**
	 * Chooses the audio route from the current call: an alive outgoing call starts in-call audio,
	 * an alive incoming call starts it only once its state is confirmed, and no alive call stops
	 * audio. An alive incoming call still ringing does neither, so the route is left unchanged.
	 */
	private class EnsureAudioRouteSet extends CommandProcessor.Command {

		public EnsureAudioRouteSet() {
			super( "EnsureAudioRouteSet" );
		}

		@Override
		public void run() {
			boolean startAudio = false;
			boolean stopAudio = false;

			CallInfo currentCallInfo = getCallMng().getCurrentCallInfo();
			if ( ( currentCallInfo != null ) && currentCallInfo.isAlive() ) {
				if ( currentCallInfo.isIncoming() ) {
					startAudio = currentCallInfo.getCallState().equals( "confirmed" );
				}
				else {
					startAudio = true;
				}
			}
			else {
				stopAudio = true;
			}

			if ( startAudio ) {
				LogUtil.i( "[PBX]PBXService",
						"EnsureAudioRouteSet, start" );
				BroadcastUtils.media_manager_start_audio( EasiioMediaManager.MODE_IN_CALL );
			}

			if ( stopAudio ) {
				LogUtil.i( "[PBX]PBXService",
						"EnsureAudioRouteSet, stop" );
				BroadcastUtils.media_manager_stop_audio();
			}
		}
	}

    /**
     * Returns the newest constructed instance from the static field, or null before any was built.
     */
    public static PBXService getInstance() {
        return mService;
    }

    public CallManager getCallMng() {
        return mCallManager;
    }

    public WrapPJSIP getWrapper() {
        return mWrapPJSIP;
    }

    /**
     * Queued form of the native keep-alive call, using the PJSIP timeout constant.
     */
    private class KeepAliveFunctionCMD extends Command {
        public KeepAliveFunctionCMD() {
            super("PJSIP_keep_alive_function");
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "Keep alive function run...");
            PJSIP.keepAliveFunction(PJSIP.KEEP_ALIVE_TIME_OUT);
        }
    }

    /**
     * Tears down in this order: HTTP server, ringtone, handler reference, a queued StopPJSIP,
     * system managers, receivers, notification, wake locks, and the processor. With m_handler
     * null, the methods that check it stop posting messages, and receiver unregister errors are
     * swallowed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.e("[PBX]PBXService", "onDestroy is starting...");
        if (mHttpControl != null) {
            mHttpControl.stop();
            mHttpControl = null;
        }
        ringtoneOff();
        if (m_handler != null) {
            m_handler = null;
        }
        if (mNativeWakeLock != null && mNativeWakeLock.isHeld()) {
            mNativeWakeLock.release();
        }
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(new StopPJSIP());
        }

        if (mNotifyMng != null) {
            mNotifyMng = null;
        }
        if (mTelefMng != null) {
            mTelefMng = null;
        }
        if (mConnMng != null) {
            mConnMng = null;
        }
        if (mAudioMng != null) {
            mAudioMng = null;
        }
        if (mCallManager != null) {
            mCallManager = null;
        }

        try {
            unregisterReceiver(mPhoneStateChangedReceiver);
        } catch (Throwable e) {
        }
        mPhoneStateChangedReceiver = null;

        try {
            unregisterReceiver(mUserWakeupReceiver);
        } catch (Throwable e) {
        }
        mUserWakeupReceiver = null;

        try {
            unregisterReceiver(mNetconnReceiver);
        } catch (Throwable e) {
        }
        mNetconnReceiver = null;

        if (mIncomingNotification != null) {
            mIncomingNotification.destroy();
            mIncomingNotification = null;
        }
        if(mWakeLock!=null){
            mWakeLock.releaseAll();
        }
        // The processor is destroyed with false and then dropped, so later request methods see
        // null and skip their work.
        if(mCommandProcessor != null){
            mCommandProcessor.destroy(false);
            mCommandProcessor = null;
        }

        LogUtil.i("[PBX]PBXService", "onDestroy finished");
    }

    /**
     * Returns null once onDestroy has run.
     */
    private Handler getHandler() {
        return m_handler;
    }

    public void sendEmptyMessage(int event) {
        if (m_handler != null) {
            m_handler.sendEmptyMessage(event);
        }
    }

    protected int getNetworkType() {
        return m_networkType;
    }

    /**
     * Logs and stores only when the type differs from the stored one.
     */
    protected void setNetworkType(int type) {
        if (m_networkType != type) {
            LogUtil.i("[PBX]PBXService", "setNetworkType from:"
                    + NetworkUtils.getNetworkTypeLabel(m_networkType)
                    + " to:" + NetworkUtils.getNetworkTypeLabel(type));
            m_networkType = type;
        }
    }

    protected int getRadioNetworkType() {
        return m_radioNetworkType;
    }

    protected void setRadioNetworkType(int type) {
        if (m_radioNetworkType != type) {
            LogUtil.i("[PBX]PBXService", "setRadioNetworkType from:"
                    + NetworkUtils.getRadioNetworkTypeLabel(m_radioNetworkType)
                    + " to:" + NetworkUtils.getRadioNetworkTypeLabel(type));
            m_radioNetworkType = type;
        }
    }

    /**
     * GPRS and EDGE are rejected; every other type, including unknown, counts as usable. With no
     * TelephonyManager the answer is true.
     */
    protected boolean isValidMobileNetwork() {
        if (mTelefMng != null) {
            int type = mTelefMng.getNetworkType();
            if (type == TelephonyManager.NETWORK_TYPE_GPRS) {
                LogUtil.i("[PBX]PBXService", "isValidMobileNetwork:No:GPRS");
                return false;
            }
            if (type == TelephonyManager.NETWORK_TYPE_EDGE) {
                LogUtil.i("[PBX]PBXService", "isValidMobileNetwork:No:EDGE");
                return false;
            }
        }
        return true;
    }

    /**
     * Any of the five mobile connection types counts; WiFi and other types do not.
     */
    protected boolean is3G4GNetwork(NetworkInfo info) {
        if (info != null) {
            int type = info.getType();

            if (type == ConnectivityManager.TYPE_MOBILE ||
                    type == ConnectivityManager.TYPE_MOBILE_DUN ||
                    type == ConnectivityManager.TYPE_MOBILE_MMS ||
                    type == ConnectivityManager.TYPE_MOBILE_HIPRI ||
                    type == ConnectivityManager.TYPE_MOBILE_SUPL) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null NetworkInfo counts as valid. A disconnected network is invalid, and a mobile one is
     * invalid when the telephony network type is GPRS or EDGE, even if the passed info describes
     * another connection.
     */
    protected boolean isValidNetworkForCalls(NetworkInfo info) {
        LogUtil.i("[PBX]PBXService", "isValidNetworkForCalls");
        if (info != null) {
            LogUtil.i("[PBX]PBXService", "isValidNetworkForCalls : netInfo=" + info.getTypeName());
            if (!info.isConnected() || (is3G4GNetwork(info) && !isValidMobileNetwork())) {
                return false;
            }
        }
        return true;
    }

    /**
     * With no ConnectivityManager, calls are allowed.
     */
    protected boolean isValidCurrentNetworkForCalls() {
        if (mConnMng != null) {
            return isValidNetworkForCalls(mConnMng.getActiveNetworkInfo());
        }
        return true;
    }

    protected NetworkInfo getCurrentNetworkInfo() {
        if (mConnMng != null) {
            return mConnMng.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * Queued ringtoneOff, so the ringtone stops after commands already waiting. No null check on
     * the processor.
     */
    protected void RingtoneStop() {
        mCommandProcessor.execute(new Command("ringtoneOff") {
            @Override
            public void run() {
                ringtoneOff();
            }
        });
    }

    protected void ringtoneOff() {
        LogUtil.w("[PBX]PBXService", "ringtoneOff");
        if (mIncomingNotification != null) {
            mIncomingNotification.stopRingtone();
        }
    }

    /**
     * Both queue through mCommandProcessor without a null check.
     */
    protected void stopRings() {
        mCommandProcessor.execute(new StopRings());
    }

    protected void startRings() {
        mCommandProcessor.execute(new StartRings());
    }

    /**
     * The native ring starts only while the started flag is set; otherwise the caller's tag is
     * logged.
     */
    protected void ringStart(String by) {
        if (!getState().isSipStackStarted()) {
            LogUtil.w("[PBX]PBXService", "ringStart Failed! SIP Stack is not loaded yet. By:" + by);
            return;
        }
        getWrapper().PJSIP_pjsip_ring_start();
    }

    protected void ringStop(String by) {
        if (!getState().isSipStackStarted()) {
            LogUtil.w("[PBX]PBXService", "ringStop Failed! SIP Stack is not loaded yet. By:" + by);
            return;
        }
        getWrapper().PJSIP_pjsip_ring_stop();
    }

    /**
     * Posts stopRingsDelay 30000 ms ahead when a handler exists; removeDelayRingStop cancels it.
     */
    protected void startStopRingDelay() {
        LogUtil.w("[PBX]PBXService", "startStopRingDelay Stop Ring index start Interval(sec):30");
        if (getHandler() != null) {
            getHandler().postDelayed(stopRingsDelay, 30000L);
        }
    }

    protected void removeDelayRingStop() {
        getHandler().removeCallbacks(stopRingsDelay);
    }

    /**
     * true queues the route check behind pending commands; false runs it at once on the caller's
     * thread.
     */
    public void ensureAudioRouteSet(boolean async) {
        if (async) {
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(new EnsureAudioRouteSet());
            }
        } else {
            LogUtil.w("[PBX]PBXService", "ensureAudioRouteSet: Sync call");
            new EnsureAudioRouteSet().run();
        }
    }

    /**
     * Replaces any pending keep-alive, so one MSG_KEEP_ALIVE_FUNCTION fires 300000 ms (5 min)
     * later.
     */
    private void startKeepAliveFunction() {
        // The handler is copied once, so the null check and both calls below use the same object.
        Handler handler = m_handler;
        if (handler != null) {
            handler.removeMessages(MSG_KEEP_ALIVE_FUNCTION);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_KEEP_ALIVE_FUNCTION), KEEP_ALIVE_FUNCATION_TIMEOUT);
        }
    }

    /**
     * Removing MSG_COMMANDS_CONSISTENCY_CHECK first keeps a single pending check. Rechecks come
     * every 15 s normally and every 3 s in emergency.
     */
    private void ingectCommandsConsistencyCheck(CommandsConsistencyCheck check) {
        // After onDestroy the handler is null and no further check is scheduled, which ends the
        // chain.
        Handler handler = m_handler;
        if (handler != null) {
            handler.removeMessages(MSG_COMMANDS_CONSISTENCY_CHECK);
            if (!check.emergencyQueue && !check.emergencyExecution) {
                LogUtil.i("[PBX]PBXService", "CommandsConsistencyCheck postponed");
                handler.sendMessageDelayed(handler.obtainMessage(MSG_COMMANDS_CONSISTENCY_CHECK, check), COMMANDS_CONSISTENCY_CHECK_NORMAL_TIMEOUT);
            } else {
                LogUtil.e("[PBX]Validation", "EmergencyCommandsConsistencyCheck postponed");
                handler.sendMessageDelayed(handler.obtainMessage(MSG_COMMANDS_CONSISTENCY_CHECK, check), COMMANDS_CONSISTENCY_CHECK_EMERGENCY_TIMEOUT);
            }
        }
    }


    /**
     * Example: a normal check finds 30 waiting commands, so emergencyQueue is set and the next
     * check comes 3 s later. If that check finds 12, the flag clears and the 15 s interval
     * returns; if it finds 28, the condition is logged and no further check is scheduled.
     */
    private void commandsConsistencyCheck(CommandsConsistencyCheck check) {
        CommandProcessor cp = mCommandProcessor;
        if (cp != null) {
            int currentEnqueued = cp.getNumberOfEnqueuedCommands();
            // A command id of 0 is treated as nothing running; the emergency execution state
            // clears when the id is 0 or differs from the one sampled last time.
            int currentExecuted = cp.getCommandIdUnderExecution();
            if (!check.emergencyQueue && !check.emergencyExecution) {
                if (currentEnqueued > MAX_ENQUEUED_COMMANDS_FOR_EMERGECY_CHECK) {
                    LogUtil.e("[PBX]Validation", "commandsConsistencyCheck: Number of enqueued: "
                            + currentEnqueued);
                    check.emergencyQueue = true;
                }

            } else {
                LogUtil.w("[PBX]Validation", "EmergencyCommandsConsistencyCheck processing");
                if (check.emergencyQueue) {
                    if (currentEnqueued > MAX_ENQUEUED_COMMANDS_FOR_EMERGECY_CHECK) {
                        LogUtil.e("[PBX]Validation", "EmergencyCommandsConsistencyCheck(restart): "
                                + "Number of enqueued: " + currentEnqueued
                                + " previous: " + check.enqueued);

                    } else {
                        LogUtil.i("[PBX]Validation",
                                "EmergencyCommandsConsistencyCheck: "
                                        + "Number of enqueued commands is normal.");
                        check.emergencyQueue = false;
                    }
                }
                if (check.emergencyExecution) {
                    if (currentExecuted == 0 || currentExecuted != check.underExecution) {
                        check.emergencyExecution = false;
                    } else {
                        LogUtil.e("[PBX]Validation",
                                "EmergencyCommandsConsistencyCheck(restart): Command "
                                        + currentExecuted + " is executed for long time.");

                    }
                }
                // Returning here skips the reschedule at the end of the method, so checking stops
                // while either flag remains set.
                if (check.emergencyQueue || check.emergencyExecution) {
                    LogUtil.e("[PBX]Validation",
                            "EmergencyCommandsConsistencyCheck(RESTART SIP SERVICE)");
                    return;
                }
                LogUtil.i("[PBX]Validation", "EmergencyCommandsConsistencyCheck: NORMAL");
            }
            // These samples are what the next check compares against.
            check.enqueued = currentEnqueued;
            check.underExecution = currentExecuted;
            ingectCommandsConsistencyCheck(check);
        }
    }

    /**
     * Only in state OFF is a held wake lock force-released, whatever its count.
     */
    private void lockersConsistencyCheck() {
        // Runs 30 s after each PJSIP_stop; if a start has moved the state away from OFF by then,
        // locks are left alone.
        if (getState().state() == ServiceState.OFF) {
            if(mWakeLock != null){
                if (mWakeLock.isHeld()) {
                    LogUtil.e("[PBX]PBXService", "lockersConsistencyCheck: WakeLock is held (count="
                            + mWakeLock.getLockCounter() + "). Force release.");
                    mWakeLock.releaseAll();
                } else {
                    LogUtil.i("[PBX]PBXService", "lockersConsistencyCheck: WakeLock is not held.");
                }
            }
        } else {
            LogUtil.w("[PBX]PBXService", "lockersConsistencyCheck: State is not OFF. Ignore.");
        }
    }

    /**
     * delay counts 30 s steps: 2 gives 60000 ms. The long multiplier keeps the product from
     * overflowing int. Any pending MSG_RESTART_STACK is replaced.
     */
    private void sendRestartStackMsg(int delay) {
        Handler handler = m_handler;
        if (handler != null) {
            handler.removeMessages(MSG_RESTART_STACK);
            handler.sendMessageDelayed(handler.obtainMessage(MSG_RESTART_STACK),
                    delay * RESTART_STACK_TIMEOUT);
        }
    }

    /**
     * ServicePJSIPHandler re-posts MSG_KEEP_ALIVE_FUNCTION before calling this, so the keep-alive
     * repeats every 5 minutes until PJSIP_stop removes the pending message.
     */
    public void keepAliveFunction() {
        LogUtil.i("[PBX]PBXService", "keepAliveFunction");

        Command task = new KeepAliveFunctionCMD();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    /**
     * Screens a new incoming call in order: empty remote contact or an unusable network hangs up,
     * a non-empty from_uuid answers 606, an empty user part returns with no action, and an active
     * GSM call answers 486. Otherwise a CallInfo is stored, the callback fires and the ringtone
     * may start.
     */
    private void onIncomingCall(int call_id, String remote_contact, String local_contact, String from_uuid, int has_video , String header) {
        if (TextUtils.isEmpty(remote_contact)) {
            LogUtil.e("[PBX]PBXService", "onIncomingCall remote_contact is null");
            // The call is not in the list yet, so hangupCallByCallId takes its not-found branch:
            // it returns -1 and, when at most one call exists, runs disconnectAllCall.
            hangupCallByCallId(call_id);
            return;
        }
        if (!isValidCurrentNetworkForCalls()) {
            LogUtil.e("[PBX]PBXService", "onIncomingCall invalid network.");
            hangupCallByCallId(call_id);
            return;
        }
        if(!TextUtils.isEmpty(from_uuid)) {
            doCallAnswerByCode(call_id, 606);
            return;
        }
        LogUtil.d("[PBX]PBXService", "onIncomingCall remote_contact:" + remote_contact
                + ", local_contact:" + local_contact
                + ", from_uuid = " + from_uuid);

        String contact = UserInfoUtil.getUserFromContactUri(remote_contact);
        if (TextUtils.isEmpty(contact)) {
            LogUtil.e("[PBX]PBXService", "onIncomingCall contact is null");
            return;
        }
        LogUtil.d("[PBX]PBXService", "onIncomingCall contact:" + contact);


        long createTime = System.currentTimeMillis();
        // -1 is used when no TelephonyManager exists and matches neither offhook nor ringing, so
        // the call is accepted.
        int state = -1;
        if (mTelefMng != null) {
            state = mTelefMng.getCallState();
        }
        if (state == android.telephony.TelephonyManager.CALL_STATE_OFFHOOK
                || state == android.telephony.TelephonyManager.CALL_STATE_RINGING) {
            doCallAnswerByCode(call_id, 486);
        } else {
            CallInfo callInfo = new CallInfo();
            callInfo.setCallId(call_id);
            callInfo.setCallState("incoming");
            callInfo.setIncoming(true);
            callInfo.setHold(false);
            callInfo.setAlive(true);
            callInfo.setPartnerContact(contact);
            callInfo.setCreateTime(createTime);
            callInfo.setAcceptTime(0L);
            callInfo.setReject(false);
            callInfo.setHasVideo(has_video);
            // The header name stored here is the one notifyStart compares against when the call is
            // confirmed.
            callInfo.setHeaderName("X-Easiio-Info");
            callInfo.setHeaderValue(header);
            getCallMng().createNewInCallInfo(callInfo);

            getPBXCallback().on_incoming_call(call_id, remote_contact,has_video);
            int autoTestEnable = PreferenceUtil.getInt(INT.IS_AUTO_TEST_ANSWER_ENABLED);
            // For automated tests a new Timer posts AutoTestAnswerEvent 3000 ms later; the answer
            // itself is left to whoever handles that event.
            if (autoTestEnable == 1) {
                Timer timer = new java.util.Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        PBXProxy.getInstance().postEvent(new AutoTestAnswerEvent());
                    }
                    }, 3 * 1000L);
            }
            // The count includes the call just added, so only a first call rings here: one
            // existing call plus the new one gives 2, and no ringtone starts.
            if (getCallInfoList().size() < 2) {
                mIncomingNotification.startRingtone(false, callInfo);
            }
        }
    }

     /**
      * Login with ready SIP credentials: mInitType becomes INIT_TYPE_SETUP, where startLogin uses
      * INIT_TYPE_LOGIN.
      */
     public void initSetup(SipInfo info, List<SipCodec> codecList) {
        mInitType = INIT_TYPE_SETUP;

        // Only proxy 1 is stored, and the port string must parse as an integer, or
        // NumberFormatException ends the method before the login flag is set. loginSuccess(false)
        // then uses the full stop and start restart path when the stack already exists.
        PbxVariables.setSipInfo(
            info.sip_phone,
            info.sip_realm,
            info.sip_authid,
            info.sip_password,
            info.sip_proxies_host1,
            info.sip_proxies_transport1,
            Integer.parseInt(info.sip_proxies_port1)
            );
        setCurrentSipCodecList(codecList);
        loginSuccess(false);
    }

    public void startLogin(String account, String password) {
        LogUtil.i("[PBX]PBXService", "startLogin, account = " + account);
        // Marks this as an account login, so the stack setup picks the proxy by transport
        // priority.
        mInitType = INIT_TYPE_LOGIN;
        login(account, password);
    }

    private void loginSuccess(boolean isSimpleRestart){
        LogUtil.w("[PBX]PBXService", "Login success.");
        // The flag is set before stackRun, which refuses to start without it.
        if (isLoginDetected() == false) {
            setLoginDetected(true);
        }
        // The stack is run first, and restartStack follows only when the stack already exists;
        // the login status is stored last.
        stackRun();
        // When the stack already exists, stackRun has queued a start; restartStack then queues
        // either a setup rerun or a further stop and start, depending on isSimpleRestart.
        if (getState().isSipStackCreated()) {
            restartStack(isSimpleRestart);
        }
        PreferenceUtil.updateLoginStatus(true);
    }

    public void startToLogout() {
        // The login flag is cleared before the stop, so a StartPJSIPCommand still waiting in the
        // queue sets OFF and reports INIT_FAILED_NOT_LOGIN instead of starting.
        LogUtil.w("[PBX]PBXService", "startToLogout");
        if (isLoginDetected()) {
            setLoginDetected(false);
        }
        PreferenceUtil.updateLoginStatus(false);
        // Credentials and the stored codec list are cleared before the stop; a later setup without
        // a new login finds no SipInfo and sets OFF.
        PbxVariables.clearSipInfo();
        PreferenceUtil.clearSipCodecList();
        stackStop();
    }


    /**
     * Runs on a new Timer thread right away (delay 0), so the network lookups stay off the
     * caller's thread. A null domain list reports FAILED with LOGIN_FAILED_SYNC_DOMAIN, an empty
     * one INVALID_ACCOUNT, and several domains post DUPLICATE_ACCOUNT with the list and send no
     * result message, leaving the choice of domain to the event's receiver. Exactly one domain
     * goes on to loginWithDomain.
     */
    private void loginWithAccount(String account, String password) {
        java.util.Timer timer = new java.util.Timer();
           timer.schedule(new java.util.TimerTask() {
                          @Override
                          public void run() {
                              try {
                                  LogUtil.d("[PBX]PBXService", "login");

                                  if (TextUtils.isEmpty(account)) {
                                      LogUtil.w("[PBX]PBXService", "login error", "empty account");
                                      sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                                      return;
                                  }

                                  // Only a null password is rejected here; an empty password goes
                                  // on to the domain lookup.
                                  if(password == null) {
                                      LogUtil.w("[PBX]PBXService", "login error", "empty password");
                                      sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                                      return;
                                  }

                                  List<Domain> domainList = GetUserDomainsApi.call(account);
                                  if (domainList == null) {
                                      LogUtil.w("[PBX]PBXService", "login error", "get domains failed");
                                      PBXProxy.getInstance().postEvent(
                                              new LoginEasiioResult().setResult(LoginEasiioResult.Result.FAILED)
                                                      .setAccount(account).setPassword(password));
                                      sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_SYNC_DOMAIN);
                                  } else if (domainList.size() < 1) {
                                      LogUtil.w("[PBX]PBXService", "login error", "empty domains");
                                      PBXProxy.getInstance().postEvent(
                                              new LoginEasiioResult().setResult(LoginEasiioResult.Result.INVALID_ACCOUNT)
                                                      .setAccount(account).setPassword(password));
                                      sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                                  } else if (domainList.size() > 1) {
                                      PBXProxy.getInstance().postEvent(
                                              new LoginEasiioResult().setResult(LoginEasiioResult.Result.DUPLICATE_ACCOUNT)
                                                      .setAccount(account).setPassword(password).setDomainList(domainList));
                                  } else {
                                      Domain domain = domainList.get(0);
                                      loginWithDomain(account, password, domain);
                                  }
                              } catch (Throwable t) {
                                  LogUtil.w("[PBX]PBXService", "login error", t);
                              }
                          }
        }, 0L);
    }

    /**
     * Commands below that store a result field are read by their public method right after execute
     * returns; that value is whatever result holds at that point, and 0 when the processor was
     * null.
     */
    private class HoldCall extends CommandProcessor.Command {
        private int callId;
        private int result;

        public HoldCall(int callId) {
            super("PJSIP_hold_call");
            this.callId = callId;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "HoldCall Starting...");
            result = getWrapper().PJSIP_hold(callId);
        }
    }

    private class RejectCall extends CommandProcessor.Command {
        private int result;
        private int callId;

        public RejectCall(int callid) {
            super("PJSIP_reject_call");
            callId = callid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService","RejectCall Starting...");
            result = getWrapper().PJSIP_reject_call(callId);
        }
    }

    private class CallDtmfCmd extends CommandProcessor.Command {
        private int callId;
        private String digit;
        private int result;

        public CallDtmfCmd(int callId, String digit) {
            super("PJSIP_call_dtmf");
            this.callId = callId;
            this.digit = digit;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "Call dtmf Starting...");
            result = getWrapper().PJSIP_dial_dtmf(callId, digit);
        }
    }

    private class HangupCall extends CommandProcessor.Command {
        private int callId;
        private int result;

        public HangupCall(int callId) {
            super("PJSIP_hangup_call");
            this.callId = callId;
        }

        @Override
        public void run() {
            result = getWrapper().PJSIP_hang_call(callId);
        }
    }

    /**
     * hang the call with header reason
     */
    private class HangupCallWithHeader extends CommandProcessor.Command {
        private int callId, hasVideo;
        private String headerName;
        private String headerValue;
        private int result;

        public HangupCallWithHeader(int callId, int hasVideo, String headerName, String headerValue) {
            super("PJSIP_hangup_call");
            this.callId = callId;
            this.hasVideo = hasVideo;
            this.headerName = headerName;
            this.headerValue = headerValue;
        }

        @Override
        public void run() {
            result = getWrapper().PJSIP_hang_call_with_head(callId, hasVideo, headerName, headerValue);
        }
    }

    private class HangupAllCall extends CommandProcessor.Command {
        private final List<CallInfo> list;

        private int result;

        /**
         * Copies the list when built, so calls removed from the live list afterwards are still
         * hung up; result keeps the value from the last call in the copy.
         */
        public HangupAllCall(List<CallInfo> mlist) {
            super("PJSIP_hangup_all_call");
            list = new ArrayList<CallInfo>(mlist);
        }

        @Override
        public void run() {
            if (list != null) {
                for (CallInfo callInfo : list) {
                    result = getWrapper().PJSIP_hang_call(callInfo.getCallId());
                }
            }
        }
    }

    /**
     * Runs on another new Timer thread. The domain's URLs become a DomainBean, LoginAPI.login is
     * called with the domain's id and its REST API URL, and login_result selects the outcome: 0
     * continues to provisioning, 4 means wrong account or password, 2 a timeout, 3 a server error,
     * and 1 or any other value a general failure.
     */
    private void loginWithDomain(final String account, final String password, final Domain domain) {
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    LogUtil.d("[PBX]PBXService", "onRun");
                    if (TextUtils.isEmpty(account)) {
                        LogUtil.w("[PBX]PBXService", "onRun error", "empty account");
                        sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                    } else if (password == null) {
                        LogUtil.w("[PBX]PBXService", "onRun error", "empty password");
                        sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                    } else if (domain == null) {
                        LogUtil.w("[PBX]PBXService", "onRun error", "empty domain");
                        sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_SYNC_DOMAIN);
                    } else {
                        LogUtil.i("[PBX]PBXService", "login - sync domain success.");
                        DomainBean bean = new DomainBean();
                        bean.domain_id = "" + domain.getDomainId();
                        bean.domain_name = domain.getDomainName();
                        bean.web = domain.getWebUrl();
                        bean.restapi = domain.getRestApiUrl();
                        bean.php_restapi = domain.getPhpRestApiUrl();
                        bean.download = domain.getDownloadUrl();
                        bean.new_php_restapi = domain.getNewPhpRestApi();
                        UserBean user = LoginAPI.login(mService, "" + domain.getEasiioId(), password, bean.restapi);
                        if (user == null) {
                            LogUtil.e("[PBX]PBXService", "login failed, user is null.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                        } else if (user.login_result == 0) {
                            String provision = ProvisionAPI.getProvision(mService, user.access_token, bean.restapi);
                            SipInfo sipInfo = UserInfoUtil.getProvisionInfo(provision);
                            LogUtil.i("[PBX]PBXService", "getProvisionInfo provision number : " + sipInfo);
                            // A SipInfo without a phone number reports LOGIN_FAILED_SYNC_SIP_INFO
                            // and stops before any credentials are stored.
                            if (sipInfo != null && !TextUtils.isEmpty(sipInfo.sip_phone)) {
                                // Spaces are removed from the SIP number before it is stored, so
                                // 800 123 becomes 800123.
                                sipInfo.sip_phone = sipInfo.sip_phone.replaceAll(" ", "");
                                PbxVariables.setCurrentEasiioId(sipInfo.sip_phone);
                                PbxVariables.setSipInfo(sipInfo.sip_phone, sipInfo.sip_realm, sipInfo.sip_authid,
                                        sipInfo.sip_password, sipInfo.sip_proxies_host1, sipInfo.sip_proxies_transport1,
                                        Integer.parseInt(sipInfo.sip_proxies_port1));
                                setCurrentUserBean(user);
                                setCurrentDomainBean(bean);
                                try {
                                    // The server fields are copied onto the same UserBean already
                                    // stored by setCurrentUserBean, so readers of the static
                                    // holder see them too. Any failure here reports
                                    // LOGIN_FAILED_SERVER_ERROR and returns before loginSuccess,
                                    // with the credentials already stored.
                                    User u = GetUserInfoApi.call(PbxVariables.getCurrentEasiioId()).getUser();
                                    user.id = u.getId();
                                    user.org_id = u.getOrgId();
                                    user.video_expiration = u.getVideoExpiration();
                                    user.image_expiration = u.getImageExpiration();
                                    user.member_type = u.getMemberType();
                                    user.stun_server_count = u.getStunServerCount();
                                    user.stun_server_address = u.getStunServerAddress();
                                    user.turn_svrs_enabled = u.getTurnEnabled();
                                    user.turn_svrs_turn_server = u.getTurnServer();
                                    user.turn_svrs_realm = u.getTurnRealm();
                                    user.turn_svrs_username = u.getTurnUserName();
                                    user.turn_svrs_password = u.getTurnPassword();
                                    user.turn_svrs_nouce = u.getTurnNouce();
                                    user.turn_svrs_conn_type = u.getTurnConnectionTypeCode();
                                    if (TextUtils.isEmpty(u.getAdUrl())) {
                                        PreferenceUtil.setString(STRING.DEFAULT_BROWSER_URL, PbxConstants.getAdUrl());
                                    } else {
                                        PreferenceUtil.setString(STRING.DEFAULT_BROWSER_URL, u.getAdUrl());
                                    }
                                    StunTurnInfo info = u.getStunTurnInfo();
                                    String[] address = info.getAddress();
                                    // Up to four STUN addresses; missing ones are passed as empty strings
                                    setStunServer(u.getStunServerCount(),
                                            address.length > 0 ? address[0] : "", address.length > 1 ? address[1] : "",
                                            address.length > 2 ? address[2] : "", address.length > 3 ? address[3] : "",
                                            1);
                                    // TURN settings are queued as they come from the server; the
                                    // STUN call above passes ignore_failure as 1.
                                    setTurnServer(info.turn_svrs_enabled, info.turn_svrs_turn_server,
                                            info.turn_svrs_realm, info.turn_svrs_username, info.turn_svrs_password,
                                            info.turn_svrs_nouce, info.turn_svrs_conn_type);
                                } catch (Throwable t) {
                                    LogUtil.w("[PBX]PBXService", "login GetUserInfoApi error", t);
                                    sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_SERVER_ERROR);
                                    return;
                                }
                                // true selects the simple restart path when the stack already
                                // exists, so the existing stack reruns its setup with the new
                                // credentials.
                                loginSuccess(true);
                                LogUtil.w("[PBX]PBXService", "login success");
                            } else {
                                LogUtil.e("[PBX]PBXService", "login failed, sipInfo is null");
                                sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_SYNC_SIP_INFO);
                            }
                        } else if (user.login_result == 1) {
                            LogUtil.e("[PBX]PBXService", "login failed, login failed unknown.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                        } else if (user.login_result == 4) {
                            LogUtil.e("[PBX]PBXService", "login failed, account or password is wrong.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_WRONG_ACCOUNT_PASS);
                        } else if (user.login_result == 2) {
                            LogUtil.e("[PBX]PBXService", "login failed, login timeout.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_TIME_OUT);
                        } else if (user.login_result == 3) {
                            LogUtil.e("[PBX]PBXService", "login failed, login server error.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED_SERVER_ERROR);
                        } else {
                            LogUtil.e("[PBX]PBXService", "login failed, unknown.");
                            sendLoginResultMsg(EasiioSIP.LoginResultCode.LOGIN_FAILED);
                        }
                    }
                } catch (Throwable t) {
                    LogUtil.w("[PBX]PBXService", "loginWithDomain error", t);
                }
            }
        }, 0L);
    }

    private void login(String account, String password) {
        // After onDestroy the handler is null; the failure goes straight to on_login_result, since
        // sendLoginResultMsg would need the handler.
        if (getHandler() == null) {
            LogUtil.e("[PBX]PBXService", "login failed, handler is null.");
            on_login_result(false, EasiioSIP.LoginResultCode.LOGIN_FAILED.code(),
                    EasiioSIP.LoginResultCode.LOGIN_FAILED.msg());
        } else {
            loginWithAccount(account, password);
        }
    }

    // MSG_LOGIN_RESULT carries the login result to the service handler
    private void sendLoginResultMsg(EasiioSIP.LoginResultCode code) {
        // Removing a pending result first means only the newest result reaches the handler when
        // several are sent before it runs. The same holds for the init result below.
        m_handler.removeMessages(MSG_LOGIN_RESULT);
        Message msg = m_handler.obtainMessage();
        msg.what = MSG_LOGIN_RESULT;
        msg.obj = code;
        m_handler.sendMessage(msg);
    }

    // MSG_PJSIP_INIT_RESULT carries the PJSIP init result to the service handler
    private void sendPJSIPInitResultMsg(EasiioSIP.InitPJSIPResultCode code) {
        m_handler.removeMessages(MSG_PJSIP_INIT_RESULT);
        Message msg = m_handler.obtainMessage();
        msg.what = MSG_PJSIP_INIT_RESULT;
        msg.obj = code;
        m_handler.sendMessage(msg);
    }

    public int makeCall(String toNumber, int hasVideo, int nat) {
        // Empty header strings; MakeCallCommand picks the native call form from
        // callInfo.withHeader.
        return makeCallWithHeader(toNumber, "", "", hasVideo, nat);
    }

    public int makeCallWithHeader(String toNumber, String headerName, String headerValue, int hasVideo, int nat) {
        try {
            LogUtil.i("[PBX]PBXService", "makeCall START", "toNumber: " + toNumber, "headerName: " + headerName,
                    "headerValue: " + headerValue, "hasVideo: " + hasVideo, "nat: " + nat);

            // Calls are placed only in state ON or TO_ON. Returns: MAKE_VOIP_CALL_SUCCESS queued,
            // MAKE_VOIP_CALL_FAILED_BUSY a live call to this number exists,
            // MAKE_VOIP_CALL_FAILED_SIP_STARTING stack not running (prepareSip is started),
            // MAKE_VOIP_CALL_FAILED bad network or any exception.
            if (getState().state() == ServiceState.ON || getState().state() == ServiceState.TO_ON) {
                if (!isValidCurrentNetworkForCalls()) {
                    LogUtil.w("[PBX]PBXService", "makeCall", "invalid network");
                    return CallManager.MAKE_VOIP_CALL_FAILED;
                }

                if (getCallMng().hasCallAlive(toNumber)) {
                    LogUtil.w("[PBX]PBXService", "makeCall", "busy");
                    return CallManager.MAKE_VOIP_CALL_FAILED_BUSY;
                }

                // ICE is queued on for normal calls, while makeConferenceCall queues it off.
                enableIce(1);

                long creationTime = System.currentTimeMillis();
                // The call info must exist before MSG_MAKE_CALL_COMPLETED fires.
                // callMakeCallComplete expects the current call to be this live, outgoing call
                // still in "init".
                getCallMng().createNewOutCallInfo(toNumber, null, creationTime, true, headerName, headerValue, hasVideo, nat);

                // The callback only broadcasts on_make_call_completed; the native call is placed
                // later by MakeCallCommand.
                getPBXCallback().on_make_call_completed();

                // MSG_MAKE_CALL_COMPLETED triggers callMakeCallComplete; video calls get a short delay
                Message message = getHandler().obtainMessage(MSG_MAKE_CALL_COMPLETED);
                // Video calls wait 500 ms before MSG_MAKE_CALL_COMPLETED, and other calls are posted
                // with no delay.
                getHandler().sendMessageDelayed(message, hasVideo == MediaType.VIDEO.getValue() ? 500L : 0L);

                // MAKE_VOIP_CALL_SUCCESS only means the call was queued, not that it connected.
                return CallManager.MAKE_VOIP_CALL_SUCCESS;
            } else {
                LogUtil.w("[PBX]PBXService", "makeCall", "sip service is not running");

                // A start is queued so that a retry can succeed once the stack reaches ON.
                prepareSip();

                return CallManager.MAKE_VOIP_CALL_FAILED_SIP_STARTING;
            }
        } catch (Throwable t) {
            LogUtil.w("[PBX]PBXService", "makeCall error", t);
            return CallManager.MAKE_VOIP_CALL_FAILED;
        }
    }

    /**
     * In state ON, ringing starts and the make-call command is queued. State TO_ON does nothing.
     * Any other state sets TO_ON and restarts the stack via prepareSip.
     */
    void callMakeCallComplete() {

        LogUtil.i("[PBX]PBXService", "callMakeCallComplete");
        // Runs on the handler thread before the state check.
        ensureAudioRouteSet(false);

        int state = getState().state();

        boolean callListNeedStop = false;
        // The call list is locked so the current call cannot change between the checks and
        // queueing the make-call; MakeCallCommand takes the same lock when it cancels a call.
        synchronized (getCallMng()) {
            if (state == ServiceState.ON) {
                CallInfo currentCallInfo = getCallMng().getCurrentCallInfo();

                if (currentCallInfo == null) {
                    LogUtil.w("[PBX]PBXService", "callMakeCallComplete(): call number is null");
                    return;
                }
                if (!currentCallInfo.isAlive() ||
                        currentCallInfo.isIncoming() ||
                        currentCallInfo.getCallState() != "init") {
                    LogUtil.w("[PBX]PBXService", "callMakeCallComplete(): Ignored:  " + currentCallInfo.toString());
                    return;
                }
                LogUtil.i("[PBX]PBXService", "callMakeCallComplete() start to make call and ring");
                injectHoldAllRingCall(currentCallInfo);
            } else if (state != ServiceState.TO_ON) {
                // Any state other than ON and TO_ON, such as OFF, leads below to TO_ON and a
                // queued start; the call info is left in place.
                callListNeedStop = true;
            }

            if (!callListNeedStop) {
                return;
            }
        }

        LogUtil.w("[PBX]PBXService", "callMakeCallComplete(): stack start.");
        getState().set(ServiceState.TO_ON);
        prepareSip();
    }

    private void injectHoldAllRingCall(CallInfo currentCallInfo) {
        // Rings are queued ahead of the make-call command; the argument is not read.
        startRings();
        mCommandProcessor.execute(new MakeCallCommand());
    }

    public void answercall(int callId, long delayMillis, int hasVideo) {
        LogUtil.i("[PBX]PBXService", "answercall(): START");
        // MSG_ANSWER_CALL is handled by answering the call on the service handler
        Message msg = getHandler().obtainMessage(MSG_ANSWER_CALL);
        // Call id and media flag travel in arg1 and arg2, and doCallAnswer runs on the handler
        // thread after delayMillis.
        msg.arg1 = callId;
        msg.arg2 = hasVideo;
        getHandler().sendMessageDelayed(msg, delayMillis);
    }

    private void doCallAnswer(final int callId, final int hasVideo) {
        LogUtil.i("[PBX]PBXService", "doCallAnswer index = " + callId);

        // Queued, so the ringtone stops after already waiting commands but before the answer
        // command queued below.
        RingtoneStop();

        // Any non-audio media value marks video on and picks camera index 1 when there are two or
        // more cameras, else 0.
        if (hasVideo != MediaType.AUDIO.getValue()) {
            getCallMng().updateVideoEnableState(callId, true);
            getCallMng().updateCameraIndex(callId, mCameraNumber > 1 ? 1 : 0);
        }

        mCommandProcessor.execute(new CommandProcessor.Command("doCallAnswer") {

            @Override
            public void run() {
                CallInfo callInfo = getCallMng().getCurrentCallInfo();
                // With one call, BFCP follows the preference for calls whose media value is not 1
                // and is off for value 1, and the call's media type is saved for later answers.
                if (getCallMng().getCallInfoList().size() < 2 && callInfo != null) {
                    if (callInfo.hasVideo() != 1) {
                        getWrapper().PJSIP_set_enabled_bfcp(PreferenceUtil.getInt(INT.IS_BFCP_ENABLED));
                    } else {
                        getWrapper().PJSIP_set_enabled_bfcp(0);
                    }
                    PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, callInfo.hasVideo());
                    getWrapper().PJSIP_answer_call(callId, 200, hasVideo);
                } else {
                    // With several calls, answer with the media type of the existing call
                    getWrapper().PJSIP_answer_call(callId, 200, PreferenceUtil.getInt(INT.CALL_MEDIA_TYPE));
                }
            }
        });
        ensureAudioRouteSet(true);
    }

    /**
     * Answers with a status code and audio only, used to refuse calls with 486 or 606; the answer
     * is queued after the ringtone stop.
     */
    private void doCallAnswerByCode(final int callId, final int code) {
        LogUtil.i("[PBX]PBXService", "doCallAnswer index = " + callId);

        RingtoneStop();

        mCommandProcessor.execute(new CommandProcessor.Command("doCallAnswer") {

            @Override
            public void run() {
                getWrapper().PJSIP_answer_call(callId, code, MediaType.AUDIO.getValue());
            }
        });
        ensureAudioRouteSet(true);
    }

    /**
     * The reject flag and end time are set right away and the call manager is cancelled; the
     * native reject is queued. The audio route is set synchronously afterwards.
     */
    public int rejectCall(int index) {
        LogUtil.i("[PBX]PBXService", "rejectCall index = " + index);
        getCallMng().updateRejectState(index, true);
        RejectCall rejectCall = new RejectCall(index);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(rejectCall);
        }
        getCallMng().setEndTime(index, System.currentTimeMillis());
        getCallMng().cancelCallMng();
        ensureAudioRouteSet(false);

        return rejectCall.result;
    }

    /**
     * Queues the DTMF digit for the given call; the returned value follows the same rule as the
     * other result fields.
     */
    public int callDtmf(int index, String digit) {
        LogUtil.i("[PBX]PBXService", "callDtmf");
        CallDtmfCmd callDtmfCmd = new CallDtmfCmd(index, digit);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(callDtmfCmd);
        }

        return callDtmfCmd.result;
    }

    /**
     * isHoldCall is taken before removal and means more than one call existed. Example: calls 1
     * and 2, hang up 2: call 2 is marked dead and removed and the native hangup is queued, but the
     * manager is not cancelled. With only call 2, the manager is cancelled and, for a video call,
     * the ONVIF stream, renderers and media are also reset.
     */
    public int hangupCallByCallId(int index) {
        LogUtil.i("[PBX]PBXService", "hangupCallByCallId : index = " + index);
        int result;

        List<CallInfo> list = getCallMng().getCallInfoList();
        CallInfo callInfo = null;
        boolean isHoldCall = list.size() > 1 ? true : false;
        for (CallInfo e : list) {
            if (e.getCallId() == index) {
                callInfo = e;
                break;
            }
        }

        if (callInfo != null && callInfo.isAlive()) {
            callInfo.setAlive(false);
            getCallMng().removeCallInfoFromList(index);
            // Any media value other than audio counts as video for the cleanup below.
            boolean hasVideo = callInfo.hasVideo() != MediaType.AUDIO.getValue();
            HangupCall hangupCall = new HangupCall(index);
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(hangupCall);
            }
            getCallMng().setEndTime(index, System.currentTimeMillis());
            if (!isHoldCall) {
                getCallMng().cancelCallMng();
                if (hasVideo) {
                    stopOnvifVideoStream(index);
                    destroyVideoRenderer(index);
                    destroySlidesRenderer(index);
                    restartMedia();
                }
            }
            ensureAudioRouteSet(false);
            result = hangupCall.result;
        } else {
            // An unknown or already dead id returns -1; with at most one call, disconnectAllCall
            // still resets the call state.
            result = -1;
            LogUtil.e("[PBX]PBXService", "hangupCallByCallId failed", "call number is null or not alive.");
            if (!isHoldCall) {
                disconnectAllCall();
            }
        }

        return result;
    }

    public int hangupAllCall() {
        LogUtil.i("[PBX]PBXService", "hangupAllCall  ...");
        int result;

        List<CallInfo> list = getCallMng().getCallInfoList();
        // With no calls, -1 is returned and disconnectAllCall still resets call state, codecs and
        // audio.
        if (list.size() <= 0) {
            result = -1;
            LogUtil.e("[PBX]PBXService", "hangupAllCall failed, call number is null or not alive.");
            disconnectAllCall();
        } else {
            HangupAllCall hangupCall = new HangupAllCall(list);
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(hangupCall);
            }
            boolean hasVideoCall = false;
            for (int i = 0; i < list.size(); i++) {
                CallInfo callInfo = list.get(i);
                stopOnvifVideoStream(callInfo.getCallId());
                destroyVideoRenderer(callInfo.getCallId());
                destroySlidesRenderer(callInfo.getCallId());
                // Media restart is needed when at least one call had the video media value.
                if (!hasVideoCall && callInfo.hasVideo() == MediaType.VIDEO.getValue()) {
                    hasVideoCall = true;
                }
            }
            getCallMng().cancelCallMng();
            if (hasVideoCall) {
                restartMedia();
            }
            ensureAudioRouteSet(false);

            PBXProxy.getInstance().stopScreenShare();
            result = hangupCall.result;
        }

        return result;
    }

    /**
     * Unlike hangupCallByCallId, the call is not marked dead or removed from the list;
     * cancelCallMng is called directly and the native hangup is queued.
     */
    public int hangupCurrentCall() {
        LogUtil.i("[PBX]PBXService", "hangupCurrentCall");
        int result;
        CallInfo callInfo = getCallMng().getCurrentCallInfo();

        if (callInfo != null && callInfo.isAlive()) {
            HangupCall hangupCall = new HangupCall(callInfo.getCallId());
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(hangupCall);
            }
            getCallMng().setEndTime(callInfo.getCallId(), System.currentTimeMillis());
            getCallMng().cancelCallMng();
            if (callInfo.hasVideo() == MediaType.VIDEO.getValue()) {
                restartMedia();
            }
            ensureAudioRouteSet(false);
            result = hangupCall.result;
        } else {
            result = -1;
            LogUtil.e("[PBX]PBXService", "hangupCallByCallId failed, call inf is null or not alive.");
        }

        return result;
    }

    /**
     * No lookup or alive check: the hangup is queued, and the end time, manager reset and audio
     * route are applied for whatever id is given.
     */
    public int hangupCallByCallIdWithHeader(int index, int hasVideo, String headerName, String headerValue) {
        LogUtil.i("[PBX]PBXService", "hangupCallByCallIdWithHeader : index = " + index + ", hasVideo = " + hasVideo + ", headerName = " + headerName + ", headerValue = " + headerValue);
        HangupCallWithHeader hangupCallWithHeader = new HangupCallWithHeader(index, hasVideo, headerName, headerValue);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(hangupCallWithHeader);
        }
        getCallMng().setEndTime(index, System.currentTimeMillis());
        getCallMng().cancelCallMng();
        if (hasVideo == MediaType.VIDEO.getValue()) {
            restartMedia();
        }
        ensureAudioRouteSet(false);

        return hangupCallWithHeader.result;
    }

    public int holdCall(int index) {
        LogUtil.i("[PBX]PBXService", "holdCall, index = " + index);
        // The hold flag is set before the native hold is queued, even when the processor is null.
        getCallMng().updateHoldState(index, true);

        HoldCall holdCall = new HoldCall(index);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(holdCall);
        }
        return holdCall.result;
    }

    public void holdCurrentCall() {
        LogUtil.i("[PBX]PBXService", "holdCurrentCall");
        CallInfo callInfo = getCallMng().getCurrentCallInfo();

        // Only an alive call not yet held is put on hold, so repeated calls do not queue repeated
        // holds.
        if (callInfo != null && callInfo.isAlive() && !callInfo.isHold()) {
            getCallMng().updateHoldState(callInfo.getCallId(), true);
            HoldCall holdCall = new HoldCall(callInfo.getCallId());
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(holdCall);
            }
        }
    }

    private class DestroyVideoRenderer extends CommandProcessor.Command {

        private int callId;
        private int result;

        public DestroyVideoRenderer(int callid) {
            super("PJSIP_destroy_video_renderer");
            this.callId = callid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "DestroyVideoRenderer Starting...");
            // Passing a null surface to the renderer setter detaches the incoming video for that
            // call.
            result = getWrapper().PJSIP_set_incoming_video_renderer_(null, callId);
        }
    }

    private class SwitchCameraCMD extends CommandProcessor.Command {

        private int callId;
        private int camera;

        public SwitchCameraCMD(int callid, int camera) {
            super("PJSIP_switch_camera");
            this.callId = callid;
            this.camera = camera;
        }

        @Override
        public void run() {
        	LogUtil.i("[PBX]PBXService", "SwitchCameraCMD Starting...");
            getWrapper().PJSIP_swich_camera(callId, camera);
        }
    }

    private class StopSendVideo extends CommandProcessor.Command {

        private int callid;

        public StopSendVideo(int callid) {
            super("PJSIP_stop_send_video");
            this.callid = callid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StopSendVideo Starting...");
            getWrapper().PJSIP_stop_send_video(callid);
        }
    }

    private class StartSendVideo extends CommandProcessor.Command {

        private int callid;

        public StartSendVideo(int callid) {
            super("PJSIP_start_send_video");
            this.callid = callid;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StartSendVideo Starting...");
            getWrapper().PJSIP_start_send_video(callid);
        }
    }

    private class PositionVideoWindow extends CommandProcessor.Command {
        private int x;
        private int y;
        public PositionVideoWindow(int mx, int my) {
            super("PJSIP_position_video_window");
            x = mx;
            y = my;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "PositionVideoWindow Starting...");
            getWrapper().PJSIP_position_video_window(x, y);
        }
    }

    private class RotateVideoWindow extends CommandProcessor.Command {

        private int degree;

        public RotateVideoWindow(int degree) {
            super("PJSIP_rotate_video_window");
            this.degree = degree;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "RotateVideoWindow Starting...");
            getWrapper().PJSIP_rotate_video_window(degree);
        }
    }

    /**
     * Sends every entry of the static video codec list with its parsed priority; the native list
     * is not reset first, and an entry whose priority fails to parse is skipped.
     */
    private class SetVideoCodecCmd extends CommandProcessor.Command {

        public SetVideoCodecCmd() {
            super("PJSIP_SetVideo_codec_cmd");
        }

        @Override
        public void run() {
        	LogUtil.i("[PBX]PBXService", "run SetVideoCodecCmd... ");
            List<SipCodec> codecList = PBXService.getCurrentSipVideoCodecList();
            if (codecList != null && codecList.size() > 0) {
                for (SipCodec sipCodec : codecList) {
                    try {
                    	LogUtil.i("[PBX]PBXService", "PJSIP Set codec : " + sipCodec.codec + ","
                                + sipCodec.priority);
                        PJSIP.setVideoCodec(sipCodec.codec, Integer.valueOf(sipCodec.priority));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    private class AdjustSpeakerLevelCMD extends CommandProcessor.Command {

        private int result;
        private int level;

        public AdjustSpeakerLevelCMD(int level) {
            super("PJSIP_adjust_speaker_level");
            this.level = level;
        }

        @Override
        public void run() {
        	LogUtil.i("[PBX]PBXService", "Adjust speaker level Starting...");
            result = getWrapper().PJSIP_adjust_speaker_level(level);
        }
    }

    private class AdjustMicLevelCMD extends CommandProcessor.Command {

        private int result;
        private int level;

        public AdjustMicLevelCMD(int level) {
            super("PJSIP_adjust_mic_level");
            this.level = level;
        }

        /**
         * Skips the native call entirely when the service state is OFF or TO_OFF. In that case result
         * stays 0.
         */
        @Override
        public void run() {
        	LogUtil.i("[PBX]PBXService", "Adjust mic level Starting...");
            // The state is read when the command runs, not when it was queued.
            int state = getState().state();
            // Only OFF and TO_OFF block the adjustment. Every other state, including ON, goes
            // through.
            if (state != ServiceState.OFF && state != ServiceState.TO_OFF) {
                result = getWrapper().PJSIP_adjust_mic_level(level);
            }
        }
    }

    private class UNHoldCall extends CommandProcessor.Command {

        private int result;
        private int callId;

        public UNHoldCall(int callId) {
            super("PJSIP_unhold_call");
            this.callId = callId;
        }

        @Override
        public void run() {
        	LogUtil.i("[PBX]PBXService", "UNHoldCall Starting...");
            result = getWrapper().PJSIP_unhold(callId);
        }
    }

    public void unHoldCurrentCall() {
        LogUtil.i("[PBX]PBXService", "unHoldCurrentCall");
        CallInfo callInfo = getCallMng().getCurrentCallInfo();
        // Mirrors holdCurrentCall: only an alive call that is held is resumed.
        if (callInfo != null && callInfo.isAlive() && callInfo.isHold()) {
            getCallMng().updateHoldState(callInfo.getCallId(), false);
            UNHoldCall runnable = new UNHoldCall(callInfo.getCallId());
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(runnable);
            }
        }
    }

    public int unholdCall(int callId) {
    	LogUtil.i("[PBX]PBXService", "unholdCall, index = " + callId);
        // The hold flag is cleared before the native unhold is queued.
        getCallMng().updateHoldState(callId, false);
        UNHoldCall runnable = new UNHoldCall(callId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        return runnable.result;
    }

    public void muteCall(boolean is_mute, int level) {
    	LogUtil.i("[PBX]PBXService", "muteCall");
        // Muting sets the mic level to 0 and unmuting restores the given level; the mute state is
        // also broadcast to the media manager.
        adjustMicLevel(is_mute ? 0 : level);
        BroadcastUtils.media_manager_change_audio_mute_state(is_mute);
    }

    public void changeSpeakerRoute() {
    	LogUtil.i("[PBX]PBXService", "changeSpeakerRoute");
        BroadcastUtils.media_manager_toggle_speaker();
    }

    public int adjustMicLevel(int level) {
    	LogUtil.i("[PBX]PBXService", "adjustMicLevel", "" + level);
        AdjustMicLevelCMD runnable = new AdjustMicLevelCMD(level);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        // Returns 0 when the processor is null or when state OFF or TO_OFF made run() skip the
        // native call.
        return runnable.result;
    }

    public int adjustSpeakerLevel(int level) {
    	LogUtil.i("[PBX]PBXService", "adjustSpeakerLevel");
        AdjustSpeakerLevelCMD runnable = new AdjustSpeakerLevelCMD(level);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        return runnable.result;
    }

    public CallInfo getCurrentCallInfo() {
        return getCallMng().getCurrentCallInfo();
    }

    public List<CallInfo> getCallInfoList() {
        return getCallMng().getCallInfoList();
    }

    public CallInfo getCallInfoByNumber(String number) {
        // Returns the first call whose partner contact equals the number, or null.
        for (CallInfo callInfo : getCallMng().getCallInfoList()) {
            if (callInfo != null && TextUtils.equals(callInfo.getPartnerContact(), number)) {
                return callInfo;
            }
        }
        return null;
    }

    public CallInfo getCallInfoById(int id) {
        // Same lookup by id as getCallInfoByCallId.
        for (CallInfo callInfo : getCallMng().getCallInfoList()) {
            if (callInfo != null && callInfo.getCallId() == id) {
                return callInfo;
            }
        }
        return null;
    }

    public CallInfo getCallInfoByCallId(int callId) {
        for (CallInfo callInfo : getCallMng().getCallInfoList()) {
            if (callInfo != null && callInfo.getCallId() == callId) {
                return callInfo;
            }
        }
        return null;
    }

    public boolean isCalling() {
        // True when any call in the list is alive.
        for (CallInfo callInfo : getCallMng().getCallInfoList()) {
            if (callInfo != null && callInfo.isAlive()) {
                return true;
            }
        }
        return false;
    }

    public boolean isCallConnected() {
        for (CallInfo callInfo : getCallMng().getCallInfoList()) {
            // The accept time becomes non-zero when on_call_state_changed sees confirmed, so this
            // means at least one answered call is still alive.
            if (callInfo != null && callInfo.isAlive() && callInfo.getAcceptTime() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the state with ON. No other state value counts as connected.
     */
    public boolean isConnected() {
        return getState().state() == ServiceState.ON;
    }

    public boolean isCallAlive() {
        // A null number asks the call manager about any alive call.
        return getCallMng().hasCallAlive(null);
    }

    /**
     * Queues ResetCodecCmd, which rebuilds the audio codec table from the stored list.
     */
    public void resetCodec() {
    	LogUtil.i("[PBX]PBXService", "ResetCodecCmd");
        ResetCodecCmd runnable = new ResetCodecCmd();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setVideoCodec() {
    	LogUtil.i("[PBX]PBXService", "setVideoCodecCmd");
        SetVideoCodecCmd runnable = new SetVideoCodecCmd();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }
    
    public void rotateVideoWindow(int degree) {
    	LogUtil.i("[PBX]PBXService", "rotateVideoWindow, degree = " + degree);
        RotateVideoWindow runnable = new RotateVideoWindow(degree);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void positionVideoWindow(int x, int y) {
    	LogUtil.i("[PBX]PBXService", "positionVideoWindow, x = " + x + ", y = " + y);
        PositionVideoWindow runnable = new PositionVideoWindow(x, y);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void stopSendVideo(int callid) {
    	LogUtil.i("[PBX]PBXService", "stopSendVideo, callid = " + callid);
        StopSendVideo runnable = new StopSendVideo(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void startSendVideo(int callid) {
    	LogUtil.i("[PBX]PBXService", "startSendVideo, callid = " + callid);
        StartSendVideo runnable = new StartSendVideo(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void switchCamera(int callId, int camera) {
    	LogUtil.i("[PBX]PBXService", "switchCamera, index = " + callId + ", camera = " + camera);
        SwitchCameraCMD runnable = new SwitchCameraCMD(callId, camera);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public int destroyVideoRenderer(int callid) {
    	LogUtil.i("[PBX]PBXService", "destroyVideoRenderer");
    	DestroyVideoRenderer runnable = new DestroyVideoRenderer(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        return runnable.result;
    }

    public int destroySlidesRenderer(int callid) {
    	LogUtil.i("[PBX]PBXService", "destroySlidesRenderer");
    	DestroySlidesRenderer runnable = new DestroySlidesRenderer(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        return runnable.result;
    }

    public void videoSupportP2P(int flag) {
    	LogUtil.i("[PBX]PBXService", "videoSupportP2P");
    	VideoSupportP2PCMD runnable = new VideoSupportP2PCMD(flag);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setOpenGlRotation(long degree) {
    	LogUtil.i("[PBX]PBXService", "SetOpenGlRotationCMD degree = " + degree);
    	SetOpenGlRotationCMD runnable = new SetOpenGlRotationCMD(degree);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void sendUserData(int callid, int type, int seq, int length, String content) {
    	LogUtil.i("[PBX]PBXService", "sendUserData callid = " + callid
                + " type = " + type +  " seq = " + seq + " length = " + length + " content = " + content);
    	SendUserDataCMD runnable = new SendUserDataCMD(callid, type, seq, length, content);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void notifyScreenOrientationChanged(int callid, int orientation) {
        LogUtil.i("[PBX]PBXService", "notifyScreenOrientationChanged callid = " + callid + " orientation = " + orientation);
        NotifyScreenOrientationChanged runnable= new NotifyScreenOrientationChanged(callid, orientation);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setOpenGlTranslation(float x, float y, float z) {
    	LogUtil.i("[PBX]PBXService", "setOpenGlTranslation x = " + x + ", y = " + y + ", z = " + z);
        SetOpenGlTranslationCMD runnable = new SetOpenGlTranslationCMD(x, y, z);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setCameraRotation(int degree) {
    	LogUtil.i("[PBX]PBXService", "setCameraRotation degree = " + degree);
        SetCameraRotationCMD runnable = new SetCameraRotationCMD(degree);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void startDesktopShare() {
    	LogUtil.i("[PBX]PBXService", "starDesktopShare ");
    	StartDesktopShare runnable = new StartDesktopShare();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void stopDesktopShare() {
    	LogUtil.i("[PBX]PBXService", "stopDesktopShare ");
    	StopDesktopShare runnable = new StopDesktopShare();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setVideoSurfaceView(SurfaceView surfaceView) {
        LogUtil.i("[PBX]PBXService", "setVideoSurfaceView", surfaceView);
        PjCamera.setVideoSurfaceView(surfaceView);
    }

    /**
     * The returned value follows the result field rule; the surface is attached on the command
     * thread.
     */
    public int setVideoRendererSurface(Surface surface, int callid) {
        LogUtil.i("[PBX]PBXService", "SetVideoRendererSurface");
        SetVideoRenderSurfaceCMD runnable = new SetVideoRenderSurfaceCMD(surface, callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        return runnable.result;
    }

    public int setSlidesRendererSurface(Object surface, int callid) {
        LogUtil.i("[PBX]PBXService", "setSlidesRendererSurface");
        SetSlidesRenderSurfaceCMD runnable = new SetSlidesRenderSurfaceCMD(surface, callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
        return runnable.result;
    }

    private void videoSetSetting(int width, int height, int frame_rate, int bit_rate) {
    	LogUtil.i("[PBX]PBXService", "videoSetSetting");
    	VideoSetSetting runnable = new VideoSetSetting(width, height, frame_rate, 0);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void startSendKeyFrame(int callid) {
        LogUtil.i("[PBX]PBXService", "startSendKeyFrame, callid = " + callid);
        StartSendKeyFrame runnable = new StartSendKeyFrame(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void requestSendKeyFrame(int callid) {
        LogUtil.i("[PBX]PBXService", "requestSendKeyFrame, callid = " + callid);
        RequestSendKeyFrame runnable = new RequestSendKeyFrame(callid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void StartSendXMLRequest(int callid, String xml) {
        LogUtil.i("[PBX]PBXService", "StartSendXMLRequest, callid = " + callid + ", xml = " + xml);
        StartSendXMLRequest runnable = new StartSendXMLRequest(callid, xml);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setMicAndPlaybackDevice(int micId, int sndId) {
        LogUtil.i("[PBX]PBXService", "setMicAndPlaybackDevice, micId = " + micId + ", sndId = " + sndId);
        SetMicAndPlaybackDevice runnable = new SetMicAndPlaybackDevice(micId, sndId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setVideoDevice(int cameraId) {
        LogUtil.i("[PBX]PBXService", "setVideoDevice, cameraId = " + cameraId);
        SetVideoDevice runnable = new SetVideoDevice(cameraId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setSlidesCaptureDevice(int cameraId) {
        LogUtil.i("[PBX]PBXService", "setSlidesCaptureDevice, cameraId = " + cameraId);
        SetSlidesCaptureDevice runnable = new SetSlidesCaptureDevice(cameraId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setVideoStreamIsEasiio(int flag) {
        LogUtil.i("[PBX]PBXService", "setVideoStreamIsEasiio, flag = " + flag);
        SetVideoStreamIsEasiio runnable = new SetVideoStreamIsEasiio(flag);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setEnabledBfcp(int enable) {
        LogUtil.i("[PBX]PBXService", "setEnabledBfcp, enable = " + enable);
        SetEnabledBfcp runnable = new SetEnabledBfcp(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * Calls the native setter at once on the caller's thread, not through the queue.
     */
    public void setEnabledBfcpSync(int enable) {
        LogUtil.i("[PBX]PBXService", "setEnabledBfcpSync, enable = " + enable);
        getWrapper().PJSIP_set_enabled_bfcp(enable);
    }

    public void sendBfcpCommand(int callId, int command) {
        LogUtil.i("[PBX]PBXService", "sendBfcpCommand, index = " + callId + ", command = " + command);
        SendBfcpCommand runnable = new SendBfcpCommand(callId, command);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setEnableRKVpu(int enable) {
        LogUtil.i("[PBX]PBXService", "setEnableRKVpu, enable = " + enable);
        SetEnableRKVpu runnable = new SetEnableRKVpu(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void restartBfcpThread() {
        LogUtil.i("[PBX]PBXService", "restartBfcpThread");
        RestartBfcpThread runnable = new RestartBfcpThread();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void getOnvifDeviceInfoList(String uuid) {
    	LogUtil.i("[PBX]PBXService", "getOnvifDeviceInfoList");
    	GetOnvifDeviceInfoList runnable = new GetOnvifDeviceInfoList(uuid);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void startOnvifVideoStream(int call_id, String url) {
        LogUtil.i("[PBX]PBXService", "startOnvifVideoStream, call_id = " + call_id + ", number = " + url);
        StartOnvifVideoStream runnable = new StartOnvifVideoStream(call_id, url);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void stopOnvifVideoStream(int call_id) {
        LogUtil.i("[PBX]PBXService", "stopOnvifVideoStream, call_id = " + call_id);
        StopOnvifVideoStream runnable = new StopOnvifVideoStream(call_id);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void startOnvif() {
        LogUtil.i("[PBX]PBXService", "startOnvif");
        StartOnvif runnable = new StartOnvif();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void stopOnvif() {
        LogUtil.i("[PBX]PBXService", "stopOnvif");
        StopOnvif runnable = new StopOnvif();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void startOnvifPreview(String url, Object surface) {
        LogUtil.i("[PBX]PBXService", "startOnvifPreview, url = " + url);
        StartOnvifPreview runnable = new StartOnvifPreview(url, surface);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * Runs on the caller's thread instead of queuing a StopOnvifPreview command.
     */
    public void stopOnvifPreview() {
        LogUtil.i("[PBX]PBXService", "stopOnvifPreview");
        getWrapper().PJSIP_stop_onvif_preview();
    }

    public void addRtspCamera(String info) {
        LogUtil.i("[PBX]PBXService", "addRtspCamera, number = " + info);
        AddRtspCamera runnable = new AddRtspCamera(info);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void resetRtspCamera() {
        LogUtil.i("[PBX]PBXService", "resetRtspCamera");
        ResetRtspCamera runnable = new ResetRtspCamera();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void setMonitoringCameraLayout(int index) {
        LogUtil.i("[PBX]PBXService", "setMonitoringCameraLayout, index = " + index);
        SetMonitoringCameraLayout runnable = new SetMonitoringCameraLayout(index);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void addRemoteMonitoringUser(String url) {
        LogUtil.i("[PBX]PBXService", "addRemoteMonitoringUser, number = " + url);
        AddRemoteMonitoringUser runnable = new AddRemoteMonitoringUser(url);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    public void resetRemoteMonitoringUser() {
        LogUtil.i("[PBX]PBXService", "resetRemoteMonitoringUser");
        ResetRemoteMonitoringUser runnable = new ResetRemoteMonitoringUser();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(runnable);
        }
    }

    /**
     * Used by getLayoutStyle: onPreExecute runs before the background poll and onPostExecute
     * receives its result.
     */
    public interface AsyncTaskCallback {
        void onPostExecute(Object result);

        void onPreExecute();
    }

    private class SetMonitoringAutoStyle extends CommandProcessor.Command {
        private int style;

        public SetMonitoringAutoStyle(int style) {
            super("PJSIP_set_monitoring_auto_style");
            this.style = style;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "SetMonitoringAutoStyle Starting...");
            getWrapper().PJSIP_set_monitoring_auto_style(this.style);
        }
    }

    private class EnableMotionDetect extends CommandProcessor.Command {
        private int enable;

        public EnableMotionDetect(int enable) {
            super("PJSIP_enable_motion_detect");
            this.enable = enable;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "EnableMotionDetect Starting...");
            getWrapper().PJSIP_enable_motion_detect(this.enable);
        }
    }

    private class GetLayoutStyle extends CommandProcessor.Command {
        /**
         * Starts at -1 so the poll in getLayoutStyle can tell that the command has not run; a
         * negative native result looks the same.
         */
        private int result = -1;

        public GetLayoutStyle() {
            super("PJSIP_get_layout_style");
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "GetLayoutStyle Starting...");
            result = getWrapper().PJSIP_get_layout_style();
        }
    }

    private class EnableIce extends CommandProcessor.Command {
        private int enable;

        public EnableIce(int enable) {
            super("PJSIP_enable_ice");
            this.enable = enable;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "EnableIce Starting...");
            getWrapper().PJSIP_enable_ice(this.enable);
        }
    }

    /**
     * Up to four server addresses plus a count; loginWithDomain fills the missing slots with empty
     * strings.
     */
    private class SetStunServer extends CommandProcessor.Command {
        private int count;
        private String url1;
        private String url2;
        private String url3;
        private String url4;
        private int ignore_failure;

        public SetStunServer(int count, String url1, String url2, String url3, String url4, int ignore_failure) {
            super("PJSIP_set_stun_svr");
            this.count = count;
            this.url1 = url1;
            this.url2 = url2;
            this.url3 = url3;
            this.url4 = url4;
            this.ignore_failure = ignore_failure;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "SetStunServer Starting...");
            getWrapper().PJSIP_set_stun_svr(this.count, this.url1, this.url2, this.url3, this.url4,
                    this.ignore_failure);
        }
    }

    private class SetTurnServer extends CommandProcessor.Command {
        private int enabled;
        private String turn_svr;
        private String realm;
        private String username;
        private String password;
        private String nouce;
        private int conn_type;

        public SetTurnServer(int enabled, String turn_svr, String realm, String username, String password,
                             String nouce, int conn_type) {
            super("PJSIP_set_turn_svr");
            this.enabled = enabled;
            this.turn_svr = turn_svr;
            this.realm = realm;
            this.username = username;
            this.password = password;
            this.nouce = nouce;
            this.conn_type = conn_type;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "SetTurnServer Starting...");
            getWrapper().PJSIP_set_turn_svr(this.enabled, this.turn_svr, this.realm, this.username, this.password,
                    this.nouce, this.conn_type);
        }
    }

    private class SetEnableTurn extends CommandProcessor.Command {
        private int enable;

        public SetEnableTurn(int enable) {
            super("PJSIP_set_enable_turn");
            this.enable = enable;
        }

        public void run() {
            LogUtil.i("[PBX]PBXService", "SetEnableTurn Starting...");
            getWrapper().PJSIP_set_enable_turn(this.enable);
        }
    }

    public void setEnableTurn(int enable) {
        LogUtil.i("[PBX]PBXService", "setEnableTurn, enable = " + enable);
        SetEnableTurn task = new SetEnableTurn(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void setTurnServer(int enabled, String turn_svr, String realm, String username, String password,
                              String nouce, int conn_type) {
        LogUtil.i("[PBX]PBXService", "setTurnServer");
        SetTurnServer task = new SetTurnServer(enabled, turn_svr, realm, username, password, nouce, conn_type);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void setStunServer(int count, String url1, String url2, String url3, String url4, int ignore_failure) {
        LogUtil.i("[PBX]PBXService", "setStunServer");
        SetStunServer task = new SetStunServer(count, url1, url2, url3, url4, ignore_failure);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void enableIce(int enable) {
        LogUtil.i("[PBX]PBXService", "enableIce, enable = " + enable);
        EnableIce task = new EnableIce(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    /**
     * Queues GetLayoutStyle, then polls its result up to 50 times at 100 ms, which is at most
     * about 5 s. If no value arrives in time, -1 is passed to the callback.
     */
    public void getLayoutStyle(final AsyncTaskCallback callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected void onPreExecute() {
                if (callback != null) {
                    callback.onPreExecute();
                }
                super.onPreExecute();
            }

            @Override
            protected Integer doInBackground(Void... params) {
                LogUtil.i("[PBX]PBXService", "getLayoutStyle");
                GetLayoutStyle task = new GetLayoutStyle();
                if (mCommandProcessor != null) {
                    mCommandProcessor.execute(task);
                }
                // Poll for the native result, at most 50 times every 100 ms
                int attempts = 0;
                try {
                    while (attempts < 50 && task.result < 0) {
                        Thread.sleep(100L);
                        attempts++;
                    }
                } catch (Throwable t) {
                    LogUtil.w("[PBX]PBXService", "getLayoutStyle error: " + t.getMessage());
                }
                return task.result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                if (callback != null) {
                    callback.onPostExecute(result);
                }
            }
        }.execute(new Void[0]);
    }

    public void enableMotionDetect(int enable) {
        LogUtil.i("[PBX]PBXService", "enableMotionDetect, enable = " + enable);
        EnableMotionDetect task = new EnableMotionDetect(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void setMonitoringAutoStyle(int style) {
        LogUtil.i("[PBX]PBXService", "setMonitoringAutoStyle, style = " + style);
        SetMonitoringAutoStyle task = new SetMonitoringAutoStyle(style);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    /**
     * The device and stream getters below call the wrapper at once on the caller's thread.
     */
    public int getVideoStreamWidth() {
        return getWrapper().PJSIP_get_video_stream_width();
    }

    public int getVideoStreamHeight() {
        return getWrapper().PJSIP_get_video_stream_height();
    }

    public int getMicCount() {
        return getWrapper().PJSIP_get_mic_count();
    }

    public String getMicName(int micId) {
        return getWrapper().PJSIP_get_mic_name(micId);
    }

    public int getSndDeviceCount() {
        return getWrapper().PJSIP_get_snd_device_count();
    }

    public String getSndDeviceName(int sndId) {
        return getWrapper().PJSIP_get_snd_device_name(sndId);
    }

    public int getCameraCount() {
        return getWrapper().PJSIP_get_camera_count();
    }

    public String getCameraName(int cameraId) {
        return getWrapper().PJSIP_get_camera_name(cameraId);
    }

    public int getVideoDevice() {
        return getWrapper().PJSIP_get_video_device();
    }

    public int getMicId() {
        return getWrapper().PJSIP_get_mic_id();
    }

    public int getSndDeviceId() {
        return getWrapper().PJSIP_get_snd_device_id();
    }

    /**
     * The flag is set before the native call whatever its result, so a later teardownuac still
     * calls the native teardown after a failed setup.
     */
    private int setupuac(int acc_id, String account_id, String account_password, String register_to_url, String roxy,
                         int use_sip_authentication, String authentication_id, String transport_name,
                         String port, String instance_id) {
        synchronized (mSetupUacFlag) {
            mSetupUacFlag = true;
            return PJSIP.setupuac(acc_id, account_id, account_password, register_to_url, roxy, use_sip_authentication,
                    authentication_id, transport_name, port, instance_id);
        }
    }

    private int teardownuac() {
        // Returns 0 without a native call when no setup has been recorded since the last teardown.
        synchronized (mSetupUacFlag) {
            if (mSetupUacFlag) {
                LogUtil.i("[PBX]PBXService", "teardownuac");
                mSetupUacFlag = false;
                return PJSIP.teardownuac();
            }
            return 0;
        }
    }

    class TearDownPJSIP extends CommandProcessor.Command {

        public TearDownPJSIP() {
            super("PJSIP_TearDown");
        }

        public void run() {
            LogUtil.w("[PBX]PBXService", "TearDownPJSIP, teardownuac");
            teardownuac();
        }
    };

    public void tearDownPJSIP() {
        LogUtil.w("[PBX]PBXService", "tearDownPJSIP, 1.0");
        TearDownPJSIP task = new TearDownPJSIP();
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    /**
     * The service is its own IPBXCallback; each callback below holds the CPU wake lock while it
     * logs and forwards.
     */
    public IPBXCallback getPBXCallback() {
        return this;
    }

    public void on_login_result(boolean isSuccess, int loginErrorCode, String errorInfo) {
        CPUlock("on_login_result");
        LogUtil.i("[PBX]PBXService", "on_login_result isSuccess " + isSuccess + ", resultCode = " + loginErrorCode
                + ", resultMsg = " + errorInfo);
        PBXProxy.getInstance().postEvent(new OnLoginResultEvent(isSuccess, loginErrorCode, errorInfo));
        CPUunlock("on_login_result");
    }

    /**
     * Finds the call by id and makes it the current call. For an alive call the state is stored;
     * disconnected ends everything when it is the only call and otherwise removes just that call,
     * and confirmed sets the audio route and accept time. The event is posted in every case, even
     * for unknown or dead calls.
     */
    public void on_call_state_changed(int callId, String state, String stateCode, String stateMessage) {
        CPUlock("on_call_state_changed");
        LogUtil.i("[PBX]PBXService", "on_call_state_changed", "callId: " + callId, "callState: " + state,
                "resultCode: " + stateCode, "xmlMsg: " + stateMessage);

        CallInfo callInfo = null;
        List<CallInfo> callInfoList = getCallMng().getCallInfoList();
        for (CallInfo activeCall : callInfoList) {
            if (activeCall.getCallId() == callId) {
                callInfo = activeCall;
                getCallMng().setCallInfo(activeCall);
                break;
            }
        }

        if (callInfo != null && callInfo.getCallId() == callId && callInfo.isAlive()) {
            getCallMng().updateCallState(callId, state);
            if (TextUtils.equals(state, "disconnected")) {
                LogUtil.d("[PBX]PBXService", "on_call_state_changed", "index: " + callId, "CALL_STATE_DISCONNECTED");
                // Example: with calls 1 and 2, disconnected for 2 removes only call 2; with call 2
                // alone, disconnectAllCall resets the whole call state.
                if (callInfoList.size() == 1 && callInfoList.get(0).getCallId() == callId) {
                    getCallMng().setCallInfo(callInfoList.get(0));
                    disconnectAllCall();
                } else {
                    getCallMng().removeCallInfoFromList(callId);
                }
            } else if (TextUtils.equals(state, "confirmed")) {
                LogUtil.d("[PBX]PBXService", "on_call_state_changed", "index: " + callId, "CALL_STATE_CONFIRMED");
                ensureAudioRouteSet(false);
                getCallMng().setAcceptTime(callId, System.currentTimeMillis());
            }
        } else {
            LogUtil.w("[PBX]PBXService", "on_call_state_changed error", "null callInfo", "index: " + callId,
                    "callState: " + state);
        }

        PBXProxy.getInstance().postEvent(new OnCallStateChangedEvent(callId, state, stateCode, stateMessage));
        CPUunlock("on_call_state_changed");
    }

    /**
     * Records the end time on the current call, if any, resets the call manager and queues a codec
     * reset. A video call also restarts media, then the audio route is set synchronously and
     * screen share is stopped.
     */
    private void disconnectAllCall() {
        CallInfo lastCallInfo = getCallMng().getCurrentCallInfo();
        if (lastCallInfo == null) {
            getCallMng().cancelCallMng();
            resetCodec();
            ensureAudioRouteSet(false);
        } else {
            getCallMng().setEndTime(lastCallInfo.getCallId(), System.currentTimeMillis());
            getCallMng().cancelCallMng();
            resetCodec();
            if (lastCallInfo.hasVideo() == MediaType.VIDEO.getValue()) {
                restartMedia();
            }
            ensureAudioRouteSet(false);
        }

        PBXProxy.getInstance().stopScreenShare();
    }

    @Override
    public void on_audio_route_changed(AudioState audioState) {
        CPUlock("on_audio_route_changed");
        LogUtil.i("[PBX]PBXService", "on_audio_route_changed audioState = " + audioState.toString());
        CPUunlock("on_audio_route_changed");
    }

    @Override
    public void network_state_changed(NetworkInfo.State newState) {
        CPUlock("network_state_changed");
        LogUtil.i("[PBX]PBXService", "network_state_changed newState = " + newState);
        BroadcastUtils.network_state_changed(newState);
        CPUunlock("network_state_changed");
    }

    @Override
    public void user_wake_up() {
        CPUlock("user_wake_up");
        LogUtil.i("[PBX]PBXService", "user_wake_up ");
        BroadcastUtils.user_wake_up();
        CPUunlock("user_wake_up");
    }

    @Override
    public void on_incoming_call(int callId, String remoteContact, int hasVideo) {
        CPUlock("on_incoming_call");
        LogUtil.i("[PBX]PBXService", "on_incoming_call index: " + callId + ", contact = " + remoteContact);
        System.out.println();
        // Forwards as a broadcast; the CallInfo has already been stored by onIncomingCall.
        BroadcastUtils.on_incoming_call(callId, remoteContact, hasVideo);
        CPUunlock("on_incoming_call");
    }

    @Override
    public void on_pjsip_init_result(boolean isSuccess, int resultCode, String resultMsg) {
        CPUlock("on_pjsip_init_result");
        LogUtil.i("[PBX]PBXService", "on_pjsip_init_result isSuccess " + isSuccess + ", resultCode = " + resultCode
                + ", resultMsg = " + resultMsg);
        BroadcastUtils.on_pjsip_init_result(isSuccess, resultCode, resultMsg);
        CPUunlock("on_pjsip_init_result");
    }

    @Override
    public void on_make_call_completed() {
        CPUlock("on_make_call_completed");
        LogUtil.i("[PBX]PBXService", "on_make_call_completed");
        BroadcastUtils.on_make_call_completed();
        CPUunlock("on_make_call_completed");
    }

    public void on_register_state(String state) {
        CPUlock("on_register_state");
        LogUtil.i("[PBX]PBXService", "on_register_state stateCode = " + state);
        PBXProxy.getInstance().postEvent(new OnRegisterStateEvent(state));
        CPUunlock("on_register_state");
    }

    /**
     * Sets the flag read by isHasRkVpu; it takes effect the next time startPJSIPAllSetup runs.
     */
    public void use_rk_vpu(boolean useRkVpu) {
        this.mHasRKVPU = useRkVpu;
    }

    public boolean isHasRkVpu() {
        return mHasRKVPU && DeviceUtils.isRkDevice();
    }

    @Override
    public void on_bfcp_message(String message) {
        CPUlock("on_bfcp_message");
        LogUtil.i("[PBX]PBXService", "on_bfcp_message");
        BroadcastUtils.on_bfcp_message(message);
        CPUunlock("on_bfcp_message");
    }

    @Override
    public void on_bfcp_response(String response) {
        CPUlock("on_bfcp_response");
        LogUtil.i("[PBX]PBXService", "on_bfcp_response");
        BroadcastUtils.on_bfcp_response(response);
        CPUunlock("on_bfcp_response");
    }

    private class SendMessageCommand extends CommandProcessor.Command {
        private int result;
        private String content;
        private String toUser;
        private String fromUser;
        private String mimeType;

        public SendMessageCommand(String toUser, String sfromnumber, String smimetype, String scontent) {
            super("PJSIP_send_message");
            this.toUser = toUser;
            this.mimeType = smimetype;
            this.content = scontent;
            this.fromUser = sfromnumber;
        }

        public void run() {
            // Native send of a text message with MIME type and content; the result field follows
            // the same rule as the others.
            result = getWrapper().PJSIP_send_message(toUser, fromUser, mimeType, content);
        }
    };

    public int sendmessage(String toUser, String sfromnumber, String smimetype, String content) {
        LogUtil.i("[PBX]PBXService", "sendmessage toUser=" + toUser + ", content=" + content);
        SendMessageCommand task = new SendMessageCommand(toUser, sfromnumber, smimetype, content);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
        return task.result;
    }

    /**
     * Returns MAKE_VOIP_CALL_FAILED for an unusable network, MAKE_VOIP_CALL_FAILED_BUSY when a call
     * is already alive, and MAKE_VOIP_CALL_SUCCESS otherwise. MAKE_VOIP_CALL_SUCCESS does not
     * depend on the native result, which is only logged.
     */
    public int makeConferenceCall(String target, String displayName, String host, int type) {
        LogUtil.i("[PBX]PBXService", "MakeCall, tonumber = " + target);
        // ICE is queued off before the checks, so it stays off even when the call is refused.
        enableIce(0);
        if (!isValidCurrentNetworkForCalls()) {
            LogUtil.e("[PBX]PBXService", "makeconferencecall invalid network.");
            return CallManager.MAKE_VOIP_CALL_FAILED;
        } else {
            if (getCallMng().hasCallAlive(null)) {
                LogUtil.e("[PBX]PBXService", "makeconferencecall busy...");
                return CallManager.MAKE_VOIP_CALL_FAILED_BUSY;
            } else {
                long startTime = System.currentTimeMillis();
                getCallMng().createNewOutCallInfo(target, displayName, startTime, type, 0);
                getPBXCallback().on_make_call_completed();
                MakeConferenceCall task = new MakeConferenceCall(target, displayName, host, type);
                if (mCommandProcessor != null) {
                    mCommandProcessor.execute(task);
                }
                LogUtil.i("[PBX]PBXService", "MakeCall, result = " + task.result);
            }
            return CallManager.MAKE_VOIP_CALL_SUCCESS;
        }
    }

    /**
     * Returns 1 when a hangup was queued for an alive conference call and 0 when there was none.
     */
    public int hangupConferenceCall() {
        LogUtil.i("[PBX]PBXService", "hangupConferenceCall");
        CallInfo currentConferenceCallInfo = getCallMng().getConferenceCallInfo();
        if (currentConferenceCallInfo != null && currentConferenceCallInfo.isAlive()) {
            HangupConferenceCall task = new HangupConferenceCall(currentConferenceCallInfo.getCallId());
            if (mCommandProcessor != null) {
                mCommandProcessor.execute(task);
            }
            getCallMng().cancelConference();
            ensureAudioRouteSet(false);
            return 1;
        }
        return 0;
    }

    @Override
    public void on_conference_invite(boolean isConference, String content) {
        CPUlock("on_conference_invite");
        LogUtil.i("[PBX]PBXService", "on_conference_invite content = " + content);
        BroadcastUtils.on_conference_invite(isConference, content);
        CPUunlock("on_conference_invite");
    }

    public void set_display_layout_mode(int mode) {
        LogUtil.i("[PBX]PBXService", "set_display_layout_mode, mode = " + mode);
        // Runs on the caller's thread; notifyStart calls it through PBXProxy when a sub device
        // joins with MCU enabled.
        getWrapper().set_display_layout_mode(mode);
    }

    public void set_enabled_mcu_mode(int mode) {
        LogUtil.i("[PBX]PBXService", "set_enabled_mcu_mode, mode = " + mode);
        getWrapper().set_enabled_mcu_mode(mode);
    }

    public void fix_speaker_screen(int callId, int index) {
        LogUtil.i("[PBX]PBXService", "fix_speaker_screen");
        FixSpeakerScreen task = new FixSpeakerScreen(callId, index);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    /**
     * The mute flag is set on the first CallInfo with that id, and the native call is made whether
     * or not one was found, with 0 as the middle argument.
     */
    public void muteCaller(int callId, boolean mute) {
        LogUtil.i("[PBX]PBXService", "muteCaller", "callId: " + callId, "isMute: " + mute);
        for (CallInfo activeCall : getCallInfoList()) {
            if (activeCall.getCallId() == callId) {
                activeCall.isMute = mute;
                break;
            }
        }

        getWrapper().setMute_unmute_multi_party_caller(callId, 0, mute ? 1 : 0);
    }

    /**
     * Sets the flag and calls the native mute for every call in the list.
     */
    public void muteAll(boolean mute) {
        LogUtil.i("[PBX]PBXService", "muteAll", "isMute: " + mute);
        for (CallInfo activeCall : getCallInfoList()) {
            activeCall.isMute = mute;
            getWrapper().setMute_unmute_multi_party_caller(activeCall.getCallId(), 0, mute ? 1 : 0);
        }
    }

    /**
     * Priority is TLS, then TCP, then UDP; keys must be upper case, which both callers ensure. Any
     * other transport gives -1, which the callers replace with proxy 1.
     */
    private int getProxyNumByPriority(Map<String, Integer> proxyNumMap) {
        if (proxyNumMap != null) {
            if (proxyNumMap.containsKey("TLS")) {
                return proxyNumMap.get("TLS");
            } else if (proxyNumMap.containsKey("TCP")) {
                return proxyNumMap.get("TCP");
            } else if (proxyNumMap.containsKey("UDP")) {
                return proxyNumMap.get("UDP");
            }
        }
        return -1;
    }

    public void setVideoSkipFrames(int number) {
        LogUtil.i("[PBX]PBXService", "setVideoSkipFrames");
        // The value is saved under VIDEO_FPS, which startPJSIPAllSetup passes as fps on the next
        // setup.
        PreferenceUtil.setInt(INT.VIDEO_FPS, number);
        SetVideoSkipFrames task = new SetVideoSkipFrames(number);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    /**
     * The two arguments become useLocal and rtspCameraCount in the command.
     */
    public void setCallUsedCamera(int type, int id) {
        LogUtil.i("[PBX]PBXService", "setCallUsedCamera");
        SetCallUsedCamera task = new SetCallUsedCamera(type, id);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void enableLocalRecording(int enable) {
        LogUtil.i("[PBX]PBXService", "enableLocalRecording");
        EnableLocalRecording task = new EnableLocalRecording(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void startRecording(int callId) {
        LogUtil.i("[PBX]PBXService", "startRecording");
        StartRecording task = new StartRecording(callId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public void stopRecording(int callId) {
        LogUtil.i("[PBX]PBXService", "stopRecording");
        StopRecording task = new StopRecording(callId);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

    public double getVideoPacketLossRate(int callId) {
        return getWrapper().PJSIP_getVideoPacketLossRate(callId);
    }

    public void enableLowLevelCaptureScreen(int enable) {
        LogUtil.i("[PBX]PBXService", "enableLowLevelCaptureScreen", enable);
        EnableLowLevelCaptureScreen task = new EnableLowLevelCaptureScreen(enable);
        if (mCommandProcessor != null) {
            mCommandProcessor.execute(task);
        }
    }

	public void setEchoCancellationDelay(int aec_delay) {
		LogUtil.i("[PBX]PBXService", "setEchoCancellationDelay", aec_delay);
		SetEchoCancellationDelay task = new SetEchoCancellationDelay(aec_delay);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void requestShowDualVideo(int callId)
	{
		LogUtil.i("[PBX]PBXService", "requestShowDualVideo", callId);
		RequestShowDualStream task = new RequestShowDualStream(callId);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void requestShowMasterVideo(int callId) {
		LogUtil.i("[PBX]PBXService", "requestShowMasterVideo", callId);
		RequestShowMainScreen task = new RequestShowMainScreen(callId);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void requestShowSubVideo(int callId) {
		LogUtil.i("[PBX]PBXService", "requestShowSubVideo", callId);
		RequestShowDesktopShare task = new RequestShowDesktopShare(callId);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void setIsDsMasterMode(int callId, int isDsMaster) {
		LogUtil.i("[PBX]PBXService", "setIsDsMasterMode", callId, isDsMaster);
		SetIsDsMasterMode task = new SetIsDsMasterMode(callId, isDsMaster);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void setIsDesktopShareMode(int callId, int isDesktopShareMode) {
		LogUtil.i("[PBX]PBXService", "setIsDesktopShareMode", callId, isDesktopShareMode);
		SetIsDesktopShareMode task = new SetIsDesktopShareMode(callId, isDesktopShareMode);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void setOnvifPreviewShowCamera(int index) {
		LogUtil.i("[PBX]PBXService", "setOnvifPreviewShowCamera", index);
		SetOnvifPreviewShowCamera task = new SetOnvifPreviewShowCamera(index);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void setScreenAsActiveSpeaker(int callId, int index) {
		LogUtil.i("[PBX]PBXService", "setScreenAsActiveSpeaker", callId, index);
		SetScreenAsActiveSpeaker task = new SetScreenAsActiveSpeaker(callId, index);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void addRemoteMonitorUser(String number) {
		LogUtil.i("[PBX]PBXService", "addRemoteMonitorUser, number = " + number);
		AddRemoteMonitorUser task = new AddRemoteMonitorUser(number);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void resetRemoteMonitorUser() {
		LogUtil.i("[PBX]PBXService", "resetRemoteMonitorUser");
		ResetRemoteMonitorUser task = new ResetRemoteMonitorUser();
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	private class ResetRemoteMonitorUser extends Command {
		public ResetRemoteMonitorUser() {
			super("PJSIP_reset_remote_monitor_user");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "ResetRemoteMonitorUser Starting...");
			getWrapper().PJSIP_reset_remote_monitor_user();
		}
	}

	private class AddRemoteMonitorUser extends Command {
		private final String number;

		public AddRemoteMonitorUser(String number) {
			super("PJSIP_add_remote_monitor_user");
			this.number = number;
		}

		@Override
		public void run() {
			// The empty check happens when the command runs, so an empty number is only logged.
			if (TextUtils.isEmpty(number)) {
				LogUtil.i("[PBX]PBXService", "AddRemoteMonitorUser failed", "empty number");
				return;
			}
			LogUtil.i("[PBX]PBXService", "AddRemoteMonitorUser", number);
			getWrapper().PJSIP_add_remote_monitor_user(number);
		}
	}

	private class SetScreenAsActiveSpeaker extends Command {
		private final int callId;
		private final int index;

		public SetScreenAsActiveSpeaker(int callId, int index) {
			super("PJSIP_set_screen_as_active_speaker");
			this.callId = callId;
			this.index = index;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_set_screen_as_active_speaker(callId, index);
		}
	}

	private class SetOnvifPreviewShowCamera extends Command {
		private final int index;

		public SetOnvifPreviewShowCamera(int index) {
			super("PJSIP_set_onvif_preview_show_camera");
			this.index = index;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_set_onvif_preview_show_camera(index);
		}
	}

	private class SetIsDesktopShareMode extends Command {
		private final int callId;
		private final int enable;

		public SetIsDesktopShareMode(int callId, int enable) {
			super("PJSIP_set_is_desktop_share_mode");
			this.callId = callId;
			this.enable = enable;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_set_is_desktop_share_mode(callId, enable);
		}
	}

	private class SetIsDsMasterMode extends Command {
		private final int callId;
		private final int enable;

		public SetIsDsMasterMode(int callId, int enable) {
			super("PJSIP_set_is_ds_master_mode");
			this.callId = callId;
			this.enable = enable;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_set_is_ds_master_mode(callId, enable);
		}
	}

	private class RequestShowDesktopShare extends Command {
		private int callId;

		public RequestShowDesktopShare(int callId) {
			super("PJSIP_request_show_desktopshare");
			this.callId = callId;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_request_show_desktopshare(callId);
		}
	}

	private class RequestShowMainScreen extends Command {
		private int callId;

		public RequestShowMainScreen(int callId) {
			super("PJSIP_request_show_main_screen");
			this.callId = callId;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_request_show_main_screen(callId);
		}
	}

	private class RequestShowDualStream extends Command {
		private int callId;

		public RequestShowDualStream(int callId) {
			super("PJSIP_request_show_dual_stream");
			this.callId = callId;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_request_show_dual_stream(callId);
		}
	}

	private class SetEchoCancellationDelay extends Command {
		private int aec_delay;

		public SetEchoCancellationDelay(int aec_delay) {
			super("PJSIP_set_echo_cancellation_delay");
			this.aec_delay = aec_delay;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_set_echo_cancellation_delay(aec_delay);
		}
	}

	private class EnableLowLevelCaptureScreen extends Command {
		private int enable;

		public EnableLowLevelCaptureScreen(int enable) {
			super("PJSIP_enable_low_level_capture_screen");
			this.enable = enable;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_enable_low_level_capture_screen(enable);
		}
	}

	private class StopRecording extends Command {
		private int callId;

		public StopRecording(int callId)
		{
			super("PJSIP_stopRecording");
			this.callId = callId;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_stopRecording(callId);
		}
	}

	private class StartRecording extends Command {
		private static final String DIR_NAME = "recordings";
		private final String fileName;
		private final int callId;

		/**
		 * The target path is fixed when the command is built: the app's external files directory
		 * plus recordings, plus the current account id when one is set. The folder created in run
		 * is the parent of that path, and the path itself goes to the native recorder.
		 */
		public StartRecording(int callId) {
			super("PJSIP_startRecording");
			this.callId = callId;
			if (TextUtils.isEmpty(PbxVariables.getCurrentEasiioId())) {
				this.fileName = getExternalFilesDir(null).getAbsolutePath() + File.separator + DIR_NAME;
			} else {
				this.fileName = getExternalFilesDir(null).getAbsolutePath() + File.separator + DIR_NAME
						+ File.separator + PbxVariables.getCurrentEasiioId();
			}
		}

		@Override
		public void run() {
			try {
				LogUtil.i("[PBX]PBXService", "startRecording", mRecordPath);
				File folder = new File(new File(fileName).getParentFile().getAbsolutePath());
				if (!folder.exists()) {
					folder.mkdirs();
				}
				// The path returned by the native recorder is kept in mRecordPath.
				mRecordPath = getWrapper().PJSIP_startRecording(callId, fileName, 0);
			} catch (Exception e) {
				LogUtil.w("[PBX]PBXService", "startRecording error", e);
			}
		}
	}

	private class EnableLocalRecording extends Command {
		private int enable;

		public EnableLocalRecording(int enable) {
			super("PJSIP_enable_local_recording");
			this.enable = enable;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_enable_local_recording(enable);
		}
	}

	private class SetCallUsedCamera extends Command {
		private int useLocal;
		private int rtspCameraCount;

		public SetCallUsedCamera(int useLocal, int rtspCameraCount) {
			super("PJSIP_setCallUsedCamera");
			this.useLocal = useLocal;
			this.rtspCameraCount = rtspCameraCount;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_setCallUsedCamera(useLocal, rtspCameraCount);
		}
	}

	private class SetVideoSkipFrames extends Command {
		private int frames;

		public SetVideoSkipFrames(int frames) {
			super("PJSIP_setVideoSkipFrames");
			this.frames = frames;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_setVideoSkipFrames(frames);
		}
	}

	private class HangupConferenceCall extends Command {
		private int callId;

		public HangupConferenceCall(int callId) {
			super("PJSIP_hangup_conference_call");
			this.callId = callId;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_hang_call(callId);
		}
	}

	/**
	 * Queues the rings, places the call through the call manager and stores the returned id on the
	 * current call before broadcasting the update.
	 */
	private class MakeConferenceCall extends Command {
		private String callNumber;
		private String fromNumber;
		private String domain;
		private int mHasVideo;

		private int result;

		public MakeConferenceCall(String callnumber, String fromnumber, String domain, int hasVideo) {
			super("PJSIP_make_call");
			this.callNumber = callnumber;
			this.fromNumber = fromnumber;
			this.domain = domain;
			this.mHasVideo = hasVideo;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "MakeConferenceCall Starting...");
			startRings();
			result = getCallMng().make_conference_call(callNumber, fromNumber, domain, mHasVideo);
			getCallMng().updateCallId(result);
			BroadcastUtils.on_update_call_info();
		}
	}

	/**
	 * Collects one entry per native ONVIF device as info plus a bar plus the service URL, or info
	 * and a bar alone when there is no URL; entries with empty info are skipped. A non-empty list
	 * replaces the cache, an empty one is filled from the cache, and the result is posted with the
	 * request uuid.
	 */
	private class GetOnvifDeviceInfoList extends Command {
		private final String mUuid;

		public GetOnvifDeviceInfoList(String uuid) {
			super("PJSIP_get_onvif_device_info_list");
			mUuid = uuid;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "GetOnvifDeviceInfoList Starting...");
			int ret = getWrapper().PJSIP_get_onvif_device_count();

			ArrayList<String> onvifDeviceInfoList = new ArrayList<>();
			for (int i = 0; i < ret; i++) {
				String onvifDeviceInfo = getWrapper().PJSIP_get_onvif_device_info(i);
				if (!TextUtils.isEmpty(onvifDeviceInfo)) {
					String url = getWrapper().PJSIP_getOnvifDeviceServiceUrl(i);
					if (TextUtils.isEmpty(url)) {
						onvifDeviceInfo = onvifDeviceInfo + "|";
						onvifDeviceInfoList.add(onvifDeviceInfo);
						LogUtil.d("[PBX]PBXService", "GetOnvifDeviceInfoList", i, onvifDeviceInfo);
						continue;
					}
					// Example: device info cam1 with URL u becomes cam1|u.
					onvifDeviceInfo += "|" + url;
					onvifDeviceInfoList.add(onvifDeviceInfo);
					LogUtil.d("[PBX]PBXService", "GetOnvifDeviceInfoList", i, onvifDeviceInfo);
				}
			}
			// No device found now: fall back to the last cached list
			if (onvifDeviceInfoList.size() > 0) {
				OnvifInfoCache.getInstance().putCache(onvifDeviceInfoList);
			} else {
				onvifDeviceInfoList.addAll(OnvifInfoCache.getInstance().getCache());
				LogUtil.i("[PBX]PBXService", "GetOnvifDeviceInfoList Device:0, and local cache: " + onvifDeviceInfoList.size());
			}
			PBXProxy.getInstance().postEvent(new GetOnvifDeviceInfoListResult(mUuid, onvifDeviceInfoList));
		}
	}

	private class ResetRemoteMonitoringUser extends Command {
		public ResetRemoteMonitoringUser() {
			super("PJSIP_reset_remote_monitoring_user");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "ResetRemoteMonitoringUser Starting...");
			getWrapper().PJSIP_reset_remote_monitoring_user();
		}
	}

	private class AddRemoteMonitoringUser extends Command {
		private String url;

		public AddRemoteMonitoringUser(String url) {
			super("PJSIP_add_remote_monitoring_user");
			this.url = url;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "AddRemoteMonitoringUser Starting...");
			getWrapper().PJSIP_add_remote_monitoring_user(url);
		}
	}

	private class SetMonitoringCameraLayout extends Command {
		private int index;

		public SetMonitoringCameraLayout(int index) {
			super("PJSIP_set_monitoring_camera_layout");
			this.index = index;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "SetMonitoringCameraLayout Starting...");
			getWrapper().PJSIP_set_monitoring_camera_layout(index);
		}
	}

	private class ResetRtspCamera extends Command {
		public ResetRtspCamera() {
			super("PJSIP_reset_rtsp_camera");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "ResetRtspCamera Starting...");
			getWrapper().PJSIP_reset_rtsp_camera();
			// Clears the native camera list and the list kept by OnvifCameraUtil, so both start
			// empty.
			OnvifCameraUtil.clearOnvifCamera();
		}
	}

	private class AddRtspCamera extends Command {
		private final String info;

		public AddRtspCamera(String info) {
			super("PJSIP_add_rtsp_camera");
			this.info = info;
		}

		@Override
		public void run() {
			// The RTSP URL is parsed out of info; an empty result skips both the native add and
			// the cache add.
			if (TextUtils.isEmpty(OnvifCameraUtil.getRtspUrl(info))) {
				LogUtil.i("[PBX]PBXService", "AddRtspCamera failed", "url parsing failed");
				return;
			}
			LogUtil.i("[PBX]PBXService", "AddRtspCamera", OnvifCameraUtil.getRtspUrl(info));
			getWrapper().PJSIP_add_rtsp_camera(OnvifCameraUtil.getRtspUrl(info));
			OnvifCameraUtil.addOnvifCamera(info);
		}
	}

	private class StopOnvifPreview extends Command {
		public StopOnvifPreview() {
			super("PJSIP_stop_onvif_preview");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StopOnvifPreview Starting...");
			getWrapper().PJSIP_stop_onvif_preview();
		}
	}

	private class StartOnvifPreview extends Command {
		private String url;
		private Object surface;

		public StartOnvifPreview(String url, Object surface) {
			super("PJSIP_start_onvif_preview");
			this.url = url;
			this.surface = surface;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StartOnvifPreview Starting...");
			getWrapper().PJSIP_start_onvif_preview(url, surface);
		}
	}

	private class StopOnvif extends Command {
		public StopOnvif() {
			super("PJSIP_stop_onvif");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StopOnvif Starting...");
			getWrapper().PJSIP_stop_onvif();
		}
	}

	private class StartOnvif extends Command {
		public StartOnvif() {
			super("PJSIP_start_onvif");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StartOnvif Starting...");
			getWrapper().PJSIP_start_onvif();
		}
	}

	private class StopOnvifVideoStream extends Command {
		private int call_id;

		public StopOnvifVideoStream(int call_id) {
			super("PJSIP_stop_onvif_video_stream");
			this.call_id = call_id;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StopOnvifVideoStream Starting...");
			getWrapper().PJSIP_stop_onvif_video_stream(call_id);
		}
	}

	private class StartOnvifVideoStream extends Command {
		private int call_id;
		private String url;

		public StartOnvifVideoStream(int call_id, String url) {
			super("PJSIP_start_onvif_video_stream");
			this.call_id = call_id;
			this.url = url;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StartOnvifVideoStream Starting...");
			getWrapper().PJSIP_start_onvif_video_stream(call_id, url);
		}
	}

    /**
     * Checks the current call again when it runs, since state can change after
     * callMakeCallComplete queued it. A missing, dead or incoming call only stops the rings; a
     * state other than ON also cancels the call manager. Otherwise the call is placed and the
     * returned id stored on the current call.
     */
    private class MakeCallCommand extends CommandProcessor.Command {

        public MakeCallCommand() {
            super("MakeCall");
        }

        @Override
        public void run() {
            CallInfo callInfo = getCallMng().getCurrentCallInfo();

            if (null == callInfo) {
                LogUtil.w("[PBX]PBXService","MakeCallCommand","ignore for null call number");
                stopRings();
                return;
            }
            if (!callInfo.isAlive() || callInfo.isIncoming()) {
                LogUtil.w("[PBX]PBXService","MakeCallCommand","ignore callInfo: " + callInfo.toString());
                stopRings();
                return;
            }

            // ON: SIP service running
            if (getState().state() != ServiceState.ON) {
                LogUtil.w("[PBX]PBXService","MakeCallCommand", "ignore for sip service is not running",
                        "remove callInfo: " + callInfo.toString());
                synchronized (getCallMng()) {
                    getCallMng().cancelCallMng();
                }
                stopRings();
                return;
            }

            LogUtil.i("[PBX]PBXService","MakeCallCommand", "callInfo: " + callInfo.toString());

            // With one call, BFCP follows the preference except for media value 1, where it is
            // off, and the media type is saved for later answers.
            if (getCallMng().getCallInfoList().size() < 2) {
                if(callInfo.hasVideo() != 1){
                    getWrapper().PJSIP_set_enabled_bfcp(PreferenceUtil.getInt(INT.IS_BFCP_ENABLED));
                }else{
                    getWrapper().PJSIP_set_enabled_bfcp(0);
                }
                PreferenceUtil.setInt(INT.CALL_MEDIA_TYPE, callInfo.hasVideo());
            }
            int callId;
            String domain = PbxVariables.getSipDomain();
            String fromNumber = PbxVariables.getCurrentEasiioId();

            // Calls created by makeCallWithHeader are placed with their header pair; the rest use
            // the plain form.
            if (callInfo.withHeader()) {
                callId = getWrapper().PJSIP_make_call_with_header(callInfo.getPartnerContact(), fromNumber, domain,
                        callInfo.hasVideo(), callInfo.getHeaderName(), callInfo.getHeaderValue(), callInfo.getNat());
            } else {
                callId = getWrapper().PJSIP_make_call(callInfo.getPartnerContact(), fromNumber, domain, callInfo.hasVideo(), callInfo.getNat());
            }

            getCallMng().updateCallId(callId);

            BroadcastUtils.on_update_call_info();
        }
    }


    /**
     * Same codec rebuild as startPJSIPAllSetup, and OPUS is set to 240 once more at the end on
     * every run.
     */
    private class ResetCodecCmd extends CommandProcessor.Command {

        public ResetCodecCmd() {
            super("PJSIP_reset_codec_cmd");
        }

        @Override
        public void run() {
            int result_resetcodec = PJSIP.resetcodec();
            LogUtil.i("[PBX]PBXService", "PJSIP.resetcodec result : " + result_resetcodec);
            int successCount = 0;
            List<SipCodec> codecList = getCurrentSipCodecList();
            if ((codecList != null) && (codecList.size() > 0)) {
                for (SipCodec sipCodec : codecList) {
                    try {
                        LogUtil.i("[PBX]PBXService", "PJSIP Set codec : " + sipCodec.codec + "," + sipCodec.priority);
                        PJSIP.setcodec(sipCodec.codec, Integer.valueOf(sipCodec.priority));
                        successCount++;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            if (successCount <= 0) {
                LogUtil.e("[PBX]PBXService", "No codec in database, set codec by default.");
                LogUtil.i("[PBX]PBXService", "PJSIP Set codec : " + "OPUS" + ", " + "240" + ", " + "SILK" + ", " + "220");
                PJSIP.setcodec("SILK", 220);
                PJSIP.setcodec("OPUS", 240);

            }
            PJSIP.setcodec("OPUS", 240);
        }
    }

    private class FixSpeakerScreen extends CommandProcessor.Command {
        private int callId;
        private int index;

        public FixSpeakerScreen(int aCallId, int aIndex) {
            super("PJSIP_fix_speaker_screen");
            callId = aCallId;
            index = aIndex;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "FixSpeakerScreen Starting...");
            getWrapper().PJSIP_fix_speaker_screen(callId, index);
        }
    }

    private class DestroySlidesRenderer extends CommandProcessor.Command {
        private int result;
        private int callId;

        public DestroySlidesRenderer(int aCallId) {
            super("PJSIP_destroy_slides_renderer");
            callId = aCallId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "DestroySlidesRenderer Starting...");
            result = getWrapper().PJSIP_set_incoming_slides_renderer_(null, callId);
        }
    }

    private class VideoSupportP2PCMD extends CommandProcessor.Command {

        private int flag;

        public VideoSupportP2PCMD(int flag) {
            super("PJSIP_video_support_p2p");
            this.flag = flag;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "VideoSupportP2PCMD Starting...");
            getWrapper().PJSIP_video_support_p2p(flag);
        }
    }

    private class SetOpenGlRotationCMD extends CommandProcessor.Command {

        private long degree;

        public SetOpenGlRotationCMD(long degrees) {
            super("PJSIP_set_open_gl_rotation");
            degree = degrees;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetOpenGlRotationCMD Starting...");
            getWrapper().PJSIP_set_open_gl_rotation(degree);
        }
    }

    private class SendUserDataCMD extends CommandProcessor.Command {

        private int callid;
        private int type;
        private int seq;
        private int length;
        private String content;

        public SendUserDataCMD(int sessionId, int typeId, int seqtion, int lengthof, String contentof) {
            super("PJSIP_send_user_data");
            this.callid = sessionId;
            this.type = typeId;
            this.seq = seqtion;
            this.length = lengthof;
            this.content = contentof;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SendUserDataCMD Starting...");
            getWrapper().PJSIP_send_user_data(callid, type, seq, length, content);
        }
    }

    private class NotifyScreenOrientationChanged extends CommandProcessor.Command {

        private int callid;
        private int orientation;

        public NotifyScreenOrientationChanged(int sessionId, int orientation) {
            super("PJSIP_notify_screen_orientation_changed");
            this.callid = sessionId;
            this.orientation = orientation;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "PJSIP_notify_screen_orientation_changed Starting...");
            getWrapper().PJSIP_notify_screen_orientation_changed(callid, orientation);
        }
    }

    private class SetOpenGlTranslationCMD extends CommandProcessor.Command {

        private float x;
        private float y;
        private float z;

        public SetOpenGlTranslationCMD(float mx, float my, float mz) {
            super("PJSIP_set_open_gl_translation");
            x = mx;
            y = my;
            z = mz;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetOpenGlTranslationCMD Starting...");
            getWrapper().PJSIP_set_open_gl_translation(x, y, z);
        }
    }

    private class SetVideoRenderSurfaceCMD extends CommandProcessor.Command {

        private Surface surface;
        private int callId;
        private int result;


        public SetVideoRenderSurfaceCMD(Surface surface, int aCallId) {
            super("PJSIP_set_video_render_surface");
            this.surface = surface;
            callId = aCallId;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetVideoRenderSurfaceCMD Starting...");
            result = getWrapper().PJSIP_set_incoming_video_renderer_(surface, callId);
        }
    }

    private class SetSlidesRenderSurfaceCMD extends CommandProcessor.Command {

        private Object surface;
        private int callId;
        private int result;

        public SetSlidesRenderSurfaceCMD(Object surface, int callId) {
            super("PJSIP_set_slides_render_surface");
            this.surface = surface;
            this.callId = callId;
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetSlidesRenderSurfaceCMD Starting...");
            result = getWrapper().PJSIP_set_incoming_slides_renderer_(surface, callId);
        }
    }

    private class StartDesktopShare extends CommandProcessor.Command {
        public StartDesktopShare() {
            super("PJSIP_start_desktop_share");
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StartDesktopShare Starting...");
            getWrapper().PJSIP_start_share_desktop();
        }
    }

    private class StopDesktopShare extends CommandProcessor.Command {
        public StopDesktopShare() {
            super("PJSIP_stop_desktop_share");
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StopDesktopShare Starting...");
            getWrapper().PJSIP_stop_share_desktop();
        }
    }

    private class SetCameraRotationCMD extends CommandProcessor.Command {

        private int degree;

        public SetCameraRotationCMD(int degrees) {
            super("PJSIP_set_camera_rotation");
            degree = degrees;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetCameraRotationCMD Starting...");
            getWrapper().PJSIP_set_camera_rotation(degree);
        }
    }

    private class SetVideoDevice extends CommandProcessor.Command {

        private int cameraId;

        public SetVideoDevice(int cameraId) {
            super("PJSIP_set_video_device");
            this.cameraId = cameraId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetVideoDevice Starting...");
            getWrapper().PJSIP_set_video_device(cameraId);
        }
    }

    private class SetSlidesCaptureDevice extends CommandProcessor.Command {

        private int cameraId;

        public SetSlidesCaptureDevice(int cameraId) {
            super("PJSIP_set_Slides_Capture_device");
            this.cameraId = cameraId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetSlidesCaptureDevice Starting...");
            getWrapper().PJSIP_slides_capture_device(cameraId);
        }
    }

    private class SetVideoStreamIsEasiio extends CommandProcessor.Command {

        private int flag;

        public SetVideoStreamIsEasiio(int flag) {
            super("PJSIP_set_video_stream_is_easiio");
            this.flag = flag;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetVideoStreamIsEasiio Starting...");
            getWrapper().PJSIP_set_video_stream_is_easiio(flag);
        }
    }

    private class SetEnabledBfcp extends CommandProcessor.Command {

        private int enable;


        public SetEnabledBfcp(int enable) {
            super("PJSIP_set_enabled_bfcp");
            this.enable = enable;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetEnabledBfcp Starting...");
            getWrapper().PJSIP_set_enabled_bfcp(enable);
        }
    }

    private class SendBfcpCommand  extends CommandProcessor.Command {

        private int callId;
        private int command;


        public SendBfcpCommand(int callId,int command) {
            super("PJSIP_send_bfcp_command");
            this.callId =callId;
            this.command = command;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SendBfcpCommand Starting...");
            getWrapper().PJSIP_send_bfcp_command(callId,command);
        }
    }



    private class SetEnableRKVpu extends CommandProcessor.Command {

        private int enable;


        public SetEnableRKVpu(int enable) {
            super("PJSIP_set_enable_rk_vpu");
            this.enable = enable;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetEnableRKVpu Starting...");
        }
    }

    private class RestartBfcpThread extends CommandProcessor.Command {


        public RestartBfcpThread() {
            super("PJSIP_restart_bfcp_thread");
        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "RestartBfcpThread Starting...");
           getWrapper().PJSIP_restart_bfcp_thread();
        }
    }

    private class StartSendKeyFrame extends CommandProcessor.Command {

        private int callid;

        public StartSendKeyFrame(int sessionId) {
            super("PJSIP_start_send_key_frame");
            this.callid = sessionId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StartSendKeyFrame Starting...");
            getWrapper().PJSIP_start_send_key_frame(callid);
        }
    }

    private class RequestSendKeyFrame extends CommandProcessor.Command {

        private int callid;

        public RequestSendKeyFrame(int sessionId) {
            super("PJSIP_request_send_key_frame");
            this.callid = sessionId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "RequestSendKeyFrame Starting...");
            getWrapper().PJSIP_request_send_key_frame(callid);
        }
    }

    private class StartSendXMLRequest extends CommandProcessor.Command {

        private int callid;
        private String xml;

        public StartSendXMLRequest(int sessionId, String xmlStr) {
            super("PJSIP_start_send_xml_request");
            this.callid = sessionId;
            this.xml = xmlStr;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "StartSendXMLRequest Starting...");
            getWrapper().PJSIP_send_info_xml_request(callid, xml);
        }
    }

    private class SetMicAndPlaybackDevice extends CommandProcessor.Command {

        private int micId;
        private int sndId;

        public SetMicAndPlaybackDevice(int micId, int sndId) {
            super("PJSIP_set_mic_and_playback_divice");
            this.micId = micId;
            this.sndId = sndId;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "SetMicAndPlaybackDevice Starting...");
            getWrapper().PJSIP_set_mic_and_plyback_device(micId, sndId);
        }
    }

    private class VideoSetSetting extends CommandProcessor.Command {

        private int width;
        private int height;
        private int frame_rate;
        private int bit_rate;

        public VideoSetSetting(int width, int height, int frame_rate, int bit_rate) {
            super("PJSIP_video_set_settings");
            this.width = width;
            this.height = height;
            this.frame_rate = frame_rate;
            this.bit_rate = bit_rate;

        }

        @Override
        public void run() {
            LogUtil.i("[PBX]PBXService", "VideoSetSetting Starting...");
            getWrapper().PJSIP_video_set_settings(width, height, frame_rate, bit_rate);
        }
    }

	/**
	 * Runs on the looper the service was built on, so login results, answers and make-call
	 * completion are processed there. Each case unpacks msg.obj or the arg fields set by the
	 * matching sender.
	 */
	private class ServicePJSIPHandler extends Handler {

		@Override
		public void handleMessage( Message msg ) {

			switch ( msg.what ) {
			// Login result
			case MSG_LOGIN_RESULT:
				EasiioSIP.LoginResultCode result = ( EasiioSIP.LoginResultCode ) msg.obj;
				boolean isSuccess = result.code() ==
						EasiioSIP.LoginResultCode.LOGIN_SUCCESS.code();
				on_login_result( isSuccess, result.code(), result.msg() );

				break;

			// PJSIP init result
			case MSG_PJSIP_INIT_RESULT:
				EasiioSIP.InitPJSIPResultCode result_pjsip =
						( EasiioSIP.InitPJSIPResultCode ) msg.obj;
				boolean isSuccess_pjsip = result_pjsip.code() ==
						EasiioSIP.InitPJSIPResultCode.INIT_SUCCESS.code();
				getPBXCallback().on_pjsip_init_result(
						isSuccess_pjsip,
						result_pjsip.code(),
						result_pjsip.msg() );

				break;

			// Network state changed
			case MSG_NETWORK_STATE_CHANGE:

				NetworkInfo.State newState = ( NetworkInfo.State ) msg.obj;
				getPBXCallback().network_state_changed( newState );

				break;

			// Make call complete
			case MSG_MAKE_CALL_COMPLETED:
				callMakeCallComplete();
				break;

			// Answer call
			case MSG_ANSWER_CALL:

				int callId = msg.arg1;
				int hasVideo = msg.arg2;

				doCallAnswer( callId, hasVideo );

				break;

			// Restart PJSIP setup
			case MSG_RESTART_STACK:
				restartPJSIPSetup();
				break;
			// Keep alive
			case MSG_KEEP_ALIVE_FUNCTION:
				// Re-posting first keeps the 5 min cycle going even if queueing the keep-alive
				// fails.
				PBXService.this.startKeepAliveFunction();
				PBXService.this.keepAliveFunction();
				break;

			// Lockers consistency check
			case MSG_LOCKERS_CONSISTENCY_CHECK:
				lockersConsistencyCheck();
				break;
			// Commands consistency check
			case MSG_COMMANDS_CONSISTENCY_CHECK:
				// A bad payload or a failing check is swallowed; no further check is scheduled
				// then.
				try {
					CommandsConsistencyCheck cc_struct = ( CommandsConsistencyCheck )msg.obj;
					commandsConsistencyCheck( cc_struct );
				}
				catch ( Throwable e ) {

				}
				break;
			}
		}

	}


	/**
	 * Reacts to connectivity broadcasts: records the active network type, forwards the state
	 * through MSG_NETWORK_STATE_CHANGE, and on a connection runs the stack. On WiFi it waits for
	 * an IP address and does a simple restart when the address changes.
	 */
	private class NetworkConnectivityActionReceiver extends BroadcastReceiver {

		/**
		 * Last WiFi IP address as an int; 0 means none recorded yet.
		 */
		private int m_ip = 0;

		// Polls the WiFi connection until an IP address is assigned, then runs the stack.
		private Runnable m_checkIP = new Runnable() {

			// While WiFi is enabled and reports IP 0 it re-posts itself every second; once an
			// address appears it runs the stack. Any other WiFi state ends the polling.
			@Override
			public void run() {
				if ( mWiFiManager != null ) {
					int state = mWiFiManager.getWifiState();
					WifiInfo wifiInfo = mWiFiManager.getConnectionInfo();
					int ip = wifiInfo.getIpAddress();

					LogUtil.w( "[PBX]PBXService",
							"WifiStateChangedReceiver Check IP: WifiInfo State:"
									+ getWiFiState( state )
									+ " IP: " + Formatter.formatIpAddress( ip ) );
					if ( state == WifiManager.WIFI_STATE_ENABLED ) {
						if ( ip != 0 ) {
							LogUtil.e( "[PBX]PBXService",
									"m_checkIP:run:WiFiEnabled:ip!=0: ->stackRun" );
							stackRun();
						}
						else {
							getHandler().postDelayed( this, 1000 );
						}
					}
				}
			}
		};


		/**
		 * Labels for log output only.
		 */
		public String getNetState( NetworkInfo.State state ) {
			return ( state == NetworkInfo.State.CONNECTED ? "Connected" : state == NetworkInfo.State.CONNECTING
					? "Connecting"
					: state == NetworkInfo.State.DISCONNECTED ? "Disconnected"
					: state == NetworkInfo.State.DISCONNECTING ? "Disconecting"
					: state == NetworkInfo.State.SUSPENDED ? "Suspended" : "Unknown" );
		}


		public String getDetailState( NetworkInfo.DetailedState state ) {
			return ( state == NetworkInfo.DetailedState.AUTHENTICATING ? "Authenticating"
					: state == NetworkInfo.DetailedState.CONNECTED ? "Connected"
					: state == NetworkInfo.DetailedState.CONNECTING ? "Connecting"
					: state == NetworkInfo.DetailedState.DISCONNECTED ? "Disconnected"
					: state == NetworkInfo.DetailedState.DISCONNECTING ? "Disconecting"
					: state == NetworkInfo.DetailedState.FAILED ? "Failed"
					: state == NetworkInfo.DetailedState.IDLE ? "Idle"
					: state == NetworkInfo.DetailedState.OBTAINING_IPADDR ? "Obtaining IP"
					: state == NetworkInfo.DetailedState.SCANNING ? "Scanning"
					: state == NetworkInfo.DetailedState.SUSPENDED ? "Suspended" : "Unknown" );
		}


		@Override
		public void onReceive( Context context, Intent data ) {

			// The extra is expected to be present, since its type name and state are read below
			// without a null check.
			NetworkInfo networkInfo = ( NetworkInfo ) data.getParcelableExtra(
					ConnectivityManager.EXTRA_NETWORK_INFO );
			boolean noConnectivity = data.getBooleanExtra( ConnectivityManager.EXTRA_NO_CONNECTIVITY,
					false );
			boolean isStackRun = getState().isSipStackStarted();

			// Check active network
			NetworkInfo networkActiveInfo = null;
			int networkActiveType = UNKNOWN_NETWORK_TYPE;
			boolean isActiveNetworkChanged = false;

			if ( mConnMng != null ) {
				networkActiveInfo = mConnMng.getActiveNetworkInfo();
			}

			if ( networkActiveInfo != null ) {
				networkActiveType = networkActiveInfo.getType();
			}

			// Example: a stored WIFI type and a new MOBILE type mark a change; a stored unknown
			// type never does.
			if ( getNetworkType() != UNKNOWN_NETWORK_TYPE ) {
				isActiveNetworkChanged = ( getNetworkType() != networkActiveType );
			}

			setNetworkType( networkActiveType );
			if ( mTelefMng != null ) {
				setRadioNetworkType( mTelefMng.getNetworkType() );
			}

			LogUtil.e( "[PBX]PBXService",
					"NetStateReceiver" + " Now [Type:"
							+ networkInfo.getTypeName()
							+ " State:" + getNetState( networkInfo.getState() )
							+ " Detail:" + getDetailState( networkInfo.getDetailedState() ) + "]"
							+ " Active [Type:" + ( networkActiveInfo != null
							? networkActiveInfo.getTypeName()
							: "Unknown" )
							+ " State:" + ( networkActiveInfo != null
							? getNetState( networkActiveInfo.getState() )
							: "Unknown" )
							+ " Detail:" + ( networkActiveInfo != null
							? getDetailState( networkActiveInfo.getDetailedState() )
							: "Unknown" ) + "]" );

			LogUtil.e( "[PBX]PBXService",
					"NetStateReceiver" + " SIP_run:" + isStackRun
							+ " No_Connectivity:" + noConnectivity
							+ " Active_Network_changed:" + isActiveNetworkChanged );

			LogUtil.e( "[PBX]PBXService",
					"Current network state dump: " + NetworkUtils.getNetworkStatusAsString( getInstance() ) );

			// A new broadcast cancels any IP polling still running and replaces a pending state
			// change message.
			getHandler().removeCallbacks( m_checkIP );
			m_handler.removeMessages( MSG_NETWORK_STATE_CHANGE );
			Message event = m_handler.obtainMessage();
			event.what = MSG_NETWORK_STATE_CHANGE;
			event.obj = networkInfo.getState();
			m_handler.sendMessage( event );

			if ( networkInfo.getState() == NetworkInfo.State.DISCONNECTED ) {

				LogUtil.w( "[PBX]PBXService",
						"NetStateReceiver: DISCONNECTED" );

				// React only on active network state
				if ( networkActiveType == networkInfo.getType() ) {

					LogUtil.w( "[PBX]PBXService",
							"NetStateReceiver:Network Disconnected:NetType:"
									+ NetworkUtils.getNetworkTypeLabel( networkActiveType )
									+ " stopStack()" );
				}
				else if ( networkActiveType == UNKNOWN_NETWORK_TYPE ) {
					LogUtil.w( "[PBX]PBXService",
							"NetStateReceiver:Network Disconnected:NetType:UNKNOWN_NETWORK_TYPE stopStack()" );
				}
			}
			else if ( networkInfo.getState() == NetworkInfo.State.CONNECTED ) {
				if ( networkActiveType == networkInfo.getType() ) {
					LogUtil.i( "[PBX]PBXService",
							"NetStateReceiver CONNECTED. Process state of active network" );
				}
				// A non-WiFi connection runs the stack at once; WiFi waits for a non-zero IP.
				if ( networkInfo.getType() != ConnectivityManager.TYPE_WIFI ) {
					LogUtil.e( "[PBX]PBXService",
							"NetStateReceiver : not wifi: ->stackRun" );
					stackRun();
				}
				else {
					WifiInfo wiFiInfo = mWiFiManager.getConnectionInfo();
					int ip = wiFiInfo.getIpAddress();

					LogUtil.w( "[PBX]PBXService",
							"NetStateReceiver: IP address:"
									+ Formatter.formatIpAddress( ip ) );
					if ( ip == 0 ) {
						getHandler().postDelayed( m_checkIP, 1000 );
					}
					else {
						LogUtil.e( "[PBX]PBXService",
								"NetStateReceiver:!isOutboundCallsOnly:TYPE_WIFI:ip!=0: ->stackRun" );
						stackRun();
						// Update comparison variable.
						if ( m_ip == 0 ) {
							m_ip = ip;
						}

						// Check for restart of stack
						if ( ip != m_ip ) {
							LogUtil.w( "[PBX]PBXService",
									"NetStateReceiver: IP address was changed Old:"
											+ Formatter.formatIpAddress( m_ip )
											+ " New:"
											+ Formatter.formatIpAddress( ip ) );

							// Update stored IP address. Restart stack
							m_ip = ip;
							restartStack( true );
						}
					}
				}
			}
			else {
				LogUtil.i( "[PBX]PBXService",
						"NetStateReceiver: CONNECTED. Process state  of inactive network" );
			}
		}


		private void stopStack( EasiioSIP.SipCode value ) {

			LogUtil.w( "[PBX]PBXService", "NetStateReceiver:Stop stack" );
			this.m_ip = 0;
			stackStop();
		}

	}

	/**
	 * Records the call state at creation for logging; onCreate builds it after mTelefMng is set.
	 */
	private class PhoneStateChangedReceiver extends BroadcastReceiver {

		private static final String sf_CALL_STATE_IDLE = "Idle";
		private static final String sf_CALL_STATE_RINGING = "Ringing";
		private static final String sf_CALL_STATE_OFFHOOK = "OffHook";

		int m_prevState = -1;


		private String getPhoneState( int state ) {
			return state == TelephonyManager.CALL_STATE_IDLE ? sf_CALL_STATE_IDLE
					: state == TelephonyManager.CALL_STATE_RINGING ? sf_CALL_STATE_RINGING
					: state == TelephonyManager.CALL_STATE_OFFHOOK ? sf_CALL_STATE_OFFHOOK : "Unknown";
		}


		public PhoneStateChangedReceiver() {
			if ( mTelefMng != null ) {
				m_prevState = mTelefMng.getCallState();
			}

			LogUtil.i( "[PBX]PBXService",
					"PhoneStateChangedReceiver: Started state: "
							+ getPhoneState( m_prevState ) );
		}


		@Override
		public void onReceive( Context context, Intent data ) {
		}

	}

	class StartPJSIPCommand extends CommandProcessor.Command {

		public StartPJSIPCommand() {
			super( "PJSIP Start" );
		}

		@Override
		public void run() {

			LogUtil.i( "[PBX]PBXService",
					"StartPJSIPCommand: Start SIP" );

			// Whatever the prior state, the command proceeds in state TO_ON. A mismatch is only
			// logged.
			if ( PBXService.this.getState().state() != ServiceState.TO_ON ) {
				LogUtil.e( "[PBX]PBXService",
						"StartPJSIPCommand: State Error: " + PBXService.this.getState() );
				PBXService.this.getState().set( ServiceState.TO_ON );
			}

			// Without login the state becomes OFF and INIT_FAILED_NOT_LOGIN is reported, which is
			// what a start queued before startToLogout runs into.
			if ( !isLoginDetected() ) {
				LogUtil.i( "[PBX]PBXService",
						"StartPJSIPCommand: Login was not detected. Do nothing" );
				PBXService.this.getState().set( ServiceState.OFF );
				sendPJSIPInitResultMsg( EasiioSIP.InitPJSIPResultCode.INIT_FAILED_NOT_LOGIN );
				return;
			}
			else {
				// Only a known active network that is not connected stops the start; a null active
				// network lets it continue.
				if ( mConnMng != null ) {
					NetworkInfo netInfo = mConnMng.getActiveNetworkInfo();
					if ( netInfo != null ) {
						if ( !netInfo.isConnected() ) {
							LogUtil.i( "[PBX]PBXService",
									"StartPJSIPCommand: Active network is not connected. Do nothing" );
							PBXService.this.getState().set( ServiceState.OFF );
							sendPJSIPInitResultMsg( EasiioSIP.InitPJSIPResultCode.INIT_FAILED_NETWORK );
							return;
						}
					}
				}
			}

			PJSIP_init();
			// PJSIP_init sets TO_ON_SIP_STACK_CREATION on entry; any other detailed state
			// afterwards counts as failure, and its boolean result is not used.
			if ( PBXService.this.getState().detailedState() != ServiceState.TO_ON_SIP_STACK_CREATION ) {
				LogUtil.e( "[PBX]PBXService",
						"StartPJSIPCommand: PJSIP_init failed" );
				sendPJSIPInitResultMsg( EasiioSIP.InitPJSIPResultCode.INIT_FAILED );
				return;
			}

			if ( !PJSIP_start() ) {
				LogUtil.e( "[PBX]PBXService",
						"StartPJSIPCommand: PJSIP_start failed" );
				PBXService.this.getState().set( ServiceState.OFF,
						EasiioSIP.SipCode.PJSIP_SC_SIP_STACK_CREATION_FAILED_EXTENDED );
				sendPJSIPInitResultMsg( EasiioSIP.InitPJSIPResultCode.INIT_FAILED );
			}
			else {

				// ON is reached only here; the repeating keep-alive starts from this point.
				PBXService.this.getState().set( ServiceState.ON );
				sendPJSIPInitResultMsg( EasiioSIP.InitPJSIPResultCode.INIT_SUCCESS );

				startKeepAliveFunction();

				if ( mServicePJSIPIncomingCallsLock != null ) {
					// The incoming calls lock is acquired once per run of the stack; if it is
					// still held, the count is only logged.
					if ( mServicePJSIPIncomingCallsLock.isHeld() ) {
						LogUtil.e( "[PBX]PBXService",
								"StartPJSIPCommand: WakeLockForIncomingCalls is held (count="
										+ mServicePJSIPIncomingCallsLock.getLockCounter()
										+ ")" );
					}
					else {
						LogUtil.w( "[PBX]PBXService",
								"StartPJSIPCommand: WakeLockForIncomingCalls acquire" );
						mServicePJSIPIncomingCallsLock.acquire( "StartPJSIP" );
					}
				}
			}
		}
	}

	/**
	 * Registers the account again with setupuac using the current SipInfo; codecs and the other
	 * settings are not reapplied. A missing SipInfo sets OFF with the no-login code.
	 */
	class RestartPJSIPCMD extends CommandProcessor.Command {

		public RestartPJSIPCMD() {
			super( "RestartPJSIPCMD" );
		}

		@Override
		public void run() {
			LogUtil.w( "[PBX]PBXService",
					"RestartPJSIPCMD start" );
			SipInfo sipInfo = PbxVariables.getSipInfo();

			if ( sipInfo == null ) {
				LogUtil.e( "[PBX]PBXService", "PJSIP.setupuac failed : sipInfo is null." );
				PBXService.this.getState().set( ServiceState.OFF,
						EasiioSIP.SipCode.PJSIP_SC_NO_LOGIN_STATUS_CODE_EXTENDED );
			}
			else {
				LogUtil.w( "[PBX]PBXService",
						"RestartPJSIPCMD start, teardownuac" );
				int result = 0;
				String sipProxy = sipInfo.sip_proxies_host1;
				String sipProxy_transport = sipInfo.sip_proxies_transport1;
				String sipProxy_port = sipInfo.sip_proxies_port1;
				// With INIT_TYPE_LOGIN, the proxy is picked by transport priority. Any other value
				// keeps proxy 1, set just above.
				if ( mInitType == INIT_TYPE_LOGIN ) {
					// Same transport priority as startPJSIPAllSetup: TLS over TCP over UDP,
					// falling back to proxy 1.
					Map<String, Integer> mapProxy = new HashMap<String, Integer>();
					if ( !TextUtils.isEmpty( sipInfo.sip_proxies_transport1 ) ) {
						mapProxy.put( sipInfo.sip_proxies_transport1.toUpperCase(), 1 );
					}
					if ( !TextUtils.isEmpty( sipInfo.sip_proxies_transport2 ) ) {
						mapProxy.put( sipInfo.sip_proxies_transport2.toUpperCase(), 2 );
					}
					if ( !TextUtils.isEmpty( sipInfo.sip_proxies_transport3 ) ) {
						mapProxy.put( sipInfo.sip_proxies_transport3.toUpperCase(), 3 );
					}
					int index = getProxyNumByPriority( mapProxy );

					if ( index < 0 ) {
						index = 1;
					}

					switch ( index ) {
					case 1:
						sipProxy = sipInfo.sip_proxies_host1;
						sipProxy_transport = sipInfo.sip_proxies_transport1;
						sipProxy_port = sipInfo.sip_proxies_port1;
						break;
					case 2:
						sipProxy = sipInfo.sip_proxies_host2;
						sipProxy_transport = sipInfo.sip_proxies_transport2;
						sipProxy_port = sipInfo.sip_proxies_port2;
						break;
					case 3:
						sipProxy = sipInfo.sip_proxies_host3;
						sipProxy_transport = sipInfo.sip_proxies_transport3;
						sipProxy_port = sipInfo.sip_proxies_port3;
						break;
					}

				}
				PJSIP.setVideoStreamIsEasiio( 0 );
				PJSIP.setEchoType( EchoType.PJMEDIA_ECHO_SIMPLE );
				// The result is only logged; the service state is not changed either way.
				result = setupuac( 1,
						sipInfo.sip_phone,
						sipInfo.sip_password,
						sipInfo.sip_realm,
						sipProxy,
						1,
						sipInfo.sip_authid,
						sipProxy_transport,
						sipProxy_port,
						UserInfoUtil.getPJSIPInstanceId( PbxVariables.getCurrentEasiioId() ) );
				LogUtil.w( "[PBX]PBXService",
						"RestartPJSIPCMD setupuac result = " + result );
			}
		}

	}

}
