/*
 * Combines a digit field, a contact tree and a call history list, and turns a chosen number or
 * contact into a make-call dialog posted through the PBX proxy. onCreate records the user id and a
 * row height derived from the window size. onCreateView inflates the layout, loads contacts
 * synchronously into a ContactsTreeAdapter and wires the key, focus and click handlers. The first
 * onResume after creation starts an asynchronous history query, and HistoryQueryHandler hands the
 * resulting cursor to the CallHistoryAdapter. Keys forwarded to onKeyDown edit the field, and
 * Enter, Call or Center opens the dialog for its text.
 */
package com.beldavio.android.call;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.call.history.CallHistoryAdapter;
import com.beldavio.android.call.history.HistoryBean;
import com.beldavio.android.call.history.HistoryDAO;
import com.beldavio.android.conf.easiio.createconf.CompanyBean;
import com.beldavio.android.conf.easiio.createconf.ContactsTreeAdapter;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.event.AddDialogEvent;
import com.beldavio.android.listener.ConfListener;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.ui.dialog.MakeCallDialog;
import com.beldavio.android.utils.DialpadUtils;
import com.beldavio.android.utils.NetworkUtils;
import com.bramerio.tree.bean.Node;
import com.bramerio.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class CallFragment extends MenuFragment implements OnKeyDownFragment {

    /**
     * Used both as the log tag and as the fragment key.
     */
    private static final String TAG = "[EASIIO_CONF]CallFragment";
    //消息key
    private static final int QUERY_TOKEN = 102;
    /**
     * What codes that onQueryComplete sends to mStopLoadHandler: QUERY_COMPLETE when the cursor
     * has rows, and QUERY_EMPTY_RESULT when it is null, closed or empty.
     */
    private static final int QUERY_COMPLETE = 0;
    private static final int QUERY_EMPTY_RESULT = 1;

    //数字输入框
    private EditText mDigitsEditText;
    //通话记录适配器
    private CallHistoryAdapter mHistoryAdapter;
    //Easiio用户ID
    private String mUserId;
    //通话记录数据查询
    private HistoryQueryHandler mHistoryQueryHandler;
    //是否是新建
    private boolean isNewCreate;

    //通讯录联系人集合
    private List<CompanyBean> mDatas;

    //列表Item高度
    private int mItemHeight;

    //通话记录列表
    private ListView mHistoryListView;
    //常用联系人列表
    private ListView mContactListView;

    //停止加载动画
    private Handler mStopLoadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_EMPTY_RESULT:
                    break;

                case QUERY_COMPLETE:
                    break;
            }
        }

    };
    //通讯录树形列表Adapter
    private ContactsTreeAdapter<CompanyBean> adapter;
    //呼出监听
    private ConfListener mCallListener;

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Casts the host to ConfListener, so attaching to an activity that does not implement it
        // throws ClassCastException.
        mCallListener = (ConfListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Marks the instance as new so that only the first onResume after creation runs the
        // history query; later resumes keep the existing cursor.
        isNewCreate = true;
        initModel(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = initView(inflater, container);
        initController();
        // When the view is recreated while the fragment instance survives, the adapter built
        // earlier is attached to the new ListView.
        if (mHistoryAdapter != null) {
            mHistoryListView.setAdapter(mHistoryAdapter);
        }
        return v != null ? v : super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNewCreate) {
            startQuery();
            isNewCreate = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mHistoryAdapter != null) {
            mHistoryAdapter.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_CALL:
            case KeyEvent.KEYCODE_ENTER:
                // Auto-repeat events from a held key are ignored, so one press opens the dialog
                // only once. An empty field also does nothing, yet these keys still return true as
                // handled.
                if (event.getRepeatCount() > 0) {
                    break;
                }
                String number = mDigitsEditText.getText().toString();
                if (mDigitsEditText.length() != 0) {
                    // The dialog opens only when the network check passes; otherwise a short toast
                    // reports that the network is unavailable.
                    if (NetworkUtils.isEasiioAvailable(getActivity())) {
                        showCompanyContactClickDialog(number);
                    } else {
                        Toast.makeText(getActivity(), R.string.network_not_available, Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case KeyEvent.KEYCODE_DEL:
                // Removes the last character and keeps the cursor at the end; an empty field is
                // left unchanged.
                if (mDigitsEditText != null && mDigitsEditText.length() > 0) {
                    mDigitsEditText.setText(mDigitsEditText.getText().toString().substring(0, mDigitsEditText.getText().length() - 1));
                    mDigitsEditText.setSelection(mDigitsEditText.getText().length());
                }
                break;
            default:
                // Other keys are mapped to a keypad character. Unmapped keys return false so the
                // event continues to other handlers, while mapped ones are appended to the field
                // without sending any tone.
                String digit = DialpadUtils.parseKeyCode(keyCode);
                if (TextUtils.isEmpty(digit)) {
                    return false;
                }

                if (mDigitsEditText != null) {
                    mDigitsEditText.setText(mDigitsEditText.getText().toString().concat(digit));
                    mDigitsEditText.setSelection(mDigitsEditText.getText().length());
                }
                break;
        }

        return true;
    }

    private void initModel(Bundle savedInstanceState) {
        mUserId = AppVariables.getCurrentEasiioId();
        // Row height is one eighth of 56% of the window height, and the cast applies before the
        // division. A 1080 px window gives 604.8, which truncates to 604, and 604 / 8 = 75 in
        // integer division.
        double py = WindowUtil.getWindowSize().y * 0.56;
        mItemHeight = (int) py / 8;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View layout = inflater.inflate(R.layout.call_call_layout, container, false);

        mDigitsEditText = (EditText) layout.findViewById(R.id.call_edit);
        mContactListView = (ListView) layout.findViewById(R.id.contact_listview);
        mHistoryListView = (ListView) layout.findViewById(R.id.history_listview);

        // The query handler and contact list are built here, so mDatas is loaded synchronously on
        // the calling thread before setContactAdapter copies it.
        mHistoryQueryHandler = new HistoryQueryHandler(getActivity());
        //通讯录列表数据
        mDatas = CompanyDAO.getCompanyUserList(getActivity(), mUserId, null);

        // A null filter shows the whole contact list.
        setContactAdapter(null);

        return layout;
    }

    private void initController() {
        mDigitsEditText.setOnKeyListener(mOnKeyDigitsEditText);
        mHistoryListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // After the history list loses focus, the selected row's selected state is
                    // cleared by a runnable posted 50 ms later, not inside the focus callback.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View views = mHistoryListView.getSelectedView();
                            if(views != null){
                                views.setSelected(false);
                            }
                        }
                    }, 50);
                }
            }
        });
        mHistoryListView.setOnItemClickListener(mOnItemClickListener);
    }

    private View.OnKeyListener mOnKeyDigitsEditText = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Acts only while the digit field has focus, and only on ACTION_DOWN of Call, Center,
            // Enter or Delete, which are routed to onKeyDown; every other key returns false so the
            // EditText handles it itself.
            if (!mDigitsEditText.isFocused()) {
                return false;
            }

            boolean ret = false;
            switch (event.getAction()) {
                case KeyEvent.ACTION_DOWN:
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_CALL:
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                        case KeyEvent.KEYCODE_DEL:
                            ret = onKeyDown(keyCode, event);
                            break;

                        default:
                            break;
                    }
                    break;
            }
            return ret;
        }
    };
    private View.OnClickListener mOnClickCallButton = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Follows the same path as Enter in onKeyDown: a non-empty field opens the call dialog
            // when the network check passes, and a toast is shown otherwise.
            String number = mDigitsEditText.getText().toString();
            if (mDigitsEditText.length() != 0) {
                if (NetworkUtils.isEasiioAvailable(getActivity())) {
                    showCompanyContactClickDialog(number);
                } else {
                    Toast.makeText(getActivity(), R.string.network_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };
    //设置列表点击事件
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's item at this position is read as the history cursor for that row; rows
            // whose partner_contact is null are ignored.
            Cursor cursor = (Cursor) mHistoryAdapter.getItem(position);
            HistoryBean bean = HistoryDAO.getHistroyItem(cursor);
            if(bean.partner_contact != null){
                showCompanyContactClickDialog(bean.partner_contact);
            }
        }
    };

    private void setContactAdapter(String filterStr) {
        try{
            // Filters a copy, so mDatas keeps the full list for later calls.
            List<CompanyBean> list = new ArrayList<>(mDatas);
            if (!TextUtils.isEmpty(filterStr)) {
                // Iterates backwards so that removing an entry does not shift the indexes still to
                // be visited. With a filter, an entry is dropped when its name and contact_id are
                // both non-empty and neither contains the filter; a remaining entry is still
                // dropped if its type is 1. For filter 12, an entry named sales with id 5123 stays
                // unless its type is 1.
                for (int i = list.size() - 1; i >= 0; i--) {
                    CompanyBean user = list.get(i);
                    if ((!TextUtils.isEmpty(user.name)
                            && !user.name.contains(filterStr))
                            && (!TextUtils.isEmpty(user.contact_id)
                            && !user.contact_id.contains(filterStr))) {
                        list.remove(i);
                    } else if(list.get(i).type == 1){//过滤时去掉type为1的项
                        list.remove(i);
                    }
                }
            }

            adapter = new ContactsTreeAdapter<>(mContactListView, getActivity(), list, 0, mItemHeight);
            adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(View view, Node node, int position) {

                    // Only leaf nodes of type 0 react, and the current user's own entry shows a
                    // toast instead of a dialog.
                    if (node.isLeaf()) {
                        if (node.getType() == 0) {
                            if (!mUserId.equals(node.getContactId())) {
                                MarketLog.w(TAG, "refreshStatus getCallInfoList4.4");
                                // A contact that already appears as the partner of any active call
                                // shows a toast and returns before the dialog is posted.
                                List<CallInfo> callInfoList = PBXProxy.getInstance().getCallInfoList();
                                for (int i = 0; i < callInfoList.size(); i++) {
                                    if (node.getContactId().equals(callInfoList.get(i).getPartnerContact())) {
                                        Toast.makeText(getActivity(), getActivity().getString(R.string.member_is_incalling), Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                }
                                showCompanyContactClickDialog(node.getContactId());
                            } else {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.cannot_add_myself), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
            });
        }catch (Throwable e){
            // A failure while building the adapter is logged, and whatever adapter the field holds
            // at that point is still set on the list.
            MarketLog.w(TAG, "setContactAdapter error: " + e);
        }

        mContactListView.setAdapter(adapter);
    }

    private void startQuery() {
        DevLog.d(TAG, "startQuery...");

        // The adapter is created lazily, and the query handler is recreated if absent, before the
        // distinct history entries of mUserId are requested with QUERY_TOKEN; the results arrive
        // in onQueryComplete.
        if (mHistoryAdapter == null) {
            initListView();
        }

        if (mHistoryQueryHandler == null) {
            mHistoryQueryHandler = new CallFragment.HistoryQueryHandler(getActivity());
        }
        HistoryDAO.getDistinctHistoryList(mHistoryQueryHandler, QUERY_TOKEN, mUserId);

    }

    private void initListView() {
        mHistoryAdapter = new CallHistoryAdapter(getActivity(), mItemHeight);
        mHistoryListView.setAdapter(mHistoryAdapter);


    }

    private class HistoryQueryHandler extends AsyncQueryHandler {

        public HistoryQueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);
            // A null or closed cursor counts as an empty result and is not passed to the adapter.
            if (cursor == null || cursor.isClosed()) {
                mStopLoadHandler.sendEmptyMessage(QUERY_EMPTY_RESULT);
                return;
            }

            // If the fragment is detached or its activity is finishing, the cursor is closed here,
            // because it is not handed to the adapter.
            if (getActivity() == null || getActivity().isFinishing()) {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                return;
            }

            if (cursor.getCount() > 0) {
                mStopLoadHandler.sendEmptyMessage(QUERY_COMPLETE);
            } else {
                mStopLoadHandler.sendEmptyMessage(QUERY_EMPTY_RESULT);
            }
            // Creates the adapter if none exists yet, then gives it the new cursor.
            if (mHistoryAdapter == null) {
                initListView();
            }

            mHistoryAdapter.changeCursor(cursor);

        }
    }

    private void showCompanyContactClickDialog(String contact_id) {
        // Wraps a MakeCallDialog for the number or contact id in an AddDialogEvent and posts it
        // through the PBX proxy, rather than showing the dialog from this fragment.
        PBXProxy.getInstance().postEvent(new AddDialogEvent(MakeCallDialog.newInstance(contact_id)));
    }


    @Override
    public void getFocus() {
        // Gives focus to the digit field once the view exists.
        if (mDigitsEditText != null) {
            mDigitsEditText.requestFocus();
        }
    }
}
