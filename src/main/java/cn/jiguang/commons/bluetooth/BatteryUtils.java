/*
 * Reports battery level, charge state, temperature, voltage and plug state from the sticky
 * ACTION_BATTERY_CHANGED broadcast. getBatteryInfo returns a cached BatteryInfo for up to 5
 * seconds. Otherwise it calls fetchBatteryInfo and stores the new result together with the time it
 * was fetched.
 */
package cn.jiguang.commons.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

public final class BatteryUtils {
    private static volatile BatteryInfo batteryInfo;
    private static volatile long lastQueryTime;
    /**
     * A result fetched at time T is reused for calls before T+5000 ms. Two threads arriving after
     * that point may both fetch, and the later write is the one kept.
     */
    public static BatteryInfo getBatteryInfo() {
        long currentTimeMillis = System.currentTimeMillis();
        if (batteryInfo != null && currentTimeMillis - lastQueryTime < 5000) {
            return batteryInfo;
        }
        BatteryInfo info = fetchBatteryInfo();
        batteryInfo = info;
        lastQueryTime = currentTimeMillis;
        return info;
    }

    /**
     * Every failure path returns the BatteryInfo built so far instead of null, so callers always
     * get an object.
     */
    private static BatteryInfo fetchBatteryInfo() {
        Intent intent;
        BatteryInfo batteryInfo = new BatteryInfo();
        try {
            Context context = AppContext.getContext();
            if (context == null) {
                Logger.logWarn("BatteryUtils", "Context null, cannot get battery info");
                return batteryInfo;
            }

            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // With a null receiver, registerReceiver only returns the current sticky intent
                // and registers nothing, so nothing needs unregistering.
                intent = context.getApplicationContext().registerReceiver(null, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                intent = context.getApplicationContext().registerReceiver(null, intentFilter);
            }
            if (intent == null) {
                Logger.logWarn("BatteryUtils", "Failed to get battery status intent");
                return batteryInfo;
            }

            int level = intent.getIntExtra("level", -1);
            int scale = intent.getIntExtra("scale", -1);
            if (level == -1 || scale == -1 || scale <= 0) {
                batteryInfo.level = -1;
            } else {
                // Converts level to a percentage: level 50 on scale 200 gives round(25.0) = 25.
                batteryInfo.level = Math.round((level * 100.0f) / scale);
            }
            batteryInfo.scale = scale;

            int status = intent.getIntExtra("status", -1);
            // 0 unknown, 1 discharging or not charging, 2 charging, 3 full, -1 invalid
            int chargeState;
            // Input values follow BatteryManager: 1 unknown, 2 charging, 3 discharging, 4 not
            // charging, 5 full. So 1 becomes 0, 4 becomes 1 and 5 becomes 3.
            if (status == BatteryManager.BATTERY_STATUS_UNKNOWN) {
                chargeState = 0;
            } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                chargeState = 2;
            } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING || status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
                chargeState = 1;
            } else if (status == BatteryManager.BATTERY_STATUS_FULL) {
                chargeState = 3;
            } else {
                chargeState = -1;
            }
            batteryInfo.status = chargeState;
            batteryInfo.temperature = intent.getIntExtra("temperature", -1) != -1 ? intent.getIntExtra("temperature", -1) : -1;
            batteryInfo.voltage = intent.getIntExtra("voltage", -1) != -1 ? intent.getIntExtra("voltage", -1) : -1;
            // A full battery also counts as charging here.
            batteryInfo.isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;

            int plugged = intent.getIntExtra("plugged", -1);
            // Only 1 (AC), 2 (USB) and 4 (wireless) count as plugged. Any other value, including
            // the -1 default when the extra is missing, leaves isPlugged false.
            batteryInfo.isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB || plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS;
            batteryInfo.plugType = plugged;

            return batteryInfo;
        } catch (Throwable th) {
            Logger.logError("BatteryUtils", "Error fetching battery info: " + th.getMessage());
            return batteryInfo;
        }
    }
}
