/*
 * Stores integer settings in one private SharedPreferences file, keyed by the name of each
 * IntPreference constant, and falls back to that constant's default value on reads.
 */
package com.beldavio.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.beldavio.android.ConfApp;
import com.beldavio.android.constant.IntPreference;

public class AppPreferenceUtil {

    private static final String PREFERENCES_NAME = "com.easiio.video.SHARED_PREFERENCES";

    public static void initPreferences() {
        // Walks every IntPreference constant; nothing is read from or written to storage here.
        IntPreference[] intPreferences = IntPreference.values();
        for (IntPreference intPreference : intPreferences) {
            intPreference.ordinal();
        }
    }

    public static SharedPreferences getSharedPreferences(@NonNull Context context) {
        return context.getSharedPreferences(
            PREFERENCES_NAME,
            Context.MODE_PRIVATE);
    }

    /**
     * Opens the same file as the overload above, using the context returned by
     * ConfApp.getContext().
     */
    public static SharedPreferences getSharedPreferences() {
        return ConfApp.getContext().getSharedPreferences(
            PREFERENCES_NAME,
            Context.MODE_PRIVATE);
    }

    public static int getInt(IntPreference name) {
        return getSharedPreferences().getInt(name.name(), name.getDefaultValue());
    }

    public static boolean setInt(IntPreference name, int value) {
        // commit writes synchronously and returns false if the write did not succeed.
        return getSharedPreferences().edit().putInt(name.name(), value).commit();
    }
}
