package com.talleto.newpublicapp.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceInfomationBean;

import java.util.Collections;

/**
 * 分享设备：把设备 UID 显示成二维码，另一台手机在 QRAddDeviceActivity 扫描即可添加
 */
public class CameraDeviceQrActivity extends BaseActivity {

    public static void start(Context context, DeviceInfomationBean device) {
        Intent intent = new Intent(context, CameraDeviceQrActivity.class);
        intent.putExtra("DEVICE_INFO", device);
        context.startActivity(intent);
    }

    /** 二维码图片（黑码白底） */
    public static Bitmap qrBitmap(String text, int size) {
        try {
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    pixels[y * size + x] = m.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_device_qr);
        DeviceInfomationBean device = (DeviceInfomationBean) getIntent().getSerializableExtra("DEVICE_INFO");
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_share_device);
        findView(R.id.im_start).setOnClickListener(v -> finish());
        ((TextView) findView(R.id.tv_device_name)).setText(device.getName());
        ((TextView) findView(R.id.tv_device_uid)).setText(device.getUid());
        ((ImageView) findView(R.id.iv_device_qr)).setImageBitmap(qrBitmap(device.getUid(), 600));
    }
}
