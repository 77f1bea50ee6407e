/*
 * Asks the user whether to bind a number into a comma-separated list of answer numbers kept in
 * shared preferences. If the number is already in the list, the dialog removes itself at once and
 * shows a toast. On accept, the number is appended to the list (or stored alone when the list is
 * empty), the change is committed, the dialog is removed, a NotifyMonitorCallBindEvent is posted
 * and a toast is shown. On reject, the dialog is only removed and a toast is shown.
 */
package com.beldavio.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.NotifyMonitorCallBindEvent;
import com.beldavio.android.event.RemoveDialogEvent;
import com.beldavio.android.ui.MenuDialog;

import java.util.Arrays;

public class MonitorCallBindDialog extends MenuDialog {
    private static final String TAG = ConfApp.getTagPrefix() + MonitorCallBindDialog.class.getName();

    private enum Extra {
        NUMBER,
    }
    private TextView mMessageTextView;
    private Button mAcceptButton;
    private Button mRejectButton;

    private String mNumber;

    /**
     * Returns null for a null or empty number, so callers must check the result.
     */
    public static MonitorCallBindDialog newInstance(String number) {
        MonitorCallBindDialog fragment = null;
        if (TextUtils.isEmpty(number)) {
            LogUtil.w(TAG, "newInstance error", "empty number");
        } else {
            fragment = new MonitorCallBindDialog();
            Bundle args = new Bundle();
            args.putString(Extra.NUMBER.name(), number);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");

        // Throws if the fragment was created without the arguments that newInstance sets.
        mNumber = getArguments().getString(Extra.NUMBER.name());

        View view = bindWidgets();
        initWidgets();

        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The accept button gets the initial focus, so a confirm press binds the number.
        mAcceptButton.requestFocus();
    }

    private View bindWidgets() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_monitor_call_bind, null);

        mMessageTextView = (TextView) view.findViewById(R.id.message_text_view);
        mAcceptButton = (Button) view.findViewById(R.id.accept_button);
        mRejectButton = (Button) view.findViewById(R.id.reject_button);

        return view;
    }

    /**
     * In the already-bound branch the message text and button listeners are never set. The dialog
     * relies on the RemoveDialogEvent to close it.
     */
    private void initWidgets() {
        // The list is read here for this check, and read again when accept is pressed. The match
        // below is exact per element: "100,200" contains "200" but not "20".
        final String bindNmuber = ConfApp.getSharedPreferences().getString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", "");
        // 已经是绑定号码了（绑定号码以逗号分隔）
        if (!TextUtils.isEmpty(bindNmuber) && Arrays.asList(bindNmuber.split(",")).contains(mNumber)) {
            // 移除绑定Dialog
            PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));

            // 提示
            Toast.makeText(getContext(), R.string.bind_has_been_bound, Toast.LENGTH_SHORT).show();
        } else{
            // The number is formatted into the bind_content string.
            mMessageTextView.setText(getString(R.string.bind_content, mNumber));
            mAcceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //绑定设置
                    String currentBind = ConfApp.getSharedPreferences().getString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", "");
                    // An empty list stores the number alone with no leading comma, for example ""
                    // becomes "200". A number already present is not added twice, yet the dialog
                    // still closes and reports success.
                    if (TextUtils.isEmpty(currentBind)){
                        // commit() writes synchronously, so the new list is saved before the
                        // notification event below is posted.
                        ConfApp.getSharedPreferences().edit()
                                .putString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", mNumber)
                                .commit();
                    } else if (!Arrays.asList(currentBind.split(",")).contains(mNumber)){
                        // For example, "100" plus "200" gives "100,200".
                        String newBindList = currentBind + "," + mNumber;
                        ConfApp.getSharedPreferences().edit()
                                .putString("com.beldavio.android.preference.PREFERENCE_PHONE_ANSWER_NUMBER_VALUE", newBindList)
                                .commit();
                    }

                    // 移除绑定Dialog
                    PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));

                    // 绑定成功，发出通知
                    PBXProxy.getInstance().postEvent(new NotifyMonitorCallBindEvent());

                    // 提示
                    Toast.makeText(getContext(), getString(R.string.bind_agree), Toast.LENGTH_SHORT).show();
                }
            });
            // Reject leaves the stored list untouched.
            mRejectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 移除绑定Dialog
                    PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));

                    // 提示
                    Toast.makeText(getContext(), getString(R.string.bind_reject), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
