/*
 * Makes sure the app can post notifications and that its channel is not muted, showing dialogs
 * that open the matching system settings page when either is off. createChannel reads the static
 * context saved by checkNotification, so that call must come first. It also sets channelId, which
 * the channel settings intent then reads.
 */
package app.util;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.talleto.newpublicapp.R;

import androidx.core.app.NotificationManagerCompat;

public class NotificationHelper {

    /**
     * Null until createChannel runs.
     */
    public static String channelId;

    public static String getChannelId() {
        return channelId;
    }

    public static Context context;

    public interface Callback {
        void onEnabled();
    }

    public static void initChannel() {
        createChannel();
    }

    public static void openNotificationSettings(Context context) {
        startNotificationSettings(context);
    }

    /**
     * The callback runs only when notifications are on and the channel's importance is above
     * IMPORTANCE_NONE; after either dialog it is not called.
     */
    public static void checkNotification(Context context, Callback callback) {
        NotificationHelper.context = context;
        if (!isNotificationEnabled(context)) {
            showEnableDialog(context);
        } else {
            createChannel();
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The user can mute one channel while app notifications stay enabled, which the first
            // check would miss.
            if (manager.getNotificationChannel(channelId).getImportance() == NotificationManager.IMPORTANCE_NONE) {
                new AlertDialog.Builder(context).setTitle(R.string.str_remind).setMessage(R.string.str_open_notification_hint)
                        .setCancelable(false)
                        .setPositiveButton(R.string.str_confirm, (dialog, which) -> {
                            try {
                                Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
                                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                                intent.putExtra(Settings.EXTRA_CHANNEL_ID, getChannelId());
                                context.startActivity(intent);
                            } catch (Exception e) {
                                // startActivity throws when nothing handles the intent, so a toast
                                // is shown instead of the settings page.
                                ToastUtil.showToast(context, context.getString(R.string.str_skip_abnormal));
                            }
                        }).show();
            } else if (null != callback) callback.onEnabled();
        }
    }

    public static void createChannel() {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reuses the first existing channel's id, so repeated calls update that channel instead of
        // adding another; with no channels it uses the fixed id.
        if (notificationManager.getNotificationChannels().size() > 0) {
            channelId = notificationManager.getNotificationChannels().get(0).getId();
        } else {
            channelId = "JPush_3_-1";
        }
        String channelName = context.getString(R.string.motion_detection);
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        // For an id that already exists the platform keeps the user's importance setting, so the
        // mute check in checkNotification still sees it.
        notificationManager.createNotificationChannel(channel);
    }

    public static void startNotificationSettings(Context context) {
        Intent intent = new Intent();
        // 跳转到应用通知设置页面
        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
        // NEW_TASK lets this start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static void showEnableDialog(Context context) {
        new AlertDialog.Builder(context).setTitle(R.string.str_remind).setMessage(R.string.str_open_notification)
                .setCancelable(false).setPositiveButton(R.string.str_confirm, (dialog, which) -> {
            // The channel is created right away, before the user has acted on the settings page.
            openNotificationSettings(context);
            initChannel();
        }).show();
    }
}
