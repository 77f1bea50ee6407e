/*
 * Keeps a stack of MenuDialog fragments and shows them one at a time in the activity's dialog
 * container, driven by events from the PBXProxy event bus. Events arrive on the posting thread and
 * are turned into Handler messages, so each change to the list and to the fragments runs on the
 * handler's looper under mLock. The last list entry is the visible dialog, and removing it shows
 * the one below. create must run before the singleton is first used, because the constructor reads
 * the stored activity.
 */
package com.beldavio.android.util;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.event.OnCallStateChangedEvent;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.AddDialogEvent;
import com.beldavio.android.event.BackDialogEvent;
import com.beldavio.android.event.RemoveDialogEvent;
import com.beldavio.android.ui.MenuDialog;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.ui.dialog.IncomingCallDialog;
import com.beldavio.android.ui.dialog.MakeCallDialog;
import com.beldavio.android.ui.dialog.OutgoingCallDialog;
import com.beldavio.android.utils.HandlerUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DialogManager {

    private final static String         TAG             =   ConfApp.getTagPrefix() + DialogManager.class.getName();

    /**
     * Handler() binds to the looper of the thread that first builds the singleton, which is the
     * thread that calls create.
     */
    private final Handler               mHandler        =   new UiHandler();
    private final Object                mLock           =   new Object();
    /**
     * Static so that create can set it before the private constructor reads it.
     */
    private static FragmentActivity     sActivity       =   null;

    private ViewGroup                   mMenuLayout     =   null;

    /**
     * Ordered bottom to top: the last element is the dialog currently placed in
     * R.id.dialog_layout.
     */
    private final ArrayList<MenuDialog> mDialogList     =   new ArrayList<>();

    /**
     * Message codes; what() returns the ordinal, and handleMessage maps it back through values().
     */
    private enum What implements HandlerUtil.What {
        ADD_DIALOG,
        REMOVE_DIALOG,
        BACK_DIALOG,
        CLEAR_CALL_DIALOG;

        @Override
        public int what() {
            return ordinal();
        }
    }

    /**
     * POSTING runs this on whatever thread posted the event, so the work is handed to mHandler
     * instead of touching fragments here.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(AddDialogEvent event) {
        HandlerUtil.sendMessage(mHandler, What.ADD_DIALOG, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(RemoveDialogEvent event) {
        HandlerUtil.sendMessage(mHandler, What.REMOVE_DIALOG, event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(BackDialogEvent event) {
        HandlerUtil.sendMessage(mHandler, What.BACK_DIALOG);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(OnCallStateChangedEvent event) {
        // Only these two call states start a sweep of the call dialogs; other states are ignored.
        if (TextUtils.equals(event.getCallState(), "confirmed") ||
                TextUtils.equals(event.getCallState(), "disconnected")) {
            HandlerUtil.sendMessage(mHandler, What.CLEAR_CALL_DIALOG);
        }
    }

    private class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            try {
                // The range check keeps any what value outside 0 to 3 from indexing past the end
                // of values().
                if (msg.what >= 0 && msg.what < What.values().length) {
                    switch (What.values()[msg.what]) {
                        case ADD_DIALOG:
                            addDialog((AddDialogEvent) msg.obj);
                            break;
                        case REMOVE_DIALOG:
                            removeDialog((RemoveDialogEvent) msg.obj);
                            break;
                        case BACK_DIALOG:
                            backDialog();
                            break;
                        case CLEAR_CALL_DIALOG:
                            clearCallDialog();
                            break;
                    }
                }
            } catch (Throwable t) {
                LogUtil.w(TAG, "handleMessage error", t);
            }
        }
    }

    private static class DialogManagerHolder {
        private static final DialogManager sInstance = new DialogManager();
    }

    private static DialogManager getInstance() {
        return DialogManagerHolder.sInstance;
    }

    /**
     * Must be called before any other use, because the first getInstance runs the constructor,
     * which looks up a view in sActivity.
     */
    public static void create(FragmentActivity activity) {
        // The latest activity is kept, so a recreated activity replaces the old one.
        sActivity = activity;
        // On the first call the constructor has already bound the widgets; this call rebinds them
        // when a later activity is passed.
        getInstance().bindWidgets();

        /* register event subscriber */
        PBXProxy.getInstance().registerSubscriber(getInstance());
    }

    public static void destroy() {
        /* unregister event subscriber */
        PBXProxy.getInstance().unregisterSubscriber(getInstance());
    }

    /**
     * The top dialog sees the key first if it implements OnKeyDownFragment and returns true.
     * Otherwise BACK pops the top dialog, and the method returns true only when a dialog existed
     * to pop.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        if (getInstance().mDialogList.size() > 0) {
            MenuDialog dialog = getInstance().mDialogList.get(getInstance().mDialogList.size() - 1);
            if (dialog instanceof OnKeyDownFragment) {
                if (((OnKeyDownFragment) dialog).onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }

        // Only the key press is handled; a key release falls through and returns false.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (getInstance().mDialogList.size() > 0) {
                        LogUtil.d(TAG, "onKeyDown", "KEYCODE_BACK");
                        result = true;
                        getInstance().backDialog();
                    }
                    break;
            }
        }
        return result;
    }

    private DialogManager() {
        bindWidgets();
    }

    private void bindWidgets() {
        mMenuLayout     =   (ViewGroup) sActivity.findViewById(R.id.menu_layout);
    }

    private void addDialog(AddDialogEvent event) {
        // removeDialog is called while mLock is held; Java monitors are reentrant, so its nested
        // synchronized block does not block.
        synchronized (mLock) {
            if (event.getDialog() == null) {
                LogUtil.w(TAG, "addDialog failed", "empty dialog");
            } else if (TextUtils.isEmpty(event.getDialog().getUuid())) {
                LogUtil.w(TAG, "addDialog failed", "empty uuid");
            } else {
                LogUtil.d(TAG, "addDialog", event.getDialog().getClass().getName(), event.getDialog().getUuid());

                /* 如果是来电或去电Dialog，则清理掉其它所有Dialog */
                if (event.getDialog() instanceof IncomingCallDialog || event.getDialog() instanceof OutgoingCallDialog) {
                    // Walking from the top down keeps the remaining indices valid while
                    // removeDialog shrinks the list. With [A, Incoming, B], B and then A are
                    // removed, and the call dialog stays.
                    for (int i = mDialogList.size() - 1; i >= 0; i--) {
                        MenuDialog dialog = mDialogList.get(i);
                        if (!(dialog instanceof IncomingCallDialog) && !(dialog instanceof OutgoingCallDialog)) {
                            removeDialog(new RemoveDialogEvent(dialog.getUuid()));
                        }
                    }
                }

                /* add and show dialog */
                FragmentTransaction fragmentTransaction = sActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // replace takes out whatever fragment the container holds, so only the new dialog
                // stays attached; dialogs lower in the list are held only in mDialogList.
                fragmentTransaction.replace(R.id.dialog_layout, event.getDialog(), event.getDialog().getUuid());
                fragmentTransaction.commitAllowingStateLoss();

                /* add dialog into list */
                mDialogList.add(event.getDialog());

                // While any dialog is shown, the menu layout and its children cannot take focus;
                // removeDialog and backDialog undo this once the list is empty.
                mMenuLayout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                mMenuLayout.setFocusable(false);
            }
        }
    }

    private void removeDialog(RemoveDialogEvent event) {
        MenuDialog dialog = null;

        synchronized (mLock) {
            if (TextUtils.isEmpty(event.getUuid())) {
                LogUtil.w(TAG, "removeDialog failed", "empty uuid");
            } else {
                /* find dialog for uuid */
                boolean isDialogExist = false;
                for (MenuDialog d : mDialogList) {
                    if (TextUtils.equals(d.getUuid(), event.getUuid())) {
                        isDialogExist = true;
                        dialog = d;
                        break;
                    }
                }

                if (!isDialogExist) {
                    LogUtil.w(TAG, "removeDialog failed", "uuid not found: " + event.getUuid());
                } else {
                    LogUtil.d(TAG, "removeDialog", dialog.getClass().getName(), event.getUuid());

                    // Only the top dialog is attached, so a lower dialog needs no fragment change,
                    // only removal from the list. For [A, B, C], removing C shows B again, while
                    // removing B leaves C shown.
                    if (TextUtils.equals(dialog.getUuid(), mDialogList.get(mDialogList.size() - 1).getUuid())) {
                        /* remove and rollback active dialog */
                        FragmentTransaction fragmentTransaction = sActivity.getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                        // With one dialog left, nothing takes its place, so its fragment is
                        // removed outright.
                        if (mDialogList.size() > 1) {
                            MenuDialog newDialog = mDialogList.get(mDialogList.size() - 2);
                            fragmentTransaction.replace(R.id.dialog_layout, newDialog, newDialog.getUuid());
                        } else {
                            fragmentTransaction.remove(dialog);
                        }
                        fragmentTransaction.commitAllowingStateLoss();
                    }

                    /* remove dialog from list */
                    mDialogList.remove(dialog);

                    if (mDialogList.size() < 1) {
                        mMenuLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                        mMenuLayout.setFocusable(true);
                    }
                }
            }
        }
    }

    /**
     * Same fragment rollback as removeDialog, applied to the top of the list without a uuid
     * lookup.
     */
    private void backDialog() {
        synchronized (mLock) {
            if (mDialogList.size() < 1) {
                // do nothing
            } else {
                LogUtil.d(TAG, "backDialog");

                MenuDialog dialog = mDialogList.get(mDialogList.size() - 1);

                /* remove and rollback active dialog */
                FragmentTransaction fragmentTransaction = sActivity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
                if (mDialogList.size() > 1) {
                    MenuDialog newDialog = mDialogList.get(mDialogList.size() - 2);
                    fragmentTransaction.replace(R.id.dialog_layout, newDialog, newDialog.getUuid());
                } else {
                    fragmentTransaction.remove(dialog);
                }
                // Unlike the other paths, this uses commit, which throws if the activity state has
                // already been saved.
                fragmentTransaction.commit();

                /* remove dialog from list */
                mDialogList.remove(dialog);

                if (mDialogList.size() < 1) {
                    mMenuLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                    mMenuLayout.setFocusable(true);
                }
            }
        }
    }

    private void clearCallDialog() {
        synchronized (mLock) {
            if (mDialogList.size() < 1) {
                // do nothing
            } else {
                LogUtil.d(TAG, "clearCallDialog");
                // Reverse order again, because removeDialog deletes entries from the list inside
                // the loop.
                for (int i = mDialogList.size() - 1; i >= 0; i--) {
                    MenuDialog dialog = mDialogList.get(i);

                    CallInfo info = null;
                    if (dialog instanceof MakeCallDialog) {
                        // The call is looked up again by number, so a call that PBXProxy no longer
                        // knows gives null.
                        info = PBXProxy.getInstance().getCallInfoByNumber(((MakeCallDialog) dialog).getNumber());
                    } else if (dialog instanceof OutgoingCallDialog) {
                        info = PBXProxy.getInstance().getCallInfoByNumber(((OutgoingCallDialog) dialog).getNumber());
                    } else if (dialog instanceof IncomingCallDialog) {
                        info = ((IncomingCallDialog) dialog).getCallInfo();
                        if (info != null) {
                            // The stored CallInfo is looked up again by id so that its current
                            // accept time is read.
                            info = PBXProxy.getInstance().getCallInfoById(info.getCallId());
                        }
                    } else {
                        continue;
                    }

                    // A dialog is removed when its call is gone or has an accept time above 0; a
                    // call that is still known with accept time 0 keeps its dialog.
                    if (info == null || info.getAcceptTime() > 0) {
                        removeDialog(new RemoveDialogEvent(dialog.getUuid()));
                    }
                }
            }
        }
    }
}
