package cn.jiguang.commons.bluetooth;

/**
 * Callback interface for asynchronous location requests.
 */
public interface LocationCallback {
    void onResult(JLocationGpsInfo info);
}
