/*
 * Loads the current user's call history in the background and shows it in a list with an
 * empty-view placeholder. initView sets up the list, reads the user id, creates an
 * AsyncQueryHandler and raises mIsNewCreate. The next onResume starts one HistoryDAO query, and
 * onQueryComplete hands the resulting cursor to a lazily created HistoryAdapter. The adapter
 * outlives individual views and is destroyed in onDestroy. Rows here have no click handling.
 */
package com.beldavio.android.call;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.call.history.HistoryAdapter;
import com.beldavio.android.call.history.HistoryDAO;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;

public class HistoryCopyFragment extends MenuFragment implements OnKeyDownFragment {

    private static final String TAG = "[EASIIO_CONF]HistoryCopyFragment";

    public static String getKey() {return TAG;}

    @Override
    public String getFragmentKey() {return TAG;}

    private ListView mHistoryListview;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // mIsNewCreate is raised by initView, so each newly created view triggers exactly one
        // query; later plain resumes do not query again.
        if (mIsNewCreate) {
            startQuery();
            mIsNewCreate = false;
        }
    }

    /**
     * Passed to HistoryDAO with each query; onQueryComplete does not check it.
     */
    private static final int QUERY_TOKEN = 1;

    private class HistoryQueryHandler extends AsyncQueryHandler {
        public HistoryQueryHandler(Context context) {
            // AsyncQueryHandler delivers onQueryComplete on the thread that created it. Here that
            // is the main thread, from initView or startQuery, so the adapter is touched on the UI
            // thread.
            super(context.getContentResolver());
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor c) {
            super.onQueryComplete(token, cookie, c);

            // A null or closed cursor is ignored, leaving whatever the list already shows.
            if (c != null && !c.isClosed()) {
                // If the activity is gone or finishing, nothing will take ownership of the cursor,
                // so it is closed here instead of going to the adapter.
                if (getActivity() == null || getActivity().isFinishing()) {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                    return;
                }

                if (mHistoryAdapter == null) initListView();
                mHistoryAdapter.changeCursor(c);
            }
        }
    }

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
        // The product is cast to int before dividing, so the division is integer; a 1920-pixel
        // window gives 1920 * 0.6511 = 1250.1, cast to 1250, / 5 = 250.
        mItemHeight = (int) (WindowUtil.getWindowSize().y * 0.6511) / 5;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.call_history_layout, container, false);
        mHistoryListview = (ListView) view.findViewById(R.id.history_list_view);
        View emptyView = view.findViewById(R.id.empty_view);
        mHistoryListview.setEmptyView(emptyView);
        // If the fragment instance survives while its view is recreated, the existing adapter is
        // reattached to the new ListView.
        if (mHistoryAdapter != null) mHistoryListview.setAdapter(mHistoryAdapter);

        mUserId = AppVariables.getCurrentEasiioId();
        mIsNewCreate = true;
        // Replaced on every view creation, so startQuery's null check only matters if it runs
        // before initView.
        mHistoryQueryHandler = new HistoryQueryHandler(getActivity());

        return view;
    }

    private void initController() {
    }



    @Override
    public void getFocus() {
        if (mHistoryListview != null) {
            mHistoryListview.requestFocus();
        }
    }
}
