/*
 * Wraps a Runnable so that a posted run can be turned into a no-op by cancel(). Whether it runs or
 * is skipped, it removes its own entry from TaskScheduler's pending map under its id.
 */
package cn.jiguang.commons.bluetooth;

import java.util.concurrent.atomic.AtomicBoolean;

final class CancellableTask implements Runnable {

    private final AtomicBoolean cancelled = new AtomicBoolean(false);

    private final Runnable task;

    private final String taskId;

    public CancellableTask(Runnable task, String taskId) {
        this.task = task;
        this.taskId = taskId;
    }

    public final void cancel() {
        this.cancelled.set(true);
    }

    @Override
    public final void run() {
        try {
            // Exceptions thrown by the task are swallowed, so one failing task cannot break the
            // main-thread loop that runs it.
            if (!this.cancelled.get() && this.task != null) {
                this.task.run();
            }
        } catch (Throwable th) {
        } finally {
            // The two-argument remove drops the entry only while it still maps to this instance,
            // so a newer task scheduled under the same id stays pending.
            TaskScheduler.getPendingTasks().remove(this.taskId, this);
        }
    }
}
