package app.util;

import android.content.Context;

/**
 * 全局 Application Context：MyApplication.onCreate 时保存
 */
public class AppContext {
    private static Context context;

    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
