/*
 * Hosts the lock-screen settings as two child pages, a home page and a password-edit page, swapped
 * inside one container through the child fragment manager. Both child fragments are created once
 * in onCreate with this fragment as their callback, so they can ask to open the editor or to
 * return home. The home page is added when the view is first built. Pressing back while the editor
 * is visible returns to the home page instead of leaving.
 */
package com.beldavio.android.settings;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.settings.lockscreen.LockPasswordEditFragment;
import com.beldavio.android.settings.lockscreen.LockScreenHomeFragment;
import com.beldavio.android.settings.lockscreen.OnChildrenTouchEvent;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;

public class LockScreenFragment extends MenuFragment implements OnChildrenTouchEvent, OnKeyDownFragment {

    private static final String TAG = ConfApp.getTagPrefix() + LockScreenFragment.class.getName();
    private LockScreenHomeFragment mScreenHomeFragment;
    private LockPasswordEditFragment mPasswordEditFragment;
    private FrameLayout mContentLayout;

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    public static LockScreenFragment newInstance(String adapterKey) {
        LockScreenFragment instance = new LockScreenFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initVariable();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.setting_lock_screen_layout, container, false);
        mContentLayout = (FrameLayout) view.findViewById(R.id.lock_screen_content_layout);
        // The home page is added only when no child page is held yet.
        bindWidgets();
        return view;
    }

    private void initVariable() {
        // Creating the children here rather than in onCreateView keeps the same two instances
        // across view rebuilds, which the isAdded checks rely on.
        mScreenHomeFragment = new LockScreenHomeFragment(this);
        mPasswordEditFragment = new LockPasswordEditFragment(this);
    }

    private void bindWidgets() {
        initHomeItemFragment();
    }

    private void initHomeItemFragment() {
        // Uses the child fragment manager. commit() is asynchronous, so the container
        // inflated in onCreateView is attached by the time the add runs.
        if (mScreenHomeFragment.isAdded() || mPasswordEditFragment.isAdded()) {
            return;
        }
        FragmentTransaction ft= getChildFragmentManager().beginTransaction();
        ft.add(R.id.lock_screen_content_layout, mScreenHomeFragment);
        ft.commit();
    }

    public void openHomeItemFragment() {
        FragmentTransaction ft= getChildFragmentManager().beginTransaction();
        // replace removes whichever page currently sits in the container before adding the home
        // page.
        ft.replace(R.id.lock_screen_content_layout, mScreenHomeFragment);
        ft.commit();
    }

    @Override
    public void startEditPasswordFragment() {
        FragmentTransaction ft= getChildFragmentManager().beginTransaction();
        ft.replace(R.id.lock_screen_content_layout, mPasswordEditFragment);
        ft.commit();
    }

    @Override
    public void returnHomeItemFragment() {
        openHomeItemFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean used = false;
        // Only the down action of the back key is considered; every other key, and back while the
        // home page shows, returns false so the caller can handle it.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPasswordEditFragment.isVisible()) {
                openHomeItemFragment();
                used = true;
            }
        }
        return used;
    }

}
