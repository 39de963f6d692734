/*
 * Reads mobile network facts through one TelephonyManager, which is fetched from the app context
 * on first use and kept in a static field. Each public method catches its own failures, logs a
 * warning and falls back to a fixed result: an empty string, "Unknown" or null. getNetworkType
 * first checks the phone-state permission and maps radio types to generation labels.
 * getCellInfoList first checks location permission and reports failures as codes through
 * CollectionReporter.
 */
package cn.jiguang.commons.bluetooth;

import android.Manifest;
import android.content.Context;
import android.telephony.CellInfo;
import android.telephony.TelephonyManager;

import java.util.List;

public final class TelephonyUtils {
    private static final String TAG = "TelephonyUtils";

    private static TelephonyManager telephonyManager;

    public static String getNetworkOperatorName() {
        try {
            TelephonyManager tm = getTelephonyManager();
            if (tm == null) {
                Logger.logWarn(TAG, "tm:null");
                return "";
            }

            String name = tm.getNetworkOperatorName();
            // A null from the platform becomes an empty string, so callers never get null from
            // these two getters.
            return name != null ? name : "";

        } catch (Throwable e) {
            Logger.logWarn(TAG, "op:name:err:" + e.getMessage());
        }

        return "";
    }

    public static String getNetworkOperator() {
        try {
            TelephonyManager tm = getTelephonyManager();
            if (tm == null) {
                Logger.logWarn(TAG, "tm:null");
                return "";
            }

            String operator = tm.getNetworkOperator();
            return operator != null ? operator : "";

        } catch (Throwable e) {
            Logger.logWarn(TAG, "op:err:" + e.getMessage());
        }

        return "";
    }

    public static String getNetworkType() {
        try {
            TelephonyManager tm = getTelephonyManager();
            if (tm == null) {
                Logger.logWarn(TAG, "tm:null");
                return "Unknown";
            }

            // Checked before tm.getNetworkType so that a missing permission ends in "Unknown" with
            // its own log line; a SecurityException is still caught below.
            if (!PermissionChecker.hasPermission(Manifest.permission.READ_PHONE_STATE)) {
                Logger.logWarn(TAG, "perm:denied:read_phone");
                return "Unknown";
            }

            int networkType = tm.getNetworkType();
            switch (networkType) {
                // IWLAN is counted with LTE as 4G. NETWORK_TYPE_UNKNOWN and any type not listed
                // fall to the default, so EDGE gives "2G" and UNKNOWN gives "Unknown".
                case TelephonyManager.NETWORK_TYPE_NR:
                    return "5G";
                case TelephonyManager.NETWORK_TYPE_LTE:
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                    return "4G";
                case TelephonyManager.NETWORK_TYPE_HSPA:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_GSM:
                    return "2G";
                default:
                    return "Unknown";
            }

        } catch (SecurityException e) {
            Logger.logWarn(TAG, "net:err:security:" + e.getMessage());
        } catch (Throwable e) {
            Logger.logWarn(TAG, "net:err:" + e.getMessage());
        }

        return "Unknown";
    }

    public static List<CellInfo> getCellInfoList() {
        try {
            final TelephonyManager tm = getTelephonyManager();
            // Null is returned when the manager or permission is missing, and the platform's own
            // null or empty list is passed through unchanged.
            if (!validateEnvironment(tm)) {
                return null;
            }

            List<CellInfo> cellInfoList = tm.getAllCellInfo();
            Logger.logDebugDetailed(TAG, "cell:count:" + (cellInfoList != null ? cellInfoList.size() : 0));
            return cellInfoList;

        } catch (SecurityException e) {
            Logger.logWarn(TAG, "cell:err:security:" + e.getMessage());
            CollectionReporter.getInstance().reportCellError(3002);
        } catch (Throwable e) {
            Logger.logWarn(TAG, "cell:err:" + e.getMessage());
            CollectionReporter.getInstance().reportCellError(3002);
        }

        return null;
    }

    private static TelephonyManager getTelephonyManager() {
        try {
            // A null manager is not cached, so after a failed fetch the next call tries again.
            if (telephonyManager == null) {
                Context context = AppContext.getContext();
                telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }
            return telephonyManager;
        } catch (Throwable e) {
            Logger.logWarn(TAG, "tm:err:init:" + e.getMessage());
            return null;
        }
    }

    /**
     * The manager is checked before the permission, and each failed check both logs and reports
     * its own code.
     */
    private static boolean validateEnvironment(TelephonyManager tm) {
        if (tm == null) {
            Logger.logWarn(TAG, "tm:null");
            CollectionReporter.getInstance().reportCellError(3020);
            return false;
        }

        if (!PermissionChecker.hasLocationPermission()) {
            Logger.logWarn(TAG, "perm:denied:location");
            CollectionReporter.getInstance().reportCellError(3018);
            return false;
        }

        return true;
    }
}
