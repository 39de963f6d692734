/*
 * Wraps one cached value with the time it was cached and its lifetime, converts those three to
 * JSON and back, and tells whether the entry is still alive. The accessed, hitCount and
 * lastAccessTime fields are not read, written or serialized by any method here.
 */
package cn.jiguang.commons.bluetooth;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class CacheValue {
    public AtomicBoolean accessed = new AtomicBoolean(false);
    public int hitCount;
    private Object value;
    public long expiredTime;
    public long cacheTime;
    public long lastAccessTime;

    public CacheValue() {
    }

    /**
     * The value always comes back as a String, since optString returns the text of whatever was
     * stored. Missing keys give "" and 0, and malformed JSON gives null.
     */
    public static CacheValue fromJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);

            CacheValue value = new CacheValue();
            value.value = jsonObject.optString("value", "");
            value.expiredTime = jsonObject.optLong("expiredTime", 0);
            value.cacheTime = jsonObject.optLong("cacheTime", 0);
            return value;
        } catch (JSONException ignored) {

        }
        return null;
    }

    public final String toJson() {
        try {
            JSONObject jsonObject = new JSONObject();
            Object safeValue = this.value;
            if (safeValue == null) {
                safeValue = "";
            } else if (!(safeValue instanceof String) && !(safeValue instanceof Number) && !(safeValue instanceof Boolean)) {
                safeValue = String.valueOf(safeValue);
            }
            jsonObject.put("value", safeValue);
            jsonObject.put("expiredTime", expiredTime);
            jsonObject.put("cacheTime", cacheTime);

            return jsonObject.toString();
        } catch (Throwable ignored) {

        }
        return null;
    }

    /**
     * Same shape as toJson with the value emptied, so fromJson reads it back as an entry whose
     * value is an empty string.
     */
    public final String toJsonWithoutValue() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("value", "");
            jsonObject.put("expiredTime", expiredTime);
            jsonObject.put("cacheTime", cacheTime);

            return jsonObject.toString();
        } catch (JSONException ignored) {

        }
        return null;
    }


    public final Object getValue() {
        return value;
    }

    @Override
    public final String toString() {
        return "CacheValue{value=" + value + ", expiredTime=" + expiredTime + ", cacheTime=" + cacheTime + '}';
    }

    public CacheValue(Object value, long expiredTime, long cacheTime) {
        this.value = value;
        this.expiredTime = expiredTime;
        this.cacheTime = cacheTime;
    }

    public final void update(Object value, long expiredTime, long cacheTime) {
        this.value = value;
        this.expiredTime = expiredTime;
        this.cacheTime = cacheTime;
    }

    /**
     * expiredTime is a lifetime in milliseconds counted from cacheTime, and zero or less never
     * expires. Math.abs counts a future cacheTime the same as a past one. With cacheTime 1000 and
     * expiredTime 500, the entry is alive at now 1400 but not at now 1500.
     */
    public final boolean isAlive() {
        if (expiredTime <= 0) {
            return true;
        }

        long now = System.currentTimeMillis();
        return Math.abs(now - cacheTime) < expiredTime;
    }
}
