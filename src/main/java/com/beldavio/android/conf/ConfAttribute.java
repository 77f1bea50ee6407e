/*
 * Plain holder for a conference attribute record; toString prints one field per line for logging.
 */
package com.beldavio.android.conf;

public class ConfAttribute {
    /**
     * Each position in a type string is one flag for data, video and voice, in that order, so
     * setting all three gives TYPE_ALL.
     */
    public static final String TYPE_ALL="111";
    public static final String TYPE_DATA="100";
    public static final String TYPE_VIDEO="010";
    public static final String TYPE_VOICE="001";

    public String id;
    public String subject;
    public String type;
    public int size;
    public int time;

    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(" id = ").append(id).
                append("\n subject = ").append(subject).
                append("\n type = ").append(type).
                append("\n size = ").append(size).
                append("\n time = ").append(time);
        return builder.toString();
    }

}
