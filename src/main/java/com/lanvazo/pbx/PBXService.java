package com.lanvazo.pbx;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import com.lanvazo.pbx.domain.DomainBean;
import com.lanvazo.pbx.execution.CommandProcessor;
import com.lanvazo.pbx.http.HttpControl;
import com.lanvazo.pbx.http.NanoHTTPD;
import com.lanvazo.pbx.media.EasiioMediaManager;
import com.lanvazo.pbx.user.SipCodec;
import com.lanvazo.pbx.user.UserBean;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PBXService extends Service implements IPBXCallback {

	/**
	 * Holds the counters and emergency flags given to ingectCommandsConsistencyCheck when the
	 * service is created.
	 */
	private static class CommandsConsistencyCheck {
		boolean emergencyQueue = false;
		boolean emergencyExecution = false;
		int enqueued = 0;
		int underExecution = 0;
	}

	private class StopRings extends CommandProcessor.Command {
		public StopRings() {
			super("StopRings");
		}

		@Override
		public void run() {
			PBXService.this.ringStop("StopRingsCommand");
		}
	}

	class RestartPJSIPAllSetupCMD extends CommandProcessor.Command {

		public RestartPJSIPAllSetupCMD() {
			super("RestartPJSIPAllSetupCMD");
		}

		@Override
		public void run() {
			startPJSIPAllSetup();
		}
	}

	class StopPJSIP extends CommandProcessor.Command {
		public StopPJSIP() {
			super("PJSIP_Stop");
		}

		@Override
		public void run() {

			PJSIP_stop();
		}
	}

	private class UserWakeupReceiver extends android.content.BroadcastReceiver {

		@Override
		public void onReceive(Context c, Intent intent) {

			LogUtil.i(TAG, "UserActionReceiver ACTION_USER_PRESENT is received.");
			// Passes the ACTION_USER_PRESENT broadcast to the PBX callback as a wake-up.
			getPBXCallback().user_wake_up();
		}
	}

	private static final String TAG = "[PBX]PBXService";

	public static final String TAG_EMG = "[PBX]Validation";
	private static final int MAX_ENQUEUED_COMMANDS_FOR_EMERGECY_CHECK = 25;
	private static final long COMMANDS_CONSISTENCY_CHECK_EMERGENCY_TIMEOUT = 3000;
	private static final long COMMANDS_CONSISTENCY_CHECK_NORMAL_TIMEOUT = 15000;
	public static final int MSG_COMMANDS_CONSISTENCY_CHECK = 0x2;
	public static final int MSG_LOCKERS_CONSISTENCY_CHECK = 0x1;
	public static final long MSG_LOCKERS_CONSISTENCY_CHECK_DELAY = 30000;
	private static final int GET_NOTIFY_TIMEOUT = 1000;
	private static final long KEEP_ALIVE_FUNCATION_TIMEOUT = 300000;
	private static final long RESTART_STACK_TIMEOUT = 30000;

	private int UNKNOWN_NETWORK_TYPE = -1;

	public static final int INIT_TYPE_LOGIN = 0;
	public static final int INIT_TYPE_SETUP = 1;

	private boolean mHasRKVPU = true;
	private boolean mHasHiVenc = true;
	private PBXServiceBinder mBinder = new PBXServiceBinder(this);
	private CommandProcessor mCommandProcessor;
	private WrapPJSIP mWrapPJSIP = null;

	private static PBXService mService = null;

	private static int mPJSIPRegisterState = 0;

	public static int getPJSIPRegisterState() {

		return mPJSIPRegisterState;
	}

	public static String getPJSIPRegisterStateStr() {
		return EasiioSIP.SipCode.get(mPJSIPRegisterState).msg();
	}

	private boolean m_loginDetected = false;

	private static UserBean mUserBean = null;
	private static DomainBean mDomainBean = null;
	private static List<SipCodec> mSipVideoCodecList = new ArrayList<SipCodec>();

	private static SurfaceView mLocalSurfaceView;
	private static SurfaceView mLocalSlidesView;

	private static TextureView mLocalMainTextureView;
	private static TextureView mLocalSlidesTextureView;

	private PhoneStateChangedReceiver mPhoneStateChangedReceiver = null;
	private NetworkConnectivityActionReceiver mNetconnReceiver = null;
	private UserWakeupReceiver mUserWakeupReceiver = null;

	private WifiManager mWiFiManager = null;
	private TelephonyManager mTelefMng = null;
	private NotificationManager mNotifyMng = null;
	private ConnectivityManager mConnMng = null;
	private AudioManager mAudioMng = null;

	private int m_networkType = UNKNOWN_NETWORK_TYPE;

	private Intent mIncomingIntent = null;
	private Handler m_handler = new ServicePJSIPHandler();
	private int mInitType = INIT_TYPE_LOGIN;

	private volatile ServiceState mState = new ServiceState();

	private int mCameraNumber = 1;

	private volatile int m_radioNetworkType = 0;

	public static final int MSG_LOGIN_RESULT = 0x4;
	public static final int MSG_NETWORK_STATE_CHANGE = 0x5;
	public static final int MSG_PJSIP_INIT_RESULT = 0x6;
	public static final int MSG_MAKE_CALL_COMPLETED = 0x7;
	public static final int MSG_ANSWER_CALL = 0x8;
	public static final int MSG_KEEP_ALIVE_FUNCTION = 0xa;

	public static final int MSG_MAKE_CONFERENCE_CALL_COMPLETE = 0xc;

	public static final int MSG_RESTART_STACK = 0xb;
	public EasiioMediaManager mMediaManager;

	private String mRecordPath;

	public static final long sf_RING_STOP_DELAY_INTERVAL = 30;

	private IncomingCallNotification mIncomingNotification;

	// Stops the rings on the command thread, but only while the SIP stack is started.
	private Runnable stopRingsDelay = new Runnable() {
		@Override
		public void run() {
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

	private Boolean mSetupUacFlag = false;

	public PBXService() {
		super();
		// The static reference always points to the last constructed instance.
		mService = this;
		mWrapPJSIP = new WrapPJSIP();
	}

	public ServiceState getState() {
		return mState;
	}

	public int getCameraNumber() {
		return mCameraNumber;
	}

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
	 * Audio codecs are kept in preferences, while video codecs stay only in the static in-memory
	 * list below.
	 */
	public static void setCurrentSipCodecList(List<SipCodec> list) {
		PreferenceUtil.updateCodecList(list);
	}

	public static List<SipCodec> getCurrentSipCodecList() {
		return PreferenceUtil.getSipCodecList();
	}

	public static void clearSipVideoCodecList() {
		if (mSipVideoCodecList != null) {
			mSipVideoCodecList.clear();
		}
	}

	/**
	 * Appends without removing duplicates; call clearSipVideoCodecList first to replace the list.
	 */
	public static void setSipVideoCodec(String codec, String priority) {
		if (mSipVideoCodecList == null) {
			mSipVideoCodecList = new ArrayList<SipCodec>();
		}
		mSipVideoCodecList.add(new SipCodec(codec, priority));
	}

	/**
	 * Returns the shared static list itself, so changes made by the caller affect every reader.
	 */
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

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.w(TAG, "onCreate: Service starting...");
		// The register state is static and outlives a destroyed service in the same process, so
		// each new instance starts it again at 0.
		mPJSIPRegisterState = 0;
		// If the camera query throws, the default of one camera is kept.
		try {
			mCameraNumber = android.hardware.Camera.getNumberOfCameras();
		} catch (Exception ex) {
		}
		mMediaManager = EasiioMediaManager.getInstance();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The wake lock must exist before the command processor, which is given it.
		mWakeLock = new ServicePJSIPWakeLock(pm);
		mServicePJSIPIncomingCallsLock = new ServicePJSIPIncomingCallsLock(pm);
		mCommandProcessor = new CommandProcessor("SrvcPJSIP", -8, mWakeLock);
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

		ingectCommandsConsistencyCheck(new CommandsConsistencyCheck());
	}

	private void startHttpControl() {
		String ip = NetworkUtils.getLocalIpAddress();
		if (!TextUtils.isEmpty(ip)) {
			// The control server listens on the local address on port 8888. Nothing starts without
			// a local IP, and a start failure is only printed.
			NanoHTTPD nanoHttpd = new HttpControl(ip, 8888);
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
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	protected boolean isLoginDetected() {
		return m_loginDetected;
	}

	protected synchronized void setLoginDetected(boolean loginDetected) {
		LogUtil.i(TAG,
				"setLoginDetected: Login flag changed from:" + m_loginDetected + " To:" + loginDetected);
		m_loginDetected = loginDetected;
	}

	void CPUlock(String aReson) {

		// Does nothing before onCreate has created the wake lock. The reason string is passed to
		// the lock, so each acquire should have a matching CPUunlock with the same reason.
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

	private ServicePJSIPWakeLock mWakeLock;
	private ServicePJSIPIncomingCallsLock mServicePJSIPIncomingCallsLock;

	private boolean loadSipStackLibrary() {
		boolean isSucess = false;
		try {
			// Libraries load in list order. The first failure stops the loop, and the libraries
			// loaded before it stay loaded.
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

	void injectCommand(CommandProcessor.Command aCommand) {
		// Builds the processor with the same name, priority and wake lock as onCreate when a
		// command arrives before onCreate has run.
		if (mCommandProcessor == null) {

			mCommandProcessor = new CommandProcessor("SrvcPJSIP", -8, mWakeLock);
			mCommandProcessor.execute(aCommand);
		} else {
			mCommandProcessor.execute(aCommand);
		}
	}

	/**
	 * Any value not listed maps to "Unknown".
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

	protected int getPhoneState() {
		// Reports idle when no telephony manager is available.
		return mTelefMng != null ? mTelefMng.getCallState() : TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * A simple restart reruns the full setup on the command thread; otherwise the stop and start
	 * decisions are made from the current state and login flag.
	 */
	public void restartStack(boolean isSimpleRestart) {
		LogUtil.w(TAG, "restartStack isSimpleRestart = " + isSimpleRestart);
		// Drops any pending MSG_RESTART_STACK so that a delayed restart does not run again after
		// this explicit one.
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

			// Both decisions are read and the state changed under the state object's lock, so two
			// concurrent restarts cannot both see an active state and both queue a stop. The
			// commands themselves are queued outside the lock.
			synchronized (this.getState()) {
				// States 1 and 50 count as no running stack here, as in stackStop, so only an
				// active stack is stopped.
				if (this.getState().state() != 1
						&& this.getState().state() != 50) {
					doStop = true;

					this.getState().set(50);
				}
				if (isLoginDetected) {
					doStart = true;

					// The state ends at 2 whenever login is detected, even if it was just set to
					// 50 for the stop.
					this.getState().set(2);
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

				// Queued after StopPJSIP on the same command processor when both apply.
				prepareSip();
			}

		}
	}

	protected void stackRun() {

		boolean isLoginDetected = isLoginDetected();

		if (!isLoginDetected) {
			LogUtil.i(TAG, "stackRun(). Login is not detected. Do nothing");
		} else {
			LogUtil.w(TAG, "stackRun: prepareSip");

			// The state is set to 2 before the start command is queued, so callers already see it
			// while the command waits.
			this.getState().set(2);

			prepareSip();
		}
	}

	public void stackStop() {
		int aState = this.getState().state();
		boolean doStop = false;

		// In states 1 and 50 a stop is still forced if the stack reports being created or started,
		// because the state and the stack flags can disagree.
		if (aState == 1 || aState == 50) {
			if (!this.getState().isSipStackCreated() && !this.getState().isSipStackStarted()) {
				LogUtil.e(TAG, "stackStop(called) ignored - stack is not runned");
				// Re-sets the state it already read, leaving it unchanged.
				this.getState().set(aState);
				return;
			} else {
				LogUtil.e(TAG, "stackStop(called) at no active state, but double-check caused error. Force stop.");
				doStop = true;
			}
		} else {
			doStop = true;
			this.getState().set(50);
		}
		if (doStop) {
			LogUtil.e(TAG, "stackStop(HangupAll/DeleteAccount/StopPJSIP) Started");
			// Every path that reaches here leaves the state at 50 before the stop is queued.
			this.getState().set(50);
			mCommandProcessor.execute(new StopPJSIP());
		}
	}

	protected void prepareSip() {

		LogUtil.i(TAG, "prepareSip");

		if (mCommandProcessor != null) {
			mCommandProcessor.execute(new StartPJSIPCommand());
		}
	}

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

}
