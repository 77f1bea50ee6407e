package com.lanvazo.pbx.utils;

import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Time formatting for the service's state dumps.
 */
public class DateTimeUtils {

    /**
     * Turns a SystemClock.elapsedRealtime() stamp into its wall-clock time in UTC followed by how
     * long ago it was, e.g. "2024-05-01 08:30:00 UTC (1h 2m 3s ago)".
     */
    public static String getUTCandRelativeDateFromElapsedTime(long elapsedRealtime) {
        long ago = SystemClock.elapsedRealtime() - elapsedRealtime;
        long wallClock = System.currentTimeMillis() - ago;

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));

        StringBuilder sb = new StringBuilder(format.format(new Date(wallClock)));
        sb.append(" UTC (");
        if (ago < 0) {
            sb.append("in the future");
        } else {
            long seconds = ago / 1000;
            long days = seconds / 86400;
            long hours = (seconds % 86400) / 3600;
            long minutes = (seconds % 3600) / 60;
            if (days > 0) {
                sb.append(days).append("d ");
            }
            if (days > 0 || hours > 0) {
                sb.append(hours).append("h ");
            }
            if (days > 0 || hours > 0 || minutes > 0) {
                sb.append(minutes).append("m ");
            }
            sb.append(seconds % 60).append("s ago");
        }
        sb.append(')');
        return sb.toString();
    }
}
