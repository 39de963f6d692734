/*
 * Reads and writes string, boolean and long values in one SharedPreferences file. Each getter has
 * an OrDefault form and a short form with a fixed default. Every write opens its own editor and
 * uses commit, so it blocks until the value is saved to disk and returns whether that succeeded.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * SharedPreferences存取数据工具类
 */
public class PreferencesUtil {
    /**
     * Every method opens this same file name, so all keys share one namespace.
     */
    private static String preferenceName = "PreferencesUtil";

    private static String TAG = "PreferencesUtil";

    /**
     * 取string数据
     * @param context 上下文
     * @param key 键
     * @param defValue 默认值
     * @return 结果
     */
    public static String getStringOrDefault(Context context, String key, String defValue) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, 0);

        return sharedPreferences.getString(key, defValue);
    }

    public static String getString(Context context, String key) {
        // A missing key returns an empty string rather than null.
        return getStringOrDefault(context, key, "");
    }

    public static boolean putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(key, value);

        return editor.commit();
    }

    /**
     * 获取布尔数据
     * @param context 上下文
     * @param key 键
     * @param defValue 默认值
     * @return 结果
     */

    public static boolean getBooleanOrDefault(Context context, String key, boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, 0);

        return sharedPreferences.getBoolean(key, defValue);
    }

    public static boolean getBoolean(Context context, String key) {
        // A missing key reads as false, the same as a stored false; use contains to tell them
        // apart.
        return getBooleanOrDefault(context, key, false);
    }

    public static boolean putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(key, value);

        return editor.commit();
    }

    public static long getLongOrDefault(Context context, String key, long defValue) {
        long result = defValue;
        // Unlike the other methods, this one accepts a null context and returns the default.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, 0);
            try {
                // getLong throws ClassCastException when the key holds another type, for example a
                // value saved with putString; the error is logged and defValue is returned.
                result = sharedPreferences.getLong(key, defValue);
            } catch (Exception ex) {
                Log.e(TAG, ex.toString());
            }
        }
        return result;
    }

    public static long getLong(Context context, String key) {
        // Here -1 marks a missing key, so a stored -1 cannot be told apart from no value.
        return getLongOrDefault(context, key, -1L);
    }

    public static boolean putLong(Context context, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putLong(key, value);

        return editor.commit();
    }


    public static boolean remove(Context context, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceName, 0);

        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.remove(key);

        return editor.commit();
    }

    public static boolean contains(Context context, String key) {
        return context.getSharedPreferences(preferenceName, 0).contains(key);
    }

}
