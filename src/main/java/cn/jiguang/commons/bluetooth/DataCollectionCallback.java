/*
 * Adapts scheduler events to a DataCollectionScheduler. Each tick, start and stop is forwarded to
 * that scheduler's static hooks, and errors are only logged.
 */
package cn.jiguang.commons.bluetooth;

final class DataCollectionCallback implements TaskCallback {

    public DataCollectionCallback(DataCollectionScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void onTask() {
        // The dedup reset is done before runScheduledTask, so it applies to the run that follows.
        Logger.resetDedup();
        DataCollectionScheduler.runScheduledTask(scheduler);
    }

    @Override
    public final void onStarted() {
        DataCollectionScheduler.onStarted(scheduler);
    }

    @Override
    public final void onStopped() {
        DataCollectionScheduler.onStopped(scheduler);
    }

    @Override
    public final void onError(String errorMessage) {
        Logger.logError("DataCollectionScheduler", "data collection scheduler error:" + errorMessage);
    }
    final DataCollectionScheduler scheduler;
}
