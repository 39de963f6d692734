/*
 * Lets the user change a stored device's password after the old and new entries pass checks on
 * screen. initData registers saveCallback with the SDK session, then loads the device from the
 * intent and replaces it with the DeviceStore entry of the same device number. The save button
 * validates the inputs and sends the change on a background executor. The answer comes back
 * through saveCallback, which on success writes the new password into the stored device and closes
 * the screen. Three checkboxes toggle plain-text display of their matching fields.
 */
package com.talleto.newpublicapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceInfomationBean;

import app.callback.ModeListener;
import dialog.LoadingDialog;
import app.util.DeviceStore;
import app.util.SdkHolder;
import app.util.TaskExecutor;
import app.util.ToastUtil;

public class DevicePaswordEditActivity extends BaseActivity {
    //设备对象
    public DeviceInfomationBean deviceInfo;
    //老密码
    public EditText oldPassword;
    //新密码
    public EditText newPassword;
    //二次验证密码
    public EditText newPasswordAgain;
    //返回按钮
    public ImageView backButton;
    //修改密码标题
    public TextView titleView;
    //提交文本view
    public TextView endText;
    //老密码复选框
    public CheckBox oldPswCheck;
    //新密码复选框
    public CheckBox newPswCheck;
    //二次密码复选框
    public CheckBox newPswAgainCheck;

    /**
     * The device is passed as a serializable extra; SINGLE_TOP reuses an instance already on top
     * instead of starting a second one.
     */
    public static void start(Context context, DeviceInfomationBean deviceInfo) {
        Intent intent = new Intent(context, DevicePaswordEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("EXTRA_DATA", deviceInfo);
        context.startActivity(intent);
    }

    /**
     * The fields must be bound before initData runs, because it sets text on titleView and endText
     * and attaches listeners to them; endText is made visible to serve as the save button.
     */
    public void initViews() {
        //返回按钮
        backButton = findViewById(R.id.im_start);
        titleView = findViewById(R.id.tv_title);
        endText = findViewById(R.id.tv_end);
        endText.setVisibility(View.VISIBLE);
        //老密码
        oldPassword = findViewById(R.id.old_psw);
        //新密码
        newPassword = findViewById(R.id.new_psw);
        //二次密码
        newPasswordAgain = findViewById(R.id.new_psw_again);
        oldPswCheck = findViewById(R.id.cb_old_psw);
        oldPswCheck.setOnCheckedChangeListener(checkedListener);
        newPswCheck = findViewById(R.id.cb_new_psw);
        newPswCheck.setOnCheckedChangeListener(checkedListener);
        newPswAgainCheck = findViewById(R.id.cb_new_psw_again);
        newPswAgainCheck.setOnCheckedChangeListener(checkedListener);
        //初始化数据
        initData();
    }

    public void initData() {
        titleView.setText(getString(R.string.edit_pwd_title));
        // Next the session's change listener is set to saveCallback, the only place where the
        // result of changePassword arrives.
        endText.setText(R.string.str_save);
        //设置修改密码返回回调
        SdkHolder.session.setPasswordChangeListener(saveCallback);
        //获取传递过来的对象
        deviceInfo = (DeviceInfomationBean) getIntent().getSerializableExtra("EXTRA_DATA");
        // The intent copy is used only for its device number; the DeviceStore entry replaces it,
        // so checks and the later update work on the persisted record.
        deviceInfo = DeviceStore.findDevice(deviceInfo.getDeviceNo());
        //提交点击事件
        endText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: the old password must match
                // the stored one and be non-empty, both new fields must be filled, the new
                // password must differ from the stored one, the two new entries must match, and
                // the new one must be longer than five characters, so abcde is rejected and abcdef
                // accepted.
                if (deviceInfo.getPassword().equals(oldPassword.getText().toString()) && !(oldPassword.getText().toString().equals(""))) {
                    if (newPassword.getText().toString().equals("") || newPasswordAgain.getText().toString().equals("")) {
                        ToastUtil.showToast(DevicePaswordEditActivity.this, R.string.new_pwd_not_null);
                        return;
                    }
                    if (deviceInfo.getPassword().equals(newPassword.getText().toString())) {
                        ToastUtil.showToast(DevicePaswordEditActivity.this, R.string.new_old_different);
                        return;
                    }
                    if (newPassword.getText().toString().equals(newPasswordAgain.getText().toString())) {
                        if (newPassword.getText().toString().length() > 5) {
                            LoadingDialog.show(DevicePaswordEditActivity.this, getString(R.string.str_submitting));
                            // The SDK call runs on the shared executor so it does not block the
                            // main thread; the dialog stays open until saveCallback dismisses it.
                            TaskExecutor.getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    SdkHolder.session.changePassword(deviceInfo.getPassword(), newPassword.getText().toString());
                                }
                            });
                        } else {
                            ToastUtil.showToast(DevicePaswordEditActivity.this, R.string.new_min6);
                        }

                    } else {
                        ToastUtil.showToast(DevicePaswordEditActivity.this, R.string.two_pwd_different);
                    }
                } else {
                    ToastUtil.showToast(DevicePaswordEditActivity.this, R.string.old_pwd_error);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevicePaswordEditActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Called by the session with the change result, where a non-negative ret counts as success.
     * The new password is read from the field again at this point, so the text present when the
     * answer arrives is what gets saved to DeviceStore.
     */
    public ModeListener saveCallback = new ModeListener() {
        @Override
        public void onMode(final int ret) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (ret >= 0) {
                        getDeviceInfo(DevicePaswordEditActivity.this).setPassword(newPassword.getText().toString());
                        DeviceStore.updateDevice(getDeviceInfo(DevicePaswordEditActivity.this));
                        DevicePaswordEditActivity.this.finish();
                        ToastUtil.showToast(DevicePaswordEditActivity.this, R.string.pwd_edit_succesful);
                    } else {
                        ToastUtil.showToast(DevicePaswordEditActivity.this, R.string.str_modify_pwd_failure);
                    }
                    // Reached on both the success and the failure path, so the dialog always
                    // closes once an answer arrives.
                    LoadingDialog.dismiss();
                }
            });
        }
    };

    /**
     * Each checkbox id maps to its own field; checking shows that password and unchecking hides
     * it.
     */
    public CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.cb_old_psw:
                    //设置密码框是否可见
                    setPasswordVisibility(DevicePaswordEditActivity.this, DevicePaswordEditActivity.getOldPasswordView(DevicePaswordEditActivity.this), isChecked);
                    break;
                case R.id.cb_new_psw:
                    //设置密码框是否可见
                    setPasswordVisibility(DevicePaswordEditActivity.this, DevicePaswordEditActivity.getNewPasswordView(DevicePaswordEditActivity.this), isChecked);
                    break;
                case R.id.cb_new_psw_again:
                    //设置密码框是否可见
                    setPasswordVisibility(DevicePaswordEditActivity.this, DevicePaswordEditActivity.getNewPasswordAgainView(DevicePaswordEditActivity.this), isChecked);
                    break;
            }
        }
    };

    public static void setPasswordVisibility(DevicePaswordEditActivity activity, EditText editText, boolean isChecked) {
        activity.togglePasswordVisibility(editText, isChecked);
    }

    /**
     * Checked switches the field to a visible-password input type, unchecked to masked text.
     * Afterwards the cursor is placed at the end of the current text so typing continues after
     * what is already there.
     */
    public final void togglePasswordVisibility(EditText editText, boolean isChecked) {
        if (isChecked) {
            //显示密码
            editText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            //隐藏密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        //定位光标位置
        editText.setSelection(editText.getText().toString().length());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_pasword_edit);
        initViews();
    }

    /**
     * Static accessors let the anonymous listeners reach this instance's fields.
     */
    public static DeviceInfomationBean getDeviceInfo(DevicePaswordEditActivity activity) {
        return activity.deviceInfo;
    }

    public static EditText getNewPasswordView(DevicePaswordEditActivity activity) {
        return activity.newPassword;
    }

    public static EditText getNewPasswordAgainView(DevicePaswordEditActivity activity) {
        return activity.newPasswordAgain;
    }

    public static EditText getOldPasswordView(DevicePaswordEditActivity activity) {
        return activity.oldPassword;
    }
}
