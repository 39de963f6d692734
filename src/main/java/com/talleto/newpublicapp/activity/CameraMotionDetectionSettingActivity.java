/*
 * Lets the user pick a motion-detection sensitivity level (off, low, middle or high) and sends it
 * to the connected device through the shared SDK session. The level passed in by the caller
 * preselects a radio button. Saving shows a loading dialog and runs a background task that builds
 * a fixed whole-day time window and calls setMotionDetection with the level. The device's reply comes
 * back on a callback that hops to the UI thread. On success the chosen level goes back to the
 * caller as the activity result; otherwise the user sees a toast.
 */
package com.talleto.newpublicapp.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talleto.newpublicapp.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.QualityListener;
import dialog.LoadingDialog;
import app.util.NotificationHelper;
import app.util.SdkHolder;
import app.util.ToastUtil;

public class CameraMotionDetectionSettingActivity extends BaseActivity {
    /**
     * One static cached thread pool is shared by every instance of this screen, and each save runs
     * a fresh SaveSensitivityTask on it.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();

    public RadioButton highRadio;
    public RadioButton middleRadio;
    public RadioButton lowRadio;
    public RadioButton closeRadio;
    /**
     * timeZoneHours and timeZoneOffset are set once in initViews. startTime and endTime are
     * overwritten by the background task just before each send.
     */
    public int startTime, endTime, timeZoneHours, timeZoneOffset;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    onBackPressed();
                    break;
                case R.id.tv_end:
                    // Turning detection off sends 0 right away, without the notification check.
                    // Every other level is sent only after NotificationHelper reports
                    // notifications enabled. The values 99, 66 and 33 are the same ones
                    // initSensitivityRadio maps back to radio buttons.
                    if (closeRadio.isChecked()) {
                        saveSensitivity(0);
                    } else {
                        NotificationHelper.checkNotification(CameraMotionDetectionSettingActivity.this, new NotificationHelper.Callback() {
                            @Override
                            public void onEnabled() {
                                // If no radio button is checked, nothing is sent and no loading
                                // dialog appears.
                                if (highRadio.isChecked()) {
                                    saveSensitivity(99);
                                } else if (middleRadio.isChecked()) {
                                    saveSensitivity(66);
                                } else if (lowRadio.isChecked()) {
                                    saveSensitivity(33);
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * The context must be an Activity, because it is cast to one to start the screen for a result.
     * On success the caller receives result code 2, with the saved level under the same
     * MOTION_DETECTION_STATUS key.
     */
    public static void startForResult(Context context, int status, int requestCode) {
        Intent intent = new Intent(context, CameraMotionDetectionSettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("MOTION_DETECTION_STATUS", status);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_motion_detection_setting);
        initViews();
    }

    public void initSensitivityRadio() {
        // A missing extra defaults to 0, which checks the off button. Any value other than 0, 33,
        // 66 or 99 leaves every button unchecked.
        int status = getIntent().getIntExtra("MOTION_DETECTION_STATUS", 0);
        switch (status) {
            case 0:
                closeRadio.setChecked(true);
                break;
            case 33:
                lowRadio.setChecked(true);
                break;
            case 66:
                middleRadio.setChecked(true);
                break;
            case 99:
                highRadio.setChecked(true);
                break;
        }
    }

    public void initViews() {
        // timeZoneHours is truncated to whole hours; timeZoneOffset keeps the minutes, e.g. a +5:30
        // zone gives 19800000 ms, so 5 h and 19800 s.
        timeZoneHours = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 3600;
        timeZoneOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000;
        TextView title = findView(R.id.tv_title);
        title.setText(getString(R.string.str_motion_detection));
        findView(R.id.im_start).setOnClickListener(clickListener);
        TextView end = findView(R.id.tv_end);
        end.setText(getString(R.string.str_save));
        end.setOnClickListener(clickListener);
        end.setVisibility(View.VISIBLE);
        closeRadio = findViewById(R.id.rb_sensitivity_close);
        highRadio = findViewById(R.id.rb_sensitivity_high);
        middleRadio = findViewById(R.id.rb_sensitivity_amid);
        lowRadio = findViewById(R.id.rb_sensitivity_low);
        // Must come after the four findViewById calls, because it calls setChecked on those
        // buttons.
        initSensitivityRadio();
    }

    public final void saveSensitivity(int sensitivity) {
        // The dialog stays up until the reply callback, the negative-index path or the missing
        // session path dismisses it.
        LoadingDialog.show(this, getString(R.string.str_video_loading_tips));
        new SaveSensitivityTask(sensitivity).executeOnExecutor(executor);
    }

    @SuppressLint("StaticFieldLeak")
    public class SaveSensitivityTask extends AsyncTask<Void, Integer, Boolean> {
        public int status;

        public SaveSensitivityTask(int status) {
            this.status = status;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            if (SdkHolder.session != null) {
                byte[] time = new byte[64];
                time[1] = 0;
                // Whole-day detection window, shifted by the local time zone offset
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date start = simpleDateFormat.parse("2020-01-15 00:00:00");
                    // The parse reads local midnight, so in a UTC+8 zone the epoch seconds land at
                    // 16:00 UTC of the previous day. Adding 28800 then gives a value whose UTC
                    // reading is 00:00 of the parsed day. endTime is derived the same way for
                    // 23:59.
                    startTime = (int) ((start.getTime() / 1000) + timeZoneOffset);
                    Date end = simpleDateFormat.parse("2020-01-15 23:59:00");
                    endTime = (int) ((end.getTime() / 1000) + timeZoneOffset);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The return value reports whether the request could be issued. The device's
                // answer arrives later in onQuality, where a value of 0 or more counts as success.
                int index = SdkHolder.session.setMotionDetection(status, startTime, endTime, 255, 1, time, new QualityListener() {
                    @Override
                    public void onQuality(final int quality) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                if (quality >= 0) {
                                    Intent data = new Intent();
                                    data.putExtra("MOTION_DETECTION_STATUS", status);
                                    // Result code 2 plus the level lets the caller update its
                                    // stored status without querying the device again.
                                    setResult(2, data);
                                    finish();
                                } else {
                                    LoadingDialog.dismiss();
                                    ToastUtil.showToast(CameraMotionDetectionSettingActivity.this, getString(R.string.setting_fail));
                                }
                            }
                        });
                    }
                });
                // A negative index means the request was not accepted, so the dialog is closed
                // here, because no onQuality reply will do it.
                if (index < 0) {
                    Log.d("设备返回错误码----->", index + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(CameraMotionDetectionSettingActivity.this, R.string.str_connect_failure);
                        }
                    });
                }
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(CameraMotionDetectionSettingActivity.this, R.string.str_connect_failure);
                    }
                });
            }
            return null;
        }
    }
}
