/*
 * Shows the current account's PBX login name and password on a settings page and lets the user ask
 * for an account change. onViewCreated looks up the views and then wires the buttons. The first
 * onResume after onCreate fills the fields from AccountModel.getCurrentAccount(), and updateAcount
 * can be called later to refresh them. Choosing to alter the account edits nothing here: it posts
 * an AlterAccountEvent to the PBXProxy singleton for other code to handle.
 */
package com.beldavio.android.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvazo.pbx.PBXProxy;
import com.beldavio.android.EasiioSignupActivity;
import com.beldavio.android.R;
import com.beldavio.android.activity.EasiioFragment;
import com.beldavio.android.event.AlterAccountEvent;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.model.AccountModel;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.widgets.EasiioAlertDialog;

public class AccountTextFragment extends EasiioFragment {
	public static final String TAG = "[EASIIO_CONF]AccountFragment";

	private View mPbxLayout;
	private View mSipLayout;
	private TextView mAuthIdTextView;
	private EditText mAuthPassEditText;
	private TextView mProxyHostTextView;
	private TextView mProxyPortTextView;
	private TextView mProxyTransportTextView;
	private View mAlterView;
	private View mRegisterView;
	private TextView mAccountTextView;
	private EditText mPBXPassEditText;
	private EasiioAlertDialog mAdminPwdDialog;
	private View mPasswordView;
	private TextView mPBXAccountTextView;
	private TextView mSipServerTextView;

	/**
	 * Set in onCreate and cleared on the first onResume, so the fields are filled once per
	 * fragment creation rather than every time the fragment returns to the foreground.
	 */
	private boolean mIsFirstCreated;
	private float marginTop;
	public static int mCurrentPage = 0;

	public static AccountTextFragment newInstance() {
		AccountTextFragment fragment = new AccountTextFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DevLog.i(TAG, "onCreate");
		marginTop = -1;
		mIsFirstCreated = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DevLog.i(TAG, "onCreateView");

		return inflater.inflate(R.layout.settings_account_text_layout, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		DevLog.i(TAG, "onViewCreated");
		// buildLayout must run before listenerButton, because listenerButton attaches listeners to
		// the views that buildLayout finds.
		buildLayout(view);
		listenerButton();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		DevLog.i(TAG, "onResume");
		if (mIsFirstCreated) {
			updateAcount();
			mIsFirstCreated = false;
		}
	}

	/**
	 * Public so other code can refresh the fields on demand; it relies on buildLayout having run,
	 * since setAccountView writes straight to the looked-up views.
	 */
	public void updateAcount() {
		setAccountView(AccountModel.getCurrentAccount());
	}

	@Override
	public void onPause() {
		super.onPause();
		DevLog.i(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DevLog.i(TAG, "onCreateView");
	}

	private void buildLayout(View v) {
		mPbxLayout = v.findViewById(R.id.pbx_acount_layout);
		mSipLayout = v.findViewById(R.id.sip_acount_layout);

		mPBXAccountTextView = (TextView) v.findViewById(R.id.pbx_settings_account_account_textview);
		mPBXPassEditText = (EditText) v.findViewById(R.id.pbx_settings_account_password_edittext);
		mPasswordView = v.findViewById(R.id.tv_title_password);
		mAccountTextView = (TextView) v.findViewById(R.id.settings_account_account_textview);
		mAuthIdTextView = (TextView) v.findViewById(R.id.settings_account_auth_id_textview);
		mAuthPassEditText = (EditText) v.findViewById(R.id.settings_account_password_edittext);
		mSipServerTextView = (TextView) v.findViewById(R.id.settings_account_sip_server_textview);
		mProxyHostTextView = (TextView) v.findViewById(R.id.settings_account_proxy_host_textview);
		mProxyTransportTextView = (TextView) v.findViewById(R.id.settings_account_proxy_transport_textview);
		mProxyPortTextView = (TextView) v.findViewById(R.id.settings_account_proxy_port_textview);
		mAlterView = v.findViewById(R.id.layout_btn);
		mRegisterView = v.findViewById(R.id.register_btn);
	}

	private void listenerButton() {
		mAlterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PBXProxy.getInstance().postEvent(new AlterAccountEvent());
			}
		});

		// The register button starts hidden, so its listener below only matters if something makes
		// the button visible again.
		mRegisterView.setVisibility(View.GONE);

		mRegisterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getContext(), EasiioSignupActivity.class));
			}
		});
	}

	private void showAlterDialog() {
		// A new dialog is built only when none exists or the last one is closed, so repeated calls
		// while it is open do not stack dialogs.
		if (mAdminPwdDialog == null || !mAdminPwdDialog.isShowing()) {
			LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.setting_account_alter_dialog_layout, null);

			EditText text = (EditText) layout.findViewById(R.id.admin_password_edit_text);
			Button okButton = (Button) layout.findViewById(R.id.accept_button);
			Button cancelButton = (Button) layout.findViewById(R.id.reject_button);

			EasiioAlertDialog.Builder dialogBuilder = new EasiioAlertDialog.Builder(getActivity());
			dialogBuilder.setContentView(layout);
			dialogBuilder.setBackColor(0);
			mAdminPwdDialog = dialogBuilder.create();

			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// OK closes the dialog and then posts the same AlterAccountEvent as the alter
					// button.
					mAdminPwdDialog.dismiss();
					PBXProxy.getInstance().postEvent(new AlterAccountEvent());
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mAdminPwdDialog.dismiss();
				}
			});
			mAdminPwdDialog.show();

			DialogUtils.setDialogWidthHeight(getActivity(), mAdminPwdDialog);
		}
	}

	private void setAccountView(@Nullable
								AccountModel model) {

		// The PBX section is always shown and the SIP section always hidden, whatever the model
		// holds.
		mPbxLayout.setVisibility(View.VISIBLE);
		mSipLayout.setVisibility(View.GONE);

		// A null model clears both fields, so values from a previous account do not linger.
		if (model == null) {
			mPBXAccountTextView.setText("");
			mPBXPassEditText.setText("");
		} else {
			// TextUtils.isEmpty is true for null as well as for an empty string, so setText always
			// gets a non-null string; for example, a null password shows as an empty field.
			mPBXAccountTextView.setText(TextUtils.isEmpty(model.getEasiioAccount()) ? "" : model.getEasiioAccount());
			mPBXPassEditText.setText(TextUtils.isEmpty(model.getEasiioPassword())? "":model.getEasiioPassword());
		}
	}

	private boolean hideSoftInputFromWindow() {
		// Returns true when no exception occurs, including when nothing had focus and nothing was
		// hidden; it returns false only if a step threw, such as when getActivity() returns null.
		boolean result = false;
		try {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && getActivity().getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
			}
			result = true;
		} catch (Exception ex) {
			result = false;
		}
		return result;
	}
}
