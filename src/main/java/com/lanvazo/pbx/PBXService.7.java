package com.lanvazo.pbx;
import android.app.Service;
import android.text.TextUtils;
import com.lanvazo.pbx.cache.OnvifInfoCache;
import com.lanvazo.pbx.event.GetOnvifDeviceInfoListResult;
import com.lanvazo.pbx.execution.CommandProcessor;
import com.lanvazo.pbx.execution.CommandProcessor.Command;
import com.lanvazo.pbx.util.LogUtil;
import com.lanvazo.pbx.util.OnvifCameraUtil;
import com.lanvazo.pbx.utils.BroadcastUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Service that turns each request into a Command handed to mCommandProcessor. Every Command copies
 * its arguments into fields when it is built, and run() passes them to getWrapper() or
 * getCallMng(). The string given to super() is the command's name, not the call it makes.
 */
public class PBXService extends Service implements IPBXCallback {
	private String mRecordPath;
	private CommandProcessor mCommandProcessor;

	public void setEchoCancellationDelay(int aec_delay) {
		LogUtil.i("[PBX]PBXService", "setEchoCancellationDelay", aec_delay);
		SetEchoCancellationDelay task = new SetEchoCancellationDelay(aec_delay);
		// While mCommandProcessor is null the request is logged and then dropped without notice;
		// the caller gets no error. The public request methods below all follow this pattern.
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void requestShowDualVideo(int callId)
	{
		LogUtil.i("[PBX]PBXService", "requestShowDualVideo", callId);
		RequestShowDualStream task = new RequestShowDualStream(callId);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void requestShowMasterVideo(int callId) {
		LogUtil.i("[PBX]PBXService", "requestShowMasterVideo", callId);
		RequestShowMainScreen task = new RequestShowMainScreen(callId);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void requestShowSubVideo(int callId) {
		LogUtil.i("[PBX]PBXService", "requestShowSubVideo", callId);
		RequestShowDesktopShare task = new RequestShowDesktopShare(callId);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void setIsDsMasterMode(int callId, int isDsMaster) {
		LogUtil.i("[PBX]PBXService", "setIsDsMasterMode", callId, isDsMaster);
		SetIsDsMasterMode task = new SetIsDsMasterMode(callId, isDsMaster);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void setIsDesktopShareMode(int callId, int isDesktopShareMode) {
		LogUtil.i("[PBX]PBXService", "setIsDesktopShareMode", callId, isDesktopShareMode);
		SetIsDesktopShareMode task = new SetIsDesktopShareMode(callId, isDesktopShareMode);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void setOnvifPreviewShowCamera(int index) {
		LogUtil.i("[PBX]PBXService", "setOnvifPreviewShowCamera", index);
		SetOnvifPreviewShowCamera task = new SetOnvifPreviewShowCamera(index);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void setScreenAsActiveSpeaker(int callId, int index) {
		LogUtil.i("[PBX]PBXService", "setScreenAsActiveSpeaker", callId, index);
		SetScreenAsActiveSpeaker task = new SetScreenAsActiveSpeaker(callId, index);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void addRemoteMonitorUser(String number) {
		LogUtil.i("[PBX]PBXService", "addRemoteMonitorUser, number = " + number);
		AddRemoteMonitorUser task = new AddRemoteMonitorUser(number);
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	public void resetRemoteMonitorUser() {
		LogUtil.i("[PBX]PBXService", "resetRemoteMonitorUser");
		ResetRemoteMonitorUser task = new ResetRemoteMonitorUser();
		if (mCommandProcessor != null) {
			mCommandProcessor.execute(task);
		}
	}

	private class ResetRemoteMonitorUser extends Command {
		public ResetRemoteMonitorUser() {
			super("PJSIP_reset_remote_monitor_user");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "ResetRemoteMonitorUser Starting...");
			getWrapper().PJSIP_reset_remote_monitor_user();
		}
	}

	private class AddRemoteMonitorUser extends Command {
		private final String number;

		public AddRemoteMonitorUser(String number) {
			super("PJSIP_add_remote_monitor_user");
			this.number = number;
		}

		@Override
		public void run() {
			// The number is checked when the command runs, not when it is queued, so an empty or
			// null number is still queued and only skipped here.
			if (TextUtils.isEmpty(number)) {
				LogUtil.i("[PBX]PBXService", "AddRemoteMonitorUser failed", "empty number");
				return;
			}
			LogUtil.i("[PBX]PBXService", "AddRemoteMonitorUser", number);
			getWrapper().PJSIP_add_remote_monitor_user(number);
		}
	}

	private class SetScreenAsActiveSpeaker extends Command {
		private final int callId;
		private final int index;

		public SetScreenAsActiveSpeaker(int callId, int index) {
			super("PJSIP_set_screen_as_active_speaker");
			this.callId = callId;
			this.index = index;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_set_screen_as_active_speaker(callId, index);
		}
	}

	private class SetOnvifPreviewShowCamera extends Command {
		private final int index;

		public SetOnvifPreviewShowCamera(int index) {
			super("PJSIP_set_onvif_preview_show_camera");
			this.index = index;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_set_onvif_preview_show_camera(index);
		}
	}

	private class SetIsDesktopShareMode extends Command {
		private final int callId;
		private final int enable;

		public SetIsDesktopShareMode(int callId, int enable) {
			super("PJSIP_set_is_desktop_share_mode");
			this.callId = callId;
			this.enable = enable;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_set_is_desktop_share_mode(callId, enable);
		}
	}

	private class SetIsDsMasterMode extends Command {
		private final int callId;
		private final int enable;

		public SetIsDsMasterMode(int callId, int enable) {
			super("PJSIP_set_is_ds_master_mode");
			this.callId = callId;
			this.enable = enable;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_set_is_ds_master_mode(callId, enable);
		}
	}

	private class RequestShowDesktopShare extends Command {
		private int callId;

		public RequestShowDesktopShare(int callId) {
			super("PJSIP_request_show_desktopshare");
			this.callId = callId;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_request_show_desktopshare(callId);
		}
	}

	private class RequestShowMainScreen extends Command {
		private int callId;

		public RequestShowMainScreen(int callId) {
			super("PJSIP_request_show_main_screen");
			this.callId = callId;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_request_show_main_screen(callId);
		}
	}

	private class RequestShowDualStream extends Command {
		private int callId;

		public RequestShowDualStream(int callId) {
			super("PJSIP_request_show_dual_stream");
			this.callId = callId;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_request_show_dual_stream(callId);
		}
	}

	private class SetEchoCancellationDelay extends Command {
		private int aec_delay;

		public SetEchoCancellationDelay(int aec_delay) {
			super("PJSIP_set_echo_cancellation_delay");
			this.aec_delay = aec_delay;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_set_echo_cancellation_delay(aec_delay);
		}
	}

	private class EnableLowLevelCaptureScreen extends Command {
		private int enable;

		public EnableLowLevelCaptureScreen(int enable) {
			super("PJSIP_enable_low_level_capture_screen");
			this.enable = enable;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_enable_low_level_capture_screen(enable);
		}
	}

	private class StopRecording extends Command {
		private int callId;

		public StopRecording(int callId)
		{
			super("PJSIP_stopRecording");
			this.callId = callId;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_stopRecording(callId);
		}
	}

	private class StartRecording extends Command {
		private static final String DIR_NAME = "recordings";
		private final String fileName;
		private final int callId;

		public StartRecording(int callId) {
			super("PJSIP_startRecording");
			this.callId = callId;
			// The target path is worked out in the constructor, on the caller's thread, from the
			// id current at that moment. With an empty id it is <externalFiles>/recordings; with
			// id "abc" it is <externalFiles>/recordings/abc.
			if (TextUtils.isEmpty(PbxVariables.getCurrentEasiioId())) {
				this.fileName = getExternalFilesDir(null).getAbsolutePath() + File.separator + DIR_NAME;
			} else {
				this.fileName = getExternalFilesDir(null).getAbsolutePath() + File.separator + DIR_NAME
						+ File.separator + PbxVariables.getCurrentEasiioId();
			}
		}

		@Override
		public void run() {
			try {
				LogUtil.i("[PBX]PBXService", "startRecording", mRecordPath);
				// Only the parent of fileName is created. For <externalFiles>/recordings/abc that
				// is <externalFiles>/recordings; the last path element is passed to the native
				// layer as it stands.
				File folder = new File(new File(fileName).getParentFile().getAbsolutePath());
				if (!folder.exists()) {
					folder.mkdirs();
				}
				// mRecordPath takes the path that the native call returns. If anything above
				// throws, the catch only logs it and mRecordPath keeps its earlier value.
				mRecordPath = getWrapper().PJSIP_startRecording(callId, fileName, 0);
			} catch (Exception e) {
				LogUtil.w("[PBX]PBXService", "startRecording error", e);
			}
		}
	}

	private class EnableLocalRecording extends Command {
		private int enable;

		public EnableLocalRecording(int enable) {
			super("PJSIP_enable_local_recording");
			this.enable = enable;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_enable_local_recording(enable);
		}
	}

	private class SetCallUsedCamera extends Command {
		private int useLocal;
		private int rtspCameraCount;

		public SetCallUsedCamera(int useLocal, int rtspCameraCount) {
			super("PJSIP_setCallUsedCamera");
			this.useLocal = useLocal;
			this.rtspCameraCount = rtspCameraCount;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_setCallUsedCamera(useLocal, rtspCameraCount);
		}
	}

	private class SetVideoSkipFrames extends Command {
		private int frames;

		public SetVideoSkipFrames(int frames) {
			super("PJSIP_setVideoSkipFrames");
			this.frames = frames;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_setVideoSkipFrames(frames);
		}
	}

	private class HangupConferenceCall extends Command {
		private int callId;

		public HangupConferenceCall(int callId) {
			super("PJSIP_hangup_conference_call");
			this.callId = callId;
		}

		@Override
		public void run() {
			getWrapper().PJSIP_hang_call(callId);
		}
	}

	private class MakeConferenceCall extends Command {
		private String callNumber;
		private String fromNumber;
		private String domain;
		private int mHasVideo;

		/**
		 * Holds the id returned by make_conference_call once run() has finished.
		 */
		private int result;

		public MakeConferenceCall(String callnumber, String fromnumber, String domain, int hasVideo) {
			super("PJSIP_make_call");
			this.callNumber = callnumber;
			this.fromNumber = fromnumber;
			this.domain = domain;
			this.mHasVideo = hasVideo;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "MakeConferenceCall Starting...");
			// Ringing starts before the call is placed. The returned id is registered with
			// updateCallId before on_update_call_info is broadcast, so listeners see the new id.
			startRings();
			result = getCallMng().make_conference_call(callNumber, fromNumber, domain, mHasVideo);
			getCallMng().updateCallId(result);
			BroadcastUtils.on_update_call_info();
		}
	}

	private class SendMessageCommand extends Command {
		private String toUser;
		private String mimeType;
		private String content;
		private String fromUser;
		/**
		 * Holds the native send result once run() has finished; it is never read in this class.
		 */
		private int result;

		public SendMessageCommand(String sToUser,
								   String sfromnumber, String smimetype,
								   String sContent) {
			super("PJSIP_send_message");
			this.toUser = sToUser;
			this.mimeType = smimetype;
			this.content = sContent;
			this.fromUser = sfromnumber;
		}

		@Override
		public void run() {
			result = getWrapper().PJSIP_send_message(toUser, fromUser, mimeType, content);
		}
	}

	class TearDownPJSIP extends Command {
		public TearDownPJSIP() {
			super("PJSIP_TearDown");
		}

		@Override
		public void run() {
			LogUtil.w("[PBX]PBXService", "TearDownPJSIP, teardownuac");
			teardownuac();
		}
	}

	public interface AsyncTaskCallback {
		void onPreExecute();

		void onPostExecute(Object result);
	}

	private class GetOnvifDeviceInfoList extends Command {
		private final String mUuid;

		public GetOnvifDeviceInfoList(String uuid) {
			super("PJSIP_get_onvif_device_info_list");
			mUuid = uuid;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "GetOnvifDeviceInfoList Starting...");
			// The device count and the per-index queries are separate native calls, so each index
			// in 0..ret-1 is asked for its info and its service URL on its own.
			int ret = getWrapper().PJSIP_get_onvif_device_count();

			ArrayList<String> onvifDeviceInfoList = new ArrayList<>();
			String onvifDeviceServiceUrlInfo;
			for (int i = 0; i < ret; i++) {
				String onvifDeviceInfo = getWrapper().PJSIP_get_onvif_device_info(i);
				// Devices whose info is empty or null are skipped, so the list can be shorter than
				// ret.
				if (!TextUtils.isEmpty(onvifDeviceInfo)) {
					String url = getWrapper().PJSIP_getOnvifDeviceServiceUrl(i);
					// Every entry keeps the form "info|url". When no URL exists the separator is
					// still appended, giving "info|", so a split on "|" always yields a second,
					// possibly empty, field.
					if (TextUtils.isEmpty(url)) {
						onvifDeviceInfo = onvifDeviceInfo + "|";
						onvifDeviceServiceUrlInfo = onvifDeviceInfo;
						onvifDeviceInfoList.add(onvifDeviceServiceUrlInfo);
						LogUtil.d("[PBX]PBXService", "GetOnvifDeviceInfoList", i, onvifDeviceServiceUrlInfo);
						continue;
					}
					onvifDeviceInfo += "|" + url;
					onvifDeviceServiceUrlInfo = onvifDeviceInfo;
					onvifDeviceInfoList.add(onvifDeviceServiceUrlInfo);
					LogUtil.d("[PBX]PBXService", "GetOnvifDeviceInfoList", i, onvifDeviceServiceUrlInfo);
				}
			}
			// No device found now: fall back to the last cached list
			if (onvifDeviceInfoList.size() > 0) {
				// The cache is replaced only by a non-empty result, so a scan that finds nothing
				// never clears the last good list.
				OnvifInfoCache.getInstance().putCache(onvifDeviceInfoList);
			} else {
				// The cached list is copied into the result, so the posted event holds the
				// previous devices, or an empty list if nothing was ever cached.
				onvifDeviceInfoList.addAll(OnvifInfoCache.getInstance().getCache());
				LogUtil.i("[PBX]PBXService", "GetOnvifDeviceInfoList Device:0, and local cache: " + onvifDeviceInfoList.size());
			}
			// The event carries the caller's uuid so the reply can be matched to its request. It
			// is posted on every run, whether the list came from this scan or from the cache.
			PBXProxy.getInstance().postEvent(new GetOnvifDeviceInfoListResult(mUuid, onvifDeviceInfoList));
		}
	}

	private class SetMonitoringAutoStyle extends Command {
		private int style;

		public SetMonitoringAutoStyle(int style) {
			super("PJSIP_set_monitoring_auto_style");
			this.style = style;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "SetMonitoringAutoStyle Starting...");
			getWrapper().PJSIP_set_monitoring_auto_style(style);
		}
	}

	private class EnableMotionDetect extends Command {
		private int enable;

		public EnableMotionDetect(int enable) {
			super("PJSIP_enable_motion_detect");
			this.enable = enable;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "EnableMotionDetect Starting...");
			getWrapper().PJSIP_enable_motion_detect(enable);
		}
	}

	private class GetLayoutStyle extends Command {
		/**
		 * Stays -1 until run() has stored the native layout style.
		 */
		private int result = -1;

		public GetLayoutStyle() {
			super("PJSIP_get_layout_style");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "GetLayoutStyle Starting...");
			result = getWrapper().PJSIP_get_layout_style();
		}
	}

	private class EnableIce extends Command {
		private int enable;

		public EnableIce(int enable) {
			super("PJSIP_enable_ice");
			this.enable = enable;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "EnableIce Starting...");
			getWrapper().PJSIP_enable_ice(enable);
		}
	}

	private class SetStunServer extends Command {
		private int count;
		private String url1;
		private String url2;
		private String url3;
		private String url4;
		private int ignore_failure;

		public SetStunServer(int count, String url1, String url2, String url3, String url4, int ignore_failure) {
			super("PJSIP_set_stun_svr");
			this.count = count;
			this.url1 = url1;
			this.url2 = url2;
			this.url3 = url3;
			this.url4 = url4;
			this.ignore_failure = ignore_failure;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "SetStunServer Starting...");
			getWrapper().PJSIP_set_stun_svr(count, url1, url2, url3, url4, ignore_failure);
		}
	}

	private class SetTurnServer extends Command {
		private int enabled;
		private String turn_svr;
		private String realm;
		private String username;
		private String password;
		private String nouce;
		private int conn_type;

		public SetTurnServer(int enabled,
							 String turn_svr,
							 String realm,
							 String username,
							 String password,
							 String nouce,
							 int conn_type) {
			super("PJSIP_set_turn_svr");
			this.enabled = enabled;
			this.turn_svr = turn_svr;
			this.realm = realm;
			this.username = username;
			this.password = password;
			this.nouce = nouce;
			this.conn_type = conn_type;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "SetTurnServer Starting...");
			getWrapper().PJSIP_set_turn_svr(enabled,
					turn_svr,
					realm,
					username,
					password,
					nouce,
					conn_type);
		}
	}

	private class SetEnableTurn extends Command {
		private int enable;

		public SetEnableTurn(int enable) {
			super("PJSIP_set_enable_turn");
			this.enable = enable;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "SetEnableTurn Starting...");
			getWrapper().PJSIP_set_enable_turn(enable);
		}
	}

	private class ResetRemoteMonitoringUser extends Command {
		public ResetRemoteMonitoringUser() {
			super("PJSIP_reset_remote_monitoring_user");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "ResetRemoteMonitoringUser Starting...");
			getWrapper().PJSIP_reset_remote_monitoring_user();
		}
	}

	private class AddRemoteMonitoringUser extends Command {
		private String url;

		public AddRemoteMonitoringUser(String url) {
			super("PJSIP_add_remote_monitoring_user");
			this.url = url;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "AddRemoteMonitoringUser Starting...");
			getWrapper().PJSIP_add_remote_monitoring_user(url);
		}
	}

	private class SetMonitoringCameraLayout extends Command {
		private int index;

		public SetMonitoringCameraLayout(int index) {
			super("PJSIP_add_rtsp_camera");
			this.index = index;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "SetMonitoringCameraLayout Starting...");
			getWrapper().PJSIP_set_monitoring_camera_layout(index);
		}
	}

	private class ResetRtspCamera extends Command {
		public ResetRtspCamera() {
			super("PJSIP_reset_rtsp_camera");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "ResetRtspCamera Starting...");
			getWrapper().PJSIP_reset_rtsp_camera();
			// The native camera list and the OnvifCameraUtil record are cleared together so the
			// two stay in step with each other.
			OnvifCameraUtil.clearOnvifCamera();
		}
	}

	private class AddRtspCamera extends Command {
		/**
		 * Holds the full device info string; the RTSP URL is taken out of it with
		 * OnvifCameraUtil.getRtspUrl each time it is needed.
		 */
		private final String info;

		public AddRtspCamera(String url) {
			super("PJSIP_add_rtsp_camera");
			this.info = url;
		}

		@Override
		public void run() {
			// If no RTSP URL can be taken from info, nothing is added to either the native layer
			// or OnvifCameraUtil.
			if (TextUtils.isEmpty(OnvifCameraUtil.getRtspUrl(info))) {
				LogUtil.i("[PBX]PBXService", "AddRtspCamera failed", "url parsing failed");
				return;
			}
			LogUtil.i("[PBX]PBXService", "AddRtspCamera", OnvifCameraUtil.getRtspUrl(info));
			getWrapper().PJSIP_add_rtsp_camera(OnvifCameraUtil.getRtspUrl(info));
			// The camera is recorded locally only after the native add call has returned, and the
			// full info string is stored rather than the bare URL.
			OnvifCameraUtil.addOnvifCamera(info);
		}
	}

	private class StopOnvifPreview extends Command {
		public StopOnvifPreview() {
			super("PJSIP_stop_onvif_preview");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StopOnvifPreview Starting...");
			getWrapper().PJSIP_stop_onvif_preview();
		}
	}

	private class StartOnvifPreview extends Command {
		private String url;
		/**
		 * Passed to the native preview without any type check; it is declared Object so that any
		 * surface type can be handed through.
		 */
		private Object surface;

		public StartOnvifPreview(String url, Object surface) {
			super("PJSIP_start_onvif_preview");
			this.url = url;
			this.surface = surface;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StartOnvifPreview Starting...");
			getWrapper().PJSIP_start_onvif_preview(url, surface);
		}
	}

	private class StopOnvif extends Command {
		public StopOnvif() {
			super("PJSIP_stop_onvif");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StopOnvif Starting...");
			getWrapper().PJSIP_stop_onvif();
		}
	}

	private class StartOnvif extends Command {
		public StartOnvif() {
			super("PJSIP_start_onvif");
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StartOnvif Starting...");
			getWrapper().PJSIP_start_onvif();
		}
	}

	private class StopOnvifVideoStream extends Command {
		private int call_id;

		public StopOnvifVideoStream(int call_id) {
			super("PJSIP_stop_onvif_video_stream");
			this.call_id = call_id;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StopOnvifVideoStream Starting...");
			getWrapper().PJSIP_stop_onvif_video_stream(call_id);
		}
	}

	private class StartOnvifVideoStream extends Command {
		private int call_id;
		private String url;

		public StartOnvifVideoStream(int call_id, String url) {
			super("PJSIP_start_onvif_video_stream");
			this.call_id = call_id;
			this.url = url;
		}

		@Override
		public void run() {
			LogUtil.i("[PBX]PBXService", "StartOnvifVideoStream Starting...");
			getWrapper().PJSIP_start_onvif_video_stream(call_id, url);
		}
	}
}
