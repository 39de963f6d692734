/*
 * Holds the single BluetoothUtils, created when this class first loads.
 */
package cn.jiguang.commons.bluetooth;

final class BluetoothUtilsHolder {
    private static final BluetoothUtils instance = new BluetoothUtils((byte) 0);

    public static BluetoothUtils getInstance() {
        return instance;
    }
}
