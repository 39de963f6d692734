/*
 * Lets the user pick how often motion-detection pushes are sent (1, 3, 5, 10 or 30 minutes) and
 * saves the choice to the device over the shared P2P session. The caller starts it with launch,
 * passing the current value in seconds; loadFrequency turns that into a checked radio button.
 * Tapping Save converts the checked option to seconds and shows a loading dialog. It then runs
 * SetFrequencyTask on a background thread. The device's answer comes back through a listener and
 * is handled on the UI thread, which returns the new value to the caller or shows an error toast.
 */
package com.talleto.newpublicapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import app.callback.SpeedListener;
import app.util.SdkHolder;
import app.util.ToastUtil;
import ap.session.P2pSession;
import dialog.LoadingDialog;

import com.talleto.newpublicapp.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraPushFrequencySettingActivity extends BaseActivity {

    /**
     * Holds the seconds value read from the launch intent after loadFrequency, and is overwritten
     * with the checked option's minute count when Save is tapped.
     */
    private int pushFrequency;
    private RadioButton oneMinuteButton;
    private RadioButton threeMinuteButton;
    private RadioButton fiveMinuteButton;
    private RadioButton tenMinuteButton;
    private RadioButton thirtyMinuteButton;
    /**
     * Static, so one cached pool is shared by every instance of this screen; the tasks run on it
     * instead of the default serial AsyncTask executor.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.im_start:
                    CameraPushFrequencySettingActivity.this.onBackPressed();
                    break;
                case R.id.tv_end:
                    // Maps the checked button to minutes, e.g. three-minute checked gives 3, which
                    // the next call turns into 180 seconds.
                    if (oneMinuteButton.isChecked()) {
                        pushFrequency = 1;
                    } else if (threeMinuteButton.isChecked()) {
                        pushFrequency = 3;
                    } else if (fiveMinuteButton.isChecked()) {
                        pushFrequency = 5;
                    } else if (tenMinuteButton.isChecked()) {
                        pushFrequency = 10;
                    } else if (thirtyMinuteButton.isChecked()) {
                        pushFrequency = 30;
                    }
                    // minutes to seconds
                    saveFrequency(pushFrequency * 60);
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * The loading dialog shown here is only dismissed by the task's callbacks: the success or
     * failure branch of the listener, or the negative-result branch.
     */
    private void saveFrequency(int pushFrequency) {
        LoadingDialog.show(this, getString(R.string.setting));
        new SetFrequencyTask(pushFrequency).executeOnExecutor(executor);
    }


    /**
     * The Boolean result is always null and there is no onPostExecute; the outcome reaches the UI
     * only through the runOnUiThread calls inside doInBackground.
     */
    private class SetFrequencyTask extends AsyncTask<Void, Integer, Boolean> {

        private int frequency;

        SetFrequencyTask(int pushFrequency) {
            frequency = pushFrequency;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            P2pSession session = SdkHolder.session;
            if (session != null) {
                // The returned code covers sending the request, while the listener reports the
                // device's reply later, possibly on another thread, hence the hop to the UI
                // thread.
                int result = session.setPushFrequency(frequency,
                        new SpeedListener() {
                            public void onSpeed(final int speed) {

                                CameraPushFrequencySettingActivity.this
                                        .runOnUiThread(new Runnable() {

                                            public void run() {
                                                // A non-negative value counts as success; the result
                                                // intent carries the seconds value under the same
                                                // key launch uses, so the caller gets back the same
                                                // units it passed in, with result code 1.
                                                if (speed >= 0) {
                                                    LoadingDialog.dismiss();
                                                    Intent data = new Intent();
                                                    data.putExtra("PUSH_FREQUENCY", frequency);
                                                    CameraPushFrequencySettingActivity.this
                                                            .setResult(1, data);
                                                    CameraPushFrequencySettingActivity.this.finish();

                                                } else {
                                                    LoadingDialog.dismiss();
                                                    ToastUtil.showToast(
                                                            CameraPushFrequencySettingActivity.this, CameraPushFrequencySettingActivity.this
                                                                    .getString(R.string.setting_fail));
                                                }
                                            }

                                        });
                            }
                        });
                // A negative code means the request failed outright, so the dialog is dismissed
                // here and a server-error toast is shown.
                if (result < 0) {
                    Log.d("设备返回错误码----->", result + "");
                    CameraPushFrequencySettingActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil
                                    .showToast(CameraPushFrequencySettingActivity.this, R.string.str_server_error);
                        }
                    });
                }
            }
            return null;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_push_frequency_setting);
        initViews();
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException; the
     * saved value returns through the caller's onActivityResult under requestCode.
     */
    public static void launch(Context context, int pushFrequency, int requestCode) {

        Intent intent = new Intent(context, CameraPushFrequencySettingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("PUSH_FREQUENCY", pushFrequency);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public void loadFrequency() {

        pushFrequency = getIntent().getIntExtra("PUSH_FREQUENCY", 0);

        // Integer division turns seconds into minutes, e.g. 300 / 60 = 5 checks the five-minute
        // button; 0 (missing extra) or any unlisted result leaves no button checked.
        switch (pushFrequency / 60) {
            case 1:
                oneMinuteButton.setChecked(true);
                break;
            case 3:
                threeMinuteButton.setChecked(true);
                break;
            case 5:
                fiveMinuteButton.setChecked(true);
                break;
            case 10:
                tenMinuteButton.setChecked(true);
                break;
            case 30:
                thirtyMinuteButton.setChecked(true);
                break;

            default:
                break;
        }

    }

    public void initViews() {

        TextView title = findView(R.id.tv_title);
        title.setText(getString(R.string.push_frequency));

        ImageView back = findView(R.id.im_start);
        back.setOnClickListener(clickListener);

        TextView endBtn = findView(R.id.tv_end);
        endBtn.setText(getString(R.string.str_save));
        endBtn.setOnClickListener(clickListener);
        endBtn.setVisibility(View.VISIBLE);


        oneMinuteButton = findViewById(R.id.rb_motion_detection_push_frequency_1);
        threeMinuteButton = findViewById(R.id.rb_motion_detection_push_frequency_3);
        fiveMinuteButton = findViewById(R.id.rb_motion_detection_push_frequency_5);

        tenMinuteButton = findViewById(R.id.rb_motion_detection_push_frequency_10);
        thirtyMinuteButton = findViewById(R.id.rb_motion_detection_push_frequency_30);

        // Must run after the buttons are looked up above, since it calls setChecked on them.
        loadFrequency();

    }

}
