/*
 * Collects a Wi-Fi network name and password and hands them, with a stored IP address, to
 * AddCameraDeviceQrActivity. The network name, IP address, frequency and any saved password are
 * reloaded from preferences on every resume. The link to system Wi-Fi settings first asks for
 * location permission and, if GPS is off, prompts the user to enable it. One click listener routes
 * the back, help, settings and configure taps by view id. Password entry goes through a
 * SafeKeyboard bound to the password field, and the back key closes that keyboard before it can
 * leave the screen.
 */
package com.talleto.newpublicapp.activity.deviceqr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.AddDeviceHelpActivity;
import com.talleto.newpublicapp.activity.BaseActivity;
import com.talleto.newpublicapp.receiver.WifiReceiver;

import keyboard.SafeKeyboard;
import app.util.AppSettings;
import app.util.PermissionHelper;
import app.util.PreferencesUtil;
import app.util.ToastUtil;

/**
 * Lets the user pick a Wi-Fi network and enter its password for device setup.
 */
public class DeviceConnectionWifiActivity extends BaseActivity {

    public Button configureButton;
    public TextView wifiNameView;
    public TextView helpView;
    public EditText passwordEdit;
    public ScrollView scrollView;
    /**
     * Read from preferences in onResume and passed unchanged to the QR screen, whether or not the
     * password is empty.
     */
    public String wifiIpAddress;
    public SafeKeyboard keyboard;
    /**
     * Used only for the 5G toast and a log line; a stored value of "5" triggers the toast.
     */
    public String wifiFrequency;

    /**
     * Both location permissions are requested together, with request code 10010, before system
     * Wi-Fi settings are opened.
     */
    public final String[] locationPermissions = new String[] {
        android.Manifest.permission.ACCESS_FINE_LOCATION,
        android.Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Shared by the back icon, help text, settings link, configure button and password checkbox.
     * Ids with no case here, such as the checkbox's, match no branch of the switch and do nothing.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    DeviceConnectionWifiActivity.this.finish();
                    break;

                case R.id.tv_view_help:
                    // Launch help activity
                    AddDeviceHelpActivity.launch(DeviceConnectionWifiActivity.this);
                    break;

                case R.id.tv_skip_system_wifi_list:
                    // Request location permission then open system Wi-Fi settings
                    PermissionHelper.getInstance().requestPermissions(
                            DeviceConnectionWifiActivity.this,
                            locationPermissions,
                            locationCallback,
                            10010
                    );
                    break;

                case R.id.btn_configure_wifi:
                    // Start configuration process
                    Log.d("wifi名字------------>", wifiNameView.getText().toString());
                    // An empty name blocks the flow with a toast. With a name, a non-empty
                    // password goes straight to the QR screen, while an empty one first needs
                    // confirmation. For example, name HomeNet with a blank password opens the
                    // safety dialog, and confirming still sends an empty password.
                    if (!wifiNameView.getText().toString().isEmpty() && !wifiNameView.getText().toString().equals("")) {
                        if (!passwordEdit.getText().toString().isEmpty()) {
                            AddCameraDeviceQrActivity.launch(
                                    DeviceConnectionWifiActivity.this,
                                    wifiNameView.getText().toString(),
                                    passwordEdit.getText().toString(),
                                    wifiIpAddress
                            );
                        } else {
                            // If password is empty, prompt user to confirm
                            promptWifiSafety();
                        }
                    } else {
                        ToastUtil.showToast(DeviceConnectionWifiActivity.this, getString(R.string.context_null_prompt));
                    }
                    break;
            }
        }
    };

    /**
     * Runs only after the location permissions are granted; on denial the user stays on this
     * screen.
     */
    public PermissionHelper.PermissionCallback locationCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            // Check if GPS is enabled
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            boolean gpsIsEnable = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            // With GPS off, Wi-Fi settings are not opened; the user is sent to enable location,
            // and this callback does not open Wi-Fi settings afterwards.
            if (!gpsIsEnable) {
                promptEnableGps(DeviceConnectionWifiActivity.this);
            } else {
                // Open system Wi-Fi settings
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        }

        @Override
        public void onPermissionDenied(int requestCode) {
        }
    };

    /**
     * Shown only when the password is empty. Cancel dismisses the dialog with no action, while
     * Confirm reads both fields again at click time and launches the QR screen.
     */
    private void promptWifiSafety() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_remind)
                .setMessage(getString(R.string.wifi_safe_remider))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AddCameraDeviceQrActivity.launch(
                                DeviceConnectionWifiActivity.this,
                                wifiNameView.getText().toString(),
                                passwordEdit.getText().toString(),
                                wifiIpAddress
                        );
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    /**
     * Static, so it needs only a Context. It cannot be dismissed by back or an outside touch, and
     * its only button opens the system location source settings.
     */
    private static void promptEnableGps(Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.str_remind)
                .setMessage(context.getString(R.string.open_gps_dialog_context))
                .setCancelable(false)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        context.startActivity(intent);
                    }
                }).show();
    }

    /**
     * CLEAR_TOP together with SINGLE_TOP reuses an existing instance in the task and removes the
     * activities above it, instead of stacking a second copy.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, DeviceConnectionWifiActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_connection_wifi);
        initViews();
        onViewsReady();
    }

    /**
     * Empty hook. Because initViews also calls it at its end, it runs twice during onCreate.
     */
    public void onViewsReady() {
    }

    public void initViews() {
        ImageView back = findViewById(R.id.im_start);
        back.setOnClickListener(clickListener);

        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(getString(R.string.connect_network));

        helpView = findViewById(R.id.tv_view_help);
        helpView.setOnClickListener(clickListener);

        configureButton = findViewById(R.id.btn_configure_wifi);
        TextView skipButton = findViewById(R.id.tv_skip_system_wifi_list);
        wifiNameView = findViewById(R.id.et_get_system_connect_wifi);
        passwordEdit = findViewById(R.id.et_import_system_wifi_password);
        CheckBox passwordCB = findViewById(R.id.cb_view_password);

        configureButton.setOnClickListener(clickListener);
        skipButton.setOnClickListener(clickListener);

        // Default focus settings
        passwordEdit.setFocusable(true);
        passwordEdit.setFocusableInTouchMode(true);
        // Focus starts in the password box, because the network name comes from preferences rather
        // than from typing.
        passwordEdit.requestFocus();

        passwordCB.setOnClickListener(clickListener);
        scrollView = findViewById(R.id.scroll_view);

        LinearLayout keyboardPlace = findViewById(R.id.keyboardViewPlace);
        // Inflated only to read the id of the letter keyboard view; the view itself is not
        // attached anywhere here.
        View v = LayoutInflater.from(DeviceConnectionWifiActivity.this).inflate(R.layout.layout_keyboard_containor, null);

        // Binds the secure keyboard to the password field and draws it into keyboardPlace, using
        // the application context rather than the activity.
        keyboard = new SafeKeyboard(
                getApplicationContext(),
                keyboardPlace,
                passwordEdit,
                R.layout.layout_keyboard_containor,
                v.findViewById(R.id.safeKeyboardLetter).getId()
        );
        keyboard.setDeleteDrawable(getResources().getDrawable(R.drawable.icon_del));
        keyboard.setCapitalDefaultDrawable(getResources().getDrawable(R.drawable.icon_capital_default));
        keyboard.setCapitalSelectedDrawable(getResources().getDrawable(R.drawable.icon_capital_selected));
        // Each key tap scrolls the form back to its top.
        keyboard.setOnKeyboardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scroll to top
                scrollView.scrollTo(0, 0);
            }
        });

        passwordCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checked selects one text input type and unchecked selects another. Changing
                    // the input type can move the caret, so it is then put back at the end of the
                    // text.
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
                passwordEdit.setSelection(passwordEdit.getText().toString().length());
            }
        });
        onViewsReady();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first event of a back press is handled here. While the secure keyboard shows,
        // back just hides it and super is skipped, so the activity stays open. Repeated events and
        // other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (keyboard.isShowing()) {
                keyboard.hide();
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        WifiReceiver.saveWifi(this);

        // An empty stored name shows a gray hint; otherwise the name is shown in black. Everything
        // is reloaded on each resume, so values saved while the user was in system settings appear
        // on return.
        if ("".equals(PreferencesUtil.getString(this, "SYSTEM_CONNECT_WIFI_NAME"))) {
            wifiNameView.setHint(getString(R.string.slesect_wifi_list));
            wifiNameView.setTextColor(getResources().getColor(R.color.text_gray));
        } else {
            wifiNameView.setText(PreferencesUtil.getString(this, "SYSTEM_CONNECT_WIFI_NAME"));
            wifiNameView.setTextColor(getResources().getColor(R.color.color_text_black));
        }
        wifiIpAddress = PreferencesUtil.getString(this, "SYSTEM_WIFI_IPADDRESS");

        // Check if 5G band selected
        wifiFrequency = PreferencesUtil.getString(this, "SYSTEM_WIFI_FREQ");
        // A stored frequency of "5" shows the 5G prompt each time the screen resumes.
        if (wifiFrequency != null) {
            if (wifiFrequency.equals("5")) {
                ToastUtil.showToast(this, R.string.prompt_5g);
            }
            Log.d("wifiFrequencyBand", wifiFrequency);
        }

        // The saved password for the stored name fills the field and the caret goes to its end.
        // The lookup runs twice, once for the text and once for its length.
        if (PreferencesUtil.getString(this, "SYSTEM_CONNECT_WIFI_NAME") != null) {
            Log.d("wifiname---->", PreferencesUtil.getString(this, "SYSTEM_CONNECT_WIFI_NAME"));
            passwordEdit.setText(AppSettings.getString(this, PreferencesUtil.getString(this, "SYSTEM_CONNECT_WIFI_NAME")));
            passwordEdit.setSelection(AppSettings.getString(this, PreferencesUtil.getString(this, "SYSTEM_CONNECT_WIFI_NAME")).length());
        }
    }
}
