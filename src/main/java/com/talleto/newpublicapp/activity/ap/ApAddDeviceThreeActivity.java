package com.talleto.newpublicapp.activity.ap;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.BaseActivity;
import com.talleto.newpublicapp.activity.shareqr.QRAddDeviceActivity;
import com.talleto.p2p.entity.DeviceInfo;

import java.util.List;

import app.callback.DeviceListCallback;
import app.p2p.P2PLink;
import app.util.AppSettings;
import app.util.CameraConnectionFactory;
import app.util.DeviceStore;
import app.util.TaskExecutor;
import p2p.session.ApDeviceSearcher;

/**
 * 配网最后一步：Wi-Fi 名称和密码已交给摄像机，等它连上该 Wi-Fi 后在局域网中找到它，
 * 再交给 QRAddDeviceActivity 输入名称和密码完成添加。deviceInfo 为 null（二维码配网）时找第一台未添加的设备。
 */
public class ApAddDeviceThreeActivity extends BaseActivity {
    private static final int MAX_TRIES = 12;

    public DeviceInfo deviceInfo;
    public String ssid;
    public TextView stateView;
    public View againButton;
    public int tries;
    public DeviceInfo found;
    public Handler handler = new Handler();

    public static void start(Context context, DeviceInfo deviceInfo, String password, String ssid) {
        Intent intent = new Intent(context, ApAddDeviceThreeActivity.class);
        intent.putExtra("DEVICE_INFO", deviceInfo);
        intent.putExtra("WIFI_PASSWORD", password);
        intent.putExtra("WIFI_SSID", ssid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_add_device_three);
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("DEVICE_INFO");
        ssid = getIntent().getStringExtra("WIFI_SSID");
        // 记下该 Wi-Fi 的密码，下次配网时预填
        if (ssid != null) {
            AppSettings.putString(this, ssid, getIntent().getStringExtra("WIFI_PASSWORD"));
        }
        ((TextView) findView(R.id.tv_title)).setText(R.string.configing_networking);
        findView(R.id.im_start).setOnClickListener(v -> finish());
        ((TextView) findView(R.id.tv_three_tips)).setText(getString(R.string.str_camera_joining_wifi, ssid));
        stateView = findView(R.id.tv_search_state);
        againButton = findView(R.id.btn_search_again);
        againButton.setOnClickListener(v -> {
            tries = 0;
            search();
        });
        search();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void search() {
        tries++;
        againButton.setVisibility(View.GONE);
        stateView.setText(getString(R.string.str_looking_for_camera, tries, MAX_TRIES));
        final DeviceListCallback callback = new DeviceListCallback() {
            @Override
            public void onDevices(List<DeviceInfo> list) {
                for (DeviceInfo d : list) {
                    // 摄像机热点网段（192.168.255./253.）上的不算：它须已连上家里的 Wi-Fi
                    boolean onAp = d.getIp().contains("192.168.255.") || d.getIp().contains("192.168.253.");
                    if (found == null && !onAp && (deviceInfo != null ? deviceInfo.getUid().equals(d.getUid())
                            : !DeviceStore.hasDevice(d.getDeviceNo().toLowerCase()))) {
                        found = d;
                    }
                }
            }

            @Override
            public void onStart() {
                runOnUiThread(() -> searchDone());
            }
        };
        TaskExecutor.getExecutor().execute(() -> {
            if (deviceInfo != null && deviceInfo.getUid().contains(CameraConnectionFactory.protocolMarker)) {
                ApDeviceSearcher.startProbe(callback);
            } else {
                P2PLink.searchLanDevices(callback);
            }
        });
    }

    public void searchDone() {
        if (isFinishing()) {
            return;
        }
        if (found != null) {
            QRAddDeviceActivity.launch(this, found);
            finish();
        } else if (tries < MAX_TRIES) {
            handler.postDelayed(this::search, 5000);
        } else {
            stateView.setText(R.string.str_camera_not_found);
            againButton.setVisibility(View.VISIBLE);
        }
    }
}
