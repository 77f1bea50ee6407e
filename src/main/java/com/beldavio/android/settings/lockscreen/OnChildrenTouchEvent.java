package com.beldavio.android.settings.lockscreen;

/**
 * 锁屏密码界面之间的交互接口，定义子组件与父组件的某些交互行为
 */

public interface OnChildrenTouchEvent {

    /**
     * 从"编辑密码"界面切到"锁屏密码主页"界面
     */
    void returnHomeItemFragment();

    /**
     * 从"锁屏密码主页"界面切到"编辑密码"界面
     */
    void startEditPasswordFragment();
}
