/*
 * Reads the saved app locale, stored as JSON in the LOCALE_FILE preferences, and offers locale
 * constants. Russian is built from its language code.
 */
package app.util;

import android.content.Context;

import com.google.gson.Gson;

import java.util.Locale;

public class LocaleUtil {

    public static final Locale CHINESE = Locale.CHINESE;

    public static final Locale ENGLISH = Locale.ENGLISH;

    public static final Locale JAPAN = Locale.JAPAN;

    public static final Locale RUSSIAN = new Locale("ru");

    public static Locale getSavedLocale(Context context) {
        // When nothing is saved, the default "" reaches Gson, which returns null for empty input.
        String languageStr = context.getSharedPreferences("LOCALE_FILE", Context.MODE_PRIVATE).getString("LOCALE_KEY", "");
        return parseLocale(languageStr);
    }

    public static Locale parseLocale(String str) {
        //组装语言信息
        return new Gson().fromJson(str, Locale.class);
    }



}
