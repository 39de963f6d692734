/*
 * Holds the single TaskExecutor, created when this class first loads.
 */
package cn.jiguang.commons.bluetooth;

final class BluetoothUtilsHolder {
    private static final TaskExecutor instance = new TaskExecutor((byte) 0);

    public static TaskExecutor getInstance() {
        return instance;
    }
}
