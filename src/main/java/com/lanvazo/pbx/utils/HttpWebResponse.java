/*
 * Holds request keys, result names, integer status codes and path names as constants, plus one
 * mutable status shared through a static field. connectJsonResult formats a header, value and code
 * triple as a JSON object string.
 */
package com.lanvazo.pbx.utils;

public class HttpWebResponse {
    // request
    public static final String CALLBACK = "callback";
    public static final String USERID = "userid";
    public static final String PASSWORD = "password";
    public static final String TYPE = "type";

    // response
    public static final String RESULT_NONE = "none";
    public static final String RESULT_REGISTER_SUCCESSED = "Register_Successed";
    public static final String RESULT_REGISTER_FAILED = "Register_Failed";
    public static final String RESULT_OUT_CALLING = "Out_Calling";
    public static final String RESULT_IN_CALL = "In_Call";
    public static final String RESULT_IN_HOLD = "In_Hold";
    public static final String RESULT_HAND_UP = "Hand_Up";
    public static final String RESULT_IN_RING = "In_Ring";

    // local
    public static final int NONE = 0;
    public static final int REGISTER_INDEX = 1;
    public static final int OUT_CALLING_INDEX = 2;
    public static final int IN_CALL_INDEX = 3;
    public static final int HAND_UP_INDEX = 4;
    public static final int IN_RING_INDEX = 5;
    public static final int IN_HOLD_INDEX = 6;
    /**
     * A single mutable static shared by every caller, with no locking. It holds one of the index
     * values above and starts at NONE.
     */
    public static int currentStatus = NONE;

    public static final String LOCAL_PATH_LOGIN = "login";
    public static final String LOCAL_PATH_CONNECT = "connect";
    public static final String LOCAL_PATH_OUTBOUND = "outbound";
    public static final String LOCAL_PATH_HANDUP = "handup";
    public static final String LOCAL_PATH_ANSWER = "answer";
    public static final String LOCAL_PATH_AGENTSTATUS = "agentStatus";

    /**
     * Builds the JSON by plain concatenation. For example, connectJsonResult(1, "In_Call", 0)
     * yields {"header":1, "value":"In_Call","code":0}, and a null value becomes the text null
     * inside the quotes.
     */
    public static String connectJsonResult(int header, String value, int code) {
        StringBuilder result = new StringBuilder();
        result.append("{\"header\":");
        result.append(header);
        result.append(", \"value\":");
        result.append("\"");
        result.append(value);
        result.append("\"");
        result.append(",\"code\":");
        result.append(code);
        result.append("}");
        return result.toString();
    }

}
