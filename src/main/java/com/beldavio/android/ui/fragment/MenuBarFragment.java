/*
 * Lets the user configure the three-slot menu bar shown while idle and while a call is connected
 * (off-hook), plus an auto-hide switch for each mode. Each switch writes its state straight to an
 * int preference. Each spinner change is posted to a UI handler, which looks up the chosen Menu,
 * saves it as a ConfigurationModel entry and sends a SetMenuBarEvent to the PBX. The event is sent
 * only when the current call state matches the spinner's mode, so the live bar changes only for
 * the mode now on screen. Saved values are read back into the spinners when the view is built.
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
import com.beldavio.android.constant.Menu;
import com.beldavio.android.event.SetMenuBarEvent;
import com.beldavio.android.model.ConfigurationModel;
import com.beldavio.android.ui.MenuFragment;
import com.beldavio.android.util.AppPreferenceUtil;
import com.beldavio.android.utils.HandlerUtil;

import java.util.ArrayList;

public class MenuBarFragment extends MenuFragment {

	private static final String TAG = ConfApp.getTagPrefix() + MenuBarFragment.class.getName();

	private Switch mIdleAutoHideSwitch, mOffhookAutoHideSwitch;
	private Spinner mIdleMenu1Spinner, mIdleMenu2Spinner, mIdleMenu3Spinner;
	private Spinner mOffhookMenu1Spinner, mOffhookMenu2Spinner, mOffhookMenu3Spinner;
	/**
	 * Read from the fragment arguments in onCreateView, where newInstance stored it.
	 */
	private String mAdapterKey;

	/**
	 * Receives the SELECT_SPINNER messages that the spinner listeners send, so that saving and
	 * event posting run in handleMessage rather than inside the selection callback.
	 */
	private final Handler mHandler = new UiHandler();

	/**
	 * Stores 1 for checked and 0 for unchecked; initWidgets treats only the value 1 as checked.
	 */
	private final CompoundButton.OnCheckedChangeListener mOnCheckedIdleAutoHideSwitch = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			AppPreferenceUtil.setInt(IntPreference.IS_AUTO_HIDE_MENU_IDLE, isChecked ? 1 : 0);
		}
	};

	private final CompoundButton.OnCheckedChangeListener mOnCheckedOffhookAutoHideSwitch = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			AppPreferenceUtil.setInt(IntPreference.IS_AUTO_HIDE_MENU_OFFHOOK, isChecked ? 1 : 0);
		}
	};

	/**
	 * TAG is the tag prefix plus the fully qualified class name, so the key is the same for every
	 * instance of this fragment.
	 */
	public static String getKey() {
		return TAG;
	}

	@Override
	public String getFragmentKey() {
		return TAG;
	}

	public MenuBarFragment() {
	}

	/**
	 * The fragment must be built here, or given the same argument key, because onCreateView reads
	 * getArguments() without a null check.
	 */
	public static MenuBarFragment newInstance(String adapterKey) {
		MenuBarFragment fragment = new MenuBarFragment();
		Bundle args = new Bundle();
		args.putString("EXTRA_FRAGMENT_ADAPTER_KEY", adapterKey);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LogUtil.i(TAG, "onCreateView");

		mAdapterKey = getArguments().getString("EXTRA_FRAGMENT_ADAPTER_KEY");

		View view = bindWidgets(inflater, container);
		// Runs after bindWidgets, because it uses the switch and spinner fields that bindWidgets
		// assigns.
		initWidgets(savedInstanceState);

		return view;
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

	private View bindWidgets(LayoutInflater inflater, ViewGroup container) {
		View view = inflater.inflate(R.layout.fragment_menu_bar, container, false);

		mIdleAutoHideSwitch = (Switch)view.findViewById(R.id.idle_auto_hide_switch);
		mOffhookAutoHideSwitch = (Switch)view.findViewById(R.id.offhook_auto_hide_switch);

		mIdleMenu1Spinner = (Spinner) view.findViewById(R.id.idle_menu_1_spinner);
		mIdleMenu2Spinner = (Spinner) view.findViewById(R.id.idle_menu_2_spinner);
		mIdleMenu3Spinner = (Spinner) view.findViewById(R.id.idle_menu_3_spinner);
		mOffhookMenu1Spinner = (Spinner) view.findViewById(R.id.offhook_menu_1_spinner);
		mOffhookMenu2Spinner = (Spinner) view.findViewById(R.id.offhook_menu_2_spinner);
		mOffhookMenu3Spinner = (Spinner) view.findViewById(R.id.offhook_menu_3_spinner);

		return view;
	}

	private void initWidgets(Bundle savedInstanceState) {
		// The initial checked state is set before any listener is attached, so restoring it does
		// not write the preference back.
		mIdleAutoHideSwitch.setChecked(AppPreferenceUtil.getInt(IntPreference.IS_AUTO_HIDE_MENU_IDLE) == 1);
		mOffhookAutoHideSwitch.setChecked(AppPreferenceUtil.getInt(IntPreference.IS_AUTO_HIDE_MENU_OFFHOOK) == 1);

		initSpinner();

		mIdleAutoHideSwitch.setOnCheckedChangeListener(mOnCheckedIdleAutoHideSwitch);
		mOffhookAutoHideSwitch.setOnCheckedChangeListener(mOnCheckedOffhookAutoHideSwitch);

		// Each listener keeps its own spinner so the handler can tell which of the six slots
		// changed.
		mIdleMenu1Spinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mIdleMenu1Spinner));
		mIdleMenu2Spinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mIdleMenu2Spinner));
		mIdleMenu3Spinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mIdleMenu3Spinner));
		mOffhookMenu1Spinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mOffhookMenu1Spinner));
		mOffhookMenu2Spinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mOffhookMenu2Spinner));
		mOffhookMenu3Spinner.setOnItemSelectedListener(new OnSelectedSpinnerListener(mOffhookMenu3Spinner));
	}

	private void initSpinner() {
		ArrayList<String> idleList = new ArrayList<String>();
		for(Menu menu : AppConstants.IDLE_MENUS) {
			idleList.add(menu.getText());
		}
		// One adapter is shared by all three idle spinners, and another by all three off-hook
		// spinners, so the list positions mean the same thing across the three slots of a mode.
		ArrayAdapter<String> idleAdapter = new ArrayAdapter<>(getContext(), R.layout.item_bar_spinner, R.id.text_view, idleList);
		idleAdapter.setDropDownViewResource(R.layout.item_bar_spinner_drop_down);
		mIdleMenu1Spinner.setAdapter(idleAdapter);
		mIdleMenu2Spinner.setAdapter(idleAdapter);
		mIdleMenu3Spinner.setAdapter(idleAdapter);

		ArrayList<String> offhookList = new ArrayList<String>();
		for(Menu menu : AppConstants.OFFHOOK_MENUS) {
			offhookList.add(menu.getText());
		}
		ArrayAdapter<String> offhookAdapter = new ArrayAdapter<>(getContext(), R.layout.item_bar_spinner, R.id.text_view, offhookList);
		offhookAdapter.setDropDownViewResource(R.layout.item_bar_spinner_drop_down);
		mOffhookMenu1Spinner.setAdapter(offhookAdapter);
		mOffhookMenu2Spinner.setAdapter(offhookAdapter);
		mOffhookMenu3Spinner.setAdapter(offhookAdapter);

		// The first off-hook slot still shows its saved value, but the user cannot change it here.
		mOffhookMenu1Spinner.setEnabled(false);

		refreshSpinner();
	}

	/**
	 * Maps each saved menu name to a list position. For example, if MENU_IDLE_2 holds the name of
	 * IDLE_MENUS[2], the second idle spinner is set to position 2.
	 */
	private void refreshSpinner() {
		String idleMenu1Value = ConfigurationModel.get(ConfigurationModel.Name.MENU_IDLE_1).getValue();
		String idleMenu2Value = ConfigurationModel.get(ConfigurationModel.Name.MENU_IDLE_2).getValue();
		String idleMenu3Value = ConfigurationModel.get(ConfigurationModel.Name.MENU_IDLE_3).getValue();
		String offhookMenu1Value = ConfigurationModel.get(ConfigurationModel.Name.MENU_OFFHOOK_1).getValue();
		String offhookMenu2Value = ConfigurationModel.get(ConfigurationModel.Name.MENU_OFFHOOK_2).getValue();
		String offhookMenu3Value = ConfigurationModel.get(ConfigurationModel.Name.MENU_OFFHOOK_3).getValue();

		int i;
		// This is a full scan with no break. If a saved value matches no menu name, that spinner
		// keeps its current selection. If several entries share the name, the last match wins.
		for(i = 0; i < AppConstants.IDLE_MENUS.length; i++) {
			if (AppConstants.IDLE_MENUS[i].getName().equals(idleMenu1Value)) {
				mIdleMenu1Spinner.setSelection(i);
			}
			if (AppConstants.IDLE_MENUS[i].getName().equals(idleMenu2Value)) {
				mIdleMenu2Spinner.setSelection(i);
			}
			if (AppConstants.IDLE_MENUS[i].getName().equals(idleMenu3Value)) {
				mIdleMenu3Spinner.setSelection(i);
			}
		}

		for(i = 0; i < AppConstants.OFFHOOK_MENUS.length; i++) {
			if (AppConstants.OFFHOOK_MENUS[i].getName().equals(offhookMenu1Value)) {
				mOffhookMenu1Spinner.setSelection(i);
			}
			if (AppConstants.OFFHOOK_MENUS[i].getName().equals(offhookMenu2Value)) {
				mOffhookMenu2Spinner.setSelection(i);
			}
			if (AppConstants.OFFHOOK_MENUS[i].getName().equals(offhookMenu3Value)) {
				mOffhookMenu3Spinner.setSelection(i);
			}
		}
	}

	/**
	 * Forwards the spinner to the handler and ignores the position and id it is given, because
	 * onSelectSpinner reads the choice again from the spinner's selected view.
	 */
	private class OnSelectedSpinnerListener implements AdapterView.OnItemSelectedListener {

		final private Spinner mSpinner;

		private OnSelectedSpinnerListener(Spinner spinner) {
			mSpinner = spinner;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			HandlerUtil.sendMessage(mHandler, What.SELECT_SPINNER, mSpinner);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * The identity check drops any spinner that is not one of the six fields. After it, exactly
	 * one branch runs.
	 */
	private void onSelectSpinner(Spinner spinner) {
		if(spinner == mIdleMenu1Spinner || spinner == mIdleMenu2Spinner || spinner == mIdleMenu3Spinner ||
		   spinner == mOffhookMenu1Spinner || spinner == mOffhookMenu2Spinner || spinner == mOffhookMenu3Spinner) {

			// R.id.text_view is the same view id that the adapters bind the menu text into. The
			// menu is found by its display text, not by its position in the list.
			TextView textView = (TextView) spinner.getSelectedView().findViewById(R.id.text_view);
			Menu type = Menu.getByText(textView.getText().toString());

			if (spinner == mIdleMenu1Spinner) {
				LogUtil.i(TAG, "onSelectSpinner idle menu 1", type.getName());

				(new ConfigurationModel()).setName(ConfigurationModel.Name.MENU_IDLE_1.getName()).setValue(type.getName()).save();
				// The idle choice is saved in every case, but it is pushed to the live bar only
				// when no call is connected. Idle slots 1 to 3 map to positions MENU_1 to MENU_3.
				if(!PBXProxy.getInstance().isCallConnected()) {
					PBXProxy.getInstance().postEvent(new SetMenuBarEvent().setPosition(SetMenuBarEvent.Position.MENU_1).setType(type));
				}
			} else if (spinner == mIdleMenu2Spinner) {
				LogUtil.i(TAG, "onSelectSpinner idle menu 2", type.getName());

				(new ConfigurationModel()).setName(ConfigurationModel.Name.MENU_IDLE_2.getName()).setValue(type.getName()).save();
				if(!PBXProxy.getInstance().isCallConnected()) {
					PBXProxy.getInstance().postEvent(new SetMenuBarEvent().setPosition(SetMenuBarEvent.Position.MENU_2).setType(type));
				}
			}
			else if (spinner == mIdleMenu3Spinner) {
				LogUtil.i(TAG, "onSelectSpinner idle menu 3", type.getName());

				(new ConfigurationModel()).setName(ConfigurationModel.Name.MENU_IDLE_3.getName()).setValue(type.getName()).save();
				if(!PBXProxy.getInstance().isCallConnected()) {
					PBXProxy.getInstance().postEvent(new SetMenuBarEvent().setPosition(SetMenuBarEvent.Position.MENU_3).setType(type));
				}
			} else if (spinner == mOffhookMenu1Spinner) {
				LogUtil.i(TAG, "onSelectSpinner offhook menu 1", type.getName());

				(new ConfigurationModel()).setName(ConfigurationModel.Name.MENU_OFFHOOK_1.getName()).setValue(type.getName()).save();
				// The off-hook branches reverse the idle condition: they post only while a call is
				// connected. They reuse the same MENU_1 to MENU_3 positions as the idle slots.
				if(PBXProxy.getInstance().isCallConnected()) {
					PBXProxy.getInstance().postEvent(new SetMenuBarEvent().setPosition(SetMenuBarEvent.Position.MENU_1).setType(type));
				}
			} else if (spinner == mOffhookMenu2Spinner) {
				LogUtil.i(TAG, "onSelectSpinner offhook menu 2", type.getName());

				(new ConfigurationModel()).setName(ConfigurationModel.Name.MENU_OFFHOOK_2.getName()).setValue(type.getName()).save();
				if(PBXProxy.getInstance().isCallConnected()) {
					PBXProxy.getInstance().postEvent(new SetMenuBarEvent().setPosition(SetMenuBarEvent.Position.MENU_2).setType(type));
				}
			}
			else if (spinner == mOffhookMenu3Spinner) {
				LogUtil.i(TAG, "onSelectSpinner offhook menu 3", type.getName());

				(new ConfigurationModel()).setName(ConfigurationModel.Name.MENU_OFFHOOK_3.getName()).setValue(type.getName()).save();
				if(PBXProxy.getInstance().isCallConnected()) {
					PBXProxy.getInstance().postEvent(new SetMenuBarEvent().setPosition(SetMenuBarEvent.Position.MENU_3).setType(type));
				}
			}
		}
	}

	/**
	 * The handler is built with no Looper argument, so it is bound to the looper of the thread
	 * that creates the fragment.
	 */
	private class UiHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				// Message codes outside the range of What are ignored. Any Throwable raised while
				// handling a selection is logged as a warning and is not propagated.
				if (msg.what >= 0 && msg.what < What.values().length) {
					switch (What.values()[msg.what]) {
						case SELECT_SPINNER: {
							onSelectSpinner((Spinner) msg.obj);
							break;
						}
					}
				}
			}
			catch (Throwable t) {
				LogUtil.w(TAG, "handleMessage error", t);
			}
		}
	}

	/**
	 * Message codes are the enum ordinals: what() of SELECT_SPINNER is 0, and handleMessage turns
	 * a code back into its constant through values().
	 */
	private enum What implements HandlerUtil.What {
		SELECT_SPINNER,
		;
		@Override
		public int what() {
			return ordinal();
		}
	}

}
