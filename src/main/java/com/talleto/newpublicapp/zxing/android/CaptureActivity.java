package com.talleto.newpublicapp.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.BaseActivity;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import app.util.TaskExecutor;
import app.util.ToastUtil;

/**
 * 扫码页：相机预览帧交给 zxing 解码，解出的文字以 EXTRA_DATA 返回（RESULT_OK）
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private Camera camera;
    private final MultiFormatReader reader = new MultiFormatReader();
    private volatile boolean decoding;

    /**
     * @param type 2 只识别二维码，其它值识别 zxing 支持的全部码制
     */
    public static void startForResult(Activity activity, int requestCode, int type) {
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("TYPE", type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_scan_qr);
        findView(R.id.im_start).setOnClickListener(v -> finish());
        if (getIntent().getIntExtra("TYPE", 0) == 2) {
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
            reader.setHints(hints);
        }
        ((SurfaceView) findView(R.id.preview_view)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            ToastUtil.showToast(this, R.string.str_camera_open_failed);
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (decoding || cam == null) {
            return;
        }
        decoding = true;
        final Camera.Size size = cam.getParameters().getPreviewSize();
        TaskExecutor.getExecutor().execute(() -> {
            try {
                Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
                        new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false))));
                runOnUiThread(() -> {
                    setResult(RESULT_OK, new Intent().putExtra("EXTRA_DATA", result.getText()));
                    finish();
                });
            } catch (ReaderException e) {
                decoding = false;
            } finally {
                reader.reset();
            }
        });
    }
}
