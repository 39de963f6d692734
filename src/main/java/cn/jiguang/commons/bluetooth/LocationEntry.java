package cn.jiguang.commons.bluetooth;

import android.location.Location;

/**
 * Entry for location cache.
 */
final class LocationEntry {

    final Location location;
    final long time;

    public LocationEntry(Location location, long time) {
        this.location = location;
        this.time = time;
    }
}
