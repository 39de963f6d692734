/*
 * Callback contract with a start notification and a delivery of DeviceInfo lists.
 */
package app.callback;

import com.talleto.p2p.entity.DeviceInfo;

import java.util.List;

public interface DeviceListCallback {
    void onStart();
    void onDevices(List<DeviceInfo> deviceInfoList);
}
