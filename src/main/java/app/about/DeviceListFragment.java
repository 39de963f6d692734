/*
 * Shows the user's saved cameras in a single-column list, or a single hotspot camera entry when
 * the phone's Wi-Fi name shows it has joined a camera's own network. onResume sets the mode
 * through checkApMode: in hotspot mode a LAN probe runs on a background executor, a handler
 * message chains it to an AP probe, and updateApDeviceList rebuilds the list on the UI thread;
 * otherwise deviceList is reloaded from DeviceStore. The row shortcuts for video and settings
 * start a connection whose outcome returns to connectListener, and the shared fields pendingAction
 * and selectedIndex decide which screen that outcome opens. After the view is created, an idle
 * callback starts one session per saved device. fetchRules refreshes the stored deny rules at most
 * every two hours, and deleting a device updates the store and unsubscribes it from push.
 */
package app.about;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.reflect.TypeToken;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.AddDeviceActivity;
import com.talleto.newpublicapp.activity.AlarmMessageActivity;
import com.talleto.newpublicapp.activity.CameraDeviceQrActivity;
import com.talleto.newpublicapp.activity.CameraSettingActivity;
import com.talleto.newpublicapp.activity.MainActivity;
import com.talleto.newpublicapp.activity.RecordLocalActivity;
import com.talleto.newpublicapp.activity.UserAgreementActivity;
import com.talleto.newpublicapp.activity.VideoPlayActivity;
import com.talleto.newpublicapp.been.BaseVo;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.newpublicapp.been.Rule;
import com.talleto.newpublicapp.receiver.WifiReceiver;
import com.talleto.p2p.entity.DeviceInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;

import app.callback.DeviceListCallback;
import app.callback.StringIntListener;
import app.gallery.DeviceListAdapter;
import app.p2p.P2PLink;
import app.util.AppSettings;
import app.util.CameraConnectionFactory;
import app.util.DeviceStore;
import app.util.PermissionHelper;
import app.util.ReceiverHelper;
import app.util.RequestParams;
import app.util.SdkHolder;
import app.util.TaskExecutor;
import app.util.ToastUtil;
import app.util.WifiUtils;

import ap.session.AbstractP2pSession;
import ap.session.P2pSession;

import dialog.LoadingDialog;

import p2p.session.ApDeviceSearcher;

import app.db.DeviceRuleDb;

import http.HttpCallback;
import http.HttpClient;

import org.json.JSONArray;

public class DeviceListFragment extends Fragment {
    public static final String TAG = "c";

    public View rootView;

    public TextView addDeviceButton;
    public RecyclerView deviceRecycler;
    public LinearLayout noDeviceLayout;
    public TextView emptyText;
    public DeviceListAdapter adapter;

    /**
     * Set by the probe callbacks when the first reported device's IP has one of two fixed subnet
     * prefixes. A probe's onStart reads it to choose between showing the hotspot entry and moving
     * on to the next probe step.
     */
    public boolean apReady = false;

    /**
     * Handed to the adapter in initViews. Every change here clears and refills this same list and
     * then calls notifyDataSetChanged.
     */
    public List<DeviceInfomationBean> deviceList = new ArrayList<>();

    /**
     * First device reported by the latest probe. updateApDeviceList copies its pid, number, uid
     * and IP into the single list entry.
     */
    public DeviceInfo apDevice;

    /**
     * Tells connectListener what a connection result is for. 0 covers the background sessions, 1
     * opens local recordings and 2 opens settings. Item clicks set it, and connectListener resets
     * it to 0 after handling 1 or 2.
     */
    public int pendingAction;
    public String cachedSsid;
    /**
     * Row whose connection is pending. Case 2 of connectListener reads deviceList at this index
     * after the connection succeeds.
     */
    public int selectedIndex;
    /**
     * Static, so its value outlives this instance. checkApMode sets it from the SSID, the probe
     * callbacks set it from the device IP, and updateApDeviceList copies it into the entry's ap
     * flag.
     */
    public static boolean apMode;
    public String ssid;
    /**
     * Device number chosen for deletion. The delete dialog's confirm handler reads this field.
     */
    public String selectedDeviceNo;
    /**
     * Real display width in pixels, measured in onCreateView before initViews passes it to the
     * adapter. It stays 0 when no activity is attached.
     */
    public int screenWidth;
    public WifiReceiver wifiReceiver;
    /**
     * Lets onStop unregister the receiver only after onStart has registered it.
     */
    public boolean receiverRegistered = false;
    /**
     * Raw map from uid to the session started in the idle callback. Case 0 of connectListener
     * looks sessions up here by the uid it receives.
     */
    public Map connections = new HashMap<>();
    public Set<String> pushTags;

    public final String[] permissions = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    /**
     * Status codes map as follows: any value of zero or more is success, -1 a wrong password, -2
     * an offline device, and any other negative value a generic error.
     */
    public StringIntListener connectListener = new StringIntListener() {
        @Override
        public void onStringInt(String uid, int status) {

            switch (pendingAction) {

                // Results for the sessions started at idle: the session is stopped on its first
                // report, whatever the status. A wrong-password result for a device listed in
                // pushTags is also logged.
                case 0:
                    AbstractP2pSession session = (AbstractP2pSession) connections.
                            get(uid);
                    session.stop();
                    if (status == -1) {
                        if (pushTags != null &&
                                pushTags.contains(session.getDeviceName())) {
                            Log.e(TAG, "deviceNo:" + session.getDeviceName() +"密码错误,踢掉推送tag");
                        }
                    }

                    break;
                // Example: tapping the recordings shortcut on a row sets pendingAction to 1. A
                // status of 0 then dismisses the loader, resets the action and opens
                // RecordLocalActivity for that uid, while a status of -2 shows the offline toast
                // instead.
                case 1:
                    LoadingDialog.dismiss();
                    // Reset before branching, so any later callback falls into case 0.
                    pendingAction = 0;

                    if (status >= 0) {
                        RecordLocalActivity.start(getActivity(), uid, "1", 0);
                    } else if (status == -1) {
                        ToastUtil.showToast(getActivity(), R.string.str_pwd_error);
                    } else if (status == -2) {
                        ToastUtil.showToast(getActivity(), R.string.str_device_unonline);
                    } else {
                        ToastUtil.showToast(getActivity(), R.string.str_other_error);
                    }
                    break;
                // Same status mapping as case 1, but success opens settings for the row stored in
                // selectedIndex rather than for the uid.
                case 2:
                    LoadingDialog.dismiss();
                    pendingAction = 0;
                    if (status >= 0) {
                        CameraSettingActivity.launch(getActivity(), deviceList.get(selectedIndex));

                    } else if (status == -1) {
                        ToastUtil.showToast(getActivity(), R.string.str_pwd_error);
                    } else if (status == -2) {
                        ToastUtil.showToast(getActivity(), R.string.str_device_unonline);
                    } else {
                        ToastUtil.showToast(getActivity(), R.string.str_other_error);
                    }
                    break;
            }
        }
    };

    /**
     * Only logs the SSID and hotspot flag. The mode is re-evaluated in onResume, not here.
     */
    public WifiReceiver.WifiStateListener wifiListener = new WifiReceiver.WifiStateListener() {

        @Override
        public void onStateChanged(String ssid, boolean ap) {
            Log.e("ssid", ssid + " ap:" + ap);

        }
    };

    /**
     * The empty-state add button and the toolbar end icon share the add path. The refresh icon
     * shows a loader and runs the LAN probe on the task executor, which keeps the network work off
     * the main thread.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            switch (v.getId()) {

                case R.id.tv_add_device_btn:
                case R.id.im_end:

                    openAddDevice();
                    break;
                case R.id.im_start2:
                    Log.d("刷新设备--------------->", "点击刷新");
                    LoadingDialog.show(getActivity(), getString(R.string.str_video_loading_tips));
                    TaskExecutor.getExecutor().execute(new Runnable() {

                        @Override
                        public void run() {
                            searchDeviceOnLan();
                        }
                    });

                    break;

            }
        }
    };

    /**
     * The adapter passes a view id as the id argument, so the switch picks by which part of the
     * row was tapped. position indexes deviceList.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {

            switch ((int) id) {
                case R.id.rl_item:
                    VideoPlayActivity.launch(getActivity(), deviceList.get(position));
                    break;

                // Video and settings do not navigate directly. They record the action and row,
                // show a loader that cannot be cancelled, and start a connection with the row's
                // uid, password and number. connectListener navigates once the connection reports.
                case R.id.im_fast_video:

                    LoadingDialog.show(getActivity(), getResources().getString(R.string.str_video_loading_tips), false);
                    pendingAction = 1;
                    selectedIndex = position;
                    SdkHolder.start(deviceList.get(position).getUid(), deviceList.get(position).getPassword(), deviceList.get(position).getDeviceNo(), connectListener);

                    break;
                case R.id.im_fast_alarm:
                    AlarmMessageActivity.launch(getActivity(), deviceList.get(position).getDeviceNo(), deviceList.get(position).getName());
                    break;
                case R.id.im_fast_setting:

                    LoadingDialog.show(getActivity(), getResources().getString(R.string.str_video_loading_tips), false);
                    pendingAction = 2;
                    selectedIndex = position;
                    SdkHolder.start(deviceList.get(position).getUid(), deviceList.get(position).getPassword(), deviceList.get(position).getDeviceNo(), connectListener);

                    break;
                case R.id.im_fast_share:
                    CameraDeviceQrActivity.start(getActivity(), deviceList.get(position));
                    break;

                // Deletion is confirmed in a dialog before anything is removed.
                case R.id.im_fast_del:
                    selectedDeviceNo = deviceList.get(position).getDeviceNo();
                    confirmDeleteDevice(selectedDeviceNo);
                    break;
            }
        }
    };

    /**
     * A prompt that cannot be cancelled, with three buttons. Confirm opens the system location
     * settings, cancel shows a toast, and the neutral button stores the current time so
     * gpsCallback keeps the prompt hidden for the next 24 hours.
     */
    private static void showGpsDialog(final Context context) {

        new AlertDialog.Builder(context).setTitle(R.string.str_remind).setMessage(R.string.str_open_gps).setCancelable(false).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(
                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        }).setNegativeButton(context.getString(R.string.str_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.showToast(context, context.getString(R.string.gps_context));
            }
        }).setNeutralButton(context.getString(R.string.tmo_remind), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.getInstance().setOldDayTime(context, System.currentTimeMillis());
            }
        }).show();
    }

    /**
     * Granting does nothing. Only a denial can lead to the GPS prompt.
     */
    public PermissionHelper.PermissionCallback gpsCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {

        }

        @Override
        public void onPermissionDenied(int requestCode) {

            // Example: a reminder time stored 30 hours ago gives 108,000,000 ms, which is above
            // 86,400,000, so the GPS state is checked. One stored 2 hours ago keeps the prompt
            // suppressed.
            long sinceReminder = System.currentTimeMillis() - AppSettings.getInstance().getOldDayTime(getActivity());
            if (sinceReminder > 24 * 60 * 60 * 1000) {
                LocationManager locationManager = (LocationManager) getActivity().
                        getSystemService(Context.LOCATION_SERVICE);
                // 判断GPS模块是否开启，如果没有则开启
                if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    // The stored time is reset to 0 before the dialog is shown. Unless the neutral
                    // button then stores a new time, the next denial passes the 24-hour test
                    // again.
                    AppSettings.getInstance().setOldDayTime(getActivity(), 0L);
                    showGpsDialog(getActivity());
                }
            }
        }
    };

    /**
     * 判断ap模式
     */
    public void checkApMode() {


        // The SSID can only be read while an activity is attached, and otherwise apMode keeps its
        // previous value. An SSID containing either fixed marker counts as hotspot mode, and a
        // null SSID does not.
        if (isAdded() && getActivity() != null) {

            ssid = WifiUtils.getWifiSsid(getActivity());
            if (ssid != null && (ssid.contains("HD-Camera") || ssid.contains("HW-"))) {
                apMode = true;

            } else {
                apMode = false;

            }

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Real metrics include system decoration areas, so this is the full display width. It is
        // measured before initViews because the adapter receives it there.
        if (getActivity() != null) {
            WindowManager wm = getActivity().getWindowManager();
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(metrics);
            screenWidth = metrics.widthPixels;
        }
        rootView = inflater.inflate(R.layout.fragment_device, container, false);
        initViews();
        fetchRules();

        // Deferring to the first idle moment keeps session start-up from delaying view creation.
        // Returning false removes the handler after one run, so sessions start once per
        // onCreateView.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {
            @Override
            public boolean queueIdle() {

                List<DeviceInfomationBean> devices = DeviceStore.loadDevices();
                if (devices != null && devices.size() > 0) {

                    for (DeviceInfomationBean bean : devices) {
                        Log.e(TAG, "uid:" + bean.getUid());
                        // Each session uses a fixed user name with the device's own password and
                        // number. It is stored by uid so case 0 of connectListener can find it;
                        // for a repeated uid the later put replaces the earlier entry.
                        P2pSession lanConnection = CameraConnectionFactory.createSession(bean.getUid(), "admin", bean.getPassword(), bean.getDeviceNo());
                        lanConnection.setConnectListener(connectListener);
                        lanConnection.start();
                        connections.put(bean.getUid(), lanConnection);
                    }

                }

                return false;
            }
        });
        return rootView;
    }

    /**
     * The privacy dialog appears only when the default time zone ID is Asia/Shanghai and no
     * agreement has been recorded.
     */
    private void updateEmptyState() {

        emptyText.setText(getString(R.string.str_no_device));
        if (TimeZone.getDefault().getID().equals("Asia/Shanghai")) {

            if (!AppSettings.isPrivacyAgreed(getActivity()))
                showPrivacyDialog();
        }


    }

    /**
     * The first toolbar start icon is hidden and the second serves as refresh. All six adapter
     * callbacks share itemClickListener, which tells them apart by view id, and a span count of 1
     * gives a single column.
     */
    @SuppressLint("CutPasteId")
    private void initViews() {
        TextView mTitle = rootView.findViewById(R.id.tv_title);
        mTitle.setText(getString(R.string.str_device));
        ImageView startButton = rootView.findViewById(R.id.im_start);
        startButton.setVisibility(View.GONE);
        ImageView startButton2 = rootView.findViewById(R.id.im_start2);
        startButton2.setVisibility(View.VISIBLE);
        startButton2.setImageDrawable(getResources().getDrawable(R.mipmap.im_refresh));
        startButton2.setOnClickListener(clickListener);
        ImageView mImageEnd = rootView.findViewById(R.id.im_end);
        mImageEnd.setVisibility(View.VISIBLE);
        mImageEnd.setOnClickListener(clickListener);
        emptyText = rootView.findViewById(R.id.tv_no_device);
        addDeviceButton = rootView.findViewById(R.id.tv_add_device_btn);
        noDeviceLayout = rootView.findViewById(R.id.rl_no_device);
        addDeviceButton.setOnClickListener(clickListener);

        adapter = new DeviceListAdapter(getActivity(), deviceList, screenWidth);
        adapter.setItemClickListener(itemClickListener);
        adapter.setAlarmClickListener(itemClickListener);
        adapter.setShareClickListener(itemClickListener);
        adapter.setVideoClickListener(itemClickListener);
        adapter.setSettingClickListener(itemClickListener);
        adapter.setDeleteClickListener(itemClickListener);
        deviceRecycler = rootView.findViewById(R.id.gly_device);
        deviceRecycler.setLayoutManager(new GridLayoutManager(getContext(), 1));
        deviceRecycler.setAdapter(adapter);
        updateEmptyState();

    }


    /**
     * 扫描设备
     */
    private synchronized void searchDeviceOnLan() {

        P2PLink.searchLanDevices(new DeviceListCallback() {
            @Override
            public void onStart() {
                // Once a hotspot device has been seen, it is shown straight away. Otherwise
                // message 4 asks the handler to run the AP probe as the next step.
                if (apReady) {
                    ssid = cachedSsid;
                    apMode = true;
                    updateApDeviceList();
                    return;
                }

                Message msg = handler.obtainMessage();
                msg.what = 4;
                msg.sendToTarget();
            }

            @Override
            public void onDevices(List<DeviceInfo> devices) {

                // Only the first reported device is considered. An IP with either subnet prefix
                // marks the hotspot, and any other address clears both the readiness and the mode
                // flags.
                apDevice = devices.get(0);
                if (apDevice.getIp().contains("192.168.255.") || apDevice.getIp().contains("192.168.253.")) {
                    apReady = true;
                } else {
                    apReady = false;
                    apMode = false;
                }
            }
        });


    }

    /**
     * 扫描设备信息
     */
    private synchronized void searchDeviceOnAp() {

        // Second probe step. If no hotspot device has been seen yet, message 3 ends the search
        // with a not-found toast.
        ApDeviceSearcher.startProbe(new DeviceListCallback() {
            @Override
            public void onStart() {

                if (apReady) {
                    ssid = cachedSsid;
                    apMode = true;
                    updateApDeviceList();
                    return;
                }

                Message msg = handler.obtainMessage();
                msg.what = 3;
                msg.sendToTarget();

            }

            @Override
            public void onDevices(List<DeviceInfo> devices) {
                apDevice = devices.get(0);
                if (apDevice.getIp().contains("192.168.255.") || apDevice.getIp().contains("192.168.253.")) {
                    apReady = true;
                } else {
                    apReady = false;
                    apMode = false;


                }
            }
        });


    }

    /**
     * Steps the probe sequence on the handler's thread: 4 chains the LAN probe to the AP probe and
     * 3 ends the search. The isAdded check avoids calling getString on a detached fragment, which
     * would throw.
     */
    @SuppressLint("HandlerLeak")
    public class DeviceHandler extends Handler {

        @Override

        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {

                case 3:

                    if (isAdded()) {
                        LoadingDialog.dismiss();
                        ToastUtil.showToast(getActivity(), getString(R.string.str_no_search_device));
                    }

                    break;
                case 4:
                    searchDeviceOnAp();
                    break;

            }

        }
    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment.
     */
    public DeviceHandler handler = new DeviceHandler();

    /**
     * 更新ap设备列表
     */
    public final void updateApDeviceList() {
        // May be called from probe callback threads, so the list and views change only inside
        // runOnUiThread. The whole list becomes one entry built from apDevice with a fixed name
        // and password, and the empty-state views are hidden.
        if (isAdded() && getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dismiss();

                    deviceList.clear();
                    final DeviceInfomationBean deviceInfomationBean = new DeviceInfomationBean();

                    deviceInfomationBean.setPid(apDevice.getPid());
                    deviceInfomationBean.setAp(apMode);
                    deviceInfomationBean.setDeviceNo(apDevice.getDeviceNo());
                    deviceInfomationBean.setUid(apDevice.getUid());
                    deviceInfomationBean.setIp(apDevice.getIp());
                    deviceInfomationBean.setName("AP Camera");
                    deviceInfomationBean.setPassword("antsmartlife365");

                    deviceList.add(deviceInfomationBean);

                    adapter.notifyDataSetChanged();

                    noDeviceLayout.setVisibility(View.GONE);
                    addDeviceButton.setVisibility(View.GONE);
                    deviceRecycler.setVisibility(View.VISIBLE);

                }
            });
        }

    }

    public void openAddDevice() {

        AddDeviceActivity.start(getActivity());
    }

    /**
     * Sends this install's push registration ID together with a JSON array of device numbers. The
     * reply is parsed as BaseVo and only its message is logged, whether or not the code is 200,
     * and both callbacks dismiss the loader shown on entry.
     */
    public final void unsubscribePush(JSONArray deviceNo) {
        LoadingDialog.show(getActivity(), getString(R.string.setting));
        Type type = new TypeToken<BaseVo>() {
        }.getType();
        RequestParams params = new RequestParams(getActivity());
        params.put("pushId", JPushInterface.getRegistrationID(getActivity()));
        params.put("deviceNo", deviceNo);
        HttpClient.getInstance().post("https://api.example/public/device/push/unsubscribe", params, type, new HttpCallback() {
            @Override
            public void onSuccess(String requestId, Object result) {
                LoadingDialog.dismiss();
                BaseVo baseVo = (BaseVo) result;
                if (200 == baseVo.getCode()) {
                    Log.d("取消多余订阅--->", baseVo.getMessage());


                } else {
                    Log.d("取消多余订阅--->", baseVo.getMessage());
                }

            }

            @Override
            public void onFailure(String requestId, Exception e) {
                LoadingDialog.dismiss();
                Log.d("取消多余订阅--->", getResources().getString
                        (R.string.str_phone_connection_failed));
            }
        });

    }


    /**
     * Does nothing without an attached activity. Cancel has no listener, so it only closes the
     * dialog.
     */
    public final void confirmDeleteDevice(final String deviceNo) {

        if (getActivity() != null) {

            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.str_remind)
                    .setMessage(R.string.str_confirm_del_device)
                    .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            LoadingDialog.show(getActivity(), getString(R.string.deletting), false);
                            // The store is changed first and the list is then reloaded from it, so
                            // the list matches the store instead of having a single row removed.
                            DeviceStore.removeDevice(selectedDeviceNo);
                            deviceList.clear();
                            deviceList.addAll(DeviceStore.loadDevices());
                            adapter.notifyDataSetChanged();

                            JSONArray deviceNo = new JSONArray();
                            deviceNo.put(selectedDeviceNo);

                            unsubscribePush(deviceNo);

                            // Views follow the store's device count, the same rule onResume uses.
                            if (DeviceStore.loadDevices().size() > 0) {
                                deviceRecycler.setVisibility(View.VISIBLE);
                                noDeviceLayout.setVisibility(View.GONE);
                                addDeviceButton.setVisibility(View.GONE);
                            } else {
                                deviceRecycler.setVisibility(View.GONE);
                                noDeviceLayout.setVisibility(View.VISIBLE);
                                addDeviceButton.setVisibility(View.VISIBLE);
                            }
                            ToastUtil.showToast(getActivity(), getString(R.string.str_del_success));
                            LoadingDialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        }
    }


    /**
     * Sized to 75 percent of the screen width, with a height of 80 percent of that width. For
     * example, a screen 1080 px wide gives 810 by 648.
     */
    public void showPrivacyDialog() {

        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(Objects.requireNonNull(getActivity()));
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_style1_layout, null);
        TextView tv_dialog_title = view.findViewById(R.id.tv_dialog_title);
        TextView tv_context = view.findViewById(R.id.tv_context);
        TextView tv_left_btn = view.findViewById(R.id.tv_left_btn);
        TextView tv_right_btn = view.findViewById(R.id.tv_right_btn);

        tv_dialog_title.setTextColor(getResources().getColor(R.color.color_373737));
        tv_dialog_title.setTextSize(16);
        tv_dialog_title.setVisibility(View.VISIBLE);
        tv_dialog_title.setText(getString(R.string.privacy_agreement_title));
        tv_context.setTextSize(14);
        tv_left_btn.setText(getString(R.string.privacy_agreement_not_agreent));
        tv_right_btn.setText(getString(R.string.privacy_agreement_agreent));
        tv_right_btn.setTextColor(getResources().getColor(R.color.color_373737));

        final AlertDialog dialog = alertDialog.create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        params.width = (int) (dm.widthPixels * 0.75);
        params.height = (int) (params.width * 0.8);  //根据width动态计算height
        window.setAttributes(params);
        dialog.show();
        // Set after show(), so the AlertDialog's own layout, installed when it is shown, is
        // replaced by the custom view.
        dialog.getWindow().setContentView(view);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);

        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        stringBuilder.append(getString(R.string.privacy_agreement_dialog_context));
        // Characters 31 to 40 of the resource text become a themed link without underline that
        // opens the user agreement. The range is fixed, so it must match the text of every
        // translation of that string.
        stringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                UserAgreementActivity.start(getActivity());
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(getResources().getColor(R.color.color_theme));
                ds.setUnderlineText(false);
            }
        }, 31, 40, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod lets the span receive taps, and the transparent highlight removes the
        // tap flash.
        tv_context.setMovementMethod(LinkMovementMethod.getInstance());
        tv_context.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tv_context.setText(stringBuilder);

        tv_left_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining records the refusal and finishes the host activity.
                AppSettings.setPrivacyAgreed(getActivity(),false);
                Objects.requireNonNull(getActivity()).finish();
                Objects.requireNonNull(getActivity()).finish();
            }
        });
        tv_right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Storing agreement makes updateEmptyState skip the dialog from now on.
                AppSettings.setPrivacyAgreed(getActivity(),true);
            }
        });

    }


    /**
     * Throttled to one fetch every two hours, counted from the last successful fetch, because the
     * time is saved only on code 200. Example: a fetch 3 hours ago gives 10,800,000 ms, which is
     * above 7,200,000, so a new request goes out.
     */
    public final void fetchRules() {
        if ((System.currentTimeMillis() - AppSettings.getInstance().getRulesTime(getActivity())) > 2 * 60 * 60 * 1000) {

            Type type = new TypeToken<BaseVo<Rule>>() {
            }.getType();
            HttpClient.getInstance().get("https://api.example/rules.json", type, new HttpCallback() {
                @Override
                public void onSuccess(String requestId, Object result) {
                    BaseVo baseRule = (BaseVo) result;
                    if (baseRule != null && baseRule.getCode() == 200) {
                        Rule rule = (Rule) baseRule.getResult();
                        DeviceRuleDb ruleDb = new DeviceRuleDb(getActivity());
                        // The table is cleared before inserting, so it holds only the latest deny
                        // list, each row tagged with the rule version. A failed request keeps the
                        // old rules and timestamp, so the next view creation retries.
                        ruleDb.clearAll();
                        Log.e("添加准备-------->", "删除成功");
                        if (rule != null && rule.getDenies() != null) {
                            for (Rule.Deny deny : rule.getDenies()
                            ) {
                                ruleDb.insertDeny(rule.getVersion(), deny);
                            }
                        }
                        AppSettings.getInstance().setRulesTime(getActivity(), System.currentTimeMillis());
                    }
                }

                @Override
                public void onFailure(String requestId, Exception e) {

                }

            });
        }
    }


    @Override
    public void onResume() {

        // SdkHolder is stopped on every resume, before the mode is re-evaluated.
        SdkHolder.stop();
        checkApMode();

        // In hotspot mode the list is shown at once, and its single entry arrives later through
        // updateApDeviceList when the probe reports.
        if (apMode && isAdded()) {

            LoadingDialog.show(getActivity(), getString(R.string.str_video_loading_tips));
            TaskExecutor.getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    searchDeviceOnLan();
                }
            });
            deviceRecycler.setVisibility(View.VISIBLE);
            noDeviceLayout.setVisibility(View.GONE);
            addDeviceButton.setVisibility(View.GONE);
        } else {

            deviceList.clear();
            deviceList.addAll(DeviceStore.loadDevices());
            adapter.notifyDataSetChanged();

            // The store is loaded again here only to count devices for the visibility choice.
            if (DeviceStore.loadDevices().size() > 0) {
                deviceRecycler.setVisibility(View.VISIBLE);
                noDeviceLayout.setVisibility(View.GONE);
                addDeviceButton.setVisibility(View.GONE);
            } else {
                deviceRecycler.setVisibility(View.GONE);
                noDeviceLayout.setVisibility(View.VISIBLE);
                addDeviceButton.setVisibility(View.VISIBLE);
            }
        }

        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        // A new receiver listens for Wi-Fi network, Wi-Fi enable and connectivity broadcasts, and
        // the flag lets onStop unregister it.
        if (isAdded()) {
            wifiReceiver = new WifiReceiver(wifiListener);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            ReceiverHelper.registerReceiver(getActivity(), wifiReceiver, intentFilter);
            receiverRegistered = true;
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (receiverRegistered) {
            getActivity().unregisterReceiver(wifiReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Each time the fragment becomes visible with an activity attached, the permissions from
     * MainActivity are requested under code 10010, and gpsCallback handles the outcome.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (getActivity() != null) {
                PermissionHelper.getInstance().requestPermissions(getActivity(),
                        MainActivity.getPermissions(), gpsCallback, 10010);
            }
        }
    }
}
