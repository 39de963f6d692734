package com.talleto.newpublicapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.p2p.entity.CameraInfo;

import app.callback.CameraInfoListener;
import app.util.ModelNameMapper;
import app.util.SdkHolder;
import app.util.TaskExecutor;
import app.util.ToastUtil;
import dialog.LoadingDialog;

/**
 * 设备信息：名称、设备号、UID 来自本地，型号、固件版本、IP、存储来自设备的 816 应答；可进入修改设备密码
 */
public class CameraInfoActivity extends BaseActivity {
    public DeviceInfomationBean deviceInfo;
    public TextView modelText, versionText, ipText, sdText;

    public static void start(Context context, DeviceInfomationBean deviceInfo) {
        Intent intent = new Intent(context, CameraInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_info);
        initViews();
        initDeviceData();
    }

    @Override
    public void initViews() {
        deviceInfo = (DeviceInfomationBean) getIntent().getSerializableExtra("EXTRA_DATA");
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_device_info);
        findView(R.id.im_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findView(R.id.tv_device_name)).setText(deviceInfo.getName());
        ((TextView) findView(R.id.tv_device_no)).setText(deviceInfo.getDeviceNo());
        ((TextView) findView(R.id.tv_device_uid)).setText(deviceInfo.getUid());
        modelText = findView(R.id.tv_device_model);
        versionText = findView(R.id.tv_device_version);
        ipText = findView(R.id.tv_device_ip);
        sdText = findView(R.id.tv_device_sd);
        View editPassword = findView(R.id.ly_edit_password);
        editPassword.setVisibility(deviceInfo.isAp() ? View.GONE : View.VISIBLE);
        editPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevicePaswordEditActivity.start(CameraInfoActivity.this, deviceInfo);
            }
        });
    }

    @Override
    public void initDeviceData() {
        if (SdkHolder.session == null) {
            return;
        }
        LoadingDialog.show(this, getString(R.string.str_video_loading_tips));
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int index = SdkHolder.session.getCameraInfo(new CameraInfoListener() {
                    @Override
                    public void onCameraInfo(final CameraInfo info) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                String model = ModelNameMapper.getModelName(info.getPid());
                                modelText.setText(model != null ? model : info.getModel());
                                versionText.setText(info.getVersion());
                                ipText.setText(info.getLocalIp());
                                sdText.setText(info.getTotal() > 0
                                        ? getString(R.string.str_device_sd_space, info.getFree(), info.getTotal())
                                        : getString(R.string.no_sd));
                            }
                        });
                    }
                });
                if (index < 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtil.showToast(CameraInfoActivity.this, getString(R.string.camera_info_hint));
                        }
                    });
                }
            }
        });
    }
}
