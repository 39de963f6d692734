/*
 * Returns the device's latest Wi-Fi scan results after a chain of checks, then filters them,
 * merges duplicates by BSSID and sorts them strongest first. The checks run in order: Wi-Fi state
 * permission and manager, Wi-Fi switched on, at least one location permission, and, on Android Q
 * and later, the location setting. Each failed check logs a warning, reports a code through
 * CollectionReporter and returns null. The WifiManager is taken from the application context once
 * and kept in a static field.
 */
package cn.jiguang.commons.bluetooth;

import android.Manifest;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class WifiUtils {
    private static final String TAG = "WifiUtils";

    private static WifiManager wifiManager;

    public static List<ScanResult> scanWifiResults() {
        try {
            WifiManager manager = getWifiManager();
            if (manager == null) {
                Logger.logWarn(TAG, "scan:err:no_manager");
                CollectionReporter.getInstance().reportWifiError(3022);
                return null;
            }

            // isWifiEnabled fetches the manager again, so the Wi-Fi state permission check runs a
            // second time.
            if (!isWifiEnabled()) {
                Logger.logWarn(TAG, "scan:err:wifi_disabled");
                CollectionReporter.getInstance().reportWifiError(3023);
                return null;
            }

            int sdkVersion = Build.VERSION.SDK_INT;

            boolean finePermission = PermissionChecker.hasPermission(Manifest.permission.ACCESS_FINE_LOCATION);
            boolean coarsePermission = PermissionChecker.hasPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (!finePermission && !coarsePermission) {
                Logger.logWarn(TAG, "perm:denied:location");
                CollectionReporter.getInstance().reportWifiError(3018);
                return null;
            }

            // From Android R on, coarse location alone is only logged, and the scan still goes
            // ahead.
            if (sdkVersion >= Build.VERSION_CODES.R && !finePermission) {
                Logger.logWarn(TAG, "perm:recommend:fine_location");
            }

            if (sdkVersion >= Build.VERSION_CODES.Q) {
                if (!LocationUtils.getInstance().isLocationEnabled()) {
                    Logger.logWarn(TAG, "scan:err:loc_disabled");
                    CollectionReporter.getInstance().reportWifiError(3024);
                    return null;
                }
            }

            // Reads the results of the last scan the system holds; no new scan is started here.
            List<ScanResult> results = manager.getScanResults();
            if (results == null) {
                Logger.logWarn(TAG, "scan:err:null_results");
                return null;
            }

            // An empty list is returned as the platform's own list object, without filtering or
            // sorting.
            if (results.isEmpty()) {
                Logger.logDebugDetailed(TAG, "scan:empty");
                return results;
            }

            List<ScanResult> filteredResults = new ArrayList<>();
            Set<String> seenBssids = new HashSet<>();

            for (ScanResult result : results) {
                if (result == null) {
                    continue;
                }

                // Entries without an SSID, or with the platform's <unknown ssid> placeholder, are
                // dropped.
                if (TextUtils.isEmpty(result.SSID) || result.SSID.equals("<unknown ssid>")) {
                    continue;
                }

                if (TextUtils.isEmpty(result.BSSID)) {
                    continue;
                }

                // 同一BSSID只保留信号最强的一条
                if (seenBssids.contains(result.BSSID)) {
                    // A repeat BSSID replaces the kept entry only when its level is higher, then
                    // moves on. For one BSSID seen at -80 and then at -60, the -60 entry is kept
                    // in the first one's position.
                    for (int i = 0; i < filteredResults.size(); i++) {
                        ScanResult existing = filteredResults.get(i);
                        if (result.BSSID.equals(existing.BSSID)) {
                            if (result.level > existing.level) {
                                filteredResults.set(i, result);
                            }
                            break;
                        }
                    }
                    continue;
                }

                // Keeps levels from -100 to 0 dBm inclusive. A BSSID is marked as seen only after
                // passing this and the frequency check, so an invalid first sighting does not
                // block a later valid one.
                if (result.level < -100 || result.level > 0) {
                    Logger.logDebugDetailed(TAG, "scan:filter:invalid_signal");
                    continue;
                }

                if (result.frequency <= 0) {
                    Logger.logDebugDetailed(TAG, "scan:filter:invalid_freq");
                    continue;
                }

                filteredResults.add(result);
                seenBssids.add(result.BSSID);
            }

            if (!filteredResults.isEmpty()) {
                try {
                    // Sort failures are only logged, which leaves the list in scan order.
                    Collections.sort(filteredResults, new ScanResultLevelComparator());
                } catch (Throwable e) {
                    Logger.logWarn(TAG, "scan:err:sort:" + e.getMessage());
                }
            }

            return filteredResults;

        } catch (Throwable e) {
            Logger.logWarn(TAG, "scan:err:" + e.getMessage());
            CollectionReporter.getInstance().reportWifiError(3002);
            return null;
        }
    }

    private static WifiManager getWifiManager() {
        try {
            // The permission is checked on every call, even when a manager is already cached.
            if (!PermissionChecker.checkPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
                Logger.logWarn(TAG, "perm:denied:wifi_state");
                CollectionReporter.getInstance().reportWifiError(3017);
                return null;
            }

            if (wifiManager == null) {
                Context context = AppContext.getContext();
                // The WifiManager is obtained through the application context rather than the
                // stored context itself.
                wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
            }
            return wifiManager;
        } catch (Throwable e) {
            Logger.logWarn(TAG, "wifi:err:manager:" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns false, never throwing, when the manager is missing or the state read fails.
     */
    private static boolean isWifiEnabled() {
        WifiManager manager = getWifiManager();
        if (manager == null) {
            Logger.logWarn(TAG, "wifi:null:manager");
            return false;
        }

        try {
            return manager.isWifiEnabled();
        } catch (Throwable e) {
            Logger.logWarn(TAG, "wifi:err:state:" + e.getMessage());
            return false;
        }
    }
}
