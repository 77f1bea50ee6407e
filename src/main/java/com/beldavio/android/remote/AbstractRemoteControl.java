/*
 * Implements the shared remote-control actions. Each volume or mute change is made through
 * VoipUtil and then confirmed with a toast showing the resulting level. Layout changes are stored
 * through McuLayoutUtil. Subclasses such as BoxRemoteControl parse commands and call these
 * actions.
 */
package com.beldavio.android.remote;

import android.content.Context;

import com.lanvazo.pbx.PBXProxy;
import com.beldavio.android.ConfApp;
import com.beldavio.android.R;
import com.beldavio.android.event.NotifyMcuLayoutEvent;
import com.beldavio.android.util.McuLayoutUtil;
import com.beldavio.android.util.VoipUtil;
import com.beldavio.android.utils.ToastUtils;

public abstract class AbstractRemoteControl implements IRemoteControl{
	/**
	 * 定义遥控执行后的回调
	 */
	public interface ControlCallback {
		void onFinish(String uuid, BoxControlResultBean boxControlResultBean);
	}

	/**
	 * Application context taken once when the class loads; used here only to format toast strings.
	 */
	protected static Context mContext = ConfApp.getContext();

	@Override
	public void mute() {
		VoipUtil.muteMic();
		ToastUtils.showToast(mContext.getString(R.string.prompt_mic_volume, "0"));
	}

	@Override
	public void unmute() {
		int level = VoipUtil.unmuteMic();
		ToastUtils.showToast(mContext.getString(R.string.prompt_mic_volume, level));
	}

	@Override
	public void volumeUp() {
		VoipUtil.upSpeakerLevel();
		ToastUtils.showToast(mContext.getString(R.string.prompt_speaker_volume, VoipUtil.getSpeakerLevel() + ""));
	}

	@Override
	public void volumeDown() {
		VoipUtil.downSpeakerLevel();
		ToastUtils.showToast(mContext.getString(R.string.prompt_speaker_volume, VoipUtil.getSpeakerLevel() + ""));
	}

	@Override
	public void setMcuLayout(int mcuLayout) {
		McuLayoutUtil.setMcuLayout(mcuLayout);
		// The MCU layout is also broadcast as a NotifyMcuLayoutEvent, whereas setMonitorLayout
		// only stores its value and posts no event.
		PBXProxy.getInstance().postEvent(new NotifyMcuLayoutEvent().setLayoutMode(mcuLayout));
	}
	
	@Override
	public void setMonitorLayout(int monLayout) {
		McuLayoutUtil.setMonitorLayout(monLayout);
	}
}
