package com.beldavio.android.api;

import com.beldavio.android.logs.MarketLog;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the replies of the XML conference API (ConfAPI): {@code <root><cmd>…</cmd><result>0</result>…</root>},
 * where result 0 means the command was carried out.
 */
public class ConfAPIUtils {

    private static final String TAG = "[EASIIO_CONF]ConfAPIUtils";

    private static final String TAG_RESULT = "result";

    /**
     * Returns the reply with its result code, or null when the XML cannot be read or has no
     * numeric result.
     */
    public static ConfResponse parseResponse(XmlPullParser parser) {
        if (parser == null) {
            return null;
        }
        try {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG && TAG_RESULT.equals(parser.getName())) {
                    ConfResponse response = new ConfResponse();
                    response.result_code = Integer.parseInt(parser.nextText().trim());
                    return response;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            MarketLog.e(TAG, "parseResponse failed, e : " + e.toString());
        }
        return null;
    }
}
