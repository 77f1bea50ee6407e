/*
 * Shows a full-screen dialog asking the user to accept or reject the bind-master request held in a
 * BindMasterEvent. The constructor stores the event first, then bindWidgets inflates the layout
 * and finds the text view and two buttons, and initWidgets fills in the requesting user and
 * attaches the click handlers. That order matters because initWidgets reads the event and views
 * set before it. Either button dismisses the dialog and answers through PBXProxy with the event's
 * uuid and sender.
 */
package com.beldavio.android.utils.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.event.BindMasterEvent;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.NotifySubDeviceEvent;

public class BindMasterDialog extends Dialog {
    private static final String TAG = ConfApp.getTagPrefix() + BindMasterDialog.class.getName();

    private final BindMasterEvent mBindMasterEvent;

    private TextView mContentTextView;
    private Button mAcceptButton;
    private Button mRejectButton;

    public BindMasterDialog(Context context, BindMasterEvent bindMasterEvent) {
        super(context, R.style.dialog);

        mBindMasterEvent = bindMasterEvent;

        bindWidgets();
        initWidgets();
    }

    private void bindWidgets() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bind_master_sub, null);
        mContentTextView = (TextView) view.findViewById(R.id.content_text_view);
        mAcceptButton = (Button) view.findViewById(R.id.accept_button);
        mRejectButton = (Button) view.findViewById(R.id.hangup_button);
        setContentView(view);

        // Sized after setContentView so the window fills the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initWidgets() {
        mContentTextView.setText(getContext().getString(R.string.dialog_bind_master_sub_bind_master_request, mBindMasterEvent.getFromUser()));
        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Accepting sends a true response, records the requester under SUB_DEVICE_ACCOUNT
                // in preferences, and only then posts NotifySubDeviceEvent, so anything reacting
                // to that event can already read the stored account.
                PBXProxy.getInstance().sendBindMasterResponseMessage(mBindMasterEvent.getUuid(), mBindMasterEvent.getFromUser(), true);
                PreferenceUtil.setString(STRING.SUB_DEVICE_ACCOUNT, mBindMasterEvent.getFromUser());
                PBXProxy.getInstance().postEvent(new NotifySubDeviceEvent());
            }
        });
        mRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Rejecting only sends a false response; no preference is written and no event is
                // posted.
                PBXProxy.getInstance().sendBindMasterResponseMessage(mBindMasterEvent.getUuid(), mBindMasterEvent.getFromUser(), false);
            }
        });
    }
}
