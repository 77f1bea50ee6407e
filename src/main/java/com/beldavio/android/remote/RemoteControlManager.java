/*
 * Receives box remote-control messages as JSON and turns each into a BoxControlBean. The bean runs
 * through a fresh BoxRemoteControl, and the resulting BoxControlResultBean is serialized and
 * posted back through RemoteControlCallbackApi with an OkHttp callback. A single instance is
 * created on the first getInstance call and reused. mBoxRemoteControl holds the controller for the
 * most recent command.
 */
package com.beldavio.android.remote;

import android.text.TextUtils;
import android.util.Log;

import com.lanvazo.pbx.util.LogUtil;
import com.beldavio.android.api.RemoteControlCallbackApi;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class RemoteControlManager {
	private BoxRemoteControl mBoxRemoteControl;
	private static final String TAG = "[DEBUG]" + RemoteControlManager.class.getSimpleName();
	private static final String NAME = RemoteControlManager.class.getName();
	private static RemoteControlManager mInstance;

	public static RemoteControlManager getInstance(){
		if(null == mInstance){
			mInstance = new RemoteControlManager();
		}
		return mInstance;
	}

	private RemoteControlManager(){

	}

	/**
	 * 远程控制
	 * 
	 * @param fromUser
	 * @param message
	 * @param randomId
	 */
	public void execute(final String fromUser, final String message, String randomId) {
		Log.d(TAG, "on_remote_control : fromUser : " + fromUser + ", command = " + message + ", randomId = " + randomId);
		if (TextUtils.isEmpty(message)) {
			return;
		}
	}

	public void execute(String msgContent) {
		// Gson maps the JSON keys uuid, handle_type and to_number onto the bean fields of the same
		// names.
		BoxControlBean bean = new Gson().fromJson(msgContent, BoxControlBean.class);
		Log.d(TAG, "on_box_remote: " + bean.toString());
		mBoxRemoteControl = new BoxRemoteControl(bean);; // 盒子远控
		// 远程指令执行回调
		mBoxRemoteControl.execute(new AbstractRemoteControl.ControlCallback() {
			@Override
			public void onFinish(final String uuid, BoxControlResultBean boxControlResultBean) {
				String resultJson = new Gson().toJson(boxControlResultBean);
				// The delivery outcome is only logged: a failure together with the command's uuid,
				// or a response with its status message and body text.
				RemoteControlCallbackApi.postJSON(resultJson, new Callback() {
					@Override
					public void onFailure(Call call, IOException e) {
						Log.e(TAG, "on_box_remote: post result failed, uuid = " + uuid, e);
					}

					@Override
					public void onResponse(Call call, Response response) throws IOException {
						LogUtil.d(TAG, "on_box_remote: " + response.message() + "    " + response.body().string());
					}
				});
			}
		});
	}
}
