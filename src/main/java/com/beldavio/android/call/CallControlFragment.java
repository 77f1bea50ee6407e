/*
 * Shows the members of the current multi-party call as a list, where each row can be muted or
 * pinned as the fixed speaker display, and a toggle returns to automatic speaker switching. On the
 * first onResume it copies the PBXProxy call list, puts an entry for the local user at index 0 and
 * builds MultipleMemberAdapter on it. mCurrentSpeakerIndex and the global AppConstants.MulCall
 * flags isMcuAutoSwitch and isMute are shared by onResume, the row buttons and the auto-switch
 * toggle, and each of them keeps these values in step. The fragment also acts as a key-driven dial
 * pad: digit keys are appended to mDigitsEditText, and call or enter keys open a MakeCallDialog by
 * posting an event through PBXProxy.
 */
package com.beldavio.android.call;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.log.DevLog;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.AppConstants;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.contact.company.CompanyDAO;
import com.beldavio.android.contact.company.CompanyUser;
import com.beldavio.android.event.AddDialogEvent;
import com.beldavio.android.listener.ConfListener;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.ui.dialog.MakeCallDialog;
import com.beldavio.android.util.VoipUtil;
import com.beldavio.android.utils.BitmapUtils;
import com.beldavio.android.utils.DialpadUtils;
import com.beldavio.android.utils.ImageLoader;
import com.beldavio.android.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class CallControlFragment extends MenuFragment implements OnKeyDownFragment {
	private static final String TAG = ConfApp.getTagPrefix() + CallControlFragment.class.getName();

	/**
	 * The same TAG string serves as this fragment's key, both statically and through
	 * getFragmentKey.
	 */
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
	private ImageView mAutoSwitchView;

	private class ViewHolder {

		public ImageButton muteView;
		public ImageButton displayView;

		public TextView mNameTextView;
		public TextView mNumberTextView;
		public ImageView head_image;

		public RelativeLayout layoutView;
	}

	private MultipleMemberAdapter mMultipleMemberAdapter;

	private ImageLoader mImageLoader;
	private Bitmap defImage;
	/**
	 * Avatar keys are added each time a row binds, duplicates included, and are evicted from the
	 * ImageLoader cache in onDestroy.
	 */
	private List<String> mKeyList = new ArrayList<String>();
	private ConfListener mCallListener;
	/**
	 * Set in onCreate and cleared after the first onResume builds the list, so the member list is
	 * built once per fragment instance and not on later resumes.
	 */
	private boolean isNewCreate;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement ConfListener, or this cast throws ClassCastException.
		mCallListener = (ConfListener) activity;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isNewCreate = true;
		initModel(savedInstanceState);

		mImageLoader = new ImageLoader(getActivity(), 2);
		// Rounded default avatar, used as the placeholder while images load and for rows without a
		// company user.
		defImage = BitmapUtils.toRoundBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_contact_list_default_photo));
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {
		View root = initView(inflater, container);
		initController();
		// The adapter only exists here when the view is recreated after the first onResume, so the
		// existing list is attached again instead of being rebuilt.
		if (mMultipleMemberAdapter != null) {
			mContactListView.setAdapter(mMultipleMemberAdapter);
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
			MarketLog.w(TAG, "refreshStatus getCallInfoList4.5");
			// A copy, so putting the local entry at index 0 does not change PBXProxy's own list.
			ArrayList<CallInfo> mlist = new ArrayList<>(PBXProxy.getInstance().getCallInfoList());
			CallInfo callInfo = new CallInfo();
			callInfo.setCallId(AppConstants.MulCall.firstCallId);
			callInfo.setPartnerContact(mUserId);
			boolean isshow = false;
			// With auto switch off, a remote member already marked as speaker is found and its
			// index is shifted by one for the local entry. For example, a speaker at mlist index 1
			// gives mCurrentSpeakerIndex 2. If none is found, the local entry becomes the speaker
			// at index 0. With auto switch on, no entry is marked and the index stays at -1.
			if ((!AppConstants.MulCall.isMcuAutoSwitch)) {
				isshow = true;
				for (int i = 0; i < mlist.size(); i++) {// 从0开始
					if (mlist.get(i).isSpeaker) {
						isshow = false;
						mCurrentSpeakerIndex = i + 1;
						break;
					}
				}
			}

			if (isshow) {
				mCurrentSpeakerIndex = 0;
			}
			callInfo.isSpeaker = isshow;
			// The local entry takes its mute state from the global flag, which the mute button on
			// row 0 keeps up to date.
			callInfo.isMute = AppConstants.MulCall.isMute;
			mlist.add(0, callInfo);
			mMultipleMemberAdapter = new MultipleMemberAdapter(mlist);
			mContactListView.setAdapter(mMultipleMemberAdapter);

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
		if ((mImageLoader != null) && (mKeyList != null)) {
			mImageLoader.clearCache(mKeyList);
			mImageLoader = null;
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Starts as consumed. Only an unrecognised key in the default branch clears it, so call
		// and enter keys are consumed even when the field is empty or the press repeats.
		boolean consumed = true;
		switch (keyCode) {
			case KeyEvent.KEYCODE_CALL:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
				// Only the first press acts, so a held key does not open several dialogs.
				if (event.getRepeatCount() <= 0) {
					final String callNumber = mDigitsEditText.getText().toString();
					if (mDigitsEditText.length() != 0) {
						if (!NetworkUtils.isEasiioAvailable(getActivity())) {
							Toast.makeText(getActivity(), R.string.network_not_available, Toast.LENGTH_SHORT).show();
							return true;
						}
						showCompanyContactClickDialog(callNumber);
					}
				}
				break;
			case KeyEvent.KEYCODE_DEL:
				if ((mDigitsEditText != null) && (mDigitsEditText.length() > 0)) {
					// Deletes the last character and moves the caret back to the end.
					mDigitsEditText.setText(mDigitsEditText.getText().toString()
						.substring(0, mDigitsEditText.getText().length() - 1));
					mDigitsEditText.setSelection(mDigitsEditText.getText().length());
				}
				break;
			default:
				final String tmpDigitNumber = DialpadUtils.parseKeyCode(keyCode);
				// A key that is not a dial-pad key is left unconsumed so other handlers can
				// process it.
				if (TextUtils.isEmpty(tmpDigitNumber)) {
					consumed = false;
					break;
				}
				if (mDigitsEditText != null) {
					mDigitsEditText.setText(mDigitsEditText.getText().toString().concat(tmpDigitNumber));
					mDigitsEditText.setSelection(mDigitsEditText.getText().length());
				}
				break;
		}
		return consumed;
	}

	// ==========================================================
	// Private Methods
	// ==========================================================

	private boolean ispbx;

	private void initModel(final Bundle savedInstanceState) {
		mContext = getActivity();
		mUserId = AppVariables.getCurrentEasiioId();
		// 39.6% of the window height, split over 4 rows. With a height of 1920, (int)(1920*0.396)
		// gives 760, and 760/4 gives 190 pixels per row.
		mItemHeight = (int) (WindowUtil.getWindowSize().y * 0.396) / 4;
		// When true, rows look up company users for their display names and avatars.
		if (UserInfoUtil.isEasiioId(mUserId)) {
			ispbx = true;
		} else {
			ispbx = false;
		}
	}

	private View initView(final LayoutInflater inflater, final ViewGroup container) {
		final View root = inflater.inflate(R.layout.call_calling_control_layout, container, false);

		mDigitsEditText = (EditText) root.findViewById(R.id.call_edit);
		mAutoSwitchView = (ImageView) root.findViewById(R.id.auto_switch_btn);
		mAutoSwitchView.setSelected(AppConstants.MulCall.isMcuAutoSwitch);
		mContactListView = (ListView) root.findViewById(R.id.contacts_listview);
		// Lets the mute and display buttons inside rows take focus.
		mContactListView.setItemsCanFocus(true);
		
		return root;
	}

	private void initController() {
		mDigitsEditText.setOnKeyListener(mOnKeyDigitsEditText);
		mContactListView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(final View view, final boolean hasFocus) {
				// When the list loses focus, the selected row's highlight is cleared 50 ms later
				// on the main thread.
				if (!hasFocus) {
					final Handler handler = new Handler();
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							final View tmpView = mContactListView.getSelectedView();
							if (tmpView != null) {
								tmpView.setSelected(false);
							}
						}
					}, 50);
				}
			}
		});
		mContactListView.setOnItemClickListener(mOnItemClickListener);
		mAutoSwitchView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This toggle only turns auto switch on. It is turned off when a display button
				// pins a member. Turning it on clears the pinned member's flag, resets the index
				// to -1 and tells PBXProxy with -1.
				if(!AppConstants.MulCall.isMcuAutoSwitch){
					AppConstants.MulCall.isMcuAutoSwitch=true;
					mAutoSwitchView.setSelected(true);
					
					mMultipleMemberAdapter.getItem(mCurrentSpeakerIndex).isSpeaker=false;
					mMultipleMemberAdapter.notifyDataSetChanged();
					mCurrentSpeakerIndex = -1;
					PBXProxy.getInstance().fix_speaker_screen(AppConstants.MulCall.firstCallId,-1);
				}
			}
		});
	}

	/**
	 * Only call, center, enter and delete key-downs are forwarded to onKeyDown while the field has
	 * focus. Digit keys are left to the EditText's own input handling.
	 */
	private View.OnKeyListener mOnKeyDigitsEditText = new View.OnKeyListener() {

		@Override
		public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
			boolean consumed = false;
			if (mDigitsEditText.isFocused() && (keyEvent.getAction() == KeyEvent.ACTION_DOWN)) {
				switch (keyCode) {
					case KeyEvent.KEYCODE_CALL:
					case KeyEvent.KEYCODE_DPAD_CENTER:
					case KeyEvent.KEYCODE_ENTER:
					case KeyEvent.KEYCODE_DEL:
						consumed = onKeyDown(keyCode, keyEvent);
						break;
				}
			}
			return consumed;
		}
	};

	/**
	 * Row clicks are only logged. All row actions come from the mute and display buttons.
	 */
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

			DevLog.d(TAG, "mOnItemClickListener:position:" + position);
			
		}
	};
	
	// 当前固定窗口的成员,-1代表全部显示
	private int mCurrentSpeakerIndex = -1;

	/**
	 * Backed by the copied call list, with the local user's entry at position 0 and remote members
	 * after it.
	 */
	class MultipleMemberAdapter extends BaseAdapter {

		private ArrayList<CallInfo> mList;

		public MultipleMemberAdapter(ArrayList<CallInfo> mList) {
			super();
			this.mList = mList;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public CallInfo getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.call_mcu_list_item, null);
				holder = new ViewHolder();
				holder.head_image = (ImageView) convertView.findViewById(R.id.member_photo);
				holder.mNameTextView = (TextView) convertView.findViewById(R.id.name_text_view);
				holder.mNumberTextView = (TextView) convertView.findViewById(R.id.number_text_view);
				holder.muteView = (ImageButton) convertView.findViewById(R.id.type_icon_mute);
				holder.displayView = (ImageButton) convertView.findViewById(R.id.type_icon_display);
				holder.layoutView = (RelativeLayout) convertView.findViewById(R.id.list_item_layout);
				// Every row gets the fixed height worked out in initModel.
				AbsListView.LayoutParams p = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mItemHeight);
				holder.layoutView.setLayoutParams(p);
				
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final CallInfo item = mList.get(position);
			if (item != null) {

				CompanyUser info = null;
				if (ispbx) {
					info = CompanyDAO.getCompanyUserByEasiioId(mContext, mUserId, item.getPartnerContact());
				}

				// Without a company user match, the partner contact is shown as both the name and
				// the number.
				holder.mNameTextView.setText(info != null ? info.display_name : item.getPartnerContact());
				holder.mNumberTextView.setText(item.getPartnerContact());
				
				// The position is stored in each button's tag at every bind, so the listeners read
				// the row the recycled view currently shows.
				holder.muteView.setTag(position);
				holder.displayView.setTag(position);
				
				holder.muteView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final int pos = (Integer)v.getTag();
						final CallInfo item = mList.get(pos);
						// Toggling row 0 also updates the global flag, so the local entry rebuilt
						// on a later resume keeps this mute state.
						item.isMute = !item.isMute;
						if(pos == 0){
							AppConstants.MulCall.isMute=item.isMute;
						}
						VoipUtil.muteCaller(item.getCallId(),
								item.isMute);
						notifyDataSetChanged();
					}
				});
				
				holder.displayView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final int pos = (Integer)v.getTag();
						// Tapping the row that is already pinned does nothing. Otherwise the
						// previous pin is cleared, this row is pinned and auto switch is turned
						// off.
						if(mCurrentSpeakerIndex!=pos){
						if(mCurrentSpeakerIndex!=-1){
							mList.get(mCurrentSpeakerIndex).isSpeaker=false;
						}
						mCurrentSpeakerIndex=pos;
						if(AppConstants.MulCall.isMcuAutoSwitch){
							AppConstants.MulCall.isMcuAutoSwitch=false;
							mAutoSwitchView.setSelected(false);
						}
						CallInfo item = mList.get(mCurrentSpeakerIndex);
						item.isSpeaker = true;
						// The second argument tells PBXProxy whether the local entry (0) or a
						// remote member (-2) is pinned.
						if(mCurrentSpeakerIndex==0){
							PBXProxy.getInstance().fix_speaker_screen(item.getCallId(),0);
						}else{
							PBXProxy.getInstance().fix_speaker_screen(item.getCallId(),-2);
						}
						notifyDataSetChanged();
						}
					}
				});
				holder.muteView.setImageResource(item.isMute?R.drawable.icon_conference_member_mute_pressed:R.drawable.icon_conference_member_mute_nor);
				holder.displayView.setImageResource(item.isSpeaker?R.drawable.icon_conference_member_show_pressed:R.drawable.icon_conference_member_show_nor);
				
				// Loads the company avatar with the default image as placeholder and records its
				// key for cache cleanup.
				if (ispbx && info != null) {
						mImageLoader.displayImage(info.head_image, holder.head_image, defImage);
					mKeyList.add(info.head_image);
				} else {
					holder.head_image.setImageBitmap(defImage);
				}
			}
			return convertView;

		}

	}

	private void showCompanyContactClickDialog(String number) {
		// The dialog is not shown directly but posted as an AddDialogEvent on PBXProxy.
		PBXProxy.getInstance().postEvent(new AddDialogEvent(MakeCallDialog.newInstance(number)));
	}

	@Override
	public void getFocus() {
		// The edit field only exists after onCreateView, so focus is requested only when it has
		// been created.
		if (mDigitsEditText != null) {
			mDigitsEditText.requestFocus();
		}
	}

}
