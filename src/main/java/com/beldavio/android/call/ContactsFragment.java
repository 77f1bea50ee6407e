/*
 * Shows the company contact list as a tree, lets the user narrow it by typing, and opens a call
 * dialog for a tapped contact. onCreate caches the context, the current user id and a row height.
 * onCreateView then inflates the layout, loads the full list once from CompanyDAO and builds an
 * unfiltered adapter before the search box gets its TextWatcher. Every text change rebuilds the
 * adapter from a copy of that full list. Each adapter's click listener rejects the user's own id
 * and contacts already in a PBX call before posting a MakeCallDialog event. initModel must run
 * before initView because the data load reads mUserId.
 */
package com.beldavio.android.call;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.conf.easiio.createconf.CompanyBean;
import com.beldavio.android.conf.easiio.createconf.ContactsTreeAdapter;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.event.AddDialogEvent;
import com.beldavio.android.listener.ConfListener;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.ui.dialog.MakeCallDialog;
import com.bramerio.tree.bean.Node;
import com.bramerio.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

/*
 * 动态获取分机列表，在函数initDatas中实现
 */
public class ContactsFragment extends MenuFragment implements OnKeyDownFragment {

    private static final String TAG = "[EASIIO_CONF]ContactsFragment";

    public static String getKey() {return TAG;}

    @Override
    public String getFragmentKey() {return TAG;}

    private EditText mSearchEditText;
    private ListView mContactsListview;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement
        // ConfListener.
        mCallListener = (ConfListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isNewCreate = true;

        initModel(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initView must come first: it finds mSearchEditText, which initController dereferences,
        // and it builds the initial unfiltered list before any watcher is attached.
        View view = initView(inflater, container);
        initController();

        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    private void initController() {
        mSearchEditText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

            // Filters from the full cached list on every edit, so deleting characters widens the
            // result again and an empty box shows everything.
            public void afterTextChanged(Editable s) {
                setAdapter(s.toString());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isNewCreate) {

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
    }

    private Context mContext;
    private List<CompanyBean> mDatas = null;
    private ContactsTreeAdapter<CompanyBean> adapter;
    private String mUserId;
    private int mItemHeight;
    private boolean isNewCreate;

    private void initModel(Bundle savedInstanceState) {
        mContext = getActivity();
        mUserId = AppVariables.getCurrentEasiioId();
        // Truncated to int; for a 1920-pixel height this is 1920 * 0.495 = 950.4, / 7 = 135.77,
        // stored as 135.
        mItemHeight = (int) (getHeight() * 0.495 / 7);
    }

    /**
     * 获取屏幕可见高度
     */
    private int getHeight() {
        // getActivity() is available because this is reached from onCreate, which follows
        // onAttach; Display.getSize fills the point with width and height in pixels.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }

    private ConfListener mCallListener;

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.call_contacts_layout, container, false);
        mSearchEditText = (EditText)view.findViewById(R.id.search_edit_text);
        mContactsListview = (ListView) view.findViewById(R.id.contacts_listview);

        initDatas();
        setAdapter(null);
        return view;
    }

    private void initDatas() {
        mDatas = CompanyDAO.getCompanyUserList(getActivity(), mUserId, null);
    }

    private void setAdapter(String filterStr) {
        try {
            // Works on a copy so removals never change mDatas. If mDatas is null this constructor
            // throws, the catch logs it, and the list view gets the previously built adapter, or
            // null on the first call.
            List<CompanyBean> datas = new ArrayList<>(mDatas);
            if (!TextUtils.isEmpty(filterStr)) {
                // Walks backwards so that remove(index) only shifts elements already visited; with
                // five items, removing index 3 leaves indices 0 to 2, not yet checked, in place.
                for (int size = datas.size() - 1; size >= 0; size--) {
                    // With a filter, type 1 entries are always dropped. Any other entry stays only
                    // if its name or contact_id contains the filter as a case-sensitive substring.
                    // Filter "10" keeps contact_id "8010" but drops name "Anna" with contact_id
                    // "2033".
                    if (datas.get(size).type == 1){
                        datas.remove(size);
                    } else {
                        if (!TextUtils.isEmpty(datas.get(size).name) && datas.get(size).name.contains(filterStr)) {

                        } else if (!TextUtils.isEmpty(datas.get(size).contact_id) && datas.get(size).contact_id.contains(filterStr)) {

                        } else {
                            datas.remove(size);
                        }
                    }
                }
            }
            adapter = new ContactsTreeAdapter<CompanyBean>(mContactsListview, mContext, datas, 0, mItemHeight);
            adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(View v, Node node, int position) {
                    // Only leaf nodes of type 0 react; group rows and other types are ignored.
                    if (!node.isLeaf() || node.getType() != 0) return;
                    if (!mUserId.equals(node.getContactId())) {
                        MarketLog.w(TAG, "refreshStatus getCallInfoList4.3");
                        // Scans the current PBX calls; a contact already present as a call partner
                        // gets a toast and no dialog.
                        List<CallInfo> callInfos = PBXProxy.getInstance().getCallInfoList();
                        for (int i = 0; i < callInfos.size(); i++) {
                            if (node.getContactId().equals(callInfos.get(i).getPartnerContact())) {
                                Toast.makeText(mContext, mContext.getString(R.string.member_is_incalling), Toast.LENGTH_SHORT).show();
                                return;
                            }
                        }
                        showCompanyContactClickDialog(node.getContactId());
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.cannot_add_myself), Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } catch (Throwable e) {
            MarketLog.w(TAG, "setAdapter error: " + e);
        }
        // Runs even after a caught failure, attaching whatever adapter holds at that point.
        mContactsListview.setAdapter(adapter);
    }

    private void showCompanyContactClickDialog(String contactId) {
        MakeCallDialog makeCallDialog = MakeCallDialog.newInstance(contactId);
        // The dialog is not shown directly; it is wrapped in an AddDialogEvent and handed to
        // PBXProxy.postEvent.
        PBXProxy.getInstance().postEvent(new AddDialogEvent(makeCallDialog));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so no key press is consumed here.
        return false;
    }

    @Override
    public void getFocus() {
        // Guards against a call before onCreateView has found the search box.
        if (mSearchEditText != null) {
            mSearchEditText.requestFocus();
        }
    }
}
