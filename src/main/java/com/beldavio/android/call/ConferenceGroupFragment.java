/*
 * Lists conference groups and lets the user add a group, open a group's members, or go to the
 * new-conference screen. Group names load asynchronously from ConfGroupDAO into mGroupList, which
 * the adapter reads directly, so each change is followed by refreshData. A new group's name
 * travels from the dialog's confirm button through mHandler to newGroup, which saves it and adds
 * it to the list. Opening a group shows a progress dialog and starts a member query. Its callback
 * turns members into tree Nodes and posts a ForwardMenuEvent to the group-info screen, but only if
 * this is still the latest query and the dialog was not cancelled.
 */
package com.beldavio.android.call;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.conf.group.ConfGroupBean;
import com.beldavio.android.conf.group.ConfGroupMemberBean;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.contact.company.CompanyUser;
import com.beldavio.android.event.ForwardMenuEvent;
import com.beldavio.android.provider.dao.ConfGroupDAO;
import com.beldavio.android.provider.dao.ConfGroupMemberDAO;
import com.beldavio.android.provider.dao.IAsynQueryCallback;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.ui.adapter.ConfGroupInfoAdapter;
import com.beldavio.android.ui.adapter.EasiioCreateNewConfAdapter;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.HandlerUtil;
import com.beldavio.android.utils.OnProgressDialogCancelListener;
import com.beldavio.android.utils.ToastUtils;
import com.bramerio.tree.bean.Node;

import java.util.ArrayList;
import java.util.List;

public class ConferenceGroupFragment extends MenuFragment implements OnKeyDownFragment{
    private static final String TAG = "[DEBUG]" + ConferenceGroupFragment.class.getSimpleName();
    /**
     * Handler message code; handleMessage turns it into a call to newGroup with msg.obj as the
     * name.
     */
    private static final int NEW_CONF_GROUP = 1;
    public static int mCurrentPage = 0;
    private Context mContext;
    private View rootView;
    private View mNewGroupButton;
    private View mNewConfButton;
    private ListView mConfGroupListview;
    private int mItemHeight;
    private ConfGroupListAdapter mAdapter;
    private List<ConfGroupBean> mGroupList;
    private Dialog mProcessDialog;
    /**
     * Set when the progress dialog is cancelled by the user or dismissed here. Set back to false
     * whenever showDialog shows the dialog, so a pending member result is acted on only while the
     * dialog stays up.
     */
    private boolean mIsCancelDialog;
    /**
     * Incremented on each member query. A callback whose captured id no longer matches belongs to
     * an older query and is ignored.
     */
    private int mMemberQueryId;
    /**
     * Collects member numbers that matched no company user in bean2Node. It is created lazily and,
     * in this class, only ever added to.
     */
    private List<String> mInvalidMember;
    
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
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initModel(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = initView(inflater, container);
        // bindView must come before loadData: it creates mGroupList and mAdapter, which the load
        // callback appends to and refreshes.
        bindView();
        loadData();
        
        return rootView == null ? super.onCreateView(inflater, container, savedInstanceState) : rootView;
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
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    private void initModel(Bundle savedInstanceState) {
        mContext = getActivity();
        
        //计算listview中每个item的高度
        mItemHeight = (int) (WindowUtil.getWindowSize().y * 0.528) / 5;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.call_conf_group_layout, container, false);

        mNewGroupButton = contentView.findViewById(R.id.new_conf_group_button);
        mNewConfButton = contentView.findViewById(R.id.new_conf_button);
        mConfGroupListview = (ListView) contentView.findViewById(R.id.conf_group_list_view);

        return contentView;
    }
    
    private void bindView() {
        // This list is handed to the adapter by reference, so adding to it and calling refreshData
        // is what updates the visible list.
        mGroupList = new ArrayList<ConfGroupBean>();
        mAdapter = new ConfGroupListAdapter(mGroupList);
        mConfGroupListview.setAdapter(mAdapter);
        
        mNewGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNewGroupEditDialog();
            }
        });
        
        mConfGroupListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mGroupList directly; this works because the adapter's rows
                // map one-to-one onto this same list.
                String groupName = mGroupList.get(position).getGroupName();
                showConfCroupInfo(groupName);
            }
            
        });
        
        mNewConfButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PBXProxy.getInstance().postEvent(new ForwardMenuEvent().setAdapterKey(EasiioCreateNewConfAdapter.getKey()));
            }
        });
    }
    
    private void loadData() {
        // Results are appended rather than replacing the list, so each call adds the returned
        // groups after whatever is already there. A null result changes nothing.
        ConfGroupDAO.getConfGroupList(mContext, new IAsynQueryCallback<ConfGroupBean>() {

            @Override
            public void onQueryComplete(List<ConfGroupBean> beanList) {
                if (beanList != null) {
                    mGroupList.addAll(beanList);
                    refreshData();
                }
            }
        });
    }
    
    private void showConfCroupInfo(String groupName) {
        showDialog();
        final String group = groupName;
        // Captures the incremented id so the callback can tell whether a newer click has started
        // another query in the meantime. For example, with clicks on group A and then group B,
        // only B's callback (id 2) will act.
        final int queryId = ++mMemberQueryId;
        ConfGroupMemberDAO.getConfGroupMemberList(mContext, groupName, 
                new IAsynQueryCallback<ConfGroupMemberBean>() {

            @Override
            public void onQueryComplete(List<ConfGroupMemberBean> beanList) {
                // Results are dropped if the user cancelled the dialog or a later query superseded
                // this one. A null result just closes the dialog without moving on.
                if (!mIsCancelDialog && queryId == mMemberQueryId) {
                    if (beanList == null) {
                        dismissDialog();
                    } else {
                        ArrayList<Node> nodeList = bean2Node(beanList);
                        dismissDialog();
                        
                        Bundle bundle = new Bundle();
                        // These keys carry the member nodes, the group name and an
                        // unchanged-members flag to the screen opened through
                        // ConfGroupInfoAdapter.
                        bundle.putParcelableArrayList("[EASIIO_CONF]ConfGroupInfoFragment,members_node_list", nodeList);
                        bundle.putString("[EASIIO_CONF]ConfGroupInfoFragment,group_name", group);
                        bundle.putBoolean("[EASIIO_CONF]ConfGroupInfoFragment,is_members_change", false);
                        
                        PBXProxy.getInstance().postEvent(new ForwardMenuEvent()
                                .setAdapterKey(ConfGroupInfoAdapter.getKey()).setBundle(bundle));
                    }
                }
            }
            
        });
    }
    
    /**
     * Returns null for null input. Otherwise each member number is looked up as a company user for
     * the current account. Members with no match are skipped and their numbers are recorded in
     * mInvalidMember, so the result can be shorter than the input.
     */
    private ArrayList<Node> bean2Node(List<ConfGroupMemberBean> beanList) {
        ArrayList<Node> result = null;
        if (beanList == null) {
            result = null;
        } else {
            result = new ArrayList<Node>();
            
            String userId = AppVariables.getCurrentEasiioId();
            for (ConfGroupMemberBean bean : beanList) {
                CompanyUser currentUser = CompanyDAO.getCompanyUserByEasiioId(
                        mContext, userId, bean.getMemberNumber());
                //筛选出无效号码
                if(currentUser == null) {
                    if(mInvalidMember == null)
                        mInvalidMember = new ArrayList<String>();
                    mInvalidMember.add(bean.getMemberNumber());
                    continue;
                }
                
                // The node takes its ids, name, group and image from the company user, and its
                // number from the group member record.
                Node node = new Node(currentUser.contact_id, currentUser.parent_id,
                        currentUser.display_name, bean.getMemberNumber(), 0, currentUser.group_id,
                        currentUser.head_image, true);
                result.add(node);
            }
        }
        
        return result;
    }
    
    /**
     * The confirm listener does not create the group itself. It hands the typed text to mHandler,
     * so newGroup runs later in handleMessage. Cancel does nothing beyond what DialogUtils does.
     */
    private void showNewGroupEditDialog() {
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.call_conf_group_new_edit_dialog, null);
        final EditText groupNameText = (EditText) customView.findViewById(R.id.new_group_edit_text);
        
        DialogUtils.showEasiioAlertDialog(getActivity(), R.string.call_conference_group_new_group, customView, 
                new DialogUtils.OnClickConfirmButtonListener() {

                    @Override
                    public void onClick() {
                        HandlerUtil.sendMessage(mHandler, NEW_CONF_GROUP, groupNameText.getText().toString());
                    }
            
        }, new DialogUtils.OnClickCancelButtonListener() {

            @Override
            public void onClick() {
            }
            
        });
    }
    
    /**
     * Empty names are ignored silently. The list and view change only when
     * ConfGroupDAO.addConfGroup reports success; on failure a long toast is shown and the list
     * stays unchanged.
     */
    private void newGroup(String groupName) {
        if(!TextUtils.isEmpty(groupName)) {
            boolean result = ConfGroupDAO.addConfGroup(mContext, groupName);
            if(!result) {
                ToastUtils.showToast(R.string.call_conf_group_create_failed_text, Toast.LENGTH_LONG);
            } else {
                mGroupList.add(new ConfGroupBean(groupName));
                refreshData();
            }
        }
    }
    
    private class ConfGroupListAdapter extends BaseAdapter {

        /**
         * Holds the same list object that the fragment's mGroupList field refers to; the matching
         * name only shadows that outer field inside the adapter.
         */
        private List<ConfGroupBean> mGroupList; 
        
        public ConfGroupListAdapter(List<ConfGroupBean> groupList) {
            mGroupList = groupList;
        }
        
        @Override
        public int getCount() {
            return mGroupList == null ? 0 : mGroupList.size();
        }

        @Override
        public Object getItem(int i) {
            return mGroupList == null ? null : mGroupList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            ViewHolder mHolder = null;
            if(v == null) {
                mHolder = new ViewHolder();
                
                // Uses the same row-recycling pattern as the conference list. Each new row is
                // forced to mItemHeight; only the group name is set per position, and the photo
                // view is left as inflated.
                v = LayoutInflater.from(getActivity()).inflate(R.layout.call_conf_group_list_item_layout, null);
                mHolder.groupPhoto = (ImageView) v.findViewById(R.id.item_group_photo);
                mHolder.groupName = (TextView) v.findViewById(R.id.item_group_name);
                
                mHolder.layoutView = (ViewGroup) v.findViewById(R.id.content_layout);
                AbsListView.LayoutParams p = new AbsListView.LayoutParams ( 
                        ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
                mHolder.layoutView.setLayoutParams(p);
                
                v.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) v.getTag();
            }
            
            mHolder.groupName.setText(mGroupList.get(position).getGroupName());
            
            return v;
        }

    }

    private class ViewHolder {
        private ImageView groupPhoto;
        private TextView groupName;
        
        private ViewGroup layoutView;
    }
    
    /**
     * A Handler built with no Looper argument binds to the thread that creates this fragment, so
     * newGroup runs on that thread's message queue.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NEW_CONF_GROUP :
                    newGroup((String) msg.obj);
                    break;
                default : 
                    break;
            }
        }
        
    };
    
    /**
     * The guard skips the refresh when called before bindView has created the adapter.
     */
    private void refreshData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }        
    }

    @Override
    public void getFocus() {
        //获取焦点
        if(mNewGroupButton != null) {
            mNewGroupButton.requestFocus();
        }
    }
    
    /**
     * 显示进度条
     */
    public void showDialog() {
        // The first call creates the dialog through DialogUtils, with a cancel listener that marks
        // mIsCancelDialog. Later calls reuse it and only re-show it if it is hidden. Each path
        // clears the cancel flag before the new query's result can arrive.
        if(mProcessDialog == null) {
            mIsCancelDialog = false;
            mProcessDialog = DialogUtils.showProgressDialog(mContext, R.string.loading_dot,
                    true, new OnProgressDialogCancelListener() {
                        @Override
                        public void onProgressDialogCancel() {
                            mIsCancelDialog = true;
                        }
                    });
        } else if(!mProcessDialog.isShowing()){
            mIsCancelDialog = false;
            mProcessDialog.show();
        }
    }
    
    /**
     * 进度条消失
     */
    public void dismissDialog() {
        // Marking the flag as cancelled after dismissing makes any result still pending for the
        // current query id be ignored.
        if(mProcessDialog != null && mProcessDialog.isShowing()) {
            mProcessDialog.dismiss();
            mIsCancelDialog = true;
        }
    }
}
