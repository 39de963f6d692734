package com.talleto.newpublicapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.talleto.newpublicapp.R;

/**
 * 配网帮助：说明摄像机连不上 Wi-Fi 时该检查什么
 */
public class AddDeviceHelpActivity extends BaseActivity {

    public static void launch(Context context) {
        context.startActivity(new Intent(context, AddDeviceHelpActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_help);
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_add_device_help);
        findView(R.id.im_start).setOnClickListener(v -> finish());
    }
}
