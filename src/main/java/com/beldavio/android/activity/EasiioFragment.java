package com.beldavio.android.activity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the app's child pages: a support Fragment that shows its messages through one reused
 * Toast. A message asked for while the fragment is not attached is dropped.
 */
public class EasiioFragment extends Fragment {

    private Toast mToast;

    public void showToast(int resId, int duration) {
        Context context = getActivity();
        if (context == null) {
            return;
        }
        if (mToast == null) {
            mToast = Toast.makeText(context, resId, duration);
        } else {
            mToast.setText(resId);
            mToast.setDuration(duration);
        }
        mToast.show();
    }
}
