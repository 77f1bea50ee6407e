/*
 * A fragment that gets a random UUID string at construction and keeps it fixed for that instance.
 */
package com.beldavio.android.ui;

import android.support.v4.app.Fragment;

import java.util.UUID;

public class MenuDialog extends Fragment {

    private final String mUuid;

    public MenuDialog() {
        mUuid = UUID.randomUUID().toString();
    }

    public String getUuid() {
        return mUuid;
    }
}
