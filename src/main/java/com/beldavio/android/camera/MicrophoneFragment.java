/*
 * Settings screen for the microphone: it shows the chosen audio mode, a microphone level slider
 * and an echo-cancellation slider, and writes each change straight to shared preferences or to the
 * voice service. onCreateView runs initModel, bindWidgets and initWidgets in that order, because
 * initWidgets needs the mode list, resolved index and preferences that initModel prepares and the
 * views that bindWidgets finds. The fragment is registered with PBXProxy while its view exists, so
 * volume events can move the microphone slider, and it is unregistered in onDestroyView.
 */
package com.beldavio.android.camera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.VolumeEvent;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.ui.OnKeyDownFragment;
import com.beldavio.android.util.VoipUtil;
import com.beldavio.android.utils.widgets.NumberSeekbar;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 麦克风设置页面
 */

public class MicrophoneFragment extends MenuFragment implements OnKeyDownFragment
{
    private static final String TAG         = "[EASIIO_CONF]MicrophoneFragment";
    private static final String ACTION_USB_PERMISSION = "com.android.example.USB_PERMISSION";
    /**
     * 数据成员
     */
    private View                mAudioModeLayout;
    private TextView            mAudioModeName;
    private NumberSeekbar mMicroSeekBar;
    private NumberSeekbar mEchoSeekBar;
    private SharedPreferences   mSharedPreferences;
    /**
     * 麦克风音量
     */
    private final SeekBar.OnSeekBarChangeListener mOnMicroSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser)
        {
            VoipUtil.setMicLevel(progress);
        }
    };
    /**
     * 回声消除滑动条
     */
    private final SeekBar.OnSeekBarChangeListener mOnEchoSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar)
        {
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            LogUtil.d(TAG, "onStopTrackingTouch", "mOnEchoSeekBarChangeListener", seekBar.getProgress());
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser)
        {
            // Progress 0 is kept as 0 and any other progress is shifted up by 2, so with the bar's
            // maximum of 13 the saved and applied delay is 0 or 3 to 15; for example progress 5
            // gives 7, and initWidgets subtracts 2 again to show 5 on reopening.
            int max = 0;

            if (progress != 0)
            {
                max = progress + 2;
            }
            else
            {
                max = progress;
            }
            // Saved under the key that initWidgets reads and then applied to the service, on every
            // progress change rather than only when tracking stops.
            mSharedPreferences.edit().putInt("com.beldavio.android.preference.PREFERENCE_ECHO_CANCELLATION_VALUE", max).commit();
            PBXProxy.getInstance().getService().setEchoCancellationDelay(max);
        }
    };
    /**
     * The three selectable modes, built in initModel; a position in this list is what the dialog
     * and mAudioModeIndex use.
     */
    private ArrayList<AudioMode> mAudioModeList  = null;
    /**
     * Position in mAudioModeList of the current mode; it is -1 until initModel runs, which first
     * loads the stored AudioManager constant into it and then converts that to a position.
     */
    private int                 mAudioModeIndex = -1;

    public static String getKey()
    {
        return TAG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getFragmentKey()
    {
        return TAG;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Registered first and released in onDestroyView, so VolumeEvent delivery is tied to the
        // view's lifetime.
        PBXProxy.getInstance().registerSubscriber(this);

        initModel(savedInstanceState);
        View view = bindWidgets(inflater, container);
        initWidgets();

        // A null view from bindWidgets falls back to the base class's view.
        if(view == null)
        {
            view = super.onCreateView(inflater, container, savedInstanceState);
        }

        return view;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDestroyView()
    {
        PBXProxy.getInstance().unregisterSubscriber(this);
        super.onDestroyView();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returns false so the key is reported as not handled by this fragment.
        return false;
    }

    /**
     * 初始化数据成员
     * @param savedInstanceState 该Bundle数据参见{@link Fragment#onCreate(Bundle)}
     */
    private void initModel(Bundle savedInstanceState)
    {
        mSharedPreferences = ConfApp.getSharedPreferences();
        mAudioModeList = new ArrayList<AudioMode>();
        mAudioModeList.add(new AudioMode(AudioManager.MODE_IN_COMMUNICATION,
                this.getString(R.string.micro_select_audio_mode_in_communication_text)));
        mAudioModeList.add(new AudioMode(AudioManager.MODE_IN_CALL,
                this.getString(R.string.micro_select_audio_mode_in_call_text)));
        mAudioModeList.add(new AudioMode(AudioManager.MODE_NORMAL,
                this.getString(R.string.micro_select_audio_mode_normal_text)));

        // The preference holds an AudioManager mode constant, not a list position;
        // MODE_IN_COMMUNICATION is the default when nothing is stored.
        mAudioModeIndex = mSharedPreferences.getInt("com.lanvazo.pbx.preference.PREFERENCE_AUDIO_MODE", AudioManager.MODE_IN_COMMUNICATION);

        // Replaces the constant with the position of the matching entry; for example a stored
        // MODE_IN_CALL matches the second entry and becomes 1.
        for(int originIndex = 0; originIndex < mAudioModeList.size(); originIndex++)
        {
            if(this.mAudioModeIndex == this.mAudioModeList.get(originIndex).index)
            {
                this.mAudioModeIndex = originIndex;
                break;
            }
        }

        // An unmatched value of 3 or more cannot serve as a position, so it falls back to the
        // first entry and the default mode is written back to preferences.
        if(this.mAudioModeIndex >= this.mAudioModeList.size())
        {
            this.mAudioModeIndex = 0;
            this.mSharedPreferences.edit().putInt("com.lanvazo.pbx.preference.PREFERENCE_AUDIO_MODE",
                    AudioManager.MODE_IN_COMMUNICATION).commit();
        }
    }
    /**
     * 绑定UI组件
     * @param inflater 参见{@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * @param container 参见{@link Fragment#onCreateView(LayoutInflater, ViewGroup, Bundle)}
     * @return 当前需要显示的View
     */
    private View bindWidgets(LayoutInflater inflater, ViewGroup container)
    {
        View view = inflater.inflate(R.layout.camera_micro_setting_layout, container, false);
        mAudioModeLayout = view.findViewById(R.id.audio_mode_spinner); //麦克风状态切换布局
        mAudioModeName = (TextView) view.findViewById(R.id.audio_mode_name); //麦克风状态名称
        mMicroSeekBar = (NumberSeekbar) view.findViewById(R.id.mic_seekbar); //麦克风音量刻度调节组件
        mEchoSeekBar = (NumberSeekbar) view.findViewById(R.id.echo_seekbar); //回音消除刻度调节组件

        return view;
    }

    /**
     * 初始化UI组件
     */
    private void initWidgets()
    {
        this.mAudioModeLayout.setOnClickListener(new View.OnClickListener() {
            /**
             * 响应麦克风模式选择
             */
            @Override
            public void onClick(View v)
            {
                initAudioModeSpn();
            }
        });
        // Shows the label at the position that initModel resolved, so initModel must have run
        // first.
        this.mAudioModeName.setText(this.mAudioModeList.get(this.mAudioModeIndex).text);

        // Maximum and current level come from VoipUtil; the listener is attached only after
        // setProgress, so loading the current level does not send it back through setMicLevel.
        this.mMicroSeekBar.setMax(VoipUtil.getMaxMicLevel());
        this.mMicroSeekBar.setKeyProgressIncrement(1);
        this.mMicroSeekBar.setProgress(VoipUtil.getMicLevel());
        this.mMicroSeekBar.setOnSeekBarChangeListener(this.mOnMicroSeekBarChangeListener);

        // The echo bar spans 0 to 13 and a stored value is mapped back by subtracting 2, undoing
        // the shift in the listener; the listener is attached last so this setProgress does not
        // save the value again.
        this.mEchoSeekBar.setMax(13);
        this.mEchoSeekBar.setKeyProgressIncrement(1);
        int value = mSharedPreferences.getInt("com.beldavio.android.preference.PREFERENCE_ECHO_CANCELLATION_VALUE", 0);
        if(value == 0)
        {
            this.mEchoSeekBar.setProgress(0);
        }
        else
        {
            this.mEchoSeekBar.setProgress(value - 2);
        }
        this.mEchoSeekBar.setOnSeekBarChangeListener(this.mOnEchoSeekBarChangeListener);
    }

    /**
     * 初始化声音输出设备选择列表
     */
    public void initAudioModeSpn()
    {
        // Any Throwable while building or showing the dialog is discarded, which leaves the mode
        // unchanged.
        try
        {
            // Labels are copied in list order, so the dialog's which argument is a position in
            // mAudioModeList.
            String []items = new String[this.mAudioModeList.size()];

            for(int itemIndex = 0; itemIndex < this.mAudioModeList.size(); itemIndex++)
            {
                items[itemIndex] = this.mAudioModeList.get(itemIndex).text;
            }

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(),
                    R.layout.simple_list_item, items);

            AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
            builder.setAdapter(adapter, new AlertDialog.OnClickListener() {
                /**
                 * {@inheritDoc}
                 */
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Picking the current mode does nothing; otherwise the label is updated and
                    // the mode's AudioManager constant, not its position, is stored, which is the
                    // form initModel reads back.
                    if(MicrophoneFragment.this.mAudioModeIndex != which)
                    {
                        MicrophoneFragment.this.mAudioModeIndex = which;
                        MicrophoneFragment.this.mAudioModeName.setText(
                                MicrophoneFragment.this.mAudioModeList.get(which).text);
                        MicrophoneFragment.this.mSharedPreferences.edit().putInt(
                                "com.lanvazo.pbx.preference.PREFERENCE_AUDIO_MODE",
                                MicrophoneFragment.this.mAudioModeList.get(which).index).commit();
                    }
                }
            });
            builder.show();
        }
        catch(final Throwable tr)
        {}
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void getFocus()
    {
        // The layout exists only after onCreateView, so focus is requested only once it has been
        // bound.
        if(this.mAudioModeLayout != null)
        {
            this.mAudioModeLayout.requestFocus();
        }
    }

    /**
     * Runs on the main thread through EventBus; only the event marked as a microphone level change
     * reloads the level, and because the listener is attached, a changed position also goes back
     * through VoipUtil.setMicLevel. Failures are discarded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeEvent(VolumeEvent event)
    {
        try
        {
            // 麦克风音量变化通知
            if(event.getCmd() == 5 &&
               event.getType() == 1)
            {
                this.mMicroSeekBar.setProgress(VoipUtil.getMicLevel());
            }
        }
         catch(final Throwable tr)
        {}
    }

    /**
     * 音频输出模式数据类
     */
    private class AudioMode
    {
        /**
         * 数据成员
         */
        int    index;
        String text;

        /**
         * 构造函数
         * @param i    模式索引
         * @param t    模式显示文本
         */
        AudioMode(int i, String t)
        {
            // index receives an AudioManager mode constant and text the label shown in the mode
            // field and the dialog.
            this.index = i;
            this.text = t;
        }
    }
}
