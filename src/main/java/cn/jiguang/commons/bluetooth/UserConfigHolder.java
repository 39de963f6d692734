/*
 * Holds the single UserConfigManager, built once when this class is first initialized; the saved
 * user switches are restored at that moment.
 */
package cn.jiguang.commons.bluetooth;

/**
 * UserConfigManager 单例持有
 */
final class UserConfigHolder {
    private static final UserConfigManager instance = new UserConfigManager((byte) 0);

    public static UserConfigManager getInstance() {
        return instance;
    }
}
