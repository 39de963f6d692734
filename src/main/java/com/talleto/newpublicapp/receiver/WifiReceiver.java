package com.talleto.newpublicapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import app.util.PreferencesUtil;
import app.util.WifiUtils;

/**
 * Wi-Fi 状态广播：记下手机当前连接的 Wi-Fi（名称、IP、频段，供配网页读取），并告诉监听者是否连着摄像机热点
 */
public class WifiReceiver extends BroadcastReceiver {

    public interface WifiStateListener {
        void onStateChanged(String ssid, boolean ap);
    }

    private final WifiStateListener listener;

    public WifiReceiver(WifiStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String ssid = saveWifi(context);
        if (listener != null) {
            listener.onStateChanged(ssid, isCameraAp(ssid));
        }
    }

    public static boolean isCameraAp(String ssid) {
        return ssid.contains("HD-Camera") || ssid.contains("HW-");
    }

    /**
     * 保存当前 Wi-Fi（摄像机热点除外）：SYSTEM_CONNECT_WIFI_NAME / SYSTEM_WIFI_IPADDRESS / SYSTEM_WIFI_FREQ（"5" 或 "2.4"）
     */
    public static String saveWifi(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = WifiUtils.getWifiSsid(context);
        if (info == null || info.getNetworkId() == -1 || ssid == null || ssid.startsWith("<unknown")) {
            return "";
        }
        if (isCameraAp(ssid)) {
            return ssid;
        }
        int ip = info.getIpAddress();
        PreferencesUtil.putString(context, "SYSTEM_CONNECT_WIFI_NAME", ssid);
        PreferencesUtil.putString(context, "SYSTEM_WIFI_IPADDRESS", (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff));
        PreferencesUtil.putString(context, "SYSTEM_WIFI_FREQ", info.getFrequency() > 4900 ? "5" : "2.4");
        return ssid;
    }
}
