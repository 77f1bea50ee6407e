/*
 * Declares only a private log tag, with no methods or state.
 */
package com.beldavio.android.settings;

public class SettingsDAO {
	private static final String TAG = "[BeldaVio]SettingsDAO";
}
