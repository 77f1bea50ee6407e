/*
 * Presents buttons that choose a conference screen layout (modes 0 to 7), choose a monitor view
 * (values 0 to 4) and step a camera in four directions, passing each request to McuLayoutUtil. The
 * selected highlight is kept in step with stored state from three places: layout clicks mark their
 * button at once, onResume re-reads both current values, and EventBus events delivered on the main
 * thread redraw the matching group. The fragment registers as a subscriber when its view is
 * created and unregisters when that view is destroyed. The screen-share row is hidden during
 * setup.
 */
package com.beldavio.android.layout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.util.OnvifCameraUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.NotifyMcuLayoutEvent;
import com.beldavio.android.event.NotifyMonitorLayoutEvent;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.util.McuLayoutUtil;
import com.beldavio.android.utils.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class McuLayoutFragment extends MenuFragment implements OnKeyDownFragment {

    /**
     * TAG also serves as the fragment key from both getKey and getFragmentKey, so the key is the
     * app tag prefix followed by the simple class name.
     */
    private static final String TAG = ConfApp.getTagPrefix() + McuLayoutFragment.class.getSimpleName();

    private ViewGroup mScreenShareLayout;
    private ImageButton mScreenShareButton;

    /**
     * Button N stands for layout mode N in both mOnClickLayoutButton and selectButton, so the
     * field, its view id and the mode number must stay aligned when one is added or moved.
     */
    private ImageButton mLayoutButton0;
    private ImageButton mLayoutButton1;
    private ImageButton mLayoutButton2;
    private ImageButton mLayoutButton3;
    private ImageButton mLayoutButton4;
    private ImageButton mLayoutButton5;
    private ImageButton mLayoutButton6;
    private ImageButton mLayoutButton7;

    /**
     * Monitor values are shifted by one from the field names: the All button sends 0,
     * mMonitorButton0 sends 1, and so on up to mMonitorButton3, which sends 4. selectMonitorButton
     * uses the same mapping in reverse.
     */
    private ImageButton mMonitorButtonAll;
    private ImageButton mMonitorButton0;
    private ImageButton mMonitorButton1;
    private ImageButton mMonitorButton2;
    private ImageButton mMonitorButton3;

    private ImageButton mCameraUpButton;
    private ImageButton mCameraDownButton;
    private ImageButton mCameraLeftButton;
    private ImageButton mCameraRightButton;

    private View.OnClickListener mOnClickScreenShare = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mScreenShareButton.setSelected(!mScreenShareButton.isSelected());
            if (mScreenShareButton.isSelected()) {
                mLayoutButton0.performClick();
                mMonitorButton0.performClick();
               PBXProxy.getInstance().startScreenShare(getActivity());
            } else {
                PBXProxy.getInstance().stopScreenShare();
            }
        }
    };

    private View.OnClickListener mOnClickLayoutButton = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This check reads the stored sharing flag. Only the value 1 blocks the click. In that
            // case a toast is shown, and neither the highlight nor the layout changes. Any other
            // stored value lets the click through.
            if (PreferenceUtil.getInt(INT.IS_SHARING_SCREEN) == 1){
                //分屏时不让切换画面布局
                ToastUtils.showToast(R.string.toast_cannot_set_layout_in_screen_share);
                return;
            }
            // The mode is found by comparing object identity with the eight button fields. For
            // example, tapping layout_button_3 gives mode 3. A view that is none of the eight
            // returns without any effect.
            int layoutMode;
            if (view == mLayoutButton0) {
                layoutMode = 0;
            } else if (view == mLayoutButton1) {
                layoutMode = 1;
            } else if (view == mLayoutButton2) {
                layoutMode = 2;
            } else if (view == mLayoutButton3) {
                layoutMode = 3;
            } else if (view == mLayoutButton4) {
                layoutMode = 4;
            } else if (view == mLayoutButton5) {
                layoutMode = 5;
            } else if (view == mLayoutButton6) {
                layoutMode = 6;
            } else if (view == mLayoutButton7) {
                layoutMode = 7;
            } else {
                return;
            }
            // The highlight moves before the request is sent. A later NotifyMcuLayoutEvent then
            // re-applies whatever mode is reported, so the displayed selection follows the
            // reported value.
            selectButton(layoutMode);
            McuLayoutUtil.setMcuLayout(layoutMode);
        }
    };

    /**
     * Each camera listener forwards one direction step per click and keeps no state here. Holding
     * a button does not repeat the step.
     */
    private View.OnClickListener mOnClickCameraUp = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            McuLayoutUtil.rotateCameraUp();
        }
    };

    private View.OnClickListener mOnClickCameraDown = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            McuLayoutUtil.rotateCameraDown();
        }
    };

    private View.OnClickListener mOnClickCameraLeft = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            McuLayoutUtil.rotateCameraLeft();
        }
    };

    private View.OnClickListener mOnClickCameraRight = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            McuLayoutUtil.rotateCameraRight();
        }
    };

    /**
     * The static accessor returns the same key as getFragmentKey, so callers can find the fragment
     * without an instance.
     */
    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registration here is matched by unregisterSubscriber in onDestroyView. Each view
        // lifetime therefore adds one subscription and removes it again. Moving either call to a
        // different lifecycle step would break that pairing.
        PBXProxy.getInstance().registerSubscriber(this);
        View view = bindWidgets(inflater, container);
        initWidgets();
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering before the superclass teardown stops events from reaching selectButton or
        // selectMonitorButton once the view is being destroyed.
        PBXProxy.getInstance().unregisterSubscriber(this);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both highlight groups are redrawn from the current stored values. The screen is then
        // correct on return even if the layout or monitor value changed while the fragment was not
        // visible.
        selectButton(McuLayoutUtil.getMcuLayout());
        selectMonitorButton(McuLayoutUtil.getMonitorLayout());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is reported as not handled here.
        return false;
    }

    @Override
    public void getFocus() {
        // The null check covers a getFocus call made before onCreateView has bound the buttons. In
        // that case the call does nothing.
        if (mLayoutButton0 != null) {
            mLayoutButton0.requestFocus();
        }
    }

    private View bindWidgets(LayoutInflater inflater, ViewGroup container) {
        // The view is inflated with attachToRoot false because onCreateView returns it and the
        // fragment framework attaches it to the container.
        View view = inflater.inflate(R.layout.layout_mcu_layout, container, false);
        mScreenShareLayout = (ViewGroup) view.findViewById(R.id.screen_share_layout);
        mScreenShareButton = (ImageButton) view.findViewById(R.id.screen_share_button);
        mLayoutButton0 = (ImageButton) view.findViewById(R.id.layout_button_0);
        mLayoutButton1 = (ImageButton) view.findViewById(R.id.layout_button_1);
        mLayoutButton2 = (ImageButton) view.findViewById(R.id.layout_button_2);
        mLayoutButton3 = (ImageButton) view.findViewById(R.id.layout_button_3);
        mLayoutButton4 = (ImageButton) view.findViewById(R.id.layout_button_4);
        mLayoutButton5 = (ImageButton) view.findViewById(R.id.layout_button_5);
        mLayoutButton6 = (ImageButton) view.findViewById(R.id.layout_button_6);
        mLayoutButton7 = (ImageButton) view.findViewById(R.id.layout_button_7);
        mMonitorButtonAll = (ImageButton) view.findViewById(R.id.monitor_layout_button_all);
        mMonitorButton0 = (ImageButton) view.findViewById(R.id.monitor_layout_button_0);
        mMonitorButton1 = (ImageButton) view.findViewById(R.id.monitor_layout_button_1);
        mMonitorButton2 = (ImageButton) view.findViewById(R.id.monitor_layout_button_2);
        mMonitorButton3 = (ImageButton) view.findViewById(R.id.monitor_layout_button_3);
        mCameraUpButton = (ImageButton) view.findViewById(R.id.camera_up_image_button);
        mCameraDownButton = (ImageButton) view.findViewById(R.id.camera_down_image_button);
        mCameraLeftButton = (ImageButton) view.findViewById(R.id.camera_left_image_button);
        mCameraRightButton = (ImageButton) view.findViewById(R.id.camera_right_image_button);
        return view;
    }

    private void initWidgets() {
        //隐藏分享按钮
        mScreenShareLayout.setVisibility(View.GONE);

        // Monitor buttons are shown according to the number of camera entries. With 2 entries,
        // mMonitorButton1 is visible while mMonitorButton2 and mMonitorButton3 become INVISIBLE.
        // INVISIBLE keeps their space so the row does not shift. The All and first monitor buttons
        // keep their inflated visibility.
        int mOnvifCameraNum = OnvifCameraUtil.getInfoList().size();
        mMonitorButton1.setVisibility((mOnvifCameraNum > 1) ? View.VISIBLE : View.INVISIBLE);
        mMonitorButton2.setVisibility((mOnvifCameraNum > 2) ? View.VISIBLE : View.INVISIBLE);
        mMonitorButton3.setVisibility((mOnvifCameraNum > 3) ? View.VISIBLE : View.INVISIBLE);

        mLayoutButton0.setOnClickListener(mOnClickLayoutButton);
        mLayoutButton1.setOnClickListener(mOnClickLayoutButton);
        mLayoutButton2.setOnClickListener(mOnClickLayoutButton);
        mLayoutButton3.setOnClickListener(mOnClickLayoutButton);
        mLayoutButton4.setOnClickListener(mOnClickLayoutButton);
        mLayoutButton5.setOnClickListener(mOnClickLayoutButton);
        mLayoutButton6.setOnClickListener(mOnClickLayoutButton);
        mLayoutButton7.setOnClickListener(mOnClickLayoutButton);
        // Unlike layout clicks, these monitor listeners do not call selectMonitorButton. The
        // monitor highlight changes only through the NotifyMonitorLayoutEvent handler or onResume.
        mMonitorButtonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                McuLayoutUtil.setMonitorLayout(0);
            }
        });
        mMonitorButton0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                McuLayoutUtil.setMonitorLayout(1);
            }
        });
        mMonitorButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                McuLayoutUtil.setMonitorLayout(2);
            }
        });
        mMonitorButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                McuLayoutUtil.setMonitorLayout(3);
            }
        });
        mMonitorButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                McuLayoutUtil.setMonitorLayout(4);
            }
        });
        mCameraUpButton.setOnClickListener(mOnClickCameraUp);
        mCameraDownButton.setOnClickListener(mOnClickCameraDown);
        mCameraLeftButton.setOnClickListener(mOnClickCameraLeft);
        mCameraRightButton.setOnClickListener(mOnClickCameraRight);
    }

    /**
     * All eight buttons are cleared before one is set, so at most one stays selected. A mode
     * outside 0 to 7, such as -1, leaves none selected.
     */
    private void selectButton(int layoutMode) {
        mLayoutButton0.setSelected(false);
        mLayoutButton1.setSelected(false);
        mLayoutButton2.setSelected(false);
        mLayoutButton3.setSelected(false);
        mLayoutButton4.setSelected(false);
        mLayoutButton5.setSelected(false);
        mLayoutButton6.setSelected(false);
        mLayoutButton7.setSelected(false);
        switch (layoutMode) {
            case 0:
                mLayoutButton0.setSelected(true);
                break;
            case 1:
                mLayoutButton1.setSelected(true);
                break;
            case 2:
                mLayoutButton2.setSelected(true);
                break;
            case 3:
                mLayoutButton3.setSelected(true);
                break;
            case 4:
                mLayoutButton4.setSelected(true);
                break;
            case 5:
                mLayoutButton5.setSelected(true);
                break;
            case 6:
                mLayoutButton6.setSelected(true);
                break;
            case 7:
                mLayoutButton7.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * This follows the same clear-then-set rule for the five monitor buttons. Values 0 to 4 select
     * All through mMonitorButton3, and any other value leaves the group unselected.
     */
    private void selectMonitorButton(int layoutMode) {
        mMonitorButtonAll.setSelected(false);
        mMonitorButton0.setSelected(false);
        mMonitorButton1.setSelected(false);
        mMonitorButton2.setSelected(false);
        mMonitorButton3.setSelected(false);
        switch (layoutMode) {
            case 0:
                mMonitorButtonAll.setSelected(true);
                break;
            case 1:
                mMonitorButton0.setSelected(true);
                break;
            case 2:
                mMonitorButton1.setSelected(true);
                break;
            case 3:
                mMonitorButton2.setSelected(true);
                break;
            case 4:
                mMonitorButton3.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Main-thread delivery lets the handler change button state directly, whatever thread posted
     * the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyMcuLayoutEvent event) {
        selectButton(event.getLayoutMode());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyMonitorLayoutEvent event) {
        selectMonitorButton(event.getLayoutMode());
    }

}
