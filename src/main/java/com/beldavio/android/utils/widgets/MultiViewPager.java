/*
 * Shows menu pages in a ViewPager whose negative page margin makes neighbouring pages overlap,
 * while the page transformer shrinks and fades each page by its distance from the centre.
 * Construction swaps in a fixed-duration scroller and sizes the margin from the window width and a
 * stored zoom preference. A ZoomMenuEvent, delivered only between registerZoomEvent and
 * unregisterZoomEvent, reruns that sizing, asks each MenuFragment to zoom and re-selects the
 * current page. Focus that reaches the pager is handed to the current MenuFragment, key-down goes
 * to a MenuAdapter, and held D-pad keys are throttled.
 */
package com.beldavio.android.utils.widgets;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.event.ZoomMenuEvent;
import com.beldavio.android.ui.FixedSpeedScroller;
import com.beldavio.android.ui.MenuAdapter;
import com.beldavio.android.ui.MenuFragment;

import java.lang.reflect.Field;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultiViewPager extends ViewPager {
    private static final String TAG = ConfApp.getTagPrefix() + MultiViewPager.class.getName();

    private static final int SCROLL_DURATION = 1000;//滑动时全过程耗费的时间
    private static final long DPAD_DELAY = 300L;
    /**
     * Time of the last D-pad event that was passed on to ViewPager; auto-repeats within DPAD_DELAY
     * of it are swallowed.
     */
    private long mLastDpadTime = 0L;

    public MultiViewPager(Context context) {
        super(context);
        initWidget();
    }

    public MultiViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWidget();
    }

    private void initWidget() {
        setFocusable(false);
        setOnFocusChangeListener(mOnFocusChange);
        setPageTransformer(false, mPageTransformer);
        setScroller();
        updatePageMargin();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        setAdapter(adapter, false);
    }

    public void setAdapterWithFocus(PagerAdapter adapter) {
        setAdapter(adapter, true);
    }

    /**
     * The offscreen limit equals the page count, so every page stays instantiated. With a null
     * adapter the pager stops being focusable, and focus is requested only when focus is true.
     */
    public void setAdapter(PagerAdapter adapter, boolean focus) {
        super.setAdapter(adapter);
        if (adapter == null) {
            setFocusable(false);
        } else {
            setOffscreenPageLimit(adapter.getCount());
            setFocusable(true);
            if (focus) {
                requestFocus();
            }
        }
    }

    public void registerZoomEvent(){
        PBXProxy.getInstance().registerSubscriber(this);
    }
    public void unregisterZoomEvent(){
        PBXProxy.getInstance().unregisterSubscriber(this);
    }
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        boolean ret = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                // A first press (repeat count 0) always moves. An auto-repeat moves only if more
                // than 300 ms have passed since the last move: with repeats every 100 ms, the
                // fourth repeat (400 ms > 300) is the first to move.
                if (event.getRepeatCount() == 0 ||
                        System.currentTimeMillis() - mLastDpadTime > DPAD_DELAY) {
                    //update mLastDpadTime only when
                    // 1. new key event comes (no repeat count)
                    // 2. first key event or time passed from last key event beyond DPAD_DELAY
                    mLastDpadTime = System.currentTimeMillis();
                    ret = super.executeKeyEvent(event);
                } else {
                    // Swallowed repeats still report the event as handled, although the page does
                    // not move.
                    ret = true;
                }
                break;
            default:
                ret = super.executeKeyEvent(event);
        }
        return ret;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key-down is answered only by a MenuAdapter, for the current page; with any other adapter
        // it returns false without calling ViewPager's own onKeyDown.
        if (getAdapter() instanceof MenuAdapter){
            return ((MenuAdapter) this.getAdapter()).onKeyDown(getCurrentItem(), keyCode, event);
        }
        return false;
    }

    private void updatePageMargin(){
        Point windowSize = WindowUtil.getWindowSize();
        // Without a usable window width the margin is left as it was.
        if (windowSize == null || windowSize.x < 1) {
            return;
        }
        // A preference value of 1 overlaps pages less. On a 1920 px wide window the margin is -768
        // px; otherwise it is -1248 px.
        int isMenuZoomIn = PreferenceUtil.getSharedPreferences().getInt("com.beldavio.android.preference.PREFERENCE_IS_MENU_ZOOM_IN",0);
        if (isMenuZoomIn == 1) {
            setPageMargin(-(windowSize.x*40/100));
        } else {
            setPageMargin(-(windowSize.x*65/100));
        }
    }

    private View.OnFocusChangeListener mOnFocusChange = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            //pass focus from view pager to item
            if (hasFocus && MultiViewPager.this.getAdapter() instanceof MenuAdapter) {
                // When the pager itself gains focus, the current page's fragment is asked to take
                // it, so focus lands inside the page.
                Fragment item = ((MenuAdapter)MultiViewPager.this.getAdapter()).getItem(
                        MultiViewPager.this.getCurrentItem());
                if (item instanceof MenuFragment) {
                    ((MenuFragment)item).getFocus();
                }
            }
        }
    };

    private void setScroller() {
        Field scrollerField;
        try {
            // Replaces ViewPager's private mScroller field by reflection so that page changes take
            // SCROLL_DURATION ms. Any failure is ignored, and the default scroller stays in place.
            scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            FixedSpeedScroller scroller = new FixedSpeedScroller(getContext(), SCROLL_DURATION);
            scrollerField.set(this, scroller);
        } catch (Throwable ignore) {
        }
    }

    private ViewPager.PageTransformer mPageTransformer = new ViewPager.PageTransformer() {
        @Override
        public void transformPage(View view, float position) {
            if (position < -1 || position > 1) {
                return;
            }

            float baseNum = 0f;
            // Scale and alpha fall linearly from 1 at the centre to 0 one page away; for example,
            // position -0.25 gives 0.75.
            if (position > 0){
                baseNum = 1-position;
            }else{
                baseNum = 1+position;
            }
            view.setScaleX(baseNum);//缩放X轴
            view.setScaleY(baseNum);//缩放Y轴
            view.setAlpha(baseNum);//透明度改变
        }
    };
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ZoomMenuEvent event) {
        try {
            // The margin is recomputed first so that the re-selection below places pages with the
            // new value.
            updatePageMargin();

            if (getAdapter() != null){
                if (getAdapter() instanceof MenuAdapter ){
                    MenuAdapter adapter = (MenuAdapter) getAdapter();
                    // Every MenuFragment in the adapter gets zoomMenu, not only the visible one.
                    for (int i = 0; i < adapter.getCount(); i++) {
                        adapter.getItem(i);
                        if (adapter.getItem(i) instanceof MenuFragment){
                            MenuFragment fragment = (MenuFragment)adapter.getItem(i);
                            fragment.zoomMenu();
                        }
                    }
                }

                // Jumping to another page and back without animation makes the pager reposition
                // its pages. From item 0 it goes to 1 and back to 0; adapters with a single page
                // skip this.
                if (getAdapter().getCount() > 1){
                    int item = getCurrentItem();
                    this.setCurrentItem(item == 0 ? 1 : 0,false);
                    this.setCurrentItem(item,false);
                }
            }
        } catch (Exception e) {
            // Any failure during the update is logged, and the event is otherwise dropped.
            LogUtil.w(TAG, "onZoomMenuEvent error", e);
        }
    }
}
