package com.lanvazo.pbx;

/**
 * Result codes of the SIP layer: SIP status codes as the native stack reports them (register and
 * call states), and the results of the login chain and of the SIP stack start that PBXService
 * hands to its listeners.
 */
public class EasiioSIP {

    /**
     * SIP status codes (RFC 3261) plus the service's own codes above 1000 for failures that happen
     * before any SIP message is sent. For a SIP code, msg() is the code followed by its reason
     * phrase, e.g. "200 OK"; 0 is the register state before any answer.
     */
    public enum SipCode {
        PJSIP_SC_NULL(0, "Not registered"),
        PJSIP_SC_TRYING(100, "100 Trying"),
        PJSIP_SC_RINGING(180, "180 Ringing"),
        PJSIP_SC_PROGRESS(183, "183 Session Progress"),
        PJSIP_SC_OK(200, "200 OK"),
        PJSIP_SC_ACCEPTED(202, "202 Accepted"),
        PJSIP_SC_BAD_REQUEST(400, "400 Bad Request"),
        PJSIP_SC_UNAUTHORIZED(401, "401 Unauthorized"),
        PJSIP_SC_FORBIDDEN(403, "403 Forbidden"),
        PJSIP_SC_NOT_FOUND(404, "404 Not Found"),
        PJSIP_SC_METHOD_NOT_ALLOWED(405, "405 Method Not Allowed"),
        PJSIP_SC_PROXY_AUTHENTICATION_REQUIRED(407, "407 Proxy Authentication Required"),
        PJSIP_SC_REQUEST_TIMEOUT(408, "408 Request Timeout"),
        PJSIP_SC_TEMPORARILY_UNAVAILABLE(480, "480 Temporarily Unavailable"),
        PJSIP_SC_BUSY_HERE(486, "486 Busy Here"),
        PJSIP_SC_REQUEST_TERMINATED(487, "487 Request Terminated"),
        PJSIP_SC_NOT_ACCEPTABLE_HERE(488, "488 Not Acceptable Here"),
        PJSIP_SC_INTERNAL_SERVER_ERROR(500, "500 Server Internal Error"),
        PJSIP_SC_BAD_GATEWAY(502, "502 Bad Gateway"),
        PJSIP_SC_SERVICE_UNAVAILABLE(503, "503 Service Unavailable"),
        PJSIP_SC_SERVER_TIMEOUT(504, "504 Server Time-out"),
        PJSIP_SC_DECLINE(603, "603 Decline"),
        PJSIP_SC_SIP_LIBS_LOADING_FAILED_EXTENDED(1001, "SIP libraries loading failed"),
        PJSIP_SC_NO_LOGIN_STATUS_CODE_EXTENDED(1002, "Not logged in"),
        PJSIP_SC_SIP_STACK_CREATION_FAILED_EXTENDED(1003, "SIP stack creation failed");

        private final int mCode;
        private final String mMsg;

        SipCode(int code, String msg) {
            mCode = code;
            mMsg = msg;
        }

        public int code() {
            return mCode;
        }

        public String msg() {
            return mMsg;
        }

        /**
         * A code not in the table maps to PJSIP_SC_NULL, so msg() can always be shown.
         */
        public static SipCode get(int code) {
            for (SipCode sipCode : values()) {
                if (sipCode.mCode == code) {
                    return sipCode;
                }
            }
            return PJSIP_SC_NULL;
        }
    }

    /**
     * Results of the login chain. Codes 0 to 4 are the UserBean.login_result values.
     */
    public enum LoginResultCode {
        LOGIN_SUCCESS(0, "Login success"),
        LOGIN_FAILED(1, "Login failed"),
        LOGIN_FAILED_TIME_OUT(2, "Login timed out"),
        LOGIN_FAILED_SERVER_ERROR(3, "Server error"),
        LOGIN_FAILED_WRONG_ACCOUNT_PASS(4, "Wrong account or password"),
        LOGIN_FAILED_SYNC_DOMAIN(5, "Domain lookup failed"),
        LOGIN_FAILED_SYNC_SIP_INFO(6, "Provisioning failed");

        private final int mCode;
        private final String mMsg;

        LoginResultCode(int code, String msg) {
            mCode = code;
            mMsg = msg;
        }

        public int code() {
            return mCode;
        }

        public String msg() {
            return mMsg;
        }
    }

    /**
     * Results of starting the SIP stack and registering.
     */
    public enum InitPJSIPResultCode {
        INIT_SUCCESS(0, "SIP stack started"),
        INIT_FAILED(1, "SIP stack start failed"),
        INIT_FAILED_NOT_LOGIN(2, "Not logged in"),
        INIT_FAILED_NETWORK(3, "Network not connected");

        private final int mCode;
        private final String mMsg;

        InitPJSIPResultCode(int code, String msg) {
            mCode = code;
            mMsg = msg;
        }

        public int code() {
            return mCode;
        }

        public String msg() {
            return mMsg;
        }
    }
}
