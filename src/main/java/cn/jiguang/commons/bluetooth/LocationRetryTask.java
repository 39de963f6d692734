package cn.jiguang.commons.bluetooth;

/**
 * Background task for retrying location refresh.
 */
final class LocationRetryTask implements Runnable {

    final LocationUtils owner;

    public LocationRetryTask(LocationUtils c) {
        this.owner = c;
    }

    @Override
    public final void run() {
        LocationUtils.runBackgroundRefresh(owner);
    }
}
