/*
 * Runs a local HTTP server that turns GET query strings into phone actions and answers in JSONP.
 * The session-based serve splits the raw query into a type, its pipe-separated fields and a
 * callback name, and writes them into the session's parameter map. It then hands off to
 * NanoHTTPD's default handling, which calls the deprecated overload with that same map. That
 * overload reads the SIP registration state, reads or updates the shared
 * HttpWebResponse.currentStatus, sends broadcasts for login, dialing, hang-up and answer, and
 * wraps a JSON result in the callback name.
 */
package com.lanvazo.pbx.http;

import android.util.Log;

import com.lanvazo.pbx.EasiioSIP;
import com.lanvazo.pbx.PBXProxy;
import com.lanvazo.pbx.log.MarketLog;
import com.lanvazo.pbx.utils.BroadcastUtils;
import com.lanvazo.pbx.utils.HttpWebResponse;

import fi.iki.elonen.NanoHTTPD;

import java.util.Map;

/**
 * Local HTTP control server built on NanoHTTPD, answering JSONP requests.
 */

public class HttpControl extends NanoHTTPD {
    public static final String TAG = "[EASIIO] HttpControl";

    /**
     * Binds to the given port; nothing is served until NanoHTTPD's start is called.
     */
    public HttpControl(int port) {
        super(port);
    }

    public HttpControl(String hostname, int port) {
        super(hostname, port);

    }

    @Override
    public NanoHTTPD.Response serve(NanoHTTPD.IHTTPSession session) {
        // Query format: "<type>|key=value|key=value&callback=<name>"
        NanoHTTPD.Method method = session.getMethod();
        Log.e(TAG, "Method:" + method.toString());

        // A null query is treated as empty, which gives type "" and callback "", matches no branch
        // and ends as "Not Found".
        String queryParms = session.getQueryParameterString();
        MarketLog.d(TAG, "queryParams: "+ queryParms);
        // Example: "login|userid=42|password=pw&callback=cb" splits into
        // "login|userid=42|password=pw" and "callback=cb", giving fields ["login", "userid=42",
        // "password=pw"], type "login" and callback "cb"; any parts after a second '&' are
        // ignored.
        String[] value = (queryParms == null ? "" : queryParms).split("&");
        String[] _parms = value[0].split("\\|");
        String _type = _parms[0];
        String[] _callbackParts = value.length > 1 ? value[1].split("=") : new String[0];
        // Without an '&' part, or without an '=' in it, the callback is empty; text after a second
        // '=' is dropped.
        String _callback = _callbackParts.length > 1 ? _callbackParts[1] : "";
        MarketLog.d(TAG,"type: "+_type + " ,callback:" + _callback);
        // Each recognised type copies its values into the session's parameter map, which is the
        // map the deprecated overload later receives; unknown types add nothing here.
        if (NanoHTTPD.Method.GET.equals(method)) {
            if ("connect".equals(_type)) {
                Map<String,String> params = session.getParms();
                params.put("type","connect");
                params.put("callback",_callback);
            } else if ("login".equals(_type)) {
                String userid = "";
                String password = "";
                // The test only checks that the field is longer than the 7 characters of
                // "userid=", not that its key is userid, and the value is the text between the
                // first and second '='. Fields are matched by position, so userid must come first
                // and password second.
                if (_parms.length > 1 && _parms[1].length() > 7) {
                    userid = _parms[1].split("=")[1];
                }
                // Same positional check, against the 9 characters of "password=".
                if (_parms.length > 2 && _parms[2].length() > 9) {
                    password = _parms[2].split("=")[1];
                }
                Map<String,String> params = session.getParms();
                params.put("type","login");
                params.put("userid",userid);
                params.put("password",password);
                params.put("callback",_callback);

            } else if ("agentStatus".equals(_type)) {
                Map<String,String> params = session.getParms();
                params.put("type","agentStatus");
                params.put("callback",_callback);

            } else if ("outbound".equals(_type)) {
                String number = "";
                String calltype = "";
                // number must be the first field and calltype the second. calltype also needs text
                // after its '='; otherwise it stays empty and the integer parse in the overload
                // fails.
                if (_parms.length > 1 && _parms[1].length() > 7) {
                    number = _parms[1].split("=")[1];
                }
                if (_parms.length > 2 && _parms[2].length() > 5 && _parms[2].split("=").length > 1) {
                    calltype = _parms[2].split("=")[1];
                }
                Map<String,String> params = session.getParms();
                params.put("type","outbound");
                params.put("number",number);
                params.put("calltype",calltype);
                params.put("callback",_callback);

            } else if ("handup".equals(_type)) {
                Map<String,String> params = session.getParms();
                params.put("type","handup");
                params.put("callback",_callback);

            } else if ("answer".equals(_type)) {
                String answerType = "";
                // answerType is the first field and needs text after its '='; an empty value later
                // fails to parse.
                if (_parms.length > 1 && _parms[1].length() > 5 && _parms[1].split("=").length > 1) {
                    answerType = _parms[1].split("=")[1];
                }
                Map<String,String> params = session.getParms();
                params.put("type","answer");
                params.put("answerType",answerType);
                params.put("callback",_callback);

            }
        } else if (NanoHTTPD.Method.POST.equals(method)) {

        }
        // NanoHTTPD's default session handler calls the deprecated overload below with the
        // session's parameters, so the values written above reach it.
        return super.serve(session);
    }

    @Override
    @Deprecated
    public Response serve(String uri, Method method, Map<String, String> header,
                          Map<String, String> params, Map<String, String> files) {
        // Stays "Not Found" when no type is present, the type is unknown, or a number parse fails;
        // it is still sent with status OK.
        String json = "Not Found";
        if (params.keySet().contains("type")) {
            String type = params.get("type");
            MarketLog.d(TAG,"type[: " + type);
            if ("connect".equals(type)) {
                // The registration code is mapped to its SIP message text, and only the exact text
                // "200 OK" counts as registered.
                int code = PBXProxy.getInstance().getPJSIPRegisterStateCode();
                String msg = EasiioSIP.SipCode.get(code).msg();
                if ("200 OK".equals(msg)) {
                    // Connecting resets the shared status, which agentStatus later reads:
                    // REGISTER_INDEX with result "1" when registered, and NONE with result "2"
                    // otherwise.
                    HttpWebResponse.currentStatus = HttpWebResponse.REGISTER_INDEX;
                    // The reply is JSONP, the callback name followed by the JSON result in
                    // parentheses, e.g. cb({...}).
                    json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"1", 0)+")";
                } else {
                    HttpWebResponse.currentStatus = HttpWebResponse.NONE;
                    json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"2", 0)+")";
                }
            } else if ("login".equals(type)) {
                String userid = params.get("userid");
                String password = params.get("password");
                MarketLog.d(TAG, "userid: "+ userid);
                // Credentials are handed off as a broadcast, so the reply neither waits for nor
                // reports the login outcome.
                BroadcastUtils.send_login_broadcast(userid, password);

                json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"", 0)+")";
            } else if ("agentStatus".equals(type)) {
                int code = PBXProxy.getInstance().getPJSIPRegisterStateCode();
                String msg = EasiioSIP.SipCode.get(code).msg();
                // An unregistered client reports Register_Failed whatever the call status is.
                if (!"200 OK".equals(msg)){
                    json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"Register_Failed", 0)+")";
                } else {
                    // currentStatus is static state shared with other code, so it shows whatever
                    // status was set last. Any value not listed reports Register_Successed.
                    switch (HttpWebResponse.currentStatus) {
                        case HttpWebResponse.NONE:
                            json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"none", 0)+")";
                            break;
                        case HttpWebResponse.OUT_CALLING_INDEX:
                            json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"Out_Calling", 0)+")";
                            break;
                        case HttpWebResponse.IN_CALL_INDEX:
                            json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"In_Call", 0)+")";
                            break;
                        case HttpWebResponse.HAND_UP_INDEX:
                            json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"Hand_Up", 0)+")";
                            break;
                        case HttpWebResponse.IN_RING_INDEX:
                            json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"In_Ring", 0)+")";
                            break;
                        case HttpWebResponse.IN_HOLD_INDEX:
                            json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"In_Hold", 0)+")";
                            break;
                        default:
                            json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"Register_Successed", 0)+")";
                            break;
                    }
                }
            } else if ("outbound".equals(type)) {
                String calleeNumber = params.get("number");
                try {
                    // A missing or non-numeric calltype throws NumberFormatException. It is
                    // caught, no call is placed, and the reply stays "Not Found".
                    int callType = Integer.parseInt(params.get("calltype"));
                    MarketLog.d(TAG, "call number: "+ calleeNumber +",type:"+callType);
                    BroadcastUtils.send_makecall_broadcast(calleeNumber, callType);
                    json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"", 0)+")";
                } catch (NumberFormatException e) {
                    MarketLog.d(TAG, "invalid calltype: " + params.get("calltype"));
                }
            } else if ("handup".equals(type)) {
                // Hang-up takes no parameters and always replies with an empty result.
                BroadcastUtils.send_handup_broadcast();
                json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"", 0)+")";
            } else if ("answer".equals(type)) {
                try {
                    // As with outbound, a bad answerType skips the broadcast and leaves the reply
                    // as "Not Found".
                    int answerType = Integer.parseInt(params.get("answerType"));
                    MarketLog.d(TAG, "answerType: "+ answerType);
                    BroadcastUtils.send_answer_broadcast(answerType);
                    json = params.get("callback")+"("+HttpWebResponse.connectJsonResult(300,"", 0)+")";
                } catch (NumberFormatException e) {
                    MarketLog.d(TAG, "invalid answerType: " + params.get("answerType"));
                }
            }
        }
        // response
        MarketLog.d(TAG,"json: "+json);
        // Served with a JavaScript content type, as JSONP requires.
        return new NanoHTTPD.Response(Response.Status.OK, "application/javascript", json);
    }
}
