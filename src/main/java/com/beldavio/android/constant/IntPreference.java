/*
 * Defines integer preference keys, each with its own default value, and finds a key by its
 * constant name.
 */
package com.beldavio.android.constant;

public enum IntPreference {
	IS_AUTO_HIDE_TITLE_IDLE, 
	IS_AUTO_HIDE_TITLE_OFFHOOK, 
	IS_AUTO_HIDE_MENU_IDLE, 
	IS_AUTO_HIDE_MENU_OFFHOOK,  
	IS_MENU_ZOOM,
	IS_SPEAKER_ON, 
	IS_AUTO_BOOT,

	IS_FIRST_BOOT(1),  
	IS_AUTO_LOGIN(1),

	MIC_LEVEL(-1), 
	SPEAKER_LEVEL(-1);
	
	private final int mDefaultValue;
	
	/**
	 * Constants declared without an argument default to 0.
	 */
	IntPreference() {
		this.mDefaultValue = 0;
	}
	
	IntPreference(int iDefaultValue) {
		this.mDefaultValue = iDefaultValue;
	}

	public int getDefaultValue() {
		return mDefaultValue;
	}
	
	/**
	 * Exact, case-sensitive match on the constant name; returns null for an unknown or null name
	 * instead of throwing as valueOf would.
	 */
	public static IntPreference getByName(String name) {
		for (IntPreference pre : IntPreference.values()) {
			if (pre.name().equals(name)) {
				return pre;
			}
		}
		
		return null;
	}
}
