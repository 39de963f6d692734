/*
 * Runs a device settings screen with three features: SD card usage with a format action, a 24-hour
 * display toggle, and device clock sync. Each device request goes through the shared SDK session
 * on a background thread. The session answers through a listener, whose result is posted back to
 * the UI thread. Opening the screen shows one loading dialog, starts the 24-hour status query, and
 * 500 ms later the storage query. Formatting and time sync each show their own dialog and report
 * the outcome with a toast. The loadingDialog field is shared between the format confirmation and
 * FormatSdTask.
 */
package com.talleto.newpublicapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.talleto.newpublicapp.R;
import com.talleto.p2p.entity.CameraInfo;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.CameraInfoListener;
import app.callback.IndexListener;
import app.callback.NumberListener;
import app.callback.SelectionListener;
import app.callback.StatusListener;
import dialog.LoadingDialog;
import app.util.SdkHolder;
import app.util.TaskExecutor;
import app.util.ToastUtil;

public class CameraOtherSettingActivity extends BaseActivity {
    /**
     * A static cached pool, separate from the other settings screen's pool. Every task here except
     * time sync runs on it; time sync uses TaskExecutor instead.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();

    public LinearLayout sdSaveLayout;
    public TextView sdSaveStatusText,
            sdUsedSpaceText, sdTotalSpaceText;
    public BuildBean loadingDialog;
    public ProgressBar sdProgressBar;
    public Switch hour24Switch;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    finish();
                    break;
                case R.id.ly_sd_save:
                    // Tapping the SD card row only asks for confirmation; formatting starts from
                    // the dialog's positive button.
                    showFormatConfirm();
                    break;
                case R.id.ly_sync_time:
                    LoadingDialog.show(CameraOtherSettingActivity.this, getString(R.string.str_video_loading_tips));
                    try {
                        // Integer division truncates the zone offset to whole hours, so +5:30 is
                        // sent as 5.
                        int hours = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 3600;
                        long now = Calendar.getInstance().getTime().getTime();
                        // The current time is converted from milliseconds to seconds before the
                        // call, e.g. 1700000000123 ms becomes 1700000000 s.
                        syncDeviceTime(now / 1000, hours);
                    } catch (NumberFormatException ignored) {
                    }
                default:
                    break;
            }
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, CameraOtherSettingActivity.class);
        // CLEAR_TOP together with SINGLE_TOP reuses an existing instance of this screen and drops
        // any activities stacked above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_camera_other_setting);
        initViews();
    }

    public void initViews() {
        ImageView startImage = findViewById(R.id.im_start);
        startImage.setOnClickListener(clickListener);
        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.str_other_setting);
        sdSaveLayout = findViewById(R.id.ly_sd_save);
        sdSaveLayout.setOnClickListener(clickListener);
        sdSaveStatusText = findViewById(R.id.tv_sd_save_status);
        sdUsedSpaceText = findViewById(R.id.tv_sd_use_space);
        sdTotalSpaceText = findViewById(R.id.tv_sd_toal_space);
        sdProgressBar = findViewById(R.id.pb_sd_memory_space);
        hour24Switch = findViewById(R.id.hour_24_system);
        findViewById(R.id.ly_sync_time).setOnClickListener(clickListener);
        // Called last because loadSettings attaches a listener to hour24Switch and the tasks it
        // starts update the SD views, so all views must already be found.
        loadSettings();
    }

    public void showFormatConfirm() {
        new AlertDialog.Builder(this).setTitle(R.string.str_remind)
                .setMessage(R.string.str_confirm_format_sd)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Kept in a field so FormatSdTask's callbacks can dismiss this particular
                        // dialog later.
                        loadingDialog = DialogUIUtils.showLoading(CameraOtherSettingActivity.this, getString(R.string.str_format_sd_tips), false, true, false, true);
                        loadingDialog.show();
                        formatSd();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    public final void loadStorageInfo() {
        new LoadStorageInfoTask().executeOnExecutor(executor);
    }

    public void loadSettings() {
        // A single dialog covers both queries. It is closed by the storage reply or by either
        // query's error path, but not by the 24-hour status reply.
        LoadingDialog.show(this, getString(R.string.str_video_loading_tips));
        //获取24小时制状态
        new LoadHour24StatusTask().executeOnExecutor(executor);
        //获取内存卡内存状态
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadStorageInfo();
            }
        }, 500);
        hour24Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only react to changes made by the user, not to setChecked() calls
                if (!compoundButton.isPressed()) {
                    return;
                }
                LoadingDialog.show(CameraOtherSettingActivity.this, getString(R.string.str_video_loading_tips), false);
                if (isChecked) {
                    // A checked switch sends 0 and an unchecked one sends 1. This matches
                    // LoadHour24StatusTask, which checks the switch when the device reports 0.
                    setHour24Format(0);
                } else {
                    setHour24Format(1);
                }
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    public class LoadStorageInfoTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            if (SdkHolder.session != null) {
                // The negative check below covers only this return value. When the request goes
                // out, the storage figures arrive later in onCameraInfo.
                int index = SdkHolder.session.getCameraInfo(new CameraInfoListener() {
                    @Override
                    public void onCameraInfo(final CameraInfo cameraInfo) {
                        runOnUiThread(new Runnable() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                // Used space is derived as total minus free, in whatever unit
                                // CameraInfo reports.
                                double used = cameraInfo.getTotal() - cameraInfo.getFree();
                                double total = cameraInfo.getTotal();
                                double totalGb = total / 1024;
                                String totalSpaceText;
                                if (totalGb >= 1) {
                                    totalSpaceText = String.format("%.2f GB", totalGb);
                                } else {
                                    totalSpaceText = String.format("%.0f MB", total);
                                }
                                double usedGb = used / 1024;
                                String usedSpaceText;
                                if (usedGb >= 1) {
                                    usedSpaceText = String.format("%.2f GB", usedGb);
                                } else {
                                    usedSpaceText = String.format("%.0f MB", used);
                                }
                                // US symbols force '.' as the decimal separator, so
                                // Double.parseDouble can read the result in any locale. For
                                // example, 37.46 formats as "37.5 ", and parseDouble trims the
                                // trailing space to give 37.5.
                                DecimalFormat decimalFormat = new DecimalFormat("0.0 ", DecimalFormatSymbols.getInstance(Locale.US));
                                double usedPercent = used / total * 100;
                                double percentUse = Double.parseDouble(decimalFormat.format(usedPercent));
                                sdUsedSpaceText.setText(getString(R.string.str_device_sd_used) + percentUse + "%");
                                sdTotalSpaceText.setText(usedSpaceText + " / " + totalSpaceText);
                                // The cast truncates toward zero, so 37.46 percent sets the bar to
                                // 37.
                                sdProgressBar.setProgress((int) usedPercent);
                                // A total of zero or less is treated as no card present, shown as
                                // red text. A positive total shows the free space there.
                                if (total > 0) {
                                    sdSaveStatusText.setText(getString(R.string.str_device_sd_space, cameraInfo.getFree(), cameraInfo.getTotal()));
                                } else {
                                    sdSaveStatusText.setText(R.string.no_sd);
                                    sdSaveStatusText.setTextColor(getResources().getColor(R.color.color_red));
                                }
                            }
                        });
                    }
                });
                if (index < 0) {
                    Log.d("设备返回错误码----->", index + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(CameraOtherSettingActivity.this, getResources().getString(R.string.camera_info_hint));
                        }
                    });
                }
            }
            return null;
        }
    }

    public class LoadHour24StatusTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        public Integer doInBackground(Void... voids) {
            if (SdkHolder.session != null) {
                // A negative return means the query was not sent. The dialog is then closed here,
                // because no onNumber reply will arrive.
                int index = SdkHolder.session.getHour24Format(new NumberListener() {
                    @Override
                    public void onNumber(int number) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The device reports 0 for 24-hour mode; any other number unchecks
                                // the switch. setChecked does not trigger the user-only listener,
                                // because the switch is not pressed.
                                if (number == 0) {
                                    hour24Switch.setChecked(true);
                                } else {
                                    hour24Switch.setChecked(false);
                                }
                            }
                        });
                    }
                });
                if (index < 0) {
                    Log.d("设备返回错误码----->", index + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(CameraOtherSettingActivity.this, getResources().getString(R.string.camera_info_hint));
                        }
                    });
                }
            }
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class FormatSdTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            if (SdkHolder.session != null) {
                // On this path the dialog is closed by the reply listener, or by the
                // negative-index branch below if the request could not be sent.
                int index = SdkHolder.session.formatSdCard(new StatusListener() {
                    @Override
                    public void onStatus(final int code) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A code of 0 or more reloads the storage info, so the bar and
                                // text reflect the formatted card. A negative code leaves the old
                                // figures on screen.
                                if (code >= 0) {
                                    loadStorageInfo();
                                    ToastUtil.showToast(CameraOtherSettingActivity.this, R.string.str_format_sd_success);
                                } else {
                                    ToastUtil.showToast(CameraOtherSettingActivity.this, R.string.str_format_sd_failure);
                                }
                            }
                        });
                        DialogUIUtils.dismiss(loadingDialog);
                    }
                });
                if (index < 0) {
                    Log.d("设备返回错误码----->", index + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUIUtils.dismiss(loadingDialog);
                            ToastUtil.showToast(CameraOtherSettingActivity.this, R.string.str_connect_failure);
                        }
                    });
                }
            }
            return null;
        }
    }

    @SuppressLint("StaticFieldLeak")
    public final void formatSd() {
        new FormatSdTask().executeOnExecutor(executor);
    }

    public final void setHour24Format(int format) {
        new SetHour24FormatTask(format).executeOnExecutor(executor);
    }

    public class SetHour24FormatTask extends AsyncTask<Void, Integer, Boolean> {
        public int hour24Format;

        public SetHour24FormatTask(int hour24Format) {
            this.hour24Format = hour24Format;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            if (SdkHolder.session != null) {
                // The reply only closes the dialog. The switch keeps the position the user gave
                // it, whether or not the device accepts the change.
                int index = SdkHolder.session.setHour24Format(hour24Format, new IndexListener() {
                    @Override
                    public void onIndex(int index) {
                        LoadingDialog.dismiss();
                    }
                });
                // When the request cannot be sent, the dialog is closed and a connection-failure
                // toast is shown. The switch still stays in its new position.
                if (index < 0) {
                    Log.d("设备返回错误码----->", index + "");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(CameraOtherSettingActivity.this, R.string.str_connect_failure);
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * timestamp is in seconds and is narrowed to int for the session call; timestampZone is in
     * whole hours. Nothing happens, and the dialog stays open, when there is no session.
     */
    public final void syncDeviceTime(long timestamp, int timestampZone) {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (SdkHolder.session != null) {
                    // Any reply, whatever its result value, is reported as a successful sync. Only
                    // a negative return index is reported as a failure.
                    final int index = SdkHolder.session.syncTime((int) timestamp, timestampZone, new SelectionListener() {
                        @Override
                        public void onSelect(int result) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    LoadingDialog.dismiss();
                                    ToastUtil.showToast(CameraOtherSettingActivity.this, R.string.str_device_time_sync_success);
                                }
                            });
                        }
                    });
                    if (index < 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                ToastUtil.showToast(CameraOtherSettingActivity.this, R.string.str_device_time_sync_failure);
                            }
                        });
                    }
                }
            }
        });

    }

}
