/*
 * Lets the user set a first lock-screen password or replace the stored one, then hands control
 * back to the home screen through the parent callback. onCreate reads the stored password from
 * shared preferences and records whether one exists. onCreateView then hides or shows the
 * old-password row to match and wires the confirm button. Pressing confirm runs setNewPassword,
 * which checks empty fields, then the old password, then length, then that both entries match, and
 * stops at the first failure with an inline error and a toast. Only when every check passes is the
 * new password committed and the fields cleared.
 */
package com.beldavio.android.settings.lockscreen;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.activity.EasiioFragment;

/**
 * 主页中更改锁屏密码界面
 */

public class LockPasswordEditFragment extends EasiioFragment {

    private static final String TAG = ConfApp.getTagPrefix() + LockPasswordEditFragment.class.getName();

    // 加载布局后的组件
    private ViewGroup mOldPasswordLayout;
    private ViewGroup mConfirmButton;
    private EditText mOldPasswordEditText;
    private EditText mNewPasswordEditText;
    private EditText mNewPasswordAgainEditText;

    /**
     * Set by the one-argument constructor, or by onAttach from the parent fragment when the system
     * recreates this fragment through the no-argument constructor; setNewPassword needs it to
     * return home.
     */
    private OnChildrenTouchEvent mTouchEventProxy;// 子组件需要与父组件交互时，利用该代理

    // 成员
    private int mPasswordLength;// 密码长度，默认4位
    /**
     * Decided once in initVariable from whether the stored password is non-empty; it controls both
     * the old-password row's visibility and whether the old password is checked at all.
     */
    private boolean hasOldPassword;// 是否已设置过旧密码
    /**
     * Read from preferences at onCreate; saving a new password writes preferences but does not
     * change this field.
     */
    private String mCorrectOldPassword;// 存储沙盒中的旧密码
    /**
     * Filled only by checkOldPassword, and only when a stored password exists.
     */
    private String mInputOldPassword;
    /**
     * Captured by checkNewPasswordMatch before resetEditText empties the fields; this captured
     * value is what gets saved.
     */
    private String mNewPassword;
    private String mNewPasswordAgain;

    /**
     * Both new-password entries must have exactly this many characters, because initVariable
     * copies it into mPasswordLength, which checkPasswordLength compares against.
     */
    public static final int DEFAULT_PASSWORD_LENGTH = 4;// 默认密码长度(4位)

    /**
     * 无参构造函数(供系统重建时使用)
     */
    public LockPasswordEditFragment() {
    }

    /**
     * 构造函数
     * @param fragment 父类(父类必须实现OnChildrenTouchEvent接口)
     */
    public LockPasswordEditFragment(Fragment fragment) {
        // Fails at construction when the given fragment cannot act as the callback target, instead
        // of later when a save tries to return home.
        if (!(fragment instanceof OnChildrenTouchEvent)) {
            throw new UnsupportedOperationException(fragment.getClass().getSimpleName()
                    + " isn't implment OnChildrenTouchEvent interface");
        }
        mTouchEventProxy = (OnChildrenTouchEvent) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before onCreateView, because bindWidgets reads hasOldPassword, which this sets.
        this.initVariable();
        LogUtil.d(TAG, " -> onCreate()");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View  layout = inflater.inflate(R.layout.setting_lock_password_edit_layout, container, false);

        mOldPasswordLayout = (ViewGroup) layout.findViewById(R.id.lock_old_password_layout);
        mConfirmButton = (ViewGroup) layout.findViewById(R.id.lock_password_confirm_layout);
        mOldPasswordEditText = (EditText) layout.findViewById(R.id.lock_old_password_edit);
        mNewPasswordEditText = (EditText) layout.findViewById(R.id.lock_new_password_edit);
        mNewPasswordAgainEditText = (EditText) layout.findViewById(R.id.lock_new_again_password_edit);

        // 配置该页面组件的初始信息
        this.bindWidgets();

        return layout;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills the proxy only when the constructor did not; if the parent fragment does not
        // implement the interface, the proxy stays null.
        if (mTouchEventProxy == null && getParentFragment() instanceof OnChildrenTouchEvent) {
            mTouchEventProxy = (OnChildrenTouchEvent) getParentFragment();
        }
        LogUtil.d(TAG, " -> onAttach()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d(TAG, " -> onDestroy()");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LogUtil.d(TAG, " -> onDetach()");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogUtil.d(TAG, " -> onDestroyView()");
    }

    /**
     * 初始化成员变量
     */
    private void initVariable() {

        // 初始时获取沙盒中存储的旧密码
        mCorrectOldPassword = ConfApp.getSharedPreferences().getString(
                "com.beldavio.android.preference.PREFERENCE_LOCK_SCREEN_PASSWORD", "");

        // 校验是否已设置过密码
        hasOldPassword = !TextUtils.isEmpty(mCorrectOldPassword);

        // 默认密码长度为4位
        mPasswordLength = DEFAULT_PASSWORD_LENGTH;
    }


    /**
     * 配置布局中的组件
     */
    private void bindWidgets() {

        // With no stored password there is nothing to verify, so the row is hidden; checkEmpty and
        // checkOldPassword skip the old field in the same case.
        if (!hasOldPassword) {// 若未设置过旧密码，则不允许输入旧密码
            mOldPasswordLayout.setVisibility(View.GONE);
        } else {
            mOldPasswordLayout.setVisibility(View.VISIBLE);
        }

        mConfirmButton.setOnClickListener(this.getConfirmListener());

        // Starts the form with all three fields empty.
        this.resetEditText();// 清空输入框信息
    }

    /**
     * 获取确定按钮监听
     *
     * @return 监听器
     */
    public View.OnClickListener getConfirmListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LockPasswordEditFragment.this.setNewPassword();
            }
        };
    }

    /**
     * 修改密码(或第一次设置密码)
     */
    private void setNewPassword() {

        // 1.检验输入框是否为空
        EditText editText = this.checkEmpty();

        if (editText != null) {
            // checkEmpty returns the first empty field in on-screen order, so only that one field
            // gets the error.
            editText.setError(this.getString(R.string.setting_lock_password_check_input_empty));

            this.showToast(R.string.setting_lock_password_set_failed, Toast.LENGTH_SHORT);
        } else {// 2.校验旧密码是否正确
            // Reached only when every required field has text; with no stored password this check
            // always passes.
            if (!this.checkOldPassword()) {
                mOldPasswordEditText.setError(this.getString(R.string.setting_lock_password_check_old_failed));
                this.showToast(R.string.setting_lock_password_set_failed, Toast.LENGTH_SHORT);
            } else {// 3.校验新密码长度是否正确
                // Runs after the old-password check, so a wrong old password is reported first
                // even when the new entries also have the wrong length.
                editText = this.checkPasswordLength();

                if (editText != null) {
                    editText.setError(this.getString(R.string.setting_lock_password_check_length));
                    this.showToast(R.string.setting_lock_password_set_failed, Toast.LENGTH_SHORT);
                } else {// 4.校验新密码输入是否一致
                    // Runs only once both entries have the right length; for example "1234" and
                    // "1243" pass the length check but fail here, and the error goes on the second
                    // field.
                    if (!this.checkNewPasswordMatch()) {
                        mNewPasswordAgainEditText.setError(this.getString(R.string.setting_lock_password_check_new_dont_match));
                        this.showToast(R.string.setting_lock_password_set_failed, Toast.LENGTH_SHORT);
                    } else {
                        // 5.保存新密码，并提示修改成功
                        this.resetEditText();
                        // Saves mNewPassword, which was captured before resetEditText emptied the
                        // fields; commit writes synchronously before the toast and the switch back
                        // to the home screen.
                        ConfApp.getSharedPreferences().edit().putString(
                                "com.beldavio.android.preference.PREFERENCE_LOCK_SCREEN_PASSWORD", mNewPassword).commit();

                        this.showToast(R.string.setting_lock_password_set_success, Toast.LENGTH_SHORT);

                        // 6.重入主页界面
                        mTouchEventProxy.returnHomeItemFragment();
                    }
                }// end-if-else-Password length
            }// end-if-else-Old password
        }// end-if-else-Empty
    }

    /**
     * 检查是否存在空输入框
     * @return 输入框或null(都不为空)
     */
    private EditText checkEmpty() {
        // Returns the first empty field in on-screen order, or null when all have text; the old
        // field counts only when a password is stored, because its row is hidden otherwise.
        // Example: with a stored password, old filled, new empty and repeat filled, it returns the
        // new-password field.
        return hasOldPassword && TextUtils.isEmpty(mOldPasswordEditText.getText().toString()) ?
                mOldPasswordEditText :
                (TextUtils.isEmpty(mNewPasswordEditText.getText().toString()) ?
                        mNewPasswordEditText :
                        (TextUtils.isEmpty(mNewPasswordAgainEditText.getText().toString())?
                                mNewPasswordAgainEditText :
                                null)
                );
    }

    /**
     * 检查旧密码是否正确
     *
     * @return true：正确；false：不正确
     */
    private boolean checkOldPassword() {

        if(hasOldPassword) {// 是否之前已设过旧密码
            mInputOldPassword = mOldPasswordEditText.getText().toString();

            // Exact, case-sensitive comparison with the password read at onCreate.
            return mInputOldPassword.equals(mCorrectOldPassword);
        }

        // A first-time setup has nothing to match, so it always passes.
        return true;
    }

    /**
     * 检查新密码的长度
     *
     * @return 输入框或null(长度都正确)
     */
    private EditText checkPasswordLength() {

        // Returns the first new-password field whose length is not exactly mPasswordLength, or
        // null. With the default of 4, "123" or "12345" in the first field returns that field, and
        // "1234" with "12" returns the second.
        return mNewPasswordEditText.getText().toString().length() != mPasswordLength ?
                mNewPasswordEditText :
                (mNewPasswordAgainEditText.getText().toString().length() != mPasswordLength ?
                        mNewPasswordAgainEditText :
                        null);
    }

    /**
     * 检查新密码两次输入是否一致
     *
     * @return true：匹配一致；false：不匹配
     */
    private boolean checkNewPasswordMatch() {
        // Both values are stored in fields so that the save step can still use them after the
        // inputs are cleared.
        mNewPassword = mNewPasswordEditText.getText().toString();
        mNewPasswordAgain = mNewPasswordAgainEditText.getText().toString();

        return mNewPassword.equals(mNewPasswordAgain);
    }

    /**
     * 重置EditText
     */
    public void resetEditText() {
        // Needs the view to exist, since onCreateView assigns these EditText fields; it is called
        // from bindWidgets and after a successful save.
        mOldPasswordEditText.setText("");
        mNewPasswordEditText.setText("");
        mNewPasswordAgainEditText.setText("");
    }
}
