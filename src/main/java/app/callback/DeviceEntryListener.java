/*
 * Callback contract that delivers a list of WifiInfo entries plus a boolean flag.
 */
package app.callback;

import com.talleto.p2p.entity.WifiInfo;

import java.util.List;

public interface DeviceEntryListener {
    void onEntries(List<WifiInfo> list, boolean flag);
}
