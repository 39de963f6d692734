/*
 * Searches the local network for devices, keeps those whose pid and device number prefixes match,
 * and lists them for the user to choose. A search starts on creation and again from the refresh
 * icon. Each search empties the list, shows a loading dialog and runs a SearchTask on the shared
 * cached pool. The task's callback posts the devices it kept so that SearchHandler puts them in
 * the shared devices list and refreshes the adapter on the main thread. Tapping an entry rejects
 * the unsupported uid, returns to the main screen for a device already stored, and otherwise
 * opens the QR add screen.
 */
package com.talleto.newpublicapp.activity.localnetwork;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.BaseActivity;
import com.talleto.newpublicapp.activity.MainActivity;
import com.talleto.newpublicapp.activity.shareqr.QRAddDeviceActivity;
import com.talleto.p2p.entity.DeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.gallery.SearchDeviceAdapter;
import app.callback.DeviceListCallback;
import app.config.AppConstants;
import dialog.LoadingDialog;
import app.p2p.P2PLink;
import app.util.DeviceStore;
import app.util.ToastUtil;

/**
 * Searches the local network for supported devices.
 */
public class SearchDeviceActivity extends BaseActivity {
    public RecyclerView deviceList;
    /**
     * Shared between the adapter and the search callback. Each search clears and refills it, so
     * item positions map straight to adapter rows.
     */
    public List<DeviceInfo> devices = new ArrayList<>();
    public SearchDeviceAdapter deviceAdapter;
    /**
     * A device is kept only if the first four characters of its device number are in this list.
     */
    public ArrayList allowedDeviceNoPrefixes = new ArrayList() {
        {
            add("0101");
            add("0103");
            add("0104");
        }
    };
    /**
     * Static, so every instance of this screen shares one pool, which grows with parallel
     * searches.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();

    public SearchHandler handler = new SearchHandler();

    public class SearchHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 comes from a tap on the unsupported uid; message 2 comes from the search
            // callback after filtering.
            switch (msg.what) {
                case 1:
                    // Message when device type is unsupported
                    ToastUtil.showToast(SearchDeviceActivity.this, R.string.str_not_support_device);
                    break;

                case 2:
                    devices.clear();
                    devices.addAll((List<DeviceInfo>) msg.obj);
                    deviceAdapter.notifyDataSetChanged();
                    break;
            }
        }
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_device);

        initViews();
    }

    public void initViews() {
        ImageView back = findViewById(R.id.im_start);
        back.setOnClickListener(toolbarClickListener);

        ImageView refresh = findViewById(R.id.im_end);
        Drawable drawable = getResources().getDrawable(R.mipmap.im_refresh);
        refresh.setImageDrawable(drawable);
        refresh.setOnClickListener(toolbarClickListener);
        refresh.setVisibility(View.VISIBLE);

        TextView title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.wifi_search));

        deviceList = findViewById(R.id.rcl_search);
        deviceList.setLayoutManager(new GridLayoutManager(this, 1));
        deviceAdapter = new SearchDeviceAdapter(this, devices);
        deviceList.setAdapter(deviceAdapter);

        deviceAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String uid = devices.get(position).getUid();
                // The device number is lowercased before it is checked against DeviceStore.
                String deviceNo = devices.get(position).getDeviceNo().toLowerCase();

                // The unsupported case goes through the handler to show its toast, and returns
                // before any store lookup.
                if (AppConstants.UNSUPPORTED_UID.equals(uid)) {
                    Message msg = handler.obtainMessage();
                    msg.what = 1; // Not-support device
                    msg.sendToTarget();
                    return;
                }

                // Known device: return to the main screen
                if (DeviceStore.hasDevice(deviceNo)) {
                    // A device already in DeviceStore sends the user to the main screen and closes
                    // this one, instead of adding the device again.
                    MainActivity.start(SearchDeviceActivity.this);
                    SearchDeviceActivity.this.finish();

                } else {
                    QRAddDeviceActivity.launch(SearchDeviceActivity.this, devices.get(position));
                }
            }
        });

        // The first search starts as soon as the views are set up.
        refreshSearch();
    }

    public void refreshSearch() {
        startSearch();
    }

    private void startSearch() {
        // Clear previously searched devices
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
        // The dialog is dismissed by the callback's onStart, not when the task finishes.
        LoadingDialog.show(this, getResources().getString(R.string.str_searching), false);
        new SearchTask().executeOnExecutor(executor);
    }

    public View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    SearchDeviceActivity.this.finish();
                    break;

                case R.id.im_end:
                    startSearch();
                    break;
            }
        }
    };

    public class SearchTask extends AsyncTask<Void, Integer, Boolean> {
        @Override
        public Boolean doInBackground(Void... voids) {
            // Each search's devices replace the list rather than being appended to it.
            final List<DeviceInfo> found = new ArrayList<>();
            P2PLink.searchLanDevices(new DeviceListCallback() {
                @Override
                public void onStart() {
                    LoadingDialog.dismiss();
                }

                @Override
                public void onDevices(List<DeviceInfo> resultDevices) {
                    for (int i = 0; i < resultDevices.size(); i++) {
                        // A device is kept only when its pid is longer than four characters and
                        // starts with 6400 or 6500, and the first four characters of its device
                        // number are in the allowed list. For example, pid 6400123 with number
                        // 0103ABC is added, while pid 6400 alone is dropped because its length is
                        // not above four.
                        if (resultDevices.get(i).getPid() != null
                                && resultDevices.get(i).getPid().length() > 4
                                && ("6400".equals(resultDevices.get(i).getPid().substring(0, 4))
                                    || "6500".equals(resultDevices.get(i).getPid().substring(0, 4)))) {
                            // Filter device prefixes
                            if (allowedDeviceNoPrefixes.contains(
                                    resultDevices.get(i).getDeviceNo().substring(0, 4)
                            )) {
                                found.add(resultDevices.get(i));
                            }
                        }
                    }

                    // The adapter refresh is posted through the handler rather than done inside
                    // this callback.
                    Message msg = handler.obtainMessage();
                    msg.what = 2; // Refresh list
                    msg.obj = found;
                    msg.sendToTarget();
                }
            });
            // The return value carries no result; only the callback and the handler update the
            // screen.
            return null;
        }
    }
}
