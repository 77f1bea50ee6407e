/*
 * A broadcast receiver whose onReceive is empty, so any broadcast delivered to it is ignored.
 */
package com.beldavio.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {

    private static final String TAG = "[EASIIO_CONF]OnBootReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
