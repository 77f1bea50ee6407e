/*
 * Lets the user pick conference members from a searchable company contacts tree, shows the picks
 * as a photo grid with a running count, and returns them through a BackMenuEvent. onCreate
 * computes row and tile sizes, reads the earlier selection from the current menu bundle and seeds
 * a working copy from it. onCreateView builds the views, loads the company list and builds the
 * tree adapter, which is rebuilt on every search edit. Tapping a leaf toggles it in the working
 * list and writes the flag into the loaded beans so the choice survives rebuilds. Sure sends the
 * working list and Cancel sends the original one.
 */
package com.beldavio.android.conf.easiio.createconf;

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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.event.BackMenuEvent;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.util.MenuManager;
import com.beldavio.android.utils.DensityUtils;
import com.beldavio.android.utils.widgets.GroupMemberGridView;
import com.bramerio.tree.bean.Node;
import com.bramerio.tree.bean.TreeListViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddMembersFragment extends MenuFragment implements OnKeyDownFragment {
    private static final String TAG = ConfApp.getTagPrefix()
            + AddMembersFragment.class.getName();

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    private ListView mContactsListview;

    private List<CompanyBean> mDatas = null;
    /**
     * Selection the screen opened with; Cancel returns it as received.
     */
    private ArrayList<Node> mOldSelectNumberList;
    private String mUserId;
    private int mHeight;

    /**
     * Working selection changed by tree clicks; the photo grid adapter is built with this list and
     * is refreshed with notifyDataSetChanged after each change.
     */
    private ArrayList<Node> mSelectNumberList;
    /**
     * Contact ids of the original selection, passed to CompanyDAO when the contact list is loaded.
     */
    private ArrayList<String> mStringNumberList;
    private GroupMemberGridView mGroupMemberGridView;
    private ConferenceContactPhotoAdapter mConferenceContactPhotoAdapter;

    private TextView mAddedNumberView;
    private EditText mSearchEditText;
    private Button mOSBtn;
    private Button mLCBtn;
    private Button mSureBtn;
    private Button mCancelBtn;

    private String mAdapterKey;
    private int mBizcardHeight;
    private int mBizcardWidth;

    private ContactsTreeAdapter<CompanyBean> adapter;

    private int mConfType;

    private String mGroupName = null;

    /**
     * Bundle keys are TAG plus a comma and a suffix, so they stay distinct from keys other screens
     * put in the same bundle.
     */
    public static final String MEMBER_NODE_LIST = TAG + ","
            + "member_node_list";

    public static final String GROUP_NAME = TAG + "," + "group_name";

    public static final String CONF_TYPE = TAG + "," + "conference_type";
    public static final String IS_MEMBER_CHANGE = TAG + "," + "is_member_change";

    /**
     * Calls performClick both when a view gains focus and when it loses focus, so moving D-pad
     * focus onto the OS or LC button changes the selected button without a press.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new
            View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            v.performClick();
        }
    };

    public AddMembersFragment() {

    }

    /**
     * Sets no adapter key argument, so initVariable reads null for mAdapterKey; the selection
     * passed here is replaced when a current menu bundle exists.
     */
    public AddMembersFragment(ArrayList<Node> selectNumbers) {
        mOldSelectNumberList = selectNumbers;
        setArguments(new Bundle());
    }

    /**
     * Stores the adapter key under the argument name that initVariable reads back.
     */
    public static AddMembersFragment newInstance(String adapterKey) {
        AddMembersFragment addMembersFragment = new AddMembersFragment();
        Bundle arguments = new Bundle();
        arguments.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        addMembersFragment.setArguments(arguments);
        return addMembersFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sizes are computed first and the selection lists second, because initView in
        // onCreateView relies on both.
        initModel(savedInstanceState);
        initVariable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable
    Bundle savedInstanceState) {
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

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both adapters are released when the fragment is destroyed, not when its view is.
        if (adapter != null) {
            adapter.destroy();
        }
        if (mConferenceContactPhotoAdapter != null) {
            mConferenceContactPhotoAdapter.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key, so this screen never consumes key events itself.
        return false;
    }

    private void initModel(Bundle savedInstanceState) {
        mUserId = AppVariables.getCurrentEasiioId();

        // Row height is 0.5062 of the display height split into 8 rows; a 1080 px display gives
        // 1080 × 0.5062 / 8 ≈ 68.3, truncated to 68.
        mHeight = (int) ((getHeight() * 0.5062) / 8);
        // Tile width is 0.459 of the window's y size minus 40 dp, split four ways, and tile height
        // adds 20 dp to it. With y = 1080 and 40 dp = 80 px, (495.72 − 80) / 4 ≈ 103.9 gives 103.
        mBizcardWidth = (int) ((WindowUtil.getWindowSize().y * 0.459 - DensityUtils.dp_px(40f)) / 4);
        mBizcardHeight = mBizcardWidth + DensityUtils.dp_px(20f);
    }

    private void initVariable() {
        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
        Bundle bundle = MenuManager.getCurrentBundle();
        // Without a current bundle the fields keep their prior values: the list from the
        // constructor, a null group name and a conference type of 0.
        if (bundle != null) {
            mOldSelectNumberList = bundle.getParcelableArrayList(AddMembersFragment
                    .MEMBER_NODE_LIST);
            mGroupName = bundle.getString(AddMembersFragment.GROUP_NAME);
            // Defaults to 1 when the bundle lacks the key.
            mConfType = bundle.getInt(AddMembersFragment.CONF_TYPE, 1);
        }
        mSelectNumberList = new ArrayList<Node>();
        mStringNumberList = new ArrayList<String>();
        // The working list starts with the original nodes, so adding or removing entries in it
        // leaves the original list's membership unchanged for Cancel.
        if (mOldSelectNumberList != null) {
            mSelectNumberList.addAll(mOldSelectNumberList);
            for (Node node : mOldSelectNumberList) {
                mStringNumberList.add(node.getContactId());
            }
        }
    }

    private int getHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.easiio_addmember_layout, container, false);
        mSearchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        mContactsListview = (ListView) view.findViewById(R.id.contacts_listview);
        mGroupMemberGridView = (GroupMemberGridView) view.findViewById(R.id.group_grid_view);
        mOSBtn = (Button) view.findViewById(R.id.os_btn);
        mLCBtn = (Button) view.findViewById(R.id.lc_btn);
        mSureBtn = (Button) view.findViewById(R.id.addmember_sure);
        mCancelBtn = (Button) view.findViewById(R.id.addmember_cancel);
        mAddedNumberView = (TextView) view.findViewById(R.id.added_member);

        // OS starts selected, and the click handlers keep the two buttons' selected states
        // opposite.
        mOSBtn.setSelected(true);
        mLCBtn.setSelected(false);

        mConferenceContactPhotoAdapter = new
                ConferenceContactPhotoAdapter(getActivity(), mSelectNumberList, mBizcardWidth,
                mBizcardHeight);

        mGroupMemberGridView.setAdapter(mConferenceContactPhotoAdapter);
        mGroupMemberGridView.setFocusable(false);
        mAddedNumberView.setText(getString(R.string.added_member,
                mSelectNumberList.size()));

        // Contact data must be loaded before setAdapter, which copies mDatas; passing null applies
        // no filter.
        initDatas();
        setAdapter(null);
        return view;
    }

    private void removeItem(String id) {
        // Removes the first node with a matching contact id; breaking right after remove stops the
        // for-each from continuing over a modified list, which would throw
        // ConcurrentModificationException.
        for (Node node : mSelectNumberList) {
            if (node.getContactId().equals(id)) {
                mSelectNumberList.remove(node);
                break;
            }
        }
    }

    private void initController() {

        mSearchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit rebuilds the tree from the full list, so clearing the text restores
                // all entries.
                setAdapter(s.toString());
            }
        });

        mOSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOSBtn.setSelected(true);
                mLCBtn.setSelected(false);
            }
        });

        mLCBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOSBtn.setSelected(false);
                mLCBtn.setSelected(true);
            }
        });

        mLCBtn.setOnFocusChangeListener(mOnFocusChangeListener);

        mOSBtn.setOnFocusChangeListener(mOnFocusChangeListener);

        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sure reports the working list with the change flag true; Cancel below reports
                // the original list with false.
                onBackEvent(mSelectNumberList, true);

            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackEvent(mOldSelectNumberList, false);

            }
        });
    }

    private void initDatas() {
        // Loaded once per view creation; searches filter a copy of this list instead of querying
        // again.
        mDatas = CompanyDAO.getCompanyUserList(getActivity(), mUserId, mStringNumberList);
    }

    @Override
    public void getFocus() {
        if (mSearchEditText != null) {
            mSearchEditText.requestFocus();
        }
    }

    private void setAdapter(String str) {
        try {
            // The copy means filtering removes entries only from it, leaving mDatas whole for the
            // next search.
            List<CompanyBean> mDatas1 = new ArrayList<CompanyBean>(mDatas);
            if (!TextUtils.isEmpty(str)) {
                // Walks backwards so removing index i never shifts entries not yet visited. With a
                // query, type 1 entries are dropped, and others stay only if name or contact_id
                // contains the text; e.g. query "12" keeps contact_id "1203" but drops name "Ann"
                // with contact_id "99".
                for (int i = mDatas1.size() - 1; i >= 0; i--) {
                    if (mDatas1.get(i).type == 1) {
                        mDatas1.remove(i);
                    } else {
                        if ((TextUtils.isEmpty(mDatas1.get(i).name) || !mDatas1.get(i).name
                                .contains(str))
                                && (TextUtils.isEmpty(mDatas1.get(i).contact_id) ||
                                !mDatas1.get(i).contact_id.contains(str))) {
                            mDatas1.remove(i);
                        }
                    }
                }
            }
            adapter = new ContactsTreeAdapter<CompanyBean>(mContactsListview, getActivity(),
                    mDatas1, 0, mHeight);
            adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

                @Override
                public void onClick(View view, Node node, int position) {

                    // Only leaf nodes of type 0 toggle selection; the current user's own id is
                    // refused with a toast.
                    if (node.isLeaf() && node.getType() == 0) {
                        if (mUserId.equals(node.getContactId())) {
                            Toast.makeText(getActivity(), getString(R.string
                                    .cannot_add_myself), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        node.isSelected = !node.isSelected;
                        View selectIcon = view.findViewById(R.id
                                .contact_select_img);
                        // The check mark on the tapped row is updated directly instead of
                        // rebuilding the adapter.
                        selectIcon.setVisibility(node.isSelected ? View.VISIBLE : View.GONE);

                        if (!node.isSelected) {
                            removeItem(node.getContactId());
                        } else {
                            mSelectNumberList.add(node);
                        }
                        mConferenceContactPhotoAdapter.notifyDataSetChanged();
                        mAddedNumberView.setText(getString(R.string.added_member,
                                mSelectNumberList.size()));
                    }
                    // Writes the flag into the bean with the matching _id, so it is kept in the
                    // loaded data that later rebuilds copy from.
                    if (mDatas != null) {
                        for (int i = 0; i < mDatas.size(); i++) {
                            if (mDatas.get(i)._id == node.getId()) {
                                mDatas.get(i).isSeleted = node.isSelected;
                                break;
                            }
                        }
                    }

                }

            });
        } catch (Throwable throwable) {
            adapter = null;
        }
        // If building failed, the adapter is cleared and null is set here.
        mContactsListview.setAdapter(adapter);

    }

    /**
     * Packs the chosen list, group name, conference type and change flag under this class's keys
     * and posts them in a BackMenuEvent; the group name and type go back as initVariable read
     * them.
     */
    public void onBackEvent(ArrayList<Node> selectNumberList, boolean isChange) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(AddMembersFragment.MEMBER_NODE_LIST,
                selectNumberList);
        bundle.putString(AddMembersFragment.GROUP_NAME, mGroupName);
        bundle.putInt(AddMembersFragment.CONF_TYPE, mConfType);
        bundle.putBoolean(AddMembersFragment.IS_MEMBER_CHANGE, isChange);
        PBXProxy.getInstance().postEvent(new BackMenuEvent().setBundle(bundle));
    }

}
