/*
 * Pool task used in async mode to call onStarted off the main thread. The callback is re-read on
 * each access, and any exception is logged and swallowed.
 */
package cn.jiguang.commons.bluetooth;

final class NotifyStartedRunnable implements Runnable {

    public NotifyStartedRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void run() {
        try {
            if (PeriodicTaskScheduler.getCallback(scheduler) != null) {
                PeriodicTaskScheduler.getCallback(scheduler).onStarted();
            }
        } catch (Throwable e) {
            Logger.logErrorException("PeriodicTaskScheduler", "err in started callback", e);
        }
    }
    final PeriodicTaskScheduler scheduler;
}
