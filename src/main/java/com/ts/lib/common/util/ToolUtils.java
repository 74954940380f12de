package com.ts.lib.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public final class ToolUtils {

    /**
     * Reads text with pattern, in UTC when utc is true, else in the default zone, and writes it as
     * "yyyy-MM-dd HH:mm:ss" in the default zone. Text that does not match the pattern is returned
     * unchanged.
     */
    public static String parseToDate(String text, String pattern, boolean utc) {
        // Locale.US keeps text such as month names parsed the same on any device locale.
        SimpleDateFormat in = new SimpleDateFormat(pattern, Locale.US);
        if (utc) {
            in.setTimeZone(TimeZone.getTimeZone("UTC"));
        }
        try {
            // A fresh formatter on each call means no SimpleDateFormat instance is shared between
            // threads. parse(String) may stop before the end of the text, so trailing characters
            // after a matching prefix are ignored.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(in.parse(text));
        } catch (ParseException e) {
            return text;
        }
    }
}
