/*
 * Stacks a call-duration view above a packet-loss view, filling its parent. The children start
 * their own timer, subscription and observer when attached, so this view only lays them out.
 */
package com.beldavio.android.ui.title;

import android.content.Context;
import android.widget.LinearLayout;

import com.beldavio.android.ConfApp;

public class CallingStateView extends LinearLayout {
    private final static String TAG = ConfApp.getTagPrefix() + CallingStateView.class.getName();

    private LinearLayout mCallDurationView;
    private LinearLayout mLossToleranceView;

    public CallingStateView(Context context) {
        super(context);

        final Context ctx = context;

        mCallDurationView = new CallDurationView(ctx);
        mLossToleranceView = new LossToleranceView(ctx);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        this.setLayoutParams(params);
        // With a weight sum of 2 and each child weighted 1, the two children share any spare
        // height evenly.
        this.setWeightSum(2.0f);
        this.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        viewParams.weight = 1.0f;

        // The order of addView sets the on-screen order: duration on top, loss indicator below.
        this.addView(mCallDurationView, viewParams);
        this.addView(mLossToleranceView, viewParams);
    }
}
