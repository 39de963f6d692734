/*
 * Holds the single DataCollectionController, built once when this class is first initialized
 * through getInstance.
 */
package cn.jiguang.commons.bluetooth;

final class DataCollectionControllerHolder {

    private static final DataCollectionController instance = new DataCollectionController((byte) 0);

    public static DataCollectionController getInstance() {
        return instance;
    }

}
