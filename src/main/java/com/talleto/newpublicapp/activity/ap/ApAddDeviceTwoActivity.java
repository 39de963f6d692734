/*
 * Lets the user pick a Wi-Fi network and password and send them to a device during access-point
 * setup. On creation the views and a SafeKeyboard bound to the password field are set up. initData
 * then registers scan and result listeners on the shared SdkHolder.session and starts a scan,
 * which calls getWifiList on a worker thread. Scan results arrive in scanCallback, fill wifiList and
 * open the list overlay. Tapping an entry copies its ssid, wifiBytes and securityType into fields
 * and prefills the saved password. The configure button checks the input and asks for confirmation
 * in one or two dialogs; connectDevice then sends the packet, stops the session and moves on to
 * ApAddDeviceThreeActivity.
 */
package com.talleto.newpublicapp.activity.ap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.AddDeviceHelpActivity;
import com.talleto.newpublicapp.activity.BaseActivity;
import com.talleto.p2p.entity.DeviceInfo;
import com.talleto.p2p.entity.WifiInfo;

import java.util.ArrayList;
import java.util.List;

import app.callback.DeviceEntryListener;
import app.callback.VolumeListener;

import dialog.LoadingDialog;

import keyboard.SafeKeyboard;

import app.util.AppSettings;
import app.util.SdkHolder;
import app.util.TaskExecutor;
import app.util.ToastUtil;

public class ApAddDeviceTwoActivity extends BaseActivity {

    public TextView ssidView, refreshView;
    public CheckBox showPassword;
    public EditText passwordInput;
    public LinearLayout wifiLayout;
    public ListView listView;
    public RelativeLayout rootLayout;
    public WifiAdapter adapter;
    public ArrayList<WifiInfo> wifiList;
    public Button configButton;
    public DeviceInfo deviceInfo;
    public SafeKeyboard keyboard;

    /**
     * ssid is set only when a scanned entry is tapped; password is read from the input in
     * configureWifi and passed both to setWifi and to the next screen.
     */
    public String ssid, password;//wifi名称 密码
    /**
     * Passed unchanged to setWifi; the shown code never assigns it again.
     */
    public byte connectMode = 1;
    /**
     * Raw network bytes of the tapped entry, null until one is chosen; showConnectTips stops while
     * it is null, so a network must be picked from the scan list before configuring.
     */
    public byte[] wifiBytes;
    /**
     * Set from the tapped entry; it drives the length rule in afterTextChanged and decides whether
     * the configure button checks for empty fields.
     */
    public byte securityType = 1;//加密方式：1-不加密 2-WEP 3-WPA

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an instance already in the task; the "DEVICE_INFO" key must
     * match the one read in initData.
     */
    public static void start(Context context, DeviceInfo deviceInfo) {
        Intent intent = new Intent(context, ApAddDeviceTwoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("DEVICE_INFO", deviceInfo);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ap_add_device_two);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // initViews must run first, because initData uses listView, and the scan it starts reaches
        // wifiLayout through the callback.
        initViews();
        initData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // On a first back press while the safe keyboard is showing, only the keyboard is
            // hidden and the key is not passed to the default back handling.
            if (keyboard.isShowing()) {
                keyboard.hide();
                return false;
            } else
                return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void initData() {
        wifiList = new ArrayList<>();
        adapter = new WifiAdapter();
        listView.setAdapter(adapter);

        // deviceInfo is not used on this screen; it is only forwarded to ApAddDeviceThreeActivity.
        deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("DEVICE_INFO");

        // Both listeners are set before scanWifi starts, so the scan result cannot arrive before
        // anything is listening for it.
        SdkHolder.session.setWifiListListener(scanCallback);
        SdkHolder.session.setWifiResultListener(connectCallback);

        scanWifi();
    }

    public void initViews() {
        rootLayout = findViewById(R.id.rly_content);
        findViewById(R.id.im_start).setOnClickListener(clickListener);
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.configing_networking);
        TextView helpView = findViewById(R.id.tv_view_help);
        configButton = findViewById(R.id.btn_configure_wifi);
        TextView skipView = findViewById(R.id.tv_skip_system_wifi_list);
        ssidView = findViewById(R.id.et_get_system_connect_wifi);
        showPassword = findViewById(R.id.cb_view_password);
        passwordInput = findViewById(R.id.et_import_system_wifi_password);
        passwordInput.clearFocus();
        wifiLayout = findView(R.id.lly_wifi);
        refreshView = findView(R.id.tv_refresh);
        refreshView.setOnClickListener(clickListener);
        listView = findView(R.id.listView);
        listView.setOnItemClickListener(itemClickListener);

        helpView.setOnClickListener(clickListener);
        configButton.setOnClickListener(clickListener);
        skipView.setOnClickListener(clickListener);
        showPassword.setOnClickListener(clickListener);

        LinearLayout keyboardContainer = findViewById(R.id.keyboardViewPlace);
        // The keyboard layout is inflated here only to read the id of its safeKeyboardLetter view,
        // which SafeKeyboard takes as an argument.
        View v = LayoutInflater.from(this).inflate(R.layout.layout_keyboard_containor, null);
        keyboard = new SafeKeyboard(getApplicationContext(), keyboardContainer, passwordInput, R.layout.layout_keyboard_containor,
                v.findViewById(R.id.safeKeyboardLetter).getId());
        keyboard.setDeleteDrawable(getResources().getDrawable(R.drawable.icon_del));
        keyboard.setCapitalDefaultDrawable(getResources().getDrawable(R.drawable.icon_capital_default));
        keyboard.setCapitalSelectedDrawable(getResources().getDrawable(R.drawable.icon_capital_selected));
        //显示密码可见
        showPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                // Moves the caret back to the end after the input type has been switched.
                passwordInput.setSelection(passwordInput.getText().toString().length());
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d("s------------------->", s.length() + "");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // WPA (3) needs at least 8 characters and WEP (2) at least 1; open networks (1)
                // always enable the button. Example: with WPA, seven characters leave it disabled
                // and the eighth enables it.
                boolean enable = true;
                int len = s.length();
                if (securityType == 3) {
                    //WPA密码最少8位
                    enable = len >= 8;
                } else if (securityType == 2) {
                    enable = len > 0;
                }
                configButton.setEnabled(enable);
            }
        });

        // Tapping anywhere on the background hides the network list overlay.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wifiLayout.setVisibility(View.GONE);
            }
        });

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    onBackPressed();
                    break;
                case R.id.tv_view_help:
                    AddDeviceHelpActivity.launch(ApAddDeviceTwoActivity.this);
                    break;
                case R.id.tv_skip_system_wifi_list:
                    loadSystemWifiList();
                    break;
                case R.id.btn_configure_wifi:
                    //wifi名称或密码为空，提示
                    if ((ssidView.getText().toString().isEmpty() || passwordInput.getText().toString().isEmpty()) && securityType != 1) {
                        ToastUtil.showToast(ApAddDeviceTwoActivity.this, getString(R.string.context_null_prompt));
                        return;
                    }
                    configureWifi();
                    break;
                case R.id.tv_refresh:
                    refreshWifiList();
                    break;
            }
        }
    };

    /**
     * wifi列表项点击后改变输入框内容
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Subtracting the header count turns the list position into a wifiList index; this
            // screen adds no headers, so the index equals the position.
            WifiInfo wifiInfo = wifiList.get(position - listView.getHeaderViewsCount());
            // securityType must be set before setText below, because setText fires
            // afterTextChanged, which judges the new text by the new type.
            securityType = wifiInfo.securityType;
            wifiBytes = wifiInfo.wifiBytes;
            ssid = wifiInfo.ssid;
            ssidView.setText(ssid);
            // A password saved in AppSettings under this ssid is prefilled, and the caret is put
            // after it.
            passwordInput.setText(AppSettings.getString(ApAddDeviceTwoActivity.this, wifiInfo.ssid));
            passwordInput.setSelection(AppSettings.getString(ApAddDeviceTwoActivity.this, wifiInfo.ssid).length());
            wifiLayout.setVisibility(View.GONE);
            // Open networks need no password, so the button is enabled whatever the text length.
            if (securityType == 1) {
                configButton.setEnabled(true);
            }
        }
    };

    /**
     * wifi扫描结果回调
     */
    public DeviceEntryListener scanCallback = new DeviceEntryListener() {

        @Override
        public void onEntries(List<WifiInfo> list, boolean isScanFinished) {
            // Each non-null result replaces the whole list. Only entries with a non-empty ssid
            // are kept, and the adapter and overlay are updated through runOnUiThread.
            if (list != null) {
                wifiList.clear();
                for (WifiInfo info : list) {
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(info.ssid)) {
                        wifiList.add(info);
                    }
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        adapter.notifyDataSetChanged();
                        wifiLayout.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                ToastUtil.showToast(ApAddDeviceTwoActivity.this, getString(R.string.get_wifi_information_fail));
            }
            // Closes the loading dialog opened by scanWifi, on success and on a null list alike.
            LoadingDialog.dismiss();
        }
    };

    /**
     * wifi配置结果回调
     */
    public VolumeListener connectCallback = new VolumeListener() {
        @Override
        public void onVolume(int value) {
            // The configuration result is only logged; nothing on screen depends on it.
            Log.e("设置wifi结果：", String.valueOf(value));
        }
    };

    /**
     * 刷新wifi列表
     */
    public final void refreshWifiList() {
        scanWifi();
    }

    /**
     * 扫描wifi
     */
    public final void scanWifi() {
        // The loading dialog stays up until scanCallback dismisses it. getWifiList runs on the
        // executor, and its entries come back through scanCallback.
        LoadingDialog.show(this, getString(R.string.str_searching));
        TaskExecutor.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                SdkHolder.session.getWifiList();
            }
        });
    }

    /**
     * 发送wifi配置
     */
    public final void connectDevice() {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The last argument is a fixed zero. The return value is only logged, so the flow
                // goes on to the next screen whatever setWifi returns.
                int res = SdkHolder.session.setWifi(wifiBytes, password, connectMode, securityType, (byte) 0);
                Log.e("mark", String.valueOf(res));
                // The shared session is cleared and stopped after sending, so later code sees
                // SdkHolder.session as null and this screen's listeners stop receiving events.
                if (SdkHolder.session != null) {
                    SdkHolder.session.setConnectListener(null);
                    SdkHolder.session.stop();
                    SdkHolder.session = null;
                }

                ApAddDeviceThreeActivity.start(ApAddDeviceTwoActivity.this, deviceInfo, password, ssid);
                finish();
            }
        });
    }

    /**
     * 配置wifi
     */
    public final void configureWifi() {

        if (keyboard.isShowing()) {
            keyboard.hide();
        }

        //wifi密码过长提示
        password = passwordInput.getText().toString();
        // Passwords over 31 characters are refused. Example: 32 characters shows the toast and
        // nothing is sent.
        if (password.length() > 31) {
            ToastUtil.showToast(this, R.string.str_wifi_password_31);
            return;
        }
        //密码长度为0
        if (password.length() <= 0) {
            showPasswordWarning();
            return;
        }
        showConnectTips();
    }

    /**
     * 密码强度安全提示
     */
    public final void showPasswordWarning() {
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle(R.string.str_remind).setMessage(getString(R.string.wifi_safe_remider)).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showConnectTips();
            }
        }).setNegativeButton(R.string.str_cancel, null).create();
        dialog.show();

    }

    /**
     * 连接设备提醒
     */
    public final void showConnectTips() {
        // Entered only after a list entry was tapped does wifiBytes hold a value; otherwise the
        // manual-setup tip is shown and nothing is sent.
        if (wifiBytes == null) {
            ToastUtil.showToast(this, R.string.str_manual_wifi_tips);
            return;
        }
        androidx.appcompat.app.AlertDialog dialog = new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(R.string.str_remind).setMessage(R.string.str_device_conn_tips).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only confirming this dialog sends the configuration; cancel just closes it.
                connectDevice();
            }
        }).setNegativeButton(R.string.str_cancel, null).create();
        dialog.show();

    }

    /**
     * 加载系统wifi列表
     */
    public final void loadSystemWifiList() {
        toggleKeyboard(false);
        // Existing scan results are shown again without a new scan; an empty list starts a fresh
        // scan.
        if (wifiList.size() > 0) {
            showWifiList();
        } else {
            refreshWifiList();
        }
    }

    /**
     * 显示wifi列表
     */
    public final void showWifiList() {
        wifiLayout.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    /**
     * Holds the title view of a recycled row, so getView looks it up only once per inflated row.
     */
    public static class ViewHolder {
        public TextView titleView;
    }

    public class WifiAdapter extends BaseAdapter {

        public LayoutInflater inflater;

        public WifiAdapter() {
            inflater = LayoutInflater.from(ApAddDeviceTwoActivity.this);
        }

        @Override
        public int getCount() {
            return wifiList.size();
        }

        @Override
        public Object getItem(int i) {
            return wifiList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Every item reports id 0; rows are found by position, not by id.
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // A null view means no row can be recycled, so a new one is inflated and its holder is
            // stored as the tag.
            if (view == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.item_wifi, null);
                viewHolder.titleView = view.findViewById(R.id.tv_title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            WifiInfo wifiInfo = wifiList.get(i);
            String title = wifiInfo.ssid;
            byte type = wifiInfo.securityType;
            // A label is added by security type. Example: ssid "Home" with type 3 shows "Home
            // (WPA)"; other type values show the bare ssid.
            if (type == 1)
                title = title + "  (open)";
            if (type == 2)
                title = title + "  (WEP)";
            if (type == 3)
                title = title + "  (WPA)";
            viewHolder.titleView.setText(title);
            return view;
        }
    }


}
