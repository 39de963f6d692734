/*
 * Orders Wi-Fi scan results from strongest to weakest signal by subtracting levels in reverse, so
 * a result at -40 sorts before one at -70.
 */
package cn.jiguang.commons.bluetooth;

import android.net.wifi.ScanResult;

import java.util.Comparator;

/**
 * ScanResult比较器 (按信号强度从强到弱排序)
 */
final class ScanResultLevelComparator implements Comparator {
    public ScanResultLevelComparator() {
    }

    @Override
    public final int compare(Object first, Object second) {
        ScanResult firstResult = (ScanResult) first;
        ScanResult secondResult = (ScanResult) second;
        return secondResult.level - firstResult.level;
    }

}
