/*
 * Lets the user pick the audio input device from a list of names read through AudioWrapper. The
 * list is loaded once in onCreate from the system AudioManager. Each new view shows the currently
 * selected name and, on tap, opens a dialog whose choice is recorded with
 * AudioWrapper.setSelected.
 */
package com.beldavio.android.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;

import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.settings.videoaudio.AudioWrapper;
import com.beldavio.android.utils.widgets.Spinner_layout;

import java.util.ArrayList;

public class MicrophoneFragment extends Fragment {
	public static final String TAG = "[EASIIO_CONF]MicrophoneFragment";


	private Spinner_layout mSpnMic;
	private Spinner_layout mSpnSnd;
	private AudioManager mAudioManager;
	private ArrayList<String> micArray;


	public static MicrophoneFragment newInstance() {
		MicrophoneFragment fragment = new MicrophoneFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DevLog.i(TAG, "onCreate");
		mAudioManager = (AudioManager) ConfApp.getContext().getSystemService(Context.AUDIO_SERVICE);
		// If this returns null, initDev leaves the spinner empty and without a click listener.
		micArray = AudioWrapper.getAudioDev(mAudioManager);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		DevLog.i(TAG, "onCreateView");

		View rootView = null;
		rootView = inflater.inflate(R.layout.settings_microphone_layout, container, false);
		mSpnMic = (Spinner_layout) rootView.findViewById(R.id.microphone_settings_mic);
		mSpnSnd = (Spinner_layout) rootView.findViewById(R.id.microphone_settings_micsnd_snd);

		initDev();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		DevLog.i(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		DevLog.i(TAG, "onPause");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DevLog.i(TAG, "onCreateView");
	}

	public void initDev() {
		try {
			if (null == micArray) {
				return;
			}
			// getActivity() supplies the context for the adapter, so this needs the fragment to be
			// attached, as it is during onCreateView.
			final ListAdapter adapterMic = new ArrayAdapter<String>(getActivity(), R.layout.simple_list_item, micArray);
			// A negative index means no entry is selected, and the spinner then shows an empty
			// string.
			int index = AudioWrapper.indexSelectedPosition(micArray);
			mSpnMic.setmItemValue(index >= 0 ? micArray.get(index) : "");
			// Speakerphone is turned on each time the view is built, apart from any choice made in
			// the dialog.
			mAudioManager.setSpeakerphoneOn(true);
			mSpnMic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter was built from micArray, so the dialog's which index maps
					// straight back to the same list entry.
					new AlertDialog.Builder(getActivity()).setAdapter(adapterMic, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String commandName = micArray.get(which);
							mSpnMic.setmItemValue(commandName);
							// Names other than these three update the spinner text but change no
							// selection in AudioWrapper.
							if ("bluetooth_dev".equals(commandName)) {
								AudioWrapper.setSelected(AudioWrapper.BLUETOOTH_IS_SELECTED);
							} else if ("system_dev".equals(commandName)) {
								AudioWrapper.setSelected(AudioWrapper.SPEAKER_PHONE_IS_SELECTED);
							} else if ("wirehead_dev".equals(commandName)) {
								AudioWrapper.setSelected(AudioWrapper.WIREhEADSET_IS_SELECTED);
							}
						}
					}).show();
				}
			});
		} catch (Exception ex) {

		}
	}
}
