package com.beldavio.android.conf;

import android.content.Context;
import android.text.TextUtils;

import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;

import java.util.List;

/**
 * Builds XML request strings by plain concatenation. Values other than the subject and attendee
 * are appended verbatim, so they must not contain XML markup characters.
 */
public class ConfXMLUtils {
	private static final String TAG = "[BELDAVIO]ConfXMLUtils";
	
	/**
	 * Escape XML markup characters in a value placed in element text or a quoted attribute.
	 */
	private static String escapeXml(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	/**
	 * Hide the account password of a request before it is logged.
	 */
	private static String maskPassword(String request, String password) {
		// With no password there is nothing to hide, and the request is returned unchanged.
		if(TextUtils.isEmpty(password)) {
			return request;
		}
		// Only the exact element written by the builders is masked. For example,
		// "<password>abc</password>" becomes "<password>***</password>". Any change to how the
		// password tag is written must be mirrored here.
		return request.replace("<password>" + password + "</password>", "<password>***</password>");
	}
	
	/**
	 * Create conference for the input parameter.
	 * @param context			context
	 * @param account		conference system account.
	 * @param password		conference system account's password.
	 * @param memberList  	conference member list.
	 * @param attribute    	conference attribute.
	 * @return conference request XML string.
	 */
	public static String createConf(Context context, String account, String password, List<ConfMember> memberList, ConfAttribute attribute) {
		// Validation failures return null. The password is not checked, and a null password is
		// appended as the text "null".
		if(TextUtils.isEmpty(account)) {
			MarketLog.e(TAG, "createConf account is null.");
			return null;
		}
		
		if(memberList == null || memberList.size() <= 0) {
			MarketLog.e(TAG, "createConf member list is null.");
			return null;
		}
		
		if(attribute == null) {
			MarketLog.e(TAG, "createConf conference attribute list is null.");
			return null;
		}
		
		DevLog.d(TAG, "createConf conf attribute: " + attribute.toString());
		
		StringBuilder requestBuilder = new StringBuilder();
		
		String numberlist = "";
		// No separator is added between members; any delimiter comes from toConfMemberString.
		for(ConfMember member : memberList) {
			numberlist += member.toConfMemberString();
		}
		DevLog.d(TAG, "createConf numberlist = " + numberlist);
    	
    	requestBuilder.append("<root>");
    	requestBuilder.append("<cmd>").append("CreateConf").append("</cmd>");
    	requestBuilder.append("<account>").append(account).append("</account>");
    	requestBuilder.append("<password>").append(password).append("</password>");
    	requestBuilder.append("<numberlist>").append(numberlist).append("</numberlist>");
    	
    	// Attribute fields are written as quoted XML attributes, in the order subject, type, size,
    	// time.
    	requestBuilder.append("<conf-attribute subject=\"").append(escapeXml(attribute.subject)).append("\" type=\"")
    		.append(attribute.type)
    		.append("\" size=\"")
    		.append(attribute.size)
    		.append("\" time=\"")
    		.append(attribute.time)
    		.append("\"/>");
    	
    	requestBuilder.append("</root>");
    	
    	// Only the logged copy is masked. The returned request still carries the real password.
    	MarketLog.w(TAG, "createConf request xml string :\n" + maskPassword(requestBuilder.toString(), password));
		return requestBuilder.toString();
	}
	
	/**
	 * Add attendees to a conference.
	 * @param context			context
	 * @param account		conference system account.
	 * @param password		conference system account's password.
	 * @param memberList  	conference member list.
	 * @param confId    	conference Id。
	 * @return conference request XML string.
	 */
	public static String addAttendee(Context context, String account, String password, List<ConfMember> memberList, String confId) {
		// The context parameter is not read by any of these builders.
		DevLog.d(TAG, "addAttendee... account = " + account);
		if(TextUtils.isEmpty(account)) {
			MarketLog.e(TAG, "addAttendee account is null.");
			return null;
		}
		
		if(memberList == null || memberList.size() <= 0) {
			MarketLog.e(TAG, "addAttendee member list is null.");
			return null;
		}
		
		if(TextUtils.isEmpty(confId)) {
			MarketLog.e(TAG, "addAttendee confId is null.");
			return null;
		}
		
		StringBuilder requestBuilder = new StringBuilder();
		
		String numberlist = "";
		for(ConfMember member : memberList) {
			numberlist += member.toConfMemberString();
		}
		DevLog.d(TAG, "addAttendee numberlist = " + numberlist);
    	
    	requestBuilder.append("<root>");
    	requestBuilder.append("<cmd>").append("AddAttendee").append("</cmd>");
    	requestBuilder.append("<account>").append(account).append("</account>");
    	requestBuilder.append("<password>").append(password).append("</password>");
    	requestBuilder.append("<numberlist>").append(numberlist).append("</numberlist>");
    	
    	requestBuilder.append("<id>").append(confId).append("</id>");
    	
    	requestBuilder.append("</root>");
    	
    	MarketLog.w(TAG, "addAttendee request xml string :\n" + maskPassword(requestBuilder.toString(), password));
		return requestBuilder.toString();
	}
	
	/**
	 * Kick conference member with conference system account.
	 * @param context			context
	 * @param account		conference system account.
	 * @param password		conference system account's password.
	 * @param attendee  	phone number of conference member.
	 * @param confId    	conference Id。
	 * @return conference request XML string.
	 */
	public static String kickAttendee(Context context, String account, String password, String attendee, String confId) {
		DevLog.d(TAG, "kickAttendee... account = " + account);
		if(TextUtils.isEmpty(account)) {
			MarketLog.e(TAG, "kickAttendee account is null.");
			return null;
		}
		
		if(TextUtils.isEmpty(attendee)) {
			MarketLog.e(TAG, "kickAttendee attendee is null.");
			return null;
		}
		
		if(TextUtils.isEmpty(confId)) {
			MarketLog.e(TAG, "kickAttendee confId is null.");
			return null;
		}
		
		StringBuilder requestBuilder = new StringBuilder();
		
		requestBuilder.append("<root>");
    	requestBuilder.append("<cmd>").append("KickAttendee").append("</cmd>");
    	requestBuilder.append("<account>").append(account).append("</account>");
    	requestBuilder.append("<password>").append(password).append("</password>");
    	requestBuilder.append("<attendee>").append(escapeXml(attendee)).append("</attendee>");
    	requestBuilder.append("<id>").append(confId).append("</id>");
    	requestBuilder.append("</root>");
    	
    	MarketLog.w(TAG, "kickAttendee request xml string :\n" + maskPassword(requestBuilder.toString(), password));
		return requestBuilder.toString();
	}
	
	/**
	 * Close conference  with conference system account.
	 * @param context			context
	 * @param account		conference system account.
	 * @param password		conference system account's password.
	 * @param confId    	conference Id。
	 * @return conference request XML string.
	 */
	public static String closeConf(Context context, String account, String password, String confId) {
		DevLog.d(TAG, "closeConf... account = " + account);
		if(TextUtils.isEmpty(account)) {
			MarketLog.e(TAG, "closeConf account is null.");
			return null;
		}
		
		if(TextUtils.isEmpty(confId)) {
			MarketLog.e(TAG, "closeConf confId is null.");
			return null;
		}
		
		StringBuilder requestBuilder = new StringBuilder();
		
		requestBuilder.append("<root>");
    	requestBuilder.append("<cmd>").append("CloseConf").append("</cmd>");
    	requestBuilder.append("<account>").append(account).append("</account>");
    	requestBuilder.append("<password>").append(password).append("</password>");
    	
    	requestBuilder.append("<id>").append(confId).append("</id>");
    	
    	requestBuilder.append("</root>");
    	
    	MarketLog.w(TAG, "closeConf request xml string :\n" + maskPassword(requestBuilder.toString(), password));
		return requestBuilder.toString();
	}
	
	/**
	 * Mod conference memeber speak right  with conference system account.
	 * @param context			context
	 * @param account		conference system account.
	 * @param password		conference system account's password.
	 * @param confId    	conference Id。
	 * @param attendee  	phone number of conference member.
	 * @param right    		speak right.
	 * @return conference request XML string.
	 */
	public static String modSpeak(Context context, String account, String password, String confId, String attendee, int right) {
		DevLog.d(TAG, "modSpeak... account = " + account);
		if(TextUtils.isEmpty(account)) {
			MarketLog.e(TAG, "modSpeak account is null.");
			return null;
		}
		
		// The attendee is not checked here, unlike in kickAttendee, so an empty one is written as
		// num="".
		if(TextUtils.isEmpty(confId)) {
			MarketLog.e(TAG, "modSpeak confId is null.");
			return null;
		}
		
		StringBuilder requestBuilder = new StringBuilder();
		
		requestBuilder.append("<root>");
    	requestBuilder.append("<cmd>").append("ModSpeak").append("</cmd>");
    	// In ModSpeak, <id> comes before the account, which differs from the other commands.
    	requestBuilder.append("<id>").append(confId).append("</id>");
    	requestBuilder.append("<account>").append(account).append("</account>");
    	requestBuilder.append("<password>").append(password).append("</password>");
    	
    	// The right is written as its decimal int value.
    	requestBuilder.append("<attendee num=\"").append(escapeXml(attendee)).append("\" right=\"").append(right).append("\"/>");
    	
    	requestBuilder.append("</root>");
    	
    	MarketLog.w(TAG, "modSpeak request xml string :\n" + maskPassword(requestBuilder.toString(), password));
		return requestBuilder.toString();
	}
}
