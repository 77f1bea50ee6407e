/*
 * Shows the call history in a list. On the first onResume it starts an asynchronous
 * distinct-history query through HistoryDAO with an AsyncQueryHandler, whose callback swaps the
 * resulting cursor into HistoryAdapter. The adapter is created lazily by whichever of startQuery
 * or the callback runs first, and it is destroyed in onDestroy. No key press is consumed, and
 * getFocus hands focus to the edit field.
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
import android.widget.EditText;
import android.widget.ListView;

import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.call.history.HistoryAdapter;
import com.beldavio.android.call.history.HistoryDAO;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;

public class CallCopyFragment extends MenuFragment implements OnKeyDownFragment {
	private static final String TAG = "[EASIIO_CONF]CallCopyFragment";

	public static String getKey() {
		return TAG;
	}

	@Override
	public String getFragmentKey() {
		return TAG;
	}

	private Context mContext;

	private EditText mDigitsEditText;
	private ListView mContactListView;

	private String mUserId;
	private int mItemHeight;

	private HistoryAdapter mHistoryAdapter;
	private HistoryQueryHandler mHistoryQueryHandler;
	/**
	 * Passed with the history query, though onQueryComplete does not check which token came back.
	 */
	private static final int QUERY_TOKEN = 102;

	/**
	 * Set in initModel and cleared after the first query, so history is queried once per fragment
	 * instance.
	 */
	private boolean isNewCreate;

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
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		View root = initView(inflater, container);
		initController();
		// When the view is recreated, the existing adapter is attached again so its cursor is
		// kept.
		if (mHistoryAdapter != null) {
			mContactListView.setAdapter(mHistoryAdapter);
		}

		if (root == null) {
			root = super.onCreateView(inflater, container, savedInstanceState);
		}

		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isNewCreate) {
			startQuery();
			isNewCreate = false;
		}
	}

	private void startQuery() {
		DevLog.d(TAG, "startQuery...");
		// Creates the adapter before the query so the callback has a list to fill.
		if (mHistoryAdapter == null) {
			initListView();
		}
		if (mHistoryQueryHandler == null) {
			mHistoryQueryHandler = new HistoryQueryHandler(getActivity());
		}
		HistoryDAO.getDistinctHistoryList(mHistoryQueryHandler, QUERY_TOKEN, mUserId);
	}
	
	private void initListView() {
		// 显示通话记录
		mHistoryAdapter = new HistoryAdapter(getActivity(), mItemHeight);
		mContactListView.setAdapter(mHistoryAdapter);
	}
	
	private class HistoryQueryHandler extends AsyncQueryHandler {

		public HistoryQueryHandler(Context context) {
			super(context.getContentResolver());
		}

		@Override
		protected void onQueryComplete(int token, Object obj, Cursor cursor) {
			super.onQueryComplete(token, obj, cursor);

			// The cursor is handed to the adapter only while the activity is alive. If it is gone
			// or finishing, the cursor is closed here so it does not leak.
			if (cursor != null && !cursor.isClosed()) {
				if (getActivity() != null && !getActivity().isFinishing()) {
					if (mHistoryAdapter == null) {
						initListView();
					}
					mHistoryAdapter.changeCursor(cursor);
				} else {
					if ((cursor != null) && !cursor.isClosed()) {
						cursor.close();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if ((mHistoryAdapter != null)) {
			mHistoryAdapter.destroy();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Every key is left unconsumed for the host to handle.
		return false;
	}

	// ==========================================================
	// Private Methods
	// ==========================================================

	private void initModel(final Bundle savedInstanceState) {
		isNewCreate = true;
		mUserId = AppVariables.getCurrentEasiioId();
		// 55.35% of the window height, split over 5 rows. With a height of 1920,
		// (int)(1920*0.5535) gives 1062, and 1062/5 gives 212 pixels per row.
		mItemHeight = (int) (WindowUtil.getWindowSize().y * 0.5535) / 5;
	}

	private View initView(final LayoutInflater inflater, final ViewGroup container) {
		final View root = inflater.inflate(R.layout.call_call_layout, container, false);

		mDigitsEditText = (EditText) root.findViewById(R.id.call_edit);
		mContactListView = (ListView) root.findViewById(R.id.contacts_listview);
		View emptyView = root.findViewById(R.id.empty_view);
		// The empty view is shown in place of the list while the adapter has no rows.
		mContactListView.setEmptyView(emptyView);

		return root;
	}

	private void initController() {
	}

	@Override
	public void getFocus() {
		if (mDigitsEditText != null) {
			mDigitsEditText.requestFocus();
		}
	}

}
