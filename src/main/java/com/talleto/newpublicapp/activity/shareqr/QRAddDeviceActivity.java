/*
 * Lets the user add a camera by typing or scanning its UID, naming it and entering a password,
 * then connects to it and saves it. Pressing confirm calls connectToDevice, which puts a new
 * session in the shared SdkHolder.session and reports through connectCallback; a non-negative
 * result starts SaveDeviceTask on the static thread pool. That task registers a CameraInfoListener
 * whose reply is checked on the UI thread against PID and DeviceNo prefixes and then stored
 * through DeviceStore. The scan path first checks camera permission (request code 1), then opens
 * CaptureActivity with request code 10, whose result fills the UID field. onDestroy stops
 * SdkHolder, so leaving the screen ends the connection.
 */
package com.talleto.newpublicapp.activity.shareqr;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.BaseActivity;
import com.talleto.newpublicapp.activity.MainActivity;
import com.talleto.newpublicapp.activity.ap.ApAddDeviceZeroActivity;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.newpublicapp.zxing.android.CaptureActivity;
import com.talleto.p2p.entity.CameraInfo;
import com.talleto.p2p.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.callback.CameraInfoListener;
import app.callback.StringIntListener;
import dialog.LoadingDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import app.util.CameraConnectionFactory;
import app.util.DeviceStore;
import app.util.SdkHolder;
import app.util.ToastUtil;

import org.apache.commons.lang3.StringUtils;

public class QRAddDeviceActivity extends BaseActivity {

    /**
     * Comes from the launching intent or is replaced by a scan result; only its IP is copied into
     * the saved bean, and only when it is non-null.
     */
    public DeviceInfo deviceInfo;
    /**
     * A single bean is reused for every save attempt, so each attempt overwrites all the fields
     * set below.
     */
    public DeviceInfomationBean deviceInfoBean = new DeviceInfomationBean();
    /**
     * Passed as the user name to every session created in connectToDevice.
     */
    public String defaultUsername = "admin";//登录设备默认用户名

    public Button confirmButton;//确认按钮
    public ImageView qrImage;//扫描图标
    public EditText passwordInput;//密码输入框
    public EditText nameInput;//名称输入框
    public EditText uidInput;//UID或扫码输入框
    public CheckBox showPasswordBox;//显示密码选择框
    /**
     * Static, so one cached pool serves all instances of this screen; SaveDeviceTask runs on it
     * rather than on the default AsyncTask executor.
     */
    public static ExecutorService threadPool = Executors.newCachedThreadPool();
    /**
     * The first four characters of a reported DeviceNo must equal one of these entries, or the
     * device is rejected as an unsupported type.
     */
    public ArrayList allowedTypes = new ArrayList() {{
        add("0101");
        add("0103");
        add("0104");
    }};

    //控件点击事件
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case R.id.im_start://退出
                    finish();
                    break;
                case R.id.iv_qr://打开扫描页
                    openScanner();
                    break;
                case R.id.btn_confirm://确认添加按钮
                    // Only null Editables are rejected here; empty text passes this check, and the
                    // button itself stays disabled until the password has at least five
                    // characters.
                    if (nameInput.getText() == null || uidInput.getText() == null || passwordInput.getText() == null) {//控件是否有效
                        ToastUtil.showToast(QRAddDeviceActivity.this, getString(R.string.message_null));
                        return;
                    }
                    connectToDevice();//连接P2P
                    break;
            }
        }
    };

    /**
     * 连接设备结果回调
     */
    public StringIntListener connectCallback = new StringIntListener() {
        @Override
        public void onStringInt(String deviceUid, int state) {
            LoadingDialog.dismiss();
            if (state >= 0) {
                startCameraSearch();
            } else if (state == -1) {
                if (SdkHolder.session != null) {
                    SdkHolder.session.stop();
                }
                ToastUtil.showToast(QRAddDeviceActivity.this, getString(R.string.password_error));
            } else {
                LoadingDialog.dismiss();
                ToastUtil.showToast(QRAddDeviceActivity.this, getString(R.string.str_device_connect_failure));
            }
        }
    };

    /**
     * Being a non-static inner class, it holds the activity so its callback can read the input
     * fields and finish the screen.
     */
    @SuppressLint("StaticFieldLeak")
    public class SaveDeviceTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        public Boolean doInBackground(Void... params) {
            if (SdkHolder.session != null) {
                int result = SdkHolder.session.getCameraInfo(new CameraInfoListener() {
                    @Override//设备信息返回
                    public void onCameraInfo(CameraInfo cameraInfo) {
                        // Switches to the UI thread because the reply reads EditTexts, shows
                        // toasts and starts activities.
                        QRAddDeviceActivity.this.runOnUiThread(new Runnable() {
                            @SuppressLint("DefaultLocale")
                            @Override
                            public void run() {
                                // Three checks must all pass: a non-null PID, a PID starting with
                                // "6400" or "6500", and a DeviceNo whose first four characters are
                                // in allowedTypes. For example, PID "6400…" with DeviceNo "0103…"
                                // is saved, while DeviceNo "0102…" gets the no_device_type toast.
                                if (cameraInfo.getPid() != null) {
                                    if ("6400".equals(cameraInfo.getPid().substring(0, 4)) || "6500".equals(cameraInfo.getPid().substring(0, 4))) {
                                        //通过DeviceNo获取设备类型
                                        if (allowedTypes.contains(cameraInfo.getDeviceNo().substring(0, 4))) {
                                            //设置设备信息
                                            deviceInfoBean.setUid(uidInput.getText().toString());
                                            deviceInfoBean.setDeviceNo(cameraInfo.getDeviceNo().toLowerCase());
                                            if (deviceInfo != null) {
                                                deviceInfoBean.setIp(deviceInfo.getIp());
                                            }

                                            deviceInfoBean.setPid(cameraInfo.getPid());
                                            deviceInfoBean.setTimeZone(java.util.TimeZone.getDefault().getID());
                                            deviceInfoBean.setAp(false);
                                            deviceInfoBean.setName(nameInput.getText().toString());//获取输入的摄像头名称
                                            deviceInfoBean.setSaveTime(System.currentTimeMillis());//设置当前时间保存时间
                                            deviceInfoBean.setPassword(passwordInput.getText().toString());//获取输入的设备连接密码

                                            //保存设备
                                            int saveResult = DeviceStore.addDevice(QRAddDeviceActivity.this, deviceInfoBean);
                                            if (saveResult == 200) {
                                                Log.d("设备信息保存", "成功");
                                                Set set = new HashSet();
                                                set.add(cameraInfo.getDeviceNo().toLowerCase());
                                                //跳转页面
                                                finish();
                                                MainActivity.start(QRAddDeviceActivity.this);
                                            } else if (saveResult == -100) {
                                                LoadingDialog.dismiss();
                                                ToastUtil.showToast(QRAddDeviceActivity.this, R.string.save_error);
                                                showConnectFailureDialog();
                                                Log.d("设备信息保存", "失败");
                                            } else if (saveResult == -101) {
                                                LoadingDialog.dismiss();
                                                Log.d("设备信息保存", "失败");
                                                ToastUtil.showToast(QRAddDeviceActivity.this, R.string.no_device_zone);
                                            }

                                        } else {
                                            LoadingDialog.dismiss();
                                            ToastUtil.showToast(QRAddDeviceActivity.this, getString(R.string.no_device_type));
                                        }
                                    } else {
                                        LoadingDialog.dismiss();
                                        ToastUtil.showToast(QRAddDeviceActivity.this, getString(R.string.no_device_type));

                                    }
                                } else {
                                    LoadingDialog.dismiss();
                                    ToastUtil.showToast(QRAddDeviceActivity.this, getString(R.string.no_device_type));
                                }

                            }
                        });
                    }
                });
                // A negative registration result means no info will arrive, so the user gets a
                // hint toast instead.
                if (result < 0) {
                    Log.d("设备返回错误码----->", "" + result);

                    QRAddDeviceActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast(QRAddDeviceActivity.this, getResources().getString(R.string.camera_info_hint));
                        }
                    });
                }
            }
            return null;
        }
    }

    /**
     * 连接设备-第一步
     */
    public final void connectToDevice() {
        // This loading dialog stays up until connectCallback or the save result dismisses it.
        LoadingDialog.show(QRAddDeviceActivity.this, getString(R.string.str_processing));//显示加载对话框
        // Each confirm stops the previous session and puts a fresh one, built from the current UID
        // and password, in the shared slot.
        SdkHolder.stop();
        SdkHolder.session = CameraConnectionFactory.createSession(uidInput.getText().toString(), defaultUsername, passwordInput.getText().toString(), getString(R.string.str_camera));
        // The callback is attached before start() so the connection result reaches
        // connectCallback.
        SdkHolder.session.setConnectListener(connectCallback);
        SdkHolder.session.start();
    }

    /**
     * 连接设备-第二步
     */
    private void startCameraSearch() {//获取设备详细信息
        // A new task is created for every call because an AsyncTask instance can only be executed
        // once.
        SaveDeviceTask saveDeviceTask = new SaveDeviceTask();
        saveDeviceTask.executeOnExecutor(threadPool);

    }


    /**
     * 显示连接失败对话框
     */
    public void showConnectFailureDialog() {
        // Builds a non-cancelable custom dialog whose only way out sends the user to the AP add
        // flow.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_style2_layout, null);
        TextView tv_title = layout.findViewById(R.id.tv_dialog_title);
        TextView tv_context = layout.findViewById(R.id.tv_context);
        TextView tv_confirm = layout.findViewById(R.id.tv_ikonwn);

        tv_confirm.setVisibility(View.VISIBLE);
        tv_title.setText(R.string.str_device_connect_failure);
        tv_context.setText(getString(R.string.device_connection_fail_prompt_context) + "\n\n" + getString(R.string.device_connection_fail_prompt_context2));

        AlertDialog dialog = builder.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The dialog is 75% of the screen width and 80% of that tall; on a 1080 px wide screen
        // that is 810 × 648.
        params.width = (int) (metrics.widthPixels * 0.75);
        params.height = (int) (params.width * 0.8);
        window.setAttributes(params);
        // The custom layout is set on the window after show(), so it replaces the content the
        // builder created, and a colour of 0 makes the window background transparent.
        dialog.show();
        window.setContentView(layout);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setCancelable(false);
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens ApAddDeviceZeroActivity with 2 and closes this screen, so going back does
                // not return here.
                ApAddDeviceZeroActivity.launch(QRAddDeviceActivity.this, 2);
                finish();
            }
        });
    }

    /**
     * 为控件设置数据---
     */
    public void loadDeviceData() {
        // Reads the key written by launch(); this value is null when the screen was opened without
        // it.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("DEVICEVO_DATA");
        // Until a DeviceNo is known, the default name is str_camera_name formatted with an empty
        // string.
        nameInput.setText(String.format(getResources().getString(R.string.str_camera_name), ""));
        nameInput.setSelection(nameInput.getText().length());//光标移到尾部

        if (deviceInfo != null) {
            // The UID is filled in only when it is not empty.
            if (StringUtils.isNotEmpty(deviceInfo.getUid())) {
                uidInput.setText(deviceInfo.getUid());
                uidInput.setSelection(deviceInfo.getUid().length());//光标移到尾部
                // For a DeviceNo longer than 10 characters, the scan icon is hidden and the name
                // uses characters from index 10 up to two before the end; "abcdefghij1234XY" gives
                // "1234".
                if (deviceInfo.getDeviceNo() != null && deviceInfo.getDeviceNo().length() > 10) {
                    qrImage.setVisibility(View.GONE);
                    nameInput.setText(String.format(getResources().getString(R.string.str_camera_name), deviceInfo.getDeviceNo().substring(10, deviceInfo.getDeviceNo().length() - 2)));
                    nameInput.setSelection(nameInput.getText().length());//光标移到尾部
                }
            }
        }
        //显示密码--------------------
        showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching input type can move the cursor, so it is put back at the end and the
                // five-character rule is applied again.
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                passwordInput.setSelection(passwordInput.getText().toString().length());//光标移到尾部
                if (passwordInput.getText().toString().length() >= 5) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
            }
        });
    }

    //初始化控件
    public void initViews() {
        // Needs setContentView to have run first; loadDeviceData is called last because it uses
        // the fields found here.
        ImageView startImage = findViewById(R.id.im_start);
        startImage.setOnClickListener(clickListener);

        TextView textView = findViewById(R.id.tv_title);
        textView.setText(getString(R.string.str_device));

        nameInput = findViewById(R.id.device_name);

        uidInput = findViewById(R.id.device_uid);
        passwordInput = findViewById(R.id.et_pwd);

        confirmButton = findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(clickListener);

        qrImage = findViewById(R.id.iv_qr);

        showPasswordBox = findViewById(R.id.cb_view_password);


        qrImage.setOnClickListener(clickListener);
        // The confirm button is enabled only at five or more characters: four keeps it disabled,
        // five enables it.
        passwordInput.addTextChangedListener(new TextWatcher() {//设备密码键入监听，输入字符串不少于5位启用确定按钮
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() >= 5) {
                    confirmButton.setEnabled(true);
                } else {
                    confirmButton.setEnabled(false);
                }
                Log.d("s----------->", s.length() + "");
            }
        });

        //为控件加载数据
        loadDeviceData();


    }

    //开启扫描页
    public void openScanner() {
        // Any result other than 0 means the permission is missing and leads to a request with code
        // 1, which onRequestPermissionsResult matches.
        int result = 0;
        try {
            result = PermissionChecker.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.CAMERA);
        } catch (RuntimeException e) {
            ToastUtil.showToast(getApplicationContext(), e.getMessage());
            return;
        }
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    1);
            return;
        }

        // Request code 10 is the one onActivityResult checks; 2 is passed on unchanged.
        CaptureActivity.startForResult(QRAddDeviceActivity.this, 10, 2);
    }


    //扫描回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request 10 is used; the scanned text becomes the UID.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            //处理扫描结果（在界面上显示）
            String result = data.getStringExtra("EXTRA_DATA");

            // This replaces any intent-supplied deviceInfo, so the IP later copied into the saved
            // bean is the empty string given here.
            deviceInfo = new DeviceInfo(result, "", "", 0, 0, 0, "", 0);
            uidInput.setText(result);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qradd_device);
        initViews();


    }


    //请求授权回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A first grant result of 0 opens the scanner at once; a denial or an empty result
                // shows the settings dialog.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CaptureActivity.startForResult(this, 10, 2);
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * Explains that permission was denied; the listener attached with the str_setting label opens
     * this app's system settings.
     */
    private void showPermissionDeniedDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(R.string.permission_context);
        builder.setPositiveButton(getString(R.string.str_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                openAppSettings();

            }
        });
        builder.show();
    }


    /**
     * Puts the DeviceInfo under the same key that loadDeviceData reads back.
     */
    public static void launch(Context context, DeviceInfo data) {
        Intent intent = new Intent(context, QRAddDeviceActivity.class);
        intent.putExtra("DEVICEVO_DATA", data);//设备信息重要数据实体类
        context.startActivity(intent);
    }

    private void openAppSettings() {
        // Builds a "package:" URI from this app's package name so the system opens this app's
        // details page.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        // Stops the shared SDK state before the activity is torn down, so no session outlives this
        // screen.
        SdkHolder.stop();
        super.onDestroy();
    }
}
