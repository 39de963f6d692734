package cn.jiguang.commons.bluetooth;

/**
 * Static holder of the LocationUtils singleton.
 */
final class LocationUtilsHolder {

    private static final LocationUtils INSTANCE = new LocationUtils((byte) 0);

    public static LocationUtils getInstance() {
        return INSTANCE;
    }
}
