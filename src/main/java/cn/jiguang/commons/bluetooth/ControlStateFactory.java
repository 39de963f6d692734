/*
 * Supplies the initial control state for one scd: DataCollectionController passes an instance to
 * MapCompatUtils.getOrCompute, and call builds a fresh CacheValue with a zero last-access time and
 * a zero hit count, logging the scd.
 */
package cn.jiguang.commons.bluetooth;

import java.util.concurrent.Callable;

final class ControlStateFactory implements Callable {

    final DataCollectionController controller;
    final int scd;

    public ControlStateFactory(DataCollectionController dataController, int scd) {
        this.controller = dataController;
        this.scd = scd;
    }

    @Override
    public final Object call() {
        Logger.logDebugDetailed("DataCollectionController", "create control state:" + scd);
        CacheValue cv = new CacheValue();
        cv.lastAccessTime = 0L;
        cv.hitCount = 0;
        return cv;
    }
}
