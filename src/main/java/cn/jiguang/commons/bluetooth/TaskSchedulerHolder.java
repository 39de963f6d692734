/*
 * Keeps one shared TaskScheduler, created when this holder class is first initialized, and hands
 * it out.
 */
package cn.jiguang.commons.bluetooth;

final class TaskSchedulerHolder {
    private static final TaskScheduler INSTANCE = new TaskScheduler((byte) 0);

    public static TaskScheduler getInstance() {
        return INSTANCE;
    }
}
