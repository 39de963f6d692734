/*
 * Drives the first step of adding a device over its access point. A tap first makes sure Wi-Fi is
 * on, then a background task runs a LAN search and checks the first reported device by IP prefix,
 * unsupported UID, device number prefix, pid prefix and time zone. Each verdict is posted as a
 * numbered message to ScanMessageHandler, which shows a reminder dialog, connects through
 * SdkHolder, or retries the search with ApDeviceSearcher. A non-negative state in connectCallback
 * opens ApAddDeviceTwoActivity with the stored device. The click path, the search callbacks and
 * the handler share the fields scanning, deviceFound, device and uid.
 */
package com.talleto.newpublicapp.activity.ap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.BaseActivity;
import com.talleto.p2p.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import app.callback.DeviceListCallback;
import app.callback.StringIntListener;
import app.config.AppConstants;
import app.db.DeviceRuleDb;
import dialog.LoadingDialog;
import app.p2p.P2PLink;
import p2p.session.ApDeviceSearcher;
import app.util.SdkHolder;
import app.util.TaskExecutor;
import app.util.WeakReferenceHandler;

import org.apache.commons.lang3.StringUtils;

public class ApAddDeviceOneActivity extends BaseActivity {
    private static final String TAG = "ApAddDeviceOneActivity";

    public Context context;
    private String uid;
    /**
     * Stops startScan from starting a second search while one runs; it is set before the
     * background task and cleared in each search callback's onStart.
     */
    private boolean scanning = false;
    /**
     * found sets this only when the first device's IP matches an accepted prefix; onStart reads it
     * to choose between just logging and posting the retry or no-device message.
     */
    private boolean deviceFound = false;
    /**
     * The first device from the latest search report; the handler reads it on message 3 to pass it
     * to the next screen.
     */
    private DeviceInfo device;
    /**
     * Built with this activity during field initialization, before onCreate runs; it is queried
     * with a pid and the default time zone ID.
     */
    public DeviceRuleDb timeZoneChecker = new DeviceRuleDb(this);
    /**
     * Four-character device number prefixes that both searches accept; any other prefix gives
     * message 5 in the first search and message 2 in the second.
     */
    private List<String> supportedDeviceNos = new ArrayList<String>() {{
        add("0101");
        add("0103");
        add("0104");

    }};

    /**
     * @param context Activity 上下文
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, ApAddDeviceOneActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an instance already on the back stack instead
        // of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_add_device_one);
        context = this;
        initViews();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the SDK session that connectDevice may have started, so leaving the screen also
        // ends a pending connection.
        SdkHolder.stop();
    }

    /**
     * 初始化布局
     */
    public void initViews() {
        findViewById(R.id.im_start).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.connecting_device);
        findViewById(R.id.btn_indicator_lamp_glint).setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.im_start) {
                finish();
            } else if (id == R.id.btn_indicator_lamp_glint) {
                WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
                // When Wi-Fi is off, the tap only asks to turn it on and does not scan; the user
                // has to tap again to search.
                if (null == wm || !wm.isWifiEnabled()) {
                    if (wm != null) {
                        wm.setWifiEnabled(true);
                    }
                } else {
                    startScan();
                }
            }
        }
    };

    private void startScan() {
        if (scanning) {
            Log.e("", "已经在扫描");
            return;
        }
        scanning = true;
        deviceFound = false;
        // The loading dialog stays up until a handler branch or connectCallback dismisses it;
        // messages 1, 3 and 7 leave it on screen.
        LoadingDialog.show(ApAddDeviceOneActivity.this, getString(R.string.str_searching), false);
        // The search runs on the shared executor rather than the UI thread; its results reach the
        // UI through handler messages.
        TaskExecutor.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                searchDevicesAndCheckZone();
            }
        });
    }

    private void searchDevicesAndCheckZone() {
        P2PLink.searchLanDevices(new DeviceListCallback() {
            @Override
            public void onStart() {
                scanning = false;
                // With no accepted device, message 7 runs searchDevices, and a failure there ends
                // in message 2 rather than another retry.
                if (deviceFound) {
                    Log.e(TAG, "扫描到设备 ");
                } else {
                    Log.e(TAG, "没有扫描到设备 ");
                    // fall back to the second search
                    handler.sendEmptyMessage(7);
                }
            }

            @Override
            public void onDevices(List<DeviceInfo> list) {
                found(list);
            }

            private void found(List<DeviceInfo> list) {
                // Only the first device in the list is checked; device is stored before the IP
                // check, so a rejected device still stays in the field.
                device = list.get(0);
                deviceFound = true;
                // Only IPs containing 192.168.255. or 192.168.253. are accepted; for any other IP
                // deviceFound is reset and nothing is posted, leaving the decision to onStart.
                if (device.getIp().contains("192.168.255.") || device.getIp().contains("192.168.253.")) {
                    deviceFound = true;
                } else {
                    deviceFound = false;
                    return;
                }
                if (AppConstants.UNSUPPORTED_UID.equals(device.getUid())) { //一定是不支持的
                    handler.sendEmptyMessage(4);
                    return;
                }
                uid = device.getUid();
                if (!StringUtils.isEmpty(device.getDeviceNo())) {
                    // Takes the first four characters, e.g. 01031234 gives 0103, which is in
                    // supportedDeviceNos.
                    String deviceNo = device.getDeviceNo().substring(0, 4);
                    if (supportedDeviceNos.contains(deviceNo)) {
                        // In this search only pids starting with 6400 or 6500 get the time zone
                        // check; any other pid, null included, gives message 5 even when the
                        // device number is supported.
                        if ("6400".equals(StringUtils.left(device.getPid(), 4)) || "6500".equals(StringUtils.left(device.getPid(), 4))) {
                            TimeZone tz = TimeZone.getDefault();
                            String timeZoneId = tz.getID();
                            Log.e("时区读取-------->", "" + timeZoneChecker.isTimeZoneUnsupported(device.getPid(), timeZoneId));
                            // The rule table is asked with the pid and the default zone ID, e.g.
                            // Europe/Berlin; true posts 6, and false posts 1 to connect.
                            if (timeZoneChecker.isTimeZoneUnsupported(device.getPid(), timeZoneId)) {
                                handler.sendEmptyMessage(6);
                            } else {
                                handler.sendEmptyMessage(1);
                            }
                        } else {
                            handler.sendEmptyMessage(5);
                        }
                    } else {
                        handler.sendEmptyMessage(5);
                    }

                } else {
                    // An empty device number skips the number, pid and time zone checks and goes
                    // straight to connecting.
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * 连接设备
     */
    public void connectDevice() {
        // Starts an SDK session for the uid saved by found; the result arrives in connectCallback.
        SdkHolder.start(uid, "<device-password>", getString(R.string.str_camera), connectCallback);
    }

    private ScanMessageHandler handler = new ScanMessageHandler(this);

    /**
     * Runs the numbered messages posted by the search callbacks and connectCallback against the
     * activity passed to onMessage.
     */
    public static class ScanMessageHandler extends WeakReferenceHandler<ApAddDeviceOneActivity> {
        public ScanMessageHandler(ApAddDeviceOneActivity activity) {
            super(activity);
        }

        @Override
        public void onMessage(ApAddDeviceOneActivity activity, Message msg) {
            // Messages that arrive after the activity is gone or finishing are dropped, so no
            // dialog opens on a closing screen.
            if (activity == null || activity.isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 1: // connect to the found device
                    activity.connectDevice();
                    break;
                case 2: // no device found
                    LoadingDialog.dismiss();
                    activity.showRemindDialog(R.string.str_no_search_device, null);
                    break;
                case 3: // connected
                    // With no stored device there is nothing to hand to the next screen, so the
                    // no-device reminder is shown instead.
                    if (activity.device == null) {
                        activity.showRemindDialog(R.string.str_no_search_device, null);
                        break;
                    }
                    ApAddDeviceTwoActivity.start(activity, activity.device);
                    break;
                case 4: // device not supported
                    LoadingDialog.dismiss();
                    activity.showRemindDialog(R.string.str_not_support_device, null);
                    break;
                case 5: // device type not supported
                    LoadingDialog.dismiss();
                    activity.showRemindDialog(R.string.no_device_type, null);
                    break;
                case 6: // time zone not supported
                    LoadingDialog.dismiss();
                    activity.showRemindDialog(R.string.no_device_zone, null);
                    break;
                case 7: // search again
                    activity.searchDevices();
                    break;
                default:
                    break;
            }
        }
    }

    public StringIntListener connectCallback = new StringIntListener() {
        @Override
        public void onStringInt(String deviceUid, int state) {
            // A non-negative state counts as connected and goes through the handler as message 3;
            // a negative state other than -1 stops the session without showing a dialog.
            if (state >= 0) {
                handler.sendEmptyMessage(3);
            } else if (state == -1) {// 密码错误
                LoadingDialog.dismiss();
                showRemindDialog(R.string.str_device_pwd_error, null);
            } else {
                LoadingDialog.dismiss();
                SdkHolder.stop();
            }
        }
    };


    /**
     * The second search, reached only through message 7. Unlike the first, it has no
     * unsupported-UID or pid-prefix check, and it reports both no device and an unsupported number
     * as message 2.
     */
    private void searchDevices() {
        ApDeviceSearcher.startProbe(new DeviceListCallback() {
            @Override
            public void onStart() {
                scanning = false;
                if (deviceFound) {
                    Log.e(TAG, "扫描到设备 ");
                } else {
                    Log.e(TAG, "没有扫描到设备 ");
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onDevices(List<DeviceInfo> list) {
                found(list);
            }
            private void found(List<DeviceInfo> list) {
                device = list.get(0);
                deviceFound = true;
                if (device.getIp().contains("192.168.255.") || device.getIp().contains("192.168.253.")) {
                    deviceFound = true;
                } else {
                    deviceFound = false;
                    return;
                }
                uid = device.getUid();
                // StringUtils.left tolerates short or null numbers: 01 stays 01 and then fails the
                // list check, while null stays null and passes as empty.
                String deviceNo = StringUtils.left(device.getDeviceNo(), 4);
                if (StringUtils.isEmpty(deviceNo) || supportedDeviceNos.contains(deviceNo)) {
                    TimeZone tz = TimeZone.getDefault();
                    String timeZoneId = tz.getID();
                    // Here every accepted device gets the time zone check, not only pids starting
                    // with 6400 or 6500.
                    if (timeZoneChecker.isTimeZoneUnsupported(device.getPid(), timeZoneId)) {
                        handler.sendEmptyMessage(6);
                    } else {
                        handler.sendEmptyMessage(1);
                    }

                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        });
    }

    /**
     * Every caller here passes a null listener, so the confirm button just closes the dialog.
     */
    public void showRemindDialog(int stringId, DialogInterface.OnClickListener onClickListener) {
        // Any exception thrown while building or showing the dialog is swallowed, so a late result
        // does not crash the screen.
        try {
            new AlertDialog.Builder(ApAddDeviceOneActivity.this)
                    .setTitle(R.string.str_remind)
                    .setMessage(stringId)
                    .setCancelable(false)
                    .setPositiveButton(R.string.str_confirm, onClickListener)
                    .show();
        } catch (Exception ignored) {
        }
    }

}
