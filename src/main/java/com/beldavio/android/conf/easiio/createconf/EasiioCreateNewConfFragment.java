/*
 * Builds a new conference from a member list, a title and an audio or video choice, then
 * provisions and registers it with the server. Members arrive from a navigation bundle or are
 * added by typing a number that must match a company user, and a row is removed by tapping it.
 * Starting runs a chain of callbacks: a provisioning request, then a create request built from
 * that reply plus locally generated ids, then local saving of the conference and a re-resolved
 * member list, then a member upload, and finally the host ConfListener's onStartConf with the
 * group id. The progress dialog and the mIsCancelDialog flag are shared across these steps.
 * Leaving goes through a confirm dialog that posts a BackMenuEvent.
 */
package com.beldavio.android.conf.easiio.createconf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.widget.Toast;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.R;
import com.beldavio.android.api.ConferenceNewAPI;
import com.beldavio.android.api.IResponseListener2;
import com.beldavio.android.conf.ConfDAO;
import com.beldavio.android.conf.ConferenceBean;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.contact.company.CompanyUser;
import com.beldavio.android.event.BackMenuEvent;
import com.beldavio.android.event.ForwardMenuEvent;
import com.beldavio.android.event.MakeCallEvent;
import com.beldavio.android.listener.ConfListener;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.ui.adapter.AddMembersAdapter;
import com.beldavio.android.util.MenuManager;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.OnProgressDialogCancelListener;
import com.bramerio.tree.bean.Node;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class EasiioCreateNewConfFragment extends MenuFragment implements OnKeyDownFragment {
    /**
     * Serves as the key returned by getKey and getFragmentKey, and as the log tag.
     */
    public static final String TAG = "[EASIIO_CONF]EasiioCreateNewConfFragment";
    /**
     * Keys for this page's own data in MenuManager's current bundle. initVariable reads them when
     * the next bundle does not come from the add-members page, and CONF_TYPE defaults to 1 there.
     */
    public static final String MEMBER_NODE_LIST = "[EASIIO_CONF]EasiioCreateNewConfFragment,member_node_list";
    public static final String CONF_NAME = "[EASIIO_CONF]EasiioCreateNewConfFragment,conference_name";
    public static final String CONF_TYPE = "[EASIIO_CONF]EasiioCreateNewConfFragment,conference_type";
    public static String getKey() {
        return TAG;
    }
    private String mAdapterKey;
    private Dialog mProcessDialog;

    public EasiioCreateNewConfFragment() {
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    /**
     * Stores the key under EXTRA_FRAGMENT_ADAPTER_KEY, which initVariable reads back through
     * getArguments.
     */
    public static EasiioCreateNewConfFragment newInstance(String key) {
        EasiioCreateNewConfFragment fragment = new EasiioCreateNewConfFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_FRAGMENT_ADAPTER_KEY", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    private ListView mListView;

    private View mAddContactsView;

    private Button mStartConfBtn;

    private String mConfName;

    private int mConfType;

    private String mUserId;

    private Context mContext;

    /**
     * Members shown in the list. The same list object is handed to the adapter in initController,
     * and removals and additions here are followed by notifyDataSetChanged.
     */
    private ArrayList<ConferenceMember> mConferenceMemberList;

    /**
     * Members re-resolved from the company directory plus the host. It is built only after the
     * create request answers, and is then saved and uploaded.
     */
    private ArrayList<ConferenceMember> mPostConferenceMemberList;

    private ConferenceMemberListAdapter mConferenceMemberListAdapter;

    private EditText mTitleConfView;

    /**
     * Filled in handleConferenceProvisionResponse and read again when the create request answers,
     * so it must be set before that later callback runs.
     */
    private ConferenceBean mConferenceBean;


    /**
     * Per-row height handed to the list adapter: 36% of the window height split four ways. For
     * example, a window 1920 high gives 1920 * 0.36 / 4 = 172.8, which the int cast truncates to
     * 172.
     */
    private int mHeight;

    private View mConfTypeVideoView;

    private View mConfTypeCallView;

    /**
     * True for a video conference. It decides the provisioning request, the type passed to the
     * add-members page, each TimerTask's media type and the saved bean's is_video_conf.
     */
    private boolean isVideoConf;

    private Button mCancelConfBtn;

    private Button mAddNumberBtn;

    private EditText mAddNumberEt;

    /**
     * Set when the user cancels the progress dialog opened by addNumber, and cleared only when
     * addNumber starts. While it is set, the provisioning and create responses return without
     * acting.
     */
    private boolean mIsCancelDialog;

    /**
     * The attaching activity, cast in onAttach. It receives the new group_uuid through onStartConf
     * at the end of the creation chain.
     */
    private ConfListener mOnCreateConfListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ConfListener, or this cast throws ClassCastException.
        mOnCreateConfListener = (ConfListener) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initModel runs first so that mContext and mUserId exist. initVariable then fills the
        // member list that initController later gives to the adapter.
        initModel(savedInstanceState);
        initVariable();
    }

    private void initModel(Bundle savedInstanceState) {
        mHeight = (int) (WindowUtil.getWindowSize().y * 0.36 / 4);
        mContext = getActivity();
        // This id blocks users from adding their own number, and it becomes the conference's host
        // id.
        mUserId = AppVariables.getCurrentEasiioId();
    }

    private void initVariable() {
        Bundle arguments = getArguments();
        mAdapterKey = arguments.getString("EXTRA_FRAGMENT_ADAPTER_KEY");
        mConferenceMemberList = new ArrayList<ConferenceMember>();
        // On return from the add-members page, the next bundle carries the edited selection, title
        // and type under AddMembersFragment's keys. Otherwise this page's own keys in the current
        // bundle are used. With neither bundle, the list stays empty, the name stays null and the
        // type stays 0.
        Bundle bundle = MenuManager.getNextBundle();
        if (bundle != null && bundle.getString(MenuManager.EXTRA_ADAPTER_KEY, "").equals(AddMembersAdapter.getKey())) {
            ArrayList<Node> list = bundle.getParcelableArrayList(AddMembersFragment.MEMBER_NODE_LIST);
            updateMembers(list);
            mConfName = bundle.getString(AddMembersFragment.GROUP_NAME, "");
            // The default of 1 is treated as video by updateConfName.
            mConfType = bundle.getInt(AddMembersFragment.CONF_TYPE, 1);
        } else {
            bundle = MenuManager.getCurrentBundle();
            if (bundle != null) {
                ArrayList<Node> list = bundle.getParcelableArrayList(MEMBER_NODE_LIST);
                updateMembers(list);
                mConfName = bundle.getString(CONF_NAME, "");
                mConfType = bundle.getInt(CONF_TYPE, 1);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initController attaches listeners to the views that initView looks up, so the two must
        // run in this order.
        View view = initView(inflater, container);
        initController();
        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.easiio_create_conf_layout, container, false);
        mListView = (ListView) view.findViewById(R.id.contacts_in_conf_list_view);
        mAddContactsView = view.findViewById(R.id.add_contacts);
        mStartConfBtn = (Button) view.findViewById(R.id.start_conf_button);
        mCancelConfBtn = (Button) view.findViewById(R.id.cancel_create_button);
        mTitleConfView = (EditText) view.findViewById(R.id.create_conf_title);
        mConfTypeVideoView = view.findViewById(R.id.create_video_conf_button);
        mConfTypeCallView = view.findViewById(R.id.create_call_conf_button);
        mAddNumberBtn = (Button) view.findViewById(R.id.add_number_btn);
        mAddNumberEt = (EditText) view.findViewById(R.id.input_number_et);
        return view;
    }

    /**
     * Set once the user confirms leaving, so onKeyDown stops intercepting Back and lets the next
     * press pass through.
     */
    private boolean isExitCreateConf = false;

    private void initController() {
        mConferenceMemberListAdapter = new ConferenceMemberListAdapter(mContext, mConferenceMemberList, mHeight);
        mListView.setAdapter(mConferenceMemberListAdapter);
        mAddContactsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the add-members page with the current members pre-selected
                ArrayList<Node> list = new ArrayList<Node>();
                // Each member becomes a pre-checked Node. The current title and type go along with
                // the list, so they survive the round trip and come back through initVariable.
                for (ConferenceMember member : mConferenceMemberList) {
                    Node node = new Node(member.id, member.parent_id, member.display_name, member.contact_id, 0, member.group_id, member.head_image, true);
                    list.add(node);
                }
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(AddMembersFragment.MEMBER_NODE_LIST, list);
                bundle.putString(AddMembersFragment.GROUP_NAME, mTitleConfView.getText().toString());
                bundle.putInt(AddMembersFragment.CONF_TYPE, isVideoConf ? MediaType.VIDEO.getValue() : MediaType.AUDIO.getValue());
                PBXProxy.getInstance().postEvent(new ForwardMenuEvent().setAdapterKey(AddMembersAdapter.getKey()).setBundle(bundle));
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The tapped position is captured here, and the row is removed only after the user
                // confirms the dialog.
                DialogUtils.showEasiioAlertDialog(mContext, R.string.delete_conf_member, R.string.delete_member_dialog_content, new DialogUtils.OnClickConfirmButtonListener() {
                    @Override
                    public void onClick() {
                        mConferenceMemberList.remove(position);

                        mConferenceMemberListAdapter.notifyDataSetChanged();
                    }
                }, null);
            }
        });
        mStartConfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A title made only of whitespace counts as empty. The member list must also be
                // non-empty before the provisioning request, which carries isVideoConf, is sent.
                if (mTitleConfView.getText().toString().trim().length() < 1) {
                    DialogUtils.showEasiioAlertDialog(mContext, R.string.invalid_name, R.string.empty_conference_name_msg);
                } else if (mConferenceMemberList != null && mConferenceMemberList.size() > 0) {
                    ConferenceNewAPI.getConferenceProvision(mContext, isVideoConf, new ConferenceNewAPI.OnConferenceGetProvisionListener() {
                        @Override
                        public void onConferenceGetProvisionResponse(String response) {
                            // The reply arrives asynchronously and continues the creation chain in
                            // handleConferenceProvisionResponse.
                            handleConferenceProvisionResponse(response);
                        }
                    });
                } else {
                    DialogUtils.showEasiioAlertDialog(mContext, R.string.invalid_conference_members_title, R.string.invalid_conference_members_msg);
                }
            }
        });
        mCancelConfBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showEasiioAlertDialog(mContext, R.string.cancel_create_conference_title, R.string.cancel_create_conference_message, new DialogUtils.OnClickConfirmButtonListener() {
                    @Override
                    public void onClick() {
                        onBackEvent();
                    }
                }, null);
            }
        });

        mConfTypeVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two type views keep a single selected view that matches isVideoConf.
                isVideoConf = true;
                mConfTypeVideoView.setSelected(true);
                mConfTypeCallView.setSelected(false);
            }
        });

        mConfTypeCallView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVideoConf = false;
                mConfTypeCallView.setSelected(true);
                mConfTypeVideoView.setSelected(false);
            }
        });

        mAddNumberBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed number is rejected when it is empty or equal to the user's own id,
                // before any directory lookup.
                String number = mAddNumberEt.getEditableText().toString().trim();
                if(TextUtils.isEmpty(number)){
                    Toast.makeText(mContext,mContext.getString(R.string.number_is_empty),Toast.LENGTH_SHORT).show();
                }else if (number.equals(mUserId)) {
                    Toast.makeText(mContext,mContext.getString(R.string.cannot_add_myself),Toast.LENGTH_SHORT).show();
                } else {
                    addNumber(number);
                }
            }
        });


        // Applies the title and type loaded in initVariable, now that the views exist.
        updateConfName(mConfName, mConfType);
    }

    /**
     * Resolves a typed number to a company user and appends it as a member. The lookup runs
     * inline, between showing and dismissing the cancelable progress dialog. If the user cancelled
     * the dialog in the meantime, the resolved member is dropped. An unknown number only shows a
     * toast and leaves the input as typed.
     */
    private void addNumber(String number){
        mIsCancelDialog = false;
        mProcessDialog = DialogUtils.showProgressDialog(mContext,R.string.loading_dot, true, new OnProgressDialogCancelListener() {
            @Override
            public void onProgressDialogCancel() {
                mIsCancelDialog = true;
            }
        });
        CompanyUser companyUser = CompanyDAO.getCompanyUserByEasiioId(mContext,mUserId,number);
        if(companyUser == null){
            if (mProcessDialog != null) {
                mProcessDialog.dismiss();
            }
            Toast.makeText(mContext,mContext.getString(R.string.number_is_invalid),Toast.LENGTH_SHORT).show();
        }else{
            ConferenceMember member = new ConferenceMember();
            // The member id takes the company user's contact_id, while contact_id holds the typed
            // number. The later re-resolution step looks users up by this id.
            member.id = companyUser.contact_id;
            member.parent_id = companyUser.parent_id;
            member.group_id = companyUser.group_id;
            member.contact_id = number;
            member.display_name = companyUser.display_name;
            member.head_image = companyUser.head_image;
            if(mIsCancelDialog){
                if (mProcessDialog != null) {
                    mProcessDialog.dismiss();
                }
            }else{
                mConferenceMemberList.add(member);
                if (mProcessDialog != null) {
                    mProcessDialog.dismiss();
                }
                // The input is cleared only after a successful add, so a rejected number stays in
                // the field for editing.
                mAddNumberEt.setText("");
                mConferenceMemberListAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Timer runs its tasks on its own background thread, so the call events are posted off the
     * main thread. The member at index i is called after i * 2000 ms, so the third member is
     * called at 4000 ms. Each task reads isVideoConf when it fires, not when it is scheduled.
     */
    private void startToCreateNewConference() {
        // Call each member, two seconds apart
        Timer timer = new Timer();
        for (int i = 0; i < mConferenceMemberList.size(); i++) {
            final ConferenceMember member = mConferenceMemberList.get(i);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PBXProxy.getInstance().postEvent(new MakeCallEvent(member.contact_id, isVideoConf?MediaType.VIDEO:MediaType.AUDIO));
                }
            }, i * 2000);
        }
    }

    /**
     * Second step of the chain. It parses the provisioning JSON, and when that holds a conference
     * object with non-empty dialin_number, host_access and guest_access, it builds mConferenceBean
     * and sends the create request. Each failure path dismisses the progress dialog and shows the
     * same failure alert. A missing name is allowed and becomes an empty server name.
     */
    private void handleConferenceProvisionResponse(String response) {
        if (mIsCancelDialog) {
            return;
        }
        if (TextUtils.isEmpty(response)) {
            if (mProcessDialog != null) {
                mProcessDialog.dismiss();
            }
            DialogUtils.showEasiioAlertDialog(mContext, R.string.create_new_conference_failed_title, R.string.create_new_conference_failed_msg);
        } else {
            // The title is read at response time rather than at button press, so edits made while
            // waiting are used.
            String name = mTitleConfView.getEditableText().toString();
            try {
                mConferenceBean = new ConferenceBean();
                // Malformed JSON throws here, and the catch below shows the failure alert.
                JSONObject object = new JSONObject(response);
                JSONObject conferenceJson = null;
                if (object.has("conference")) {
                    conferenceJson = object.getJSONObject("conference");
                }
                if (conferenceJson == null) {
                    MarketLog.e(TAG, "onConferenceGetProvisionResponse failed conference json is null.");
                    if (mProcessDialog != null) {
                        mProcessDialog.dismiss();
                    }
                    DialogUtils.showEasiioAlertDialog(mContext, R.string.create_new_conference_failed_title, R.string.create_new_conference_failed_msg);
                } else {
                    String server_name = "";
                    if (conferenceJson.has("name")) {
                        server_name = conferenceJson.getString("name");
                    }
                    String dialinNumber = "";
                    if (conferenceJson.has("dialin_number")) {
                        dialinNumber = conferenceJson.getString("dialin_number");
                    }
                    String host_access = "";
                    if (conferenceJson.has("host_access")) {
                        host_access = conferenceJson.getString("host_access");
                    }
                    String guest_access = "";
                    if (conferenceJson.has("guest_access")) {
                        guest_access = conferenceJson.getString("guest_access");
                    }
                    if (TextUtils.isEmpty(dialinNumber) || TextUtils.isEmpty(host_access) || TextUtils.isEmpty(guest_access)) {
                        MarketLog.e(TAG, "onConferenceGetProvisionResponse dialin or host or guest access is null.");
                        if (mProcessDialog != null) {
                            mProcessDialog.dismiss();
                        }
                        DialogUtils.showEasiioAlertDialog(mContext, R.string.create_new_conference_failed_title, R.string.create_new_conference_failed_msg);
                    } else {
                        mConferenceBean.host_user_id = String.valueOf(mUserId);
                        mConferenceBean.dialin_number = dialinNumber;
                        mConferenceBean.conf_name = name;
                        String conf_id = "";
                        // Nine independent digits from 0 to 9, so the id always has nine
                        // characters and may start with zero; draws of 0, 7 and 3 first give an id
                        // beginning "073".
                        Random ran=new Random();
                        for(int i=0;i<9;i++){
                            int ranint=ran.nextInt(10);
                            String ranstr=String.valueOf(ranint);
                            conf_id = conf_id + ranstr;
                        }
                        mConferenceBean.conf_id = conf_id;
                        mConferenceBean.server_conf_name = server_name;
                        mConferenceBean.host_access = host_access;
                        mConferenceBean.guest_access = guest_access;
                        // group_uuid is 16 random lowercase letters. It later keys the saved
                        // member list, the member upload and onStartConf.
                        mConferenceBean.group_uuid = getRadomString(16);
                        // Marks the conference as a single, non-recurring, non-group-chat meeting.
                        mConferenceBean.type = "one_time";
                        mConferenceBean.password = getRadomString(8);
                        mConferenceBean.recurring = 0;
                        mConferenceBean.is_group_chat = false;
                        mConferenceBean.is_video_conf = isVideoConf;

                        // 创建会议，传递confId和host等
                        ConferenceNewAPI.createNewConference(mContext, mConferenceBean, new ConferenceNewAPI.OnCreateNewConferenceListener() {
                            @Override
                            public void onCreateNewConferenceResponse(String response) {
                                onConferenceCreateNewConferenceResponse(response);
                            }
                        });
                    }
                }
            } catch (Exception e) {
                MarketLog.e(TAG, "onConferenceGetProvisionResponse failed, e : " + e.toString());
                if (mProcessDialog != null) {
                    mProcessDialog.dismiss();
                }
                DialogUtils.showEasiioAlertDialog(mContext, R.string.create_new_conference_failed_title, R.string.create_new_conference_failed_msg);
            }
        }
    }

    /**
     * Draws count characters, each picked uniformly from the 26 lowercase letters with
     * SecureRandom. A count of 0 returns an empty string, and a count of 8 gives an eight-letter
     * password.
     */
    private String getRadomString(int count) {
        String s = "abcdefghijklmnopqrstuvwxyz";
        SecureRandom random = new SecureRandom();
        StringBuffer stringBuffer = new StringBuffer();

        for (int i = 0; i < count; i++) {
            int number = random.nextInt(s.length());
            stringBuffer.append(s.charAt(number));
        }
        return stringBuffer.toString();
    }

    /**
     * Third step of the chain. When the create request answers, it saves the conference, rebuilds
     * the member list from the company directory, saves that list under group_uuid and uploads it.
     * The upload callback ends the flow.
     */
    private void onConferenceCreateNewConferenceResponse(String response) {
        DevLog.d(TAG, "onConferenceCreateNewConferenceResponse response = " + response);

        if (mIsCancelDialog) {
            return;
        }

        // An empty reply and a missing bean both end in the failure alert, because the saves below
        // need the bean's group_uuid.
        if (TextUtils.isEmpty(response) || mConferenceBean == null) {
            if (mProcessDialog != null) {
                mProcessDialog.dismiss();
            }
            DialogUtils.showEasiioAlertDialog(mContext, R.string.create_new_conference_failed_title, R.string.create_new_conference_failed_msg);
        } else {
            if (mConferenceMemberList == null) {
                mConferenceMemberList = new ArrayList<ConferenceMember>();
            }
            // The conference and its members are saved locally before the upload is attempted.
            ConfDAO.saveConference(mContext, mConferenceBean);
            // The host is looked up by the user's own id. When no match is found, the host entry
            // carries only easiio_id.
            CompanyUser hostUser = CompanyDAO.getCompanyUserByEasiioId(mContext,mUserId,mUserId);

            ConferenceMember mHostMember = new ConferenceMember();
            if(hostUser != null){
                mHostMember.display_name = hostUser.display_name;
                mHostMember.easiio_id = hostUser.contact_easiio_id;
                mHostMember.head_image = hostUser.head_image;
            }else{
                mHostMember.easiio_id = mUserId;
            }

            mPostConferenceMemberList = new ArrayList<>();
            // Each shown member is looked up again by its id. A member with no matching company
            // user is left out of the posted list. The copies carry easiio_id, name and image
            // rather than the ids held in the shown list.
            for(ConferenceMember member : mConferenceMemberList){
                if(member!=null){
                    ConferenceMember newMember = new ConferenceMember();
                    CompanyUser companyUser = CompanyDAO.getCompanyUserByContactId(mContext,mUserId,String.valueOf(member.id));
                    if(companyUser != null){
                        newMember.display_name = companyUser.display_name;
                        newMember.easiio_id = companyUser.contact_easiio_id;
                        newMember.head_image = companyUser.head_image;
                        mPostConferenceMemberList.add(newMember);
                    }
                }
            }
            if(mHostMember != null){
                // The host is appended after the invitees, so it is the last entry.
                mPostConferenceMemberList.add(mHostMember);
            }

            ConfDAO.saveConferenceMemberList(mContext, mConferenceBean.group_uuid, mPostConferenceMemberList);

            // Whatever the result flags say, the callback dismisses the dialog and passes
            // group_uuid to the attached listener through onStartConf.
            ConferenceNewAPI.addConferenceMembers(mContext, mConferenceBean.group_uuid, mPostConferenceMemberList, new IResponseListener2() {
                @Override
                public void onResponseResult(boolean success, int errorCode, String message) {
                    if (mProcessDialog != null) {
                        mProcessDialog.dismiss();
                    }
                    if(mOnCreateConfListener != null){
                        mOnCreateConfListener.onStartConf(mConferenceBean.group_uuid);
                    }
                }
            });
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

        // The adapter exists only once onCreateView has run, hence the null check before calling
        // destroy.
        if (mConferenceMemberListAdapter != null) {
            mConferenceMemberListAdapter.destroy();
        }
    }

    /**
     * Replaces the shown members with the given nodes, copying id, parent, group, contact id, name
     * and head image. A null list leaves the current members untouched. It runs from initVariable
     * before the adapter exists, so no notifyDataSetChanged is needed.
     */
    private void updateMembers(ArrayList<Node> list) {
        if (list != null) {
            mConferenceMemberList.clear();
            for (Node node : list) {
                ConferenceMember member = new ConferenceMember();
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

    /**
     * Type 1 selects video. Any other value, including the 0 left when no bundle was found,
     * selects the call option. A null name leaves the title as it is.
     */
    private void updateConfName(String name, int type) {
        if (mTitleConfView != null && name != null) {
            mTitleConfView.setText(name);
        }
        if (type == 1) {
            isVideoConf = true;
            mConfTypeVideoView.setSelected(true);
            mConfTypeCallView.setSelected(false);
        } else {
            isVideoConf = false;
            mConfTypeVideoView.setSelected(false);
            mConfTypeCallView.setSelected(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean used = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if(!isExitCreateConf) {
                    DialogUtils.showEasiioAlertDialog(mContext, R.string.cancel_create_conference_title, R.string.cancel_create_conference_message, new DialogUtils.OnClickConfirmButtonListener() {
                        @Override
                        public void onClick() {
                            onBackEvent();
                        }
                    }, null);
                    used = true;
                }
                break;
            }
        }
        return used;
    }

    @Override
    public void getFocus() {
        if (mTitleConfView != null) {
            mTitleConfView.requestFocus();
        }
    }

    private void onBackEvent() {
        // The flag is set before the BackMenuEvent is posted, so a Back press that arrives during
        // navigation is not intercepted again.
        isExitCreateConf = true;
        PBXProxy.getInstance().postEvent(new BackMenuEvent());
    }


}
