/*
 * Finds the current Wi-Fi name with its quotes stripped, first from WifiManager and otherwise from
 * the active network's extra info, and keeps it in the static ssid.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.apache.commons.lang3.StringUtils;

public class WifiUtils {
    /**
     * Kept between calls, so when neither source yields a name, the last value found is returned.
     */
    public static String ssid;

    public static String getWifiSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (StringUtils.isNotEmpty(wifiInfo.getSSID())) {
            ssid = wifiInfo.getSSID().replaceAll("\"", "");
        }
        // Checks the stored field, not the fresh reading, so a name kept from an earlier call
        // skips this fallback.
        if (StringUtils.isEmpty(ssid)) {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && StringUtils.isNotEmpty(networkInfo.getExtraInfo())) {
                ssid = networkInfo.getExtraInfo().replaceAll("\"", "");
            }
        }
        return ssid;
    }
}
