/*
 * Runs the login screen. The click handler checks that account and password are non-empty, shows a
 * progress dialog, records the account in app-private preferences and passes both strings to
 * LoginUtil.login. The result comes back later through the annotated onEvent handlers on the main
 * thread. mProcessDialog and mHasResponse are shared between the click handler, the dialog's
 * cancel listener and those handlers. Auto-login is a programmatic click on the login button, made
 * once the PBX service is connected if the auto-login box is checked and a password is filled in.
 */
package com.beldavio.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.event.LoginEasiioResult;
import com.lanvazo.pbx.event.OnLoginResultEvent;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.constant.IntPreference;
import com.beldavio.android.event.ServiceConnectedEvent;
import com.beldavio.android.model.AccountModel;
import com.beldavio.android.util.AppPreferenceUtil;
import com.beldavio.android.util.LoginUtil;
import com.beldavio.android.utils.DialogUtils;
import com.beldavio.android.utils.OnProgressDialogCancelListener;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Login screen. It takes an account and a password, starts the login through LoginUtil, and opens
 * BeldaVioActivity once an OnLoginResultEvent reports success. It receives PBXProxy events from
 * onCreate until onDestroy.
 */
public class LoginActivity extends Activity {

    private static final String TAG = ConfApp.getTagPrefix()
            + LoginActivity.class.getName();

    private EditText mEditAccount, mEditPassword;
    private Button mButtonLogin, mRegisterButton, mForgetPasswordButton;
    private ImageView mBgImageView0, mBgImageView1;
    private CheckBox mCheckAutoLogin;
    private ViewFlipper mBgViewFlipper;

    /**
     * Null until the first login attempt. Both result handlers dismiss it inside a try that
     * swallows any Throwable, so a result arriving before any click ends quietly instead of
     * crashing.
     */
    private Dialog mProcessDialog;
    /**
     * Reset to false when a login starts and set to true when an OnLoginResultEvent arrives. While
     * it is false, cancelling the progress dialog also cancels the tagged requests in the ConfApp
     * queue.
     */
    private boolean mHasResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        mBgViewFlipper = (ViewFlipper) findViewById(R.id.login_bg_viewflipper);
        mBgImageView0 = (ImageView) findViewById(R.id.login_bg_imageview0);
        mBgImageView1 = (ImageView) findViewById(R.id.login_bg_imageview1);

        mEditAccount = (EditText) findViewById(R.id.edit_account);
        mEditPassword = (EditText) findViewById(R.id.edit_password);
        mButtonLogin = (Button) findViewById(R.id.button_login);
        mRegisterButton = (Button) findViewById(R.id.button_register);
        mForgetPasswordButton = (Button) findViewById(R.id.button_forget_password);
        mCheckAutoLogin = (CheckBox) findViewById(R.id.check_auto_login);

        mButtonLogin.setOnClickListener(mOnClickLogin);
        mRegisterButton.setOnClickListener(mOnClickRegister);
        mForgetPasswordButton.setOnClickListener(mOnClickForgetPassword);
        // A stored value of 1 means checked and any other value means unchecked. The state is set
        // before the listener is attached on the next statement, so loading it does not write the
        // preference back.
        mCheckAutoLogin.setChecked(AppPreferenceUtil
                .getInt(IntPreference.IS_AUTO_LOGIN) == 1);
        mCheckAutoLogin.setOnCheckedChangeListener(mOnCheckAutoLogin);

        PBXProxy.getInstance().registerSubscriber(this);

        // Prefills both fields from the current account when there is one. A prefilled password is
        // what later lets the auto-login check in onEvent(ServiceConnectedEvent) fire.
        AccountModel currentAccount = AccountModel.getCurrentAccount();
        if (currentAccount != null) {
            mEditAccount.setText(currentAccount.getEasiioAccount());
            mEditPassword.setText(currentAccount.getEasiioPassword());
        }

        // On focus the cursor moves to the end of the text, so typing appends to a prefilled value
        // rather than inserting at the start; the password field below does the same.
        mEditAccount
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mEditAccount.setSelection(mEditAccount
                                    .getText().length());
                        }
                    }
                });

        mEditPassword
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mEditPassword.setSelection(mEditPassword
                                    .getText().length());
                        }
                    }
                });

        mBgImageView0.setImageResource(R.drawable.drawable_login_bg_img00);
        mBgImageView1.setImageResource(R.drawable.drawable_login_bg_img01);
        mBgViewFlipper.startFlipping();

        // Posts a single extra showNext 3000 ms later on this thread's looper, on top of the
        // automatic flipping started above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mBgViewFlipper.showNext();
            }
        }, 3000);

        // Runs the auto-login check immediately when the service is already connected, so
        // auto-login does not depend on a ServiceConnectedEvent arriving after this point.
        if (PBXProxy.getInstance().isPBXServiceConnected()) {
            onEvent(new ServiceConnectedEvent());
        }
    }

    @Override
    protected void onDestroy() {
        LogUtil.i(TAG, "onDestroy");
        PBXProxy.getInstance().unregisterSubscriber(this);
        if (mBgViewFlipper != null) {
            mBgViewFlipper.stopFlipping();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Device type 1 is locked to orientation 0, device type 2 to orientation 1
        if (AppConstants.getDeviceType() == 1) {
            // Orientation is set only on a mismatch, and the check is repeated on every resume.
            // Any device type other than 1 or 2 leaves orientation unchanged.
            if (WindowUtil.getOrientation() != 0) {
                WindowUtil.setOrientation(this, 0);
            }
        } else if (AppConstants.getDeviceType() == 2) {
            if (WindowUtil.getOrientation() != 1) {
                WindowUtil.setOrientation(this, 1);
            }
        }
    }

    /**
     * The account is checked before the password, so with both empty only the account toast
     * appears and nothing is sent. Any Throwable from the attempt is logged and turned into
     * OnLoginResultEvent(false, 0, null). That event goes through the same handler as a real
     * result: it dismisses the dialog if one is open and shows the failure toast.
     */
    private final View.OnClickListener mOnClickLogin = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String account = mEditAccount.getText().toString();
                String password = mEditPassword.getText().toString();
                if (TextUtils.isEmpty(account)) {
                    Toast.makeText(LoginActivity.this,
                            R.string.login_empty_account_toast,
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(password)) {
                    Toast.makeText(LoginActivity.this,
                            R.string.login_empty_password_toast,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Reset before the dialog is shown, so a cancel at any time before the result
                    // arrives still cancels the pending requests.
                    mHasResponse = false;
                    mProcessDialog = DialogUtils
                            .showProgressDialog(LoginActivity.this,
                                    R.string.submitting_dot,
                                    true,
                                    new OnProgressDialogCancelListener() {
                                        @Override
                                        public void onProgressDialogCancel() {
                                            // After a result has arrived the queue is left alone.
                                            // Before that, every request in the ConfApp queue
                                            // carrying this tag string is cancelled.
                                            if (!mHasResponse) {
                                                ConfApp.getQueue().cancelAll(
                                                        "com.beldavio.android.tag.TAG_SET_ACCOUNT");
                                            }
                                        }
                                    });

                    // Writes the account string itself as a boolean key set to true, so a repeated
                    // login with the same account just rewrites that key. commit() writes
                    // synchronously, and its return value is ignored.
                    SharedPreferences sp = PBXApplication
                            .getContextEasiio()
                            .getSharedPreferences(
                                    AppConstants.getSharedPreferencesName(),
                                    Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putBoolean(account, true);
                    edit.commit();

                    ConfApp.setRelogin(false);
                    LoginUtil.login(account, password);
                }
            } catch (Throwable t) {
                LogUtil.i(TAG, "mOnClickLogin error", t);
                onEvent(new OnLoginResultEvent(false, 0, null));
            }

        }
    };

    private final View.OnClickListener mOnClickRegister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(LoginActivity.this,
                    EasiioSignupActivity.class));
        }
    };

    private final View.OnClickListener mOnClickForgetPassword = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(LoginActivity.this,
                    EasiioSignupActivity.class);
            // Same target as the register button; only this boolean extra marks the
            // forgot-password case.
            intent.putExtra("com.beldavio.android.extra.EXTRA_IS_FORGOT_PASSWORD", true);
            startActivity(intent);
        }
    };

    private final CompoundButton.OnCheckedChangeListener mOnCheckAutoLogin = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                boolean isChecked) {
            // Stores 1 or 0, the same encoding onCreate reads back to set the box.
            AppPreferenceUtil.setInt(IntPreference.IS_AUTO_LOGIN, isChecked ? 1
                    : 0);
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ServiceConnectedEvent event) {
        // performClick runs mOnClickLogin, so the normal checks still apply: an empty account
        // still produces the empty-account toast instead of a login.
        if (!TextUtils.isEmpty(mEditPassword.getText())
                && mCheckAutoLogin.isChecked()) {
            mButtonLogin.performClick();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OnLoginResultEvent event) {
        mHasResponse = true;
        try {
            mProcessDialog.dismiss();
        } catch (Throwable x) {
        }

        // On success the next screen opens and finish() removes the login screen from the back
        // stack. On failure the user stays here with the fields intact.
        if (!event.isSuccess()) {
            Toast.makeText(LoginActivity.this, R.string.login_login_failed_toast,
                    Toast.LENGTH_SHORT).show();
        } else {
            startActivity(new Intent(LoginActivity.this,
                    BeldaVioActivity.class));
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginEasiioResult event) {

        LogUtil.d(TAG, "handle loginEasiioResult");
        // The default label comes first, but Java matches cases by value, so results other than
        // the three listed skip straight to dismissing the dialog. FAILED and INVALID_ACCOUNT show
        // a toast (the latter a long one) and then dismiss. DUPLICATE_ACCOUNT returns early,
        // leaving the progress dialog open while the domain choice dialog is shown.
        switch (event.getResult()) {
            default:
                break;
            case FAILED:
                Toast.makeText(this,
                        getString(R.string.toast_login_easiio_result_failed),
                        Toast.LENGTH_SHORT).show();
                break;
            case DUPLICATE_ACCOUNT:
                LoginUtil.showSelectDomainDialog(LoginActivity.this, event);
                return;
            case INVALID_ACCOUNT:
                Toast.makeText(
                        this,
                        getString(R.string.toast_login_easiio_result_invalid_account),
                        Toast.LENGTH_LONG).show();
                break;
        }

        try {
            mProcessDialog.dismiss();
        } catch (Throwable x) {
        }

    }
}
