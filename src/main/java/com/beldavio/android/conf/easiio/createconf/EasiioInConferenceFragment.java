/*
 * Runs the in-call screen of a conference: it loads the conference record and its members from
 * ConfDAO by the group id held in BeldaVioActivity, shows them in a list, and wires the host
 * controls and a per-member popup to the conference server. onCreateView must run initModel,
 * initView and initController in that order, because each step reads fields the one before it set,
 * and it registers the fragment with PBXProxy so onEvent can rebuild the member list. Mute, deaf
 * and lock states are kept as 0 or 1 in mParamMap, which for created conferences is the shared
 * ConfApp.mParamMap, and they change only after the server reports success. onResume sends any
 * pending invites once, then clears inviteList.
 */
package com.beldavio.android.conf.easiio.createconf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.bean.SipInfo;
import com.lanvazo.pbx.message.MessageJSONBean;
import com.lanvazo.pbx.message.MessageJSONUtils;
import com.lanvazo.pbx.message.MessagesUtils;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.BeldaVioActivity;
import com.beldavio.android.R;
import com.beldavio.android.api.CallControlAPI;
import com.beldavio.android.api.ConferenceNewAPI;
import com.beldavio.android.conf.ConfDAO;
import com.beldavio.android.conf.ConfUtils;
import com.beldavio.android.conf.ConferenceBean;
import com.beldavio.android.conf.ConferenceMemberAdapter;
import com.beldavio.android.conf.DoActionForConferenceOrMemberTask;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.contact.company.CompanyUser;
import com.beldavio.android.event.ForwardMenuEvent;
import com.beldavio.android.event.HangupCallEvent;
import com.beldavio.android.event.UpdateConfMemberStateEvent;
import com.beldavio.android.listener.ConfListener;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.ui.adapter.OffhookConfInvitePagerAdapter;
import com.beldavio.android.util.MenuManager;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.OnProgressDialogCancelListener;
import com.beldavio.android.utils.widgets.EasiioAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EasiioInConferenceFragment extends MenuFragment implements OnKeyDownFragment {
    /**
     * Serves both as the fragment key returned by getKey and getFragmentKey and as the prefix of
     * EXTRA_MEMBER_LIST.
     */
    public final static String TAG = ConfApp.getTagPrefix() + EasiioInConferenceFragment.class.getName();

    /**
     * Argument key for the ids to invite when the screen opens; prefixing it with TAG keeps it
     * apart from InviteMembersFragment.EXTRA_MEMBER_LIST, which onCreateView also reads.
     */
    public final static String EXTRA_MEMBER_LIST = TAG + ".EXTRA_MEMBER_LIST";

    /**
     * Keys into mParamMap; each maps to 0 (off) or 1 (on).
     */
    private static final String CONFERENCE_MUTE = "conference_mute";
    private static final String CONFERENCE_DEAF = "conference_leaf";
    private static final String CONFERENCE_LOCK = "conference_lock";
    /**
     * Prefix, not a full key: a member's mute state is stored under this prefix plus the member's
     * easiio_id, e.g. "conference_mute_m" + "1001". A missing key is read as unmuted.
     */
    private static final String CONFERENCE_MUTE_MEMBER = "conference_mute_m";

    /**
     * Set by casting the host activity in onAttach, so the host must implement ConfListener or
     * attaching throws ClassCastException.
     */
    private ConfListener mConfListener;

    /**
     * Current user's id; it is the sender of invite messages, is skipped when inviting, and scopes
     * the company directory lookup.
     */
    private String mUserId;

    /**
     * Read from the "EXTRA_FRAGMENT_ADAPTER_KEY" argument written by newInstance.
     */
    private String mAdapterKey;

    /**
     * Conference Mute all.
     */
    private ImageView mButtonConfMuteAll;

    /**
     * Conference Deaf all.
     */
    private ImageView mButtonConfDeafAll;

    /**
     * Conference Lock.
     */
    private ImageView mButtonConfLock;

    /**
     * Conference Delete.
     */
    private ImageView mButtonConfDelete;

    /**
     * Conference Invite.
     */
    private ImageView mButtonConfInvite;

    private TextView mTitleView;
    private TextView mConferenceNameView;
    private TextView mConferenceNumberView;
    /**
     * Label and value for host access are both hidden for CONF_TYPE_JOIN, so only the guest code
     * shows.
     */
    private View mHostAccessLabel;
    private TextView mHostAccessView;
    private TextView mGuestAccessView;

    /**
     * Null when ConfDAO finds no conference for the group id; most actions check it before calling
     * the server.
     */
    private ConferenceBean mConferenceBean;

    private ListView mMemberListView;
    /**
     * Replaced with a new adapter by updateMemberStatus rather than refreshed in place.
     */
    private ConferenceMemberAdapter mConferenceMemberAdapter;


    /**
     * Copied from the static BeldaVioActivity.mGroup_uuid in initModel; when it is empty initView
     * binds no views.
     */
    private String mGroup_UUID;

    /**
     * Rows of the member list; popup actions index it with mCurrentItemClick, and
     * deleteConferenceMember removes the deleted member from it.
     */
    private ArrayList<ConferenceMember> mConferenceMemberList;
    /**
     * Assigned only in initModel and only for CONF_TYPE_CREATE, so it stays null for other
     * conference types; onDestroy drops this reference again.
     */
    private Map<String, Integer> mParamMap;

    /**
     * Built once by initPopupWindow and reused for every row tap; which buttons show is set per
     * tap in the item click listener.
     */
    private PopupWindow mPopupWindow;
    private ImageView mBtnMute;
    private ImageView mBtnDelete;
    private ImageView mBtnInvite;
    private ImageView mBtnShow;

    /**
     * Row height used by the member adapter; the popup is 70% of it.
     */
    private int mHeight;

    /**
     * The host activity captured in initModel; dialogs, toasts and the server tasks use it.
     */
    private Context mContext;

    /**
     * Static form of getFragmentKey, so other code can name this fragment, as showAddDialog does
     * with InviteMembersFragment.getKey, without an instance.
     */
    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    /**
     * Builds the arguments in order: the adapter key first, then MenuManager's current bundle,
     * then its next bundle, so on a duplicate key the next bundle wins, and either bundle can
     * overwrite the adapter key.
     */
    public static EasiioInConferenceFragment newInstance(String adapterKey) {
        EasiioInConferenceFragment fragment = new EasiioInConferenceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        if (MenuManager.getCurrentBundle() != null) {
            bundle.putAll(MenuManager.getCurrentBundle());
        }
        if (MenuManager.getNextBundle() != null) {
            bundle.putAll(MenuManager.getNextBundle());
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Conf Listener
        mConfListener = (ConfListener) activity;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");
        // An absent argument gives null here, and a null inviteList means onResume sends no
        // invites.
        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
        inviteList = this.getArguments().getStringArrayList(EXTRA_MEMBER_LIST);

        // A non-empty list under InviteMembersFragment's key replaces the list read under this
        // fragment's own key; an empty list is ignored.
        List<String> memberList = this.getArguments().getStringArrayList(InviteMembersFragment.EXTRA_MEMBER_LIST);
        if (memberList != null && memberList.size() > 0){
            inviteList = memberList;
        }
        // initModel must come first because initView reads mGroup_UUID and mParamMap;
        // initController comes last because it needs the bound views and mHeight for the popup.
        initModel(savedInstanceState);
        View view = initView(inflater, container);
        initController();
        // Registration lets onEvent receive UpdateConfMemberStateEvent; onDestroyView unregisters,
        // so events arrive only while the view exists.
        PBXProxy.getInstance().registerSubscriber(this);
        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        PBXProxy.getInstance().unregisterSubscriber(this);
        super.onDestroyView();
    }

    private void initModel(Bundle savedInstanceState) {
        // A quarter of 37.5% of the window height; for a 1920-pixel window this is 1920 × 0.375 /
        // 4 = 180 pixels per row, and the popup gets 126.
        mHeight = (int) ((WindowUtil.getWindowSize().y * 0.375) / 4);
        mContext = getActivity();
        mUserId = AppVariables.getCurrentEasiioId();
        // Read once here, so a later change to the static field does not reach this fragment.
        mGroup_UUID = BeldaVioActivity.mGroup_uuid;

        // For CONF_TYPE_CREATE the toggle map lives in ConfApp, so mute, deaf and lock states survive
        // the fragment being recreated. Only a fresh map is seeded with 0 for the three conference
        // keys, which initView unboxes without a null check.
        if (ConfApp.CONF_TYPE == ConfApp.CONF_TYPE_CREATE) {
            mParamMap = ConfApp.mParamMap;
            if (mParamMap == null) {
                ConfApp.mParamMap = new HashMap<String, Integer>();
                mParamMap = ConfApp.mParamMap;
                mParamMap.put(CONFERENCE_MUTE, 0);
                mParamMap.put(CONFERENCE_DEAF, 0);
                mParamMap.put(CONFERENCE_LOCK, 0);
            }
        }
    }

    private View initView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.easiio_in_conf_layout, container, false);

        // With no group id the layout is returned with nothing bound; initController then stops
        // after building the popup, since mMemberListView stays null.
        if (TextUtils.isEmpty(mGroup_UUID)) {
            MarketLog.e(TAG, "group id is null, finish...");
        } else {

            mConferenceBean = ConfDAO.getConferenceByGroupUUID(getActivity(), mGroup_UUID);
            // The member list is looked up from the bean, which may be null when no conference was
            // found.
            mConferenceMemberList = ConfDAO.getConferenceMemberList(getActivity(), mConferenceBean);

            // Find View
            mTitleView = (TextView) view.findViewById(R.id.conf_type);
            mConferenceNameView = (TextView) view.findViewById(R.id.conf_name_text);
            mConferenceNumberView = (TextView) view.findViewById(R.id.conf_number_text);
            mHostAccessLabel = view.findViewById(R.id.conf_host);
            mHostAccessView = (TextView) view.findViewById(R.id.conf_host_text);
            mGuestAccessView = (TextView) view.findViewById(R.id.conf_guest_text);

            mButtonConfMuteAll = (ImageView) view.findViewById(R.id.button_conference_mute);
            mButtonConfDeafAll = (ImageView) view.findViewById(R.id.button_conference_deaf);
            mButtonConfLock = (ImageView) view.findViewById(R.id.button_conference_lock);
            mButtonConfDelete = (ImageView) view.findViewById(R.id.button_conference_delete);
            mButtonConfInvite = (ImageView) view.findViewById(R.id.button_conference_invite);
            mMemberListView = (ListView) view.findViewById(R.id.contacts_in_conf_list_view);

            // Field set
            if (mConferenceBean != null) {
                DevLog.d(TAG, "mConferenceBean : " + mConferenceBean.toString());

                // Decides the title text and whether the popup offers the show-video button.
                isVideoConf = mConferenceBean.is_video_conf;

                mTitleView.setText(isVideoConf ? getString(R.string.create_conf_video) : getString(R.string.create_conf_call));
                mConferenceNameView.setText(mConferenceBean.conf_name);
                mConferenceNumberView.setText(mConferenceBean.dialin_number);
                mHostAccessView.setText(mConferenceBean.host_access);
                mGuestAccessView.setText(mConferenceBean.guest_access);
            }

            // A created conference restores the toggle buttons from mParamMap, while a joined
            // conference hides every host-only control.
            if (ConfApp.CONF_TYPE == ConfApp.CONF_TYPE_CREATE) {
                mButtonConfMuteAll.setSelected(mParamMap.get(CONFERENCE_MUTE) == 1);
                mButtonConfDeafAll.setSelected(mParamMap.get(CONFERENCE_DEAF) == 1);
                mButtonConfLock.setSelected(mParamMap.get(CONFERENCE_LOCK) == 1);
            } else if (ConfApp.CONF_TYPE == ConfApp.CONF_TYPE_JOIN) {
                mHostAccessLabel.setVisibility(View.GONE);
                mHostAccessView.setVisibility(View.GONE);

                mButtonConfMuteAll.setVisibility(View.GONE);
                mButtonConfDeafAll.setVisibility(View.GONE);
                mButtonConfLock.setVisibility(View.GONE);
                mButtonConfDelete.setVisibility(View.GONE);
                mButtonConfInvite.setVisibility(View.GONE);
            }
            // The adapter is created even when mConferenceBean is null, using whatever list
            // ConfDAO returned.
            mConferenceMemberAdapter = new ConferenceMemberAdapter(mContext, mConferenceMemberList, mHeight);
            mMemberListView.setAdapter(mConferenceMemberAdapter);
        }

        return view;
    }

    /**
     * Each popup button dismisses the popup first and then acts on the member at
     * mCurrentItemClick, the row last tapped in the list.
     */
    private void initPopupWindow() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.pop_window_conf_member_control, null);
        mBtnMute = (ImageView) view.findViewById(R.id.button_conference_mute);
        mBtnDelete = (ImageView) view.findViewById(R.id.button_conference_delete);
        mBtnInvite = (ImageView) view.findViewById(R.id.button_conference_invite);
        mBtnShow = (ImageView) view.findViewById(R.id.button_conference_member_show);

        mBtnMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevLog.d(TAG, "click mute button.");
                mPopupWindow.dismiss();
                ConferenceMember member = mConferenceMemberList.get(mCurrentItemClick);
                try {
                    // Passes the member's current state, read as true only when the key exists and
                    // holds 1; muteConferenceMember then sends the opposite, so a stored 1 sends
                    // "unmute".
                    boolean isMemberMute = mParamMap.containsKey(CONFERENCE_MUTE_MEMBER + member.easiio_id);
                    muteConferenceMember(member.easiio_id, isMemberMute && mParamMap.get(CONFERENCE_MUTE_MEMBER + member.easiio_id) == 1);
                } catch (Exception e) {
                }
            }
        });

        mBtnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevLog.d(TAG, "click delete button.");
                mPopupWindow.dismiss();
                ConferenceMember member = mConferenceMemberList.get(mCurrentItemClick);
                try {
                    showDeleteDialog(member);
                } catch (Exception e) {
                }
            }
        });

        mBtnInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevLog.d(TAG, "click invite button.");
                mPopupWindow.dismiss();
                ConferenceMember member = mConferenceMemberList.get(mCurrentItemClick);
                // A member is re-invited two ways: a chat-message invite through reinviteMember
                // and a phone call into the conference through reinviteMemberByMakeCall.
                if (!TextUtils.isEmpty(member.easiio_id)) {
                    reinviteMember(member.easiio_id);
                    reinviteMemberByMakeCall(member.easiio_id);
                }
            }
        });

        mBtnShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                DevLog.d(TAG, "click show button.");
                mPopupWindow.dismiss();
                final ConferenceMember member = mConferenceMemberList.get(mCurrentItemClick);
                if (!TextUtils.isEmpty(member.easiio_id)) {
                    // Asks the server whether this member sends video; only then is the "vcast"
                    // action sent, otherwise a toast says the member has no video.
                    ConferenceNewAPI.isMemberHasVideo(mContext, mConferenceBean.server_conf_name, member.easiio_id, new ConferenceNewAPI.OnConferenceMemberIsVideoListener() {
                        @Override
                        public void hasVideo(boolean hasVideo) {
                            if (hasVideo) {
                                new DoActionForConferenceOrMemberTask(mContext, false, mConferenceBean.server_conf_name, member.easiio_id,
                                        "vcast", new DoActionForConferenceOrMemberTask.OnCompleteDoActionListener() {
                                    @Override
                                    public void onCompleteDoAction(boolean isSuccess) {

                                    }
                                }).execute();
                            } else {
                                Toast.makeText(mContext, R.string.conference_hasnot_video, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
        // Created without focus and then made focusable; with a background drawable set,
        // setOutsideTouchable lets a tap outside close the popup.
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, (int) (mHeight * 0.7), false);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
    }


    /**
     * Offers two ways to add people: picking from contacts, which opens InviteMembersFragment, or
     * typing a number in showInputNumberAlterDialog.
     */
    private void showAddDialog() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.add_member_dialog_layout, null);

        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(mContext);
        builder.setContentView(view);
        builder.setTitle(R.string.add_participants);
        builder.setIcon(R.drawable.icon_dialog_title_info);
        final EasiioAlertDialog dialog = builder.create();

        Button btnAddFromContact = (Button) dialog.findViewById(R.id.button_add_from_contacts);
        btnAddFromContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The ids of everyone already in the conference are passed to the picker under
                // InviteMembersFragment.EXTRA_MEMBER_LIST.
                ArrayList<String> list = new ArrayList<String>();
                for (int i = 0; i < mConferenceMemberList.size(); i++) {
                    list.add(mConferenceMemberList.get(i).easiio_id);
                }

                Bundle bundle = new Bundle();
                bundle.putStringArrayList(InviteMembersFragment.EXTRA_MEMBER_LIST, list);
                // Navigation happens by event: ForwardMenuEvent names the invite pager adapter and
                // the target fragment, and carries the bundle.
                PBXProxy.getInstance().postEvent(
                        new ForwardMenuEvent()
                                .setAdapterKey(OffhookConfInvitePagerAdapter.getKey())
                                .setFragmentKey(InviteMembersFragment.getKey())
                                .setBundle(bundle)
                );
            }
        });

        Button btnAddNumber = (Button) dialog.findViewById(R.id.button_add_number);
        btnAddNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showInputNumberAlterDialog();
            }
        });

        Button btnCancel = (Button) dialog.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Width is applied after show, when the dialog's window exists.
        DialogUtils.setDialogWidth(mContext, dialog);
    }

    /**
     * Lets the host type an id or number, then re-invites an existing member or invites a company
     * user found in the directory.
     */
    private void showInputNumberAlterDialog() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) layoutInflater.inflate(R.layout.input_add_member_dialog_layout, null);

        final EditText numberEditText = (EditText) layout.findViewById(R.id.member_edit_text);
        Button okButton = (Button) layout.findViewById(R.id.accept_button);
        Button cancelButton = (Button) layout.findViewById(R.id.reject_button);

        EasiioAlertDialog.Builder builder = new EasiioAlertDialog.Builder(getActivity());
        builder.setContentView(layout);
        builder.setBackColor(Color.TRANSPARENT);
        final EasiioAlertDialog dialog = builder.create();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String number = numberEditText.getEditableText().toString().trim();
                // Blank input leaves the dialog open and does nothing.
                if (!TextUtils.isEmpty(number)) {
                    dialog.dismiss();

                    // A typed value equal to an existing member's easiio_id is handled here and
                    // returns early; state 2 counts as already in the conference and only shows a
                    // toast.
                    for (int i = 0; i < mConferenceMemberList.size(); i++) {
                        ConferenceMember m = mConferenceMemberList.get(i);
                        if (number.equals(m.easiio_id)) {
                            if (m.state == 2) {
                                Toast.makeText(mContext,
                                        mContext.getString(R.string.the_member_is_inconference),
                                        Toast.LENGTH_SHORT).show();
                                return;
                            }
                            reinviteMember(m.easiio_id);
                            reinviteMemberByMakeCall(m.easiio_id);
                            return;
                        }
                    }


                    // Not a current member: the number is looked up in the company directory for
                    // the current user; no match shows an "invalid number" toast, and a match is
                    // invited by its contact_easiio_id.
                    final CompanyUser user = CompanyDAO.getCompanyUserByEasiioId(mContext, mUserId, number);
                    if (user == null) {
                        Toast.makeText(mContext, mContext.getString(R.string.number_is_invalid), Toast.LENGTH_SHORT).show();
                    } else {
                        if (!TextUtils.isEmpty(user.contact_easiio_id)) {
                            reinviteMember(user.contact_easiio_id);
                            reinviteMemberByMakeCall(user.contact_easiio_id);
                        }
                    }
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        DialogUtils.setDialogWidthHeight(getActivity(), dialog);
    }


    /**
     * Mute or unmute a conference member.
     */
    private void muteConferenceMember(final String easiioId, final boolean isMute) {
        if (TextUtils.isEmpty(easiioId)) {
            MarketLog.e(TAG, "muteConferenceMember failed, easiioId is null.");
        } else if (mConferenceBean == null) {
            MarketLog.e(TAG, "muteConferenceMember failed, mConferenceBean is null.");
        } else {
            DevLog.d(TAG, "muteConferenceMember... easiio_id = " + easiioId + ", isMute = " + isMute);
            new DoActionForConferenceOrMemberTask(mContext, false, mConferenceBean.server_conf_name, easiioId, isMute ? "unmute" : "mute",
                    new DoActionForConferenceOrMemberTask.OnCompleteDoActionListener() {
                        @Override
                        public void onCompleteDoAction(boolean isSuccess) {
                            if (isSuccess) {
                                mParamMap.put(CONFERENCE_MUTE_MEMBER + easiioId, isMute ? 0 : 1);
                            } else {
                                mParamMap.put(CONFERENCE_MUTE_MEMBER + easiioId, isMute ? 1 : 0);
                                Toast.makeText(mContext, isMute ? R.string.unmute_conference_member_failed
                                        : R.string.mute_conference_member_failed, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).execute();
        }
    }

    /**
     * The confirmation names the member by display_name, or by easiio_id when the name is empty;
     * deletion runs only after the confirm button.
     */
    private void showDeleteDialog(final ConferenceMember member) {
        if (member == null) {
            MarketLog.e(TAG, "showDeleteDialog failed, member is null.");
        } else {
            String msg = mContext.getString(R.string.delete_conference_member_msg,
                    TextUtils.isEmpty(member.display_name) ? member.easiio_id : member.display_name);
            DialogUtils.showEasiioAlertDialog(mContext, R.string.delete, msg, R.string.dialog_delete,
                    new DialogUtils.OnClickConfirmButtonListener() {
                        @Override
                        public void onClick() {
                            deleteConferenceMember(member);
                        }
                    }, null);
        }
    }

    /**
     * Delete a conference member by easiio_id with token.
     */
    private void deleteConferenceMember(final ConferenceMember member) {
        if (member == null) {
            MarketLog.e(TAG, "deleteConferenceMember failed, member is null.");
        } else if (mConferenceBean == null) {
            MarketLog.e(TAG, "deleteConferenceMember failed, mConferenceBean is null.");
        } else {
            DevLog.d(TAG, "deleteConferenceMember... delete easiio_id = " + member.easiio_id);

            final Dialog processDialog = DialogUtils.showProgressDialog(mContext, R.string.deleting, false,
                    new OnProgressDialogCancelListener() {
                        @Override
                        public void onProgressDialogCancel() {

                        }
                    });
            ConferenceNewAPI.deleteConferenceMemberWithToken(mContext, mConferenceBean.server_conf_name, member.easiio_id, null);

            // Delete in server.
            ConferenceNewAPI.deleteSingleConferenceMember(mContext, mConferenceBean.group_uuid, member.easiio_id,
                    new ConferenceNewAPI.OnConferenceDeleteMemberListener() {
                        @Override
                        public void onConferenceDeleteMemberResponse(boolean result) {
                            if (result) {
                                ConfDAO.deleteConferenceMember(mContext, mConferenceBean.group_uuid, member.easiio_id);
                                processDialog.dismiss();
                                mParamMap.remove(CONFERENCE_MUTE_MEMBER + member.easiio_id);
                                mConferenceMemberList.remove(member);
                            } else {
                                processDialog.dismiss();
                                Toast.makeText(mContext, R.string.delete_conference_member_failed, Toast.LENGTH_SHORT).show();
                            }
                            mConferenceMemberAdapter.notifyDataSetChanged();
                        }
                    }
            );
        }
    }

    /**
     * Re-invite one conference member by easiio_id.
     */
    private void reinviteMember(String easiioId) {
        try {
            if (mConferenceBean == null) {
                MarketLog.e(TAG, "reinviteMember failed, mConferenceBean is null.");
            } else {
                String userId = AppVariables.getCurrentEasiioId();
                SipInfo sip_info = AppVariables.getSipInfo();
                if (sip_info != null) {
                    MessageJSONBean bean = new MessageJSONBean();
                    bean.msg_type = 10;
                    bean.from_user_id = String.valueOf(userId);
                    bean.msg_content = ConfUtils.createInviteJsonStr(mConferenceBean);
                    bean.to_group_uuid = mConferenceBean.group_uuid;

                    String desturl = MessagesUtils.getDestUrl(easiioId, sip_info.sip_realm);
                    int result = PBXProxy.getInstance().getService()
                            .sendmessage(desturl, String.valueOf(userId),
                                    "text/html", MessageJSONUtils.createMessageJSON(System.currentTimeMillis(), bean));
                    DevLog.d(TAG, "startToSendInviteMessage result = " + result);
                    Toast.makeText(mContext, result == 0 ? R.string.rinvite_member_success
                                    : R.string.rinvite_member_failed,
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reinvite a member by Make Call.
     */
    private void reinviteMemberByMakeCall(final String phoneNumber) {
        if (mConferenceBean != null) {
            final Dialog processDialog = DialogUtils.showProgressDialog(mContext, R.string.conference_inviting, true, null);
            String conNumAndGuest = mConferenceBean.dialin_number + "x" + mConferenceBean.guest_access;
            CallControlAPI.makeCallWhithAllphone(mContext, true, phoneNumber, conNumAndGuest,
                    mConferenceBean.group_uuid, new CallControlAPI.OnMakeCallWithAllphoneCompleteListener() {
                        @Override
                        public void onMakeCallWithAllphoneComplete(int status) {
                            try {
                                // The progress dialog is closed inside try, so an exception from
                                // dismiss does not stop the toast.
                                processDialog.dismiss();
                            } catch (Exception e) {
                            }
                            Toast.makeText(mContext,
                                    status == 0 ? R.string.rinvite_member_success
                                            : R.string.rinvite_member_failed, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Index of the last tapped row, -1 until the first tap; the popup buttons read it to find
     * their member.
     */
    private int mCurrentItemClick = -1;


    /**
     * The popup is built before the list check, so mPopupWindow exists even when initView bound no
     * views.
     */
    private void initController() {
        MarketLog.i(TAG, "initController()");
        initPopupWindow();
        if (mMemberListView == null) {
            return;
        }

        mMemberListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // CONF_TYPE_JOIN hides the member controls, so item taps never open the popup.
                if (ConfApp.CONF_TYPE != ConfApp.CONF_TYPE_JOIN) {
                    mCurrentItemClick = position;
                    final ConferenceMember member = mConferenceMemberList.get(mCurrentItemClick);
                    if (mPopupWindow != null) {
                        // A tap while the popup is showing only closes it; the next tap opens it
                        // for the row tapped.
                        if (mPopupWindow.isShowing()) {
                            mPopupWindow.dismiss();
                        } else {
                            try {
                                // A host row shows only the show-video button, and only in a video
                                // conference. Other rows show mute, delete and invite, with mute
                                // selected when the member's stored state is 1; in a video
                                // conference the show button keeps whatever visibility it already
                                // had.
                                if (member.is_host_user) {
                                    /**
                                     * Only video conference member can show.
                                     */
                                    if (!isVideoConf) {
                                        return;
                                    }

                                    mBtnMute.setVisibility(View.GONE);
                                    mBtnDelete.setVisibility(View.GONE);
                                    mBtnInvite.setVisibility(View.GONE);
                                    mBtnShow.setVisibility(View.VISIBLE);
                                } else {
                                    mBtnMute.setVisibility(View.VISIBLE);
                                    mBtnDelete.setVisibility(View.VISIBLE);
                                    mBtnInvite.setVisibility(View.VISIBLE);
                                    mBtnMute.setSelected(mParamMap.containsKey(CONFERENCE_MUTE_MEMBER + member.easiio_id)
                                            && mParamMap.get(CONFERENCE_MUTE_MEMBER + member.easiio_id) == 1);
                                    if (!isVideoConf) {
                                        mBtnShow.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                            }
                            // The popup drops down under the tapped row's type icon.
                            mPopupWindow.showAsDropDown(view.findViewById(R.id.type_icon_img));
                        }
                    }
                }
            }
        });

        // Each toggle reads the button's selected state as the current state and sends the
        // opposite action; the button and mParamMap flip only on success, e.g. selected sends
        // "unmuteall" and then stores 0.
        mButtonConfMuteAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isMute = mButtonConfMuteAll.isSelected();
                new DoActionForConferenceOrMemberTask(getActivity(), true,
                        mConferenceBean.server_conf_name, null,
                        isMute ? "unmuteall" : "muteall", new DoActionForConferenceOrMemberTask.OnCompleteDoActionListener() {
                    @Override
                    public void onCompleteDoAction(boolean isSuccess) {
                        if (isSuccess) {
                            mButtonConfMuteAll.setSelected(!isMute);
                            mParamMap.put(CONFERENCE_MUTE, isMute ? 0 : 1);
                        } else {
                            Toast.makeText(getActivity(), isMute ?
                                            R.string.unmute_conference_failed : R.string.mute_conference_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute();
            }
        });

        mButtonConfDeafAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isDeaf = mButtonConfDeafAll.isSelected();
                new DoActionForConferenceOrMemberTask(getActivity(), true,
                        mConferenceBean.server_conf_name, null,
                        isDeaf ? "undeafall" : "deafall", new DoActionForConferenceOrMemberTask.OnCompleteDoActionListener() {
                    @Override
                    public void onCompleteDoAction(boolean isSuccess) {
                        if (isSuccess) {
                            mButtonConfDeafAll.setSelected(!isDeaf);
                            mParamMap.put(CONFERENCE_DEAF, isDeaf ? 0 : 1);
                        } else {
                            Toast.makeText(getActivity(), isDeaf ?
                                    R.string.undeaf_conference_failed : R.string.deaf_conference_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute();
            }
        });

        mButtonConfLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final boolean isLock = mButtonConfLock.isSelected();
                new DoActionForConferenceOrMemberTask(getActivity(), true,
                        mConferenceBean.server_conf_name, null,
                        isLock ? "unlock" : "lock", new DoActionForConferenceOrMemberTask.OnCompleteDoActionListener() {
                    @Override
                    public void onCompleteDoAction(boolean isSuccess) {
                        if (isSuccess) {
                            mButtonConfLock.setSelected(!isLock);
                            mParamMap.put(CONFERENCE_LOCK, isLock ? 0 : 1);
                        } else {
                            Toast.makeText(getActivity(), isLock ?
                                            R.string.unlock_conference_failed : R.string.lock_conference_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }).execute();
            }
        });
        // After confirmation the conference is deleted on the server by group id, then by token
        // with the server name whatever the first result was, then locally; finally every call is
        // hung up.
        mButtonConfDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showEasiioAlertDialog(getActivity(), R.string.delete, R.string.delete_conference_msg, R.string.dialog_delete, new DialogUtils.OnClickConfirmButtonListener() {
                    @Override
                    public void onClick() {
                        final Dialog progressDialog = DialogUtils.showProgressDialog(getActivity(), R.string.deleting, false, null);
                        ConferenceNewAPI.deleteConference(getActivity(), mGroup_UUID,
                                new ConferenceNewAPI.OnDeleteConferenceListener() {
                                    @Override
                                    public void onDeleteConferenceResponse(boolean result) {
                                        ConferenceNewAPI.deleteConferenceWithToken(getActivity(), mConferenceBean.server_conf_name,
                                                new ConferenceNewAPI.OnDeleteConferenceWithTokenListener() {
                                                    @Override
                                                    public void onDeleteConferenceWithToken(boolean result) {
                                                        try {
                                                            ConfDAO.deleteEntireConference(getActivity(), mUserId, mGroup_UUID);
                                                            progressDialog.dismiss();
                                                            // Clearing the shared map means the next CONF_TYPE_CREATE
                                                            // conference starts with mute, deaf and lock all at
                                                            // 0.
                                                            ConfApp.mParamMap = null; // TO Clear Param map
                                                            PBXProxy.getInstance().postEvent(
                                                                    new HangupCallEvent(BeldaVioActivity.HANDUP_ALL)
                                                            );
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                });
                                    }
                                });
                    }
                }, null);
            }
        });

        mButtonConfInvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
    }

    /**
     * Set from mConferenceBean.is_video_conf in initView; false when no conference was found.
     */
    private boolean isVideoConf = false;

    @Override
    public void onResume() {
        super.onResume();
        // inviteList is set to null in the first call-completion callback, or when it holds no
        // one to call, so later resumes do not send the invites again.
        if (inviteList != null) {
            startToSendInviteMessage();
        }
    }

    /**
     * Ids still to invite; null means nothing is pending.
     */
    private List<String> inviteList;

    /**
     * Posts the work 20 ms later on a Handler for the calling thread. One invite message is built
     * and sent to each id that is not empty and is not the current user, each followed by a call
     * into the conference. Every call callback clears inviteList and dismisses the shared progress
     * dialog.
     */
    private void startToSendInviteMessage() {
        DevLog.d(TAG, "startToSendInviteMessage...");
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mConferenceBean != null) {
                        final Dialog processDialog = DialogUtils.showProgressDialog(mContext, R.string.conference_inviting, true, null);
                        int result;
                        boolean callStarted = false;
                        SipInfo sip_info = AppVariables.getSipInfo();
                        if (sip_info != null) {
                            MessageJSONBean bean = new MessageJSONBean();
                            bean.msg_type = 10;
                            bean.from_user_id = mUserId;
                            bean.msg_content = ConfUtils.createInviteJsonStr(mConferenceBean);
                            bean.to_group_uuid = mConferenceBean.group_uuid;

                            // Each number gets its own send and call, but all of them share one
                            // progress dialog.
                            for (final String number : inviteList) {
                                if (!TextUtils.isEmpty(number) && !number.equals(mUserId)) {
                                    callStarted = true;
                                    String desturl = MessagesUtils.getDestUrl(number, sip_info.sip_realm);
                                    result = PBXProxy.getInstance().getService()
                                            .sendmessage(desturl, mUserId,
                                                    "text/html", MessageJSONUtils.createMessageJSON(System.currentTimeMillis(), bean));
                                    DevLog.d(TAG, "startToSendInviteMessage result = " + result);

                                    String conNumAndGuest = mConferenceBean.dialin_number + "x" + mConferenceBean.guest_access;
                                    CallControlAPI.makeCallWhithAllphone(mContext, true, number, conNumAndGuest,
                                            mGroup_UUID, new CallControlAPI.OnMakeCallWithAllphoneCompleteListener() {
                                                @Override
                                                public void onMakeCallWithAllphoneComplete(int status) {
                                                    try {
                                                        inviteList = null; // done.
                                                        processDialog.dismiss();
                                                    } catch (Exception e) {
                                                    }
                                                    Toast.makeText(mContext,
                                                            status == 0 ? mContext.getString(R.string.rinvite_member_success, number)
                                                                    : mContext.getString(R.string.rinvite_member_failed, number),
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }
                        }
                        // When no call began, the dialog is closed here. The list is cleared only
                        // if SipInfo existed, e.g. a list of just "" and the user's own id is
                        // cleared, while missing SipInfo leaves it for the next resume.
                        if (!callStarted) {
                            if (sip_info != null) {
                                inviteList = null;
                            }
                            processDialog.dismiss();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, 20);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only this field is dropped; the map itself stays in ConfApp.mParamMap for a recreated
        // fragment.
        mParamMap = null;
        if (mConferenceMemberAdapter != null)
            mConferenceMemberAdapter.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the host.
        return false;
    }

    @Override
    public void getFocus() {
        // Gives initial focus to the mute-all button when the host moves focus to this fragment.
        mButtonConfMuteAll.requestFocus();
    }

    /**
     * Reloads members from the database and swaps in a new adapter, so the row states match what
     * ConfDAO now stores.
     */
    public void updateMemberStatus() {
        mConferenceMemberList = ConfDAO.getConferenceMemberList(getActivity(), mConferenceBean);
        mConferenceMemberAdapter = new ConferenceMemberAdapter(mContext, mConferenceMemberList, mHeight);
        mMemberListView.setAdapter(mConferenceMemberAdapter);
    }

    /**
     * POSTING mode runs this on the thread that posted the event. A non-zero result from the
     * detail fetch resets member states in the local database; in every case the list reload is
     * queued through a Handler made in the callback, which runs it on that thread's looper.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(final UpdateConfMemberStateEvent event) {
        ConferenceNewAPI.getConferenceDetailWithToken(getContext(), mGroup_UUID, mConferenceBean.server_conf_name, new ConferenceNewAPI.OnGetConfDetailWithTokenListener() {
            @Override
            public void onGetConfDetailWithToken(int result) {
                if (result != 0) {
                    ConfDAO.initConfMemberState(getContext(), AppVariables.getCurrentEasiioId(), mGroup_UUID);
                }
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        updateMemberStatus();
                    }
                });
            }

            @Override
            public void onGetConfOnlineMember(List<String> userList) {

            }
        });

    }

}
