/*
 * Receives JPush broadcasts and acts by action: custom messages become saved alarm records, and
 * notification taps open the alarm screen. onReceive logs every broadcast through bundleToString,
 * then routes by action. For custom messages, handleCustomMessage parses the extra JSON, finds the
 * local device, checks the image path with isInsideDir, starts the image download and inserts a
 * UserMessage. The deviceNo and deviceName fields are the only state shared between branches: they
 * are filled while handling a custom message and read when a notification is opened. They are static
 * because the system makes a new receiver instance for every broadcast.
 */
package com.talleto.newpublicapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.config.AppConstants;
import core.common.app.db.UserMessageDao;
import app.util.DeviceStore;
import app.util.ImageDownloader;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.AlarmMessageActivity;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.newpublicapp.been.UserMessage;

import org.apache.commons.lang3.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JPushReceiver extends BroadcastReceiver {
    /**
     * Set by handleCustomMessage once a matching device is found. Otherwise still null when the
     * NOTIFICATION_OPENED branch passes it on.
     */
    public static String deviceNo;
    public static String deviceName;

    /**
     * Builds a debug dump of every extra, one "\nkey:..., value:..." line each, reading typed keys
     * with their own getters. A null bundle throws here, and onReceive's catch absorbs it.
     */
    public static String bundleToString(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getInt(key));
            } else if (key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty or missing EXTRA adds no line at all and only logs an info message.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    Log.i("JPushReceiver", "This message has no Extra data");
                    continue;
                }
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();
                    while (it.hasNext()) {
                        String myKey = it.next();
                        // Each top-level field of the EXTRA JSON becomes its own line, so a JSON
                        // with two fields yields two lines under the same key.
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // Malformed EXTRA JSON skips just this key; the other keys are still dumped.
                    Log.e("JPushReceiver", "Get message extra JSON error!");
                }
            } else {
                sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));
            }
        }
        return sb.toString();
    }



    /**
     * Compares canonical paths, so ".." segments and links are resolved before the prefix test.
     * Appending the separator keeps a sibling such as ".../AlarmX/a.jpg" from passing as inside
     * ".../Alarm".
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            // An unresolved path counts as outside, which makes handleCustomMessage drop the
            // message.
            return false;
        }
    }

    /**
     * 推送消息
     * */
    public final void handleCustomMessage(Context context, Bundle bundle) {
        String datas = bundle.getString("cn.jpush.android.EXTRA");
        // Returns early on an empty EXTRA string, before any JSON parsing.
        if (StringUtils.isEmpty(datas)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(datas);
            String extraParam = jsonObject.optString("extraParam");
            Log.d("datas", extraParam);
            if (StringUtils.isNotEmpty(extraParam)) {
                JSONObject paramsJSONObject = new JSONObject(extraParam);
                // getString throws JSONException when a key is absent. The catch below then logs
                // it, and nothing is saved for this message.
                String no = paramsJSONObject.getString("device_no");
                DeviceInfomationBean deviceInfomationBean = DeviceStore.findDevice(no);
                // Pushes for devices not found locally are ignored silently.
                if (deviceInfomationBean != null) {
                    UserMessageDao userMessageDao = new UserMessageDao(context);
                    String imagUrl = paramsJSONObject.getString("attach");
                    String title = paramsJSONObject.getString("title");
                    // The value is discarded, yet a missing "content" key still aborts the whole
                    // message.
                    paramsJSONObject.getString("content");
                    String createtime = paramsJSONObject.getString("createDate");
                    deviceNo = no;
                    deviceName = deviceInfomationBean.getName();
                    String source = deviceInfomationBean.getName() + "-" + context.getString(R.string.push_message);
                    String uid = deviceInfomationBean.getUid();
                    // Images are kept per device uid, in an "Alarm" folder under
                    // AppConstants.rootPath, and the path ends with a separator.
                    String alarmDir = AppConstants.rootPath + uid + File.separator + "Alarm" + File.separator;
                    String alarmFileName = "alarm_" + createtime + ".jpg";
                    // createtime comes from the push payload and goes straight into the file name.
                    // This check refuses any name that resolves outside the Alarm folder before
                    // anything is written.
                    if (!isInsideDir(new File(alarmDir), new File(alarmDir, alarmFileName))) {
                        Log.e("JPushReceiver", "Invalid alarm file name: " + alarmFileName);
                        return;
                    }
                    new ImageDownloader().start(imagUrl, alarmDir,
                            alarmFileName);

                    // Because alarmDir already ends with a separator, plain concatenation gives
                    // the full local path that the stored message points to.
                    String localUrl = alarmDir + alarmFileName;
                    Log.e("localUrl:", localUrl);
                    // The record stores the local file path, not the remote attach URL.
                    UserMessage userMessage = new UserMessage(1, deviceNo, title, source, localUrl, createtime, deviceName);
                    userMessageDao.insert(userMessage);
                }
            }
        } catch (JSONException e) {
            Log.e("JPushReceiver", e.toString());
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Bundle bundle = intent.getExtras();
            Log.d("JPushReceiver", "[JPushReceiver] onReceive - " + intent.getAction() + ", extras: " + bundleToString(bundle));

            // Only the REGISTRATION, NOTIFICATION_RECEIVED, RICHPUSH_CALLBACK and unhandled-action
            // branches set message for the shared log line at the end. The other branches return
            // early.
            String message;
            if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
                String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
                message = "[JPushReceiver] 接收Registration Id : " + regId;

            } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
                Log.d("JPushReceiver", "[JPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
                handleCustomMessage(context, bundle);
                return;
            } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                Log.d("JPushReceiver", "[JPushReceiver] 接收到推送下来的通知");
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                message = "[JPushReceiver] 接收到推送下来的通知的ID: " + notifactionId;


            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                Log.d("JPushReceiver", "[JPushReceiver] 用户点击打开了通知");
                // Passes the device last remembered by handleCustomMessage, null before any message.
                AlarmMessageActivity.launch(context, deviceNo, deviceName);
                return;
            } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
                message = "[JPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA");

            } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
                boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
                Log.w("JPushReceiver", "[JPushReceiver]" + intent.getAction() + " connected state change to " + connected);
                return;
            } else {
                message = "[JPushReceiver] Unhandled intent - " + intent.getAction();
            }
            Log.d("JPushReceiver", message);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
