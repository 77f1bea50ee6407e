/*
 * Carries out one box remote-control command held in a BoxControlBean and reports the outcome
 * through a ControlCallback. execute first checks uuid and handle_type, then matches handle_type
 * exactly against the known command strings. Each match runs a volume, mute, layout or call
 * action, either inherited from AbstractRemoteControl or defined here. The result is a
 * BoxControlResultBean whose uuid echoes the command, passed to the callback once on each return
 * path.
 */
package com.beldavio.android.remote;

import android.text.TextUtils;

import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.event.RemoteHangupCallEvent;
import com.beldavio.android.event.RemoteMakeCallEvent;

/**
 * 盒子远控类
 *
 */
public class BoxRemoteControl extends AbstractRemoteControl {
	private BoxControlBean mBean;

	private static final String TAG = "[DEBUG]" + BoxRemoteControl.class.getSimpleName();

	public BoxRemoteControl(BoxControlBean bean) {
		mBean = bean;
	}

	/**
	 * 赋值盒子远控指令集
	 * @param boxControlBean
     */
	public void setControlCommand(BoxControlBean boxControlBean){
		// Replaces the command; the next execute call reads uuid, handle_type and to_number from
		// this bean.
		mBean = boxControlBean;
	}

	/**
	 * 盒子遥控执行，执行后通过回调返回结果
	 */
	public void execute(ControlCallback callback){
		// 盒子远程控制返回数据实体
		BoxControlResultBean boxControlResultBean = new BoxControlResultBean();
		String uuid = mBean.getUuid();
		String handle_type = mBean.getHandle_type();
		String to_number = mBean.getTo_number();
		boxControlResultBean.setUuid(uuid);
		// An empty or null uuid or handle_type is reported as failed at once, before any action
		// runs.
		if(TextUtils.isEmpty(uuid) || TextUtils.isEmpty(handle_type)){
			LogUtil.d(TAG, "remote comtrol failed, the uuid or handle_type is null");
			boxControlResultBean.setState("failed");
			boxControlResultBean.setMessage("remote comtrol failed, the uuid or handle_type is null");
			callback.onFinish(uuid, boxControlResultBean);
			return;
		}

		// Cleared only by the default branch, so every recognised handle_type ends with state
		// "ok".
		boolean isSetStatus = true;
		switch (handle_type){

			case "remote_control_volume_up":// 音量+
				volumeUp();
				break;

			case "remote_control_volume_down":// 音量-
				volumeDown();
				break;

			case "remote_control_mute":// 静音
				mute();
				break;

			case "remote_control_unmute":// 取消静音
				unmute();
				break;

			case "remote_control_make_call":// 呼叫
				makeCall(to_number);
				break;

			case "remote_control_hangup_call":// 挂断
				hangupCall(0);
				break;

			// Each layout_mode_N case passes the same N to setMcuLayout, e.g.
			// "remote_control_layout_mode_3" gives setMcuLayout(3) and the message
			// "remote_control_layout_mode_3 finish success".
			case "remote_control_layout_mode_0":// 会控窗口设置
				setMcuLayout(0);
				break;

			case "remote_control_layout_mode_1":// 会控窗口设置
				setMcuLayout(1);
				break;

			case "remote_control_layout_mode_2":// 会控窗口设置
				setMcuLayout(2);
				break;

			case "remote_control_layout_mode_3": // 会控窗口设置
				setMcuLayout(3);
				break;

			case "remote_control_layout_mode_4": // 会控窗口设置
				setMcuLayout(4);
				break;

			case "remote_control_layout_mode_5": // 会控窗口设置
				setMcuLayout(5);
				break;

			case "remote_control_layout_mode_6": // 会控窗口设置
				setMcuLayout(6);
				break;

			case "remote_control_layout_mode_7": // 会控窗口设置
				setMcuLayout(7);
				break;

			default:
				isSetStatus = false;
				boxControlResultBean.setMessage("unknown handle_type "+handle_type);
				boxControlResultBean.setState("failed");
				break;
		}

		if (isSetStatus) {
			// "ok" means the action was dispatched; make_call and hangup_call only post an event.
			boxControlResultBean.setMessage(handle_type + " finish success");
			boxControlResultBean.setState("ok");
		}
		callback.onFinish(uuid, boxControlResultBean);
	}

	private void makeCall(String to_number){
		PBXProxy.getInstance().postEvent(new RemoteMakeCallEvent().setToNumber(to_number));
	}

	private void hangupCall(int status){
		PBXProxy.getInstance().postEvent(new RemoteHangupCallEvent());
	}
}
