package com.talleto.newpublicapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.ap.ApAddDeviceZeroActivity;
import com.talleto.newpublicapp.activity.localnetwork.SearchDeviceActivity;
import com.talleto.newpublicapp.activity.shareqr.QRAddDeviceActivity;

/**
 * 添加设备方式：UID/扫码、局域网搜索、摄像机热点（AP）、Wi-Fi 二维码配网
 */
public class AddDeviceActivity extends BaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, AddDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_add_device);
        for (int id : new int[]{R.id.im_start, R.id.tv_add_uid, R.id.tv_add_search, R.id.tv_add_ap, R.id.tv_add_wifi_qr}) {
            findView(id).setOnClickListener(clickListener);
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    finish();
                    break;
                case R.id.tv_add_uid:
                    QRAddDeviceActivity.launch(AddDeviceActivity.this, null);
                    break;
                case R.id.tv_add_search:
                    SearchDeviceActivity.launch(AddDeviceActivity.this);
                    break;
                case R.id.tv_add_ap:
                    ApAddDeviceZeroActivity.launch(AddDeviceActivity.this, 1);
                    break;
                case R.id.tv_add_wifi_qr:
                    ApAddDeviceZeroActivity.launch(AddDeviceActivity.this, 2);
                    break;
            }
        }
    };
}
