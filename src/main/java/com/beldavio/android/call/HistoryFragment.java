/*
 * Lists the current user's call history, loaded in the background, and opens a call dialog for the
 * partner of a tapped entry. initView wires the list, empty view and item click listener, reads
 * the user id, raises mIsNewCreate and creates an AsyncQueryHandler. The first onResume after that
 * starts a HistoryDAO query. onQueryComplete reports a null cursor as empty. Otherwise, if the
 * activity is gone it closes the cursor; if not, it reports complete or empty by row count and
 * hands the cursor to a lazily created HistoryAdapter. A tapped row becomes a HistoryBean whose
 * partner_contact goes to a posted MakeCallDialog.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.call.history.HistoryAdapter;
import com.beldavio.android.call.history.HistoryBean;
import com.beldavio.android.call.history.HistoryDAO;
import com.beldavio.android.event.AddDialogEvent;
import com.beldavio.android.listener.ConfListener;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.ui.dialog.MakeCallDialog;

public class HistoryFragment extends MenuFragment implements OnKeyDownFragment {

    private static final String TAG = "[EASIIO_CONF]HistoryFragment";

    public static String getKey() {return TAG;}

    @Override
    public String getFragmentKey() {return TAG;}

    private ListView mHistoryListview;
    private ConfListener mCallListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        DevLog.i(TAG, "onAttach");
        // The cast throws ClassCastException if the hosting activity does not implement
        // ConfListener.
        mCallListener = (ConfListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initModel(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = initView(inflater, container);
        initController();
        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        DevLog.i(TAG, "onResume");
        // Set in initView, so each new view runs one query and later resumes reuse the loaded
        // list.
        if (mIsNewCreate) {
            startQuery();
            mIsNewCreate = false;
        }
    }

    private static final int QUERY_TOKEN = 1;

    private class HistoryQueryHandler extends AsyncQueryHandler {
        public HistoryQueryHandler(Context context) {
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            super.onQueryComplete(token, cookie, c);
            // A null or closed cursor is reported as an empty result and leaves the adapter
            // untouched.
            if (c == null || c.isClosed()) {
                mStopLoadHandler.sendEmptyMessage(QUERY_EMPTY_RESULT);
                return;
            }

            // No status message is sent here; the cursor is closed because no adapter will take
            // ownership of it.
            if (getActivity() == null || getActivity().isFinishing()) {
                if (c != null && !c.isClosed()) {
                    c.close();
                }
                return;
            }

            // An empty cursor is still passed to the adapter below, so a stale list is replaced
            // and the list view's empty view can appear.
            if (c.getCount() > 0) {
                mStopLoadHandler.sendEmptyMessage(QUERY_COMPLETE);
            } else {
                mStopLoadHandler.sendEmptyMessage(QUERY_EMPTY_RESULT);
            }

            if (mHistoryAdapter == null) initListView();
            mHistoryAdapter.changeCursor(c);

        }
    }

    /**
     * Status codes sent from onQueryComplete to mStopLoadHandler.
     */
    private static final int QUERY_COMPLETE = 0;
    private static final int QUERY_EMPTY_RESULT = 1;
    /**
     * Created with the fragment on its creating thread; it receives one status per finished query
     * by msg.what, except when the activity was already finishing.
     */
    private Handler mStopLoadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case QUERY_COMPLETE:
                    break;
                case QUERY_EMPTY_RESULT:
                    break;
            }
        }
    };

    private void startQuery() {
        DevLog.d(TAG, "startQuery...");
        if (mHistoryAdapter == null) initListView();
        if (mHistoryQueryHandler == null) mHistoryQueryHandler = new HistoryQueryHandler(getActivity());
        HistoryDAO.getHistoryList(mHistoryQueryHandler, QUERY_TOKEN, mUserId);

    }

    private void initListView() {
        mHistoryAdapter = new HistoryAdapter(getActivity(), mItemHeight);
        mHistoryListview.setAdapter(mHistoryAdapter);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHistoryAdapter != null) {
            mHistoryAdapter.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    private Context mContext;
    private int mItemHeight;
    private String mUserId;
    private HistoryAdapter mHistoryAdapter;
    private HistoryQueryHandler mHistoryQueryHandler;
    private boolean mIsNewCreate;

    private void initModel(Bundle savedInstanceState) {
        mContext = getActivity();
        // Integer division after the cast: a 1920-pixel window gives 1920 * 0.6402 = 1229.18, cast
        // to 1229, / 5 = 245.
        mItemHeight = (int) (WindowUtil.getWindowSize().y * 0.6402) / 5;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.call_history_layout, container, false);
        mHistoryListview = (ListView) view.findViewById(R.id.history_list_view);
        View emptyView = view.findViewById(R.id.empty_view);
        mHistoryListview.setEmptyView(emptyView);
        mHistoryListview.setOnItemClickListener(mOnItemClickListener);
        // Reattaches an adapter that survived a view recreation, so the new ListView shows the old
        // rows until the next query result arrives.
        if (mHistoryAdapter != null) mHistoryListview.setAdapter(mHistoryAdapter);

        mUserId = AppVariables.getCurrentEasiioId();
        mIsNewCreate = true;
        mHistoryQueryHandler = new HistoryQueryHandler(getActivity());

        return view;
    }

    private void initController() {
    }

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's item at this position is used as a Cursor, and
            // HistoryDAO.getHistroyItem reads that row into a bean; entries without a
            // partner_contact open nothing.
            Cursor mCursor = (Cursor) mHistoryAdapter.getItem(position);
            HistoryBean historyBean = HistoryDAO.getHistroyItem(mCursor);
            if (historyBean.partner_contact != null) {
                showCompanyContactClickDialog(historyBean.partner_contact);
            }
        }
    };

    private void showCompanyContactClickDialog(String contactId) {
        MakeCallDialog makeCallDialog = MakeCallDialog.newInstance(contactId);
        // The dialog is handed to PBXProxy.postEvent wrapped in an AddDialogEvent rather than
        // shown directly.
        PBXProxy.getInstance().postEvent(new AddDialogEvent(makeCallDialog));
    }

    @Override
    public void getFocus() {
        // Guards against a call before onCreateView has found the list.
        if (mHistoryListview != null) {
            mHistoryListview.requestFocus();
        }
    }
}
