/*
 * Drives an activity's title bar, its four-slot menu bar, the camera direction buttons and a
 * ViewPager that shows stacked menu pages, all through one lazily built singleton. Event-bus
 * events, slot clicks and key presses are turned into What messages on one Handler, whose
 * handleMessage dispatches to the private methods that change views. Menu navigation is a stack of
 * Bundles, each naming the adapter to rebuild and the fragment page to select, so moving back
 * recreates the earlier adapter from its key. There are two such stacks, one for the idle state
 * and one for a connected call, and call-state events swap them and reload the bar configuration.
 * Bars slide in and out and hide on a timer, according to idle and in-call preferences.
 */
package com.beldavio.android.util;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.CameraType;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.constant.MediaType;
import com.lanvazo.pbx.event.OnCallStateChangedEvent;
import com.lanvazo.pbx.event.PreviewStartedEvent;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.OnvifCameraUtil;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.constant.IntPreference;
import com.beldavio.android.constant.Menu;
import com.beldavio.android.constant.Title;
import com.beldavio.android.event.BackMenuEvent;
import com.beldavio.android.event.FocusMenuEvent;
import com.beldavio.android.event.ForwardMenuEvent;
import com.beldavio.android.event.NotifyMonitorLayoutEvent;
import com.beldavio.android.event.ResetMenuEvent;
import com.beldavio.android.event.SetMenuBarEvent;
import com.beldavio.android.event.SetTitleBarEvent;
import com.beldavio.android.event.ZoomMenuEvent;
import com.beldavio.android.model.ConfigurationModel;
import com.beldavio.android.ui.FixedSpeedScroller;
import com.beldavio.android.ui.MenuAdapter;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.adapter.AddMembersAdapter;
import com.beldavio.android.ui.adapter.BarPagerAdapter;
import com.beldavio.android.ui.adapter.CallPagerAdapter;
import com.beldavio.android.ui.adapter.ConfGroupInfoAdapter;
import com.beldavio.android.ui.adapter.EasiioCreateNewConfAdapter;
import com.beldavio.android.ui.adapter.GuidePagerAdapter;
import com.beldavio.android.ui.adapter.LayoutPagerAdapter;
import com.beldavio.android.ui.adapter.LoginPagerAdapter;
import com.beldavio.android.ui.adapter.MediaPagerAdapter;
import com.beldavio.android.ui.adapter.MorePagerAdapter;
import com.beldavio.android.ui.adapter.SettingPagerAdapter;
import com.beldavio.android.ui.adapter.VipProductPagerAdapter;
import com.beldavio.android.ui.adapter.WebPagerAdapter;
import com.beldavio.android.ui.title.AccountView;
import com.beldavio.android.ui.title.CallControlView;
import com.beldavio.android.ui.title.CallDurationView;
import com.beldavio.android.ui.title.CallingStateView;
import com.beldavio.android.ui.title.CameraView;
import com.beldavio.android.ui.title.DateView;
import com.beldavio.android.ui.title.LeaveView;
import com.beldavio.android.ui.title.LossToleranceView;
import com.beldavio.android.ui.title.MicroSpeakView;
import com.beldavio.android.utils.DialpadUtils;
import com.beldavio.android.utils.HandlerUtil;

import java.lang.reflect.Field;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Public static methods are a facade: each one goes through getInstance(), so the singleton and
 * its view references always belong to the activity passed to create() most recently.
 */
public class MenuManager {

    /**
     * Also used as the prefix of the two Bundle keys below.
     */
    private static final String TAG = ConfApp.getTagPrefix() + MenuManager.class.getName();

    /**
     * Every Bundle on a menu stack holds these two keys: the adapter key, which createPagerAdapter
     * turns back into an adapter, and the fragment key, which names the page to select inside that
     * adapter.
     */
    public static final String EXTRA_ADAPTER_KEY = TAG + ".EXTRA_ADAPTER_KEY";
    public static final String EXTRA_FRAGMENT_KEY = TAG + ".EXTRA_FRAGMENT_KEY";

    /**
     * 5000 ms from the last AUTO_HIDE_BAR message sent until autoHide runs.
     */
    private static final long BAR_AUTO_HIDE_DELAY = 5 * 1000L;
    /**
     * Duration, in milliseconds, of each slide-in and slide-out animation for both bars.
     */
    private static final long BAR_ANIMATION_DURATION = 300L;

    /**
     * Read by bindWidgets, getTitleView, createPagerAdapter, switchMenu and updatePageMargin, so
     * every view and adapter they build belongs to this activity.
     */
    private static FragmentActivity sActivity = null;

    /**
     * Holder idiom: MenuManagerHolder is loaded on the first call, which runs the constructor
     * exactly once.
     */
    private static MenuManager getInstance() {
        return MenuManagerHolder.sInstance;
    }

    /**
     * getInstance() builds the singleton on first use, and its constructor reads views through
     * sActivity. So create() must run before any other static method. It must also run on the main
     * thread, because UiHandler binds to the looper of the thread that constructs it. The latest
     * activity is kept, so a recreated activity gets its widgets bound again.
     */
    public static void create(FragmentActivity activity) {
        // On the first call there is no instance yet, so the getInstance() below builds it and
        // binds widgets itself; only later calls need an explicit rebind.
        boolean rebind = sActivity != null;
        sActivity = activity;
        if (rebind) {
            // initWidgets also sets listeners again and queues fresh title, menu and auto-hide
            // messages for the new views.
            getInstance().bindWidgets();
            getInstance().initWidgets();
        }
        // Hooks the @Subscribe methods below into PBXProxy's event delivery.
        PBXProxy.getInstance().registerSubscriber(getInstance());
    }

    /**
     * Only unregisters from events; sActivity, the view fields and both menu stacks stay as they
     * are.
     */
    public static void destroy() {
        PBXProxy.getInstance().unregisterSubscriber(getInstance());
    }

    /**
     * Returns true when the key is consumed. The open menu page gets the first chance to handle
     * the key; after that only ACTION_DOWN events are handled here, either as a layout digit or
     * through the switch.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        boolean isConsume = true;
        if (getInstance().mMenuPager.getAdapter() instanceof MenuAdapter) {
            MenuAdapter adapter = (MenuAdapter) getInstance().mMenuPager.getAdapter();
            int position = getInstance().mMenuPager.getCurrentItem();
            if (adapter.onKeyDown(position, keyCode, keyEvent)) {
                return isConsume;
            }
        }
        // Key-up and any other action are passed on unconsumed.
        if (keyEvent.getAction() != KeyEvent.ACTION_DOWN) {
            isConsume = false;
        }
        else {
            int num = DialpadUtils.parseNum(keyCode);
            // Digit keys pick the monitor layout during an MCU video call
            if (num >= 0 && ConfApp.isCalling()
                    && getInstance().mMenuPager.getAdapter() == null
                    && PBXProxy.getInstance().getInt(INT.IS_MCU_ENABLED) == 1
                    && PBXProxy.getInstance().getInt(INT.CALL_MEDIA_TYPE) != MediaType.AUDIO.getValue()
                    && PBXProxy.getInstance().getInt(INT.MCU_LAYOUT_MODE) == 7) {
                int count = OnvifCameraUtil.getInfoList().size();
                // Caps the digit at camera count plus one; for example, with two ONVIF cameras,
                // pressing 5 sets layout 3.
                if (num > count + 1) {
                    num = count + 1;
                }
                McuLayoutUtil.setMonitorLayout(num);
            }
            else {
                switch (keyCode) {
                    // Focus wraps from the first slot to the fourth; otherwise the key goes back
                    // to the framework to move focus, and the auto-hide timer is pushed back.
                    case KeyEvent.KEYCODE_DPAD_LEFT: {
                        if (getInstance().mMenu1Layout.hasFocus()) {
                            getInstance().mMenu4Layout.requestFocus();
                        }
                        else {
                            isConsume = false;
                            HandlerUtil.sendMessageDelayed(getInstance().mHandler, What.AUTO_HIDE_BAR, BAR_AUTO_HIDE_DELAY);
                        }
                        break;
                    }
                    // Mirror of the left case: focus wraps from the fourth slot to the first.
                    case KeyEvent.KEYCODE_DPAD_RIGHT: {
                        if (getInstance().mMenu4Layout.hasFocus()) {
                            getInstance().mMenu1Layout.requestFocus();
                        }
                        else {
                            isConsume = false;
                            HandlerUtil.sendMessageDelayed(getInstance().mHandler, What.AUTO_HIDE_BAR, BAR_AUTO_HIDE_DELAY);
                        }
                        break;
                    }
                    // F1 to F4 act as clicks on the matching slot, so they go through the same
                    // SWITCH_MENU path as touch.
                    case KeyEvent.KEYCODE_F3: {
                        getInstance().mMenu3Layout.performClick();
                        break;
                    }
                    case KeyEvent.KEYCODE_F1: {
                        getInstance().mMenu1Layout.performClick();
                        break;
                    }
                    case KeyEvent.KEYCODE_F2: {
                        getInstance().mMenu2Layout.performClick();
                        break;
                    }
                    case KeyEvent.KEYCODE_F4: {
                        getInstance().mMenu4Layout.performClick();
                        break;
                    }
                    // When a page is open, go back one level. With nothing open and no adapter,
                    // BACK toggles both bars. Otherwise it is left for the activity.
                    case KeyEvent.KEYCODE_BACK: {
                        if (getInstance().getCurrentMenu() != null) {
                            LogUtil.d(TAG, "onKeyDown", "KEYCODE_BACK");
                            // Called directly rather than posted, so the stack changes before
                            // onKeyDown returns.
                            getInstance().backMenu(new BackMenuEvent());
                        }
                        else if (getInstance().mMenuPager.getAdapter() == null) {
                            if (getInstance().mIsTitleBarShowed || getInstance().mIsMenuBarShowed) {
                                getInstance().hideBar();
                            }
                            else {
                                getInstance().showBar();
                            }
                        }
                        else {
                            isConsume = false;
                        }
                        break;
                    }
                    // Any other key is not consumed but counts as activity and restarts the
                    // auto-hide countdown.
                    default: {
                        isConsume = false;
                        HandlerUtil.sendMessageDelayed(getInstance().mHandler, What.AUTO_HIDE_BAR, BAR_AUTO_HIDE_DELAY);
                        break;
                    }
                }
            }
        }
        return isConsume;
    }

    /**
     * Top of the active stack, or null when no menu page is open.
     */
    public static Bundle getCurrentBundle() {
        return getInstance().getCurrentMenu();
    }

    /**
     * The bundle of the page most recently left by backMenu, carrying any extras merged in by the
     * BackMenuEvent.
     */
    public static Bundle getNextBundle() {
        return getInstance().getNextMenu();
    }

    /**
     * Keeps only the digits of text and reads them as a percentage: "85%" gives 0.85. When no
     * digit is found it logs and returns 0.5.
     */
    public static float parsePercent(String text) {
        float percent = 0.5F;
        Pattern pattern = Pattern.compile("[^0-9]");
        Matcher matcher = pattern.matcher(text);
        String temp = matcher.replaceAll("").trim();
        if (TextUtils.isEmpty(temp)) {
            LogUtil.w(TAG, "parsePercent failed");
        }
        else {
            percent = Float.parseFloat(matcher.replaceAll("").trim()) / 100;
        }
        return percent;
    }

    /**
     * mStack holds one Bundle for each open page, with the shown page on top; mNextMenu holds the
     * bundle of the page just left by backMenu and is cleared by forwardMenu and clearMenu.
     */
    private static class MenuStack {
        private Stack<Bundle> mStack = new Stack<Bundle>();
        private Bundle mNextMenu;
    }

    /**
     * One idle stack for the whole process, kept across activity recreation.
     */
    private static class IdleStackHolder {
        private static final MenuStack sInstance = new MenuStack();
    }

    private static MenuStack getIdleStack() {
        return IdleStackHolder.sInstance;
    }

    /**
     * The in-call stack. switchToOffhook selects it and then clears it, and switchToIdle clears it
     * before selecting the idle stack, so the idle stack keeps its entries across a call.
     */
    private static class OffhookStackHolder {
        private static final MenuStack sInstance = new MenuStack();
    }

    private static MenuStack getOffhookStack() {
        return OffhookStackHolder.sInstance;
    }

    private static class MenuManagerHolder {
        private static final MenuManager sInstance = new MenuManager();
    }

    /**
     * The stack that every navigation method works on; only switchToIdle and switchToOffhook
     * change it.
     */
    private MenuStack mMenuStack = getIdleStack();
    /**
     * Guards the stack and the pager adapter. The synchronized blocks nest, for example resetMenu
     * calls clearMenu and switchMenu calls forwardMenu, which works because Java monitors are
     * reentrant.
     */
    private final Object mMenuLock = new Object();

    private ViewGroup mTitleBarLayout;
    private Button mTitleBarButton;
    private ViewGroup mTitleLeftLayout;
    private ViewGroup mTitleCenterLayout;
    private ViewGroup mTitleRightLayout;

    private ViewGroup mMenuBarLayout;
    private ViewGroup mMenu1Layout;
    private ViewGroup mMenu2Layout;
    private ViewGroup mMenu3Layout;
    private ViewGroup mMenu4Layout;
    private ImageView mMenu1ImageView;
    private ImageView mMenu2ImageView;
    private ImageView mMenu3ImageView;
    private ImageView mMenu4ImageView;
    private TextView mMenu1TextView;
    private TextView mMenu2TextView;
    private TextView mMenu3TextView;
    private TextView mMenu4TextView;

    private ViewGroup mCameraControlLayout;
    private ImageButton mCameraControlUpButton;
    private ImageButton mCameraControlDownButton;
    private ImageButton mCameraControlLeftButton;
    private ImageButton mCameraControlRightButton;
    private ViewPager mMenuPager;

    /**
     * Every What message is sent here, so all view work done by the handler runs on this one
     * looper, whatever thread posted the event.
     */
    private final Handler mHandler = new UiHandler();

    /**
     * Both flags change as soon as a slide starts, not when it ends, so a second show or hide in
     * the middle of an animation is ignored.
     */
    private boolean mIsTitleBarShowed = true;
    private boolean mIsMenuBarShowed = true;
    /**
     * Focus saved before the bars hide and requested again when they come back.
     */
    private View mCurrentFocusView = null;

    /**
     * Title type now shown in each slot; setTitleBar skips a rebuild when the type is unchanged.
     */
    private Title mLeftTitle = Title.NULL;
    private Title mCenterTitle = Title.NULL;
    private Title mRightTitle = Title.NULL;
    /**
     * Types last set for slots 1 to 3; slot 4 is always MORE. Slot clicks are routed by the label
     * text, not by these fields.
     */
    private Menu mMenu1 = Menu.ACCOUNT;
    private Menu mMenu2 = Menu.ACCOUNT;
    private Menu mMenu3 = Menu.ACCOUNT;

    /**
     * Runs once, through MenuManagerHolder, with whatever activity create() stored.
     */
    private MenuManager() {
        bindWidgets();
        initWidgets();
    }

    /**
     * Every id must exist in the activity's current layout: a missing one leaves its field null
     * and makes initWidgets or later calls fail.
     */
    private void bindWidgets() {
        mTitleBarLayout = (ViewGroup) sActivity.findViewById(R.id.title_bar_layout);
        mTitleBarButton = (Button) sActivity.findViewById(R.id.title_bar_button);
        mTitleLeftLayout = (ViewGroup) sActivity.findViewById(R.id.title_left_layout);
        mTitleCenterLayout = (ViewGroup) sActivity.findViewById(R.id.title_center_layout);
        mTitleRightLayout = (ViewGroup) sActivity.findViewById(R.id.title_right_layout);

        mMenuBarLayout = (ViewGroup) sActivity.findViewById(R.id.menu_bar_layout);
        mMenu1Layout = (ViewGroup) sActivity.findViewById(R.id.menu_1_layout);
        mMenu2Layout = (ViewGroup) sActivity.findViewById(R.id.menu_2_layout);
        mMenu3Layout = (ViewGroup) sActivity.findViewById(R.id.menu_3_layout);
        mMenu4Layout = (ViewGroup) sActivity.findViewById(R.id.menu_4_layout);
        mMenu1ImageView = (ImageView) sActivity.findViewById(R.id.menu_1_image_view);
        mMenu2ImageView = (ImageView) sActivity.findViewById(R.id.menu_2_image_view);
        mMenu3ImageView = (ImageView) sActivity.findViewById(R.id.menu_3_image_view);
        mMenu4ImageView = (ImageView) sActivity.findViewById(R.id.menu_4_image_view);
        mMenu1TextView = (TextView) sActivity.findViewById(R.id.menu_1_text_view);
        mMenu2TextView = (TextView) sActivity.findViewById(R.id.menu_2_text_view);
        mMenu3TextView = (TextView) sActivity.findViewById(R.id.menu_3_text_view);
        mMenu4TextView = (TextView) sActivity.findViewById(R.id.menu_4_text_view);

        mCameraControlLayout = (ViewGroup) sActivity.findViewById(R.id.camera_control_layout);
        mCameraControlUpButton = (ImageButton) sActivity.findViewById(R.id.camera_control_up_button);
        mCameraControlDownButton = (ImageButton) sActivity.findViewById(R.id.camera_control_down_button);
        mCameraControlLeftButton = (ImageButton) sActivity.findViewById(R.id.camera_control_left_button);
        mCameraControlRightButton = (ImageButton) sActivity.findViewById(R.id.camera_control_right_button);

        mMenuPager = (ViewPager) sActivity.findViewById(R.id.menu_pager);
    }

    /**
     * Each slot click sends its own label text as the SWITCH_MENU payload, and switchMenu matches
     * that text against the menu_bar_* strings, so the label shown is what picks the page.
     */
    private void initWidgets() {
        // The title bar never takes focus or clicks, so D-pad navigation stays on the menu slots.
        mTitleBarButton.setFocusable(false);
        mTitleBarButton.setClickable(false);
        mMenu1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtil.sendMessage(mHandler, What.SWITCH_MENU, mMenu1TextView.getText().toString());
            }
        });
        mMenu2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtil.sendMessage(mHandler, What.SWITCH_MENU, mMenu2TextView.getText().toString());
            }
        });
        mMenu3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtil.sendMessage(mHandler, What.SWITCH_MENU, mMenu3TextView.getText().toString());
            }
        });
        mMenu4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandlerUtil.sendMessage(mHandler, What.SWITCH_MENU, mMenu4TextView.getText().toString());
            }
        });
        // The four direction buttons only forward to McuLayoutUtil; refreshDirectionLayout decides
        // when they are visible.
        mCameraControlUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McuLayoutUtil.rotateCameraUp();
            }
        });
        mCameraControlDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McuLayoutUtil.rotateCameraDown();
            }
        });
        mCameraControlLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McuLayoutUtil.rotateCameraLeft();
            }
        });
        mCameraControlRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McuLayoutUtil.rotateCameraRight();
            }
        });

        // Sets up the margin and scroller before any adapter is attached.
        initMenuPager();

        // These two calls only queue SET_TITLE_BAR and SET_MENU_BAR messages; the views change
        // when the handler processes them.
        refreshTitleBar();
        // Slot 4 is set directly and takes no configuration.
        mMenu4ImageView.setImageResource(Menu.MORE.getImageResId());
        mMenu4TextView.setText(Menu.MORE.getText());
        refreshMenuBar();

        // Starts the first countdown, so the bars hide five seconds after setup if the preferences
        // allow it.
        HandlerUtil.sendMessageDelayed(mHandler, What.AUTO_HIDE_BAR, BAR_AUTO_HIDE_DELAY);
    }

    /**
     * msg.what is a What ordinal, and codes outside the enum are dropped. Every Throwable is
     * logged and swallowed, so a bad payload cast or a failing view call does not bring down the
     * looper. ON_PBX_CREATE has no case and does nothing.
     */
    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what < 0 || msg.what >= What.values().length) {
                    return;
                }
                switch (What.values()[msg.what]) {
                    case SET_TITLE_BAR: {
                        setTitleBar((SetTitleBarEvent) msg.obj);
                        break;
                    }
                    case SET_MENU_BAR: {
                        setMenuBar((SetMenuBarEvent) msg.obj);
                        break;
                    }
                    case AUTO_HIDE_BAR: {
                        // The message being handled is already off the queue, so only the latest
                        // AUTO_HIDE_BAR acts. If one is sent at 0 s and another at 3 s, the first
                        // finds the second still queued at 5 s, and the bars hide at 8 s.
                        if (!hasMessages(What.AUTO_HIDE_BAR.what())) {
                            autoHide();
                        }
                        break;
                    }
                    case RESET_MENU: {
                        resetMenu();
                        break;
                    }
                    case SWITCH_MENU: {
                        switchMenu((String) msg.obj);
                        break;
                    }
                    case FORWARD_MENU: {
                        forwardMenu((ForwardMenuEvent) msg.obj);
                        break;
                    }
                    case BACK_MENU: {
                        backMenu((BackMenuEvent) msg.obj);
                        break;
                    }
                    case FOCUS_MENU: {
                        focusMenu((FocusMenuEvent) msg.obj);
                        break;
                    }
                    case ZOOM_MENU: {
                        zoomMenu();
                        break;
                    }
                    case SWITCH_TO_IDLE: {
                        switchToIdle();
                        break;
                    }
                    case SWITCH_TO_OFFHOOK: {
                        switchToOffhook();
                        break;
                    }
                }
            }
            catch (Throwable t) {
                LogUtil.w(TAG, "handleMessage error", t);
            }
        }
    }

    /**
     * Acts only when at least one bar is hidden, and shows both. Focus is put back before the
     * camera controls are rechecked, because their visibility depends on the bar flags.
     */
    private void showBar() {
        if (!mIsTitleBarShowed || !mIsMenuBarShowed) {
            showTitleBar();
            showMenuBar();
            if (mCurrentFocusView != null) {
                mCurrentFocusView.requestFocus();
            }
            refreshDirectionLayout();
        }
    }

    /**
     * Saves focus first, because the slide-out ends with the bars GONE and the focused slot would
     * lose focus.
     */
    private void hideBar() {
        if (mIsTitleBarShowed || mIsMenuBarShowed) {
            updateCurrentFocusView();
            hideTitleBar();
            hideMenuBar();
            refreshDirectionLayout();
        }
    }

    /**
     * Never hides while a menu page is open. The idle or in-call preference pair is chosen from
     * the live call state, and a value of 1 hides that bar, so each bar hides on its own.
     */
    private void autoHide() {
        if ((mIsTitleBarShowed || mIsMenuBarShowed) && mMenuPager.getAdapter() == null) {
            // Focus is recorded even if neither preference ends up hiding anything.
            updateCurrentFocusView();
            if (!PBXProxy.getInstance().isCallConnected()) {
                if (AppPreferenceUtil.getInt(IntPreference.IS_AUTO_HIDE_TITLE_IDLE) == 1) {
                    hideTitleBar();
                }
                if (AppPreferenceUtil.getInt(IntPreference.IS_AUTO_HIDE_MENU_IDLE) == 1) {
                    hideMenuBar();
                }
            }
            else {
                if (AppPreferenceUtil.getInt(IntPreference.IS_AUTO_HIDE_TITLE_OFFHOOK) == 1) {
                    hideTitleBar();
                }
                if (AppPreferenceUtil.getInt(IntPreference.IS_AUTO_HIDE_MENU_OFFHOOK) == 1) {
                    hideMenuBar();
                }
            }
        }
    }

    /**
     * Falls back to the first slot when no bar view has focus, so showBar always has a target.
     */
    private void updateCurrentFocusView() {
        mCurrentFocusView = mMenu1Layout;
        if (mTitleBarButton.hasFocus()) {
            mCurrentFocusView = mTitleBarButton;
        }
        else if (mMenu1Layout.hasFocus()) {
            mCurrentFocusView = mMenu1Layout;
        }
        else if (mMenu2Layout.hasFocus()) {
            mCurrentFocusView = mMenu2Layout;
        }
        else if (mMenu3Layout.hasFocus()) {
            mCurrentFocusView = mMenu3Layout;
        }
        else if (mMenu4Layout.hasFocus()) {
            mCurrentFocusView = mMenu4Layout;
        }
    }

    /**
     * Changes one title slot per event. The same type in the same slot returns early with no view
     * work. A new type clears the slot and adds a freshly built view, and Title.NULL leaves the
     * slot empty.
     */
    private void setTitleBar(SetTitleBarEvent event) {
        ViewGroup container;
        switch (event.getPosition()) {
            case LEFT: {
                if (mLeftTitle.compareTo(event.getType()) != 0) {
                    mLeftTitle = event.getType();
                    container = mTitleLeftLayout;
                }
                else {
                    return;
                }
                break;
            }
            case CENTER: {
                if (mCenterTitle.compareTo(event.getType()) != 0) {
                    mCenterTitle = event.getType();
                    container = mTitleCenterLayout;
                }
                else {
                    return;
                }
                break;
            }
            case RIGHT: {
                if (mRightTitle.compareTo(event.getType()) != 0) {
                    mRightTitle = event.getType();
                    container = mTitleRightLayout;
                }
                else {
                    return;
                }
                break;
            }
            default:
                return;
        }
        container.removeAllViews();
        View view = getTitleView(event.getType());
        if (view != null) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(layoutParams);
            container.addView(view);
        }
    }

    /**
     * Sets the icon and label of slots 1 to 3 from the Menu type; any other position is ignored.
     */
    private void setMenuBar(SetMenuBarEvent event) {
        switch (event.getPosition()) {
            case MENU_1: {
                mMenu1 = event.getType();
                mMenu1ImageView.setImageResource(mMenu1.getImageResId());
                mMenu1TextView.setText(mMenu1.getText());
                break;
            }
            case MENU_2: {
                mMenu2 = event.getType();
                mMenu2ImageView.setImageResource(mMenu2.getImageResId());
                mMenu2TextView.setText(mMenu2.getText());
                break;
            }
            case MENU_3: {
                mMenu3 = event.getType();
                mMenu3ImageView.setImageResource(mMenu3.getImageResId());
                mMenu3TextView.setText(mMenu3.getText());
                break;
            }
        }
    }

    /**
     * Returns a new view bound to sActivity on every call. NULL and any unlisted type give null,
     * which setTitleBar takes to mean an empty slot.
     */
    private View getTitleView(Title type) {
        View view;
        switch (type) {
            case NULL: {
                view = null;
                break;
            }
            case ACCOUNT: {
                view = new AccountView(sActivity);
                break;
            }
            case DATE: {
                view = new DateView(sActivity);
                break;
            }
            case CALL_DURATION: {
                view = new CallDurationView(sActivity);
                break;
            }
            case CAMERA: {
                view = new CameraView(sActivity);
                break;
            }
            case LOSS_TOLERANCE: {
                view = new LossToleranceView(sActivity);
                break;
            }
            case CALLING_STATE: {
                view = new CallingStateView(sActivity);
                break;
            }
            case MICOR_SPEAK: {
                view = new MicroSpeakView(sActivity);
                break;
            }
            case LEAVE: {
                view = new LeaveView(sActivity);
                break;
            }
            case CALL_CONTROL: {
                view = new CallControlView(sActivity);
                break;
            }
            default: {
                view = null;
            }
        }
        return view;
    }

    /**
     * Reads the idle or in-call title configuration depending on whether a call is connected, and
     * queues one SET_TITLE_BAR for each slot.
     */
    private void refreshTitleBar() {
        if (!PBXProxy.getInstance().isCallConnected()) {
            HandlerUtil.sendMessage(mHandler, What.SET_TITLE_BAR, new SetTitleBarEvent()
                    .setPosition(SetTitleBarEvent.Position.LEFT)
                    .setType(Title.getByValue(ConfigurationModel.get(ConfigurationModel.Name.TITLE_IDLE_LEFT).getValue())));
            HandlerUtil.sendMessage(mHandler, What.SET_TITLE_BAR, new SetTitleBarEvent()
                    .setPosition(SetTitleBarEvent.Position.CENTER)
                    .setType(Title.getByValue(ConfigurationModel.get(ConfigurationModel.Name.TITLE_IDLE_CENTER).getValue())));
            HandlerUtil.sendMessage(mHandler, What.SET_TITLE_BAR, new SetTitleBarEvent()
                    .setPosition(SetTitleBarEvent.Position.RIGHT)
                    .setType(Title.getByValue(ConfigurationModel.get(ConfigurationModel.Name.TITLE_IDLE_RIGHT).getValue())));
        }
        else {
            HandlerUtil.sendMessage(mHandler, What.SET_TITLE_BAR, new SetTitleBarEvent()
                    .setPosition(SetTitleBarEvent.Position.LEFT)
                    .setType(Title.getByValue(ConfigurationModel.get(ConfigurationModel.Name.TITLE_OFFHOOK_LEFT).getValue())));
            HandlerUtil.sendMessage(mHandler, What.SET_TITLE_BAR, new SetTitleBarEvent()
                    .setPosition(SetTitleBarEvent.Position.CENTER)
                    .setType(Title.getByValue(ConfigurationModel.get(ConfigurationModel.Name.TITLE_OFFHOOK_CENTER).getValue())));
            HandlerUtil.sendMessage(mHandler, What.SET_TITLE_BAR, new SetTitleBarEvent()
                    .setPosition(SetTitleBarEvent.Position.RIGHT)
                    .setType(Title.getByValue(ConfigurationModel.get(ConfigurationModel.Name.TITLE_OFFHOOK_RIGHT).getValue())));
        }
    }

    /**
     * Same choice as refreshTitleBar, for the three configurable menu slots.
     */
    private void refreshMenuBar() {
        if (!PBXProxy.getInstance().isCallConnected()) {
            HandlerUtil.sendMessage(mHandler, What.SET_MENU_BAR, new SetMenuBarEvent()
                    .setPosition(SetMenuBarEvent.Position.MENU_1)
                    .setType(Menu.getByValue(ConfigurationModel.get(ConfigurationModel.Name.MENU_IDLE_1).getValue())));
            HandlerUtil.sendMessage(mHandler, What.SET_MENU_BAR, new SetMenuBarEvent()
                    .setPosition(SetMenuBarEvent.Position.MENU_2)
                    .setType(Menu.getByValue(ConfigurationModel.get(ConfigurationModel.Name.MENU_IDLE_2).getValue())));
            HandlerUtil.sendMessage(mHandler, What.SET_MENU_BAR, new SetMenuBarEvent()
                    .setPosition(SetMenuBarEvent.Position.MENU_3)
                    .setType(Menu.getByValue(ConfigurationModel.get(ConfigurationModel.Name.MENU_IDLE_3).getValue())));
        }
        else {
            HandlerUtil.sendMessage(mHandler, What.SET_MENU_BAR, new SetMenuBarEvent()
                    .setPosition(SetMenuBarEvent.Position.MENU_1)
                    .setType(Menu.getByValue(ConfigurationModel.get(ConfigurationModel.Name.MENU_OFFHOOK_1).getValue())));
            HandlerUtil.sendMessage(mHandler, What.SET_MENU_BAR, new SetMenuBarEvent()
                    .setPosition(SetMenuBarEvent.Position.MENU_2)
                    .setType(Menu.getByValue(ConfigurationModel.get(ConfigurationModel.Name.MENU_OFFHOOK_2).getValue())));
            HandlerUtil.sendMessage(mHandler, What.SET_MENU_BAR, new SetMenuBarEvent()
                    .setPosition(SetMenuBarEvent.Position.MENU_3)
                    .setType(Menu.getByValue(ConfigurationModel.get(ConfigurationModel.Name.MENU_OFFHOOK_3).getValue())));
        }
    }

    /**
     * Any failure, including a reflection failure, is logged, and the pager keeps its default
     * scroller and margin.
     */
    private void initMenuPager() {
        try {
            // Stays unfocusable until forwardMenu opens a page.
            mMenuPager.setFocusable(false);
            updatePageMargin();
            // Swap the pager's private scroller to control the page switching speed
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(mMenuPager, new FixedSpeedScroller(mMenuPager.getContext(), 1000));
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "initMenuPager error", t);
        }
    }

    /**
     * A negative page margin pulls neighbouring pages into view. With a width of 1920 and a rate
     * of 0.85, the margin is -round(1920 × (1 − 0.85 − 0.02)) = -250 px. A guide adapter gets a
     * margin of 0, and nothing changes when the window size is missing or its width is below 1.
     */
    private void updatePageMargin() {
        Point point = WindowUtil.getWindowSize();
        if (point != null && point.x >= 1) {
            int isMenuZoom = AppPreferenceUtil.getInt(IntPreference.IS_MENU_ZOOM);
            if (mMenuPager.getAdapter() == null || !(mMenuPager.getAdapter() instanceof GuidePagerAdapter)) {
                float rate;
                if (isMenuZoom == 1) {
                    rate = parsePercent(sActivity.getString(R.string.percent_menu_zoom_width));
                }
                else {
                    rate = parsePercent(sActivity.getString(R.string.percent_menu_width));
                }
                mMenuPager.setPageMargin(-Math.round((float) point.x * (1 - rate - 0.02F)));
            }
            else {
                mMenuPager.setPageMargin(0);
            }
        }
    }

    /**
     * Slides down from one own height above into place; setFillAfter keeps the final position.
     */
    private void showTitleBar() {
        if (!mIsTitleBarShowed) {
            mIsTitleBarShowed = true;
            mTitleBarLayout.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(BAR_ANIMATION_DURATION);
            animation.setFillAfter(true);
            mTitleBarLayout.startAnimation(animation);
        }
    }

    /**
     * Slides up from one own height below. Unlike the title bar, showing the menu bar also
     * restarts the auto-hide countdown.
     */
    private void showMenuBar() {
        if (!mIsMenuBarShowed) {
            mIsMenuBarShowed = true;
            mMenuBarLayout.setVisibility(View.VISIBLE);
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            animation.setDuration(BAR_ANIMATION_DURATION);
            animation.setFillAfter(true);
            mMenuBarLayout.startAnimation(animation);
            HandlerUtil.sendMessageDelayed(mHandler, What.AUTO_HIDE_BAR, BAR_AUTO_HIDE_DELAY);
        }
    }

    /**
     * The flag drops at once, and the view is set GONE only when the slide ends. clearAnimation
     * removes the transform kept by setFillAfter before the view is hidden.
     */
    private void hideTitleBar() {
        if (mIsTitleBarShowed) {
            mIsTitleBarShowed = false;
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1);
            animation.setDuration(BAR_ANIMATION_DURATION);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mTitleBarLayout.clearAnimation();
                    mTitleBarLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mTitleBarLayout.startAnimation(animation);
        }
    }

    /**
     * Same sequence as hideTitleBar, but sliding down by one own height.
     */
    private void hideMenuBar() {
        if (mIsMenuBarShowed) {
            mIsMenuBarShowed = false;
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1);
            animation.setDuration(BAR_ANIMATION_DURATION);
            animation.setFillAfter(true);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mMenuBarLayout.clearAnimation();
                    mMenuBarLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mMenuBarLayout.startAnimation(animation);
        }
    }

    /**
     * Empties the active stack and its next bundle and detaches the adapter, leaving no page
     * shown; the pager becomes unfocusable again.
     */
    private void clearMenu() {
        synchronized (mMenuLock) {
            mMenuPager.setFocusable(false);
            mMenuStack.mStack.clear();
            mMenuStack.mNextMenu = null;
            setPagerAdapter(mMenuPager, null);
        }
    }

    /**
     * Closes every page and brings both bars back.
     */
    private void resetMenu() {
        synchronized (mMenuLock) {
            clearMenu();
            showBar();
        }
    }

    /**
     * Each slot opens a new root: the stack is cleared and exactly one bundle is pushed. Without a
     * SIP register state of 200, any slot opens the login pages. MORE is refused with a toast
     * during a call, and a label that matches nothing changes nothing.
     */
    private void switchMenu(String menu) {
        synchronized (mMenuLock) {
            String adapterKey;
            if (PBXProxy.getInstance().getPJSIPRegisterStateCode() != 200) {
                adapterKey = LoginPagerAdapter.getKey();
            }
            else if (TextUtils.equals(sActivity.getString(R.string.menu_bar_bar), menu)) {
                adapterKey = BarPagerAdapter.getKey();
            }
            else if (TextUtils.equals(sActivity.getString(R.string.menu_bar_call), menu)) {
                adapterKey = CallPagerAdapter.getKey();
            }
            else if (TextUtils.equals(sActivity.getString(R.string.menu_bar_media), menu)) {
                adapterKey = MediaPagerAdapter.getKey();
            }
            else if (TextUtils.equals(sActivity.getString(R.string.menu_bar_layout), menu)) {
                adapterKey = LayoutPagerAdapter.getKey();
            }
            else if (TextUtils.equals(sActivity.getString(R.string.menu_bar_more), menu)) {
                if (!PBXProxy.getInstance().isCallConnected()) {
                    adapterKey = MorePagerAdapter.getKey();
                }
                else {
                    Toast.makeText(
                            sActivity,
                            sActivity.getString(R.string.prompt_set_up_after_call_ended),
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }
            }
            else {
                return;
            }
            clearMenu();
            forwardMenu(new ForwardMenuEvent().setAdapterKey(adapterKey));
        }
    }

    /**
     * An unknown adapter key is only logged. Otherwise the shown page's fragment key is saved into
     * the current top bundle, so backMenu can select it again. The event's bundle, or a new one,
     * gets both keys and is pushed, and the named page is selected if present. The bars then hide
     * and the pager takes focus.
     */
    private void forwardMenu(ForwardMenuEvent event) {
        synchronized (mMenuLock) {
            PagerAdapter adapter = createPagerAdapter(event.getAdapterKey());
            if (adapter == null) {
                LogUtil.w(TAG, "forwardMenu " + event.getFragmentKey() + " error", "cannot find " + event.getAdapterKey());
            }
            else {
                LogUtil.d(TAG, "forwardMenu " + event.getFragmentKey() + " in " + event.getAdapterKey());
                mMenuPager.setFocusable(true);
                Bundle currentMenu = getCurrentMenu();
                if (currentMenu != null && mMenuPager.getAdapter() instanceof MenuAdapter) {
                    MenuAdapter menuAdapter = (MenuAdapter) mMenuPager.getAdapter();
                    if (menuAdapter.getItem(mMenuPager.getCurrentItem()) instanceof MenuFragment) {
                        MenuFragment fragment = (MenuFragment) menuAdapter.getItem(mMenuPager.getCurrentItem());
                        currentMenu.putString(EXTRA_FRAGMENT_KEY, fragment.getFragmentKey());
                    }
                }
                Bundle nextMenu;
                // A bundle supplied by the event is pushed as is, so it gains the two EXTRA keys.
                if (event.getBundle() == null) {
                    nextMenu = new Bundle();
                }
                else {
                    nextMenu = event.getBundle();
                }
                nextMenu.putString(EXTRA_ADAPTER_KEY, event.getAdapterKey());
                nextMenu.putString(EXTRA_FRAGMENT_KEY, event.getFragmentKey());
                mMenuStack.mStack.push(nextMenu);
                mMenuStack.mNextMenu = null;
                setPagerAdapter(mMenuPager, adapter);
                // With no fragment key, or with no match, the pager stays on whatever item
                // setAdapter left it on.
                if (!TextUtils.isEmpty(event.getFragmentKey()) && mMenuPager.getAdapter() instanceof MenuAdapter) {
                    MenuAdapter menuAdapter = (MenuAdapter) mMenuPager.getAdapter();
                    for (int i = 0; i < menuAdapter.getCount(); i++) {
                        if (menuAdapter.getItem(i) instanceof MenuFragment) {
                            MenuFragment fragment = (MenuFragment) menuAdapter.getItem(i);
                            if (TextUtils.equals(fragment.getFragmentKey(), event.getFragmentKey())) {
                                mMenuPager.setCurrentItem(i);
                                break;
                            }
                        }
                    }
                }
                hideBar();
                mMenuPager.requestFocus();
            }
        }
    }

    /**
     * With an empty stack it only logs, and with one entry it closes all pages. Otherwise, for
     * example [bar, settings]: the settings bundle is popped, gets the fragment key shown last and
     * the event extras, and becomes mNextMenu. The bar adapter is then rebuilt and its saved page
     * selected.
     */
    private void backMenu(BackMenuEvent event) {
        synchronized (mMenuLock) {
            if (mMenuStack.mStack.size() < 1) {
                LogUtil.w(TAG, "backMenu error", "on the top page");
            }
            else if (mMenuStack.mStack.size() == 1) {
                resetMenu();
            }
            else {
                Bundle currentMenu = mMenuStack.mStack.pop();
                if (currentMenu != null && mMenuPager.getAdapter() instanceof MenuAdapter) {
                    MenuAdapter menuAdapter = (MenuAdapter) mMenuPager.getAdapter();
                    if (menuAdapter.getItem(mMenuPager.getCurrentItem()) instanceof MenuFragment) {
                        MenuFragment fragment = (MenuFragment) menuAdapter.getItem(mMenuPager.getCurrentItem());
                        currentMenu.putString(EXTRA_FRAGMENT_KEY, fragment.getFragmentKey());
                    }
                }
                Bundle nextMenu = getCurrentMenu();
                LogUtil.d(TAG, "backMenu from " + currentMenu.getString(EXTRA_FRAGMENT_KEY) + " in " + currentMenu.getString(EXTRA_ADAPTER_KEY));
                // The popped bundle is kept so the page returned to can read it through
                // getNextBundle().
                mMenuStack.mNextMenu = currentMenu;
                if (event.getBundle() != null) {
                    mMenuStack.mNextMenu.putAll(event.getBundle());
                }
                PagerAdapter adapter = createPagerAdapter(nextMenu.getString(EXTRA_ADAPTER_KEY));
                if (adapter != null) {
                    setPagerAdapter(mMenuPager, adapter);
                    if (!TextUtils.isEmpty(nextMenu.getString(EXTRA_FRAGMENT_KEY)) && mMenuPager.getAdapter() instanceof MenuAdapter) {
                        MenuAdapter menuAdapter = (MenuAdapter) mMenuPager.getAdapter();
                        for (int i = 0; i < menuAdapter.getCount(); i++) {
                            if (menuAdapter.getItem(i) instanceof MenuFragment) {
                                MenuFragment fragment = (MenuFragment) menuAdapter.getItem(i);
                                if (TextUtils.equals(fragment.getFragmentKey(), nextMenu.getString(EXTRA_FRAGMENT_KEY))) {
                                    mMenuPager.setCurrentItem(i);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs after the event's delay, and looks up the current page only then, so it focuses
     * whatever page is shown at that moment, under the menu lock.
     */
    private void focusMenu(FocusMenuEvent event) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (mMenuLock) {
                    if (mMenuPager.getAdapter() instanceof MenuAdapter) {
                        MenuAdapter menuAdapter = (MenuAdapter) mMenuPager.getAdapter();
                        if (menuAdapter.getItem(mMenuPager.getCurrentItem()) instanceof MenuFragment) {
                            MenuFragment fragment = (MenuFragment) menuAdapter.getItem(mMenuPager.getCurrentItem());
                            fragment.getFocus();
                        }
                    }
                }
            }
        }, event.getDelayMillis());
    }

    /**
     * Recomputes the margin, lets every page resize itself, and then jumps to another page and
     * back without animation so the pager lays pages out again. From item 0 it goes 0→1→0, and
     * from item 2 it goes 2→0→2; a single page is left alone.
     */
    private void zoomMenu() {
        synchronized (mMenuLock) {
            try {
                updatePageMargin();
                if (mMenuPager.getAdapter() != null && mMenuPager.getAdapter() instanceof MenuAdapter) {
                    MenuAdapter adapter = (MenuAdapter) mMenuPager.getAdapter();
                    for (int i = 0; i < adapter.getCount(); i++) {
                        if (adapter.getItem(i) instanceof MenuFragment) {
                            MenuFragment fragment = (MenuFragment) adapter.getItem(i);
                            fragment.zoomMenu();
                        }
                    }
                    if (adapter.getCount() > 1) {
                        int currentItem = mMenuPager.getCurrentItem();
                        if (currentItem != 0) {
                            mMenuPager.setCurrentItem(0, false);
                        }
                        else {
                            mMenuPager.setCurrentItem(1, false);
                        }
                        mMenuPager.setCurrentItem(currentItem, false);
                    }
                }
            }
            catch (Throwable t) {
                LogUtil.w(TAG, "zoomMenu error", t);
            }
        }
    }

    /**
     * Clears the in-call stack while it is still active, then switches to the idle stack and
     * reloads the idle bar configuration.
     */
    private void switchToIdle() {
        LogUtil.d(TAG, "switchToIdle");
        resetMenu();
        mMenuStack = getIdleStack();
        refreshTitleBar();
        refreshMenuBar();
    }

    /**
     * Switches first, so resetMenu clears the in-call stack, then reloads the in-call bar
     * configuration.
     */
    private void switchToOffhook() {
        LogUtil.d(TAG, "switchToOffhook");
        mMenuStack = getOffhookStack();
        resetMenu();
        refreshTitleBar();
        refreshMenuBar();
    }

    /**
     * Peeks without popping; returns null on an empty stack rather than throwing as Stack.peek
     * would.
     */
    public Bundle getCurrentMenu() {
        return mMenuStack.mStack.size() < 1 ? null : mMenuStack.mStack.get(mMenuStack.mStack.size() - 1);
    }

    public Bundle getNextMenu() {
        return mMenuStack.mNextMenu;
    }

    /**
     * Calls equals on each known key, so a null or unknown key falls through to null. Every call
     * builds a new adapter on the activity's support FragmentManager.
     */
    private PagerAdapter createPagerAdapter(String adapterKey) {
        PagerAdapter adapter;
        if (BarPagerAdapter.getKey().equals(adapterKey)) {
            adapter = new BarPagerAdapter(sActivity.getSupportFragmentManager());
        }
        else if (MorePagerAdapter.getKey().equals(adapterKey)) {
            adapter = new MorePagerAdapter(sActivity.getSupportFragmentManager());
        }
        else if (SettingPagerAdapter.getKey().equals(adapterKey)) {
            adapter = new SettingPagerAdapter(sActivity.getSupportFragmentManager());
        }
        else if (CallPagerAdapter.getKey().equals(adapterKey)) {
            adapter = new CallPagerAdapter(sActivity.getSupportFragmentManager());
        }
        else if (MediaPagerAdapter.getKey().equals(adapterKey)) {
            adapter = new MediaPagerAdapter(sActivity.getSupportFragmentManager());
        }
        else if (LayoutPagerAdapter.getKey().equals(adapterKey)) {
            adapter = new LayoutPagerAdapter(sActivity.getSupportFragmentManager());
        }
        else if (ConfGroupInfoAdapter.getKey().equals(adapterKey)) {
            adapter = new ConfGroupInfoAdapter(sActivity.getSupportFragmentManager());
        }
        else if (AddMembersAdapter.getKey().equals(adapterKey)) {
            adapter = new AddMembersAdapter(sActivity.getSupportFragmentManager());
        }
        else if (EasiioCreateNewConfAdapter.getKey().equals(adapterKey)) {
            adapter = new EasiioCreateNewConfAdapter(sActivity.getSupportFragmentManager());
        }
        else if (LoginPagerAdapter.getKey().equals(adapterKey)) {
            adapter = new LoginPagerAdapter(sActivity.getSupportFragmentManager());
        }
        else if (WebPagerAdapter.getKey().equals(adapterKey)) {
            adapter = new WebPagerAdapter(sActivity.getSupportFragmentManager());
        }
        else if (GuidePagerAdapter.getKey().equals(adapterKey)) {
            adapter = new GuidePagerAdapter(sActivity.getSupportFragmentManager());
        }
        else if (VipProductPagerAdapter.getKey().equals(adapterKey)) {
            adapter = new VipProductPagerAdapter(sActivity.getSupportFragmentManager());
        }
        else {
            adapter = null;
        }
        return adapter;
    }

    /**
     * Keeping an offscreen limit equal to the page count holds every page alive. The
     * FocusMenuEvent comes back through onEvent and FOCUS_MENU, so the new page is focused after
     * this returns, not during it.
     */
    private void setPagerAdapter(ViewPager pager, PagerAdapter adapter) {
        pager.setAdapter(adapter);
        if (adapter != null) {
            updatePageMargin();
            pager.setOffscreenPageLimit(adapter.getCount());
            PBXProxy.getInstance().postEvent(new FocusMenuEvent());
        }
    }

    /**
     * POSTING runs on the poster's thread, so every POSTING handler here only queues a message and
     * lets mHandler do the view work.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(SetTitleBarEvent event) {
        HandlerUtil.sendMessage(mHandler, What.SET_TITLE_BAR, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(SetMenuBarEvent event) {
        HandlerUtil.sendMessage(mHandler, What.SET_MENU_BAR, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ResetMenuEvent event) {
        HandlerUtil.sendMessage(mHandler, What.RESET_MENU);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ForwardMenuEvent event) {
        HandlerUtil.sendMessage(mHandler, What.FORWARD_MENU, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(BackMenuEvent event) {
        HandlerUtil.sendMessage(mHandler, What.BACK_MENU, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(FocusMenuEvent event) {
        HandlerUtil.sendMessage(mHandler, What.FOCUS_MENU, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ZoomMenuEvent event) {
        HandlerUtil.sendMessage(mHandler, What.ZOOM_MENU);
    }

    /**
     * A confirmed call switches to in-call mode only when exactly one call has an accept time, so
     * a second accepted call (count 2) leaves the open menus alone. A disconnect returns to idle
     * only if no call is still connected.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(OnCallStateChangedEvent event) {
        try {
            if (TextUtils.equals(event.getCallState(), "confirmed")) {
                int count = 0;
                for (CallInfo callInfo : PBXProxy.getInstance().getCallInfoList()) {
                    if (callInfo.getAcceptTime() > 0) {
                        count++;
                    }
                }
                if (count == 1) {
                    HandlerUtil.sendMessage(mHandler, What.SWITCH_TO_OFFHOOK);
                }
            }
            else if (TextUtils.equals(event.getCallState(), "disconnected")) {
                if (!PBXProxy.getInstance().isCallConnected()) {
                    HandlerUtil.sendMessage(mHandler, What.SWITCH_TO_IDLE);
                }
            }
        }
        catch (Throwable t) {
            LogUtil.w(TAG, "OnCallStateChangedEvent error", t);
        }
    }

    /**
     * MAIN delivery is already on the main thread, so the view is updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(PreviewStartedEvent event) {
        refreshDirectionLayout();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyMonitorLayoutEvent event) {
        refreshDirectionLayout();
    }

    /**
     * The direction buttons show only while some bar is visible, the camera type is ONVIF and the
     * monitor layout mode is above 0.
     */
    private void refreshDirectionLayout() {
        if ((!mIsTitleBarShowed && !mIsMenuBarShowed) ||
                PBXProxy.getInstance().getInt(INT.CAMERA_TYPE) != CameraType.ONVIF.getValue() ||
                PBXProxy.getInstance().getInt(INT.MONITOR_LAYOUT_MODE) <= 0) {
            mCameraControlLayout.setVisibility(View.GONE);
        }
        else {
            mCameraControlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ordinals are the message codes, and handleMessage indexes values() with them, so sender and
     * handler stay consistent whatever order the constants are in.
     */
    private enum What implements HandlerUtil.What {
        SET_TITLE_BAR,
        SET_MENU_BAR,
        AUTO_HIDE_BAR,
        RESET_MENU,
        SWITCH_MENU,
        FORWARD_MENU,
        BACK_MENU,
        FOCUS_MENU,
        ZOOM_MENU,
        SWITCH_TO_IDLE,
        SWITCH_TO_OFFHOOK,
        ON_PBX_CREATE,
        ;

        @Override
        public int what() {
            return ordinal();
        }
    }
}
