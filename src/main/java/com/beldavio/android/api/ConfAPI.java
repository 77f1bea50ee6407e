/*
 * Sends conference-control commands to one server endpoint as XML over HTTP POST and hands the
 * parsed reply to an IResponseListener. Every public static method follows the same path. It
 * checks its required inputs, builds an XML body with a cmd element naming the operation, tags the
 * request, and puts it on the shared Volley queue from ConfApp.getQueue(). Bad input ends with
 * onResponse(false, null) called before the method returns and no request sent. A reply later
 * yields onResponse(true, ConfAPIUtils.parseResponse(...)), and a network error yields
 * onResponse(false, null). Each method first cancels queued requests carrying its own tag, so
 * repeating a call drops the earlier pending one.
 */
package com.beldavio.android.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.XMLRequest;
import com.lanvazo.pbx.PbxConstants;
import com.beldavio.android.ConfApp;
import com.beldavio.android.conf.ConfAttribute;
import com.beldavio.android.conf.ConfMember;
import com.beldavio.android.logs.DevLog;
import com.beldavio.android.logs.MarketLog;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Conference API
 * class ConfAPI
 */
public class ConfAPI {
	
	/**
	 * Log tag shared by every DevLog and MarketLog call here, so all output from this class can be
	 * filtered under one prefix.
	 */
	private static final String TAG = "[EASIIO_CONF]ConfAPI";
	
	/**
	 * Escapes a value for use inside the XML request body; null stays null.
	 */
	private static String escapeXml(String value){
		// TextUtils.htmlEncode replaces the characters <, >, &, ' and " with entities, so a value
		// such as "Q&A" becomes "Q&amp;A" and cannot break the surrounding element or attribute. A
		// null result passed on to StringBuilder.append is written as the four characters null.
		return value == null ? null : TextUtils.htmlEncode(value);
	}
	
	/**
	 * Create Conference
	 * @param context      Context object
	 * @param account      S account number for operations
	 * @param password     The S account password for operations
	 * @param memberList   List object of conference members
	 * @param attribute    Conference Attribute
	 * @param listener     Response callback listener
	 */
	public static void createConf(Context context,String account,String password,
			List<ConfMember> memberList,
			final ConfAttribute attribute,final IResponseListener listener){
		// Needs a non-empty account, at least one member and an attribute object. The checks run
		// in that order, and the first failure ends the call.
		DevLog.d(TAG,"createConf... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			// Failures before the request is queued are reported synchronously on the caller's
			// thread, always with a null result object, and the listener may be null.
			MarketLog.e(TAG,"createConf account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		// A null list and an empty list are both rejected, because a conference cannot be created
		// with no numbers to dial.
		if(memberList == null || memberList.size() <= 0){
			MarketLog.e(TAG,"createConf member list is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		/**
		 * The conference attribute is empty
		 */
		if(null == attribute){
			MarketLog.e(TAG,"createConf conference attribute list is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		// Relies on ConfAttribute.toString for the debug text; it has no effect on the request.
		DevLog.d(TAG,"createConf conf attribute: " + attribute.toString());
		
		// The member strings are joined with no separator added here, so members producing X and Y
		// give XY. Any delimiting or XML markup must come from toConfMemberString itself, because
		// the joined text is placed into the body as is.
		String numberlist = "";
		
		for(ConfMember member : memberList){
			numberlist += member.toConfMemberString();
		}
		
		DevLog.d(TAG,"createConf numberlist = " + numberlist);
		
		// Cancelling by tag must happen before the new request is added; otherwise cancelAll would
		// also cancel the request just queued. Volley does not deliver callbacks for cancelled
		// requests, so a superseded caller's listener receives nothing.
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll("com.beldavio.android.tag.TAG_CREATE_CONF");
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // Only subject among the attribute fields goes through escapeXml. Type, size and time are
        // written with their string form straight into the quoted attributes, e.g. size 10 gives
        // size="10".
        mBuilder.append("<root>")
		          .append("<cmd>").append("CreateConf").append("</cmd>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		          .append("<numberlist>").append(numberlist).append("</numberlist>")
		          .append("<conf-attribute subject=\"").append(escapeXml(attribute.subject)).append("\" type=\"").append(attribute.type)
		          .append("\" size=\"").append(attribute.size).append("\" time=\"").append(attribute.time)
		          .append("\"/>")
		      .append("</root>");
        
        // Every method posts to the URL that PbxConstants.getServerUrl returns for this same
        // default address, so one change there affects all commands.
        String url = PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action");
        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, url, mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						// The success path runs only when Volley got a response and XMLRequest
						// produced a parser for it. What the reply means, including any
						// server-side error code, is left to ConfAPIUtils.parseResponse and the
						// listener.
						DevLog.w(TAG,"Create Conf Body = " + response.toString());
						
						if(null != listener){
							// A true flag only means the HTTP exchange succeeded; the parsed
							// result must still be inspected for the outcome of the command.
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Covers network failures and any error Volley raises for the request; the
						// listener sees the same false/null pair as for invalid input, so it
						// cannot tell the two cases apart.
						MarketLog.e(TAG,"Create Conf error : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag("com.beldavio.android.tag.TAG_CREATE_CONF");
		// Once queued, the request runs asynchronously, and exactly one of the two callbacks fires
		// unless a later call with the same tag cancels it first.
		queue.add(request);
	}
	/**
	 * Add Member Conference
	 * @param context    Context object of the current component
	 * @param account    Account number
	 * @param memberList Members to add
	 * @param listener   Response callback listener
	 */
	public static void addAttendee(Context context,String account,String password,
			List<ConfMember> memberList,
			String confId,final IResponseListener listener){
		// Adds the given members to an existing conference. Its validation matches createConf,
		// except that a non-empty conference id takes the place of the attribute object.
		DevLog.d(TAG,"addAttendee... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			MarketLog.e(TAG,"addAttendee account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		// A null or empty list fails immediately, so an add request is never sent with an empty
		// numberlist.
		if(memberList == null || memberList.size() <= 0){
			MarketLog.e(TAG,"addAttendee member list is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		/**
		 * The conference ID is empty
		 */
		if(TextUtils.isEmpty(confId)){
			MarketLog.e(TAG,"addAttendee confId is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
	
		// Same joining as in createConf: each member contributes its toConfMemberString output,
		// concatenated in list order.
		String numberlist = "";
		
		for(ConfMember member : memberList){
			numberlist += member.toConfMemberString();
		}
		
		DevLog.d(TAG,"addAttendee numberlist = " + numberlist);
		
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll("com.beldavio.android.tag.TAG_ADD_ATTENDEE");
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // The body carries the numberlist and the escaped conference id in an id element; the rest
        // of the envelope matches createConf.
        mBuilder.append("<root>")
		          .append("<cmd>").append("AddAttendee").append("</cmd>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		          .append("<numberlist>").append(numberlist).append("</numberlist>")
		          .append("<id>").append(escapeXml(confId)).append("</id>")
		      .append("</root>");
        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action"), mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						DevLog.w(TAG,"addAttendee Body = " + response.toString());
						
						if(null != listener){
							// The parsed reply goes to the listener unchanged; any
							// member-by-member results are for the caller to read from it.
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MarketLog.e(TAG,"addAttendee : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag("com.beldavio.android.tag.TAG_ADD_ATTENDEE");
		// Has its own tag, so it cancels only earlier add requests and never a pending createConf
		// or kick.
		queue.add(request);
	}
	/**
	 * Kick the Member
	 * @param attendee   Member number
	 * @param confId     Conference Id
	 */
	public static void kickAttendee(Context context,String account,String password,
			String attendee,String confId,final IResponseListener listener){
		// Removes one member from a conference. The account, the attendee number and the
		// conference id must all be non-empty; TextUtils.isEmpty treats null and "" alike, but
		// whitespace-only strings pass.
		DevLog.d(TAG,"kickAttendee... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			MarketLog.e(TAG,"kickAttendee account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		/**
		 * The member number is empty
		 */
		if(TextUtils.isEmpty(attendee)){
			// Unlike kickOut, this method rejects an empty attendee before any network work is
			// done.
			MarketLog.e(TAG,"kickAttendee attendee is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		/**
		 * The conference ID is empty
		 */
		if(TextUtils.isEmpty(confId)){
			MarketLog.e(TAG,"kickAttendee confId is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll("com.beldavio.android.tag.TAG_KICK_ATTENDEE");
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // Sends the same KickAttendee command as kickOut, with account fields before attendee and
        // id; a different tag keeps the two methods from cancelling each other.
        mBuilder.append("<root>")
		          .append("<cmd>").append("KickAttendee").append("</cmd>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		          .append("<attendee>").append(escapeXml(attendee)).append("</attendee>")
		          .append("<id>").append(escapeXml(confId)).append("</id>")
		      .append("</root>");        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action"), mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						DevLog.w(TAG,"kickAttendee Body = " + response.toString());
						
						if(null != listener){
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MarketLog.e(TAG,"kickAttendee : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag("com.beldavio.android.tag.TAG_KICK_ATTENDEE");
		queue.add(request);
	}
	
	/**
	 * Close the conference
	 * @param context
	 * @param account
	 * @param password
	 * @param confId
	 * @param listener
	 */
	public static void closeConf(final Context context,final String account,final String password,
			final String confId,final IResponseListener listener){
		// Ends a conference. Only the account and the conference id are checked, and the password
		// is sent as given, even when empty.
		DevLog.d(TAG,"closeConf... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			MarketLog.e(TAG,"closeConf account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}		
		
		/**
		 * The conference ID is empty
		 */
		if(TextUtils.isEmpty(confId)){
			MarketLog.e(TAG,"closeConf confId is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll("com.beldavio.android.tag.TAG_CLOSE_CONF");
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // The smallest command body: cmd, account, password and id, all user values escaped.
        mBuilder.append("<root>")
		          .append("<cmd>").append("CloseConf").append("</cmd>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		          .append("<id>").append(escapeXml(confId)).append("</id>")
		      .append("</root>");
        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action"), mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						DevLog.w(TAG,"closeConf Body = " + response.toString());
						
						if(null != listener){
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MarketLog.e(TAG,"closeConf : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag("com.beldavio.android.tag.TAG_CLOSE_CONF");
		queue.add(request);
	}
	
	/**
	 * Modify Members' Speech Rights
	 * @param attendee  Member number
	 * @param right     Member permissions
	 */
	public static void modSpeak(Context context,String account,String password,
			String confId,String attendee,int right,final IResponseListener listener){
		// Changes one member's speaking right. Only the account and the conference id are
		// validated here; attendee and right go into the body as supplied.
		DevLog.d(TAG,"modSpeak... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			MarketLog.e(TAG,"modSpeak account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}		
		
		/**
		 * The conference ID is empty
		 */
		if(TextUtils.isEmpty(confId)){
			MarketLog.e(TAG,"modSpeak confId is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll("com.beldavio.android.tag.TAG_MOD_SPEAK");
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // The attendee goes into the num attribute and the int right is written in decimal. For
        // example, attendee 1001 with right 1 produces <attendee num="1001" right="1"/>. Both
        // values sit inside double quotes, which htmlEncode escapes.
        mBuilder.append("<root>")
		          .append("<cmd>").append("ModSpeak").append("</cmd>")
		          .append("<id>").append(escapeXml(confId)).append("</id>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		          .append("<attendee num=\"").append(escapeXml(attendee)).append("\" right=\"").append(right).append("\"/>")
		      .append("</root>");
        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action"), mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						DevLog.w(TAG,"modSpeak Body = " + response.toString());
						
						if(null != listener){
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MarketLog.e(TAG,"modSpeak : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag("com.beldavio.android.tag.TAG_MOD_SPEAK");
		queue.add(request);
	}
	
	/**
	 * Query the add members results
	 */
	public static void queryAddAttendeeResultult(Context context,String account,String password,
			String confId,String num,final IResponseListener listener){
		// Asks the server for the outcome of an earlier add-members request. The num string is the
		// number list to query and is not checked for emptiness.
		DevLog.d(TAG,"queryAddAttendeeResultult... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			MarketLog.e(TAG,"queryAddAttendeeResultult account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}		
		
		/**
		 * The conference ID is empty
		 */
		if(TextUtils.isEmpty(confId)){
			MarketLog.e(TAG,"queryAddAttendeeResultult confId is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll("com.beldavio.android.tag.TAG_QUERY_ADD_ATTENDEE_RESULTULT");
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // num is inserted into numberlist verbatim, without escapeXml, so the caller must pass
        // text that is already valid XML content.
        mBuilder.append("<root>")
		          .append("<cmd>").append("QueryAddAttendeeResultult").append("</cmd>")
		          .append("<id>").append(escapeXml(confId)).append("</id>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		          .append("<numberlist>").append(num).append("</numberlist>")
		      .append("</root>");
        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action"), mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						DevLog.w(TAG,"queryAddAttendeeResultult Body = " + response.toString());
						
						if(null != listener){
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MarketLog.e(TAG,"queryAddAttendeeResultult : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag("com.beldavio.android.tag.TAG_QUERY_ADD_ATTENDEE_RESULTULT");
		queue.add(request);
	}
	
	/**
	 * Query Member Status
	 * @param context
	 * @param account
	 * @param password
	 * @param confId
	 * @param listener
	 */
	public static void queryAttendeeState(Context context,String account,String password,
			String confId,final IResponseListener listener) {
		// Asks for the state of each member of a conference. It checks the account and conference
		// id, and the listener receives whatever parseResponse builds from the reply.
		DevLog.d(TAG,"queryAttendeeState... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			MarketLog.e(TAG,"queryAttendeeState account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}		
		
		/**
		 * The conference ID is empty
		 */
		if(TextUtils.isEmpty(confId)){
			MarketLog.e(TAG,"queryAttendeeState confId is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll("com.beldavio.android.tag.TAG_QUERY_ATTENDEE_STATE");
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // Same envelope as closeConf; only the cmd value differs, which is how the server tells
        // these read-only queries apart.
        mBuilder.append("<root>")
		          .append("<cmd>").append("QueryAttendeeState").append("</cmd>")
		          .append("<id>").append(escapeXml(confId)).append("</id>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		      .append("</root>");
        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action"), mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						DevLog.w(TAG,"queryAttendeeState Body = " + response.toString());
						
						if(null != listener){
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MarketLog.e(TAG,"queryAttendeeState : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag("com.beldavio.android.tag.TAG_QUERY_ATTENDEE_STATE");
		queue.add(request);
	}
	
	/**
	 * Query conference status
	 * @param context
	 * @param account
	 * @param listener
	 */
	public static void queryConfState(Context context,String account ,String password,
			String confId,final IResponseListener listener){
		// Queries the state of the conference itself. Validation and callbacks are identical to
		// queryAttendeeState, but its own tag lets both queries be pending at once.
		DevLog.d(TAG,"queryConfState... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			MarketLog.e(TAG,"queryConfState account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}		
		
		/**
		 * The conference ID is empty
		 */
		if(TextUtils.isEmpty(confId)){
			MarketLog.e(TAG,"queryConfState confId is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll("com.beldavio.android.tag.TAG_QUERY_CONF_STATE");
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // The body has no fields beyond id and credentials, so resending with the same arguments
        // asks the same question again.
        mBuilder.append("<root>")
		          .append("<cmd>").append("QueryConfState").append("</cmd>")
		          .append("<id>").append(escapeXml(confId)).append("</id>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		      .append("</root>");
        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action"), mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						DevLog.w(TAG,"queryConfState Body = " + response.toString());
						
						if(null != listener){
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MarketLog.e(TAG,"queryConfState : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag("com.beldavio.android.tag.TAG_QUERY_CONF_STATE");
		queue.add(request);
	}
	
	/**
	 * Query Details of the Conference
	 * @param context  Context
	 * @param account  Account number
	 * @param listener Response callback listener
	 */
	public static void queryConfDetail(Context context,final String account,final String password,
			final String confId,final IResponseListener listener){
		// Fetches conference details. Because it cancels by its own tag first, only the most
		// recent detail query for the whole app, not per conference, can still deliver a result.
		DevLog.d(TAG,"queryConfDetail... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			MarketLog.e(TAG,"queryConfDetail account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}		
		
		/**
		 * The conference ID is empty
		 */
		if(TextUtils.isEmpty(confId)){
			MarketLog.e(TAG,"queryConfDetail confId is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll("com.beldavio.android.tag.TAG_QUERY_CONF_DETAIL");
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // The cmd value QueryConfDetail is the only difference from the other two conference
        // queries.
        mBuilder.append("<root>")
		          .append("<cmd>").append("QueryConfDetail").append("</cmd>")
		          .append("<id>").append(escapeXml(confId)).append("</id>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		      .append("</root>");
        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action"), mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						DevLog.w(TAG,"queryConfDetail Body = " + response.toString());
						
						if(null != listener){
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MarketLog.e(TAG,"queryConfDetail : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag("com.beldavio.android.tag.TAG_QUERY_CONF_DETAIL");
		queue.add(request);		
	}
	
	/**
	 * Query the Access URL of Conferences
	 * @param context
	 * @param account
	 * @param password
	 * @param confId
	 * @param listener
	 */
	public static void queryConfURL(Context context,final String account,final String password,
			final String confId,final IResponseListener listener){
		// Requests the access URL for a conference. The URL, if any, comes back inside the parsed
		// result, not as a separate callback argument.
		DevLog.d(TAG,"queryConfURL... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			MarketLog.e(TAG,"queryConfURL account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}		
		
		/**
		 * The conference ID is empty
		 */
		if(TextUtils.isEmpty(confId)){
			MarketLog.e(TAG,"queryConfURL confId is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll("com.beldavio.android.tag.TAG_QUERY_CONF_URL");
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // Same four-field envelope as the other queries, sent to the same endpoint.
        mBuilder.append("<root>")
		          .append("<cmd>").append("QueryConfURL").append("</cmd>")
		          .append("<id>").append(escapeXml(confId)).append("</id>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		      .append("</root>");
        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action"), mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						DevLog.w(TAG,"queryConfURL Body = " + response.toString());
						
						if(null != listener){
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MarketLog.e(TAG,"queryConfURL : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag("com.beldavio.android.tag.TAG_QUERY_CONF_URL");
		queue.add(request);
	}
	
	/**
	 * Conference lock, group speaking
	 * @param context     Current context object
	 * @param controlType Control Type
	 * @param account     The account number performing the operation
	 * @param password    Account password
	 * @param confId      Conference Id
	 * @param attendee    Conference number
	 * @param listener    Response callback
	 */
	public static void controlConf(Context context,String controlType,final String account,final String password,
			final String confId,String attendee,final IResponseListener listener){
		// One entry point for several conference controls, chosen by controlType. An empty
		// account, conference id or controlType, or a type outside the four recognised names, is
		// rejected before anything is queued.
		DevLog.d(TAG,"conf control  API(http)... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			MarketLog.e(TAG,"controlConf account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}		
		
		/**
		 * The conference ID is empty
		 */
		if(TextUtils.isEmpty(confId)){
			MarketLog.e(TAG,"controlConf confId is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		/**
		 * controlType is null
		 */
		if(TextUtils.isEmpty(controlType)){
			// This empty check only gives its own log message; a null or empty controlType would
			// also fail the tag lookup below.
			MarketLog.e(TAG,"controlConf controlType is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		/**
		 * Map the control type to its request tag
		 */
		String tag = null;
		// Only these four exact, case-sensitive names pass. Because of that, the unescaped
		// controlType later placed in the cmd element is always one of these literals.
		if("LockConf".equals(controlType)){
			tag = "com.beldavio.android.tag.TAG_LOCK_CONF";
		}else if("ModMuteStatus".equals(controlType)){
			tag = "com.beldavio.android.tag.TAG_PROHIBIT_SPEAK";
		}else if("ModListenStatus".equals(controlType)){
			tag = "com.beldavio.android.tag.TAG_INDIVIDUAL_MUTE";
		}else if("UnLockConf".equals(controlType)){
			// LockConf and UnLockConf share one tag, so unlocking while a lock request is still
			// pending cancels that lock request, and the reverse.
			tag = "com.beldavio.android.tag.TAG_LOCK_CONF";
		}
		
		// Any other controlType, e.g. "lockconf" in lower case, ends up here with no tag and is
		// reported as a failure.
		if(tag == null){
			MarketLog.e(TAG,"controlConf controlType is not exist.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		// Here the tag depends on the control type, so different controls, such as a mute and a
		// lock, can be in flight together.
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll(tag);
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // Unlike every other method in this class, this body uses <conf> as its root element. The
        // attendee is not validated, so locking calls may send it empty.
        mBuilder.append("<conf>")
		          .append("<cmd>").append(controlType).append("</cmd>")
		          .append("<id>").append(escapeXml(confId)).append("</id>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		          .append("<attendee>").append(escapeXml(attendee)).append("</attendee>")
		      .append("</conf>");
        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action"), mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						DevLog.w(TAG,"modSpeak Body = " + response.toString());
						
						if(null != listener){
							// Success and error handling match the fixed-command methods; only the
							// tag and body differ.
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MarketLog.e(TAG,"controlConf : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag(tag);
		// The request is queued under the tag chosen from controlType, which is the same value
		// cancelAll used above.
		queue.add(request);
	}
	
	/**
	 * Fire members from the conference
	 */
	public static void kickOut(Context context,final String account,final String password,
			final String confId,final String attendee,final IResponseListener listener){
		// Removes a member using the KickAttendee command, like kickAttendee, but checks only the
		// account and the conference id; an empty attendee is still sent.
		DevLog.d(TAG,"conf account  kickOut... account = " + account);
		/**
		 * The account is empty
		 */
		if(TextUtils.isEmpty(account)){
			MarketLog.e(TAG,"kickOut account is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}		
		
		/**
		 * The conference ID is empty
		 */
		if(TextUtils.isEmpty(confId)){
			MarketLog.e(TAG,"controlConf confId is null.");
			if(null != listener)
				listener.onResponse(false, null);
			return ;
		}
		
		RequestQueue queue = ConfApp.getQueue();
        //Cancel a previous request with the same tag
        queue.cancelAll("com.beldavio.android.tag.TAG_KICKOUT");
        
        /**
         * XML message body assembly
         */
        StringBuilder mBuilder = new StringBuilder();
        // The field order here is id, account, password, attendee, which differs from
        // kickAttendee; the command name and the fields carried are the same.
        mBuilder.append("<root>")
		          .append("<cmd>").append("KickAttendee").append("</cmd>")
		          .append("<id>").append(escapeXml(confId)).append("</id>")
		          .append("<account>").append(escapeXml(account)).append("</account>")
		          .append("<password>").append(escapeXml(password)).append("</password>")
		          .append("<attendee>").append(escapeXml(attendee)).append("</attendee>")
		      .append("</root>");
        
        //Perform a query
        XMLRequest request = new XMLRequest(
				Method.POST, PbxConstants.getServerUrl("http://203.0.113.10:8666/ShuangKua/Conference/conf.action"), mBuilder.toString(), 
				new Response.Listener<XmlPullParser>() {
					@Override
					public void onResponse(XmlPullParser response) {
						DevLog.w(TAG,"kickout Body = " + response.toString());
						
						if(null != listener){
							// The reply is parsed and delivered the same way as for kickAttendee,
							// so callers can handle both alike.
							listener.onResponse(true,ConfAPIUtils.parseResponse(response));
						}
					}
				}, 
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MarketLog.e(TAG,"controlConf : " + error.getMessage());
						if(null != listener)
							listener.onResponse(false, null);
					}
				}) {};
		//Set the request tag
		request.setTag("com.beldavio.android.tag.TAG_KICKOUT");
		// Queued under its own tag, so a pending kickAttendee request is left untouched.
		queue.add(request);
	}
}
