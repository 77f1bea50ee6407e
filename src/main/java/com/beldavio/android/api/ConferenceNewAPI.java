/*
 * Wraps the app's conference REST calls. Most methods first check their inputs, then read the
 * current user's access token and build a Volley StringRequest that sends the token as a Bearer
 * header. The request is tagged and added to the shared queue from ConfApp, and the outcome
 * reaches the caller through a small listener interface. Input that fails the checks is reported
 * at once on the caller's thread, and no request is made. Callbacks turn transport errors into
 * null, false or a status code, and some responses are parsed by ConfUtils and written to the
 * local store through ConfDAO. The two doAction methods differ: they run a plain HTTP request
 * inline and return whether the status was 200.
 */
package com.beldavio.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.lanvazo.pbx.PBXService;
import com.lanvazo.pbx.api.EasiioURLs;
import com.beldavio.android.ConfApp;
import com.beldavio.android.conf.ConfDAO;
import com.beldavio.android.conf.ConfUtils;
import com.beldavio.android.conf.ConferenceBean;
import com.beldavio.android.conf.easiio.createconf.ConferenceMember;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Holds no state of its own. Every method is static, and each request keeps its arguments and
 * token in locals that the request's callbacks read later.
 */
public class ConferenceNewAPI {

	private static final String TAG = "[EASIIO_CONF]ConferenceNewAPI";
	/**
	 * Result codes passed to onGetConfDetailWithToken by getConferenceDetailWithToken. See that
	 * method for how each one is chosen.
	 */
	public static final int GET_DETAIL_SUCCESS = 0;
	public static final int GET_DETAIL_FAILED = 1;
	public static final int GET_DETAIL_OVERTIME = 2;
	public static final int GET_DETAIL_NOT_ALLOWED = 3;
	
	/**
	 * Receives the raw provision response body, or null when the request failed.
	 */
	public interface OnConferenceGetProvisionListener {
		public void onConferenceGetProvisionResponse(String response);
	}
	
	/**
	 * get conference provision
	 * @param context
	 * @param isVideoConf
	 * @param listener
	 */
	public static void getConferenceProvision(final Context context, boolean isVideoConf, final OnConferenceGetProvisionListener listener) {
		// The URL differs for video and audio conferences, chosen by isVideoConf, and no check is
		// made on it before queueing.
		String url = EasiioURLs.getConferenceProvisionUrl(isVideoConf);
		DevLog.d(TAG, "getConferenceProvision... url = "+url);
		// The token is read once, here, so the header carries the token held at enqueue time even
		// if the user's token changes before Volley sends the request.
		String accessToken = PBXService.getCurrentUserBean().access_token;
		// Volley calls onResponse only for a 2xx reply, and the body is handed on unparsed.
		StringRequest sr = new StringRequest(Method.GET, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "getConferenceProvision response : "+response);
				if(listener!=null) listener.onConferenceGetProvisionResponse(response);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DevLog.d(TAG, "getConferenceProvision error : "+error.getMessage());
				// Any failure, including timeouts and non-2xx statuses, reaches the listener as
				// null. A null argument is the only sign of failure.
				if(listener!=null) listener.onConferenceGetProvisionResponse(null);
			}
		}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Content-Type", "application/json");
				headers.put("Authorization", "Bearer "+accessToken);
				return headers;
			}
		};
		RequestQueue requestQueue = ConfApp.getQueue();
		// The tag lets other code cancel this request through the queue's cancelAll before it is
		// sent.
		sr.setTag(APIConstants.REQUES_TAG.CONFERENCE_GET_PROVISION_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * Receives the server's raw reply to the create call, or null if the bean was null or the
	 * request failed.
	 */
	public interface OnCreateNewConferenceListener {
		public void onCreateNewConferenceResponse(String response);
	}
	
	/**
	 * create a new conference
	 * @param bean
	 * @param listener
	 */
	public static void createNewConference(Context context, final ConferenceBean bean, final OnCreateNewConferenceListener listener) {
		DevLog.d(TAG, "createNewConference...");
		// A null bean short-circuits: the listener is called synchronously with null and nothing
		// is queued.
		if(bean==null) {
			if(listener!=null) listener.onCreateNewConferenceResponse(null);
			return;
		}
		String accessToken = PBXService.getCurrentUserBean().access_token;
		final String url = EasiioURLs.getConferenceUrl();
		DevLog.d(TAG, "createNewConference bean : "+bean.toString()+", url = "+url);
		StringRequest sr = new StringRequest(Method.POST, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "createNewConference response : "+response);
				if(listener!=null) listener.onCreateNewConferenceResponse(response);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DevLog.d(TAG, "createNewConference error : "+error.getMessage());
				if(listener!=null) listener.onCreateNewConferenceResponse(null);
			}
		}) {

			// Volley calls getParams when it builds the POST body and form-encodes the map, so
			// these keys are exactly what the server receives.
			protected Map<String, String> getParams() {
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("easiio_id", String.valueOf(bean.host_user_id));
				mapParams.put("conf_id", bean.conf_id);
				mapParams.put("conf_name", bean.conf_name);
				mapParams.put("server_conf_name", bean.server_conf_name);
				mapParams.put("host_access", bean.host_access);
				mapParams.put("guest_access", bean.guest_access);
				mapParams.put("dialin_number", bean.dialin_number);
				mapParams.put("group_uuid", bean.group_uuid);
				mapParams.put("type", bean.type);
				mapParams.put("password", bean.password);
				// Non-string fields are turned into text. has_video is sent as 1 or 0 rather than
				// true or false, so a video conference gives has_video=1.
				mapParams.put("recurring", String.valueOf(bean.recurring));
				mapParams.put("has_video", String.valueOf(bean.is_video_conf ? 1 : 0));
				// keep the conference password out of the log
				Map<String, String> logParams = new HashMap<String, String>(mapParams);
				// Only the logged copy is masked. mapParams keeps the real password, and that map
				// is the one returned for the request body.
				logParams.put("password", "***");
				DevLog.d(TAG, "getParams : "+logParams.toString());
				return mapParams;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				// Unlike the provision call, no Content-Type is set here, so Volley's default form
				// content type for the params body applies.
				headers.put("Authorization", "Bearer "+accessToken);
				return headers;
			}
		};
		RequestQueue requestQueue = ConfApp.getQueue();
		sr.setTag(APIConstants.REQUES_TAG.CONFERENCE_CREATE_NEW_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * Receives true when the server answered with a 2xx status. The body is not inspected.
	 */
	public interface OnDeleteConferenceListener {
		public void onDeleteConferenceResponse(boolean success);
	}
	
	/**
	 * delete a conference
	 * @param groupUCID
	 */
	public static void deleteConference(Context context, final String groupUCID, final OnDeleteConferenceListener listener) {
		DevLog.d(TAG, "deleteConference...groupUUID = "+groupUCID);
		// TextUtils.isEmpty covers both null and "", so either one reports false without a
		// request.
		if(TextUtils.isEmpty(groupUCID)) {
			if(listener!=null) listener.onDeleteConferenceResponse(false);
			return;
		}
		String accessToken = PBXService.getCurrentUserBean().access_token;
		StringRequest sr = new StringRequest(Method.POST, EasiioURLs.getDeleteConferenceUrl(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "deleteConference response : "+response);
				// Success means only that Volley delivered a 2xx response. The body is logged but
				// not checked.
				if(listener!=null) listener.onDeleteConferenceResponse(true);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DevLog.d(TAG, "deleteConference error : "+error.getMessage());
				if(listener!=null) listener.onDeleteConferenceResponse(false);
			}
		}) {
			protected Map<String, String> getParams() {
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("group_uuid", groupUCID);
				DevLog.d(TAG, "getParams : "+mapParams.toString());
				return mapParams;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				return headers;
			}
		};
		RequestQueue requestQueue = ConfApp.getQueue();
		sr.setTag(APIConstants.REQUES_TAG.CONFERENCE_DELETE_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * Receives true only for a 2xx reply, and false for a null bean or any request error.
	 */
	public interface OnUpdateConferenceListener {
		public void onUpdateConferenceResponse(boolean success);
	}
	
	/**
	 * update conference info
	 * @param bean
	 */
	public static void updateConference(Context context, final ConferenceBean bean, final OnUpdateConferenceListener listener) {
		DevLog.d(TAG, "updateConference...");
		// A null bean reports false synchronously and queues nothing.
		if(bean==null) {
			if(listener!=null) listener.onUpdateConferenceResponse(false);
			return;
		}
		DevLog.d(TAG, "updateConference bean : "+bean.toString());
		String accessToken = PBXService.getCurrentUserBean().access_token;
		StringRequest sr = new StringRequest(Method.POST, EasiioURLs.getUpdateConferenceUrl(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "updateConference response : "+response);
				if(listener!=null) listener.onUpdateConferenceResponse(true);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DevLog.d(TAG, "updateConference error : "+error.getMessage());
				if(listener!=null) listener.onUpdateConferenceResponse(false);
			}
		}) {

			// Sends the same fields as createNewConference except has_video, which the update
			// request never sends.
			protected Map<String, String> getParams() {
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("easiio_id", String.valueOf(bean.host_user_id));
				mapParams.put("conf_id", bean.conf_id);
				mapParams.put("conf_name", bean.conf_name);
				mapParams.put("server_conf_name", bean.server_conf_name);
				mapParams.put("host_access", bean.host_access);
				mapParams.put("guest_access", bean.guest_access);
				mapParams.put("dialin_number", bean.dialin_number);
				mapParams.put("group_uuid", bean.group_uuid);
				mapParams.put("type", bean.type);
				mapParams.put("password", bean.password);
				mapParams.put("recurring", String.valueOf(bean.recurring));
				// keep the conference password out of the log
				Map<String, String> logParams = new HashMap<String, String>(mapParams);
				logParams.put("password", "***");
				DevLog.d(TAG, "getParams : "+logParams.toString());
				return mapParams;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				return headers;
			}
		};
		RequestQueue requestQueue = ConfApp.getQueue();
		sr.setTag(APIConstants.REQUES_TAG.CONFERENCE_UPDATE_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * Receives true only when the add request got a 2xx reply.
	 */
	public interface OnAddConferenceMemberListener {
		public void onAddConferenceMemberResponse(boolean success);
	}
	
	/**
	 * add a single member to conference by member`s easiio id
	 * @param groupUUID
	 * @param easiioId
	 */
	public static void addSingleConferenceMember(Context context, final String groupUUID, final String easiioId, 
			final String display_name, final String phone_number, final String email, final OnAddConferenceMemberListener listener) {
		DevLog.d(TAG, "addConferenceMember groupUUID : "+groupUUID+", easiioId = "+easiioId);
		// Both the group id and the member id are required. Display name, phone and email are
		// optional.
		if(TextUtils.isEmpty(groupUUID) || TextUtils.isEmpty(easiioId)) {
			if(listener!=null) listener.onAddConferenceMemberResponse(false);
			return;
		}
		String accessToken = PBXService.getCurrentUserBean().access_token;
		StringRequest sr = new StringRequest(Method.POST, EasiioURLs.getAddConferenceMemberUrl(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "addConferenceMember response : "+response);
				if(listener!=null) listener.onAddConferenceMemberResponse(true);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DevLog.d(TAG, "addConferenceMember error : "+error.getMessage());
				if(listener!=null) listener.onAddConferenceMemberResponse(false);
			}
		}) {
			protected Map<String, String> getParams() {
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("group_uuid", groupUUID);
				mapParams.put("easiio_id", easiioId);
				// Optional fields are normalised to "", so the form body never carries a null
				// value. For example, a null email is sent as an empty email field.
				mapParams.put("display_name", TextUtils.isEmpty(display_name) ? "" : display_name);
				mapParams.put("phone_number", TextUtils.isEmpty(phone_number) ? "" : phone_number);
				mapParams.put("email", TextUtils.isEmpty(email) ? "" : email);
				DevLog.d(TAG, "addNewConferenceMember getParams : "+mapParams.toString());
				return mapParams;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				return headers;
			}
		};
		RequestQueue requestQueue = ConfApp.getQueue();
		sr.setTag(APIConstants.REQUES_TAG.CONFERENCE_ADD_NEW_MEMBER_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * Receives true only when the removal request got a 2xx reply.
	 */
	public interface OnConferenceDeleteMemberListener {
		public void onConferenceDeleteMemberResponse(boolean success);
	}
	
	/**
	 *删除单个成员.
	 * @param groupUUID
	 * @param easiioId
	 * @param listener
	 */
	public static void deleteSingleConferenceMember(Context context, final String groupUUID, final String easiioId, final OnConferenceDeleteMemberListener listener) {
		DevLog.d(TAG, "deleteSingleConferenceMember groupUUID : "+groupUUID+", easiioId = "+easiioId);
		// An empty group or member id reports false at once, with no request.
		if(TextUtils.isEmpty(groupUUID) || TextUtils.isEmpty(easiioId)) {
			if(listener!=null) listener.onConferenceDeleteMemberResponse(false);
			return;
		}
		String accessToken = PBXService.getCurrentUserBean().access_token;
		StringRequest sr = new StringRequest(Method.POST, EasiioURLs.getDeleteConferenceMemberUrl(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "deleteSingleConferenceMember response : "+response);
				if(listener!=null) listener.onConferenceDeleteMemberResponse(true);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DevLog.d(TAG, "deleteSingleConferenceMember error : "+error.getMessage());
				if(listener!=null) listener.onConferenceDeleteMemberResponse(false);
			}
		}) {
			// Only the group id and member id identify the member to remove. No name or contact
			// fields are sent.
			protected Map<String, String> getParams() {
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("group_uuid", groupUUID);
				mapParams.put("easiio_id", easiioId);
				DevLog.d(TAG, "deleteSingleConferenceMember getParams : "+mapParams.toString());
				return mapParams;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				return headers;
			}
		};
		RequestQueue requestQueue = ConfApp.getQueue();
		sr.setTag(APIConstants.REQUES_TAG.CONFERENCE_DELETE_MEMBER_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * add conference members
	 * @param listener
	 */
	public static void addConferenceMembers(Context context, final String groupUUID, final List<ConferenceMember> member_list, final IResponseListener2 listener) {
		DevLog.d(TAG, "addConferenceMembers groupUUID = "+groupUUID);
		if(TextUtils.isEmpty(groupUUID)) {
			// IResponseListener2 is given the outcome flag first. -1 and null are passed on every
			// path, so only the boolean carries the result.
			if(listener!=null) listener.onResponseResult(false, -1, null);
			return;
		}
		String accessToken = PBXService.getCurrentUserBean().access_token;
		// The member list is serialised once, before the request is queued, so later changes to
		// member_list do not alter what is sent. The whole list travels as a single form field
		// named data.
		final String data = ConfUtils.getConferenceMembersData(groupUUID, member_list);
		StringRequest sr = new StringRequest(Method.POST, EasiioURLs.getAddConferenceMembersUrl(), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "addConferenceMembers response : "+response);
				if(listener!=null) listener.onResponseResult(true, -1, null);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DevLog.d(TAG, "addConferenceMembers error : "+error.getMessage());
				if(listener!=null) listener.onResponseResult(false, -1, null);
			}
		}) {
			protected Map<String, String> getParams() {
				Map<String, String> mapParams = new HashMap<String, String>();
				mapParams.put("data", data);
				DevLog.d(TAG, "addConferenceMembers getParams : "+mapParams.toString());
				return mapParams;
			}

			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				return headers;
			}
		};
		RequestQueue requestQueue = ConfApp.getQueue();
		sr.setTag(APIConstants.REQUES_TAG.CONFERENCE_ADD_NEW_MEMBERS_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * get online members of a conference
	 * @param serverConfName
	 * @param listener
	 */
	public static void getConferenceOnlineMemberWithToken(final Context context, final String groupUUID, final String serverConfName, final OnGetConfDetailWithTokenListener listener) {
		DevLog.d(TAG, "getConferenceOnlineMemberWithToken serverConfName = "+serverConfName);
		if(TextUtils.isEmpty(serverConfName)) {
			// The empty-name case and every failure both reach onGetConfOnlineMember with null.
			// This method never calls onGetConfDetailWithToken.
			if(listener!=null) listener.onGetConfOnlineMember(null);
			return;
		}
		RequestQueue requestQueue = ConfApp.getQueue();
		try {
			// Asks the queue to cancel requests under the tag that getConferenceDetailWithToken
			// also uses, before a new one is queued. Any exception from that call is caught and
			// ignored, so the fetch still goes ahead.
			requestQueue.cancelAll(Integer.valueOf(APIConstants.REQUES_TAG.GET_CONFERENCE_DETAIL_TAG));
		} catch(Exception e){}
		String accessToken = PBXService.getCurrentUserBean().access_token;
		StringRequest sr = new StringRequest(Method.GET, EasiioURLs.conferenceUrl(serverConfName), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "getConferenceOnlineMemberWithToken response : "+response);
				// ConfUtils parses the conference detail body and returns the online members. An
				// empty list is folded into null below, so listeners see either a non-empty list
				// or null.
				List<String> onlineMemberList = ConfUtils.parseConfDetailAndGetOnlineMember(context, serverConfName, groupUUID, response);
				if(onlineMemberList!=null && onlineMemberList.size()>0) {
					if(listener!=null) listener.onGetConfOnlineMember(onlineMemberList);
				} else {
					if(listener!=null) listener.onGetConfOnlineMember(null);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Errors here go to MarketLog rather than DevLog, and the listener still receives
				// null.
				MarketLog.e(TAG, "getConferenceOnlineMemberWithToken error : "+error.getMessage());
				if(listener!=null) listener.onGetConfOnlineMember(null);
			}
		}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				// Only the header names are logged, so the token itself stays out of the log.
				DevLog.d(TAG, "getConferenceOnlineMemberWithToken getHeaders : "+headers.keySet().toString());
				return headers;
			}
		};
		sr.setTag(APIConstants.REQUES_TAG.GET_CONFERENCE_DETAIL_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * Receives true only when the conference and its members were written locally.
	 */
	public interface OnConferenceSyncResponseListener {
		public void onConferenceSyncResponse(boolean sync);
	}
	
	/**
	 * sync conference info/member to local db
	 * @param group_uuid
	 */
	public static void syncConferenceInfoAndMember(final Context context, final String group_uuid, final OnConferenceSyncResponseListener listener) {
		// Short form: needUpdateTime defaults to true and is_group_chat to false.
		syncConferenceInfoAndMember(context, true, false, group_uuid, listener);
	}
	
	public static void syncConferenceInfoAndMember(final Context context, final boolean needUpdateTime, final boolean is_group_chat, final String group_uuid, final OnConferenceSyncResponseListener listener) {
		// Passes no online list, so the member-state update step in the full method is skipped.
		syncConferenceInfoAndMember(context, needUpdateTime, is_group_chat, group_uuid, null, listener);
	}
	
	/**
	 * sync conference info/member to local db
	 * @param context
	 * @param needUpdateTime
	 * @param group_uuid
	 * @param listener
	 */
	public static void syncConferenceInfoAndMember(final Context context, final boolean needUpdateTime, 
			final boolean is_group_chat, final String group_uuid, final List<String> onlineMemberList, final OnConferenceSyncResponseListener listener) {
		DevLog.d(TAG, "syncConferenceInfoAndMember...");
		// An empty group id reports false at once, with no request.
		if(TextUtils.isEmpty(group_uuid)) {
			if(listener!=null) listener.onConferenceSyncResponse(false);
			return;
		}
		String accessToken = PBXService.getCurrentUserBean().access_token;
		// The URL is the conference base URL plus the group id and a trailing /0. For example,
		// group abc gives the base URL followed by /abc/0.
		final String url = EasiioURLs.getConferenceUrl()+"/"+group_uuid+"/0";
		DevLog.d(TAG, "syncConferenceInfoAndMember group_uuid : "+group_uuid+", url = "+url);
		StringRequest sr = new StringRequest(Method.GET, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "syncConferenceInfoAndMember response : "+response);
				// Records whether the listener has already been called. An exception thrown later
				// in this block cannot then produce a second, contradictory false callback. This
				// covers an exception from the listener itself or from the member-state update.
				boolean notified = false;
				try {
					ConferenceBean bean = ConfUtils.getConferenceBeanByJson(context, response);
					// A conference with no members is treated as a failed sync and nothing is
					// saved. For example, a reply whose member_list is empty gives false.
					if(bean!=null && bean.member_list!=null && bean.member_list.size()>0) {
						// Members are written before the conference row. If saving the members
						// throws, the conference is not saved and the catch block reports false.
						ConfDAO.saveConferenceMemberList(context, group_uuid, bean.member_list);
						ConfDAO.saveConference(context, bean);
						notified = true;
						// The listener hears true before online states are applied. Code that
						// reads member states inside this callback can still see the earlier
						// states.
						if(listener!=null) listener.onConferenceSyncResponse(true);
						if(onlineMemberList!=null && onlineMemberList.size()>0) {
							// Runs only when a non-empty online list was passed, after both saves
							// above.
							ConfDAO.updateConfMemberState(context, group_uuid, onlineMemberList);
						}
					} else {
						notified = true;
						if(listener!=null) listener.onConferenceSyncResponse(false);
					}
				} catch(Exception e) {
					MarketLog.e(TAG, "syncConferenceInfoAndMember(): ", e);
					// The guard keeps a listener that already received true or false from being
					// called again.
					if(!notified && listener!=null) listener.onConferenceSyncResponse(false);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DevLog.d(TAG, "syncConferenceInfoAndMember error : "+error.getMessage());
				// Network or status errors report false, and the local store is left as it was.
				if(listener!=null) listener.onConferenceSyncResponse(false);
			}
		}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				return headers;
			}
		};
		RequestQueue requestQueue = ConfApp.getQueue();
		sr.setTag(APIConstants.REQUES_TAG.CONFERENCE_SYNC_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * Sends the action as one form pair to the conference URL through APIUtils and gets the reply
	 * on the calling thread before returning. It returns true only for status 200, so any other
	 * code, a null response or an IOException gives false.
	 */
	public static final boolean doActionForConference(Context context, String serverConfName, String action) {
    	if(TextUtils.isEmpty(serverConfName) || TextUtils.isEmpty(action)) { 
    		DevLog.e(TAG, "doActionForConference : server conf name or action is null.");
    		return false;
    	}
    	String url = EasiioURLs.conferenceUrl(serverConfName);
    	String accessToken = PBXService.getCurrentUserBean().access_token;
    	// The token value is not printed. Only the word accessToken appears in the message.
    	DevLog.i(TAG, "doActionForConference : serverConfName = "+serverConfName+", action = "+action+", url = "+url+", accessToken");
    	try {
    		List<NameValuePair> namevaluepairs = new ArrayList<NameValuePair>();
			namevaluepairs.add( new BasicNameValuePair("action", action) );
			HttpResponse httpResponse = APIUtils.executeHttpRequestWithToken(namevaluepairs, url, accessToken);
			if ( httpResponse != null ) {
				// The body is read only for logging. The outcome depends on the status code alone.
				String body = EntityUtils.toString(httpResponse.getEntity());
				DevLog.i(TAG, "doActionForConference():"+"statusLine:"+String.valueOf(httpResponse.getStatusLine())+", Body: "+body);
				int http_error = httpResponse.getStatusLine().getStatusCode();
				// An exact 200 is required. For example, a 201 or 204 reply returns false even
				// though both are success codes.
				if ( http_error == 200 ) return true;
			}
		} catch (IOException e) {
			MarketLog.e(TAG, "doActionForConference(): " , e);
		}
    	return false;
    }
	
	/**
	 * Same flow as doActionForConference, but aimed at one member's URL. All three strings must be
	 * non-empty.
	 */
	public static final boolean doActionForConferenceMember(Context context, String serverConfName, String member, String action) {
    	if(TextUtils.isEmpty(serverConfName) || TextUtils.isEmpty(action) || TextUtils.isEmpty(member)) { 
    		DevLog.e(TAG, "doActionForConferenceMember : server conf name or action or member is null.");
    		return false;
    	}
    	String url = EasiioURLs.conferenceMemberUrl(serverConfName, member);
    	
    	String accessToken = PBXService.getCurrentUserBean().access_token;
    	DevLog.i(TAG, "doActionForConferenceMember : serverConfName = "+serverConfName+", member = "+member+", action = "+action+", url = "+url+", accessToken");
    	try {
    		List<NameValuePair> namevaluepairs = new ArrayList<NameValuePair>();
			namevaluepairs.add( new BasicNameValuePair("action", action) );
			// Runs on the calling thread and returns the raw response, or null, which falls
			// through to false.
			HttpResponse httpResponse = APIUtils.executeHttpRequestWithToken(namevaluepairs, url, accessToken);
			if ( httpResponse != null ) {
				String body = EntityUtils.toString(httpResponse.getEntity());
				DevLog.i(TAG, "doActionForConferenceMember():"+"statusLine:"+String.valueOf(httpResponse.getStatusLine())+", Body: "+body);
				int http_error = httpResponse.getStatusLine().getStatusCode();
				// Only status 200 counts as success. Every other code returns false.
				if ( http_error == 200 ) return true;
			}
		} catch (IOException e) {
			MarketLog.e(TAG, "doActionForConferenceMember(): " , e);
		}
		return false;
    }
	
	/**
	 * Receives true only when the DELETE got a 2xx reply.
	 */
	public interface OnDeleteConferenceWithTokenListener {
		public void onDeleteConferenceWithToken(boolean success);
	}
	
	/**
	 * Removes a conference by sending HTTP DELETE, with no body, to the URL built from confName.
	 */
	public static void deleteConferenceWithToken(Context context, String confName, final OnDeleteConferenceWithTokenListener listener) {
		DevLog.d(TAG, "deleteConferenceWithToken...confName = "+confName);
		if(TextUtils.isEmpty(confName)) {
			// An empty name reports false synchronously, with no request.
			if(listener!=null) listener.onDeleteConferenceWithToken(false);
			return;
		}
		final String url = EasiioURLs.conferenceUrl(confName);
		DevLog.d(TAG, "deleteConferenceWithToken confName : "+confName+", url : "+url);
		RequestQueue requestQueue = ConfApp.getQueue();
		String accessToken = PBXService.getCurrentUserBean().access_token;
		StringRequest sr = new StringRequest(Method.DELETE, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "deleteConferenceWithToken response : "+response);
				if(listener!=null) listener.onDeleteConferenceWithToken(true);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DevLog.d(TAG, "deleteConferenceWithToken error : "+error.getMessage());
				if(listener!=null) listener.onDeleteConferenceWithToken(false);
			}
		}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				return headers;
			}
		};
		sr.setTag(APIConstants.REQUES_TAG.DELETE_CONFERENCE_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * Receives true only when the member DELETE got a 2xx reply.
	 */
	public interface OnDeleteConferenceMemberListener {
		public void onDeleteConferenceMember(boolean success);
	}
	
	/**
	 * targetNumber is used as the member part of the URL, and both it and confName must be
	 * non-empty.
	 */
	public static void deleteConferenceMemberWithToken(final Context context, final String confName, final String targetNumber, final OnDeleteConferenceMemberListener listener) {
		DevLog.d(TAG, "deleteConferenceMember...confName = "+confName+", targetNumber = "+targetNumber);
		if(TextUtils.isEmpty(confName) || TextUtils.isEmpty(targetNumber)) {
			if(listener!=null) listener.onDeleteConferenceMember(false);
			return;
		}
		final String url = EasiioURLs.conferenceMemberUrl(confName, targetNumber);
		DevLog.d(TAG, "deleteConferenceMember confName : "+confName+", targetNumber = "+targetNumber+", url = "+url);
		RequestQueue requestQueue = ConfApp.getQueue();
		String accessToken = PBXService.getCurrentUserBean().access_token;
		// The DELETE carries no params, so the URL alone identifies the member.
		StringRequest sr = new StringRequest(Method.DELETE, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "deleteConferenceMember response : "+response);
				if(listener!=null) listener.onDeleteConferenceMember(true);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DevLog.d(TAG, "deleteConferenceMember error : "+error.getMessage());
				if(listener!=null) listener.onDeleteConferenceMember(false);
			}
		}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				return headers;
			}
		};
		sr.setTag(APIConstants.REQUES_TAG.DELETE_CONFERENCE_MEMBER_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * Shared by two methods. The online-member fetch calls only onGetConfOnlineMember, and the
	 * detail fetch calls only onGetConfDetailWithToken, so implementers must provide both.
	 */
	public interface OnGetConfDetailWithTokenListener {
		public void onGetConfOnlineMember(List<String> onlineMemberList);
		public void onGetConfDetailWithToken(int _code);
	}
	
	/**
	 * Receives whether the member has video. Request failures arrive as false too.
	 */
	public interface OnConferenceMemberIsVideoListener {
		public void hasVideo(boolean hasVideo);
	}

	/**
	 * Unlike most calls here, the arguments go into the URL without an emptiness check.
	 */
	public static void isMemberHasVideo(final Context context, String server_conf_name, String member, final OnConferenceMemberIsVideoListener listener) {
		final String url = EasiioURLs.conferenceMemberUrl(server_conf_name, member);
		DevLog.d(TAG, "isMemberHasVideo... url = "+url);
		String accessToken = PBXService.getCurrentUserBean().access_token;
		StringRequest sr = new StringRequest(Method.GET, url, new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "isMemberHasVideo response : "+response);
				// ConfUtils decides from the member detail body whether video is on.
				boolean hasVideo = ConfUtils.getJsonToIsVideo(context, response);
				if(listener!=null) listener.hasVideo(hasVideo);
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				DevLog.d(TAG, "isMemberHasVideo error : "+error.getMessage());
				// A failed request and a no-video answer both reach the listener as false.
				if(listener!=null) listener.hasVideo(false);
			}
		}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				return headers;
			}
		};
		RequestQueue requestQueue = ConfApp.getQueue();
		sr.setTag(APIConstants.REQUES_TAG.CONFERENCE_GET_IS_VIDEO_TAG);
		requestQueue.add(sr);
	}
	
	/**
	 * Writes online states to the local store and reports a GET_DETAIL_* code. Unlike the
	 * online-member fetch, it does not cancel earlier requests under the same tag.
	 */
	public static void getConferenceDetailWithToken(final Context context, final String groupUUID, final String serverConfName, final OnGetConfDetailWithTokenListener listener) {
		DevLog.d(TAG, "getConferenceDetail serverConfName = "+serverConfName);
		if(TextUtils.isEmpty(serverConfName)) {
			// An empty server name gives GET_DETAIL_FAILED synchronously, with no request.
			if(listener!=null) listener.onGetConfDetailWithToken(GET_DETAIL_FAILED);
			return;
		}
		RequestQueue requestQueue = ConfApp.getQueue();
		String accessToken = PBXService.getCurrentUserBean().access_token;
		StringRequest sr = new StringRequest(Method.GET, EasiioURLs.conferenceUrl(serverConfName), new Listener<String>() {
			@Override
			public void onResponse(String response) {
				DevLog.d(TAG, "getConferenceDetail response : "+response);
				List<String> onlineMemberList = ConfUtils.parseConfDetailAndGetOnlineMember(context, serverConfName, groupUUID, response);
				// Success needs both a non-empty online list and a true result from the store
				// update. For example, a reply with no online members yields GET_DETAIL_FAILED
				// without touching the store.
				if(onlineMemberList!=null && onlineMemberList.size()>0) {
					boolean doSuccess = ConfDAO.updateConfMemberState(context, groupUUID, onlineMemberList);
					if(listener!=null) listener.onGetConfDetailWithToken(doSuccess ? GET_DETAIL_SUCCESS : GET_DETAIL_FAILED);
				} else {
					if(listener!=null) listener.onGetConfDetailWithToken(GET_DETAIL_FAILED);
				}
			}
		}, new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// networkResponse is null when no HTTP reply arrived, so it is checked before
				// statusCode is read.
				MarketLog.e(TAG, "getConferenceDetail error : "+error.getLocalizedMessage()+", StatusCode = "+(error.networkResponse!=null ? error.networkResponse.statusCode : ""));
				// Only a 405 reply maps to GET_DETAIL_NOT_ALLOWED. Every other error maps to
				// GET_DETAIL_OVERTIME, including a timeout with no networkResponse, so a 500 reply
				// also gives GET_DETAIL_OVERTIME.
				if(error.networkResponse!=null && error.networkResponse.statusCode==405) {
					if(listener!=null) listener.onGetConfDetailWithToken(GET_DETAIL_NOT_ALLOWED);
				} else {
					if(listener!=null) listener.onGetConfDetailWithToken(GET_DETAIL_OVERTIME);
				}
			}
		}) {
			public Map<String, String> getHeaders() throws AuthFailureError {
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", "Bearer "+accessToken);
				// Only the header names are logged, so the token stays out of the log.
				DevLog.d(TAG, "getConferenceDetail getHeaders : "+headers.keySet().toString());
				return headers;
			}
		};
		// This tag is the one the online-member fetch cancels, so a later call to that method can
		// drop a queued detail request.
		sr.setTag(APIConstants.REQUES_TAG.GET_CONFERENCE_DETAIL_TAG);
		requestQueue.add(sr);
	}
	
}
