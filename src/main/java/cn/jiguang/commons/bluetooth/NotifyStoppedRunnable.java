/*
 * Pool task used in async mode to call onStopped off the main thread. The callback is re-read on
 * each access, and any exception is logged and swallowed.
 */
package cn.jiguang.commons.bluetooth;

final class NotifyStoppedRunnable implements Runnable {

    public NotifyStoppedRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public final void run() {
        try {
            if (PeriodicTaskScheduler.getCallback(scheduler) != null) {
                PeriodicTaskScheduler.getCallback(scheduler).onStopped();
            }
        } catch (Throwable e) {
            Logger.logErrorException("PeriodicTaskScheduler", "err in stopped callback", e);
        }
    }
    final PeriodicTaskScheduler scheduler;
}
