/*
 * Mutable holder of one Wi-Fi observation: time, SSID, state, signal level and MAC address,
 * printed field by field.
 */
package cn.jiguang.commons.bluetooth;

public final class JLocationWifiInfo {
	public long time;
	public String ssid;
	public String state;
	public int level;
	public String macAddress;

	@Override
	public final String toString() {
		return "JLocationWifiInfo{" +
				"time=" + time +
				", ssid='" + ssid + '\'' +
				", state='" + state + '\'' +
				", level=" + level +
				", macAddress='" + macAddress + '\'' +
				'}';
	}
}
