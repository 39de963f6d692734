/*
 * Runs on the background thread after the main thread clears running. It announces the stop
 * through the pool or the main handler, then empties the background queue.
 */
package cn.jiguang.commons.bluetooth;

final class StopTaskRunnable implements Runnable {

    public StopTaskRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    // Runnable impl
    @Override
    public final void run() {
        try {
            if (PeriodicTaskScheduler.getCallback(scheduler) != null) {
                if (PeriodicTaskScheduler.isAsyncMode(scheduler)) {
                    PeriodicTaskScheduler.getExecutor(scheduler).execute(PeriodicTaskScheduler.getNotifyStopped(scheduler));
                } else {
                    PeriodicTaskScheduler.getMainHandler(scheduler).obtainMessage(
                            PeriodicTaskScheduler.MSG_RUN_TASK,
                            new TaskMessage("stopped")).sendToTarget();
                }
            }
            // Passing null removes every callback and message on this handler, including the
            // delayed TaskTrigger, so no tick fires after stop. The stopped notification is
            // already queued elsewhere, so this does not cancel it.
            PeriodicTaskScheduler.getBackgroundHandler(scheduler).removeCallbacksAndMessages(null);
        } catch (Throwable e) {
            Logger.logErrorException("PeriodicTaskScheduler", "err in stopTaskInternal", e);
        }
    }
    final PeriodicTaskScheduler scheduler;
}
