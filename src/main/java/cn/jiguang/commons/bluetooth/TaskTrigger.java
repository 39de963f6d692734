/*
 * The repeating tick: each run calls runTask, which posts this same instance again after the
 * interval.
 */
package cn.jiguang.commons.bluetooth;

final class TaskTrigger implements Runnable {

    public TaskTrigger(PeriodicTaskScheduler scheduler) {
        this.scheduler = scheduler;
    }

    // Runnable impl
    @Override
    public final void run() {
        PeriodicTaskScheduler.runTask(scheduler);
    }
    final PeriodicTaskScheduler scheduler;
}
