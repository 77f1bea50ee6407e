/*
 * A title-bar leave button with no state of its own. It never ends calls itself; it only posts
 * events through PBXProxy for other code to act on, and it reads the call count at click time.
 */
package com.beldavio.android.ui.title;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lanvazo.pbx.PBXProxy;
import com.beldavio.android.BeldaVioActivity;
import com.beldavio.android.R;
import com.beldavio.android.event.AddDialogEvent;
import com.beldavio.android.event.HangupCallEvent;
import com.beldavio.android.ui.dialog.HangupCallDialog;

public class LeaveView extends LinearLayout {
    private ViewGroup mLeaveButton;

    public LeaveView(Context context) {
        super(context);

        final Context ctx = context;
        LayoutInflater.from(ctx).inflate(R.layout.view_title_leave, this);
        // The control is cast to ViewGroup, so the layout's leave_button must be a ViewGroup or
        // construction fails.
        mLeaveButton = (ViewGroup) findViewById(R.id.leave_button);

        mLeaveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With more than one call, the user chooses in a dialog. With one call or none, a
                // hangup event is posted directly with HANDUP_ALL.
                if (PBXProxy.getInstance().getCallInfoList().size() > 1)
                    PBXProxy.getInstance().postEvent(new AddDialogEvent(HangupCallDialog.newInstance()));
                else {
                    PBXProxy.getInstance().postEvent(new HangupCallEvent(BeldaVioActivity.HANDUP_ALL));
                }
            }
        });
    }
}
