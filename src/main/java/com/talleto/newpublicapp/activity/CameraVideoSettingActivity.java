/*
 * Shows a camera's recording mode and recorded length and opens the screens that edit them. On
 * creation a loading dialog appears and LoadAvModeTask runs on the shared cached pool. Its device
 * callback fills the mode label and the start and end times, then starts LoadVideoLengthTask,
 * whose callback closes the dialog and shows the length in minutes. Both child screens are started
 * with request code 14 and hand back a device object that replaces the static deviceDetail. That
 * static object is shared by every instance and is returned to the caller when the user goes back.
 */
package com.talleto.newpublicapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceDetailVo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.AngleListener;
import app.callback.RangeListener;
import dialog.LoadingDialog;
import ap.session.P2pSession;
import app.util.SdkHolder;
import app.util.ToastUtil;

public class CameraVideoSettingActivity extends BaseActivity {
    //视频模式
    public TextView videoModeView;
    //视频时间段
    public TextView videoDurationView;
    //线程池
    public static ExecutorService executor = Executors.newCachedThreadPool();
    //设备对象
    public static DeviceDetailVo deviceDetail = new DeviceDetailVo();

    public static void start(Context context) {
        Intent intent = new Intent(context, CameraVideoSettingActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task, closing the activities
        // above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Binds the back button, title and both clickable rows to clickListener and keeps the two
     * label views for later updates. It then calls loadAvMode, which shows the loading dialog and
     * starts the mode query.
     */
    public void initViews() {
        //返回按钮
        ImageView imStart = findViewById(R.id.im_start);
        imStart.setOnClickListener(clickListener);
        //设置标题
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(R.string.str_device_video_setting);
        //视频模式
        LinearLayout lyVideoMode = findViewById(R.id.ly_video_mode);
        //视频时间段
        LinearLayout lyVideoDuration = findViewById(R.id.ly_video_duration);
        //时间段文本显示
        videoDurationView = findViewById(R.id.tv_video_duration);
        //视频模式
        videoModeView = findViewById(R.id.tv_vido_mode);
        //设置点击事件
        lyVideoMode.setOnClickListener(clickListener);
        lyVideoDuration.setOnClickListener(clickListener);
        //加载录制模式
        loadAvMode();
    }

    /**
     * 加载录制模式
     */
    public void loadAvMode() {
        //显示进度框
        LoadingDialog.show(this, getString(R.string.str_video_loading_tips), false);
        //加载录制模式
        new LoadAvModeTask().executeOnExecutor(executor);
    }

    /**
     * Both child screens receive the shared deviceDetail and the same request code 14, so
     * onActivityResult tells their answers apart by result code.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    //关闭当前页面
                    CameraVideoSettingActivity.this.onBackPressed();
                    break;
                case R.id.ly_video_mode:
                    //打开视频模式页面
                    CameraVideoModeActivity.start(CameraVideoSettingActivity.this, CameraVideoSettingActivity.getDeviceDetail(), 14);
                    break;
                case R.id.ly_video_duration:
                    //打开时间段页面
                    CameraAmlarmSettingParameterActivity.launch(CameraVideoSettingActivity.this, "video_duration", CameraVideoSettingActivity.getDeviceDetail(), 14);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // The result must be set before super.onBackPressed finishes the activity; it carries the
        // shared deviceDetail, including any changes returned by the child screens.
        Intent data = new Intent();
        data.putExtra("EXTRA_DATA", deviceDetail);
        this.setResult(RESULT_OK, data);
        super.onBackPressed();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_video_setting);
        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 5 comes back from the mode screen and 3 from the duration screen; either one
        // replaces the shared deviceDetail with the returned object.
        if (data != null && requestCode == 14) {
            //视频模式页面
            if (resultCode == 5) {
                deviceDetail = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                int avMode = deviceDetail.getAvMode();
                // Mode 0 shows closed, 1 full time, 2 alarm time and 9 timed; any other value
                // leaves the label as it was.
                if (avMode == 0) {
                    videoModeView.setText(R.string.close);
                } else if (avMode == 1) {
                    videoModeView.setText(R.string.full_time);
                } else if (avMode == 2) {
                    videoModeView.setText(R.string.alarm_time);
                } else if (avMode == 9) {
                    videoModeView.setText(R.string.timing);
                }
                //视频时间段页面
            } else if (resultCode == 3) {
                deviceDetail = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                // The stored length is already in minutes, so the localized minute word is simply
                // appended, e.g. 30 shows as 30 followed by that word.
                videoDurationView.setText(deviceDetail.getVideoLength() + getString(R.string.minute));
            }
        }
    }

    /**
     * Runs the mode query off the main thread; the return value is unused, and all UI work is
     * posted back with runOnUiThread.
     */
    public class LoadAvModeTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        public Integer doInBackground(Void... params) {
            P2pSession session = SdkHolder.session;
            if (session != null) {
                // Label updates are posted to the UI thread, while the time window below is
                // written to deviceDetail directly from the callback.
                int ret = session.getRecordMode(new RangeListener() {
                    @Override
                    public void onRange(final int avMode, int startTime, int endTime) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The length query is chained from here so it starts only after
                                // the mode has arrived, and the loading dialog stays up until that
                                // second answer.
                                deviceDetail.setAvMode(avMode);
                                int avMode = CameraVideoSettingActivity.getDeviceDetail().getAvMode();
                                if (avMode == 0) {
                                    CameraVideoSettingActivity.getVideoModeView(CameraVideoSettingActivity.this).setText(R.string.close);
                                } else if (avMode == 1) {
                                    CameraVideoSettingActivity.getVideoModeView(CameraVideoSettingActivity.this).setText(R.string.full_time);
                                } else if (avMode == 2) {
                                    CameraVideoSettingActivity.getVideoModeView(CameraVideoSettingActivity.this).setText(R.string.alarm_time);
                                } else if (avMode == 9) {
                                    CameraVideoSettingActivity.getVideoModeView(CameraVideoSettingActivity.this).setText(R.string.timing);
                                }
                                //加载摄像头录制总时长
                                new LoadVideoLengthTask().executeOnExecutor(CameraVideoSettingActivity.getExecutor());
                            }
                        });
                        // The defaults cover the whole day; only timed mode 9 replaces them with
                        // the device's window, which arrives in seconds and goes through
                        // formatTime, e.g. 3600 becomes 01:00:00.
                        deviceDetail.setStartTime("00:00:00");
                        deviceDetail.setEndTime("23:59:59");
                        if (avMode == 9) {
                            deviceDetail.setStartTime(formatTime(String.valueOf(startTime), "HH:mm:ss"));
                            deviceDetail.setEndTime(formatTime(String.valueOf(endTime), "HH:mm:ss"));
                        }
                    }
                });
                // A negative return means the request failed, so the dialog is closed and a
                // connection failure toast shown; otherwise the length callback closes the dialog
                // later.
                if (ret < 0) {
                    Log.d("设备返回错误码----->", ret + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(CameraVideoSettingActivity.this, R.string.str_connect_failure);
                        }
                    });
                }
            } else {
                // Without a session no request can be sent, so the same failure handling as a
                // negative return applies.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(CameraVideoSettingActivity.this, R.string.str_connect_failure);
                    }
                });
            }
            return null;
        }
    }

    public class LoadVideoLengthTask extends AsyncTask<Void, Integer, Integer> {

        @Override
        public Integer doInBackground(Void... params) {
            P2pSession session = SdkHolder.session;
            if (session != null) {
                // Only this callback closes the loading dialog opened in loadAvMode.
                session.getVideoLength(new AngleListener() {
                    @Override
                    public void onAngle(final int angle) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                // The device reports seconds; integer division by 60 drops the
                                // remainder, so 1800 gives 30 minutes and 90 gives 1.
                                CameraVideoSettingActivity.getDeviceDetail().setVideoLength(angle / 60);
                                CameraVideoSettingActivity.getVideoDurationView(CameraVideoSettingActivity.this).setText(CameraVideoSettingActivity.getDeviceDetail().getVideoLength() + CameraVideoSettingActivity.this.getString(R.string.minute));
                            }
                        });
                    }
                });
            }
            return null;
        }
    }

    /**
     * Returns an empty string for null, empty or literal "null" input, and a null or empty format
     * falls back to a full date and time pattern. Appending three zeros turns seconds into
     * milliseconds, so 3600 becomes 3600000 ms and, under HH:mm:ss, 01:00:00. The zone has zero
     * offset so a value is read as time since midnight instead of being shifted by the phone's
     * zone; a non-numeric value makes Long.valueOf throw.
     */
    public static String formatTime(String time, String formatType) {
        if (time == null || time.isEmpty() || time.equals("null")) {
            return "";
        }
        if (formatType == null || formatType.isEmpty()) {
            formatType = "yyyy-MM-dd HH:mm:ss";
        }
        DateFormat dtFormat = new SimpleDateFormat(formatType);
        dtFormat.setTimeZone(TimeZone.getTimeZone("UTC+0"));
        //秒级时间戳补足为毫秒
        return dtFormat.format(new Date(Long.valueOf(time + "000")));
    }

    /**
     * These static accessors let the nested tasks and callbacks reach this instance's views and
     * the shared statics.
     */
    public static TextView getVideoModeView(CameraVideoSettingActivity activity) {
        return activity.videoModeView;
    }

    public static TextView getVideoDurationView(CameraVideoSettingActivity activity) {
        return activity.videoDurationView;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static DeviceDetailVo getDeviceDetail() {
        return deviceDetail;
    }
}
