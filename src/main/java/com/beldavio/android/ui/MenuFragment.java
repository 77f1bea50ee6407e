/*
 * Base fragment for pages with a menu area and a title bar, where the menu's size switches between
 * a zoomed and a normal percentage layout. After the view is created it looks up both views. A
 * click on the title flips the IS_MENU_ZOOM preference and posts a ZoomMenuEvent. zoomMenu applies
 * the stored preference to the menu's percent width and height, and it runs each time the fragment
 * starts.
 */
package com.beldavio.android.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.constant.IntPreference;
import com.beldavio.android.event.ZoomMenuEvent;
import com.beldavio.android.util.AppPreferenceUtil;
import com.beldavio.android.util.MenuManager;
import com.zhy.android.percent.support.PercentLayoutHelper;

public abstract class MenuFragment extends Fragment {

    @SuppressWarnings({ "unchecked", "unused", })
    private static final String TAG = ConfApp.getTagPrefix() + MenuFragment.class.getName();
    private View mMenuLayout;
    private View mTitleLayout;

    public abstract String getFragmentKey();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMenuLayout = view.findViewById(R.id.menu_layout);
        mTitleLayout = view.findViewById(R.id.title_layout);
        // Both views must exist; a layout lacking either gets no click handler, and zoomMenu
        // leaves it alone.
        if (mMenuLayout != null && mTitleLayout != null) {
            mTitleLayout.setOnClickListener(mOnClickTitle);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        zoomMenu();
    }

    /**
     * 最先获得焦点
     */
    public void getFocus() {
        // Uses getView, so call this only while the fragment has a view; before the view exists or
        // after it is destroyed, getView returns null.
        View titleLayout = getView().findViewById(R.id.title_layout);
        if (titleLayout != null) {
            titleLayout.requestFocus();
        }
    }

    private View.OnClickListener mOnClickTitle = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int isMenuZoom = 1;
            isMenuZoom = AppPreferenceUtil.getInt(IntPreference.IS_MENU_ZOOM);
            // Any stored value other than 1 counts as off: 1 becomes 0, and 0 or anything else
            // becomes 1.
            AppPreferenceUtil.setInt(IntPreference.IS_MENU_ZOOM, isMenuZoom == 1 ? 0 : 1);
            PBXProxy.getInstance().postEvent(new ZoomMenuEvent());
        }
    };

    public void zoomMenu() {
        try {
            if (mMenuLayout != null && mTitleLayout != null) {
                final ViewGroup.LayoutParams layoutParams = mMenuLayout.getLayoutParams();
                // Only percent-based layout params can carry these sizes; any other params leave
                // the menu unchanged.
                if (layoutParams instanceof PercentLayoutHelper.PercentLayoutParams) {
                    int isMenuZoom = 1;
                    isMenuZoom = AppPreferenceUtil.getInt(IntPreference.IS_MENU_ZOOM);
                    PercentLayoutHelper.PercentLayoutParams percentLayoutParams = ((PercentLayoutHelper.PercentLayoutParams) layoutParams);
                    // A value of 1 picks the zoom width and height strings and any other value
                    // picks the normal ones; each string is parsed by MenuManager.parsePercent.
                    if (isMenuZoom == 1) {
                        percentLayoutParams.getPercentLayoutInfo().widthPercent.percent = MenuManager
                                .parsePercent(getString(R.string.percent_menu_zoom_width));
                        percentLayoutParams.getPercentLayoutInfo().heightPercent.percent = MenuManager
                                .parsePercent(getString(R.string.percent_menu_zoom_height));
                    } else {
                        percentLayoutParams.getPercentLayoutInfo().widthPercent.percent = MenuManager
                                .parsePercent(getString(R.string.percent_menu_width));
                        percentLayoutParams.getPercentLayoutInfo().heightPercent.percent = MenuManager
                                .parsePercent(getString(R.string.percent_menu_height));
                    }
                    // Setting the edited params object again makes the view lay out with the new
                    // percentages.
                    mMenuLayout.setLayoutParams((ViewGroup.LayoutParams) percentLayoutParams);
                }
            }
        } catch (Throwable e) {
            LogUtil.w(TAG, "zoomMenu error", e);
        }
    }
}
