/*
 * Edits one alarm setting of a camera device. The setting is picked by the "EXTRA_PARAMTER_TYPE"
 * extra, and the device details come in the "EXTRA_PARAMTER" extra. onCreate calls initViews,
 * which first runs loadParameters to read the extras and derive the time zone offset, the weekday
 * bitmask and the trimmed detection times, then shows only the matching radio group with the
 * current value checked. On save, alarm sound and notification mode are returned to the caller
 * straight away. Sensitivity, video duration and push frequency are sent to the device through
 * SdkHolder.session on the shared executor. The listener replies go through ResultHandler, which
 * sets a result code with the updated deviceDetail and finishes, or dismisses the loading dialog
 * and shows a failure toast.
 */
package com.talleto.newpublicapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceDetailVo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.ErrorListener;
import app.callback.QualityListener;
import app.callback.SpeedListener;
import dialog.LoadingDialog;
import ap.session.P2pSession;
import app.util.SdkHolder;
import app.util.ToastUtil;

/**
 * 云存服用户报警配置参数设置界面
 */
public class CameraAmlarmSettingParameterActivity extends BaseActivity {

    /**
     * Assigned in initViews; onClick reads which one is checked to decide the value it returns or
     * sends.
     */
    public RadioButton mSensitivityHighRadio, mSensitivityAmidRadio, mSensitivityLowRadio,
            mNoticeDefaultRadio, mNoticeSoundRadio, mAlarmSoundRadio, mAlarmMuteRadio;

    public RadioButton mVideo5Radio, mVideo10Radio, mVideo15Radio, mVideo30Radio;
    public RadioButton mPushFrequency1Radio, mPushFrequency3Radio, mPushFrequency5Radio, mPushFrequency10Radio, mPushFrequency30Radio;

    /**
     * Sensitivity to send, set in onClick to 99, 66 or 33; if no sensitivity radio is checked it
     * keeps its earlier value, 0 on first use.
     */
    public int sensitivity;
    /**
     * Detection start and end as "HH:mm"-style text, made in loadParameters by dropping the last
     * three characters of the device value, for example "08:30:00" becomes "08:30"; they stay null
     * if the device value is null.
     */
    public String startTime;
    public String endTime;
    /**
     * Local-clock seconds computed by submitDetectPeriod and passed to MotionDetectionTask.
     */
    public int startTimestamp;
    public int endTimestamp;
    public String detectCycle;
    /**
     * Weekday bitmask sent with the motion detection call, parsed in loadParameters from
     * cycleBinary.
     */
    public int cycleBits;
    /**
     * Built up by appending in loadParameters, so that method must run only once per instance or
     * the string keeps growing.
     */
    public String cycleBinary = "";
    public int timezoneOffset;//时区偏移时间，单位：秒
    public int timezoneHours;//时区偏移时间，单位：时

    public String parameterType;//当前界面设置参数类型
    public DeviceDetailVo deviceDetail;
    /**
     * One cached pool shared by every instance of this screen, so submitted tasks can run at the
     * same time on new or reused threads.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * Created during field initialisation, which happens on the main thread, so it is bound to the
     * main looper and handleMessage runs on the UI thread whatever thread the SDK listeners call
     * from.
     */
    public ResultHandler handler = new ResultHandler();

    /**
     * Sends the sensitivity, detection window and weekday mask in one device call; the reply comes
     * back as message what=1, with a negative arg1 meaning failure.
     */
    @SuppressLint("StaticFieldLeak")
    public class MotionDetectionTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Copies of the values given at construction, so later changes to the activity fields do
         * not affect a task already queued.
         */
        public int sensitivity, startTime, endTime, cycleBits;

        public MotionDetectionTask(int sensitivity, int startTime, int endTime, int cycleBits) {
            this.sensitivity = sensitivity;
            this.startTime = startTime;
            this.endTime = endTime;
            this.cycleBits = cycleBits;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            // A null session is not sent to the device; it is turned into the same failure message
            // a negative reply would produce.
            P2pSession session = SdkHolder.session;
            if (session != null) {
                // A 64-byte buffer is passed along with the literal 1; only these two values are
                // supplied here.
                byte[] buf = new byte[64];
                buf[1] = 0;
                session.setMotionDetection(sensitivity, startTime, endTime, cycleBits, 1, buf, new QualityListener() {

                    @Override
                    public void onQuality(int quality) {

                        // The quality value is carried unchanged in arg1, and ResultHandler case 1
                        // treats arg1 >= 0 as success.
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        message.arg1 = quality;
                        message.sendToTarget();
                        Log.e("ttt", "设置移动侦测灵敏度结果" + quality);
                    }
                });
            } else {
                handler.obtainMessage(1, -1, 0).sendToTarget(); // no session: the reply's failure path
            }
            return null;
        }
    }

    /**
     * Sends the push frequency; the listener reply becomes message what=4, while a negative
     * immediate return code is reported directly on the UI thread.
     */
    public class PushFrequencyTask extends AsyncTask<Void, Integer, Boolean> {
        public int pushFrequency;

        public PushFrequencyTask(int pushFrequency) {
            this.pushFrequency = pushFrequency;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            P2pSession session = SdkHolder.session;
            if (session != null) {
                // The int returned by setPushFrequency and the later onSpeed callback are two
                // separate failure channels, and each is handled on its own.
                int result = session.setPushFrequency(pushFrequency, new SpeedListener() {

                    @Override
                    public void onSpeed(int speed) {
                        Message message = handler.obtainMessage();
                        message.what = 4;
                        message.arg1 = speed;
                        message.sendToTarget();
                        Log.e("ttt", "设置推送频率结果" + speed);
                    }
                });
                // A negative return code means no usable callback result is expected here, so the
                // loading dialog is closed and the failure toast shown without going through
                // ResultHandler.
                if (result < 0) {
                    Log.d("设备返回错误码----->", "" + result);
                    // doInBackground runs on a pool thread, so the dialog and toast work is posted
                    // to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(CameraAmlarmSettingParameterActivity.this, R.string.str_submit_failure);
                        }
                    });
                }
            } else {
                handler.obtainMessage(4, -1, 0).sendToTarget(); // no session: the reply's failure path
            }
            return null;
        }
    }

    /**
     * Sends the video length with a fixed first argument of 0; the onError value becomes message
     * what=3, and a negative immediate return code fails at once, as in PushFrequencyTask.
     */
    public class VideoLengthTask extends AsyncTask<Void, Integer, Boolean> {
        public int videoLength;

        public VideoLengthTask(int videoLength) {
            this.videoLength = videoLength;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            P2pSession session = SdkHolder.session;
            if (session != null) {
                int result = session.setVideoLength(0, videoLength, new ErrorListener() {

                    @Override
                    public void onError(int error) {
                        Message message = handler.obtainMessage();
                        message.what = 3;
                        message.arg1 = error;
                        message.sendToTarget();
                        Log.e("ttt", "设置录像长度结果" + error);
                    }
                });
                if (result < 0) {
                    Log.d("设备返回错误码----->", "" + result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(CameraAmlarmSettingParameterActivity.this, R.string.str_submit_failure);
                        }
                    });
                }
            } else {
                handler.obtainMessage(3, -1, 0).sendToTarget(); // no session: the reply's failure path
            }
            return null;
        }
    }

    /**
     * 设置移动侦测接口调用
     */
    public final void submitMotionDetection(int sensitivity, int startTime, int endTime, int cycleBits) {
        // The dialog stays up until ResultHandler or a failure path dismisses it or the activity
        // finishes.
        LoadingDialog.show(this, getString(R.string.str_video_loading_tips));
        // executeOnExecutor with the shared pool runs the task at once instead of on AsyncTask's
        // default serial queue.
        new MotionDetectionTask(sensitivity, startTime, endTime, cycleBits).executeOnExecutor(executor);
    }

    /**
     * The value is already multiplied by 60 by the caller, for example 3 becomes 180.
     */
    public final void submitPushFrequency(int pushFrequency) {
        LoadingDialog.show(this, getString(R.string.setting));
        new PushFrequencyTask(pushFrequency).executeOnExecutor(executor);
    }

    /**
     * The value is already multiplied by 60 by the caller, for example 10 becomes 600.
     */
    public final void submitVideoLength(int videoLength) {
        LoadingDialog.show(this, getString(R.string.setting));
        new VideoLengthTask(videoLength).executeOnExecutor(executor);
    }

    /**
     * Turns device replies into the activity result: what=1 for motion detection, 4 for push
     * frequency and 3 for video length; any other code is ignored.
     */
    @SuppressLint("HandlerLeak")
    public class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                // On success the result code depends on the screen type: 2 for "sensitivity" and 5
                // for "motion_detection_push_frequency"; any other type finishes without calling
                // setResult.
                case 1:
                    if (message.arg1 >= 0) {
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_DATA", deviceDetail);
                        // parameterType must be non-null here, because a switch on a null String
                        // throws.
                        switch (parameterType) {
                            case "sensitivity":
                                setResult(2, intent);
                                break;
                            case "motion_detection_push_frequency":
                                setResult(5, intent);
                                break;
                        }
                        finish();
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(CameraAmlarmSettingParameterActivity.this, R.string.str_submit_failure);
                    }
                    break;
                // Same mapping as case 1, so a push frequency reply on the push frequency screen
                // returns code 5.
                case 4:
                    if (message.arg1 >= 0) {
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_DATA", deviceDetail);
                        switch (parameterType) {
                            case "sensitivity":
                                setResult(2, intent);
                                break;
                            case "motion_detection_push_frequency":
                                setResult(5, intent);
                                break;
                        }
                        finish();
                        Log.d("移动侦测推送频率", "成功,可推送到服务器");
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(CameraAmlarmSettingParameterActivity.this, R.string.str_submit_failure);
                    }
                    break;
                case 3:
                    // Unlike cases 1 and 4, the dialog is dismissed before the result is checked,
                    // so it closes on both success and failure.
                    LoadingDialog.dismiss();
                    if (message.arg1 >= 0) {
                        Intent intent = new Intent();
                        intent.putExtra("EXTRA_DATA", deviceDetail);
                        // Code 3 is fixed for the video duration reply, and deviceDetail carries
                        // the length set in onClick.
                        setResult(3, intent);
                        finish();
                        ToastUtil.showToast(CameraAmlarmSettingParameterActivity.this, R.string.str_modify_success);
                    } else {
                        ToastUtil.showToast(CameraAmlarmSettingParameterActivity.this, R.string.str_submit_failure);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_amlarm_setting_parameter);
        // initViews loads the extras itself, so every view setup happens after parameterType and
        // deviceDetail are known.
        initViews();
    }

    /**
     * Both extras must be present, because deviceDetail is dereferenced right away and
     * parameterType is switched on later.
     */
    public void loadParameters() {
        Intent intent = getIntent();
        parameterType = intent.getStringExtra("EXTRA_PARAMTER_TYPE");
        deviceDetail = (DeviceDetailVo) intent.getSerializableExtra("EXTRA_PARAMTER");
        // 初始化时区偏移时间
        TimeZone tz = TimeZone.getDefault();
        // getOffset includes daylight saving time at the current instant; for example UTC+8 gives
        // 28800000 ms, which is 8 hours or 28800 seconds.
        timezoneHours = tz.getOffset(new Date().getTime()) / 1000 / 3600;
        timezoneOffset = tz.getOffset(new Date().getTime()) / 1000;//换算成秒

        // Turns the detect-cycle array into text such as "[0,1,5]" with spaces removed; the checks
        // below only test whether a digit character appears in that text.
        detectCycle = Arrays.toString(deviceDetail.getDetectCycleTime()).replace(" ", "").trim();
        // The first, highest bit comes from whether "0" appears in the text.
        if (detectCycle.contains("0")) {
            cycleBinary += "1";
        } else {
            cycleBinary += "0";
        }
        // The next six bits are days 6 down to 1, in that order, so day 6 is the bit right after
        // day 0.
        for (int i = 6; i > 0; i--) {
            if (detectCycle.contains(String.valueOf(i))) {
                cycleBinary += "1";
            } else {
                cycleBinary += "0";
            }
        }
        // The lowest bit is always 1. Worked example: "[0,1,5]" gives "1", then "010001" for 6..1,
        // then "1", so "10100011" equals 163.
        cycleBinary += "1";
        cycleBits = Integer.parseInt(cycleBinary, 2);   // 2进制字符串换算成10进制数字

        if (deviceDetail.getDetectStartTime() != null) {
            // Drops the last three characters of the stored time so that submitDetectPeriod can
            // add ":00" back.
            startTime = deviceDetail.getDetectStartTime().substring(0, deviceDetail.getDetectStartTime().length() - 3);
        }

        if (deviceDetail.getDetectEndTime() != null) {
            endTime = deviceDetail.getDetectEndTime().substring(0, deviceDetail.getDetectEndTime().length() - 3);
        }
    }

    /**
     * Only the group that matches parameterType is made visible; with an unknown type the title
     * stays unset and no group is shown.
     */
    public void initViews() {

        loadParameters();

        ImageView mIvCancel = findViewById(R.id.im_start);
        TextView mTvSave = findViewById(R.id.tv_end);
        TextView mTvTitle = findViewById(R.id.tv_title);
        mTvSave.setText(R.string.str_save);
        mTvSave.setVisibility(View.VISIBLE);
        mIvCancel.setOnClickListener(clickListener);
        mTvSave.setOnClickListener(clickListener);

        RadioGroup mSensitivityRadioGroup = findViewById(R.id.rg_sensitivity);
        RadioGroup mAlarmSoundRadioGroup = findViewById(R.id.rg_alarm_sound);
        RadioGroup mNoticeModeRadioGroup = findViewById(R.id.rg_notification_mode);
        RadioGroup mVideoDutationRadioGroup = findViewById(R.id.rg_video_duration);
        RadioGroup mMotionDetectionPushFrequencyRadioGroup = findViewById(R.id.rg_motion_detection_push_frequency);

        mNoticeDefaultRadio = findViewById(R.id.rb_notification_mode_default);
        mNoticeSoundRadio = findViewById(R.id.rb_notification_mode_sound);

        mAlarmSoundRadio = findViewById(R.id.rb_alarm_sound);
        mAlarmMuteRadio = findViewById(R.id.rb_alarm_sound_mute);

        mSensitivityHighRadio = findViewById(R.id.rb_sensitivity_high);
        mSensitivityAmidRadio = findViewById(R.id.rb_sensitivity_amid);
        mSensitivityLowRadio = findViewById(R.id.rb_sensitivity_low);

        mVideo5Radio = findViewById(R.id.rb_video_duration_5);
        mVideo10Radio = findViewById(R.id.rb_video_duration_10);
        mVideo15Radio = findViewById(R.id.rb_video_duration_15);
        mVideo30Radio = findViewById(R.id.rb_video_duration_30);

        mPushFrequency1Radio = findViewById(R.id.rb_motion_detection_push_frequency_1);
        mPushFrequency3Radio = findViewById(R.id.rb_motion_detection_push_frequency_3);
        mPushFrequency5Radio = findViewById(R.id.rb_motion_detection_push_frequency_5);
        mPushFrequency10Radio = findViewById(R.id.rb_motion_detection_push_frequency_10);
        mPushFrequency30Radio = findViewById(R.id.rb_motion_detection_push_frequency_30);

        switch (parameterType) {
            case "sensitivity":
                mTvTitle.setText(R.string.sensitivity);
                mSensitivityRadioGroup.setVisibility(View.VISIBLE);
                // The stored level is matched exactly against 99, 66 and 33; any other value
                // leaves every radio unchecked.
                switch (deviceDetail.getSensitivity()) {
                    case 99:
                        mSensitivityHighRadio.setChecked(true);
                        break;
                    case 66:
                        mSensitivityAmidRadio.setChecked(true);
                        break;
                    case 33:
                        mSensitivityLowRadio.setChecked(true);
                        break;
                }
                break;
            case "alarm_sound":
                mTvTitle.setText(R.string.str_device_ring);
                mAlarmSoundRadioGroup.setVisibility(View.VISIBLE);
                switch (deviceDetail.getReminderSound()) {
                    case 0:
                        mAlarmMuteRadio.setChecked(true);
                        break;
                    case 1:
                        mAlarmSoundRadio.setChecked(true);
                        break;
                }
                break;
            case "notification_mode":
                mTvTitle.setText(R.string.str_device_notice_mode);
                mNoticeModeRadioGroup.setVisibility(View.VISIBLE);
                switch (deviceDetail.getNoticeMode()) {
                    case 1:
                        mNoticeDefaultRadio.setChecked(true);
                        break;
                    case 2:
                        mNoticeSoundRadio.setChecked(true);
                        break;
                }
                break;
            case "video_duration":
                mTvTitle.setText(R.string.str_record_length);
                mVideoDutationRadioGroup.setVisibility(View.VISIBLE);
                switch (deviceDetail.getVideoLength()) {
                    case 5:
                        mVideo5Radio.setChecked(true);
                        break;
                    case 10:
                        mVideo10Radio.setChecked(true);
                        break;
                    case 15:
                        mVideo15Radio.setChecked(true);
                        break;
                    case 30:
                        mVideo30Radio.setChecked(true);
                        break;
                }
                break;
            case "motion_detection_push_frequency":
                mTvTitle.setText(R.string.alarm_interval);
                mMotionDetectionPushFrequencyRadioGroup.setVisibility(View.VISIBLE);
                switch (deviceDetail.getPushFrequency()) {
                    case 1:
                        mPushFrequency1Radio.setChecked(true);
                        break;
                    case 3:
                        mPushFrequency3Radio.setChecked(true);
                        break;
                    case 5:
                        mPushFrequency5Radio.setChecked(true);
                        break;
                    case 10:
                        mPushFrequency10Radio.setChecked(true);
                        break;
                    case 30:
                        mPushFrequency30Radio.setChecked(true);
                        break;
                }
                break;
        }

    }

    /**
     * The back icon finishes with no result; Save either returns the choice straight away or
     * starts a device call for the current screen type.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.im_start:
                    finish();
                    break;
                case R.id.tv_end:

                    Toast.makeText(CameraAmlarmSettingParameterActivity.this, R.string.successfully_saved, Toast.LENGTH_SHORT);
                    Intent intent = new Intent();
                    // Result codes used here: 1 for alarm sound and 0 for notification mode, with
                    // the choice passed as the string "1", "0" or "2"; if no radio is checked, the
                    // extra is left out.
                    switch (parameterType) {
                        case "alarm_sound":
                            if (mAlarmSoundRadio.isChecked()) {
                                intent.putExtra("ALARM_SOUND", "1");
                            } else if (mAlarmMuteRadio.isChecked()) {
                                intent.putExtra("ALARM_SOUND", "0");
                            }
                            setResult(1, intent);
                            finish();
                            break;
                        case "notification_mode":
                            if (mNoticeDefaultRadio.isChecked()) {
                                intent.putExtra("NOTIFICATION_MODE", "1");
                            } else if (mNoticeSoundRadio.isChecked()) {
                                intent.putExtra("NOTIFICATION_MODE", "2");
                            }
                            setResult(0, intent);
                            finish();
                            break;
                        case "sensitivity":
                            // Only the sensitivity value changes on this screen; the detection
                            // window and cycle mask loaded earlier are sent again unchanged.
                            if (mSensitivityHighRadio.isChecked()) {
                                sensitivity = 99;
                            } else if (mSensitivityAmidRadio.isChecked()) {
                                sensitivity = 66;
                            } else if (mSensitivityLowRadio.isChecked()) {
                                sensitivity = 33;
                            }
                            submitDetectPeriod(startTime, endTime);
                            break;
                        case "video_duration":
                            if (mVideo5Radio.isChecked()) {
                                deviceDetail.setVideoLength(5);
                            } else if (mVideo10Radio.isChecked()) {
                                deviceDetail.setVideoLength(10);
                            } else if (mVideo15Radio.isChecked()) {
                                deviceDetail.setVideoLength(15);
                            } else if (mVideo30Radio.isChecked()) {
                                deviceDetail.setVideoLength(30);
                            }
                            // If no radio is checked, the length loaded from the device is sent
                            // again; the value is multiplied by 60, so 15 becomes 900.
                            submitVideoLength(deviceDetail.getVideoLength() * 60);
                            break;
                        case "motion_detection_push_frequency":
                            if (mPushFrequency1Radio.isChecked()) {
                                deviceDetail.setPushFrequency(1);
                            } else if (mPushFrequency3Radio.isChecked()) {
                                deviceDetail.setPushFrequency(3);
                            } else if (mPushFrequency5Radio.isChecked()) {
                                deviceDetail.setPushFrequency(5);
                            } else if (mPushFrequency10Radio.isChecked()) {
                                deviceDetail.setPushFrequency(10);
                            } else if (mPushFrequency30Radio.isChecked()) {
                                deviceDetail.setPushFrequency(30);
                            }
                            // The push frequency goes the same way: the stored or chosen value
                            // times 60, so 30 becomes 1800.
                            submitPushFrequency(deviceDetail.getPushFrequency() * 60);
                            break;
                    }
                    break;
            }
        }
    };

    /**
     * Rebuilds the detection window as today's date plus the given times, then starts the motion
     * detection call with sensitivity and cycleBits.
     */
    public void submitDetectPeriod(String start, String end) {

        // Both formatters use the default time zone, the same one timezoneOffset came from.
        DateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String todayTime = sDateFormat.format(new Date()); // 当前日期
        // For example, start "08:30" gives "yyyy-MM-dd 08:30:00" for today's date.
        String startString = todayTime + " " + start + ":00";
        String endString = todayTime + " " + end + ":00";
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            // parse returns an absolute instant; adding the zone offset gives seconds that read as
            // local clock time. For 08:30 at UTC+8, that is the epoch second of 00:30 UTC plus
            // 28800.
            startTimestamp = (int) ((formatter.parse(startString).getTime()) / 1000) + timezoneOffset;
            endTimestamp = (int) ((formatter.parse(endString).getTime()) / 1000) + timezoneOffset;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // This runs even after a ParseException, and in that case the timestamps keep their
        // previous values, 0 on first use.
        submitMotionDetection(sensitivity, startTimestamp, endTimestamp, cycleBits);
    }

    /**
     * context must be an Activity, because it is cast to Activity to call startActivityForResult;
     * the result codes above come back to that caller with requestCode.
     */
    public static void launch(Context context, String type, DeviceDetailVo deviceDetailVo, int requestCode) {
        Intent intent = new Intent(context, CameraAmlarmSettingParameterActivity.class);
        // loadParameters reads these keys back, the details through getSerializableExtra.
        intent.putExtra("EXTRA_PARAMTER_TYPE", type);
        intent.putExtra("EXTRA_PARAMTER", deviceDetailVo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}
