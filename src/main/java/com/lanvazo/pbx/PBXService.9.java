package com.lanvazo.pbx;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import com.lanvazo.pbx.bean.SipInfo;
import com.lanvazo.pbx.execution.CommandProcessor;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.lanvazo.pbx.utils.BroadcastUtils;
import com.lanvazo.pbx.utils.NetworkUtils;
import java.util.HashMap;
import java.util.Map;

public class PBXService extends Service implements IPBXCallback {

	private int UNKNOWN_NETWORK_TYPE = -1;
	private WifiManager mWiFiManager = null;
	private TelephonyManager mTelefMng = null;
	private ConnectivityManager mConnMng = null;
	private ServicePJSIPIncomingCallsLock mServicePJSIPIncomingCallsLock;

	private Handler m_handler = new ServicePJSIPHandler();
	private int mInitType = 0;

	private class ServicePJSIPHandler extends Handler {

		@Override
		public void handleMessage( Message msg ) {

			switch ( msg.what ) {
			// Login result
			case 4:
				// msg.obj must be a LoginResultCode. Success is decided by comparing codes, and
				// the raw code and message are passed on either way.
				EasiioSIP.LoginResultCode result = ( EasiioSIP.LoginResultCode ) msg.obj;
				boolean isSuccess = result.code() ==
						EasiioSIP.LoginResultCode.LOGIN_SUCCESS.code();
				on_login_result( isSuccess, result.code(), result.msg() );

				break;

			// PJSIP init result
			case 6:
				// msg.obj must be an InitPJSIPResultCode. Only INIT_SUCCESS's code counts as
				// success.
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
			case 5:

				NetworkInfo.State newState = ( NetworkInfo.State ) msg.obj;
				getPBXCallback().network_state_changed( newState );

				break;

			// Make call complete
			case 7:
				callMakeCallComplete();
				break;

			// Answer call
			case 8:

				// Senders put the call id in arg1 and the video flag in arg2.
				int callId = msg.arg1;
				int hasVideo = msg.arg2;

				doCallAnswer( callId, hasVideo );

				break;

			// Restart PJSIP setup
			case 11:
				restartPJSIPSetup();
				break;
			// Keep alive
			case 10:
				// Both calls run, start first, each time this message arrives.
				PBXService.this.startKeepAliveFunction();
				PBXService.this.keepAliveFunction();
				break;

			// Lockers consistency check
			case 1:
				lockersConsistencyCheck();
				break;
			// Commands consistency check
			case 2:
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
	 * Counters carried in msg.obj of message 2.
	 */
	private static class CommandsConsistencyCheck {
		boolean emergencyQueue     = false;
		boolean emergencyExecution = false;
		int     enqueued           = 0;
		int     underExecution     = 0;
	}


	private class UserWakeupReceiver extends BroadcastReceiver {

		@Override
		public void onReceive( Context context, Intent data ) {
			LogUtil.i( "[PBX]PBXService", "UserActionReceiver ACTION_USER_PRESENT is received." );
			getPBXCallback().user_wake_up();
		}
	}


	/**
	 * Tracks the active network type and, for WiFi, the assigned address, and starts or restarts
	 * the SIP stack when they change.
	 */
	private class NetworkConnectivityActionReceiver extends BroadcastReceiver {

		private int m_ip = 0;

		// Polls the WiFi connection until an IP address is assigned, then runs the stack.
		private Runnable m_checkIP = new Runnable() {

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
							// Re-posts itself every 1000 ms while WiFi is enabled and no address
							// is assigned. Polling ends once an address appears, WiFi leaves the
							// enabled state, or the manager is null.
							getHandler().postDelayed( this, 1000 );
						}
					}
				}
			}
		};


		public String getNetState( NetworkInfo.State state ) {
			// A null or unlisted state yields "Unknown".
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

			NetworkInfo networkInfo = ( NetworkInfo ) data.getParcelableExtra(
					ConnectivityManager.EXTRA_NETWORK_INFO );
			boolean noConnectivity = data.getBooleanExtra( ConnectivityManager.EXTRA_NO_CONNECTIVITY,
					false );
			// Read once, for logging only.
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

			// While the stored type is still UNKNOWN_NETWORK_TYPE, as on the first broadcast or
			// after one with no active network, isActiveNetworkChanged stays false. This holds
			// even if a network has since become active.
			if ( getNetworkType() != UNKNOWN_NETWORK_TYPE ) {
				isActiveNetworkChanged = ( getNetworkType() != networkActiveType );
			}

			// Stored even when no network is active, so the next broadcast's comparison is
			// skipped.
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

			// Cancel any pending IP poll and any undelivered network-state message first, so only
			// this latest broadcast decides what runs and the handler sees just the newest state.
			getHandler().removeCallbacks( m_checkIP );
			m_handler.removeMessages( 5 );
			Message event = m_handler.obtainMessage();
			event.what = 5;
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
				// Non-WiFi connections start the stack at once, whichever network is active. Only
				// WiFi waits for an IP address.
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
					// An address of 0 means DHCP has not finished, so poll instead of starting the
					// stack without an address.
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

	private class PhoneStateChangedReceiver extends BroadcastReceiver {

		private static final String sf_CALL_STATE_IDLE = "Idle";
		private static final String sf_CALL_STATE_RINGING = "Ringing";
		private static final String sf_CALL_STATE_OFFHOOK = "OffHook";

		/**
		 * Stays -1 when no TelephonyManager is available. It is logged as "Unknown".
		 */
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

	/**
	 * Runs the login, network, init and start checks in that order. Each failure sets its own
	 * state and sends one init-result message before returning.
	 */
	class StartPJSIPCommand extends CommandProcessor.Command {

		public StartPJSIPCommand() {
			super( "PJSIP Start" );
		}

		@Override
		public void run() {

			LogUtil.i( "[PBX]PBXService",
					"StartPJSIPCommand: Start SIP" );

			// Whatever the prior state, the command proceeds in state 2. A mismatch is only
			// logged.
			if ( PBXService.this.getState().state() != 2 ) {
				LogUtil.e( "[PBX]PBXService",
						"StartPJSIPCommand: State Error: " + PBXService.this.getState() );
				PBXService.this.getState().set( 2 );
			}

			if ( !isLoginDetected() ) {
				LogUtil.i( "[PBX]PBXService",
						"StartPJSIPCommand: Login was not detected. Do nothing" );
				PBXService.this.getState().set( 1 );
				sendPJSIPInitResultMsg( EasiioSIP.InitPJSIPResultCode.INIT_FAILED_NOT_LOGIN );
				return;
			}
			else {
				// The start is refused only when an active network exists and is not connected. A
				// null active network, or a null ConnectivityManager, lets initialisation go
				// ahead.
				if ( mConnMng != null ) {
					NetworkInfo netInfo = mConnMng.getActiveNetworkInfo();
					if ( netInfo != null ) {
						if ( !netInfo.isConnected() ) {
							LogUtil.i( "[PBX]PBXService",
									"StartPJSIPCommand: Active network is not connected. Do nothing" );
							PBXService.this.getState().set( 1 );
							sendPJSIPInitResultMsg( EasiioSIP.InitPJSIPResultCode.INIT_FAILED_NETWORK );
							return;
						}
					}
				}
			}

			PJSIP_init();
			// PJSIP_init() returns nothing. Success is read back from the detailed state, which
			// must be 7.
			if ( PBXService.this.getState().detailedState() != 7 ) {
				LogUtil.e( "[PBX]PBXService",
						"StartPJSIPCommand: PJSIP_init failed" );
				sendPJSIPInitResultMsg( EasiioSIP.InitPJSIPResultCode.INIT_FAILED );
				return;
			}

			if ( !PJSIP_start() ) {
				LogUtil.e( "[PBX]PBXService",
						"StartPJSIPCommand: PJSIP_start failed" );
				PBXService.this.getState().set( 1,
						EasiioSIP.SipCode.PJSIP_SC_SIP_STACK_CREATION_FAILED_EXTENDED );
				sendPJSIPInitResultMsg( EasiioSIP.InitPJSIPResultCode.INIT_FAILED );
			}
			else {

				PBXService.this.getState().set( 40 );
				sendPJSIPInitResultMsg( EasiioSIP.InitPJSIPResultCode.INIT_SUCCESS );

				startKeepAliveFunction();

				// The lock is acquired only when not already held, so a repeated successful start
				// does not take it a second time.
				if ( mServicePJSIPIncomingCallsLock != null ) {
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

	class StopPJSIP extends CommandProcessor.Command {

		public StopPJSIP() {
			super( "PJSIP_Stop" );
		}

		@Override
		public void run() {
			PJSIP_stop();
		}

	}

	private class StartRings extends CommandProcessor.Command {

		public StartRings() {
			super( "StartRings" );
		}

		@Override
		public void run() {
			ringStart( "StartRingsCommand" );
		}

	}


	private class StopRings extends CommandProcessor.Command {

		public StopRings() {
			super( "StopRings" );
		}

		@Override
		public void run() {
			ringStop( "StopRingsCommand" );
		}
	}


	/**
	 * Starts or stops audio to match the current call.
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
			// An alive outgoing call gets audio at once. An alive incoming call gets it only in
			// state "confirmed". With no call or a dead call, audio is stopped. An incoming call
			// that is not yet confirmed leaves audio unchanged.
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
				BroadcastUtils.media_manager_start_audio( 3 );
			}

			if ( stopAudio ) {
				LogUtil.i( "[PBX]PBXService",
						"EnsureAudioRouteSet, stop" );
				BroadcastUtils.media_manager_stop_audio();
			}
		}
	}

	class RestartMedia extends CommandProcessor.Command {

		public RestartMedia() {
			super( "Restart_Media" );
		}

		@Override
		public void run() {
			try {
				// Blocks the thread running this command for 2000 ms. If interrupted, the trace is
				// printed and the media restart still happens.
				Thread.sleep( 2000 );
			} catch ( InterruptedException e ) {
				e.printStackTrace();
			}
			PJSIP.restartMedia();
		}
	}

	/**
	 * Sets the user agent up again from the stored SipInfo.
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

			// Without stored SipInfo nothing is set up. The state becomes 1 with the no-login
			// code.
			if ( sipInfo == null ) {
				LogUtil.e( "[PBX]PBXService", "PJSIP.setupuac failed : sipInfo is null." );
				PBXService.this.getState().set( 1,
						EasiioSIP.SipCode.PJSIP_SC_NO_LOGIN_STATUS_CODE_EXTENDED );
			}
			else {
				LogUtil.w( "[PBX]PBXService",
						"RestartPJSIPCMD start, teardownuac" );
				int result2 = 0;
				String sipProxy = sipInfo.sip_proxies_host1;
				String sipProxy_transport = sipInfo.sip_proxies_transport1;
				String sipProxy_port = sipInfo.sip_proxies_port1;
				// With mInitType 0, the proxy is picked by transport priority. Any other value
				// keeps proxy 1, set just above.
				if ( mInitType == 0 ) {
					// Keys are upper-cased transports. When two proxies share a transport, the
					// later index wins: "udp" on proxy 1 and "UDP" on proxy 3 leave UDP mapped to
					// 3.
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

					// A negative result, such as from an empty map, falls back to proxy 1. An
					// index outside 1..3 also keeps proxy 1, because no case matches.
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
				PJSIP.setEchoType( 2 );
				result2 = setupuac( 1,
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
						"RestartPJSIPCMD setupuac result2 = " + result2 );
			}
		}

	}

	class RestartPJSIPAllSetupCMD extends CommandProcessor.Command {

		public RestartPJSIPAllSetupCMD() {
			super( "RestartPJSIPAllSetupCMD" );
		}

		@Override
		public void run() {
			startPJSIPAllSetup();
		}
	}

	private class KeepAliveFunctionCMD extends CommandProcessor.Command {

		public KeepAliveFunctionCMD() {
			super( "PJSIP_keep_alive_function" );
		}

		@Override
		public void run() {
			LogUtil.i( "[PBX]PBXService", "Keep alive function run..." );
			PJSIP.keepAliveFunction( 300 );
		}

	}
}
