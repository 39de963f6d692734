/*
 * Lets the user pick one of four infrared night-vision modes for a device and, for the timed mode,
 * a daily start and end time, then writes the choice to the device over the shared P2P session.
 * Each resume shows a loading dialog and runs LoadSettingsTask on a background pool, whose
 * callback fills the time fields and selects the icon for the device's mode. Tapping a mode row
 * only changes the selected icon; the save button reads that selection, converts the times through
 * computeTimestamps for the timed mode and runs SaveSettingsTask. The device's answer returns
 * through ResultHandler, which closes the screen on success.
 */
package com.talleto.newpublicapp.activity;

import android.annotation.SuppressLint;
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
import com.talleto.newpublicapp.been.DeviceInfomationBean;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.PageListener;
import app.callback.RectListener;
import dialog.LoadingDialog;
import ap.session.P2pSession;
import app.util.DateUtil;
import app.util.SdkHolder;
import app.util.ToastUtil;

/**
 * 红外夜视设置
 */
public class NightVisionSettingActivity extends BaseActivity {
    private static final String TAG = SnapshotLocalActivity.class.getSimpleName();

    /**
     * Static, so one cached pool serves the load and save tasks of every instance of this screen.
     */
    private static ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private DeviceInfomationBean device;

    private RelativeLayout turnOffLayout, automaticLayout, forcedLayout, timingLayoutRelative;  //四个界面
    private ImageView turnOffIcon, automaticIcon, forcedIcon, timingIcon;  //四个状态图标
    private LinearLayout timingLayout;   //定时布局
    private TextView startTimeText, endTimeText;  //开始时间、结束时间
    /**
     * Written only by computeTimestamps; for the other three modes they are still sent, holding 0
     * or the last computed values.
     */
    private int startTimestamp, endTimestamp;  // 用户设置的时间段对应的时间戳，用于设置红外夜视
    /**
     * Both offsets are filled in loadDeviceFromIntent from the current default time zone; only the
     * seconds value feeds computeTimestamps.
     */
    private int timeZoneOffsetHours; // 时区偏移的小时数
    private int timeZoneOffsetSeconds; // 时区偏移的秒数
    /**
     * These defaults hold until the device reports its times; both strings must keep the
     * "HH:mm:ss" layout because substring(0,2) and substring(3,5) read hours and minutes.
     */
    private String startTime = "00:00:00", endTime = "23:59:00";  //用户设置的时间段，用于获取并显示红外夜视设置时间
    //监听
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    onBackPressed();
                    return;
                // The four mode rows behave alike: one icon ends up selected, and only the timed
                // row shows the time pickers.
                case R.id.rl_turn_off_night_vision:
                    turnOffIcon.setSelected(true);
                    automaticIcon.setSelected(false);
                    forcedIcon.setSelected(false);
                    timingIcon.setSelected(false);
                    timingLayout.setVisibility(View.GONE);
                    return;
                case R.id.rl_automatic_night_vision:
                    turnOffIcon.setSelected(false);
                    automaticIcon.setSelected(true);
                    forcedIcon.setSelected(false);
                    timingIcon.setSelected(false);
                    timingLayout.setVisibility(View.GONE);
                    return;
                case R.id.rl_forced_night_vision:
                    turnOffIcon.setSelected(false);
                    automaticIcon.setSelected(false);
                    forcedIcon.setSelected(true);
                    timingIcon.setSelected(false);
                    timingLayout.setVisibility(View.GONE);
                    return;
                case R.id.rl_timing_night_vision:
                    turnOffIcon.setSelected(false);
                    automaticIcon.setSelected(false);
                    forcedIcon.setSelected(false);
                    timingIcon.setSelected(true);
                    timingLayout.setVisibility(View.VISIBLE);
                    return;
                case R.id.ly_start_time:
                    showTimePicker("startTime",startTime);
                    return;
                case R.id.ly_end_time:
                    showTimePicker("endTime",endTime);
                    return;
                // The save button maps the selected icon to a mode value (0 off, 1 automatic, 2
                // forced, 3 timed), with type 15 passed for all; if no icon is selected, nothing
                // is sent.
                case R.id.tv_end:
                    // 提交模式设置
                    if (turnOffIcon.isSelected()) {
                        submitMode(15,0);
                    } else if (automaticIcon.isSelected()) {
                        submitMode(15,1);
                    } else if (forcedIcon.isSelected()) {
                        submitMode(15,2);
                    } else if (timingIcon.isSelected()) {
                        // 检查开始和结束时间的小时、分钟是否相同
                        if (Integer.parseInt(startTime.substring(0, 2)) == Integer.parseInt(endTime.substring(0, 2)) &&
                        Integer.parseInt(startTime.substring(3, 5)) == Integer.parseInt(endTime.substring(3, 5))) {
                            // A window whose start and end match to the minute, e.g. 08:30 to
                            // 08:30, is refused with a toast; seconds are not compared.
                            Log.d("mStartime----》",""+Integer.parseInt(startTime.substring(0, 2)));
                            ToastUtil.showToast(NightVisionSettingActivity.this, getString(R.string.different_time));
                        } else {
                            // 计算时间戳
                            computeTimestamps(startTime, endTime);
                            // The timestamps must be computed before submitMode, because
                            // SaveSettingsTask reads the fields they are stored in.
                            submitMode(15,3);
                        }
                    }
                    return;
            }
        }
    };

    protected static String getLogTag() {
        return TAG;
    }

    /**
     * The device bean travels under "EXTRA_DATA" and is read back in loadDeviceFromIntent;
     * SINGLE_TOP reuses an instance already on top instead of stacking another.
     */
    public static void launch(Context context, DeviceInfomationBean deviceInfomationBean) {
        Intent mIntent = new Intent(context, NightVisionSettingActivity.class);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mIntent.putExtra("EXTRA_DATA", deviceInfomationBean);
        context.startActivity(mIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_night_vision_setting);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so returning to the screen reloads the device's values and
        // replaces any unsaved edits.
        loadSettings();
    }

    //获取设备中保存的时间段
    private void loadSettings() {
        LoadingDialog.show(this,getString(R.string.str_video_loading_tips));
        new LoadSettingsTask().executeOnExecutor(EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class LoadSettingsTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        protected Integer doInBackground(Void... voids) {
            // 加载设置的具体逻辑
            P2pSession session = SdkHolder.session;
            if (session != null) {
                // The return value only reports whether the request was accepted; the settings
                // arrive later in onRect as a mode plus start and end seconds.
                int result = session.getNightVision(new RectListener() {
                    @Override
                    public void onRect(int code, int mode, int start, int end) {
                        LoadingDialog.dismiss();
                        // View updates are posted with runOnUiThread, so they run on the main
                        // thread whichever thread calls onRect.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("startTime", String.valueOf(DateUtil.formatUnixTime(start, "HH:mm:ss")));
                                Log.e("endTime", String.valueOf(DateUtil.formatUnixTime(end, "HH:mm:ss")));
                                startTime = formatTimestamp(String.valueOf(start),"HH:mm:ss");
                                endTime = formatTimestamp(String.valueOf(end),"HH:mm:ss");
                                if (startTime==null){
                                    startTime = "00:00:00";
                                }
                                // Dropping the last three characters removes ":ss", so "22:00:00"
                                // shows as "22:00".
                                startTimeText.setText(startTime.substring(0,startTime.length()-3));
                                if (endTime==null){
                                    endTime = "23:59:00";
                                }
                                endTimeText.setText(endTime.substring(0,endTime.length()-3));
                                // All icons are cleared first, so a mode outside 0 to 3 leaves
                                // none selected and the time pickers hidden.
                                turnOffIcon.setSelected(false);
                                automaticIcon.setSelected(false);
                                forcedIcon.setSelected(false);
                                timingIcon.setSelected(false);
                                timingLayout.setVisibility(View.GONE);
                                switch (mode){
                                    case 0:
                                        turnOffIcon.setSelected(true);
                                        break;
                                    case 1:
                                        automaticIcon.setSelected(true);
                                        break;
                                    case 2:
                                        forcedIcon.setSelected(true);
                                        break;
                                    case 3:
                                        timingIcon.setSelected(true);
                                        timingLayout.setVisibility(View.VISIBLE);
                                        break;
                                }
                            }
                        });
                    }
                });
                // A negative result is treated as an immediate failure: the loading dialog is
                // closed and a connection-failure toast is shown.
                if (result < 0) {
                    Log.d("设备返回错误码----->", result + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(NightVisionSettingActivity.this, R.string.str_connect_failure);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(NightVisionSettingActivity.this, R.string.str_connect_failure);
                    }
                });
            }
            // Results are delivered through callbacks and runOnUiThread, so the task returns
            // nothing and has no onPostExecute.
            return null;
        }
    }

    /**
     * Appends "000" to turn a seconds string into milliseconds, so "79200" becomes 79200000 ms and
     * formats with "HH:mm:ss" as "22:00:00". Null, empty or "null" input yields "" rather than
     * null, and a missing format falls back to a full date-time pattern.
     */
    public static String formatTimestamp(String timestamp, String format) {
        if (timestamp == null || timestamp.isEmpty() || timestamp.equals("null")) {
            return "";
        }
        if (format == null || format.isEmpty()) {
            format = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        // Whether this ID resolves as written or through getTimeZone's GMT fallback, the offset is
        // zero, so the text is the UTC clock reading of the seconds, matching the offset added in
        // computeTimestamps.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC+0"));
        return sdf.format(new Date(Long.valueOf(timestamp + "000")));
    }

    protected void loadDeviceFromIntent() {
        device = (DeviceInfomationBean) getIntent().getSerializableExtra("EXTRA_DATA");
        // 获取当前时区的偏移量（以毫秒为单位）
        TimeZone timeZone = TimeZone.getDefault();
        long currentTimeMillis = new Date().getTime();
        // The offset is taken for the current instant, so it includes any daylight saving in
        // effect now.
        int offsetInMillis = timeZone.getOffset(currentTimeMillis);

        // 将毫秒转换为小时、秒
        timeZoneOffsetHours = offsetInMillis / 1000 / 3600;
        timeZoneOffsetSeconds = offsetInMillis / 1000;
        if (device!=null) {
            // Only devices whose pid begins with "6500" get the timed row shown; others keep it
            // hidden as initViews left it.
            if (device.getPid().substring(0, 4).equals("6500")) {
                timingLayoutRelative.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Views are bound before loadDeviceFromIntent runs at the end, because that method may show
     * timingLayoutRelative.
     */
    protected void initViews() {
        TextView mTvTitle = findView(R.id.tv_title);
        mTvTitle.setText(getString(R.string.night_vision_setting));
        ImageView mMIVLeft = findView(R.id.im_start);
        mMIVLeft.setOnClickListener(clickListener);
        TextView  mMTVRight = findView(R.id.tv_end);
        mMTVRight.setText(getString(R.string.str_save));
        mMTVRight.setOnClickListener(clickListener);
        mMTVRight.setVisibility(View.VISIBLE);

        turnOffLayout = findViewById(R.id.rl_turn_off_night_vision);
        automaticLayout = findViewById(R.id.rl_automatic_night_vision);
        forcedLayout = findViewById(R.id.rl_forced_night_vision);
        timingLayoutRelative = findViewById(R.id.rl_timing_night_vision);
        timingLayoutRelative.setVisibility(View.GONE); // 默认不显示“定时”
        turnOffLayout.setOnClickListener(clickListener);
        automaticLayout.setOnClickListener(clickListener);
        forcedLayout.setOnClickListener(clickListener);
        timingLayoutRelative.setOnClickListener(clickListener);
        turnOffIcon = findViewById(R.id.im_turn_off_night_vision);
        automaticIcon = findViewById(R.id.im_automatic_night_vision);
        forcedIcon = findViewById(R.id.im_forced_night_vision);
        timingIcon = findViewById(R.id.im_timing_night_vision);


        timingLayout = findViewById(R.id.ly_timing_video);
        LinearLayout startTimeLayout = findViewById(R.id.ly_start_time);
        LinearLayout endTimeLayout = findViewById(R.id.ly_end_time);
        startTimeLayout.setOnClickListener(clickListener);
        endTimeLayout.setOnClickListener(clickListener);

        startTimeText = findViewById(R.id.tv_start_time);
        endTimeText = findViewById(R.id.tv_end_time);
        loadDeviceFromIntent();
    }

    public void showTimePicker(String timeKey,String timeString) {
        Log.d("time--------->",timeString);
        // timeString must start with "HH:mm"; these two numbers preset the dialog, which runs in
        // 24-hour mode.
        int hour = Integer.parseInt(timeString.substring(0,2));
        int minute =Integer.parseInt(timeString.substring(3,5));
        new TimePickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                Log.i(getLogTag(),"minute:"+minute);
                String mTime;
                // Pads hour and minute to two digits, e.g. 7 and 5 give "07:05", so later
                // substring parsing finds fixed positions.
                if (hourOfDay<10){
                    if (minute<10){
                        mTime = "0"+hourOfDay+":"+"0"+minute;
                    }else {
                        mTime = "0"+hourOfDay+":"+minute;
                    }
                }else {
                    if (minute<10){
                        mTime = hourOfDay+":"+"0"+minute;
                    }else {
                        mTime = hourOfDay+":"+minute;
                    }
                }
                Log.i(getLogTag(),"mTime:"+mTime);
                // timeKey chooses which field is updated, and ":00" is appended to restore the
                // "HH:mm:ss" layout.
                if ("startTime".equals(timeKey)) {
                    startTimeText.setText(mTime);
                    startTime = mTime + ":00";
                } else if ("endTime".equals(timeKey)) {
                    endTimeText.setText(mTime);
                    endTime = mTime + ":00";
                    Log.i(getLogTag(),"mEndTime:"+mTime);
                }
            }
        }, hour, minute, true).show();
    }

    // 发送模式设置请求
    private void submitMode(int type,int mode) {
        LoadingDialog.show(this,getString(R.string.setting));
        new SaveSettingsTask(type,mode).executeOnExecutor(EXECUTOR);
    }

    @SuppressLint("StaticFieldLeak")
    private class SaveSettingsTask extends AsyncTask<Void, Integer, Boolean> {
        private int type;
        private int mode;
        public SaveSettingsTask(int type, int mode) {
            this.type = type;
            this.mode = mode;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // 保存设置的具体逻辑
            P2pSession session = SdkHolder.session;
            if (session != null) {
                int result = session.setNightVision(type,
                        mode,
                        startTimestamp,
                        endTimestamp,
                        new PageListener() {
                    @Override
                    public void onPage(int ret) {
                                // The result is passed to ResultHandler as message 3 with ret in
                                // arg1, where the dialog is closed and the outcome reported.
                                Message message = handler.obtainMessage();
                                message.what = 3;
                                message.arg1 = ret;
                                message.sendToTarget();
                        Log.e("ttt", "设置红外夜视结果"+ret);
                    }
                });
                // A negative result means the request failed at once, so the dialog is closed here
                // with a submit-failure toast.
                if (result < 0) {
                    Log.d("设备返回错误码----->", result + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(NightVisionSettingActivity.this, R.string.str_submit_failure);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(NightVisionSettingActivity.this, R.string.str_submit_failure);
                    }
                });
            }
            return null;
        }
    }

    /**
     * Created along with the activity on the main thread, so handleMessage runs there and may
     * touch views and finish the screen.
     */
    private ResultHandler handler = new ResultHandler();
    private class ResultHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what==3){
                LoadingDialog.dismiss();
                // Zero or above counts as success: the screen closes and a success toast is shown;
                // a negative value leaves the screen open with a failure toast.
                if (msg.arg1 >= 0) {
                    finish();
                    ToastUtil.showToast(NightVisionSettingActivity.this, R.string.str_modify_success);
                }else {
                    ToastUtil.showToast(NightVisionSettingActivity.this, R.string.str_submit_failure);
                }
            }
        }
    }

    //计算时间戳
    public void computeTimestamps(String start, String end) {
        // Builds full local date-times for both ends, moving the end to tomorrow when it falls
        // before the start in hour:minute terms, then stores epoch seconds in the fields.
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal;
        String endTime;
        String startTime;
        // Example: 22:00 to 06:00 has start hour 22 above 6, so the start gets today's date and
        // the end tomorrow's; 08:30 to 08:10 reaches the same result through the minute check;
        // 06:00 to 22:00 keeps both on today.
        if (Integer.parseInt(start.substring(0,2)) > Integer.parseInt(end.substring(0,2))) {
            cal = Calendar.getInstance();//获得当前时间
            cal.add(Calendar.DATE, 1);//增加一天
            endTime = sd.format(cal.getTime()) + " " + end;
            startTime = sd.format(new Date()) + " " + start;
        } else if (Integer.parseInt(start.substring(0,2)) == Integer.parseInt(end.substring(0,2))) {
            if (Integer.parseInt(start.substring(3,5)) > Integer.parseInt(end.substring(3,5))) {
                cal = Calendar.getInstance();//获得当前时间
                cal.add(Calendar.DATE, 1);//增加一天
                endTime = sd.format(cal.getTime()) + " " + end;
                startTime = sd.format(new Date()) + " " + start;
            } else {
                endTime = sd.format(new Date()) + " " + end;
                startTime = sd.format(new Date()) + " " + start;
            }
        } else {
            endTime = sd.format(new Date()) + " " + end;
            startTime = sd.format(new Date()) + " " + start;
        }
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // sf parses in the default zone, and the offset is then added back. At UTC+8, local
            // 22:00 parses to seconds whose UTC reading is 14:00; adding 28800 gives seconds that
            // read 22:00 in UTC, which formatTimestamp shows as 22:00 on reload.
            startTimestamp = (int) (sf.parse(startTime).getTime() / 1000) + timeZoneOffsetSeconds;
            endTimestamp = (int) (sf.parse(endTime).getTime() / 1000) + timeZoneOffsetSeconds;
        } catch (ParseException e) {
            // A field whose parse fails keeps its earlier value, and the caller still goes on to
            // submit.
            e.printStackTrace();
        }
    }
}
