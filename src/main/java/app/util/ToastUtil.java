/*
 * Shows short messages through one shared Toast that is reused for each new text, and cancels it
 * on the main thread 5 seconds after the latest call.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * description: Small tool class
 */
public class ToastUtil {

    public static Toast toast;
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static Runnable hideToastTask = new Runnable() {
        @Override
        public void run() {
            if (getToast() != null) {
                getToast().cancel();
            }
        }
    };

    public static Toast getToast() {
        return toast;
    }

    public static void showToast(Context context, int resId) {
        if (null != context) {
            showToast(context, context.getString(resId));
        }
    }

    /**
     * Removing the pending hide first restarts the 5-second countdown, so two calls 3 seconds
     * apart hide the toast 5 seconds after the second call. Text that is null, blank or the
     * literal "null" is not shown, yet the countdown still restarts.
     */
    public static void showToast(Context context, String text) {//Only one toast box should be displayed at the same time
        mainHandler.removeCallbacks(hideToastTask);
        if (text != null && !TextUtils.isEmpty(text.trim()) && !"null".equals(text)) {
            if (toast == null) {
                toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }
            toast.show();
        }
        mainHandler.postDelayed(hideToastTask, 5000);  // 5s cancel
    }

    /**
     * The time value applies only when the first toast is created. Later calls reuse that toast
     * through setText and keep its original duration.
     */
    public static void showToast(Context context, String text, int time) {//Only one toast box should be displayed at the same time
        mainHandler.removeCallbacks(hideToastTask);
        if (text != null && !TextUtils.isEmpty(text.trim()) && !"null".equals(text)) {
            if (toast == null) {
                toast = Toast.makeText(context, text, time);
            } else {
                toast.setText(text);
            }
            toast.show();
        }
        mainHandler.postDelayed(hideToastTask, 5000);  // 5s cancel
    }
}
