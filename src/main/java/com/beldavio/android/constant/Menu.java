/*
 * Defines the menu bar entries, pairing each constant with a localized label and an icon drawable,
 * and finds an entry by constant name or by label.
 */
package com.beldavio.android.constant;

import com.beldavio.android.ConfApp;
import com.beldavio.android.R;

public enum Menu {
	/**
	 * Labels are read from ConfApp's context once, when the enum class first loads, so
	 * getContext() must already work by then and later locale changes are not reflected; ACCOUNT
	 * reuses the call icon.
	 */
	ACCOUNT(ConfApp.getContext().getString(R.string.menu_bar_account), R.drawable.drawable_menu_bar_button_call),
	CALL(ConfApp.getContext().getString(R.string.menu_bar_call), R.drawable.drawable_menu_bar_button_call),
	MEDIA(ConfApp.getContext().getString(R.string.menu_bar_media), R.drawable.drawable_menu_bar_button_media),
	LAYOUT(ConfApp.getContext().getString(R.string.menu_bar_layout), R.drawable.drawable_menu_bar_button_layout),
	MORE(ConfApp.getContext().getString(R.string.menu_bar_more), R.drawable.drawable_menu_bar_button_more);
	
	private final String mText;
	private final int mImageResId;
	
	public String getName() {
		return name();
	}
	
	public String getText() {
		return mText;
	}
	
	public int getImageResId() {
		return mImageResId;
	}
	
	private Menu(String text, int imageResId) {
		this.mText = text;
		this.mImageResId = imageResId;
	}
	
	/**
	 * Matches the constant name; returns null when nothing matches.
	 */
	public static Menu getByValue(String value) {
		for (Menu menu : Menu.values()) {
			if (menu.getName().equals(value)) {
				return menu;
			}
		}
		
		return null;
	}

	/**
	 * Matches the localized label, so the result depends on the language at load time; null when
	 * nothing matches.
	 */
	public static Menu getByText(String text) {
		for (Menu menu : Menu.values()) {
			if (menu.getText().equals(text)) {
				return menu;
			}
		}
		
		return null;
	}
}
