// Stand-in for DialogUI's DialogUIUtils (com.dou361.dialogui): the loading dialog and the bottom
// item sheet the app shows, built on Android's own ProgressDialog and AlertDialog.
package com.dou361.dialogui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.dou361.dialogui.bean.BuildBean;
import com.dou361.dialogui.bean.TieBean;
import com.dou361.dialogui.listener.DialogUIItemListener;

import java.util.List;

public class DialogUIUtils {
    public static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** A spinner (or a bar when horizontal) with the message; light picks a light dialog theme. */
    public static BuildBean showLoading(Context context, CharSequence msg, boolean horizontal, boolean cancelable,
                                        boolean outsideCancelable, boolean light) {
        ProgressDialog dialog = new ProgressDialog(context, light
                ? android.R.style.Theme_DeviceDefault_Light_Dialog : android.R.style.Theme_DeviceDefault_Dialog);
        dialog.setProgressStyle(horizontal ? ProgressDialog.STYLE_HORIZONTAL : ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setMessage(msg);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(outsideCancelable);
        return new BuildBean(dialog);
    }

    /** The items as a list, the bottom text as the button under them, placed at gravity. */
    public static BuildBean showSheet(Context context, List<TieBean> items, CharSequence bottomText, int gravity,
                                      boolean cancelable, boolean outsideCancelable, final DialogUIItemListener listener) {
        final CharSequence[] titles = new CharSequence[items.size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = items.get(i).getTitle();
        }
        Dialog dialog = new AlertDialog.Builder(context)
                .setItems(titles, (d, which) -> listener.onItemClick(titles[which], which))
                .setNegativeButton(bottomText, (d, which) -> listener.onBottomBtnClick())
                .setCancelable(cancelable)
                .create();
        dialog.setCanceledOnTouchOutside(outsideCancelable);
        dialog.getWindow().setGravity(gravity);
        return new BuildBean(dialog);
    }

    public static void dismiss(BuildBean bean) {
        if (bean != null && bean.dialog.isShowing()) {
            bean.dialog.dismiss();
        }
    }
}
