/*
 * Shows the stored video and audio call settings and lets the user change them, saving each change
 * and pushing most of them to the running PBX service straight away. Resolution, frame rate, audio
 * codec and video codec each open one shared popup list. Whichever row opened the popup records
 * its index in mCurrentItemClicked, so the popup's single click handler knows which field of
 * mVideoAudioBean the chosen row refers to. The P2P, TURN, MCU, BFCP, aspect ratio, recording and
 * VPU rows are toggles that flip their selected state and persist it. onCreate must run before
 * onCreateView, because the bean, popup width and codec labels are built there, and turning P2P on
 * or off makes onDestroyView restart the stack.
 */
package com.beldavio.android.settings;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lanvazo.pbx.PBXApplication;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.constant.INT;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.PreferenceUtil;
import com.lanvazo.pbx.util.WindowUtil;
import com.beldavio.android.AppConstants;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.SetCameraResolutionEvent;
import com.beldavio.android.settings.videoaudio.VideoAudioBean;
import com.beldavio.android.settings.videoaudio.VideoAudioDAO;
import com.beldavio.android.settings.videoaudio.VideoAudioUtils;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.utils.widgets.Spinner_layout;

public class VideoQualityFragment extends MenuFragment {
    /**
     * Serves both as the log tag and as the fragment key returned by getKey and getFragmentKey.
     */
    private static final String TAG = ConfApp.getTagPrefix() + VideoQualityFragment.class.getName();

    private final int NO_CLICKED = -1;

    /**
     * These four values mark which spinner opened the popup, not positions in a list; they are
     * stored in mCurrentItemClicked and matched by the switch in the popup's item click handler.
     */
    private final int RESOLUTION_INDEX = 0;
    private final int FRAMES_INDEX = 1;
    private final int AUDIOCODEC_INDEX = 2;
    private final int VIDEOCODEC_INDEX = 3;

    public static String getKey() {
        return TAG;
    }

    @Override
    public String getFragmentKey() {
        return TAG;
    }

    private Spinner_layout mSpnResolution;
    private Spinner_layout mSpnFrames;
    private Spinner_layout mSpnAudioCodec;
    private Spinner_layout mSpnVideoCodec;
    private ViewGroup mP2pLayout;
    private ViewGroup mTurnLayout;
    private ViewGroup mMcuLayout;
    private ViewGroup mBfcpLayout;
    private ViewGroup mOriginalAspectRatioLayout;
    private ViewGroup mRecordLayout;
    private ViewGroup mVpuLayout;

    /**
     * Popup width in pixels, set in onCreate from the window height; for example, a height of 720
     * gives 481.1, which the int cast cuts to 481.
     */
    private int mItemWidth;

    private PopupWindow mPopupWindow;
    private ListView mListView;
    /**
     * Java starts this int field at 0, which equals RESOLUTION_INDEX; each spinner overwrites it
     * on every tap before the popup can be shown.
     */
    private int mCurrentItemClicked;

    private String mAdapterKey;

    /**
     * Working copy of the stored video and audio settings; popup selections change its fields, and
     * most cases then write it back through VideoAudioDAO.
     */
    private VideoAudioBean mVideoAudioBean;
    /**
     * Holds two labels whose order matters: index 0 means H.264 is preferred and index 1 means VP8
     * is preferred, and the popup positions follow the same order because the adapter is built
     * from this array.
     */
    private String[] arrayVideoCodec;

    /**
     * Puts the key into the fragment arguments under "EXTRA_FRAGMENT_ADAPTER_KEY", which onCreate
     * reads back; fragment arguments are kept when the fragment is recreated.
     */
    public static VideoQualityFragment newInstance(String mAdapterKey) {
        VideoQualityFragment fragment = new VideoQualityFragment();
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_FRAGMENT_ADAPTER_KEY", mAdapterKey);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtil.i(TAG, "onCreate");

        // Needs the fragment to have been built through newInstance; otherwise getArguments()
        // returns null and this line throws.
        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");

        // Falls back to a new bean when nothing is stored, so every init method below has an
        // object to read from.
        mVideoAudioBean = VideoAudioDAO.getVideoAudio(getActivity());
        if(mVideoAudioBean == null){
            mVideoAudioBean = new VideoAudioBean();
        }

        mItemWidth = (int)(WindowUtil.getWindowSize().y * 0.6682);

        // Built here, before onCreateView, because initVideoCodec and the popup handler both index
        // into it by position.
        arrayVideoCodec = new String[]{
                getActivity().getResources().getString(R.string.settings_video_quality_videoh264_priority),
                getActivity().getResources().getString(R.string.settings_video_quality_videovp8_priority)
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        LogUtil.i(TAG, "onCreateView");

        // Order matters: the init methods read the widget fields that bindWidgets assigns. The
        // popup is created last, but its listeners only run on a later tap, and each one also
        // checks mPopupWindow for null.
        View rootView = bindWidgets(inflater, container);
        initWidgets();
        initPopupWindow(inflater);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LogUtil.i(TAG, "onDestroyView");

        // Set only by the P2P toggle, so the stack restarts once, when the user leaves the screen,
        // rather than on every toggle.
        if(mIsNeedToRestartStack){
            PBXProxy.getInstance().restartStack();
        }
    }

    private View bindWidgets(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.settings_video_quality_layout, container, false);

        mSpnResolution = (Spinner_layout)view.findViewById(R.id.spinner_settings_resolution);
        mSpnFrames = (Spinner_layout)view.findViewById(R.id.spn_frames_per_second);
        mSpnAudioCodec = (Spinner_layout)view.findViewById(R.id.spn_audio_codec);
        mSpnVideoCodec = (Spinner_layout)view.findViewById(R.id.spn_video_codec);
        mP2pLayout = (ViewGroup)view.findViewById(R.id.p2p_layout);
        mTurnLayout = (ViewGroup)view.findViewById(R.id.turn_layout);
        mMcuLayout = (ViewGroup)view.findViewById(R.id.mcu_layout);
        mBfcpLayout = (ViewGroup)view.findViewById(R.id.bfcp_layout);
        mOriginalAspectRatioLayout = (ViewGroup)view.findViewById(R.id.original_aspect_ratio_layout);
        mRecordLayout = (ViewGroup)view.findViewById(R.id.record_layout);
        mVpuLayout = (ViewGroup)view.findViewById(R.id.vpu_layout);
        return view;
    }

    private void initWidgets(){
        initResolution();

        initFrames();

        initAudioCodec();

        initVideoCodec();

        initP2p();

        initTurn();

        initMcu();

        initBfcp();

        initOriginalAspectRatio();

        initRecord();

        initVpu();
    }

    private void initPopupWindow(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.setting_pop_of_menu, null);
        mListView = (ListView) view.findViewById(R.id.popupwindow_lv);
        // Width comes from mItemWidth and height wraps the list; focusability is turned on just
        // below.
        mPopupWindow = new PopupWindow(view, mItemWidth, ViewGroup.LayoutParams.WRAP_CONTENT , false);
        // A non-null background together with outside touch lets a tap outside the popup dismiss
        // it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is a row in whichever adapter the opening spinner installed, so this
                // switch decides which list that row belongs to.
                switch (mCurrentItemClicked) {
                    case RESOLUTION_INDEX:
                        // Reads the width and height of the chosen row, then sends them to the
                        // camera as an event and stores the value parsed from them in the bean.
                        int width = SettingsUtils.VideoResolution.get(position).getWidth();
                        int height = SettingsUtils.VideoResolution.get(position).getHeight();

                        PBXProxy.getInstance().postEvent(new SetCameraResolutionEvent(width, height));

                        mVideoAudioBean.video_resolution = (VideoAudioUtils.parseVideoResolution(width, height));
                        mSpnResolution.setmItemValue(mVideoAudioBean.video_resolution);
                        break;

                    case FRAMES_INDEX:
                        // Stores and shows the label, saves the bean, then pushes the video
                        // settings to PJSIP.
                        mVideoAudioBean.video_fps = SettingsUtils.VideoFPS.get(position).getStr();
                        mSpnFrames.setmItemValue(mVideoAudioBean.video_fps);
                        VideoAudioDAO.saveVideoAudio(getActivity(), mVideoAudioBean);
                        VideoAudioUtils.updatePJSIPVideoSetting(getActivity());

                        // Also sets the service's frame skipping directly from the row's getFPS
                        // value.
                        PBXProxy.getInstance().getService().setVideoSkipFrames(SettingsUtils.VideoFPS.get(position).getFPS());
                        break;

                    case AUDIOCODEC_INDEX:
                        mVideoAudioBean.audio_codec = SettingsUtils.AudioCodec.get(position).getStr();
                        mSpnAudioCodec.setmItemValue(mVideoAudioBean.audio_codec);
                        VideoAudioDAO.saveVideoAudio(getActivity(), mVideoAudioBean);
                        VideoAudioUtils.updatePJSIPAudioCodec(getActivity());
                        break;

                    case VIDEOCODEC_INDEX:
                        // The preferred codec gets the higher priority
                        if (position == 0) {
                            mSpnVideoCodec.setmItemValue(arrayVideoCodec[0]);
                            // Choosing position 0 gives H.264 a priority of 200 and VP8 a priority
                            // of 100; initVideoCodec later compares them with >=, so the H.264
                            // label comes back on the next visit. Any other position leaves both
                            // priorities as they were, but the bean is still saved.
                            mVideoAudioBean.h264_priority = "200";
                            mVideoAudioBean.vp8_priority = "100";
                        } else if (position == 1) {
                            mSpnVideoCodec.setmItemValue(arrayVideoCodec[1]);
                            mVideoAudioBean.h264_priority = "100";
                            mVideoAudioBean.vp8_priority = "200";
                        }
                        VideoAudioDAO.saveVideoAudio(getActivity(), mVideoAudioBean);
                        VideoAudioUtils.updatePJSIPVideoCodec(getActivity());
                        break;

                    default:
                        break;
                }
                // Runs after every case, including default, so one selection always closes the
                // list.
                mPopupWindow.dismiss();
            }
        });
    }

    private void initResolution() {
        final String[] arrayResolution = SettingsUtils.VideoResolution.getStringArray();
        final ArrayAdapter<String> resolutionAdapter = new ArrayAdapter<>(
                getActivity(), R.layout.simple_list_item, arrayResolution);
        // Finds the resolution entry that matches the stored value and shows its display label on
        // the spinner.
        String resolution = SettingsUtils.VideoResolution.get(mVideoAudioBean.video_resolution).getStr();
        mSpnResolution.setmItemValue(resolution);
        mSpnResolution.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mCurrentItemClicked = RESOLUTION_INDEX;
                // Tapping any spinner while the popup is open only closes it; mCurrentItemClicked
                // is still replaced by this spinner's index.
                if(mPopupWindow != null){
                    if(mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    } else {
                        mListView.setAdapter(resolutionAdapter);
                        mPopupWindow.showAsDropDown(v);
                    }
                }
            }
        });
    }

    private void initFrames() {
        final String[] arrayFrames = SettingsUtils.VideoFPS.getStringArray();
        final ArrayAdapter<String> adapterFrames = new ArrayAdapter<>(
                getActivity(), R.layout.simple_list_item, arrayFrames);
        // Same lookup as for resolution: the stored fps string selects the entry whose label is
        // shown.
        String mFrames = SettingsUtils.VideoFPS.get(mVideoAudioBean.video_fps).getStr();
        mSpnFrames.setmItemValue(mFrames);
        mSpnFrames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentItemClicked = FRAMES_INDEX;
                if(mPopupWindow != null){
                    if(mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    } else {
                        mListView.setAdapter(adapterFrames);
                        mPopupWindow.showAsDropDown(v);
                    }
                }}
        });
    }

    private void initAudioCodec() {
        final String[] arrayAudioCodec = SettingsUtils.AudioCodec.getStringArray();
        final ArrayAdapter<String> adapterAudioCodec = new ArrayAdapter<>(
                getActivity(), R.layout.simple_list_item, arrayAudioCodec);
        // Maps the stored audio codec string to its display label.
        String mAudioCodec = SettingsUtils.AudioCodec.get(mVideoAudioBean.audio_codec).getStr();
        mSpnAudioCodec.setmItemValue(mAudioCodec);
        mSpnAudioCodec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentItemClicked = AUDIOCODEC_INDEX;
                if(mPopupWindow != null){
                    if(mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    } else {
                        mListView.setAdapter(adapterAudioCodec);
                        mPopupWindow.showAsDropDown(v);
                    }
                }
            }
        });

    }

    private void initVideoCodec() {
        final ArrayAdapter<String> adapterVideoCodec = new ArrayAdapter<>(
                getActivity(), R.layout.simple_list_item, arrayVideoCodec);
        // An empty priority falls back to "100"; if both are empty they are equal, and the >= test
        // below then shows the H.264 label. parseInt throws if a stored value is not a number.
        if(TextUtils.isEmpty(mVideoAudioBean.h264_priority)){
            mVideoAudioBean.h264_priority = "100";
        }

        if(TextUtils.isEmpty(mVideoAudioBean.vp8_priority)){
            mVideoAudioBean.vp8_priority = "100";
        }

        int h264_priority = Integer.parseInt(mVideoAudioBean.h264_priority);
        int vp8_priority = Integer.parseInt(mVideoAudioBean.vp8_priority);

        mSpnVideoCodec.setmItemValue(h264_priority >= vp8_priority ? arrayVideoCodec[0] : arrayVideoCodec[1]);
        mSpnVideoCodec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCurrentItemClicked = VIDEOCODEC_INDEX;
                if(mPopupWindow != null){
                    if(mPopupWindow.isShowing()){
                        mPopupWindow.dismiss();
                    } else {
                        mListView.setAdapter(adapterVideoCodec);
                        mPopupWindow.showAsDropDown(v);
                    }
                }
            }
        });
    }

    private void initP2p(){
        // Only a stored 1 shows the row as selected; 0 or any other value shows it unselected.
        mP2pLayout.setSelected(PreferenceUtil.getInt(INT.IS_P2P_ENABLED) == 1 ? true : false);
        mP2pLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mP2pLayout.setSelected(!mP2pLayout.isSelected());

                PreferenceUtil.setInt(INT.IS_P2P_ENABLED, mP2pLayout.isSelected() ? 1 : 0);
                // The new state goes both to preferences and to the proxy, but it fully takes
                // effect through the stack restart in onDestroyView.
                PBXProxy.getInstance().videoSupportP2P(mP2pLayout.isSelected() ? 1 : 0);

                mIsNeedToRestartStack = true;
            }
        });
    }

    private void initTurn(){
        // Unlike P2P, MCU and BFCP, this setting is a boolean in the named shared preferences, and
        // it reads as true when the key is missing.
        mTurnLayout.setSelected(PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).
                getBoolean("com.lanvazo.pbx.preference.PREFERENCE_TURN_ENABLED", true));
        mTurnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTurnLayout.setSelected(!mTurnLayout.isSelected());

                PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).edit().
                        putBoolean("com.lanvazo.pbx.preference.PREFERENCE_TURN_ENABLED", mTurnLayout.isSelected()).commit();
                PBXProxy.getInstance().getService().setEnableTurn(mTurnLayout.isSelected() ? 1 : 0);
            }
        });
    }

    private void initMcu(){
        // Stored as an int through PreferenceUtil, where 1 means on, and sent to the proxy on each
        // toggle.
        mMcuLayout.setSelected(PreferenceUtil.getInt(INT.IS_MCU_ENABLED) == 1 ? true : false);
        mMcuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMcuLayout.setSelected(!mMcuLayout.isSelected());

                PreferenceUtil.setInt(INT.IS_MCU_ENABLED, mMcuLayout.isSelected() ? 1 : 0);
                PBXProxy.getInstance().set_enabled_mcu_mode(mMcuLayout.isSelected() ? 1 : 0);
            }
        });
    }

    private void initBfcp(){
        mBfcpLayout.setSelected(PreferenceUtil.getInt(INT.IS_BFCP_ENABLED) == 1 ? true : false);
        mBfcpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBfcpLayout.setSelected(!mBfcpLayout.isSelected());
                // Only the preference changes here; unlike the other toggles, nothing is sent to
                // the proxy or service.
                PreferenceUtil.setInt(INT.IS_BFCP_ENABLED, mBfcpLayout.isSelected() ? 1 : 0);
            }
        });
    }

    private void initOriginalAspectRatio(){
        mOriginalAspectRatioLayout.setSelected(PreferenceUtil.getInt(INT.IS_ORIGINAL_ASPECT_RATIO) == 1 ? true : false);
        mOriginalAspectRatioLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOriginalAspectRatioLayout.setSelected(!mOriginalAspectRatioLayout.isSelected());

                PreferenceUtil.setInt(INT.IS_ORIGINAL_ASPECT_RATIO, mOriginalAspectRatioLayout.isSelected() ? 1 : 0);
                // Sends the current camera width and height from preferences again, so the new
                // aspect ratio setting is applied without changing the resolution.
                PBXProxy.getInstance().postEvent(new SetCameraResolutionEvent(PreferenceUtil.getInt(INT.CAMERA_WIDTH),
                        PreferenceUtil.getInt(INT.CAMERA_HEIGHT)));
            }
        });
    }

    private void initRecord(){
        // Recording reads as off when the preference key is missing.
        mRecordLayout.setSelected(PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).getBoolean("com.lanvazo.pbx.preference.PREFERENCE_RECORD_ENABLED", false));
        mRecordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRecordLayout.setSelected(!mRecordLayout.isSelected());

                PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).edit().
                        putBoolean("com.lanvazo.pbx.preference.PREFERENCE_RECORD_ENABLED", mRecordLayout.isSelected()).commit();

                PBXProxy.getInstance().getService().enableLocalRecording(mRecordLayout.isSelected() ? 1 : 0);
            }
        });
    }

    private void initVpu(){
        // The row is hidden unless the service reports an RK VPU, but its selected state and click
        // listener are still set up either way.
        mVpuLayout.setVisibility(PBXProxy.getInstance().getService().isHasRkVpu() ? View.VISIBLE : View.GONE);

        // VPU reads as on when the preference key is missing.
        mVpuLayout.setSelected(PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).getBoolean("com.lanvazo.pbx.preference.PREFERENCE_VPU_ENABLED", true));
        mVpuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mVpuLayout.setSelected(!mVpuLayout.isSelected());

                PBXApplication.getContextEasiio().getSharedPreferences(AppConstants.getSharedPreferencesName(), Context.MODE_PRIVATE).edit().
                        putBoolean("com.lanvazo.pbx.preference.PREFERENCE_VPU_ENABLED", mVpuLayout.isSelected()).commit();

                PBXProxy.getInstance().setEnableRKVpu(mVpuLayout.isSelected() ? 1 : 0);
            }
        });
    }

    /**
     * Starts as false for each new fragment instance; only the P2P toggle sets it, and
     * onDestroyView reads it.
     */
    private boolean mIsNeedToRestartStack = false;
}
