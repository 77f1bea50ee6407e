/*
 * Defines title bar items with localized labels loaded once at class initialization, and resolves
 * an item by constant name or by label.
 */
package com.beldavio.android.constant;

import com.beldavio.android.ConfApp;
import com.beldavio.android.R;

public enum Title {
	/**
	 * NULL is the fallback both lookups return when nothing matches, so they never hand back a
	 * Java null.
	 */
	NULL(ConfApp.getContext().getString(R.string.title_bar_null)),
	ACCOUNT(ConfApp.getContext().getString(R.string.title_bar_account)),
	DATE(ConfApp.getContext().getString(R.string.title_bar_date)),
	CALL_DURATION(ConfApp.getContext().getString(R.string.title_bar_call_duration)),
	CAMERA(ConfApp.getContext().getString(R.string.title_bar_camera)),
	VOLUME(ConfApp.getContext().getString(R.string.title_bar_volume)),
	LOSS_TOLERANCE(ConfApp.getContext().getString(R.string.title_bar_loss_tolerance)),
	CALLING_STATE(ConfApp.getContext().getString(R.string.title_bar_calling_state)),
	LEAVE(ConfApp.getContext().getString(R.string.title_bar_leave)),
	MICOR_SPEAK(ConfApp.getContext().getString(R.string.title_bar_micro_speak)),
	CALL_CONTROL(ConfApp.getContext().getString(R.string.title_bar_call_control));
	
	/**
	 * Fixed at class load from ConfApp's context, so it reflects the locale active at that moment.
	 */
	private String mText;
	
	public String getName() {
		return name();
	}
	
	public String getText() {
		return mText;
	}
	
	private Title(String text) {
		this.mText = text;
	}
	
	public static Title getByValue(String value) {
		for (Title title : Title.values()) {
			if (title.getName().equals(value)) {
				return title;
			}
		}
		
		return NULL;
	}

	/**
	 * If two labels share the same text, the first declared constant wins; a null text matches
	 * nothing and yields NULL.
	 */
	public static Title getByText(String text) {
		for (Title title : Title.values()) {
			if (title.getText().equals(text)) {
				return title;
			}
		}
		
		return NULL;
	}
}
