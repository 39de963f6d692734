/*
 * Runs on the background thread after the main thread sets running. It announces the start, by
 * pool task in async mode or by main-thread message otherwise, then fires the first tick without
 * waiting an interval.
 */
package cn.jiguang.commons.bluetooth;

final class StartTaskRunnable implements Runnable {

    public StartTaskRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    // Runnable impl
    @Override
    public final void run() {
        try {
            // If no callback is set yet, no started notification is sent, but the first tick still
            // runs.
            if (PeriodicTaskScheduler.getCallback(scheduler) != null) {
                if (PeriodicTaskScheduler.isAsyncMode(scheduler)) {
                    PeriodicTaskScheduler.getExecutor(scheduler).execute(PeriodicTaskScheduler.getNotifyStarted(scheduler));
                } else {
                    PeriodicTaskScheduler.getMainHandler(scheduler).obtainMessage(
                            PeriodicTaskScheduler.MSG_RUN_TASK,
                            new TaskMessage("started")).sendToTarget();
                }
            }
            Logger.logInfo("PeriodicTaskScheduler", "triggering first task immediately");
            // runTask schedules every later tick, so this one call starts the whole chain.
            PeriodicTaskScheduler.runTask(scheduler);
        } catch (Throwable e) {
            Logger.logErrorException("PeriodicTaskScheduler", "err in startTaskInternal", e);
            // On failure running is cleared, so any tick already posted returns early.
            PeriodicTaskScheduler.getRunning(scheduler).set(false);
        }
    }
    final PeriodicTaskScheduler scheduler;
}
