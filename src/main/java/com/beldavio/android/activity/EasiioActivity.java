package com.beldavio.android.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Base of the app's plain activities: one reused Toast for messages, and a clean-up of the view
 * tree for onDestroy so that drawables and views no longer hold on to the finished activity.
 */
public class EasiioActivity extends Activity {

    private Toast mToast;

    public void showToast(int resId, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(this, resId, duration);
        } else {
            mToast.setText(resId);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    /**
     * Detaches every drawable of the content view from its view and empties the view groups.
     * Call it in onDestroy, before super.onDestroy.
     */
    public void leakCleanUpRootView() {
        View root = findViewById(android.R.id.content);
        if (root != null) {
            unbindView(root);
        }
    }

    private static void unbindView(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            background.setCallback(null);
        }
        if (view instanceof ImageView) {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null) {
                drawable.setCallback(null);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                unbindView(group.getChildAt(i));
            }
            // An AdapterView does not support removeAllViews; its adapter owns the children.
            if (!(view instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
    }
}
