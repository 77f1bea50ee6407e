/*
 * Lets the user pick company contacts to invite into a conference and hands their contact IDs back
 * to the previous menu screen. onCreateView reads the arguments, sizes the rows and photo cards,
 * loads the company user list once into mDatas, and builds the contact tree. Each change to the
 * search text builds a new ContactsTreeAdapter over a filtered copy of that list. Clicking a
 * contact leaf toggles it in mSelectNumberList, which feeds the photo grid and the counter.
 * Confirm posts a BackMenuEvent carrying the selected IDs; cancel posts one with no bundle.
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
import com.lanvazo.pbx.util.LogUtil;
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

public class InviteMembersFragment extends MenuFragment implements OnKeyDownFragment {
    private static final String TAG = ConfApp.getTagPrefix() + InviteMembersFragment.class.getName();

    /**
     * The same key is read from the arguments as the IDs already in the conference, and written to
     * the result bundle as the newly selected IDs.
     */
    public static final String EXTRA_MEMBER_LIST = TAG + ".EXTRA_MEMBER_LIST";

    private ContactsTreeAdapter<CompanyBean> adapter;
    private EditText mSearchEditText;
    private ListView mContactsListview;
    private GroupMemberGridView mGroupMemberGridView;
    private Button mOSBtn, mLCBtn, mSureBtn, mCancelBtn;
    private TextView mAddedNumberView;

    private List<CompanyBean> mDatas = null;
    private String mConfName = null;
    private int mConfType;

    private String mAdapterKey;
    private String mUserId;
    private int mBizcardWidth, mBizcardHeight, mHeight;
    /**
     * The photo adapter holds this same list, so adding or removing nodes here changes the grid
     * once notifyDataSetChanged is called. It is only created when null, so one fragment instance
     * keeps its selection when initView runs again.
     */
    private ArrayList<Node> mSelectNumberList;
    private ConferenceContactPhotoAdapter mConferenceContactPhotoAdapter;
    /**
     * Moving focus onto the tab buttons, for example with a keyboard or D-pad, triggers their
     * click handlers, so focus selects a tab the same way a touch does.
     */
    private View.OnFocusChangeListener mOnFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            view.performClick();
        }
    };

    /**
     * May be null when the caller passed no list, and then no "already in conference" check is
     * made.
     */
    private ArrayList<String> memberInConfList;

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    /**
     * The adapter key is put first, then Bundle.putAll copies the current menu bundle over it. A
     * key present in both therefore takes the menu bundle's value, and that bundle can also supply
     * EXTRA_MEMBER_LIST.
     */
    public static InviteMembersFragment newInstance(String adapterKey) {
        InviteMembersFragment instance = new InviteMembersFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        if (MenuManager.getCurrentBundle() != null) {
            bundle.putAll(MenuManager.getCurrentBundle());
        }
        instance.setArguments(bundle);
        return instance;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");
        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
        memberInConfList = getArguments().getStringArrayList(EXTRA_MEMBER_LIST);

        // Must run before initView: the row height, the photo card size and mUserId are all read
        // while the view and the first adapter are built.
        initModel(savedInstanceState);

        View view = initView(inflater, container);
        // Runs after initView because it attaches listeners to the views that initView looks up.
        initController();

        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        // The adapter is null when setAdapter hit an exception, so it is checked before being
        // destroyed.
        if(adapter != null){
            adapter.destroy();
        }
        if(mConferenceContactPhotoAdapter!=null) mConferenceContactPhotoAdapter.destroy();
        super.onDestroyView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed by this fragment.
        return false;
    }

    private void initModel(Bundle savedInstanceState) {
        mUserId = AppVariables.getCurrentEasiioId();

        // Row height passed to the tree adapter. For a 1920 px display, 1920 × 0.5062 = 971.9, and
        // divided by 8 that is 121 px after truncation.
        mHeight = (int) (getHeight() * 0.5062 / 8.0);
        // Photo card size from the window's y size. With y = 1920 and 40 dp = 80 px, (881.28 − 80)
        // / 4 = 200 px wide, and 200 + 40 dp = 240 px high.
        mBizcardWidth = (int) ((WindowUtil.getWindowSize().y * 0.459 - DensityUtils.dp_px(40.0F)) / 4.0);
        mBizcardHeight = mBizcardWidth + DensityUtils.dp_px(20.0F);
    }

    /**
     * 获取屏幕的高度
     */
    private int getHeight() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        return point.y;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.easiio_invitemember_layout, container, false);
        mSearchEditText = (EditText) view.findViewById(R.id.search_edit_text);
        mContactsListview = (ListView) view.findViewById(R.id.contacts_listview);
        mGroupMemberGridView = (GroupMemberGridView) view.findViewById(R.id.group_grid_view);// 添加联系人
        mOSBtn = (Button) view.findViewById(R.id.os_btn);// 公司列表
        mLCBtn = (Button) view.findViewById(R.id.lc_btn);//最近联系
        mSureBtn = (Button) view.findViewById(R.id.invite_member_sure);//确定
        mCancelBtn = (Button) view.findViewById(R.id.addmember_cancel);//取消
        mAddedNumberView = (TextView) view.findViewById(R.id.added_member);

        // The two buttons behave as a pair: exactly one is shown selected, and the company list
        // starts as the selected one.
        mOSBtn.setSelected(true);
        mLCBtn.setSelected(false);
        if (mSelectNumberList == null) {
            mSelectNumberList = new ArrayList<Node>();
        }
        mConferenceContactPhotoAdapter = new ConferenceContactPhotoAdapter(getActivity(), mSelectNumberList, mBizcardWidth, mBizcardHeight);
        mGroupMemberGridView.setAdapter(mConferenceContactPhotoAdapter);
        mGroupMemberGridView.setFocusable(false);
        // Shows the size of any selection kept from an earlier view, or 0 for a new list.
        mAddedNumberView.setText(getString(R.string.added_member, mSelectNumberList.size()));
        // Must load mDatas before setAdapter(null), which shows the whole unfiltered list.
        initDatas();

        setAdapter(null);
        return view;
    }

    /**
     * Matches by contact ID rather than by object, because a node built by an earlier adapter can
     * differ from the clicked one. The break right after remove also ends the for-each loop before
     * the iterator could detect the change.
     */
    private void removeItem(String contactID) {
        for (Node mSelectNumber : mSelectNumberList) {
            if (mSelectNumber.getContactId().equals(contactID)) {
                mSelectNumberList.remove(mSelectNumber);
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
                // Every edit rebuilds the whole adapter. An empty field passes an empty string,
                // which shows the full list.
                setAdapter(s.toString());
            }
        });
        mOSBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InviteMembersFragment.this.mOSBtn.setSelected(true);
                InviteMembersFragment.this.mLCBtn.setSelected(false);
            }
        });
        mLCBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InviteMembersFragment.this.mOSBtn.setSelected(false);
                InviteMembersFragment.this.mLCBtn.setSelected(true);
            }
        });

        mLCBtn.setOnFocusChangeListener(mOnFocusChangeListener);
        mOSBtn.setOnFocusChangeListener(mOnFocusChangeListener);

        mSureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // IDs are collected in the order the contacts were selected.
                ArrayList<String> selectedContacts = new ArrayList<>();
                for (int i = 0; i < mSelectNumberList.size(); i++) {
                    selectedContacts.add(mSelectNumberList.get(i).getContactId());
                }

                Bundle bundle = new Bundle();

                bundle.putStringArrayList(EXTRA_MEMBER_LIST, selectedContacts);

                // Only the confirm path attaches a bundle, so the receiver can tell confirm from
                // cancel by whether EXTRA_MEMBER_LIST is present.
                PBXProxy.getInstance().postEvent(new BackMenuEvent().setBundle(bundle));
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(new BackMenuEvent());
            }
        });
    }

    private void initDatas() {
        // Read once per view creation. Searching filters copies of this list and never reloads it.
        mDatas = CompanyDAO.getCompanyUserList(getActivity(),mUserId,null);
    }

    /**
     * 更新会议名称
     */
    public void updateConfName(String confName, int confType) {
        this.mConfName = confName;
        this.mConfType = confType;
    }

    @Override
    public void getFocus() {
        // The search field may not exist yet if this is called before onCreateView.
        if (mSearchEditText != null) {
            mSearchEditText.requestFocus();
        }
    }

    private void setAdapter(String contact) {
        try {
            // Filters a copy so that mDatas keeps every entry and its isSeleted flags for the next
            // search. If mDatas is null this throws, the catch logs it and clears the adapter, and
            // null is attached below.
            List<CompanyBean> mDatasCopy = new ArrayList<CompanyBean>(mDatas);
            if (!TextUtils.isEmpty(contact)) {
                // Runs backwards so that removing by index never shifts an entry that has not been
                // checked yet. While searching, every type 1 entry is dropped. Any other entry
                // stays only if its name or its contact_id contains the text, and the match is
                // case-sensitive. For example, "12" keeps an entry whose contact_id is "8123" even
                // if its name is "Li".
                for (int i = mDatasCopy.size() - 1; i >= 0; i--) {
                    if(mDatasCopy.get(i).type == 1){
                        mDatasCopy.remove(i);
                    }else if ((TextUtils.isEmpty(mDatasCopy.get(i).name) || !mDatasCopy.get(i).name.contains(contact))
                            && (TextUtils.isEmpty(mDatasCopy.get(i).contact_id) || !mDatasCopy.get(i).contact_id.contains(contact))) {
                        mDatasCopy.remove(i);
                    }
                }
            }
            adapter = new ContactsTreeAdapter<>(mContactsListview, getActivity(), mDatasCopy, 0, mHeight);
            adapter.setOnTreeNodeClickListener(new TreeListViewAdapter.OnTreeNodeClickListener() {

                @Override
                public void onClick(View view, Node node, int position) {
                    // Only leaves of type 0 can be selected. Other nodes skip straight to the flag
                    // update below.
                    if (node.isLeaf() && node.getType() == 0) {
                        // The user's own ID is refused with a toast, and nothing changes.
                        if(mUserId.equals(node.getContactId())){
                            Toast.makeText(getActivity(), getString(R.string.cannot_add_myself), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if(memberInConfList != null) {
                            for (int i = 0; i < memberInConfList.size(); i++) {
                                // Contacts already in the conference are refused the same way, and
                                // the selection is left as it was.
                                if (node.getContactId().equals(memberInConfList.get(i))) {
                                    Toast.makeText(getActivity(), getString(R.string.member_is_inconflist), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                            }
                        }

                        node.isSelected = !node.isSelected;
                        // Updates the check mark on the clicked row directly instead of refreshing
                        // the whole list.
                        view.findViewById(R.id.contact_select_img).setVisibility(node.isSelected ? View.VISIBLE : View.GONE);

                        if (!node.isSelected) {
                            removeItem(node.getContactId());
                        } else {
                            mSelectNumberList.add(node);
                        }

                        mConferenceContactPhotoAdapter.notifyDataSetChanged();
                        mAddedNumberView.setText(getString(R.string.added_member, mSelectNumberList.size()));
                    }
                    // Copies the node's flag onto the mDatas entry whose _id equals the node ID,
                    // so the copy made by the next search starts with the same flags. For a
                    // non-leaf node the flag is copied unchanged.
                    if(mDatas != null) {
                        for (int i = 0; i < mDatas.size(); i++) {
                            if (mDatas.get(i)._id == node.getId()) {
                                mDatas.get(i).isSeleted = node.isSelected;
                                break;
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            LogUtil.e(TAG, "setAdapter failed", e);
            adapter = null;
        }

        // After a failure this attaches null, which clears the list view.
        mContactsListview.setAdapter(adapter);
    }
}
