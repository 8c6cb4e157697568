/*
 * Formats the current moment as "yyyy-MM-dd HH:mm:ss" in the default time zone, with a new
 * formatter on each call.
 */
package com.talvifen.library.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }
}
