/*
 * Lets the user end calls from a list. On creation it copies PBXProxy's current call list into an
 * adapter whose first row stands for all calls, and it registers with PBXProxy for events until
 * its view is destroyed. Each row button, on a click or a key-down of D-pad centre or Enter, posts
 * a HangupCallEvent with that row's call id, which is -1 for the all-calls row. When a call state
 * change reports "disconnected", the dialog posts a RemoveDialogEvent for its own getUuid(). The
 * list is built once and never refreshed.
 */
package com.beldavio.android.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.event.OnCallStateChangedEvent;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.HangupCallEvent;
import com.beldavio.android.event.RemoveDialogEvent;
import com.beldavio.android.ui.MenuDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HangupCallDialog extends MenuDialog {
    private final static String TAG = ConfApp.getTagPrefix() + HangupCallDialog.class.getName();

    private RecyclerView mHangupRecyclerView;

    public static HangupCallDialog newInstance(){
        return new HangupCallDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");
        View view = bindWidgets();
        initWidgets();
        // Registration happens after the widgets exist and is undone in onDestroyView, so events
        // reach this dialog only while its view exists.
        PBXProxy.getInstance().registerSubscriber(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onCreateView");
        PBXProxy.getInstance().unregisterSubscriber(this);
        super.onDestroyView();
    }

    private View bindWidgets() {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_hangup_call, null);

        mHangupRecyclerView = (RecyclerView) view.findViewById(R.id.hangup_recycler_view);

        return view;
    }

    private void initWidgets() {
        mHangupRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        // A new ArrayList is passed in, so adding the all-calls row does not change the list
        // PBXProxy returned.
        mHangupRecyclerView.setAdapter(new HangupAdapter(new ArrayList<>(PBXProxy.getInstance().getCallInfoList())));
    }

    /**
     * POSTING mode runs this handler on whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(OnCallStateChangedEvent event) {
        // Any call reaching "disconnected" triggers this, even when other calls are still listed.
        if (TextUtils.equals(event.getCallState(), "disconnected")) {
            PBXProxy.getInstance().postEvent(new RemoveDialogEvent(getUuid()));
        }
    }

    private class HangupAdapter extends RecyclerView.Adapter<Holder> {

        private final List<CallInfo> mCallInfoList;

        public HangupAdapter(List<CallInfo> list) {
            // A null list is replaced with an empty one, so the all-calls row can still be added.
            mCallInfoList = list == null ? new ArrayList<>() : list;

            // First entry hangs up all calls
            CallInfo hangupAllInfo = new CallInfo();
            // The id -1 marks the row for all calls and is passed unchanged into HangupCallEvent.
            hangupAllInfo.setCallId(-1);
            hangupAllInfo.setPartnerContact(getContext().getString(R.string.hangup_call_dialog_handup_all_calls));
            hangupAllInfo.setAlive(true);
            mCallInfoList.add(0, hangupAllInfo);
        }

        @Override
        public int getItemCount() {
            return mCallInfoList.size();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            // The final local lets both listeners capture this row's call; they are set again on
            // every bind, so a recycled holder acts on its current row.
            final CallInfo info = mCallInfoList.get(position);

            holder.getHangupButton().setText(info.getPartnerContact());
            holder.getHangupButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PBXProxy.getInstance().postEvent(new HangupCallEvent(info.getCallId()));
                }
            });
            holder.getHangupButton().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down is handled, so one press posts one event rather than one for
                    // down and one for up.
                    if (event.getAction() != KeyEvent.ACTION_DOWN) {
                        return false;
                    }
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            PBXProxy.getInstance().postEvent(new HangupCallEvent(info.getCallId()));
                            return true;
                    }
                    // Other keys return false and are left to the default handling.
                    return false;
                }
            });
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The item is inflated against the parent for layout params but not attached, since
            // RecyclerView attaches it itself.
            Holder holder = new Holder(LayoutInflater.from(getContext()).inflate(R.layout.dialog_hangup_call_item, parent, false));
            return holder;
        }
    }

    /**
     * The holder keeps the row's button, so each bind uses the stored button without another
     * findViewById.
     */
    public class Holder extends RecyclerView.ViewHolder {

        private final Button mHangupButton;

        public Holder(View v) {
            super(v);
            mHangupButton = (Button) v.findViewById(R.id.hangup_button);
        }

        public Button getHangupButton(){
            return mHangupButton;
        }
    }
}
