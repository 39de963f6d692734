/*
 * Keeps location-collection settings in concurrent maps of feature flags, intervals and thresholds
 * plus copy-on-write blacklists, so several threads can read and update them. The constructor
 * seeds defaults: all three sources disabled, 800000 for the gps, wifi and cell intervals, 3600000
 * for reporting, 240000 for GPS updates, and fixed Wi-Fi and GPS thresholds. Blacklists are
 * replaced wholesale from comma-separated strings.
 */
package cn.jiguang.commons.bluetooth;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocationConfig {
    private final Map<String, Boolean> featureFlags;
    private final Map<String, Long> intervals;
    private final Map<String, Integer> thresholds;
    private final List<String> packageBlacklist;
    private final List<String> serviceBlacklist;
    /**
     * No method here fills this list, and toString does not print it.
     */
    private final List<Long> timeList;


    public LocationConfig(){
    	this.featureFlags = new ConcurrentHashMap<>();
        this.intervals = new ConcurrentHashMap<>();
        this.thresholds = new ConcurrentHashMap<>();
        this.packageBlacklist = new CopyOnWriteArrayList<>();
        this.serviceBlacklist = new CopyOnWriteArrayList<>();
        this.timeList = new CopyOnWriteArrayList<>();

        featureFlags.put("gps_enabled", false);
        featureFlags.put("wifi_enabled", false);
        featureFlags.put("cell_enabled", false);

        intervals.put("gps_interval", 800000L);
        intervals.put("wifi_interval", 800000L);
        intervals.put("cell_interval", 800000L);
        intervals.put("report_interval", 3600000L);
        intervals.put("gps_update_interval", 240000L);

        thresholds.put("wifi_count", 20);
        thresholds.put("wifi_min_level", -90);
        thresholds.put("new_wifi_percent", 30);
        thresholds.put("gps_update_distance", 800);
    }

    /**
     * Clears first, so null or "" empties the blacklist. Spaces are kept: "a, b,,c" gives "a", "
     * b" and "c".
     */
    public final void setPackageBlacklist(String packageNames) {
        packageBlacklist.clear();
        if (packageNames != null && !packageNames.isEmpty()) {
            String[] packages = packageNames.split(",");
            for (String pkg : packages) {
                if (!TextUtils.isEmpty(pkg)) {
                	packageBlacklist.add(pkg);
                }
            }
        }
    }

    /**
     * Parsed the same way as the package blacklist.
     */
    public final void setServiceBlacklist(String serviceNames) {
    	serviceBlacklist.clear();
        if (serviceNames != null && !serviceNames.isEmpty()) {
            String[] services = serviceNames.split(",");
            for (String svc : services) {
                if (!TextUtils.isEmpty(svc)) {
                	serviceBlacklist.add(svc);
                }
            }
        }
    }

    @Override
    public final String toString() {
        return "LocationConfig{" + "featureFlags=" + featureFlags + ", intervals=" + intervals + ", thresholds=" + thresholds + ", packageBlacklist=" + packageBlacklist + ", serviceBlacklist=" + serviceBlacklist + '}';
    }

    /**
     * No check: any value, negative included, replaces the default.
     */
    public final void putThreshold(String key, int value) {
        thresholds.put(key, value);
    }

    /**
     * Zero or negative values are ignored, keeping the previous or default interval;
     * putInterval("gps_interval", 0) leaves 800000.
     */
    public final void putInterval(String key, long value) {
        if (value > 0) {
            intervals.put(key, value);
        }
    }

    /**
     * Any key is accepted, not only the seeded ones; a null key makes ConcurrentHashMap throw.
     */
    public final void putFeatureFlag(String key, boolean enable) {
    	featureFlags.put(key, enable);
    }
}
