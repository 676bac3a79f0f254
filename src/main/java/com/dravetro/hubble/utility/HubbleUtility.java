/*
 * Static helpers shared by the screens and tasks: screen class, dp to pixels, the date formats of
 * the lists and of the APOD API, and the bare image URL taken from a src or srcset attribute.
 */
package com.dravetro.hubble.utility;

import android.content.Context;

import com.dravetro.hubble.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class HubbleUtility {

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static int convertDpToPixel(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The date shown in the news list, for example 2025-03-14.
     */
    public static String formatMillisToYyyyMmDdOld(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(millis));
    }

    /**
     * Today moved by the given number of days, as the APOD API takes it: yyyy-MM-dd.
     */
    public static String getFormattedDateWithOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * The URL up to its query or, in a srcset, up to the first width: "a.jpg?w=300 300w, ..."
     * gives "a.jpg".
     */
    public static String getBaseUrl(String url) {
        int end = url.length();
        for (char c : new char[]{'?', ' ', ','}) {
            int i = url.indexOf(c);
            if (i >= 0 && i < end) {
                end = i;
            }
        }
        return url.substring(0, end);
    }

    /**
     * Sets the calendar (a new one when it is null) to the date the string gives in the format,
     * or returns null when the string does not parse.
     */
    public static Calendar stringToDatum(String date, Calendar calendar, SimpleDateFormat format) {
        try {
            Date parsed = format.parse(date);
            Calendar result = calendar != null ? calendar : new GregorianCalendar();
            result.setTime(parsed);
            return result;
        } catch (ParseException e) {
            return null;
        }
    }
}
