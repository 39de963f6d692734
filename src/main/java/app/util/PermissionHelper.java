/*
 * Wraps runtime permission requests around one shared instance. requestPermissions stores the
 * callback and asks only when some permission is missing. The activity must forward its result to
 * onRequestPermissionsResult, which reports through that stored callback. On a denial with
 * showRationale set, a single reusable dialog sends the user to the app's system details page
 * instead.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.talleto.newpublicapp.R;

import java.util.ArrayList;
import java.util.List;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

public class PermissionHelper {

    public static PermissionHelper instance;

    /**
     * Replaced by each requestPermissions call, so a result goes to the most recent caller's
     * callback.
     */
    public PermissionCallback callback;

    /**
     * Static, so turning it off affects every user of the helper; when false, a denial goes
     * straight to onPermissionDenied.
     */
    public static boolean showRationale = true;

    public AlertDialog dialog;

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    public void requestPermissions(Activity activity, String[] permissions, PermissionCallback callback, int requestCode) {
        this.callback = callback;
        List<String> unPermissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (activity != null && PermissionChecker.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                unPermissionList.add(permissions[i]);
            }
        }
        // Requests the full array, not just the missing entries, so entries already granted come
        // back granted in the result.
        if (unPermissionList.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        } else {
            callback.onPermissionGranted(requestCode);
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        boolean hasPermissionDismiss = false;
        // Any single denied entry counts as a denial of the whole request; an empty grantResults
        // array reaches onPermissionGranted.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                hasPermissionDismiss = true;
            }
        }
        if (hasPermissionDismiss) {
            if (showRationale) {
                // No callback is invoked on this path; the user is sent to settings instead.
                showPermissionDialog(activity);
            } else {
                callback.onPermissionDenied(requestCode);
            }
        } else {
            callback.onPermissionGranted(requestCode);
        }
    }

    public static PermissionHelper getInstance() {
        if (instance == null) {
            instance = new PermissionHelper();
        }
        return instance;
    }

    public static void openAppSettings(Activity activity, int requestCode) {
        Toast.makeText(activity, R.string.permission_all_open, Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);
        // The result returns through the activity's onActivityResult with this request code, not
        // through PermissionCallback.
        activity.startActivityForResult(intent, requestCode);
    }


    public static void dismissDialog(PermissionHelper helper) {
        helper.cancelDialog();
    }

    public final void cancelDialog() {
        if (null != dialog) {
            dialog.cancel();
            dialog = null;
        }
    }

    public final void showPermissionDialog(final Activity activity) {
        // Built once and reused until cancelDialog clears it, so it stays tied to the activity it
        // was first built with.
        if (null == dialog) {
            dialog = new AlertDialog.Builder(activity).setCancelable(false).setTitle(R.string.str_remind)
                    .setMessage(R.string.str_tip_permissions)
                    .setPositiveButton(R.string.str_confirm, (dialog, which) -> {
                        dismissDialog(this);
                        openAppSettings(activity, 111);
                    }).create();
        }
        dialog.show();
    }
}
