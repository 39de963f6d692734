/*
 * Parses and formats dates with SimpleDateFormat, creating a new formatter on every call. Empty,
 * null or unparseable string input yields null or an empty string instead of an exception, and the
 * numeric formatters take epoch values in seconds or milliseconds.
 */
package app.util;

import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * An empty pattern falls back to "yyyy-MM-dd HH:mm:ss", and a parse failure is logged and
     * returns null.
     */
    public static Date parseDate(String date, String pattern) {
        if (TextUtils.isEmpty(date)) {
            return null;
        }
        String patternStr = pattern;
        if (TextUtils.isEmpty(patternStr)) {
            patternStr = "yyyy-MM-dd HH:mm:ss";
        }

        SimpleDateFormat format = new SimpleDateFormat(patternStr, Locale.CHINESE);
        Date c = null;
        try {
            c = format.parse(date);
        } catch (ParseException e) {
            Log.e("DateUtil", e.toString());
            return null;
        }

        return c;
    }

    /**
     * The input must be in "yyyy-MM-dd HH:mm:ss", and the caller chooses only the output pattern;
     * a null pattern reformats into that same pattern. Unparseable input returns an empty string.
     */
    public static String convertDateFormat(String value, String newPattern) {
        if (value == null) {
            return "";
        }
        String parttern = "yyyy-MM-dd HH:mm:ss";
        String newParttern = newPattern == null ? parttern : newPattern;
        SimpleDateFormat format = new SimpleDateFormat(parttern, Locale.CHINESE);
        SimpleDateFormat nFormat = new SimpleDateFormat(newParttern, Locale.CHINESE);
        try {
            Date date = format.parse(value);
            value = nFormat.format(date);
        } catch (ParseException e) {
            Log.e("DateUtil", e.toString());
            return "";
        }
        return value;
    }

    /*
     * format time (unit: s) with the given pattern
     */
    public static String formatUnixTime(long unixTime, String newFormatStr){
        SimpleDateFormat formatter = new SimpleDateFormat(newFormatStr, Locale.CHINESE);
        // Seconds are multiplied by 1000 to get milliseconds, so 90 becomes 90000 ms after the
        // epoch.
        return formatter.format(new Date(unixTime * 1000));
    }

    public static String formatMillis(String str, String newFormatStr){
        if(str == null || str.isEmpty() || str.equals("null"))
            return "";
        if(newFormatStr == null || newFormatStr.isEmpty())
            newFormatStr = "yyyy/MM/dd HH:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(newFormatStr);
        // Unlike the methods above, this uses the default locale. A non-numeric string throws
        // NumberFormatException out of the method.
        return formatter.format(new Date(Long.valueOf(str)));
    }

     public static String formatSeconds(String str, String newFormatStr){
        if(str == null || str.isEmpty() || str.equals("null"))
            return "";
        if(newFormatStr == null || newFormatStr.isEmpty())
            newFormatStr = "yyyy/MM/dd HH:mm";
        SimpleDateFormat formatter = new SimpleDateFormat(newFormatStr);
        // Appending "000" turns seconds into milliseconds as text, so "90" is read as 90000 ms.
        return formatter.format(new Date(Long.valueOf(str+"000")));
    }

}
