/*
 * Shows a camera's settings menu built from the DeviceInfomationBean passed in by launch. It also
 * offers device restart and deletion. Menu rows open the matching sub-settings screens. Delete
 * removes the device's JPush tag and its local record, then returns to MainActivity. Restart sends
 * the command on a background executor; each step the device reports triggers a delayed runnable
 * that posts a message to ResultHandler. ResultHandler then dismisses the loading dialog and
 * returns to MainActivity. uiHandler and resultHandler both belong to the main thread, so these UI
 * steps run there.
 */
package com.talleto.newpublicapp.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.StepListener;
import app.gallery.SelectionAdapter;
import app.util.DeviceStore;
import app.util.SdkHolder;
import app.util.ToastUtil;
import ap.session.P2pSession;
import cn.jpush.android.api.JPushInterface;
import dialog.LoadingDialog;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.newpublicapp.been.StreamConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 摄像头的设置
 */
public class CameraSettingActivity extends BaseActivity {

    /**
     * Each setting row is followed by a divider, so the list holds 10 entries with the clickable
     * rows at positions 0, 2, 4, 6 and 8.
     */
    private List<StreamConfig> items = new ArrayList<>();
    /**
     * These ids are final with constant initializers, which makes them constant variables that the
     * switch in itemClickListener can use as case labels.
     */
    private final int itemInfo = 1;
    private final int itemAlarm = 2;
    private final int itemNightVision = 3;
    private final int itemVideo = 4;
    private final int itemOther = 5;

    private DeviceInfomationBean deviceInfo;
    private RecyclerView recyclerView;
    private SelectionAdapter adapter;
    /**
     * Both handlers are created with the activity on the main thread, so work posted to them from
     * background callbacks runs on the main looper.
     */
    private Handler uiHandler = new Handler();
    private ResultHandler resultHandler = new ResultHandler();

    /**
     * Static cached pool shared across instances; RestartTask runs here rather than on the default
     * serial AsyncTask executor.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static void launch(Context context, DeviceInfomationBean
            deviceInfomationBean) {

        Intent it = new Intent(context, CameraSettingActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The bean travels as a Serializable extra and is read back with getSerializableExtra in
        // loadDeviceInfo.
        it.putExtra("EXTRA_DATA", deviceInfomationBean);
        context.startActivity(it);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.im_start:
                    CameraSettingActivity.this.onBackPressed();
                    break;
                case R.id.tv_device_restart:
                    showRestartDialog();
                    break;
                case R.id.tv_device_delete:
                    showDeleteDialog();
                    break;
                default:
                    break;
            }

        }

    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The position indexes items directly, divider entries included, so the adapter's
            // positions must match this list one to one.
            StreamConfig config = items.get(position);
            switch (config.getId()) {
                case itemInfo:
                    CameraInfoActivity.start(CameraSettingActivity.this, deviceInfo);
                    break;
                case itemAlarm:
                    // Alarm settings open only for a known non-AP device; a null deviceInfo also
                    // falls through to the AP tip toast.
                    if (deviceInfo != null && !deviceInfo.isAp()) {
                        CameraAlarmSettingActivity.start(CameraSettingActivity.this, deviceInfo);
                    } else {
                        ToastUtil.showToast(getApplicationContext(), getString(R.string.str_device_ap_tips));
                    }
                    break;
                case itemNightVision:
                    NightVisionSettingActivity.launch(CameraSettingActivity.this, deviceInfo);
                    break;
                case itemVideo:
                    CameraVideoSettingActivity.start(CameraSettingActivity.this);
                    break;
                case itemOther:
                    CameraOtherSettingActivity.start(CameraSettingActivity.this);
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_setting);
        // loadDeviceInfo must come first: initViews calls deviceInfo.isAp() and hands the prepared
        // items list to the adapter.
        loadDeviceInfo();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void loadDeviceInfo() {
        // If the extra is missing this is null, and initViews dereferences it, so every launch
        // must supply the bean.
        deviceInfo = (DeviceInfomationBean) getIntent().getSerializableExtra("EXTRA_DATA");
        initItems();
    }

    private void initItems() {
        // Clearing first keeps the list from doubling if this is called again.
        items.clear();
        items.add(new StreamConfig(1, itemInfo,
                getString(R.string.str_device_info),
                R.mipmap.seeting_device_information));
        items.add(StreamConfig.createDivider());
        items.add(new StreamConfig(1, itemAlarm,
                getString(R.string.str_device_alert_setting),
                R.mipmap.seeting_device_alarm));
        items.add(StreamConfig.createDivider());

        items.add(new StreamConfig(1, itemNightVision,
                getString(R.string.night_vision_setting),
                R.mipmap.seeting_device_light));
        items.add(StreamConfig.createDivider());

        items.add(new StreamConfig(1, itemVideo,
                getString(R.string.str_device_video_setting),
                R.mipmap.seeting_device_video));
        items.add(StreamConfig.createDivider());

        items.add(new StreamConfig(1, itemOther,
                getString(R.string.str_other_setting),
                R.mipmap.seeting_device_other));
        items.add(StreamConfig.createDivider());

    }

    public void initViews() {

        TextView title = findView(R.id.tv_title);
        title.setText(getString(R.string.str_setting));

        ImageView back = findView(R.id.im_start);
        back.setOnClickListener(clickListener);

        TextView deviceRestart = findView(R.id.tv_device_restart);
        deviceRestart.setOnClickListener(clickListener);

        TextView deleteDevice = findView(R.id.tv_device_delete);
        deleteDevice.setOnClickListener(clickListener);
        // AP devices get no delete option.
        if (deviceInfo.isAp()) {
            deleteDevice.setVisibility(View.GONE);
        }

        // The adapter receives this same list instance, so it reflects changes made to items.
        adapter = new SelectionAdapter(this,items);
        adapter.setItemClickListener(itemClickListener);
        recyclerView = findView(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    private void showDeleteDialog() {

        new AlertDialog.Builder(this)
                .setTitle(R.string.str_remind)
                .setMessage(R.string.str_confirm_del_device)
                .setPositiveButton(R.string.str_confirm,
                        new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                // The delete steps run synchronously on the main thread: remove
                                // the JPush tag named by the device number, drop the local record,
                                // then go to MainActivity. The loading dialog is shown and
                                // dismissed within this same call.
                                Set<String> set = new HashSet<String>();
                                set.add(deviceInfo.getDeviceNo());
                                LoadingDialog.show(CameraSettingActivity.this, getString(R.string.deletting));
                                JPushInterface.deleteTags(CameraSettingActivity.this,
                                        18, set);
                                DeviceStore.removeDevice(deviceInfo.getDeviceNo());
                                LoadingDialog.dismiss();
                                ToastUtil.showToast(CameraSettingActivity.this, getString(R.string.str_del_success));
                                MainActivity.start(CameraSettingActivity.this);
                            }
                        })
                .setNegativeButton(R.string.str_cancel, null).show();

    }

    /**
     * Sends the restart command off the main thread; success is signalled only through the step
     * listener, and the return value is always null.
     */
    private class RestartTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Void... voids) {
            P2pSession session = SdkHolder.session;
            if (session != null) {
                // A negative return means the command could not be sent; the dialog shown in
                // showRestartDialog is then dismissed with a connection-failure toast.
                int result = session.restartDevice(new StepListener() {
                    @Override
                    public void onStep(int step) {
                        // Each reported step schedules refreshRunnable 2000 ms later on the main
                        // thread, giving the device time before success is shown.
                        uiHandler.postDelayed(refreshRunnable, 2000);
                    }
                });
                if (result < 0) {
                    Log.d("设备返回错误码----->", result + "");
                    runOnUiThread(new Runnable() {
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil
                                    .showToast(CameraSettingActivity.this, R.string.str_connect_failure);
                        }
                    });
                }
            }
            return null;
        }
    }

    private void showRestartDialog() {

        new AlertDialog.Builder(this)

                .setTitle(R.string.str_remind)
                .setMessage(getString(R.string.str_confirm_restart_device))
                .setPositiveButton(R.string.str_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                LoadingDialog.show(CameraSettingActivity.this, getString(R.string.restartting));
                                // The loading dialog shown here is dismissed by ResultHandler on
                                // success or by the negative-result branch in RestartTask.
                                new RestartTask().executeOnExecutor(executor);
                            }
                        })
                .setNegativeButton(R.string.str_cancel, null).show();

    }

    /**
     * Posts what = 1 to resultHandler, which is the only case it acts on.
     */
    private Runnable refreshRunnable = new Runnable() {

        public void run() {
            Message msg = resultHandler.obtainMessage();
            msg.what = 1;
            msg.sendToTarget();
        }

    };

    /**
     * Runs on the main looper, so it can safely touch the dialog, the toast and activity
     * navigation.
     */
    private class ResultHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    LoadingDialog.dismiss();
                    ToastUtil.showToast(CameraSettingActivity.this, getString(R.string.str_operation_success));
                    MainActivity.start(CameraSettingActivity.this);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Finishes this screen before the default back handling runs.
     */
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

}
