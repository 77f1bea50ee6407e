/*
 * Tracks which audio output routes are active and which one the user picked, all in static fields
 * shared by every caller. getAudioDev polls an AudioManager, records each route as a 0/1 flag and
 * returns the active routes as key strings. indexSelectedPosition then maps the stored selection
 * type onto a position in that list. setMicDev switches AudioManager routing to one route, while
 * setSelected and getSelectedType only store and return the chosen type without touching routing.
 */
package com.beldavio.android.settings.videoaudio;

import android.media.AudioManager;

import java.util.ArrayList;

public class AudioWrapper {

    /**
     * Set to 1 or 0 by each getAudioDev call and left unchanged until the next call.
     */
    public static int IS_BLUETOOTH_ON = 0;
    public static int IS_SPEAKER_PHONE_ON = 0;
    public static int IS_WIREhEADSET_ON = 0;
    
    public static int BLUETOOTH_IS_SELECTED = 1;//蓝牙耳机
    public static int SPEAKER_PHONE_IS_SELECTED = 2;//免提
    public static int WIREhEADSET_IS_SELECTED = 3;//有线耳机
    
    /**
     * Stays -1 until setSelected is called, so indexSelectedPosition returns -1 before any
     * selection.
     */
    public static int currentType = -1;
    
    public static final String BLUETOOTH_DEV = "bluetooth_dev";
    public static final String WIREHEADSET_DEV = "wirehead_dev";
    public static final String SYSTEM_DEV = "system_dev";
    
    public static String currenTypeDev = null;
    
    /**
     * 返回当前打开的音频设备列表（免提、蓝牙、有线耳机）
     */
    public static ArrayList<String> getAudioDev(AudioManager mAudioManager) {
    	// The order is fixed as speakerphone, then Bluetooth A2DP, then wired headset, so a
    	// route's position shifts with which other routes are on.
    	ArrayList<String> list = new ArrayList<String>();
    	
        if (mAudioManager.isSpeakerphoneOn()) {
            IS_SPEAKER_PHONE_ON = 1;
            list.add(SYSTEM_DEV);
        } else {
        	IS_SPEAKER_PHONE_ON = 0;
        }
        
        if (mAudioManager.isBluetoothA2dpOn()) {
            IS_BLUETOOTH_ON = 1;
            list.add(BLUETOOTH_DEV);
        } else {
        	IS_BLUETOOTH_ON = 0;
        }
        
        if (mAudioManager.isWiredHeadsetOn()) {
            IS_WIREhEADSET_ON = 1;
            list.add(WIREHEADSET_DEV);
        } else {
        	IS_WIREhEADSET_ON = 0;
        }
        
        return list;
    }
    
    /**
     * Turns exactly one of Bluetooth SCO, speakerphone or wired headset on and the other two off;
     * any type other than 1, 2 or 3, including -1, takes the speakerphone branch.
     */
    public static void setMicDev(int type, AudioManager mAudioManager) {
        if (BLUETOOTH_IS_SELECTED == type) {
            mAudioManager.setBluetoothScoOn(true);
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setWiredHeadsetOn(false);
        } else if (SPEAKER_PHONE_IS_SELECTED == type) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setWiredHeadsetOn(false);
        } else if (WIREhEADSET_IS_SELECTED == type) {
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.setSpeakerphoneOn(false);
            mAudioManager.setWiredHeadsetOn(true);
        } else {
            //default , use speaker
            mAudioManager.setBluetoothScoOn(false);
            mAudioManager.setSpeakerphoneOn(true);
            mAudioManager.setWiredHeadsetOn(false);
        }
        
    }
    
    public static void setSelected(int type) {
        currentType = type;
    }
    
    public static int getSelectedType() {
        return currentType;
    }
    
    /**
     * Returns the index of the entry whose key matches currentType, e.g. list [system_dev,
     * wirehead_dev] with currentType 3 returns 1; unknown keys are skipped and no match gives -1.
     */
    public static int indexSelectedPosition(ArrayList<String> list) {
        int pos =  -1;
        for (int i = 0; i < list.size(); i ++) {
            if (BLUETOOTH_DEV.equals(list.get(i))) {
                if (currentType == BLUETOOTH_IS_SELECTED) {
                    return i;
                }
            } else if (WIREHEADSET_DEV.equals(list.get(i))) {
                if (currentType == WIREhEADSET_IS_SELECTED) {
                    return i;
                }
            } else if (SYSTEM_DEV.equals(list.get(i))) {
                if (currentType == SPEAKER_PHONE_IS_SELECTED) {
                    return i;
                }
            }
        }
        
        
        return pos;
        
    }
    
}
