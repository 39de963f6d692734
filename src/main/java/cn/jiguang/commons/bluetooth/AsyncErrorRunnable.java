/*
 * Pool task for async mode that delivers an error string to onError. One instance is reused, so
 * runTask calls setErrorMessage before each submission.
 */
package cn.jiguang.commons.bluetooth;

final class AsyncErrorRunnable implements Runnable {

    public AsyncErrorRunnable(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /**
     * 设置错误消息
     */
    public final void setErrorMessage(String message) {
        this.errorMessage = message;
    }

    @Override
    public final void run() {
        try {
            // The callback is read again for the call, and any exception from onError is logged
            // and swallowed.
            if (PeriodicTaskScheduler.getCallback(scheduler) != null) {
                PeriodicTaskScheduler.getCallback(scheduler).onError(errorMessage);
            }
        } catch (Throwable e) {
            Logger.logErrorException("PeriodicTaskScheduler", "err in async error callback", e);
        }
    }
    private String errorMessage;
    final PeriodicTaskScheduler scheduler;
}
