/*
 * Shows and edits a camera's recording mode: off (avMode 0), all day (1), alarm (2) or a daily
 * time window (9), with start and end times for the window. onCreate builds the views, and
 * loadDetail fills them from the DeviceDetailVo that start passes in. Row clicks keep the four
 * mode flags, the check icons and the deviceDetail avMode in step. Saving turns the times into
 * second timestamps, then SubmitTask calls setRecordMode on the shared P2pSession from a pooled
 * thread. The device's answer comes through a ResultListener that posts a message to ResultHandler
 * on the main thread, which reports the outcome and, on success, returns the edited detail to the
 * caller with result code 5.
 */
package com.talleto.newpublicapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceDetailVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.ResultListener;
import app.util.SdkHolder;
import app.util.ToastUtil;
import ap.session.P2pSession;
import dialog.LoadingDialog;

public class CameraVideoModeActivity extends BaseActivity {

    // 是否为关闭录像模式
    public boolean closeMode = true;
    // 是否为全天录像模式
    public boolean allTimeMode = false;
    // 是否为报警录像模式
    public boolean alarmMode = false;
    // 是否为定时录像模式
    public boolean timingMode = false;
    // 开始时间
    public String startTime;
    // 结束时间
    public String endTime;
    // 开始时间戳
    public int startTimestamp;
    // 结束时间戳
    public int endTimestamp;

    /**
     * These hold the views that loadDetail, the click listener and the time picker update; they
     * stay null until initViews assigns them during onCreate.
     */
    public TextView startTimeText;
    public TextView endTimeText;
    public LinearLayout timingLayout;
    public ImageView closeIcon;
    public ImageView allTimeVideoIcon;
    public ImageView alarmVideoIcon;
    public ImageView timingVideoIcon;
    /**
     * This is the copy read from the launching Intent; the click listener and time picker edit it
     * in place, and the same object is sent back in the result Intent after a successful save.
     */
    public DeviceDetailVo deviceDetail;
    /**
     * Whole-hour UTC offset, truncated by integer division, so a +5:30 zone (19800 seconds) gives
     * 5.
     */
    public int timeZoneOffsetHours;
    /**
     * Full UTC offset in seconds for the instant loadDetail ran, including any daylight saving
     * then in force; computeTimestamps adds it to both timestamps.
     */
    public int timeZoneOffset;

    /**
     * 页面操作事件监听(用于管理各个控件的操作)
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    finish();
                    break;
                // Each mode row first checks its own flag, so tapping the current mode changes
                // nothing. Otherwise it writes its device code into deviceDetail, sets only its
                // own flag, shows only its own check icon, and hides the time window row.
                case R.id.rl_close:
                    if (!isCloseMode()) {
                        deviceDetail.setAvMode(0);
                        setCloseMode(true);
                        setAllTimeMode(false);
                        setAlarmMode(false);
                        setTimingMode(false);
                        getCloseIcon().setVisibility(View.VISIBLE);
                        getAllTimeVideoIcon().setVisibility(View.GONE);
                        getAlarmVideoIcon().setVisibility(View.GONE);
                        getTimingVideoIcon().setVisibility(View.GONE);
                        getTimingLayout().setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_all_time_video:
                    if (!isAllTimeMode()) {
                        deviceDetail.setAvMode(1);
                        setCloseMode(false);
                        setAllTimeMode(true);
                        setAlarmMode(false);
                        setTimingMode(false);
                        getCloseIcon().setVisibility(View.GONE);
                        getAllTimeVideoIcon().setVisibility(View.VISIBLE);
                        getAlarmVideoIcon().setVisibility(View.GONE);
                        getTimingVideoIcon().setVisibility(View.GONE);
                        getTimingLayout().setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_alarm_video:
                    if (!isAlarmMode()) {
                        deviceDetail.setAvMode(2);
                        setCloseMode(false);
                        setAllTimeMode(false);
                        setAlarmMode(true);
                        setTimingMode(false);
                        getCloseIcon().setVisibility(View.GONE);
                        getAllTimeVideoIcon().setVisibility(View.GONE);
                        getAlarmVideoIcon().setVisibility(View.VISIBLE);
                        getTimingVideoIcon().setVisibility(View.GONE);
                        getTimingLayout().setVisibility(View.GONE);
                    }
                    break;
                case R.id.rl_timing_video:
                    if (!isTimingMode()) {
                        // Code 9 selects the time window, and only this case makes the window
                        // layout visible so the start and end rows can be tapped.
                        deviceDetail.setAvMode(9);
                        setCloseMode(false);
                        setAllTimeMode(false);
                        setAlarmMode(false);
                        setTimingMode(true);
                        getCloseIcon().setVisibility(View.GONE);
                        getAllTimeVideoIcon().setVisibility(View.GONE);
                        getAlarmVideoIcon().setVisibility(View.GONE);
                        getTimingVideoIcon().setVisibility(View.VISIBLE);
                        getTimingLayout().setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.ly_start_time:
                    // The current "HH:mm:ss" string is passed so the picker opens at the saved
                    // hour and minute.
                    showTimePicker("startTime", getStartTime());
                    break;
                case R.id.ly_end_time:
                    showTimePicker("endTime", getEndTime());
                    break;
                case R.id.tv_end:
                    // Timestamps are computed for every mode because SubmitTask always sends them.
                    // Only the timing mode requires the end to be strictly after the start, so a
                    // window from 22:00 to 06:00, or one of zero length, is refused with a toast
                    // and nothing is sent.
                    computeTimestamps(getStartTime(), getEndTime());
                    if (getDeviceDetail().getAvMode() == 9) {
                        if (getEndTimestamp() <= getStartTimestamp()) {
                            ToastUtil.showToast(CameraVideoModeActivity.this, R.string.time_comparison);
                            return;
                        }
                    }
                    // The loading dialog is closed by ResultHandler or by SubmitTask's failure
                    // branches, so every path after this line has to dismiss it.
                    LoadingDialog.show(CameraVideoModeActivity.this, getString(R.string.str_submitting));
                    runSubmitTask(getDeviceDetail().getAvMode());
                    break;
            }
        }
    };

    /**
     * The no-argument Handler constructor takes the looper of the thread building the activity,
     * the main thread, so handleMessage runs there even when the device callback arrives on
     * another thread.
     */
    public ResultHandler handler = new ResultHandler();

    /**
     * Being static, one cached pool serves every instance of this screen, and each save runs on a
     * pooled thread rather than on AsyncTask's default serial executor.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * 任务传递数据获取设备端错误信息
     */
    public class ResultHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 1, sent by SubmitTask's listener, is handled, and arg1 carries the
            // device result.
            switch (msg.what) {
                case 1:
                    int errorCode = msg.arg1;
                    // A non-negative result counts as success: the edited deviceDetail goes back
                    // to the caller under "EXTRA_DATA" with result code 5, and the screen closes.
                    // A result of -1 shows the str_not_sd message and any other negative value
                    // shows sd_full; both leave the screen open so the user can try again.
                    if (errorCode >= 0) {
                        ToastUtil.showToast(CameraVideoModeActivity.this, R.string.str_modify_success);
                        LoadingDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_DATA", getDeviceDetail());
                        setResult(5, intent);
                        finish();
                    } else if (errorCode == -1) {
                        ToastUtil.showToast(CameraVideoModeActivity.this, getString(R.string.str_not_sd));
                        LoadingDialog.dismiss();
                    } else {
                        ToastUtil.showToast(CameraVideoModeActivity.this, getString(R.string.sd_full));
                        LoadingDialog.dismiss();
                    }
                    break;
            }
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class SubmitTask extends AsyncTask<Void, Integer, Boolean> {
        public int avMode;

        public SubmitTask(int avMode) {
            this.avMode = avMode;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            P2pSession session = SdkHolder.session;
            if (session != null) {
                // The return code only tells whether the request went out; the device's answer
                // comes later through onResult, which puts the error into a what=1 message so it
                // is handled on the main thread.
                int errorCode = session.setRecordMode(avMode, getStartTimestamp(), getEndTimestamp(), new ResultListener() {
                    @Override
                    public void onResult(int error) {
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.arg1 = error;
                        message.sendToTarget();
                    }
                });
                // A negative return, like a missing session below, means no answer will arrive.
                // The dialog is closed and a failure toast shown here instead, inside
                // runOnUiThread because views may only be touched on the UI thread.
                if (errorCode < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(CameraVideoModeActivity.this, R.string.str_submit_failure);
                        }
                    });
                    Log.d("设备返回错误码----->", "" + errorCode);
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(CameraVideoModeActivity.this, R.string.str_submit_failure);
                    }
                });
            }
            return null;
        }
    }

    /**
     * 启动跳转到CameraVideoModeActivity去
     * @param context 上下文
     * @param requestCode 请求码
     */
    public static void start(Context context, DeviceDetailVo detailVo, int requestCode) {
        Intent intent = new Intent(context, CameraVideoModeActivity.class);
        // The detail travels as a Serializable extra that loadDetail reads back with
        // getSerializableExtra. The context must be an Activity for the cast and
        // startActivityForResult, and that activity receives result code 5 on success.
        intent.putExtra("EXTRA_DATA", detailVo);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

    /**
     * 加载布局
     * @param savedInstanceState 界面绘制数据
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_video_mode);

        // initViews ends by calling loadDetail, which writes to views found from this layout, so
        // setContentView must come first.
        initViews();
    }

    /**
     * 初始化组件
     */
    public void initViews() {
        ImageView start = findViewById(R.id.im_start);
        start.setOnClickListener(clickListener);
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.str_record_mode);
        // The title bar's right-hand text becomes the save button, and its clicks reach the tv_end
        // case of the shared listener.
        TextView end = findView(R.id.tv_end);
        end.setVisibility(View.VISIBLE);
        end.setText(R.string.str_save);
        end.setOnClickListener(clickListener);
        RelativeLayout closeLayout = findViewById(R.id.rl_close);
        RelativeLayout allTimeLayout = findViewById(R.id.rl_all_time_video);
        RelativeLayout alarmLayout = findViewById(R.id.rl_alarm_video);
        RelativeLayout timeingVideoLayout = findViewById(R.id.rl_timing_video);
        closeIcon = findViewById(R.id.iv_close);
        allTimeVideoIcon = findViewById(R.id.iv_all_time_video);
        alarmVideoIcon = findViewById(R.id.iv_alarm_video);
        timingVideoIcon = findViewById(R.id.iv_timing_video);
        timingLayout = findViewById(R.id.ly_timing_video);
        startTimeText = findViewById(R.id.tv_start_time);
        endTimeText = findViewById(R.id.tv_end_time);
        LinearLayout startTimeLayout = findViewById(R.id.ly_start_time);
        LinearLayout endTimeLayout = findViewById(R.id.ly_end_time);
        closeLayout.setOnClickListener(clickListener);
        allTimeLayout.setOnClickListener(clickListener);
        alarmLayout.setOnClickListener(clickListener);
        timeingVideoLayout.setOnClickListener(clickListener);
        startTimeLayout.setOnClickListener(clickListener);
        endTimeLayout.setOnClickListener(clickListener);
        // This call must stay last because loadDetail sets text and visibility on the views
        // assigned above.
        loadDetail();
    }

    /**
     * 设置界面数据
     */
    public void loadDetail() {
        // The extra is required: without it deviceDetail is null and the getStartTime call below
        // throws.
        deviceDetail = (DeviceDetailVo) getIntent().getSerializableExtra("EXTRA_DATA");
        TimeZone tz = TimeZone.getDefault();
        // getOffset is given the current instant, so daylight saving in effect now is included; a
        // UTC+8 zone gives 28800 seconds and 8 hours.
        timeZoneOffsetHours = tz.getOffset(new Date().getTime()) / 1000 / 3600;
        timeZoneOffset = tz.getOffset(new Date().getTime()) / 1000;
        startTime = deviceDetail.getStartTime();
        endTime = deviceDetail.getEndTime();
        // Stored times carry seconds, and the label drops the last three characters, so "08:30:00"
        // shows as "08:30". A missing time falls back to the whole day, 00:00:00 to 23:59:00, and
        // that default is shown with its seconds.
        if (startTime == null) {
            startTime = "00:00:00";
            startTimeText.setText("00:00:00");
        } else {
            startTimeText.setText(startTime.substring(0, startTime.length() - 3));
        }
        if (endTime == null) {
            endTime = "23:59:00";
            endTimeText.setText("23:59:00");
        } else {
            endTimeText.setText(endTime.substring(0, endTime.length() - 3));
        }
        // This mirrors the click listener so the first screen matches the device's mode. An
        // unknown code leaves the flags at their initial values, with closeMode true, and leaves
        // the icons as the layout defines them.
        switch (deviceDetail.getAvMode()) {
            case 0:
                closeMode = true;
                allTimeMode = false;
                alarmMode = false;
                timingMode = false;
                closeIcon.setVisibility(View.VISIBLE);
                allTimeVideoIcon.setVisibility(View.GONE);
                alarmVideoIcon.setVisibility(View.GONE);
                timingVideoIcon.setVisibility(View.GONE);
                timingLayout.setVisibility(View.GONE);
                break;
            case 1:
                closeMode = false;
                allTimeMode = true;
                alarmMode = false;
                timingMode = false;
                closeIcon.setVisibility(View.GONE);
                allTimeVideoIcon.setVisibility(View.VISIBLE);
                alarmVideoIcon.setVisibility(View.GONE);
                timingVideoIcon.setVisibility(View.GONE);
                timingLayout.setVisibility(View.GONE);
                break;
            case 2:
                closeMode = false;
                allTimeMode = false;
                alarmMode = true;
                timingMode = false;
                closeIcon.setVisibility(View.GONE);
                allTimeVideoIcon.setVisibility(View.GONE);
                alarmVideoIcon.setVisibility(View.VISIBLE);
                timingVideoIcon.setVisibility(View.GONE);
                timingLayout.setVisibility(View.GONE);
                break;
            case 9:
                closeMode = false;
                allTimeMode = false;
                alarmMode = false;
                timingMode = true;
                closeIcon.setVisibility(View.GONE);
                allTimeVideoIcon.setVisibility(View.GONE);
                alarmVideoIcon.setVisibility(View.GONE);
                timingVideoIcon.setVisibility(View.VISIBLE);
                timingLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 弹出时间选择框，选择后更新开始或结束时间
     */
    public void showTimePicker(final String timeKey, String time) {
        Log.d("time--------->", time);
        // The time must begin with "HH:mm": the hour is read from characters 0–1 and the minute
        // from 3–4, so "23:59:00" opens the picker at 23 and 59.
        int hour = Integer.parseInt(time.substring(0, 2));
        int minute = Integer.parseInt(time.substring(3, 5));
        // The final true argument shows a 24-hour picker, which matches the two-digit hours built
        // below.
        TimePickerDialog timePickerDialog = new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        String time;
                        // Each part is padded to two digits, so hour 7 and minute 5 become
                        // "07:05".
                        if (hourOfDay < 10) {
                            if (minute < 10) {
                                time = "0" + hourOfDay + ":0" + minute;
                            } else {
                                time = "0" + hourOfDay + ":" + minute;
                            }
                        } else {
                            if (minute < 10) {
                                time = hourOfDay + ":0" + minute;
                            } else {
                                time = hourOfDay + ":" + minute;
                            }
                        }
                        // Seconds are always stored as ":00", giving "07:05:00" in the field while
                        // the label shows "07:05".
                        if ("startTime".equals(timeKey)) {
                            startTimeText.setText(time);
                            setStartTime(time + ":00");
                        } else if ("endTime".equals(timeKey)) {
                            endTimeText.setText(time);
                            setEndTime(time + ":00");
                        }
                        // Both times are copied into deviceDetail on every pick, so it holds the
                        // new window even before the user saves.
                        deviceDetail.setStartTime(getStartTime());
                        deviceDetail.setEndTime(getEndTime());
                    }
                }, hour, minute, true);

        timePickerDialog.show();
    }

    /**
     * 将当天的开始/结束时间转换为秒级时间戳，并加上时区偏移
     */
    public void computeTimestamps(String startTime, String endTime) {
        // Both dates are today's date in the default time zone, so the window is always measured
        // on the current day.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = simpleDateFormat.format(new Date());
        startDate = startDate + " " + startTime;
        String endDate = simpleDateFormat.format(new Date());
        endDate = endDate + " " + endTime;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // parse reads the wall-clock time in the default zone and returns true epoch
            // milliseconds, and adding the offset counts that wall-clock time as if it were UTC.
            // In UTC+8, today at 08:00:00 parses to 00:00 UTC; dividing by 1000 and adding 28800
            // gives the seconds of 08:00 UTC on that day. If parsing fails, both fields keep their
            // earlier values, which are zero before any successful call.
            startTimestamp = (int) (sdf.parse(startDate).getTime() / 1000) + this.timeZoneOffset;
            endTimestamp = (int) (sdf.parse(endDate).getTime() / 1000) + this.timeZoneOffset;
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    public final void runSubmitTask(int avMode) {
        // Each call builds a new task, since an AsyncTask instance can be executed only once.
        new SubmitTask(avMode).executeOnExecutor(executor);
    }

    /**
     * The click listener and loadDetail keep exactly one of the four mode flags true, and each row
     * click is guarded by its own getter.
     */
    public boolean isCloseMode() {
        return closeMode;
    }

    public void setCloseMode(boolean closeMode) {
        this.closeMode = closeMode;
    }

    public boolean isAllTimeMode() {
        return allTimeMode;
    }

    public void setAllTimeMode(boolean allTimeMode) {
        this.allTimeMode = allTimeMode;
    }

    public boolean isAlarmMode() {
        return alarmMode;
    }

    public void setAlarmMode(boolean alarmMode) {
        this.alarmMode = alarmMode;
    }

    public boolean isTimingMode() {
        return timingMode;
    }

    public void setTimingMode(boolean timingMode) {
        this.timingMode = timingMode;
    }

    /**
     * startTime and endTime hold "HH:mm:ss" strings. The setters do not check that form, but
     * showTimePicker and computeTimestamps both depend on it.
     */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public ImageView getCloseIcon() {
        return closeIcon;
    }

    public ImageView getAllTimeVideoIcon() {
        return allTimeVideoIcon;
    }

    public ImageView getAlarmVideoIcon() {
        return alarmVideoIcon;
    }

    public ImageView getTimingVideoIcon() {
        return timingVideoIcon;
    }

    public DeviceDetailVo getDeviceDetail() {
        return deviceDetail;
    }

    public LinearLayout getTimingLayout() {
        return timingLayout;
    }

    /**
     * Both values are zero until computeTimestamps first succeeds, and SubmitTask reads them from
     * its worker thread after the save click has set them.
     */
    public int getStartTimestamp() {
        return startTimestamp;
    }

    public int getEndTimestamp() {
        return endTimestamp;
    }
}
