/*
 * Holds one eagerly created DataCollectionScheduler, built at class initialisation and returned by
 * getInstance.
 */
package cn.jiguang.commons.bluetooth;

final class SchedulerHolder {
    // 线程安全的静态内部类单例
    private static final DataCollectionScheduler instance = new DataCollectionScheduler();

    public static DataCollectionScheduler getInstance() {
        return instance;
    }
}
