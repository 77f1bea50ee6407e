/*
 * Builds a camera settings panel that lets the user pick the preview source, choose an automatic
 * monitoring style, mark whether an HDMI camera is present, and choose a monitor layout for remote
 * cameras. The sources are the local cameras plus one remote entry. onCreateView inflates and
 * binds the widgets, then initWidgets reads stored preferences to fill labels, visibility and
 * click listeners. Choices are written back through PBXProxy, PreferenceUtil, shared preferences
 * and McuLayoutUtil. The fragment is a PBXProxy subscriber from onCreateView until onDestroyView,
 * so NotifyMonitorLayoutEvent can update the layout buttons while the view exists.
 * mLocalCameraCount and mIsSelectHDMI are shared by the dialog handlers and the camera-name logic.
 */
package com.beldavio.android.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvazo.pbx.CallInfo;
import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.PbxConstants;
import com.lanvazo.pbx.constant.CameraType;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.event.PreviewStartedEvent;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.OnvifCameraUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.beldavio.android.AppConstants;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.NotifyMonitorLayoutEvent;
import com.beldavio.android.listener.ConfListener;
import com.beldavio.android.logs.MarketLog;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.util.McuLayoutUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NetCameraFragment extends MenuFragment implements OnKeyDownFragment {

    /**
     * Also serves as the fragment key returned by getKey and getFragmentKey.
     */
    private static final String TAG = AppConstants.getTagPrefix() + NetCameraFragment.class.getSimpleName();

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return getKey();
    }

    private ConfListener mControlListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The hosting activity must implement ConfListener or this cast throws ClassCastException;
        // setPreviewCamera null-checks the field for calls made before attach.
        mControlListener = (ConfListener) activity;
    }

    private TextView mCameraName;
    /**
     * Set from Camera.getNumberOfCameras in onCreateView. Indices below it are local cameras, and
     * the index equal to it is the single remote entry in the camera dialog.
     */
    private int mLocalCameraCount = 0;
    private View mCameraSpinner;
    private ImageButton mMonitorButtonAll;
    private ImageButton mMonitorButton1;
    private ImageButton mMonitorButton2;
    private ImageButton mMonitorButton3;
    private ImageButton mMonitorButton4;
    private ViewGroup mMonitorLayout;
    private TextView mMonitoringName;
    private View mMonitoringSpinner;
    private ImageButton mHasHdmiCameraButton;
    /**
     * Mirrors the HAS_HDMI_CAMERA preference and the selected state of mHasHdmiCameraButton;
     * getCameraName reads it to number the local cameras.
     */
    private boolean mIsSelectHDMI;

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        LogUtil.d(TAG, "onCreateView");

        View view = bindWidgets(inflater, container);
        // initWidgets must run after bindWidgets because it dereferences the bound views.
        // mLocalCameraCount is only set afterwards, but it is read on click, never during setup.
        initWidgets();

        mLocalCameraCount = Camera.getNumberOfCameras();

        // Paired with the unregister in onDestroyView; while registered, NotifyMonitorLayoutEvent
        // reaches onEvent.
        PBXProxy.getInstance().registerSubscriber(this);

        // Uses the superclass view only when bindWidgets returned null.
        if (view == null) {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        LogUtil.d(TAG, "onDestroyView");

        PBXProxy.getInstance().unregisterSubscriber(this);

        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-syncs the layout buttons with the stored layout on every resume, since the layout may
        // have changed while the fragment was paused.
        selectMonitorButton(McuLayoutUtil.getMonitorLayout());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return false;
    }

    @Override
    public void getFocus() {
        if (mCameraSpinner != null) {
            mCameraSpinner.requestFocus();
        }
    }

    private View bindWidgets(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.camera_net_camera_setting_layout, container, false);

        mCameraSpinner = view.findViewById(R.id.camera_spinner);
        mCameraName = (TextView) view.findViewById(R.id.camera_name);
        mMonitoringSpinner = view.findViewById(R.id.monitoring_screen_switch_spinner);
        mMonitoringName = (TextView) view.findViewById(R.id.monitoring_screen_switch_name);
        mHasHdmiCameraButton = (ImageButton) view.findViewById(R.id.has_hdmi_camera_button);
        mMonitorLayout = (ViewGroup) view.findViewById(R.id.monitor_layout);
        mMonitorButtonAll = (ImageButton) view.findViewById(R.id.monitor_layout_button_all);
        mMonitorButton1 = (ImageButton) view.findViewById(R.id.monitor_layout_button_1);
        mMonitorButton2 = (ImageButton) view.findViewById(R.id.monitor_layout_button_2);
        mMonitorButton3 = (ImageButton) view.findViewById(R.id.monitor_layout_button_3);
        mMonitorButton4 = (ImageButton) view.findViewById(R.id.monitor_layout_button_4);

        return view;
    }

    private void initWidgets() {
        // Only a stored 1 means an HDMI camera is present; any other value, including 0, counts as
        // absent.
        mIsSelectHDMI = (PreferenceUtil.getInt(INT.HAS_HDMI_CAMERA) == 1) ? true : false;
        mHasHdmiCameraButton.setSelected(mIsSelectHDMI);
        // The toggle is disabled during a call, so the HDMI setting cannot change mid-call.
        mHasHdmiCameraButton.setEnabled(!ConfApp.isCalling());
        refreshCamera();
        mCameraSpinner.setOnClickListener(mOnClickCameraSpinner);
        refreshMonitoringAutoStyle();
        mMonitoringSpinner.setOnClickListener(mOnClickMonitoringSpinner);
        mHasHdmiCameraButton.setOnClickListener(mOnClickHasHdmiCamera);

        // The layout row is shown only when the stored camera type is ONVIF; the camera dialog
        // changes this visibility later.
        if (PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.ONVIF.ordinal()) {
            mMonitorLayout.setVisibility(View.VISIBLE);
        } else {
            mMonitorLayout.setVisibility(View.GONE);
        }

        // Each numbered button is shown only if that many remote cameras exist. For example, 2
        // cameras show buttons 1 and 2, and buttons 3 and 4 become INVISIBLE, keeping their space.
        // The "all" button is not hidden here.
        int onvifCameraCount = OnvifCameraUtil.getInfoList().size();
        mMonitorButton1.setVisibility(onvifCameraCount > 0 ? View.VISIBLE : View.INVISIBLE);
        mMonitorButton2.setVisibility(onvifCameraCount > 1 ? View.VISIBLE : View.INVISIBLE);
        mMonitorButton3.setVisibility(onvifCameraCount > 2 ? View.VISIBLE : View.INVISIBLE);
        mMonitorButton4.setVisibility(onvifCameraCount > 3 ? View.VISIBLE : View.INVISIBLE);

        // These listeners only store the mode (0 for all, 1 to 4 per camera). They do not change
        // the selected state themselves; selectMonitorButton does that from onEvent and onResume.
        mMonitorButtonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McuLayoutUtil.setMonitorLayout(0);
            }
        });
        mMonitorButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McuLayoutUtil.setMonitorLayout(1);
            }
        });
        mMonitorButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McuLayoutUtil.setMonitorLayout(2);
            }
        });
        mMonitorButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McuLayoutUtil.setMonitorLayout(3);
            }
        });
        mMonitorButton4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                McuLayoutUtil.setMonitorLayout(4);
            }
        });
    }

    /**
     * Any camera type other than LOCAL or ONVIF leaves the label unchanged.
     */
    private void refreshCamera() {
        int type = PreferenceUtil.getInt(INT.CAMERA_TYPE);
        if (type == CameraType.LOCAL.ordinal()) {
            mCameraName.setText(getCameraName(PreferenceUtil.getInt(INT.CAMERA_INDEX)));
        } else if (type == CameraType.ONVIF.ordinal()) {
            mCameraName.setText(getString(R.string.camera_home_remote_camera));
        }
    }

    /**
     * Labels are 1-based unless an HDMI camera is marked. In that case index 0 becomes the HDMI
     * camera and the rest shift down by one. With HDMI, indices 0, 1, 2 give HDMI, camera 1,
     * camera 2; without it they give camera 1, camera 2, camera 3.
     */
    private String getCameraName(int index) {
        String name;
        if (index == 0) {
            if( mIsSelectHDMI ) {
                name = getString(R.string.camera_home_hdmi_camera);
            } else {
                name = getString(R.string.camera_home_camera) + (index + 1);
            }
        } else {
            if( mIsSelectHDMI ) {
                name = getString(R.string.camera_home_camera) + (index);
            } else {
                name = getString(R.string.camera_home_camera) + (index + 1);
            }
        }

        return name;
    }

    private void refreshMonitoringAutoStyle() {
        // Reads the same key the monitoring dialog writes, defaulting to 0 when nothing is stored.
        int style = PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).getInt("com.lanvazo.pbx.preference.PREFERENCE_MONITORING_AUTO_STYLE", 0);
        if (PbxConstants.MonitoringAutoStyle.MOTION.getValue() == style) {
            mMonitoringName.setText(getActivity().getString(R.string.monitoring_auto_style_motion));
        } else if (PbxConstants.MonitoringAutoStyle.TIME.getValue() == style) {
            mMonitoringName.setText(getActivity().getString(R.string.monitoring_auto_style_time));
        } else {
            mMonitoringName.setText(getActivity().getString(R.string.monitoring_auto_style_none));
        }
    }

    /**
     * An index at or beyond mLocalCameraCount selects the remote source. In that case, during a
     * call, it first stops the ONVIF stream of each live call. Both branches pause the preview
     * before changing the camera type or index.
     */
    private void setPreviewCamera(int index) {
        if (index >= mLocalCameraCount) {
            if (ConfApp.isCalling()) {

                MarketLog.w(TAG, "refreshStatus getCallInfoList" + 4.1);
                // Stop others
                for (CallInfo callInfo : PBXProxy.getInstance().getCallInfoList()) {
                    if (callInfo != null && callInfo.isAlive()) {
                        PBXProxy.getInstance().getService().stopOnvifVideoStream(callInfo.getCallId());
                    }
                }
            }
            PBXProxy.getInstance().pausePreview();
            PBXProxy.getInstance().setCameraType(CameraType.ONVIF);
        } else {
            PBXProxy.getInstance().pausePreview();
            PBXProxy.getInstance().setCameraType(CameraType.LOCAL);
            PBXProxy.getInstance().setCameraIndex(index);
        }

        // Decides from the stored type read back after setCameraType, not from the branch taken.
        // The record layout is shown for ONVIF and hidden for LOCAL; other values leave it as is.
        if (PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.ONVIF.ordinal()) {
            if (mControlListener != null) {
                mControlListener.showRecordLayout(true);
            }
        } else if (PreferenceUtil.getInt(INT.CAMERA_TYPE) == CameraType.LOCAL.ordinal()) {
            if (mControlListener != null) {
                mControlListener.showRecordLayout(false);
            }
        }
    }

    private View.OnClickListener mOnClickCameraSpinner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int onvifCameraCount = OnvifCameraUtil.getInfoList().size();

            // With no local and no remote cameras there is nothing to choose, so only a toast is
            // shown.
            if (mLocalCameraCount < 1 && onvifCameraCount < 1) {
                Toast.makeText(getActivity(), getString(R.string.camera_home_camera_not_detected), Toast.LENGTH_SHORT).show();
                return;
            }

            // One entry per local camera, plus a single remote entry when any remote camera
            // exists. With 2 local and 3 remote cameras the list has 3 entries: two local names,
            // then the remote label.
            int arrayDepth = (onvifCameraCount > 0 ? 1 : 0) + mLocalCameraCount;
            String[] cameraArray = new String[arrayDepth];
            for (int idx = 0; idx < cameraArray.length; idx++) {
                if (idx < mLocalCameraCount) {
                    cameraArray[idx] = getCameraName(idx);
                } else {
                    cameraArray[idx] = getString(R.string.camera_home_remote_camera);
                }
            }

            ListAdapter spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, cameraArray);
            new AlertDialog.Builder(getActivity())
                    .setAdapter(spinnerAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The range covers the local indices plus one remote slot. The list
                            // only contains that slot when remote cameras exist, so which never
                            // points past the list.
                            if (which >= 0 && which < (mLocalCameraCount + 1)) {
                                setPreviewCamera(which);
                                if (which < mLocalCameraCount) {
                                    mCameraName.setText(getCameraName(which));
                                    // The layout row follows the chosen source: hidden for a local
                                    // camera, shown for the remote one.
                                    mMonitorLayout.setVisibility(View.GONE);
                                } else {
                                    mCameraName.setText(getString(R.string.camera_home_remote_camera));
                                    mMonitorLayout.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    })
                    .show();
        }
    };
    private View.OnClickListener mOnClickMonitoringSpinner = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Item order fixes the mapping of which: 0 is none, 1 is motion, 2 is time.
            String[] spinnerArray = {
                    getActivity().getString(R.string.monitoring_auto_style_none)
                    , getActivity().getString(R.string.monitoring_auto_style_motion)
                    , getActivity().getString(R.string.monitoring_auto_style_time)};
            ListAdapter spinnerAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item, spinnerArray);

            new AlertDialog.Builder(getActivity())
                    .setAdapter(spinnerAdapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int style = PbxConstants.MonitoringAutoStyle.NONE.getValue();
                            if (which == 1) {
                                style = PbxConstants.MonitoringAutoStyle.MOTION.getValue();
                            } else if (which == 2) {
                                style = PbxConstants.MonitoringAutoStyle.TIME.getValue();
                            }
                            // The style goes to the service and is committed synchronously under
                            // the key refreshMonitoringAutoStyle reads, so the label refresh that
                            // follows sees the new value.
                            PBXProxy.getInstance().getService().setMonitoringAutoStyle(style);
                            PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).edit().putInt("com.lanvazo.pbx.preference.PREFERENCE_MONITORING_AUTO_STYLE", style).commit();

                            refreshMonitoringAutoStyle();
                        }
                    })
                    .show();
        }
    };
    private View.OnClickListener mOnClickHasHdmiCamera = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The button state and mIsSelectHDMI are flipped together so they stay in step; the
            // preference is then written from the button state.
            mHasHdmiCameraButton.setSelected(!mHasHdmiCameraButton.isSelected());
            mIsSelectHDMI = !mIsSelectHDMI;

            PreferenceUtil.setInt(INT.HAS_HDMI_CAMERA, (mHasHdmiCameraButton.isSelected()? 1 : 0));

            // Pauses the preview only when the stored camera index is 0, the index whose role
            // getCameraName ties to the HDMI flag.
            if (PreferenceUtil.getInt(INT.CAMERA_INDEX) == 0) {
                PBXProxy.getInstance().pausePreview();
            }

            // The label is refreshed with the new flag, and then a PreviewStartedEvent is posted
            // through PBXProxy.
            refreshCamera();

            // Send preview(重新初始化)
            PBXProxy.getInstance().postEvent(new PreviewStartedEvent());
        }
    };

    /**
     * Delivered on the main thread because the handler changes view state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotifyMonitorLayoutEvent event) {
        selectMonitorButton(event.getLayoutMode());
    }

    /**
     * Clears all five buttons, then selects one. Modes 0 to 4 map to "all" and buttons 1 to 4; any
     * other mode leaves every button unselected.
     */
    private void selectMonitorButton(int mode) {
        mMonitorButtonAll.setSelected(false);
        mMonitorButton1.setSelected(false);
        mMonitorButton2.setSelected(false);
        mMonitorButton3.setSelected(false);
        mMonitorButton4.setSelected(false);

        switch (mode) {
            case 0:
                mMonitorButtonAll.setSelected(true);
                break;
            case 1:
                mMonitorButton1.setSelected(true);
                break;
            case 2:
                mMonitorButton2.setSelected(true);
                break;
            case 3:
                mMonitorButton3.setSelected(true);
                break;
            case 4:
                mMonitorButton4.setSelected(true);
                break;
            default:
                break;
        }
    }
}
