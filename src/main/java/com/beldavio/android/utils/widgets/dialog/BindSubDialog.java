/*
 * Mirrors BindMasterDialog for a bind-sub request held in a BindSubEvent, showing a full-screen
 * accept or reject prompt. The constructor keeps the event, then bindWidgets inflates the same
 * shared layout and finds its text view and buttons, and initWidgets writes the requester into the
 * text and sets the click handlers, which depend on both being done. Each button dismisses the
 * dialog and replies through PBXProxy using the event's uuid and sender.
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
import com.lanvazo.pbx.event.BindSubEvent;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.NotifyMasterDeviceEvent;

public class BindSubDialog extends Dialog {
    private static final String TAG = ConfApp.getTagPrefix() + BindSubDialog.class.getName();

    private final BindSubEvent mBindSubEvent;

    private TextView mContentTextView;
    private Button mAcceptButton;
    private Button mRejectButton;

    public BindSubDialog(Context context, BindSubEvent bindSubEvent) {
        super(context, R.style.dialog);

        mBindSubEvent = bindSubEvent;

        bindWidgets();
        initWidgets();
    }

    private void bindWidgets() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bind_master_sub, null);
        mContentTextView = (TextView) view.findViewById(R.id.content_text_view);
        mAcceptButton = (Button) view.findViewById(R.id.accept_button);
        mRejectButton = (Button) view.findViewById(R.id.hangup_button);
        setContentView(view);

        // Applied after setContentView so the dialog window spans the full screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initWidgets() {
        mContentTextView.setText(getContext().getString(R.string.dialog_bind_master_sub_bind_sub_request, mBindSubEvent.getFromUser()));
        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // On accept the requester is stored under MASTER_DEVICE_ACCOUNT before
                // NotifyMasterDeviceEvent is posted, so receivers of that event find the account
                // already saved.
                PBXProxy.getInstance().sendBindSubResponseMessage(mBindSubEvent.getUuid(), mBindSubEvent.getFromUser(), true);
                PreferenceUtil.setString(STRING.MASTER_DEVICE_ACCOUNT, mBindSubEvent.getFromUser());
                PBXProxy.getInstance().postEvent(new NotifyMasterDeviceEvent());
            }
        });
        mRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A rejection sends a false reply and changes no stored preference.
                PBXProxy.getInstance().sendBindSubResponseMessage(mBindSubEvent.getUuid(), mBindSubEvent.getFromUser(), false);
            }
        });
    }
}
