/*
 * Holds one config record per id: start and report delays, collect and report intervals,
 * background state, method frequency, registration protection time, cache expiry and a collection
 * count. Most setters take int and widen it into long fields; registerProtectionTime and
 * expiredTime take long. toJson serializes every field under short keys, and CacheManager reads
 * getExpiredTime, using its default when the value is negative.
 */
package cn.jiguang.commons.bluetooth;

import org.json.JSONException;
import org.json.JSONObject;

public final class JDataConfig {

	private int configId;
	private long coolStartCollectDelay;
	private long reportDelay;
	private long collectInterval;
	private long reportInterval;
	private int backgroundState;
	private int methodFreq;
	private long registerProtectionTime;
	private long expiredTime;
	private int collectCount;

	public final long getCoolStartCollectDelay() {
		return coolStartCollectDelay;
	}

	/**
	 * Widens the int collectCount to long.
	 */
	public final long getCollectCount() {
		return collectCount;
	}

	public final int getConfigId() {
		return configId;
	}

	public final long getReportInterval() {
		return reportInterval;
	}

	public final long getRegisterProtectionTime() {
		return registerProtectionTime;
	}

	public final long getCollectInterval() {
		return collectInterval;
	}

	public final int getBackgroundState() {
		return backgroundState;
	}

	public final int getMethodFreq() {
		return methodFreq;
	}

	public final long getExpiredTime() {
		return expiredTime;
	}

	/**
	 * Keys map one to one: ci configId, sc coolStartCollectDelay, sr reportDelay, bc
	 * collectInterval, br reportInterval, bg backgroundState, md methodFreq, rp
	 * registerProtectionTime, de expiredTime, scc collectCount. Returns null rather than throwing
	 * if building fails.
	 */
	public final JSONObject toJson() {
		try {
			return new JSONObject()
					.put("ci", configId)
					.put("sc", coolStartCollectDelay)
					.put("sr", reportDelay)
					.put("bc", collectInterval)
					.put("br", reportInterval)
					.put("bg", backgroundState)
					.put("md", methodFreq)
					.put("rp", registerProtectionTime)
					.put("de", expiredTime)
					.put("scc", collectCount);
		} catch (JSONException e) {
			return null;
		}
	}

	@Override
    public final String toString() {
        return "JDataConfig{" + "id=" + configId + ", coolStartCollectDelay=" + coolStartCollectDelay + ", reportDelay=" + reportDelay + ", collectInterval=" + collectInterval + ", reportInterval=" + reportInterval + ", backgroundState=" + backgroundState + ", methodFreq=" + methodFreq + ", registerProtectionTime=" + registerProtectionTime + ", expiredTime=" + expiredTime + ", collectCount=" + collectCount + '}';
    }

	/**
	 * The int parameter caps this long field at Integer.MAX_VALUE; the same holds for the other
	 * int-taking time setters.
	 */
	public final void setCoolStartCollectDelay(int coolStartCollectDelay) {
		this.coolStartCollectDelay = coolStartCollectDelay;
	}

	public final void setCollectCount(int collectCount) {
		this.collectCount = collectCount;
	}

	public final void setReportInterval(int reportInterval) {
		this.reportInterval = reportInterval;
	}

	/**
	 * reportDelay has no getter and is readable only through toJson and toString.
	 */
	public final void setReportDelay(int reportDelay) {
		this.reportDelay = reportDelay;
	}

	public final void setConfigId(int configId) {
		this.configId = configId;
	}

	public final void setCollectInterval(int collectInterval) {
		this.collectInterval = collectInterval;
	}

	public final void setBackgroundState(int backgroundState) {
		this.backgroundState = backgroundState;
	}

	public final void setMethodFreq(int methodFreq) {
		this.methodFreq = methodFreq;
	}

	public final void setRegisterProtectionTime(long registerProtectionTime) {
		this.registerProtectionTime = registerProtectionTime;
	}

	public final void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}
}
