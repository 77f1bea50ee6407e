/*
 * Asks the user to answer an incoming bind-sub request and mirrors BindMasterDialog with the roles
 * swapped. It reads its arguments from a BindSubEvent and uses the same layout, but shows the
 * bind-sub prompt and sends a bind-sub response. Accepting stores the requester as the
 * master-device account and posts a NotifyMasterDeviceEvent. Both buttons first post a
 * RemoveDialogEvent for this dialog.
 */
package com.beldavio.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.STRING;
import com.lanvazo.pbx.event.BindSubEvent;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.NotifyMasterDeviceEvent;
import com.beldavio.android.event.RemoveDialogEvent;
import com.beldavio.android.ui.MenuDialog;

public class BindSubDialog extends MenuDialog {
    private final static String TAG = ConfApp.getTagPrefix() + BindSubDialog.class.getName();

    private String mUuid;
    private String mFrom;
    private String mTo;

    private TextView mContentTextView;

    private Button mAcceptButton;
    private Button mRejectButton;

    /**
     * The enum names are the argument keys written in newInstance and read in onCreateView.
     */
    private enum Extra {
        UUID,
        FROM,
        TO
    }

    public static BindSubDialog newInstance(BindSubEvent bindSubEvent){
        BindSubDialog dialog = new BindSubDialog();

        Bundle arguments = new Bundle();
        arguments.putString(Extra.UUID.name(), bindSubEvent.getUuid());
        arguments.putString(Extra.FROM.name(), bindSubEvent.getFromUser());
        arguments.putString(Extra.TO.name(), bindSubEvent.getToUser());
        dialog.setArguments(arguments);

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");
        // The arguments are loaded before initWidgets, whose prompt text needs mFrom.
        mUuid = getArguments().getString(Extra.UUID.name());
        mFrom = getArguments().getString(Extra.FROM.name());
        mTo = getArguments().getString(Extra.TO.name());

        View view = bindWidgets();
        initWidgets();
        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onCreateView");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        mAcceptButton.requestFocus();
    }

    private View bindWidgets() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_bind_master_sub, null);

        mContentTextView = (TextView) view.findViewById(R.id.content_text_view);

        mAcceptButton = (Button) view.findViewById(R.id.accept_button);
        // The id hangup_button in the shared layout is used as the reject button.
        mRejectButton = (Button) view.findViewById(R.id.hangup_button);
        return view;
    }

    private void initWidgets() {
        // The prompt is the bind-sub request string with the requesting user filled in.
        mContentTextView.setText(getContext().getString(R.string.dialog_bind_master_sub_bind_sub_request, mFrom));

        mAcceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
                PBXProxy.getInstance().sendBindSubResponseMessage(mUuid, mFrom, true);
                // Only acceptance saves the requester as MASTER_DEVICE_ACCOUNT; the notify event
                // follows that write.
                PreferenceUtil.setString(STRING.MASTER_DEVICE_ACCOUNT, mFrom);
                PBXProxy.getInstance().postEvent(new NotifyMasterDeviceEvent());
            }
        });
        mRejectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
                // Rejecting sends false and changes no preference.
                PBXProxy.getInstance().sendBindSubResponseMessage(mUuid, mFrom, false);
            }
        });
    }
}
