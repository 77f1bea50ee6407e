package com.beldavio.android;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.api.GetRegisterVerifyCodeApi;
import com.lanvazo.pbx.api.RegisterByPhoneApi;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.UserInfoUtil;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.activity.EasiioActivity;
import com.beldavio.android.api.IResponseListener2;
import com.beldavio.android.api.SignUpAPI;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.NetworkUtils;
import com.beldavio.android.utils.OnProgressDialogCancelListener;

import java.lang.ref.WeakReference;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Drives one screen for two flows, chosen by an intent flag: registering with phone, verify code
 * and password, or resetting a forgotten password. Asking for a code locks the current phone
 * number and starts a 60-second countdown on the code button. The submit button is enabled only
 * while the code, the password and a locked number are all non-empty. The reset flow calls
 * SignUpAPI with callbacks; the register flow runs blocking API calls in RxJava chains on the IO
 * scheduler and handles results on the main thread.
 */
public class EasiioSignupActivity extends EasiioActivity {
	private static final String TAG = ConfApp.getTagPrefix()
			+ EasiioSignupActivity.class.getName();

	/**
	 * The message code for each countdown tick; sending it starts the countdown, and each tick
	 * sends it again to continue.
	 */
	private static final int MESSAGE_OBTAIN_IDENTIFYING_CODE = 1000;

	/**
	 * Read from the intent in onCreate before buildLayout, which uses it to hide the agreement
	 * link, retitle the screen and relabel the submit button; both click listeners also use it to
	 * pick which API to call.
	 */
	private boolean mIsForgotPassword;
	private EditText mPhoneEditText;
	private Button mVerifyCodeButton;
	private EditText mVerifyCodeEditText;
	private EditText mPasswordEditText;
	private Button mRegisterButton;
	private TextView mAgreementTextView;
	/**
	 * Seconds left before another code can be requested; it drops by one per tick and goes back to
	 * 60 once it reaches zero.
	 */
	private int mIdentifyingCount = 60;
	private UpdateTimeHandler mUpdateTimeHandler;
	/**
	 * Copies of the field text, refreshed by the text watchers on every edit; the click listeners
	 * read these instead of the views.
	 */
	private String mPhoneNumber;
	private String mVerifyCode;
	private String mPassword;
	/**
	 * The phone number as it was when a code was requested; submit sends this rather than
	 * mPhoneNumber, so later edits to the phone field don't change the target account. It also
	 * gates the submit button, so submit stays disabled until a code has been requested.
	 */
	private String mLockPhoneNumber;

	private Dialog mProcessDialog;
	private Toast mToast;
	/**
	 * Set to true by the response handlers; the progress dialog's cancel listener checks it, so
	 * cancelling after a reply has arrived leaves the request queue alone.
	 */
	private boolean mHasResponse;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mUpdateTimeHandler = new UpdateTimeHandler(this);

		mIsForgotPassword = false;
		Intent intent = getIntent();
		if(intent != null){
			// With no intent or no extra, the flag stays false and the screen runs the
			// registration flow.
			mIsForgotPassword = intent.getBooleanExtra("com.beldavio.android.extra.EXTRA_IS_FORGOT_PASSWORD", false);
		}

		// The layout must be inflated before buildLayout, because every findViewById there needs
		// the views.
		setContentView(R.layout.singup_main_layout);
		buildLayout();
	}

	@Override
	public void onDestroy() {
		LogUtil.i(TAG, "onDestroy");
		if (mUpdateTimeHandler != null) {
			mUpdateTimeHandler = null;
		}
		leakCleanUpRootView();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Device type 1 is locked to landscape and type 2 to portrait; any other type keeps its
		// orientation, and the orientation is set only when it differs from the current one.
		if (AppConstants.getDeviceType() == 1) {
			if (WindowUtil.getOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				WindowUtil.setOrientation(this,
						ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (AppConstants.getDeviceType() == 2) {
			if (WindowUtil.getOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				WindowUtil.setOrientation(this,
						ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	private void buildLayout() {
		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});

		mPhoneEditText = (EditText) findViewById(R.id.signup_phone_number_edittext);
		mVerifyCodeButton = (Button) findViewById(R.id.signup_get_verify_code_button);
		mVerifyCodeEditText = (EditText) findViewById(R.id.signup_verify_code_edittext);
		mPasswordEditText = (EditText) findViewById(R.id.signup_password_edittext);
		mRegisterButton = (Button) findViewById(R.id.signup_register_button);
		mAgreementTextView = (TextView) findViewById(R.id.read_user_agreement_textview);

		if(mIsForgotPassword){
			mAgreementTextView.setVisibility(View.GONE);
		}else{
			mAgreementTextView.setVisibility(View.VISIBLE);
			mAgreementTextView.setText(Html.fromHtml(getString(R.string.accept_user_agreement)));
			mAgreementTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showUserAgreement();
				}
			});
		}

		if(mIsForgotPassword){
			TextView titleTV = (TextView) findViewById(R.id.title_view);
			titleTV.setText(R.string.title_forgot_password);
			mRegisterButton.setText(R.string.reset_password);
		}

		// Both buttons start disabled; the text watchers enable them once the required text is
		// present.
		mVerifyCodeButton.setEnabled(false);
		mRegisterButton.setEnabled(false);
		mVerifyCodeButton.setOnClickListener(mGetVerifyClickListener);
		mRegisterButton.setOnClickListener(mRegisterClickListener);

		// The phone watcher controls only the code button, while a single watcher shared by the
		// code and password fields controls the submit button.
		mPhoneEditText.addTextChangedListener(mPhoneTextWatcher);
		mVerifyCodeEditText.addTextChangedListener(mOtherTextWatcher);
		mPasswordEditText.addTextChangedListener(mOtherTextWatcher);

		// Each focus listener moves the cursor to the end of its field's existing text.
		mPhoneEditText.setOnFocusChangeListener(mOnFocusPhone);
        mVerifyCodeEditText.setOnFocusChangeListener(mOnFocusVerifyCode);
        mPasswordEditText.setOnFocusChangeListener(mOnFocusPassword);
	}

	/**
	 * Called only after the server confirms that a code was sent.
	 */
	private void startUpdateTimeHandler() {
		if (mVerifyCodeEditText != null) {
			// 获取验证码以后，再将焦点转回到验证码编辑框(步骤小白专用)
			mVerifyCodeEditText.setFocusable(true);
			mVerifyCodeEditText.setFocusableInTouchMode(true);
			mVerifyCodeEditText.requestFocus();
			mVerifyCodeEditText.findFocus();
		}
		// Recreates the handler if it has been nulled, so that a countdown can still start.
		if (mUpdateTimeHandler == null) {
			mUpdateTimeHandler = new UpdateTimeHandler(this);
		}
		// The first tick runs right away; each later tick is queued 1000 ms after the one before
		// it.
		mUpdateTimeHandler.sendEmptyMessage(MESSAGE_OBTAIN_IDENTIFYING_CODE);
	}

	/**
	 * Holds the activity through a weak reference and drops ticks once the activity is gone or
	 * finishing, which ends the chain of delayed messages.
	 */
	private class UpdateTimeHandler extends Handler {
		WeakReference<EasiioSignupActivity> mActivity;

		public UpdateTimeHandler(EasiioSignupActivity activity) {
			mActivity = new WeakReference<EasiioSignupActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg == null || mActivity == null) {
				return;
			}
			EasiioSignupActivity act = mActivity.get();
			if (act == null || act.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MESSAGE_OBTAIN_IDENTIFYING_CODE:
				// Trace: at 60 the button shows "(60)" and the count becomes 59. At 1 it shows
				// "(1)" and the count becomes 0. One second later the else branch re-enables the
				// button with its plain label and resets the count to 60.
				if (act.mIdentifyingCount > 0) {
					if (act.mVerifyCodeButton != null) {
						act.mVerifyCodeButton.setText(getString(R.string.signup_get_verify_code)
								+ "(" + mIdentifyingCount + ")");
						act.mVerifyCodeButton.setEnabled(false);
					}
					act.mIdentifyingCount--;
					// If onDestroy has nulled the handler field, no further tick is queued and the
					// countdown stops.
					if (act.mUpdateTimeHandler != null) {
						act.mUpdateTimeHandler.sendEmptyMessageDelayed(
								MESSAGE_OBTAIN_IDENTIFYING_CODE, 1000);
					}
				} else {
					if (act.mVerifyCodeButton != null) {
						act.mVerifyCodeButton.setText(getString(R.string.signup_get_verify_code));
						act.mVerifyCodeButton.setEnabled(true);
					}
					// Clears any tick still queued, so that the reset to 60 stands.
					if (act.mUpdateTimeHandler != null) {
						act.mUpdateTimeHandler
								.removeMessages(MESSAGE_OBTAIN_IDENTIFYING_CODE);
					}
					act.mIdentifyingCount = 60;
				}
				break;
			}
		}
	}

	private void showUserAgreement(){
		//do nothing
	}

	/**
	 * Only finishes this activity, returning to whatever screen started it.
	 */
	private void startToLogin(){
		this.finish();
	}

	private TextWatcher mPhoneTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
								  int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty text enables the code button; the phone format is checked later, in
			// the click listener.
			mPhoneNumber = mPhoneEditText.getText().toString();
			if (!TextUtils.isEmpty(mPhoneNumber)) {
				mVerifyCodeButton.setEnabled(true);
			} else {
				mVerifyCodeButton.setEnabled(false);
			}
		}
	};

	private TextWatcher mOtherTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			mVerifyCode = mVerifyCodeEditText.getText().toString();
			mPassword = mPasswordEditText.getText().toString();
			// mLockPhoneNumber is set only by a code-request click, so typing a code and a
			// password before asking for a code leaves submit disabled.
			if (!TextUtils.isEmpty(mVerifyCode)
					&& !TextUtils.isEmpty(mPassword)
					&& !TextUtils.isEmpty(mLockPhoneNumber)) {
				mRegisterButton.setEnabled(true);
			} else {
				mRegisterButton.setEnabled(false);
			}
		}
	};

	/**
	 * 手机号输入框获得焦点监听
	 */
	private View.OnFocusChangeListener mOnFocusPhone = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mPhoneEditText.setSelection(mPhoneEditText.getText().length());
			}
		}
	};

	/**
	 * 验证码输入框获得焦点监听
	 */
	private View.OnFocusChangeListener mOnFocusVerifyCode = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mVerifyCodeEditText.setSelection(mVerifyCodeEditText.getText().length());
			}
		}
	};

	/**
	 * 密码输入框获得焦点监听
	 */
	private View.OnFocusChangeListener mOnFocusPassword = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mPasswordEditText.setSelection(mPasswordEditText.getText().length());
			}
		}
	};
	
	private View.OnClickListener mGetVerifyClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Checks network availability first, then phone format. Either failure shows a toast
			// and returns before any dialog or request is made.
			if (!NetworkUtils.isEasiioAvailable(EasiioSignupActivity.this)) {
				showToast(R.string.network_unavailable_msg, Toast.LENGTH_SHORT);
				return;
			}
			if (!UserInfoUtil.isChineseTelephone(mPhoneNumber)) {
				showToast(R.string.wrong_phone_message, Toast.LENGTH_SHORT);
				return;
			}
			// Cleared before the cancellable dialog appears, so a cancel during this request can
			// reach the queue.
			mHasResponse = false;
			mProcessDialog = DialogUtils.showProgressDialog(EasiioSignupActivity.this,
					R.string.submitting_dot, true,
					new OnProgressDialogCancelListener() {
						@Override
						public void onProgressDialogCancel() {
							if (!mHasResponse) {
								// Cancelling before a reply asks the shared queue to cancel
								// everything filed under tag 10020.
								ConfApp.getQueue().cancelAll(Integer.valueOf(10020));
							}
						}
					});

			mLockPhoneNumber = mPhoneNumber;
			if(mIsForgotPassword){
				SignUpAPI.resetPasswordGetVerifyCode(EasiioSignupActivity.this, mLockPhoneNumber, new IResponseListener2(){

					@Override
					public void onResponseResult(boolean success, int code, String message) {
						mHasResponse = true;
						// Errors from dismissing are swallowed, so the result handling below still
						// runs.
						try {
							// 成功或者失败都去掉弹框
							mProcessDialog.dismiss();
						} catch (Exception e) {
						}

						if (success) {
							startUpdateTimeHandler();
							showToast(R.string.signup_verify_code_has_sent, Toast.LENGTH_SHORT);
						} else {
							// Code 1 shows the account-not-found message and code 3 the
							// send-failure message; code 2 and any other code show the generic
							// failure message.
							if (code == 2){
								showToast(R.string.forgot_password_get_verify_code_failed, Toast.LENGTH_SHORT);
							} else if(code == 1){
								showToast(R.string.forgot_password_get_verify_code_failed_not_exist, Toast.LENGTH_SHORT);
							} else if (code == 3){
								showToast(R.string.forgot_password_get_verify_code_failed_send, Toast.LENGTH_SHORT);
							} else {
								showToast(R.string.forgot_password_get_verify_code_failed, Toast.LENGTH_SHORT);
							}
						}
					}
				});
			}else{
				// just(null) emits one item. The first observeOn moves the blocking API call to an
				// IO thread, and the second brings the response back to the main thread for the
				// dialog and toasts. The phone number is read when the map runs, not when the
				// chain is built.
				Observable.just(null).observeOn(Schedulers.io())
					.map(new Func1<Object, GetRegisterVerifyCodeApi.Response>() {
						@Override
						public GetRegisterVerifyCodeApi.Response call(Object o) {
							return GetRegisterVerifyCodeApi.call(mLockPhoneNumber);
						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<GetRegisterVerifyCodeApi.Response>() {
						@Override
						public void call(GetRegisterVerifyCodeApi.Response response) {
							try {
								mProcessDialog.dismiss();
							} catch (Throwable e) {
							}

							// A null response counts as a server failure. Otherwise success is
							// checked before already-registered, and everything else gets the
							// generic message.
							if (response == null) {
								showToast(R.string.signup_get_verify_code_failed_server, Toast.LENGTH_SHORT);
							} else if (response.isSuccess()) {
								startUpdateTimeHandler();
								showToast(R.string.signup_verify_code_has_sent, Toast.LENGTH_SHORT);
							} else if (response.isRegistered()) {
								showToast(R.string.signup_failed_exist, Toast.LENGTH_SHORT);
							} else {
								showToast(R.string.signup_get_verify_code_failed, Toast.LENGTH_SHORT);
							}
						}
					});
			}
		}

	};

	private View.OnClickListener mRegisterClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!NetworkUtils.isEasiioAvailable(EasiioSignupActivity.this)) {
				showToast(R.string.network_unavailable_msg, Toast.LENGTH_SHORT);
				return;
			}

			// The submit click repeats the verify-code pattern: network check, cleared flag,
			// cancellable dialog; cancelling uses tag 10021.
			mHasResponse = false;
			mProcessDialog = DialogUtils.showProgressDialog(EasiioSignupActivity.this,
					R.string.submitting_dot, true,
					new OnProgressDialogCancelListener() {
						@Override
						public void onProgressDialogCancel() {
							if (!mHasResponse) {
								ConfApp.getQueue().cancelAll(Integer.valueOf(10021));
							}
						}
					});

			// Sends the number locked at code-request time together with the latest password and
			// code from the watchers.
			if(mIsForgotPassword){
				SignUpAPI.resetPasswordByVerifyCode(EasiioSignupActivity.this, mLockPhoneNumber, mPassword, mVerifyCode, new IResponseListener2(){

                    @Override
                    public void onResponseResult(boolean success, int code, String message) {
                        mHasResponse = true;
                        try {
                            // 成功或者失败都去掉弹
                            mProcessDialog.dismiss();
                        } catch (Exception e) {
                        }

                        if (success) {
                            showToast(R.string.reset_success, Toast.LENGTH_SHORT);
							// The screen closes only on success; a failure leaves the form filled
							// in for another try.
							finish();
                        } else {
                            // Code 2 means a bad verify code and code 3 a bad password; code 1 and
                            // any other code show the general reset-failure message.
                            if (code == 1){
                                showToast(R.string.reset_password_failed, Toast.LENGTH_SHORT);
                            } else if(code == 2){
                                showToast(R.string.reset_failed_error_verify_code, Toast.LENGTH_SHORT);
                            } else if (code == 3){
                                showToast(R.string.reset_failed_error_password, Toast.LENGTH_SHORT);
                            } else {
                                showToast(R.string.reset_password_failed, Toast.LENGTH_SHORT);
                            }
                        }
					}
				});
			}else{
				// The same thread hand-off as the code request, with the blocking registration
				// call on the IO scheduler.
				Observable.just(null).observeOn(Schedulers.io())
					.map(new Func1<Object, RegisterByPhoneApi.Response>() {
						@Override
						public RegisterByPhoneApi.Response call(Object o) {
							return RegisterByPhoneApi.call(mLockPhoneNumber, mVerifyCode, mPassword);
						}
					})
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<RegisterByPhoneApi.Response>() {
						@Override
						public void call(RegisterByPhoneApi.Response response) {
							mHasResponse = true;
							try {
								// 成功或者失败都去掉弹框
								mProcessDialog.dismiss();
							} catch (Throwable e) {
							}

							// The checks run in order and the first flag that matches picks the
							// toast, so a response with several flags set shows only the earliest
							// one.
							if (response == null) {
								showToast(R.string.signup_failed_server, Toast.LENGTH_SHORT);
							} else if (response.isSuccess()) {
								showToast(R.string.signup_success, Toast.LENGTH_SHORT);
								// A successful registration closes this screen after its toast.
								startToLogin();
							} else if (response.isSaveUserFailed()) {
								showToast(R.string.signup_failed_create, Toast.LENGTH_SHORT);
							} else if (response.isVerifyCodeError()) {
								showToast(R.string.signup_failed_verify_code, Toast.LENGTH_SHORT);
							} else if (response.isRegistered()) {
								showToast(R.string.signup_failed_exist, Toast.LENGTH_SHORT);
							} else {
								showToast(R.string.signup_failed, Toast.LENGTH_SHORT);
							}
						}
					});
			}
		}
	};
}
