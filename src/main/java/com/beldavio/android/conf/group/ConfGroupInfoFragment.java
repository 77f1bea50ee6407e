/*
 * Shows and edits the member list of one named conference group. Members arrive as tree nodes in a
 * menu bundle. onCreate turns them into ConferenceMember entries in mConferenceMemberList and,
 * when they are flagged as changed, rewrites the group's stored members in the background.
 * onCreateView inflates the layout and then wires the listeners, in that order, since the
 * listeners use the views. The list adapter, the delete, add-number and navigation handlers and
 * the DAO writes all work on the one mConferenceMemberList, so each in-place change is followed by
 * notifyDataSetChanged.
 */
package com.beldavio.android.conf.group;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.conf.easiio.createconf.AddMembersFragment;
import com.beldavio.android.conf.easiio.createconf.ConferenceMember;
import com.beldavio.android.conf.easiio.createconf.ConferenceMemberListAdapter;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.contact.company.CompanyUser;
import com.beldavio.android.event.ForwardMenuEvent;
import com.beldavio.android.provider.dao.ConfGroupMemberDAO;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.ui.adapter.AddMembersAdapter;
import com.beldavio.android.ui.adapter.EasiioCreateNewConfAdapter;
import com.beldavio.android.util.MenuManager;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.OnProgressDialogCancelListener;
import com.beldavio.android.utils.ToastUtils;
import com.bramerio.tree.bean.Node;

import java.util.ArrayList;

public class ConfGroupInfoFragment extends MenuFragment implements OnKeyDownFragment{


    /**
     * Serves as the fragment key and as the prefix of this fragment's own bundle keys below.
     */
    public static final String TAG = "[EASIIO_CONF]" +
            ConfGroupInfoFragment.class.getSimpleName();

    private String mAdapterKey;
    private View mAddContactsView;

    private ListView mListView;
    private Context mContext;
    private Button mCreateConfBtn;
    private TextView mTitleText;
    private Button mAddNumberBtn;
    private EditText mAddNumberEt;

    private ConferenceMemberListAdapter mConferenceMemberListAdapter;

    private ArrayList<ConferenceMember> mConferenceMemberList;

    /**
     * Read from the current menu bundle in initVariable when the screen is not being returned to
     * from the add-members screen.
     */
    public static final String MEMBERS_NODE_LIST = TAG + "," + "members_node_list";
    public static final String GROUP_NAME = TAG + "," + "group_name";
    public static final String IS_MEMBERS_CHANGE = TAG + "," + "is_members_change";

    private ArrayList<Node> mMemberNodeList;
    private String mGroupName;
    private boolean mIsMemberChange;

    /**
     * Row height passed to the list adapter; initModel sets it to the window height times 0.36
     * divided by 4, so a 1000 px window gives 90 px.
     */
    private int mHeight;
    private String mUserId;

    private Dialog mProcessDialog;
    /**
     * Set by the progress dialog's cancel listener and read once in addNumber before anything is
     * stored.
     */
    private boolean mIsCancelDialog;

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    /**
     * The fragment must be built here, because initVariable reads the adapter key from
     * getArguments() without a null check.
     */
    public static ConfGroupInfoFragment newInstance(String adapterKey){
        ConfGroupInfoFragment fragment = new ConfGroupInfoFragment();

        Bundle args = new Bundle();
        args.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // initModel must run first: the member update started by initVariable uses mContext, which
        // initModel sets.
        initModel(savedInstanceState);
        initVariable();
    }

    private void initModel(Bundle savedInstanceState) {
        mHeight = (int) (WindowUtil.getWindowSize().y * 0.36/ 4);
        mContext = this.getActivity();

        mUserId = AppVariables.getCurrentEasiioId();
    }

    private void initVariable(){

        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
        mConferenceMemberList = new ArrayList<>();

        Bundle bundle = MenuManager.getNextBundle();
        // A next bundle whose adapter key is the add-members adapter's key means the user is
        // coming back from that screen, so its keys are used. Otherwise the current bundle is read
        // with this fragment's keys. If neither bundle is there, the node list stays null and the
        // member list stays empty.
        if(bundle != null && bundle.getString(MenuManager.EXTRA_ADAPTER_KEY, "").equals(AddMembersAdapter.getKey())){

            mMemberNodeList = bundle.getParcelableArrayList(AddMembersFragment.MEMBER_NODE_LIST);
            mIsMemberChange = bundle.getBoolean(AddMembersFragment.IS_MEMBER_CHANGE, false);
            mGroupName = bundle.getString(AddMembersFragment.GROUP_NAME);

            updateMembers(mMemberNodeList, mIsMemberChange);

        } else {

            bundle = MenuManager.getCurrentBundle();

            if(bundle != null){
                mMemberNodeList = bundle.getParcelableArrayList(MEMBERS_NODE_LIST);
                mIsMemberChange = bundle.getBoolean(IS_MEMBERS_CHANGE);
                mGroupName = bundle.getString(GROUP_NAME);
            }

            updateMembers(mMemberNodeList, mIsMemberChange);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // initView must come before initController, which dereferences the views it finds.
        View view = initView(inflater, container);
        initController();

        if(view == null){
            view =  super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }


    private View initView(LayoutInflater inflater, ViewGroup container)
    {
        View view = inflater.inflate(R.layout.call_conf_group_info_layout, container,
                false);

        mListView = (ListView) view.findViewById(R.id.contacts_in_conf_list_view);
        mAddContactsView = view.findViewById(R.id.add_contacts);
        mCreateConfBtn = (Button)view.findViewById(R.id.title_create_conf_button);
        mTitleText = (TextView)view.findViewById(R.id.title_text);
        mAddNumberBtn = (Button)view.findViewById(R.id.add_number_btn);
        mAddNumberEt = (EditText)view.findViewById(R.id.input_number_et);

        return view;
    }

    private void initController(){

        // The adapter is given mConferenceMemberList itself, and the handlers below change that
        // list and then notify the adapter.
        mConferenceMemberListAdapter = new ConferenceMemberListAdapter(mContext, mConferenceMemberList, mHeight);
        mListView.setAdapter(mConferenceMemberListAdapter);

        mTitleText.setText(mGroupName);

        mAddContactsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //进入添加成员界面

                ArrayList<Node> nodeList = bean2Node(mConferenceMemberList);
                // The current members go to the add-members screen as nodes. Its result comes back
                // through the next bundle that initVariable checks.
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(AddMembersFragment.MEMBER_NODE_LIST, nodeList);
                bundle.putString(AddMembersFragment.GROUP_NAME, mGroupName);
                PBXProxy.getInstance().postEvent(new ForwardMenuEvent()
                                .setAdapterKey(AddMembersAdapter.getKey())
                                .setBundle(bundle)
                );
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                //删除联系人者
                DialogUtils.showEasiioAlertDialog(mContext, R.string.delete_conf_member, R.string.delete_member_dialog_content, new DialogUtils.OnClickConfirmButtonListener() {
                    @Override
                    public void onClick() {
                        // The number is read before the entry is removed, because after remove the
                        // position points at a different member. The stored row is then deleted by
                        // group name and that number.
                        String number = mConferenceMemberList.get(position).contact_id;
                        mConferenceMemberList.remove(position);

                        ConfGroupMemberDAO.deleteConfGroupMember(mContext, mGroupName, number);

                        mConferenceMemberListAdapter.notifyDataSetChanged();

                    }
                }, null);

            }
        });

        mAddNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Input is trimmed first, so a blank entry counts as empty. Entering the user's
                // own id is refused before any lookup.
                String number = mAddNumberEt.getEditableText().toString().trim();
                if(TextUtils.isEmpty(number)){
                    Toast.makeText(mContext, mContext.getString(R.string.number_is_empty), Toast.LENGTH_SHORT).show();
                } else if(number.equals(mUserId)){
                    Toast.makeText(mContext, mContext.getString(R.string.cannot_add_myself), Toast.LENGTH_SHORT).show();
                } else {

                    addNumber(number);

                }

            }
        });

        mCreateConfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发起会议
                //进入创建会议界面
                ArrayList<Node> nodeList = bean2Node(mConferenceMemberList);
                Bundle bundle = new Bundle();
                // The keys are literal strings. The conference type is always video, and the group
                // name becomes the conference name.
                bundle.putParcelableArrayList("[EASIIO_CONF]EasiioCreateNewConfFragment,member_node_list", nodeList);
                bundle.putInt("[EASIIO_CONF]EasiioCreateNewConfFragment,conference_type", MediaType.VIDEO.getValue());
                bundle.putString("[EASIIO_CONF]EasiioCreateNewConfFragment,conference_name", mGroupName);
                PBXProxy.getInstance().postEvent(new ForwardMenuEvent()
                                .setAdapterKey(EasiioCreateNewConfAdapter.getKey())
                                .setBundle(bundle)
                );
            }
        });



    }

    /**
     * Runs on the caller's thread. A lookup that returns no user ends with an "invalid number"
     * toast. A store failure shows a long toast and keeps the typed text. Only a successful store
     * changes the visible list.
     */
    private void addNumber(final String number){

        mIsCancelDialog = false;

        mProcessDialog = DialogUtils.showProgressDialog(mContext, R.string.loading_dot, true, new OnProgressDialogCancelListener() {
            @Override
            public void onProgressDialogCancel() {

                mIsCancelDialog = true;
            }
        });

        // A null user means the number is rejected as invalid, and nothing is stored.
        CompanyUser user = CompanyDAO.getCompanyUserByEasiioId(mContext, mUserId, number);

        if(user == null)
        {
            if(mProcessDialog != null)
                mProcessDialog.dismiss();
            Toast.makeText(mContext, mContext.getString(R.string.number_is_invalid), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // 先加入到自定义群组里，添加成功而且没有取消对话框的情况下才加入到列表的视图中
            ConferenceMember member = new ConferenceMember();
            // The stored row keeps only the name, the number and the group name; the other member
            // fields live only in the in-memory list.
            ConfGroupMemberBean bean = new ConfGroupMemberBean();
            bean.setMemberName(user.display_name);
            bean.setMemberNumber(number);
            bean.setGroupName(mGroupName);

            // 如果取消了对话框，返回
            if(mIsCancelDialog){

                if(mProcessDialog != null){
                    if(mProcessDialog.isShowing()){
                        mProcessDialog.dismiss();
                    }
                }

            } else {
                // 如果对话框没有结束，添加没有失败继续
                boolean result = ConfGroupMemberDAO.addConfGroupMember(mContext, bean);

                // On failure the method returns before touching mConferenceMemberList, so the view
                // and the store stay consistent.
                if (!result) {

                    ToastUtils.showToast(R.string.call_conf_group_add_member_failed_text, Toast.LENGTH_LONG);

                    if(mProcessDialog != null){
                        if(mProcessDialog.isShowing()){
                            mProcessDialog.dismiss();
                        }
                    }

                    return;
                }

                // Ids and image come from the looked-up user, while contact_id is the typed
                // number. That matches the number saved in the bean and later used by delete.
                member.id = user.contact_id;
                member.parent_id = user.parent_id;
                member.group_id = user.group_id;
                member.contact_id = number;
                member.display_name = user.display_name;
                member.head_image = user.head_image;

                mConferenceMemberList.add(member);

                if(mProcessDialog != null){
                    if(mProcessDialog.isShowing()){
                        mProcessDialog.dismiss();
                    }
                }

                // The input field is cleared only after a successful add.
                mAddNumberEt.setText("");

                mConferenceMemberListAdapter.notifyDataSetChanged();

            }
        }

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
        // The adapter exists only once onCreateView has run, hence the null check.
        if(mConferenceMemberListAdapter != null)
            mConferenceMemberListAdapter.destroy();
    }


    /***
     * 更新成员列表
     * @param list
     */
    private void updateMembers(ArrayList<Node> list, boolean isChange){
        // The in-memory list is always replaced first. When isChange is true, a copy taken on this
        // thread is handed to the background task, so later UI edits to mConferenceMemberList do
        // not affect what it writes. The task deletes all stored members of the group and then
        // adds each member again. Failures of single adds are ignored, and the task is not
        // awaited.
        updateMembers(list);
        if(isChange){
            final ArrayList<ConferenceMember> members = new ArrayList<>(mConferenceMemberList);
            new AsyncTask<Void, Void, Void>(){
                @Override
                protected Void doInBackground(Void... params) {
                    ConfGroupMemberDAO.deleteGroupMemberList(mContext, mGroupName);
                    for (ConferenceMember member : members) {

                        ConfGroupMemberBean bean = new ConfGroupMemberBean();
                        bean.setMemberName(member.display_name);
                        bean.setMemberNumber(member.contact_id);
                        bean.setGroupName(mGroupName);

                        ConfGroupMemberDAO.addConfGroupMember(mContext, bean);
                    }

                    return null;
                }
            }.execute();
        }
    }

    private void updateMembers(ArrayList<Node> list){
        // A null list leaves the current members untouched. A non-null list, even an empty one,
        // replaces them in node order.
        if(list != null){

            mConferenceMemberList.clear();

            ConferenceMember member;

            for(Node node : list){

                member = new ConferenceMember();

                member.id = node.getId();
                member.parent_id = node.getpId();
                member.group_id = node.getgId();
                member.contact_id = node.getContactId();
                member.display_name = node.getName();
                member.head_image = node.gethImage();

                mConferenceMemberList.add(member);

            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event unconsumed.
        return false;
    }

    @Override
    public void getFocus() {
        // The button is null until the view has been created.
        if(mCreateConfBtn != null)
            mCreateConfBtn.requestFocus();
    }

    /**
     * Converts each member back into a node, keeping list order; an empty list gives an empty
     * result. The fifth argument is always 0 and the last always true.
     */
    public ArrayList<Node> bean2Node(ArrayList<ConferenceMember> beanList){
        ArrayList<Node> nodeList = new ArrayList<>();

        Node node;

        for(ConferenceMember bean : beanList){
            node = new Node(bean.id, bean.parent_id, bean.display_name, bean.contact_id, 0,
                    bean.group_id, bean.head_image, true);

            nodeList.add(node);
        }

        return nodeList;

    }
}
