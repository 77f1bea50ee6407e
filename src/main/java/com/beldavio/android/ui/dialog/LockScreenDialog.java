/*
 * Full-screen keypad dialog that covers the app until the stored lock password is typed.
 * Construction loads the saved password, inflates the keypad, and wires the digit, delete and
 * forgot-password buttons plus the PasswordLayout check callback. Digits, whether tapped or sent
 * as hardware number keys through onKeyDown, grow an input buffer and a count that PasswordLayout
 * displays. Its check callback compares the buffer with the saved password and dismisses the
 * dialog on a match. Whenever the dialog leaves its window, the lock-screen preference flag is
 * written back to false.
 */
package com.beldavio.android.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.utils.ToastUtils;
import com.beldavio.android.utils.widgets.PasswordLayout;

/**
 * A plain Dialog that implements OnKeyDownFragment, so key events handed to onKeyDown are mapped
 * onto the keypad buttons.
 */
public class LockScreenDialog extends Dialog implements OnKeyDownFragment {

    private final static String TAG = ConfApp.getTagPrefix() + LockScreenDialog.class.getName();

    /**
     * member
     */
    // 密码0-9、删除、找回密码、空白区域
    private Button mButton0, mButton1, mButton2, mButton3, mButton4, mButton5, mButton6, mButton7,
            mButton8, mButton9, mDeleteButton, mForgotPasswordButton;
    /**
     * Receives focus after every handled key press, moving focus off the digit buttons.
     */
    private View mBlankView;
    // 密码输入区域
    private PasswordLayout mPasswordLayout;

    // 记录输入密码
    private StringBuffer mInputPassword;
    // 记录输入个数
    private int mInputCount;
    // 正确密码
    private String mCorrectPassword;

    /**
     * Kept for launching the home screen from onKeyDown; that path runs only when this is an
     * Activity.
     */
    private Context mContext;

    /**
     * system
     */
    public LockScreenDialog(Context context){
        // Defaults to the FullScreenDialog style; show() also sizes the window to the size
        // WindowUtil reports.
        this(context, R.style.FullScreenDialog);
    }

    public LockScreenDialog(Context context, int themeResId) {
        super(context, themeResId);

        this.mContext = context;
        // initVariable sets up the buffer and password. initViews must run before bindWidgets,
        // which dereferences the fields it fills.
        initVariable();
        View rootView = initViews(context);
        bindWidgets();

        setContentView(rootView);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // 对话框移除时，记录为未锁屏状态
        SharedPreferences.Editor editor = ConfApp.getSharedPreferences().edit();
        // Runs on every detach, not only after a correct password. commit() writes synchronously,
        // so the flag is stored by the time this returns.
        editor.putBoolean("com.beldavio.android.preference.PREFERENCE_LOCK_SCREEN", false).commit();
    }

    @Override
    public void show() {
        super.show();
        // 进入全屏
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // The layout params are read after super.show() and overwritten with the window width and
        // height from WindowUtil.
        Point point = WindowUtil.getWindowSize();
        layoutParams.width = point.x;
        layoutParams.height = point.y;
        getWindow().setAttributes(layoutParams);
    }

    /**
     * override
     */

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnHandled = false;
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Home is redirected only while the dialog is showing and the context is an Activity.
            // A NEW_TASK home intent is then started and the key is consumed.
            if (keyCode == KeyEvent.KEYCODE_MOVE_HOME && isShowing() && mContext instanceof Activity) {
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startMain.addCategory(Intent.CATEGORY_HOME);
                mContext.startActivity(startMain);
                returnHandled = true;
            } else {
                switch(keyCode) {
                    // Back breaks to the shared tail, so it is consumed and otherwise does
                    // nothing.
                    case KeyEvent.KEYCODE_BACK:
                        // 锁屏时屏蔽返回键
                        break;
                    case KeyEvent.KEYCODE_0:
                        mButton0.performClick();
                        break;
                    case KeyEvent.KEYCODE_1:
                        mButton1.performClick();
                        break;
                    case KeyEvent.KEYCODE_2:
                        mButton2.performClick();
                        break;
                    case KeyEvent.KEYCODE_3:
                        mButton3.performClick();
                        break;
                    case KeyEvent.KEYCODE_4:
                        mButton4.performClick();
                        break;
                    case KeyEvent.KEYCODE_5:
                        mButton5.performClick();
                        break;
                    case KeyEvent.KEYCODE_6:
                        mButton6.performClick();
                        break;
                    case KeyEvent.KEYCODE_7:
                        mButton7.performClick();
                        break;
                    case KeyEvent.KEYCODE_8:
                        mButton8.performClick();
                        break;
                    case KeyEvent.KEYCODE_9:
                        mButton9.performClick();
                        break;
                    case KeyEvent.KEYCODE_FORWARD_DEL:
                        mDeleteButton.performClick();
                        break;
                    default:
                        // Unlisted keys return false without moving focus, leaving them to other
                        // handlers.
                        return returnHandled;
                }
                // Every mapped key ends by focusing the blank view and reporting the event as
                // handled.
                mBlankView.requestFocus();
                returnHandled = true;
            }
        }

        return returnHandled;
    }

    /**
     * private method
     */
    private void initVariable() {
        mInputCount = 0;
        // The password is read once at construction, so this instance never sees a later change to
        // the stored value.
        mCorrectPassword = ConfApp.getSharedPreferences().getString(
                "com.beldavio.android.preference.PREFERENCE_LOCK_SCREEN_PASSWORD", "");
        mInputPassword = new StringBuffer();

    }

    private View initViews(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_lock_screen, null);
        mBlankView = rootView.findViewById(R.id.blank_view);
        mPasswordLayout = rootView.findViewById(R.id.password_layout);
        mButton0 = rootView.findViewById(R.id.button_0);
        mButton1 = rootView.findViewById(R.id.button_1);
        mButton2 = rootView.findViewById(R.id.button_2);
        mButton3 = rootView.findViewById(R.id.button_3);
        mButton4 = rootView.findViewById(R.id.button_4);
        mButton5 = rootView.findViewById(R.id.button_5);
        mButton6 = rootView.findViewById(R.id.button_6);
        mButton7 = rootView.findViewById(R.id.button_7);
        mButton8 = rootView.findViewById(R.id.button_8);
        mButton9 = rootView.findViewById(R.id.button_9);
        mDeleteButton = rootView.findViewById(R.id.delete_button);
        mForgotPasswordButton = rootView.findViewById(R.id.forgot_password_button);

        return rootView;
    }

    private void bindWidgets() {
        // Clears the PasswordLayout indicators before wiring, so the keypad starts with no digits
        // shown.
        mPasswordLayout.resetInputState();
        mButton0.setOnClickListener(getDigitClickListener(0));
        mButton1.setOnClickListener(getDigitClickListener(1));
        mButton2.setOnClickListener(getDigitClickListener(2));
        mButton3.setOnClickListener(getDigitClickListener(3));
        mButton4.setOnClickListener(getDigitClickListener(4));
        mButton5.setOnClickListener(getDigitClickListener(5));
        mButton6.setOnClickListener(getDigitClickListener(6));
        mButton7.setOnClickListener(getDigitClickListener(7));
        mButton8.setOnClickListener(getDigitClickListener(8));
        mButton9.setOnClickListener(getDigitClickListener(9));

        mForgotPasswordButton.setOnClickListener(getForgotPasswordListener());

        mDeleteButton.setOnClickListener(getDeleteClickListener());

        mPasswordLayout.setCheckPasswordListener(getCheckPasswordListener());
    }


    /**
     * Each digit button gets its own listener that captures its digit. The count and the buffer
     * advance together, and PasswordLayout receives the new count. For example, tapping 4 then 7
     * gives count 2 and buffer "47".
     */
    public View.OnClickListener getDigitClickListener(final int digit) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 记录输入次数
                mInputCount++;
                // 处理输入图标
                mPasswordLayout.inputCount(mInputCount);
                // 记录输入密码
                mInputPassword.append(digit);
            }
        };
    }

    public View.OnClickListener getForgotPasswordListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 忘记密码
                ToastUtils.showToast(R.string.setting_lock_forgot_password);
            }
        };
    }

    /**
     * Delete clears the whole entry, not just the last digit: after "47", one press leaves count 0
     * and an empty buffer.
     */
    public View.OnClickListener getDeleteClickListener() {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 初始化UI和参数
                resetInputState();
            }
        };
    }

    /**
     * PasswordLayout invokes this callback and decides when it fires.
     */
    public PasswordLayout.onCheckPasswordListener getCheckPasswordListener() {

        return new PasswordLayout.onCheckPasswordListener() {
            /**
             * 检查密码是否输入正确
             * 正确，解锁屏幕，重置密码动态变量
             * 错误，提示输入错误，重载UI和动态变量
             */
            @Override
            public void onCheck() {
                LogUtil.d(TAG, "onCheckPassword()");
                // Exact string comparison. A match dismisses the dialog and stores the unlocked
                // flag; a mismatch shows a toast. Both paths reset the entry, so a failed attempt
                // starts over from zero digits.
                if (mInputPassword.toString().equals(mCorrectPassword)) {
                    dismiss();
                    // 解锁后，记录状态在内存和文件
                    SharedPreferences.Editor editor = ConfApp.getSharedPreferences().edit();
                    editor.putBoolean("com.beldavio.android.preference.PREFERENCE_LOCK_SCREEN", false).commit();
                } else {
                    ToastUtils.showToast(R.string.setting_lock_password_check_old_failed);
                }
                // 重置UI和动态变量
                resetInputState();
            }
        };
    }

    /**
     * public method
     */
    public void resetInputState() {
        // Display, count and buffer are reset together, which keeps mInputCount equal to the
        // buffer's length.
        mPasswordLayout.resetInputState();
        mInputCount = 0;
        mInputPassword.delete(0, mInputPassword.length());
    }

}
