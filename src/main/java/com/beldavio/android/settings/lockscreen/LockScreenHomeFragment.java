/*
 * Shows whether the lock screen is enabled and offers a button to set or reset its password.
 * onCreate reads the enabled flag and the stored password from shared preferences. onCreateView
 * then binds both buttons and chooses the set or reset label based on whether a password exists.
 * Tapping the lock toggle with no password opens the password editor through the parent callback;
 * otherwise it flips the flag and saves it, and when the lock is being turned on it posts a
 * menu-reset event and shows the lock dialog. Both buttons depend on the callback proxy being set
 * by the constructor or by onAttach.
 */
package com.beldavio.android.settings.lockscreen;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.activity.EasiioFragment;
import com.beldavio.android.event.ResetMenuEvent;
import com.beldavio.android.ui.dialog.LockScreenDialog;

/**
 * 锁屏密码管理界面
 */
public class LockScreenHomeFragment extends EasiioFragment {

    private static final String TAG = ConfApp.getTagPrefix() + LockScreenHomeFragment.class.getName();

    // 加载布局后的组件
    private ViewGroup mLockScreenButton;
    private ViewGroup mPasswordButton;
    private ImageView mEnableImage;
    private TextView mPasswordTextView;

    /**
     * Set by the one-argument constructor, or by onAttach from the parent fragment after
     * recreation through the no-argument constructor; both click listeners call through it.
     */
    private OnChildrenTouchEvent mTouchEventProxy;// 子组件需要与父组件交互时，利用该代理

    // 成员
    private boolean isLockScreen;// 是否启动锁屏
    /**
     * Set only in initVariable, so it reflects the preferences as they were when onCreate ran.
     */
    private boolean isSetPassword;// 是否已设置密码
    private String mLockPassword;

    /**
     * 无参构造函数(供系统重建时使用)
     */
    public LockScreenHomeFragment() {
    }

    /**
     * 构造函数
     * @param fragment 父类(父类必须实现OnChildrenTouchEvent接口)
     */
    public LockScreenHomeFragment(Fragment fragment) {
        if (!(fragment instanceof OnChildrenTouchEvent)) {
            throw new UnsupportedOperationException(fragment.getClass().getSimpleName()
                    + " isn't implment OnChildrenTouchEvent interface");
        }
        mTouchEventProxy = (OnChildrenTouchEvent) fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.setting_lock_screen_home_layout, container, false);

        mLockScreenButton = (ViewGroup) layout.findViewById(R.id.lock_screen_onoff);
        mPasswordButton = (ViewGroup) layout.findViewById(R.id.reset_password_layout);
        mEnableImage = (ImageView) layout.findViewById(R.id.enable_image_view);
        mPasswordTextView = (TextView) layout.findViewById(R.id.password_textview);

        // 绑定监听
        this.bindWidgets();

        return layout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView so that bindWidgets sees the loaded flag and password state.
        this.initVariable();
        LogUtil.d(TAG, " -> onCreate()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fills the proxy only when the constructor did not; if the parent does not implement the
        // interface, it stays null.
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

        // 是否启用锁屏(false:关闭(默认)；true:打开)
        isLockScreen = ConfApp.getSharedPreferences().
                getBoolean("com.beldavio.android.preference.PREFERENCE_LOCK_SCREEN", false);

        // 初始时获取保存在沙盒中的锁屏密码
        mLockPassword = ConfApp.getSharedPreferences().getString(
                "com.beldavio.android.preference.PREFERENCE_LOCK_SCREEN_PASSWORD", "");

        // 是否已经设置密码
        isSetPassword = !TextUtils.isEmpty(mLockPassword);

    }

    /**
     * 绑定组件控制按钮监听
     */
    private void bindWidgets() {
        // 显示当前锁屏状态
        mLockScreenButton.setSelected(isLockScreen);

        mLockScreenButton.setOnClickListener(this.getLockScreenListener());
        mPasswordButton.setOnClickListener(this.getResetListener());// 重置密码

        // The label reads as reset when a password is stored and as set otherwise, following
        // isSetPassword from initVariable.
        String text = this.getActivity().getString(isSetPassword ?
                R.string.setting_lock_screen_reset_password :
                R.string.setting_lock_screen_set_password);
        mPasswordTextView.setText(text);
    }

    /**
     * 获取启用锁屏按钮控制监听(切换状态)
     *
     * @return 监听器
     */
    public View.OnClickListener getLockScreenListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Enabling the lock without a password is refused: a long toast reports the
                // failure and the editor opens instead, and the saved flag is left unchanged.
                if (!isSetPassword) {// 若从未设置过密码
                    LockScreenHomeFragment.this.showToast(R.string.setting_lock_screen_failed,
                            Toast.LENGTH_LONG);

                    // 重设密码
                    mTouchEventProxy.startEditPasswordFragment();
                } else {
                    // 1.设置状态
                    isLockScreen = !isLockScreen;

                    // 2.设置显示
                    mEnableImage.setSelected(isLockScreen);

                    // 3.沙盒中存储当前状态
                    ConfApp.getSharedPreferences().edit().putBoolean(
                            "com.beldavio.android.preference.PREFERENCE_LOCK_SCREEN", isLockScreen).commit();

                    // Only switching the lock on acts at once; switching it off just stores false.
                    // The flag is committed before the dialog appears, so the stored state already
                    // reads as locked.
                    if (isLockScreen) {// 锁屏
                        // 重置菜单，并锁屏
                        PBXProxy.getInstance().postEvent(new ResetMenuEvent());

                        // Built on the hosting activity, so this fragment must be attached when
                        // the toggle is tapped.
                        Dialog lockScreenDialog = new LockScreenDialog(LockScreenHomeFragment.this.getActivity());
                        lockScreenDialog.show();
                    }
                }// end-if-else
            }
        };
    }

    /**
     * 获取重置密码按钮监听
     *
     * @return 监听器
     */
    public View.OnClickListener getResetListener() {
        // Opens the editor whether or not a password exists; the editor itself chooses between
        // first setup and change by reading the stored password.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重设密码
                mTouchEventProxy.startEditPasswordFragment();
            }
        };
    }

}
