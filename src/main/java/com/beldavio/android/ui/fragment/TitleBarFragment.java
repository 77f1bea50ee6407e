/*
 * Settings screen for the title bar shown in the idle and off-hook (call connected) states. Two
 * switches store the auto-hide choice for each state as a 1/0 int preference. Six spinners (left,
 * center and right for each state) list the display text of AppConstants.IDLE_TITLES or
 * OFFHOOK_TITLES and start on the Title names saved in ConfigurationModel. A selection change is
 * posted as a message to a Handler, and the handler maps the shown text back to a Title and saves
 * its name. It then posts a SetTitleBarEvent only when the spinner's group matches the current
 * call state.
 */
package com.beldavio.android.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.AppConstants;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.constant.IntPreference;
import com.beldavio.android.constant.Title;
import com.beldavio.android.event.SetTitleBarEvent;
import com.beldavio.android.model.ConfigurationModel;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.util.AppPreferenceUtil;
import com.beldavio.android.utils.HandlerUtil;

import java.util.ArrayList;

public class TitleBarFragment extends MenuFragment {
    /**
     * Serves as the log tag and as the key returned by both getKey and getFragmentKey, so the
     * static and instance lookups give the same value.
     */
    private static final String TAG = ConfApp.getTagPrefix() + TitleBarFragment.class.getName();

    public static String getKey() { return TAG; }

    @Override
    public String getFragmentKey() { return TAG; }

    /**
     * Read in onCreateView from the argument that newInstance stores.
     */
    private String mAdapterKey;

    /**
     * Handler's no-argument constructor binds to the Looper of the thread that builds the
     * fragment, so messages sent from the spinner listeners are handled on that thread.
     */
    private final Handler mHandler = new UiHandler();

    /**
     * The constant's ordinal is the message code, and UiHandler maps it back with values()[what],
     * so reordering constants changes the codes.
     */
    private enum What implements HandlerUtil.What {
        SELECT_SPINNER;

        @Override
        public int what() {
            return ordinal();
        }
    }

    private Switch mIdleAutoHideSwitch;
    private Switch mOffhookAutoHideSwitch;

    private Spinner mIdleLeftSpinner;
    private Spinner mIdleCenterSpinner;
    private Spinner mIdleRightSpinner;

    private Spinner mOffhookLeftSpinner;
    private Spinner mOffhookCenterSpinner;
    private Spinner mOffhookRightSpinner;

    /**
     * Fragments need to be created here, because onCreateView calls getString on getArguments()
     * and that call fails when no arguments were set.
     */
    public static TitleBarFragment newInstance(String adapterKey) {
        TitleBarFragment fragment = new TitleBarFragment();
        Bundle args = new Bundle();
        args.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
        fragment.setArguments(args);
        return fragment;
    }

    public TitleBarFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtil.i(TAG, "onCreateView");
        mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");
        View currentView = bindWidgets(inflater, container);
        initWidgets(savedInstanceState);
        return currentView;
    }

    @Override
    public void onDestroyView() {
        LogUtil.i(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(TAG, "onResume");
    }

    @Override
    public void onPause() {
        LogUtil.i(TAG, "onPause");
        super.onPause();
    }

    /**
     * attachToRoot is false, so the container only supplies layout parameters; the framework
     * attaches the returned view itself.
     */
    private View bindWidgets(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_title_bar, container, false);

        mIdleAutoHideSwitch = (Switch) view.findViewById(R.id.idle_auto_hide_switch);
        mOffhookAutoHideSwitch = (Switch) view.findViewById(R.id.offhook_auto_hide_switch);

        mIdleLeftSpinner = (Spinner) view.findViewById(R.id.idle_left_spinner);
        mIdleCenterSpinner = (Spinner) view.findViewById(R.id.idle_center_spinner);
        mIdleRightSpinner = (Spinner) view.findViewById(R.id.idle_right_spinner);

        mOffhookLeftSpinner = (Spinner) view.findViewById(R.id.offhook_left_spinner);
        mOffhookCenterSpinner = (Spinner) view.findViewById(R.id.offhook_center_spinner);
        mOffhookRightSpinner = (Spinner) view.findViewById(R.id.offhook_right_spinner);

        return view;
    }

    /**
     * A switch is checked only when the stored int is exactly 1; 0 or any other value leaves it
     * unchecked.
     */
    private void initWidgets(Bundle savedInstanceState) {
        mIdleAutoHideSwitch.setChecked(1 == AppPreferenceUtil.getInt(IntPreference.IS_AUTO_HIDE_TITLE_IDLE));
        mOffhookAutoHideSwitch.setChecked(1 == AppPreferenceUtil.getInt(IntPreference.IS_AUTO_HIDE_TITLE_OFFHOOK));

        // The switch listeners are attached only after setChecked above, so showing the saved
        // state does not write it back to preferences.
        initSpinner();

        mIdleAutoHideSwitch.setOnCheckedChangeListener(mOnCheckedIdleAutoHideSwitch);
        mOffhookAutoHideSwitch.setOnCheckedChangeListener(mOnCheckedOffhookAutoHideSwitch);

        // Each spinner gets its own listener that holds a reference to it, so the handler can tell
        // which of the six spinners changed.
        mIdleLeftSpinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mIdleLeftSpinner));
        mIdleCenterSpinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mIdleCenterSpinner));
        mIdleRightSpinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mIdleRightSpinner));

        mOffhookLeftSpinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mOffhookLeftSpinner));
        mOffhookCenterSpinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mOffhookCenterSpinner));
        mOffhookRightSpinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mOffhookRightSpinner));
    }

    /**
     * Display strings are added in the same order as the Title arrays, so adapter position i
     * corresponds to IDLE_TITLES[i] or OFFHOOK_TITLES[i]; refreshSpinner relies on that match.
     */
    private void initSpinner() {
        ArrayList<String> idleTitles = new ArrayList<>();
        for (Title title : AppConstants.IDLE_TITLES) {
            idleTitles.add(title.getText());
        }
        ArrayAdapter<String> idleAdapter = new ArrayAdapter<>(getContext(), R.layout.item_bar_spinner, R.id.text_view, idleTitles);
        idleAdapter.setDropDownViewResource(R.layout.item_bar_spinner_drop_down);
        // One adapter is shared by the three idle spinners; each spinner still keeps its own
        // selected position.
        mIdleLeftSpinner.setAdapter(idleAdapter);
        mIdleCenterSpinner.setAdapter(idleAdapter);
        mIdleRightSpinner.setAdapter(idleAdapter);

        ArrayList<String> offhookTitles = new ArrayList<>();
        for (Title title : AppConstants.OFFHOOK_TITLES) {
            offhookTitles.add(title.getText());
        }
        ArrayAdapter<String> offhookAdapter = new ArrayAdapter<>(getContext(), R.layout.item_bar_spinner, R.id.text_view, offhookTitles);
        offhookAdapter.setDropDownViewResource(R.layout.item_bar_spinner_drop_down);
        mOffhookLeftSpinner.setAdapter(offhookAdapter);
        mOffhookCenterSpinner.setAdapter(offhookAdapter);
        mOffhookRightSpinner.setAdapter(offhookAdapter);
        // 摘机状态右侧标题不可选
        mOffhookRightSpinner.setEnabled(false);
        // Only the right off-hook spinner is locked; its stored value is still shown by
        // refreshSpinner.
        mOffhookRightSpinner.setFocusable(false);

        // Runs last because setSelection needs the adapters set above.
        refreshSpinner();
    }

    /**
     * Saved values are Title names, not display text, so each array entry's getName() is compared
     * with them. For example, if the stored left idle value equals IDLE_TITLES[2].getName(), the
     * left idle spinner selects position 2. When nothing matches, the spinner keeps its current
     * position. The loop does not break, so if two entries share a name, the later index wins.
     */
    private void refreshSpinner() {
        String titleIdleLeft = ConfigurationModel.get(ConfigurationModel.Name.TITLE_IDLE_LEFT).getValue();
        String titleIdleCenter = ConfigurationModel.get(ConfigurationModel.Name.TITLE_IDLE_CENTER).getValue();
        String titleIdleRight = ConfigurationModel.get(ConfigurationModel.Name.TITLE_IDLE_RIGHT).getValue();

        String titleOffhookLeft = ConfigurationModel.get(ConfigurationModel.Name.TITLE_OFFHOOK_LEFT).getValue();
        String titleOffhookCenter = ConfigurationModel.get(ConfigurationModel.Name.TITLE_OFFHOOK_CENTER).getValue();
        String titleOffhookRight = ConfigurationModel.get(ConfigurationModel.Name.TITLE_OFFHOOK_RIGHT).getValue();

        for (int i = 0; i < AppConstants.IDLE_TITLES.length; ++i) {
            if (AppConstants.IDLE_TITLES[i].getName().equals(titleIdleLeft)) {
                mIdleLeftSpinner.setSelection(i);
            }
            if (AppConstants.IDLE_TITLES[i].getName().equals(titleIdleCenter)) {
                mIdleCenterSpinner.setSelection(i);
            }
            if (AppConstants.IDLE_TITLES[i].getName().equals(titleIdleRight)) {
                mIdleRightSpinner.setSelection(i);
            }
        }

        for (int i = 0; i < AppConstants.OFFHOOK_TITLES.length; ++i) {
            if (AppConstants.OFFHOOK_TITLES[i].getName().equals(titleOffhookLeft)) {
                mOffhookLeftSpinner.setSelection(i);
            }
            if (AppConstants.OFFHOOK_TITLES[i].getName().equals(titleOffhookCenter)) {
                mOffhookCenterSpinner.setSelection(i);
            }
            if (AppConstants.OFFHOOK_TITLES[i].getName().equals(titleOffhookRight)) {
                mOffhookRightSpinner.setSelection(i);
            }
        }
    }

    /**
     * Stores 1 when checked and 0 otherwise, the same encoding initWidgets reads back.
     */
    private final CompoundButton.OnCheckedChangeListener mOnCheckedIdleAutoHideSwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            AppPreferenceUtil.setInt(IntPreference.IS_AUTO_HIDE_TITLE_IDLE, isChecked ? 1 : 0);
        }
    };

    private final CompoundButton.OnCheckedChangeListener mOnCheckedOffhookAutoHideSwitch = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            AppPreferenceUtil.setInt(IntPreference.IS_AUTO_HIDE_TITLE_OFFHOOK, isChecked ? 1 : 0);
        }
    };

    /**
     * Does no work inside the selection callback itself. It only posts a message carrying the
     * spinner, so the save and event run later on the handler's thread. onNothingSelected is
     * empty, so the saved value is left as it was.
     */
    private class OnSelectedSpinnerListener implements AdapterView.OnItemSelectedListener {

        private final Spinner mSpinner;

        private OnSelectedSpinnerListener(Spinner spinner) {
            mSpinner = spinner;
        }

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            HandlerUtil.sendMessage(mHandler, What.SELECT_SPINNER, mSpinner);
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    }


    private class UiHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Any exception thrown while handling a message is logged instead of propagated. One
            // example is a null selected view in onSelectSpinner.
            try {
                // Codes outside the What range are ignored, so unrelated messages cannot index
                // past values().
                if (msg.what >= 0 && msg.what < What.values().length) {
                    switch (What.values()[msg.what]) {
                        case SELECT_SPINNER: {
                            onSelectSpinner((Spinner)msg.obj);
                            break;
                        }
                    }
                }
            }
            catch (Throwable error) {
                LogUtil.w(TAG, "handleMessage error", error);
            }
        }
    }

    /**
     * Uses identity checks, so only spinners held by this fragment's current view are processed.
     * The saved configuration key depends on which spinner changed. The live title bar is changed
     * only when it is currently showing that group: idle spinners post an event when no call is
     * connected, and off-hook spinners post one when a call is connected. For example, changing
     * the off-hook center spinner while idle only saves the value.
     */
    private void onSelectSpinner(Spinner spinner) {
        if (spinner == mIdleLeftSpinner || spinner == mIdleCenterSpinner || spinner == mIdleRightSpinner ||
            spinner == mOffhookLeftSpinner || spinner == mOffhookCenterSpinner || spinner == mOffhookRightSpinner) {
            // The Title is found from the selected row's text, not from its position.
            // getSelectedView can return null, and then this line throws into the handler's catch.
            String text = ((TextView)spinner.getSelectedView().findViewById(R.id.text_view)).getText().toString();
            Title type = Title.getByText(text);

            if (spinner == mIdleLeftSpinner) {
                LogUtil.i(TAG, "onSelectSpinner idle title left", type.getName());
                // A new ConfigurationModel entry is saved under the position's name, holding the
                // Title name that refreshSpinner later matches.
                new ConfigurationModel().setName(ConfigurationModel.Name.TITLE_IDLE_LEFT.getName()).setValue(type.getName()).save();
                if (!PBXProxy.getInstance().isCallConnected()) {
                    PBXProxy.getInstance().postEvent(new SetTitleBarEvent()
                            .setPosition(SetTitleBarEvent.Position.LEFT)
                            .setType(type));
                }
            }
            else if (spinner == mIdleCenterSpinner) {
                LogUtil.i(TAG, "onSelectSpinner idle title center", type.getName());
                new ConfigurationModel().setName(ConfigurationModel.Name.TITLE_IDLE_CENTER.getName()).setValue(type.getName()).save();
                if (!PBXProxy.getInstance().isCallConnected()) {
                    PBXProxy.getInstance().postEvent(new SetTitleBarEvent()
                            .setPosition(SetTitleBarEvent.Position.CENTER)
                            .setType(type));
                }
            }
            else if (spinner == mIdleRightSpinner) {
                LogUtil.i(TAG, "onSelectSpinner idle title right", type.getName());
                new ConfigurationModel().setName(ConfigurationModel.Name.TITLE_IDLE_RIGHT.getName()).setValue(type.getName()).save();
                if (!PBXProxy.getInstance().isCallConnected()) {
                    PBXProxy.getInstance().postEvent(new SetTitleBarEvent()
                            .setPosition(SetTitleBarEvent.Position.RIGHT)
                            .setType(type));
                }
            }
            else if (spinner == mOffhookLeftSpinner) {
                LogUtil.i(TAG, "onSelectSpinner offhook title left", type.getName());
                new ConfigurationModel().setName(ConfigurationModel.Name.TITLE_OFFHOOK_LEFT.getName()).setValue(type.getName()).save();
                if (PBXProxy.getInstance().isCallConnected()) {
                    PBXProxy.getInstance().postEvent(new SetTitleBarEvent()
                            .setPosition(SetTitleBarEvent.Position.LEFT)
                            .setType(type));
                }
            }
            else if (spinner == mOffhookCenterSpinner) {
                LogUtil.i(TAG, "onSelectSpinner offhook title center", type.getName());
                new ConfigurationModel().setName(ConfigurationModel.Name.TITLE_OFFHOOK_CENTER.getName()).setValue(type.getName()).save();
                if (PBXProxy.getInstance().isCallConnected()) {
                    PBXProxy.getInstance().postEvent(new SetTitleBarEvent()
                            .setPosition(SetTitleBarEvent.Position.CENTER)
                            .setType(type));
                }
            }
            else if (spinner == mOffhookRightSpinner) {
                LogUtil.i(TAG, "onSelectSpinner offhook title right", type.getName());
                new ConfigurationModel().setName(ConfigurationModel.Name.TITLE_OFFHOOK_RIGHT.getName()).setValue(type.getName()).save();
                if (PBXProxy.getInstance().isCallConnected()) {
                    PBXProxy.getInstance().postEvent(new SetTitleBarEvent()
                            .setPosition(SetTitleBarEvent.Position.RIGHT)
                            .setType(type));
                }
            }
        }
    }

}
