/*
 * Camera alarm settings screen: it shows the motion-detection level and the push interval read
 * from the camera, and a switch for push-message subscription stored on the server. Loading runs
 * as a chain. MotionStatusLoadTask asks the shared P2P session for the motion status, and its
 * callback starts PushFrequencyLoadTask. That task's callback closes the loading dialog and calls
 * requestSubscribeStatus, whose CheckSubscribeCallback sets the subscribed flag and syncs the
 * switch through SwitchStateUpdater. Pressing the switch posts a subscribe or unsubscribe request,
 * and results from the two sub-setting screens update the fields and check the subscription again.
 */
package com.talleto.newpublicapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import ap.session.P2pSession;
import app.callback.ChannelListener;
import app.callback.FrameDataListener;
import app.util.RequestParams;
import app.util.SdkHolder;
import app.util.TaskExecutor;
import app.util.ToastUtil;
import dialog.LoadingDialog;
import http.HttpCallback;
import http.HttpClient;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.BaseVo;
import com.talleto.newpublicapp.been.DeviceInfomationBean;

import java.lang.reflect.Type;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;

/**
 * 描述: 摄像头报警设置
 */
public class CameraAlarmSettingActivity extends BaseActivity {

    /**
     * Its checked state is set both by the user and by code (SwitchStateUpdater, the revert in
     * subscribePush); the listener tells these apart with isPressed().
     */
    private Switch messagePushSwitch;
    private TextView pushFrequencyTimeView, pushFrequencyView, motionDetectionStatusView, motionDetectionView;
    /**
     * pushFrequency is mapped to a label by its quotient by 60 (e.g. 180 gives 3);
     * motionDetectionStatus is labelled only for 0, 0x21, 0x42 and 0x63, and other values leave
     * the label as it was.
     */
    private int motionDetectionStatus, pushFrequency;
    /**
     * switchRequested is the state the user last pressed for, used to undo the switch when
     * subscribing fails; subscribed is written by CheckSubscribeCallback and read by
     * SwitchStateUpdater.
     */
    private boolean switchRequested, subscribed;
    /**
     * Read from the intent in initDeviceData; every request and callback below uses it, so it must
     * be set before any of them can run.
     */
    private DeviceInfomationBean deviceInfo;

    /**
     * Static, so all instances share one pool; both load tasks use it through executeOnExecutor
     * instead of AsyncTask's default serial executor.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_alarm_setting);
        // initViews also runs initDeviceData, so the layout must be set first or the findViewById
        // calls return null.
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public static void start(Context context, DeviceInfomationBean deviceInfo) {
        Intent intent = new Intent(context, CameraAlarmSettingActivity.class);
        // With SINGLE_TOP, if this screen is already on top the intent goes to the existing
        // instance instead of creating a new one, so onCreate and the loading chain do not run
        // again.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceInfo);
        context.startActivity(intent);
    }

    /**
     * 供订阅状态回调读取和更新界面状态
     */
    public static boolean isSubscribed(CameraAlarmSettingActivity activity) {
        return activity.subscribed;
    }

    /**
     * Called by CheckSubscribeCallback before it posts SwitchStateUpdater, which reads the value
     * back on the UI thread.
     */
    public static void setSubscribed(CameraAlarmSettingActivity activity, boolean subscribed) {
        activity.subscribed = subscribed;
    }

    /**
     * Lets SwitchStateUpdater set the switch; a change made in code is not a press, so the
     * listener sends no request.
     */
    public static Switch getMessagePushSwitch(CameraAlarmSettingActivity activity) {
        return activity.messagePushSwitch;
    }

    @Override
    public void initDeviceData() {
        // This dialog stays up until the push-frequency callback or one of the error branches in
        // the load tasks dismisses it.
        LoadingDialog.show(this, getString(R.string.str_video_loading_tips), false);
        deviceInfo = (DeviceInfomationBean) getIntent().getSerializableExtra("EXTRA_DATA");

        //加载移动侦测状态
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The outer Runnable only hands off; the task body runs on the static cached pool.
                new MotionStatusLoadTask().executeOnExecutor(executor);
            }
        });

        messagePushSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips changes made by setChecked from code; without this, syncing or reverting
                // the switch would fire a new subscribe or unsubscribe request and could repeat.
                if (!buttonView.isPressed()) {
                    return;
                }
                // Stored before the request so subscribePush can set the switch back to
                // !switchRequested if the server rejects it.
                switchRequested = isChecked;
                Set<String> key = new HashSet<>();
                String deviceNo = deviceInfo.getDeviceNo().toLowerCase();
                key.add(deviceNo);
                // Checked means subscribe, unchecked means unsubscribe; each callback dismisses
                // the dialog shown here.
                if (isChecked) {
                    LoadingDialog.show(CameraAlarmSettingActivity.this, getString(R.string.setting), false);
                    subscribePush();
                } else {
                    LoadingDialog.show(CameraAlarmSettingActivity.this, getString(R.string.setting), false);
                    unsubscribePush();
                }
            }
        });
    }

    @Override
    public void initViews() {
        ((TextView) findView(R.id.tv_title)).setText(getString(R.string.str_device_alert_setting));
        findView(R.id.im_start).setOnClickListener(clickListener);
        messagePushSwitch = findViewById(R.id.sw_message_push);
        motionDetectionView = findViewById(R.id.tv_motion_detection);
        pushFrequencyView = findViewById(R.id.tv_push_frequency);
        motionDetectionStatusView = findViewById(R.id.tv_motion_detection_status);
        pushFrequencyTimeView = findViewById(R.id.tv_push_frequency_time);
        motionDetectionView.setOnClickListener(clickListener);
        pushFrequencyView.setOnClickListener(clickListener);
        // Runs last because initDeviceData attaches a listener to messagePushSwitch, which is
        // bound above.
        initDeviceData();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    onBackPressed();
                    break;
                case R.id.tv_motion_detection:
                    // Both sub-screens start with request code 0x0A and the current value; their
                    // answers arrive in onActivityResult.
                    CameraMotionDetectionSettingActivity.startForResult(CameraAlarmSettingActivity.this, motionDetectionStatus, 0x0A);
                    break;
                case R.id.tv_push_frequency:
                    CameraPushFrequencySettingActivity.launch(CameraAlarmSettingActivity.this, pushFrequency, 0x0A);
                    break;
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry data for request code 0x0A are handled; result code 0x01 carries
        // the push interval and 0x02 the motion status.
        if (data != null && requestCode == 0x0A) {
            switch (resultCode) {
                //推送间隔
                case 0x01:
                    pushFrequency = data.getIntExtra("PUSH_FREQUENCY", 0);
                    // Integer division picks the label: 300 gives 5 and uses
                    // alarm_interval_context_5, 359 also gives 5, and 120 gives 2, which matches
                    // no case and keeps the old text.
                    switch (pushFrequency / 60) {
                        case 1:
                            pushFrequencyTimeView.setText(getString(R.string.alarm_interval_context_1));
                            break;
                        case 3:
                            pushFrequencyTimeView.setText(getString(R.string.alarm_interval_context_3));
                            break;
                        case 5:
                            pushFrequencyTimeView.setText(getString(R.string.alarm_interval_context_5));
                            break;
                        case 10:
                            pushFrequencyTimeView.setText(getString(R.string.alarm_interval_context_10));
                            break;
                        case 30:
                            pushFrequencyTimeView.setText(getString(R.string.alarm_interval_context_30));
                            break;
                    }
                    break;
                //移动侦测
                case 0x02:
                    // The field takes the new value even when no case below matches, so the next
                    // status check uses it.
                    motionDetectionStatus = data.getIntExtra("MOTION_DETECTION_STATUS", 0);
                    switch (motionDetectionStatus) {
                        case 0:
                            motionDetectionStatusView.setText(getString(R.string.str_close));
                            break;
                        case 0x21:
                            motionDetectionStatusView.setText(getString(R.string.str_low));
                            break;
                        case 0x42:
                            motionDetectionStatusView.setText(getString(R.string.str_middle));
                            break;
                        case 0x63:
                            motionDetectionStatusView.setText(getString(R.string.str_high));
                            break;
                    }
                    break;
            }
            // Runs after either result with the motion status now held, so the reminder dialog can
            // appear if motion detection is on and the device is not subscribed.
            requestSubscribeStatus(deviceInfo.getDeviceNo(), motionDetectionStatus);
        }
    }

    /**
     * Inner class, so it reads and writes the activity's fields and views directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class MotionStatusLoadTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... voids) {
            P2pSession session = SdkHolder.session;
            // A null session means no device connection: the dialog closes with a
            // connection-failure toast and nothing further loads.
            if (session != null) {
                // The call returns a code at once; the status comes later through onFrame, and
                // view changes are posted with runOnUiThread.
                int result = session.getMotionDetection(new FrameDataListener() {
                    @Override
                    public void onFrame(int status, int duration, int frameId, int vtcNo, int cmdType, final byte[] param) {
                        // The field is written in the callback itself, before the label update is
                        // posted.
                        motionDetectionStatus = status;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                switch (status) {
                                    case 0:
                                        motionDetectionStatusView.setText(getString(R.string.str_close));
                                        break;
                                    case 0x21:
                                        motionDetectionStatusView.setText(getString(R.string.str_low));
                                        break;
                                    case 0x42:
                                        motionDetectionStatusView.setText(getString(R.string.str_middle));
                                        break;
                                    case 0x63:
                                        motionDetectionStatusView.setText(getString(R.string.str_high));
                                        break;
                                }
                                // Starting the push-frequency load here makes the two device
                                // queries run one after the other, with the loading dialog
                                // covering both.
                                loadPushFrequency();
                            }
                        });
                    }
                });
                // A negative code ends loading with the dialog dismissed and a connection-failure
                // toast; the code is also logged.
                if (result < 0) {
                    Log.d("设备返回错误码----->", result + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(CameraAlarmSettingActivity.this, R.string.str_connect_failure);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(CameraAlarmSettingActivity.this, R.string.str_connect_failure);
                    }
                });
            }
            // The result is unused because the task has no onPostExecute.
            return null;
        }
    }

    /**
     * 加载推送频率
     */
    private void loadPushFrequency() {
        // A new instance is needed on each call because an AsyncTask can be executed only once.
        new PushFrequencyLoadTask().executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    private class PushFrequencyLoadTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            P2pSession session = SdkHolder.session;
            if (session != null) {
                final int result = session.getPushFrequency(new ChannelListener() {
                    @Override
                    public void onChannel(final int channel) {
                        pushFrequency = channel;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // This is the normal end of the loading dialog shown in
                                // initDeviceData.
                                LoadingDialog.dismiss();
                                switch (channel / 60) {
                                    case 1:
                                        pushFrequencyTimeView.setText(getString(R.string.alarm_interval_context_1));
                                        break;
                                    case 3:
                                        pushFrequencyTimeView.setText(getString(R.string.alarm_interval_context_3));
                                        break;
                                    case 5:
                                        pushFrequencyTimeView.setText(getString(R.string.alarm_interval_context_5));
                                        break;
                                    case 10:
                                        pushFrequencyTimeView.setText(getString(R.string.alarm_interval_context_10));
                                        break;
                                    case 30:
                                        pushFrequencyTimeView.setText(getString(R.string.alarm_interval_context_30));
                                        break;
                                }
                            }
                        });
                        // Called directly in the callback, outside the posted Runnable, using the
                        // motion status stored by the earlier task.
                        requestSubscribeStatus(deviceInfo.getDeviceNo(), motionDetectionStatus);
                    }
                });

                // A negative code dismisses the dialog and shows a server-error toast.
                if (result < 0) {
                    Log.d("设备返回错误码----->", result + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(CameraAlarmSettingActivity.this, R.string.str_server_error);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * 检查订阅状态
     */
    private void requestSubscribeStatus(String deviceNo, int motionStatus) {
        // The TypeToken tells HttpClient to parse the response into a BaseVo, which
        // CheckSubscribeCallback casts back.
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestParams params = new RequestParams(this);
        // The push registration ID identifies this installation, so the status is checked per
        // phone and device.
        params.put("pushId", JPushInterface.getRegistrationID(this));
        params.put("deviceNo", deviceNo);
        params.put("type", "android");
        // The motion status goes with the callback so SwitchStateUpdater can decide whether to
        // show the reminder dialog.
        HttpClient.getInstance().post("http://api.example/public/device/push/checkSubscribe/status", params, type, new CheckSubscribeCallback(this, motionStatus));
    }

    /**
     * 订阅消息推送
     */
    private void subscribePush() {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestParams params = new RequestParams(this);
        params.put("pushId", JPushInterface.getRegistrationID(this));
        params.put("type", "android");
        params.put("uid", deviceInfo.getUid());
        params.put("deviceNo", deviceInfo.getDeviceNo());
        // The default locale's language code, e.g. "en", is sent with the subscription.
        params.put("language", Locale.getDefault().getLanguage());
        HttpClient.getInstance().post("http://api.example/public/device/push/subscribe", params, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                LoadingDialog.dismiss();
                // With no parsed body the dialog closes and the switch stays as pressed.
                if (object == null) {
                    return;
                }
                BaseVo baseVo = (BaseVo) object;
                if (200 == baseVo.getCode()) {
                    Log.d("订阅--->", baseVo.getMessage());
                } else {
                    // A non-200 code sets the switch back to its state before the press; this is a
                    // code change, so the listener's isPressed check stops a new request.
                    messagePushSwitch.setChecked(!switchRequested);
                    Log.d("订阅--->", baseVo.getMessage());
                }
            }

            @Override
            public void onFailure(String url, Exception e) {
                LoadingDialog.dismiss();
                ToastUtil.showToast(CameraAlarmSettingActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    /**
     * 取消订阅消息推送
     */
    private void unsubscribePush() {
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestParams params = new RequestParams(this);
        params.put("pushId", JPushInterface.getRegistrationID(this));
        // Here the device number is sent as a one-element JSON array, while subscribePush sends it
        // as a plain string.
        JSONArray jsonArray = new JSONArray();
        jsonArray.put(deviceInfo.getDeviceNo());
        params.put("deviceNo", jsonArray);
        HttpClient.getInstance().post("http://api.example/public/device/push/unsubscribe", params, type, new HttpCallback() {
            @Override
            public void onSuccess(String url, Object object) {
                LoadingDialog.dismiss();
                if (object == null) {
                    return;
                }
                BaseVo baseVo = (BaseVo) object;
                // Both outcomes only log the server message; the switch keeps the unchecked state
                // the user chose.
                if (200 == baseVo.getCode()) {
                    Log.d("取消订阅--->", baseVo.getMessage());
                } else {
                    Log.d("取消订阅--->", baseVo.getMessage());
                }
            }

            @Override
            public void onFailure(String url, Exception e) {
                LoadingDialog.dismiss();
                ToastUtil.showToast(CameraAlarmSettingActivity.this, getResources().getString(R.string.str_phone_connection_failed));
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * 消息推送提示
     */
    public static void showPushMessageDialog(Context context) {
        // A dialog that cannot be cancelled, whose only button closes it; SwitchStateUpdater shows
        // it when the device is not subscribed and motion detection is above zero.
        new AlertDialog.Builder(context).setTitle(R.string.str_remind)
                .setMessage(context.getString(R.string.push_message_context)).setCancelable(false)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
    }
}
