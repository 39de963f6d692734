/*
 * Shows a modal message dialog built from a custom layout with a title, a text and a close icon.
 * The window is sized from the screen width and can be closed only through that icon.
 */
package app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleto.newpublicapp.R;

public class DialogHelper {

    /**
     * Display an auxiliary dialog box
     */
    public static void showDialog(Context context, String text, String title) {

        //Create builder
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        //Get layout of prompt window
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_style2_layout, null);
        ImageView iv_dismiss = view.findViewById(R.id.iv_dismiss);
        TextView tv_title = view.findViewById(R.id.tv_dialog_title);
        tv_title.setText(title);
        TextView tv_context= view.findViewById(R.id.tv_context);
        tv_context.setText(text);
        iv_dismiss.setVisibility(View.VISIBLE);
        //Create the dialog
        final Dialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The width is three quarters of the screen width and the height is 80% of that width, so
        // a 1080-pixel-wide screen gives an 810 by 648 pixel window.
        params.width = (int) (displayMetrics.widthPixels * 0.75);
        params.height = (int) (params.width * 0.8);
        window.setAttributes(params);
        dialog.show();
        // The custom view is set on the window only after show(), since the AlertDialog installs
        // its own content when it is first shown and would replace a view set earlier.
        window.setContentView(view);
        //Prompt dialog box background transparent
        window.setBackgroundDrawable(new ColorDrawable(0));

        //Cancel Click Event
        dialog.setCancelable(false);
        // Cancel is disabled just above, so the back key and outside touches leave the dialog
        // open, and this icon is the only way to dismiss it.
        iv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

}
