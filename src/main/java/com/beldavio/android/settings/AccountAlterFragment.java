/*
 * Lets the user edit the PBX account name and password and submit them as a new login. onCreate
 * derives a preference key from the current id and reads the saved enable flag. onViewCreated
 * binds the views and listeners, and the first onResume fills the fields from the current account.
 * The complete button saves the flag, shows a cancellable progress dialog and starts the login
 * through LoginUtil. Results arrive as bus events, received between onCreateView and
 * onDestroyView; they close the dialog and, on success, inject a back key press.
 */
package com.beldavio.android.settings;

import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.event.LoginEasiioResult;
import com.lanvazo.pbx.event.OnLoginResultEvent;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.AppConstants;
import com.beldavio.android.AppVariables;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.activity.EasiioFragment;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.model.AccountModel;
import com.beldavio.android.util.LoginUtil;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.OnProgressDialogCancelListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Account configure page
 */
public class AccountAlterFragment extends EasiioFragment {
	public static final String TAG = "[EASIIO_CONF]AccountAlterFragment";

	private EditText mPBXAccountEditText;
	private EditText mPBXPassEditText;
	private EditText mAccountEditText;
	private EditText mAuthIdEditText;
	private EditText mAuthPassEditText;
	private EditText mSipServerEditText;
	private EditText mProxyHostEditText;
	private EditText mProxyPortEditText;

	private ImageView mShowpasswordIV;
	private ImageView mUDPIv;
	private ImageView mTCPIv;
	private ImageView mTLSIv;
	private ImageView mPbxRadioBtn;
	private ImageView mSipRadioBtn;
	private ImageView mEnableIv;
	private ImageView mDisableIv;
	private Button mCompleteBtn;
	private View pbxAccountLayout;
	private View typeLayout;
	private View pbxPwdLayout;
	private View mPbxButton;
	private View mSipButton;
	/**
	 * True while the auth password field shows plain text; flipped only by the show-password icon.
	 */
	private boolean isShowPassword;

	/**
	 * Set in onCreate and cleared after the first onResume, so the fields are filled from the
	 * stored account once per instance and the user's edits survive later resumes.
	 */
	private boolean mIsFirstCreated = false;
	/**
	 * Enable flag loaded from preferences under mUserId, defaulting to true, and written back only
	 * when the user submits.
	 */
	private boolean mIsEnable;
	/**
	 * False from submit until a login result event arrives; while false, cancelling the progress
	 * dialog also cancels the queued request.
	 */
	private boolean mHasResponse;
	private ProgressDialog mProgressDialog;
	private Dialog mProcessDialog;
	private SharedPreferences mSharedPreferences;
	/**
	 * Preference key for the enable flag, derived from the current id in onCreate.
	 */
	private String mUserId;

	public static AccountAlterFragment newInstance() {
		AccountAlterFragment f = new AccountAlterFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DevLog.i(TAG, "onCreate");
		mUserId = AppVariables.getCurrentEasiioId();
		// The id is cut at the last occurrence of the marker only when it is found past position
		// 0; e.g. "abc100010001" becomes "abc", while an id that starts with or lacks the marker
		// is kept whole.
		int index = mUserId.lastIndexOf("100010001");
		if(index >0){
			mUserId = mUserId.substring(0,index);
		}
		mIsFirstCreated = true;

		mSharedPreferences = PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE);
		// With no stored value the flag defaults to true.
		mIsEnable = mSharedPreferences.getBoolean(mUserId,true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DevLog.i(TAG, "onDestroy");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DevLog.i(TAG, "onCreateView");
		View rootView = inflater.inflate(R.layout.settings_account_alter_layout, container, false);
		// Registered here and unregistered in onDestroyView, so login events are handled only
		// while the view exists.
		PBXProxy.getInstance().registerSubscriber(this);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		DevLog.i(TAG, "onDestroyView");
		PBXProxy.getInstance().unregisterSubscriber(this);
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		DevLog.i(TAG, "onViewCreated");
		// buildLayout must run first, because listenerButton sets listeners on the fields it
		// assigns.
		buildLayout(view);
		listenerButton();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		DevLog.i(TAG, "onResume");
		if (mIsFirstCreated) { // Initialize data
			updateAccount();
			mIsFirstCreated = false;
		}
	}

	public void updateAccount(){
		setAccountView(AccountModel.getCurrentAccount());
	}

	@Override
	public void onPause() {
		super.onPause();
		DevLog.i(TAG, "onPause");
	}
	private void buildLayout(View v) {
		mPBXAccountEditText = (EditText) v.findViewById(R.id.pbx_settings_account_account_editText);
		mPBXPassEditText = (EditText) v.findViewById(R.id.pbx_settings_password_editText);
		typeLayout = v.findViewById(R.id.type_select);
		pbxAccountLayout = v.findViewById(R.id.pbx_account_layout);
		pbxPwdLayout = v.findViewById(R.id.pbx_pwd_layout);
		mPbxButton = v.findViewById(R.id.pbx_account_button);
		mSipButton = v.findViewById(R.id.sip_account_button);
		mPbxRadioBtn = (ImageView) v.findViewById(R.id.pbx_account_radio_iv);
		mSipRadioBtn = (ImageView) v.findViewById(R.id.sip_account_radio_iv);
		mAccountEditText = (EditText) v.findViewById(R.id.settings_account_account_editText);
		mAuthIdEditText = (EditText) v.findViewById(R.id.settings_account_auth_id_editText);
		mAuthPassEditText = (EditText) v.findViewById(R.id.settings_account_password_edittext2);
		mSipServerEditText = (EditText) v.findViewById(R.id.settings_account_sip_server_et);
		mProxyHostEditText = (EditText) v.findViewById(R.id.settings_account_proxy_host_et);
		mProxyPortEditText = (EditText) v.findViewById(R.id.settings_account_proxy_port_et);
		mShowpasswordIV = (ImageView) v.findViewById(R.id.setting_showpassword_et);
		mCompleteBtn = (Button) v.findViewById(R.id.setting_account_complete_btn);
		mUDPIv = (ImageView) v.findViewById(R.id.radiobutton_udp);
		mTCPIv = (ImageView) v.findViewById(R.id.radiobutton_tcp);
		mTLSIv = (ImageView) v.findViewById(R.id.radiobutton_tls);
		mEnableIv = (ImageView) v.findViewById(R.id.radiobutton_enable);
		mDisableIv = (ImageView) v.findViewById(R.id.radiobutton_disable);
		// The two icons show the flag loaded in onCreate as a pair of opposite states.
		mEnableIv.setSelected(mIsEnable);
		mDisableIv.setSelected(!mIsEnable);

		// Only the PBX account and password rows stay visible; the type selector keeps its space
		// but is invisible, and the SIP, transport and enable rows are removed from the layout.
		typeLayout.setVisibility(View.INVISIBLE);
		v.findViewById(R.id.enable_disable_layout).setVisibility(View.GONE);
		v.findViewById(R.id.sip_account_layout).setVisibility(View.GONE);
		v.findViewById(R.id.sip_auth_id_layout).setVisibility(View.GONE);
		v.findViewById(R.id.sip_password_layout).setVisibility(View.GONE);
		v.findViewById(R.id.sip_server_layout).setVisibility(View.GONE);
		v.findViewById(R.id.sip_proxy_host_layout).setVisibility(View.GONE);
		v.findViewById(R.id.sip_proxy_transport_layout).setVisibility(View.GONE);
		v.findViewById(R.id.sip_proxy_port_layout).setVisibility(View.GONE);
	}
	private void listenerButton(){
		mPBXAccountEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					// Moves the cursor to the end of the existing text when the field gains focus.
					mPBXAccountEditText.setSelection(mPBXAccountEditText.getText().length());
				}
			}
		});
		mPBXPassEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					mPBXPassEditText.setSelection(mPBXPassEditText.getText().length());
				}
			}
		});

		mPbxButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mPbxRadioBtn.setSelected(true);
				mSipRadioBtn.setSelected(false);
			}
		});

		mSipButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mPbxRadioBtn.setSelected(false);
				mSipRadioBtn.setSelected(true);
			}
		});
		mShowpasswordIV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches the auth password field between plain and masked text; the PBX password
				// field is not affected.
				if (!isShowPassword) {
					isShowPassword = true;
					mShowpasswordIV.setSelected(true);
					mAuthPassEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					isShowPassword = false;
					mShowpasswordIV.setSelected(false);
					mAuthPassEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}

			}
		});

		mCompleteBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				submitNewAccount();
			}
		});

		mUDPIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The three transport icons act as one radio group: after any click exactly one of
				// them is selected.
				mUDPIv.setSelected(true);
				mTCPIv.setSelected(false);
				mTLSIv.setSelected(false);
			}
		});

		mTCPIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mUDPIv.setSelected(false);
				mTCPIv.setSelected(true);
				mTLSIv.setSelected(false);
			}
		});

		mTLSIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mUDPIv.setSelected(false);
				mTCPIv.setSelected(false);
				mTLSIv.setSelected(true);
			}
		});
		mEnableIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// A click on either icon inverts the flag, and the two icons are then set to
				// opposite states.
				mIsEnable = !mIsEnable;
				mEnableIv.setSelected(mIsEnable);
				mDisableIv.setSelected(!mIsEnable);
			}
		});
		mDisableIv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mIsEnable = !mIsEnable;
				mEnableIv.setSelected(mIsEnable);
				mDisableIv.setSelected(!mIsEnable);
			}
		});
	}

	private void setAccountView(@Nullable AccountModel model) {
		// With no account both fields are cleared; empty stored values are also shown as empty
		// text.
		if (model == null) {
			mPBXAccountEditText.setText("");
			mPBXPassEditText.setText("");
		} else {
			mPBXAccountEditText.setText(TextUtils.isEmpty(model.getEasiioAccount()) ? "" : model.getEasiioAccount());
			mPBXPassEditText.setText(TextUtils.isEmpty(model.getEasiioPassword()) ? "" : model.getEasiioPassword());
		}
	}

	private void submitNewAccount() {

		// Reset before the dialog opens, so a cancel during this request aborts it.
		mHasResponse = false;
		mProcessDialog = DialogUtils.showProgressDialog(
				getActivity(), R.string.submitting_dot, true,
				new OnProgressDialogCancelListener() {
					@Override
					public void onProgressDialogCancel() {
						// Once a response has arrived, cancelling the dialog leaves the request
						// queue alone.
						if(!mHasResponse){
							ConfApp.getQueue().
									cancelAll("com.beldavio.android.tag.TAG_SET_ACCOUNT") ;
						}
					}
				});

		//save enable flag
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// commit writes the flag synchronously, under the same key onCreate reads, before the
		// login starts.
		editor.putBoolean(mUserId, mIsEnable);
		editor.commit();

		String account = mPBXAccountEditText.getEditableText().toString();
		String password = mPBXPassEditText.getEditableText().toString();

		ConfApp.setRelogin(false);
		PBXProxy.getInstance().pausePreview();
		setAccountView(new AccountModel().setIsEasiioAccount().setIsEnabled().
					setEasiioAccount(account).
					setEasiioPassword(password));
		// The outcome arrives asynchronously as OnLoginResultEvent and LoginEasiioResult, handled
		// below.
		LoginUtil.login(account,password);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(OnLoginResultEvent event){
		// Marks the response first, so a later dialog cancel does not cancel queued requests.
		mHasResponse = true;
		// Any error while dismissing is ignored, e.g. when no dialog was opened because no submit
		// happened.
		try {
			mProcessDialog.dismiss();
		} catch (Throwable e) {
		}

		if(event.isSuccess()){
			// Instrumentation's synchronous key injection cannot be called on the main thread.
			// This event runs on the main thread, so a worker thread sends the back press, which
			// goes the same way as a user pressing back.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Instrumentation inst = new Instrumentation();
						inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					} catch (Throwable t) {
						LogUtil.w(TAG, "setAccount error", t);
					}
				}
			}).start();
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(LoginEasiioResult loginEasiioResult) {
		LogUtil.d(TAG, "handle loginEasiioResult");
		// For DUPLICATE_ACCOUNT the progress dialog stays open while the domain selection dialog
		// is shown; every other result closes it.
		switch (loginEasiioResult.getResult()) {
			case DUPLICATE_ACCOUNT:
				LoginUtil.showSelectDomainDialog(getContext(),loginEasiioResult);
				break;

			default:
				try {
					mProcessDialog.dismiss();
				} catch (Throwable e) {
				}
				break;
		}
	}

}
