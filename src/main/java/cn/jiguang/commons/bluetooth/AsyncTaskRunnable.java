/*
 * Pool task for async mode that calls onTask off the main thread. runTask reuses a single instance
 * and sets the trigger time before each submission.
 */
package cn.jiguang.commons.bluetooth;

final class AsyncTaskRunnable implements Runnable {

    public AsyncTaskRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
        this.triggerTime = 0L;
    }

    /**
     * 设置触发时间
     * 
     * @param timestamp 触发时间戳
     */
    public final void setTriggerTime(long timestamp) {
        this.triggerTime = timestamp;
    }

    @Override
    public final void run() {
        try {
            Logger.logInfo("PeriodicTaskScheduler", "executing async task callback");
            // If onTask throws, the failure is counted in the scheduler's errorCount and passed to
            // onError directly on this pool thread. It is not routed through the main handler.
            PeriodicTaskScheduler.getCallback(scheduler).onTask();
            Logger.logInfo("PeriodicTaskScheduler", "async task callback completed");
        } catch (Throwable e) {
            Logger.logErrorException("PeriodicTaskScheduler", "err in async callback", e);
            PeriodicTaskScheduler.getErrorCount(scheduler).incrementAndGet();

            // 通知错误回调
            if (PeriodicTaskScheduler.getCallback(scheduler) != null) {
                PeriodicTaskScheduler.getCallback(scheduler).onError("async callback err: " + e.getMessage());
            }
        }
    }
    private long triggerTime;
    final PeriodicTaskScheduler scheduler;
}
