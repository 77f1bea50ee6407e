package com.beldavio.android.activity;

import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

/**
 * Base of the app's fragment activities: a support FragmentActivity that shows its messages
 * through one reused Toast, so a new message replaces the one still on screen.
 */
public class EasiioFragmentActivity extends FragmentActivity {

    private Toast mToast;

    public void showToast(int resId, int duration) {
        showToast(getString(resId), duration);
    }

    public void showToast(String text, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(this, text, duration);
        } else {
            mToast.setText(text);
            mToast.setDuration(duration);
        }
        mToast.show();
    }
}
