package com.beldavio.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date text for the title bar.
 */
public class DateUtil {

    /**
     * The current local date and time in the given SimpleDateFormat pattern and the default
     * locale, e.g. "yyyy-MM-dd E;HH:mm:ss" gives "2024-05-01 Wed;08:30:00".
     */
    public static String getCurrentDate(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }
}
