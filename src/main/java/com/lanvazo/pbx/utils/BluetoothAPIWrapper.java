/*
 * Drives Bluetooth SCO audio for calls and reports route changes to EasiioMediaManager. init
 * stores the audio and media managers, then registers a BluetoothReceiver for SCO, adapter and ACL
 * connection broadcasts; destroy turns SCO off and unregisters it, so init must come first and
 * destroy last. setBluetoothOn starts or stops SCO and records the request in mAudioEnabled, which
 * the receiver clears whenever SCO or the link drops. The receiver keeps the set of ACL-connected
 * devices that bluetoothHeadsetConnected inspects.
 */
package com.lanvazo.pbx.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.log.DevLog;
import com.lanvazo.pbx.log.MarketLog;
import com.lanvazo.pbx.media.EasiioMediaManager;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class BluetoothAPIWrapper {
    private static final String TAG = "[EASIIO]BluetoothAPIWrapper";

    private static final int EVENT_ACL_CONNECTED = 1;

    // Delay before notifying the route change after a Bluetooth ACL connection.
    private static final int ACL_CONNECT_DELAY = 7000;

    private AudioManager mAudioManager;
    private BluetoothAdapter mAdapter;
    protected boolean mAudioEnabled;
    private BluetoothReceiver mBluetoothReceiver;
    private EasiioMediaManager mMediaManager;
    /**
     * Handler() binds to the Looper of the thread that creates this object, so the delayed route
     * notification runs on that thread.
     */
    private Handler mHandler = new Handler();

    public void init(AudioManager audioManager, EasiioMediaManager mediaManager) {
        MarketLog.d(TAG, "init()");

        mAudioManager = audioManager;
        mMediaManager = mediaManager;
        // getDefaultAdapter returns null on a device without Bluetooth; bluetoothHeadsetConnected
        // then reports false.
        mAdapter = BluetoothAdapter.getDefaultAdapter();

        // Created after mAdapter is set, because its constructor reads whether the adapter is
        // enabled.
        mBluetoothReceiver = new BluetoothReceiver();
        IntentFilter receiverFilter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED);
        receiverFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        receiverFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        receiverFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);

        PBXProxy.getInstance().getPBXContext().registerReceiver(mBluetoothReceiver, receiverFilter);
    }

    public void destroy() {
        MarketLog.d(TAG, "destroy()");

        // Runs while mAudioManager is still set, so an active SCO link is stopped before the
        // references are cleared.
        setBluetoothOn(false);
        // Drops a pending delayed route notification so it cannot reach mMediaManager after it is
        // nulled.
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothReceiver != null) {
            PBXProxy.getInstance().getPBXContext().unregisterReceiver(mBluetoothReceiver);
            mBluetoothReceiver = null;
        }

        mAdapter = null;
        mAudioManager = null;
        mMediaManager = null;
    }

    /**
     * True only when mAdapter exists and the receiver has an audio-class device in its ACL set;
     * the receiver's null answer maps to false.
     */
    public boolean bluetoothHeadsetConnected() {
        boolean connected = false;

        if (mAdapter == null) {
            MarketLog.e(TAG, "bluetoothHeadsetConnected() : Bluetooth adapter is null.");
        } else {
            Boolean hasConnectedDevices = mBluetoothReceiver.hasConnectedDevices();
            connected = hasConnectedDevices == null ? false : hasConnectedDevices;
        }

        return connected;
    }

    /**
     * Check if the Bluetooth device is an audio device.
     *
     * Checks its device class as well as its services.
     * */
    private boolean isAudioDevice(BluetoothDevice device) {
        boolean is_audio_device = false;

        // A device whose BluetoothClass is null counts as non-audio, while any device offering the
        // RENDER service counts as audio whatever its device class.
        BluetoothClass bclass = device.getBluetoothClass();
        if (bclass != null) {
            int device_class = bclass.getDeviceClass();
            MarketLog.d(TAG, "isAudioDevice() name : " + device.getName() + ", deviceClass : " + device_class);

            if (bclass.hasService(BluetoothClass.Service.RENDER) ||
                    device_class == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET ||
                    device_class == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO ||
                    device_class == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) {
                is_audio_device = true;
            }
        }

        return is_audio_device;
    }

    /**
     * Bonded devices are only paired, not necessarily connected; the result also needs the adapter
     * enabled and AudioManager to report SCO usable off call.
     */
    private boolean hasPairedDevices() {
        boolean adapterEnabled = mAdapter.isEnabled();
        boolean deviceConnected = false;

        if (adapterEnabled) {
            Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
            for (BluetoothDevice device : pairedDevices) {
                if (isAudioDevice(device)) {
                    deviceConnected = true;
                    break;
                }
            }
        }

        boolean result = (adapterEnabled && deviceConnected && mAudioManager.isBluetoothScoAvailableOffCall()) ? true : false;
        MarketLog.d(TAG, "hasPairedDevices(), adapter enabled : " + adapterEnabled + ", deviceConnected : " + deviceConnected + ", result : " + result);
        return result;
    }

    /**
     * setBluetoothScoOn is applied on every call, but startBluetoothSco or stopBluetoothSco only
     * when the request differs from mAudioEnabled: calling with true twice starts SCO once.
     * mAudioEnabled is updated even when mAudioManager is null.
     */
    public void setBluetoothOn(boolean on) {
        MarketLog.d(TAG, "setBluetoothOn(), set : " + on + ", was mAudioEnabled: " + mAudioEnabled);
        DevLog.d(TAG, "setBluetoothOn(), starting...");
        if (on) {
            if (mAudioManager != null) {
                mAudioManager.setBluetoothScoOn(true);

                // To avoid calling startBluetoothSco() more than once.
                if (on != mAudioEnabled) {
                    mAudioManager.startBluetoothSco();
                }
            }
        } else {
            if (mAudioManager != null) {
                mAudioManager.setBluetoothScoOn(false);
                if (on != mAudioEnabled) {
                    mAudioManager.stopBluetoothSco();
                }
            }
        }
        mAudioEnabled = on;
        DevLog.d(TAG, "setBluetoothOn(), ending...");
    }

    /**
     * Requires both the last request and AudioManager to say SCO is on.
     */
    public boolean audioConnected() {
        return mAudioEnabled && mAudioManager.isBluetoothScoOn();
    }

    private class BluetoothReceiver extends BroadcastReceiver {

        /**
         * Devices reported by ACL_CONNECTED and not yet by ACL_DISCONNECTED; cleared whenever the
         * adapter state changes.
         */
        private Set<BluetoothDevice> connectedDevices = new HashSet<BluetoothDevice>();

        /**
         * isInited starts true only when the adapter exists and is off at construction; otherwise
         * hasConnectedDevices answers null until the first ACL event sets it.
         */
        private boolean isInited;
        private boolean isScoConnected;

        public BluetoothReceiver() {
            if (mAdapter != null) {
                isInited = !mAdapter.isEnabled();
            }
        }

        public boolean isSCOConnected() {
            return isScoConnected;
        }

        /**
         * Returns TRUE when an audio device is in the set and null otherwise, never FALSE; the
         * caller maps null to false.
         */
        private Boolean hasConnectedDevices() {
            BluetoothDevice connectedDevice = null;
            if (isInited) {
                Iterator<BluetoothDevice> iter = connectedDevices.iterator();
                BluetoothDevice device;
                while(iter.hasNext()) {
                    device = iter.next();
                    if (isAudioDevice(device)) {
                        connectedDevice = device;
                        break;
                    }
                }
            }

            String scope = "BluetoothReceiver.hasConnectedDevices() : isInited : " + isInited +
                    (connectedDevice == null ? ", no audio devices" : ", connected : " + connectedDevice.getName());
            DevLog.v(TAG, scope);
            return connectedDevice == null ? null : connectedDevice != null;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_SCO_AUDIO_STATE_CHANGED.equals(intent.getAction())) {

                // A missing extra gives -1, which like the intermediate states falls to default,
                // leaves isScoConnected as it was, and still triggers the notification below.
                int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, -1);
                DevLog.d(TAG, "BluetoothReceiver.onReceive(), Bluetooth sco state changed : " + state);

                switch (state) {
                    case AudioManager.SCO_AUDIO_STATE_CONNECTED:
                        MarketLog.d(TAG, "BluetoothReceiver.onReceive() : SCO_AUDIO_STATE_CONNECTED");
                        isScoConnected = true;
                        break;

                    case AudioManager.SCO_AUDIO_STATE_DISCONNECTED:
                        isScoConnected = false;
                        MarketLog.d(TAG, "BluetoothReceiver.onReceive() : SCO_AUDIO_STATE_DISCONNECTED");
                        break;

                    case AudioManager.SCO_AUDIO_STATE_ERROR:
                        isScoConnected = false;
                        MarketLog.d(TAG, "BluetoothReceiver.onReceive() : SCO_AUDIO_STATE_ERROR");
                        break;

                    default:
                        break;
                }

                // An SCO state change that leaves SCO down clears mAudioEnabled, so the next
                // setBluetoothOn(true) calls startBluetoothSco again.
                if (!isScoConnected) {
                    mAudioEnabled = false;
                }
                mMediaManager.notifyBluetoothRouteChanged(isScoConnected);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                DevLog.d(TAG, "BluetoothReceiver.onReceive() : ACTION_STATE_CHANGED"
                        + ", extra state : " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));

                // Any adapter state change, on or off, forgets connected devices and SCO and
                // reports the route as down.
                isScoConnected = false;
                mAudioEnabled = false;
                connectedDevices.clear();
                mMediaManager.notifyBluetoothRouteChanged(false);
            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                MarketLog.d(TAG, "BluetoothReceiver.onReceive() : ACTION_ACL_CONNECTED : " + (device == null ? "device : null " : device.getName()));

                connectedDevices.add(device);

                if (!isInited) {
                    isInited = true;
                }
                // Each new connection cancels the pending notification and restarts the
                // ACL_CONNECT_DELAY wait, so two connections 3 seconds apart notify once, 7
                // seconds after the second.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Catches any Throwable so an error in the media manager does not escape
                        // the Handler callback.
                        try {
                            mMediaManager.notifyBluetoothRouteChanged(true);
                        } catch (Throwable t) {
                            MarketLog.e(TAG, "Error notifying media manager", t);
                        }
                    }
                }, ACL_CONNECT_DELAY);

            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                MarketLog.d(TAG, "BluetoothReceiver.onReceive() : ACTION_ACL_DISCONNECTED : " + (device == null ? "device : null " : device.getName()));

                // Clearing mAudioEnabled lets the next setBluetoothOn(true) start SCO again.
                mAudioEnabled = false;
                connectedDevices.remove(device);

                if (!isInited) {
                    isInited = true;
                }

                // Unlike the connect case, the route-down notification is sent at once, without
                // delay.
                mMediaManager.notifyBluetoothRouteChanged(false);
            }
        }
    }
}
