package cn.jiguang.commons.bluetooth;

/**
 * Background task for location refresh.
 */
final class LocationTask implements Runnable {

    final LocationUtils owner;

    public LocationTask(LocationUtils c) {
        this.owner = c;
    }

    @Override
    public final void run() {
        LocationUtils.runBackgroundRefresh(owner);
    }
}
