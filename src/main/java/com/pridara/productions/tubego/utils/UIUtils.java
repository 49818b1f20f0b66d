package com.pridara.productions.tubego.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class UIUtils {

    /**
     * Turns a duration without its "PT" prefix, such as "4M13S" or "1H2M3S", into clock text such
     * as "4:13" or "1:02:03".
     */
    public static String getDurationString(String duration) {
        // number collects the digits read since the last letter. 'H', 'M' or 'S' hands it to that
        // field, and any letter starts it over.
        int hours = 0, minutes = 0, seconds = 0, number = 0;
        for (char c : duration.toCharArray()) {
            if (Character.isDigit(c)) {
                number = number * 10 + (c - '0');
                continue;
            }
            if (c == 'H') {
                hours = number;
            } else if (c == 'M') {
                minutes = number;
            } else if (c == 'S') {
                seconds = number;
            }
            // Any other letter also drops the digits read so far. For that reason the 'P' and 'T'
            // of a full "PT4M13S" do no harm.
            number = 0;
        }
        // Hours show only when nonzero, and then minutes are padded: "1H2M3S" gives "1:02:03", and
        // "45S" gives "0:45".
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        // Minutes are not folded into hours here, so "75M" gives "75:00".
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }

    /**
     * Re-formats a date, for example "2016-03-05" from "yyyy-MM-dd" to "dd MMM, yyyy" gives
     * "05 Mar, 2016". A date that does not match the pattern is returned as it is.
     */
    public static String convertDateStringToString(String date, String fromPattern, String toPattern) {
        try {
            // Locale.US keeps month names in English, such as "Mar", whatever the device's
            // language.
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            // Only ParseException falls back to the input. A bad pattern throws
            // IllegalArgumentException, and a null date throws NullPointerException.
            LogUtils.LOGD("UIUtils", e.toString());
            return date;
        }
    }
}
