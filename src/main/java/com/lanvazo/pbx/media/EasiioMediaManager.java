/*
 * Lazily created singleton that drives call audio. It sets the AudioManager mode, picks the
 * earpiece/headset, speaker or bluetooth route, takes audio focus, and broadcasts an AudioState
 * after route or mute changes. getInstance registers a receiver that turns start, stop, mute and
 * toggle-speaker broadcasts into calls on the instance. The constructor registers a headset-plug
 * receiver whose state gates speaker routing. Route changes funnel into setAudioRoute, which
 * applies the route, reasserts the audio mode and notifies; destroy undoes all of it and clears
 * the singleton.
 */
package com.lanvazo.pbx.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;

import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.log.MarketLog;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.utils.BluetoothAPIWrapper;
import com.lanvazo.pbx.utils.BroadcastUtils;
import com.lanvazo.pbx.utils.Compatibility;

public class EasiioMediaManager {
	
    /**
     * The mode values are ordered: startAudio only accepts a value larger than the current one, so
     * 0 < 1 < 2 < 3 defines the allowed upgrades.
     */
    public static final int MODE_DETACHED				=  0;

    public static final int MODE_TEST_SPEAKER			=  1;

    public static final int MODE_TEST_INTERNAL			=  2;

    public static final int MODE_IN_CALL				=  3;

	/* for calling in internal or headset mic/receiver */
	public static final int ROUTE_INTERNAL				=  0;

	/* for make call for internal mic/speaker directly */
	public static final int ROUTE_SPEAKER				=  1;

	/* for calling with bluetooth device */
	public static final int ROUTE_BLUETOOTH				=  2;
    
    private static final String TAG = "[EASIIO]EasiioMediaManager";

    /**
     * Created by getInstance and cleared by destroy, both synchronized on the class.
     */
    private static EasiioMediaManager sInstance = null;
    
    private static MediaManagerReceiver sMediaManagerReceiver;

    /**
     * MODE_DETACHED means no audio session; startAudio only raises this and stopAudio or destroy
     * resets it.
     */
    private int mMode = MODE_DETACHED;

    /**
     * Last route applied or observed. getAudioState overwrites it with computeAudioRoute, so it
     * follows the device rather than only the last request.
     */
    private int mAudioRoute;

	private AudioManager mAudioManager;
    
    private BluetoothAPIWrapper mBluetoothManager;
    
    private AudioFocusWrapper mAudioFocusManager;

    private HeadsetStateReceiver mHeadsetReceiver;
    
    /**
     * Returns null, and creates nothing, while the PBX context is unavailable, so callers must
     * null-check. On API 33 and above the receiver is registered as not exported, so other apps
     * cannot deliver these broadcasts to it.
     */
    public static synchronized EasiioMediaManager getInstance(){
    	if(sInstance == null){
    		if(PBXProxy.getInstance().getPBXContext() == null)
    			return null;
            sMediaManagerReceiver = new MediaManagerReceiver();
            if (Build.VERSION.SDK_INT >= 33) {
                PBXProxy.getInstance().getPBXContext().registerReceiver(sMediaManagerReceiver, BroadcastUtils.getMediaManagerFilter(), Context.RECEIVER_NOT_EXPORTED);
            } else {
                PBXProxy.getInstance().getPBXContext().registerReceiver(sMediaManagerReceiver, BroadcastUtils.getMediaManagerFilter());
            }
    		sInstance = new EasiioMediaManager();
    	}
    	
    	return sInstance;
    }
    
    /**
     * Order matters: stopAudio and changeAudioMuteState both end in notifyRouteChanged, which
     * reads the bluetooth wrapper and headset receiver. They must therefore run before those
     * helpers are released and nulled.
     */
    public static synchronized void destroy(){
    	
    	LogUtil.d(TAG, "destroy");
    	
    	if(null != sInstance){
    		sInstance.stopAudio();
    		sInstance.changeAudioMuteState(false);
    		sInstance.mBluetoothManager.destroy();
    		sInstance.mBluetoothManager = null;
    		if (sInstance.mHeadsetReceiver != null) {
    			PBXProxy.getInstance().getPBXContext().unregisterReceiver(sInstance.mHeadsetReceiver);
    			sInstance.mHeadsetReceiver = null;
    		}
    		sInstance.mMode = MODE_DETACHED;
    		sInstance.mAudioFocusManager = null;
    		if(sMediaManagerReceiver != null) {
    			PBXProxy.getInstance().getPBXContext().unregisterReceiver(sMediaManagerReceiver);
    		}
    		sInstance = null;
    	}

    }
    
    /**
     * Needs a non-null PBX context, which getInstance checks before calling this.
     */
    private EasiioMediaManager() {

    	LogUtil.d(TAG, "create");
        
        mMode = MODE_DETACHED;
        mAudioManager = (AudioManager) PBXProxy.getInstance().getPBXContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setParameters("noise_suppression=auto;");

        if(mAudioManager.isSpeakerphoneOn()){
        	MarketLog.e(TAG, "Constructor:Speaker is ON");
        }
        
        mBluetoothManager = new BluetoothAPIWrapper();
        mBluetoothManager.init(mAudioManager, this);
        
        mAudioFocusManager = new AudioFocusWrapper();
        mAudioFocusManager.init(mAudioManager);

        mHeadsetReceiver = new HeadsetStateReceiver();
        // Until the first headset-plug intent arrives, isConnected reports false.
        PBXProxy.getInstance().getPBXContext().registerReceiver(mHeadsetReceiver, new IntentFilter("android.intent.action.HEADSET_PLUG"));
        
    }

    /**
     * Start Audio. Set the mode of audio
	 * @param mode Start Mode.
	  */
    public synchronized void startAudio(int mode){
    	
    	if( mode != mMode ){
        	MarketLog.d(TAG, "startAudio(), TRY " + getModeTag( mMode ) + "->" + getModeTag( mode ) );
    	}
        	
        // make sure we only process valid transitions from test mode to incoming 
        // mode and from test mode to calling modes
        if( (mode > mMode) ) {

        	// For example, from MODE_TEST_SPEAKER (1) a request for MODE_IN_CALL (3) proceeds. A
        	// later MODE_TEST_INTERNAL (2) is ignored until stopAudio resets the mode to 0, and a
        	// request equal to the current mode is also a no-op.
        	MarketLog.e(TAG, TAG + ": startAudio(): " + getModeTag( mode) );
        	
        	mMode = mode;
        	
        	setAudioMode(true);
        	
        	if(mMode == MODE_TEST_SPEAKER){

        		// Test modes force voice-call volume to its maximum, with no UI flags (0).
        		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);

        		// Make sure that the audio is routed to speaker
        		setAudioRoute(ROUTE_SPEAKER, false);

        	}else if(mMode == MODE_TEST_INTERNAL){

        		mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL), 0);

        		// Make sure that the audio is routed to receiver and not speaker
        		setAudioRoute(ROUTE_INTERNAL, false);
        		
        	}else if ( mMode == MODE_IN_CALL ){
        		
        		// Seeds mAudioRoute from the device for the log line. The branch below then
        		// chooses bluetooth when a headset is connected and internal otherwise, dropping
        		// any speaker route left on from before.
        		mAudioRoute = computeAudioRoute();
        		
            	MarketLog.d(TAG, "startAudio(), initial route : " + getRouteTag( mAudioRoute ));

                if(mBluetoothManager.bluetoothHeadsetConnected()) {
                	routeBluetooth();
                }
        		else {
               		setAudioRoute(ROUTE_INTERNAL, false);
               	}
        	}

        	// Focus is taken after routing, and only on an actual mode increase; stopAudio
        	// releases it.
        	mAudioFocusManager.focus();
        	
        }
    }
    
    /**Stop Audio. Stop Audio be set MODE_DETACHED
	 */
    public synchronized void stopAudio(){

    	//if there is an active session we should end it.
        MarketLog.i(TAG, "stopAudio() mode : " + getModeTag( mMode));
        
        // If we are already detached, do nothing
        if (mMode == MODE_DETACHED) {
            return;
        }
        
        // The route reset that follows also unmutes the microphone, because it passes stop=true.
        MarketLog.e(TAG, TAG + ": stopAudio()");

        // switch to detached mode
        mMode = MODE_DETACHED;
        
        // switch back to internal/earpiece/ route
        setAudioRoute(ROUTE_INTERNAL, true);
        
        mAudioFocusManager.unFocus();
        
        // Must come after setAudioRoute, which always calls setAudioMode(true); in the reverse
        // order the device would be left in communication mode after the call.
        setAudioMode(false);
        
    }
    
    /**
     * Reads the current route from the device instead of trusting mAudioRoute, and reapplies only
     * when it differs.
     */
    public synchronized void routeInternal() {

    	int current = computeAudioRoute();
    	MarketLog.d(TAG, "routeInternal(), current : " + getRouteTag( current ));
    	
    	if( current != ROUTE_INTERNAL ){
    		
            setAudioRoute(ROUTE_INTERNAL, false );
    	}

    }
    
    /**
     * Refused while a wired headset is reported connected; setAudioRoute would downgrade a speaker
     * request to internal anyway.
     */
    public synchronized void routeSpeaker() {
    	
    	if( !mHeadsetReceiver.isConnected()){

        	int current = computeAudioRoute();
        	MarketLog.d(TAG, "routeSpeaker(), current : " + getRouteTag( current ));

        	if( current != ROUTE_SPEAKER ){

        		if( !mHeadsetReceiver.isConnected() ){
        			setAudioRoute(ROUTE_SPEAKER, false );
        		}
        	}

    	}else {
        	MarketLog.w(TAG, "routeSpeaker(), route speaker event when headset connecting, aborting request");
    	}
    }
    
    /**
     * Does nothing unless a bluetooth headset is connected.
     */
    public synchronized void routeBluetooth() {

    	if(mBluetoothManager.bluetoothHeadsetConnected()){
        	int current = computeAudioRoute();
        	MarketLog.d(TAG, "routeBluetooth(), current : " + getRouteTag( current ));
        	if( current != ROUTE_BLUETOOTH ){
        		setAudioRoute(ROUTE_BLUETOOTH, false );
        	}
    	}
    	else {
        	MarketLog.w(TAG, "routeBluetooth(), route bluetooth, when BT is not connected, ignoring");
    	}
    }

    /**
     * From speaker it goes to internal. From internal or bluetooth it goes to speaker, since any
     * route other than speaker maps to ROUTE_SPEAKER.
     */
    public synchronized void toggleSpeaker() {
    	
    	if( !mHeadsetReceiver.isConnected()){

    		int current = computeAudioRoute();
    		MarketLog.d(TAG, "toggleSpeaker(), current : " + getRouteTag( current ));

    		int newRoute;

    		if( current == ROUTE_SPEAKER ){
    			newRoute = ROUTE_INTERNAL;
    		}else {
    			newRoute = ROUTE_SPEAKER;
    		}

    		setAudioRoute(newRoute, false);
    	}else {
    		MarketLog.w(TAG, "toggleSpeaker(), toggle speaker event when headset connecting, strange issue");
    	}
    }
    
    /**
     * There is no connection check here. From speaker or internal it requests ROUTE_BLUETOOTH, and
     * from bluetooth it returns to internal.
     */
    public synchronized void toggleBluetooth() {

    	int current = computeAudioRoute();
    	MarketLog.d(TAG, "toggleBluetooth(), current : " + getRouteTag( current ));

    	int newRoute = current;

    	if( current == ROUTE_BLUETOOTH ){
    		newRoute = ROUTE_INTERNAL;
    	}else {
    		newRoute = ROUTE_BLUETOOTH;
    	}

    	setAudioRoute(newRoute, false);
    }
    
    /**
     * Acts only during a call. It first broadcasts the current state. Then, if the event reports a
     * connection and a headset is connected but audio is not yet on bluetooth, it moves the call
     * to bluetooth, which broadcasts again.
     */
    public synchronized void notifyBluetoothRouteChanged( boolean btConnected ) {
    	if( mMode == MODE_IN_CALL ){
    		
            notifyRouteChanged();
            MarketLog.d(TAG, "notifyBluetoothRouteChanged(), current : " + getRouteTag( mAudioRoute ));

    		int realRoute = computeAudioRoute();
    		if (btConnected && realRoute != ROUTE_BLUETOOTH && mBluetoothManager.bluetoothHeadsetConnected()) {
    			setAudioRoute(ROUTE_BLUETOOTH, false);
    		}

    	}
    }
    
    /**
     * Called from the headset receiver. On plug-in during a call it leaves bluetooth alone but
     * moves speaker or earpiece to internal, so audio follows the wired headset. On unplug it
     * keeps the current route. Either way the new state is broadcast.
     */
    public synchronized void notifyHeadsetRouteChanged( boolean connected ) {
    	if( mMode == MODE_IN_CALL ){
    		int realRoute = computeAudioRoute();
    		if (connected && realRoute != ROUTE_BLUETOOTH) {
    			setAudioRoute(ROUTE_INTERNAL, false);
    		}
    		notifyRouteChanged();
            MarketLog.d(TAG, "notifyHeadsetRouteChanged(), current : " + getRouteTag( mAudioRoute ) + ", connected : " + connected);
    	}
    }
    
    /**
     * Resyncs mAudioRoute with the device before building the snapshot. For example, if something
     * else turned speakerphone on, mAudioRoute becomes ROUTE_SPEAKER here and the snapshot reports
     * speaker. audioMode is never set on the returned object.
     */
    public synchronized AudioState getAudioState() {
    	
    	int realRoute = computeAudioRoute();
    	
    	if(mAudioRoute != realRoute) {
    		mAudioRoute = realRoute;
    	}
		
    	AudioState audioState = new AudioState();

		audioState.setMute(mAudioManager.isMicrophoneMute());
		audioState.setBluetooth(mAudioRoute == ROUTE_BLUETOOTH);
		audioState.setBluetoothEnabled(mBluetoothManager.bluetoothHeadsetConnected());
		audioState.setSpeaker(mAudioRoute == ROUTE_SPEAKER);
		// Speaker counts as available exactly when no wired headset is reported, so these two
		// flags are always opposite.
		audioState.setSpeakerEnabled(!mHeadsetReceiver.isConnected());
		audioState.setHeadset(mHeadsetReceiver.isConnected());

    	return audioState;	
    }

    /**
     * Reapplies whatever route the device reports, which also reasserts the audio mode and
     * broadcasts state.
     */
    public synchronized void reSetCurrentAudioRoute() {
    	int current = computeAudioRoute();
    	setAudioRoute(current, false );
    }
    
    /**
     * A speaker request while a wired headset is connected becomes ROUTE_INTERNAL, and stop=true
     * also unmutes the microphone. A route value outside 0..2 still updates mAudioRoute and
     * notifies, but changes no output.
     */
    private synchronized void setAudioRoute(int route, boolean stop) {
        MarketLog.i(TAG, "setAudioRoute() current : " + getRouteTag( mAudioRoute ) + " new : " + getRouteTag( route ));

        if (route == ROUTE_SPEAKER && mHeadsetReceiver.isConnected()) {
        	MarketLog.w(TAG, "setAudioRoute(), trying to set route to Speaker, while headset connected, aborting");
        	route = ROUTE_INTERNAL;
        }
        mAudioRoute = route;

        if(stop) {
        	mAudioManager.setMicrophoneMute(false);
        }

        switch (route){
		// In each case the competing output is switched off before or alongside enabling the
		// chosen one; internal turns both speaker and bluetooth off.
		case ROUTE_INTERNAL:
			mAudioManager.setSpeakerphoneOn(false);
			mBluetoothManager.setBluetoothOn(false);
			break;
		case ROUTE_SPEAKER:
			mBluetoothManager.setBluetoothOn(false);
			mAudioManager.setSpeakerphoneOn(true);
			break;
		case ROUTE_BLUETOOTH:
			mAudioManager.setSpeakerphoneOn(false);
			mBluetoothManager.setBluetoothOn(true);
			break;
		default:
			break;
		}
        
        // Runs on every route change, including from stopAudio, which sets normal mode afterwards.
        setAudioMode(true);
        
        notifyRouteChanged();
    }
    
	/**
	 * Chooses the mode from API level and manufacturer code. Below API 11, Samsung and HTC always
	 * get MODE_NORMAL, Motorola below API 8 follows in_call, and others get IN_CALL immediately
	 * followed by NORMAL, so in_call only matters for that Motorola case. From API 11, two
	 * specific models are first set to NORMAL, then in_call applies a stored mode and leaving the
	 * call restores NORMAL.
	 */
	private void setAudioMode(boolean in_call) {

		int manufacturer = Compatibility.getManufacturerCode();
		int apiVersion = Compatibility.getApiLevel();

		MarketLog.d(TAG, "Settings audio mode inCall : " + in_call + ", manufacturerCode : " + manufacturer + ", apiLevel : " + apiVersion);

		if (apiVersion < 11){
			if (manufacturer == Compatibility.MANUFACTURER_SAMSUNG) {
				
				mAudioManager.setMode(AudioManager.MODE_NORMAL);

			} else if (manufacturer == Compatibility.MANUFACTURER_HTC) {
				
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				
			} else if (manufacturer == Compatibility.MANUFACTURER_MOTOROLA && apiVersion < 8) {
				
          		mAudioManager.setMode(in_call ? AudioManager.MODE_IN_CALL
          				: AudioManager.MODE_NORMAL);
          		
			} else {
				
				mAudioManager.setMode(AudioManager.MODE_IN_CALL);
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
				
			}
			
		} else {
			
			if (Compatibility.isMotorolaDroidXT907() || Compatibility.isHtcOne()) {
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			}

			// A missing key falls back to MODE_IN_COMMUNICATION; whatever int is stored goes to
			// setMode as is.
			SharedPreferences shared = PBXApplication.getContextEasiio().getSharedPreferences(
					PbxConstants.getSharedPreferencesName(),
					Context.MODE_PRIVATE);
			
			mAudioManager.setMode(in_call ? shared.getInt("com.lanvazo.pbx.preference.PREFERENCE_AUDIO_MODE", AudioManager.MODE_IN_COMMUNICATION)
					: AudioManager.MODE_NORMAL);
		}
	}
	
    /**
     * Goes through getAudioState, so every notification also resyncs mAudioRoute.
     */
    private synchronized void notifyRouteChanged(){
    	AudioState audioState = getAudioState();
    	MarketLog.d(TAG, "notifyRouteChanged(), audioState : " + audioState);
    	
    	BroadcastUtils.on_audio_route_changed(audioState);
    }
    
    /**
     * Speaker takes priority over bluetooth. Bluetooth counts only when the headset is connected
     * and its audio link is up. Wired headset and earpiece both map to ROUTE_INTERNAL, so the
     * headset is never a separate route.
     */
    private int computeAudioRoute(){
    	
    	int	result = ROUTE_INTERNAL;
    	
    	if( mAudioManager.isSpeakerphoneOn() ){
    		
    		result = ROUTE_SPEAKER;
    		
    	}else if( mBluetoothManager.bluetoothHeadsetConnected() && mBluetoothManager.audioConnected()){
    		
    		result = ROUTE_BLUETOOTH;
			
    	}else if(mHeadsetReceiver.isConnected()) {
    		result = ROUTE_INTERNAL;
    	}else {
    		result = ROUTE_INTERNAL;
    	}
    	
    	return result;
    }
    
    /**
     * Used only for log labels; any value outside 0..2 gives ROUTE_UNDEFINED.
     */
    public static final String getRouteTag(int iRoute){
    	
		if (iRoute == ROUTE_INTERNAL)
			return "ROUTE_INTERNAL";
		else if (iRoute == ROUTE_SPEAKER)
			return "ROUTE_SPEAKER";
		else if (iRoute == ROUTE_BLUETOOTH)
			return "ROUTE_BLUETOOTH";
		else
			return "ROUTE_UNDEFINED";
    }

	public static final String getModeTag(int iMode){
    	
		if (iMode == MODE_DETACHED) {
			return "MODE_DETACHED";
		} else if (iMode == MODE_IN_CALL) {
			return "MODE_IN_CALL";
		} else if (iMode == MODE_TEST_INTERNAL) {
			return "MODE_TEST_INTERNAL";
		} else if (iMode == MODE_TEST_SPEAKER) {
			return "MODE_TEST_SPEAKER";
		}
		return "MODE_UNDEFINED";
    }
	
	/**
	 * Set microphone mute on or off
	 * @param state true: mute on; false: mute off.
	 */
	public void changeAudioMuteState( boolean state ){
		
		MarketLog.i(TAG, "changeAudioMuteState state = " + state);
		// Not synchronized itself, unlike the route methods. The notification that follows reads
		// isMicrophoneMute, so listeners see the new mute flag.
		mAudioManager.setMicrophoneMute(state);
		notifyRouteChanged();
	}

    /**
     * Its mConnected flag gates speaker routing and fills the headset and speakerEnabled fields of
     * AudioState.
     */
    private class HeadsetStateReceiver extends BroadcastReceiver {
    	
    	private static final String EXTRA_HEADSET_NAME = "name";
	    	
    	private static final String EXTRA_HEADSET_STATE = "state";
	    	
   		private static final String EXTRA_HEADSET_MIC = "microphone";

		private boolean mConnected;
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {

				// Only state 1 counts as plugged in; any other value, including the 0 default,
				// means unplugged. The name and microphone extras are only logged.
				int state = intent.getIntExtra(EXTRA_HEADSET_STATE, 0);
				String name = intent.getStringExtra(EXTRA_HEADSET_NAME);
				int microphone = intent.getIntExtra(EXTRA_HEADSET_MIC, 1);

				mConnected = (1 == state);
				
				// Calls into the outer synchronized method, so it waits behind any route change in
				// progress.
				notifyHeadsetRouteChanged(mConnected);
				
				MarketLog.i(TAG, "HeadsetStateReceiver(), name : " + name + (state == 0 ? ", disconnected" : ", connected") + (microphone == 0 ? ", without mic" : ", has mic"));
			}
		}

		private boolean isConnected(){
			return mConnected;
		}
    }
    
/**
 * Forwards app broadcasts to the current singleton; intents that arrive while sInstance is null,
 * or that carry no action, are dropped. A start intent without a mode extra passes MODE_DETACHED
 * (0), which startAudio ignores because 0 is never above the current mode.
 */
private static class MediaManagerReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(sInstance != null && intent != null && !TextUtils.isEmpty(intent.getAction())) {
				if("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_START_AUDIO".equals(intent.getAction())) {
					int mode = intent.getIntExtra("com.lanvazo.pbx.extra.EXTRA_MEDIA_MANAGER_START_AUDIO_MODE", MODE_DETACHED);
					sInstance.startAudio(mode);
				}else if("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_STOP_AUDIO".equals(intent.getAction())) {
		            sInstance.stopAudio();
				}else if("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_CHANGE_AUDIO_MUTE_STATE".equals(intent.getAction())) {
					boolean muteState = intent.getBooleanExtra("com.lanvazo.pbx.extra.EXTRA_MEDIA_MANAGER_CHANGE_AUDIO_MUTE_STATE_MUTE_STATE", false);
					sInstance.changeAudioMuteState(muteState);
				}else if("com.lanvazo.pbx.action.ACTION_MEDIA_MANAGER_TOGGLE_SPEAKER".equals(intent.getAction())) {
					sInstance.toggleSpeaker();
				}
			}
 		 }
		
	 }
}
