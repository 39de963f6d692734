package com.talleto.newpublicapp.activity.deviceqr;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.BaseActivity;
import com.talleto.newpublicapp.activity.CameraDeviceQrActivity;
import com.talleto.newpublicapp.activity.ap.ApAddDeviceThreeActivity;

/**
 * 二维码配网：把 Wi-Fi 名称、密码（和手机 IP）做成二维码给摄像机镜头扫，摄像机提示音响后进入
 * ApAddDeviceThreeActivity 在局域网中找到它并添加。
 * 内容为通用 Wi-Fi 二维码格式 WIFI:T:WPA;S:名称;P:密码;IP:手机IP;;
 */
public class AddCameraDeviceQrActivity extends BaseActivity {

    public static void launch(Context context, String ssid, String password, String ipAddress) {
        Intent intent = new Intent(context, AddCameraDeviceQrActivity.class);
        intent.putExtra("WIFI_SSID", ssid);
        intent.putExtra("WIFI_PASSWORD", password);
        intent.putExtra("WIFI_IPADDRESS", ipAddress);
        context.startActivity(intent);
    }

    private static String escape(String s) {
        return s == null ? "" : s.replaceAll("([\\\\;,:\"])", "\\\\$1");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_camera_device_qr);
        final String ssid = getIntent().getStringExtra("WIFI_SSID");
        final String password = getIntent().getStringExtra("WIFI_PASSWORD");
        String content = "WIFI:T:" + (password == null || password.isEmpty() ? "nopass" : "WPA") + ";S:" + escape(ssid)
                + ";P:" + escape(password) + ";IP:" + escape(getIntent().getStringExtra("WIFI_IPADDRESS")) + ";;";
        ((TextView) findView(R.id.tv_title)).setText(R.string.connect_network);
        findView(R.id.im_start).setOnClickListener(v -> finish());
        ((ImageView) findView(R.id.iv_wifi_qr)).setImageBitmap(CameraDeviceQrActivity.qrBitmap(content, 600));
        findView(R.id.btn_qr_next).setOnClickListener(v -> {
            ApAddDeviceThreeActivity.start(this, null, password, ssid);
            finish();
        });
    }
}
