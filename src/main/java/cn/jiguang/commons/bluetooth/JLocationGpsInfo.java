/*
 * Mutable holder of one location fix: coordinates, altitude, bearing, speed, accuracy, provider,
 * fix time, fetch time, a tag and whether a mock provider produced it.
 */
package cn.jiguang.commons.bluetooth;

public class JLocationGpsInfo {

	public double latitude;
	public double longitude;
	public double altitude;
	public double bearing;
	public double speed;
	public double accuracy;
	public String provider;
	public long time;
	public String tag;
	public long fetchTime;
    public boolean fromMockProvider;

    @Override
    public String toString() {
        return "JLocationGpsInfo{" + "time=" + time + ", fetchTime=" + fetchTime + ", tag='" + tag + '\'' + ", latitude=" + latitude + ", longitude=" + longitude + ", altitude=" + altitude + ", bearing=" + bearing + ", accuracy=" + accuracy + ", speed=" + speed + ", provider='" + provider + '\'' + ", isFromMockProvider=" + fromMockProvider + '}';
    }
}
