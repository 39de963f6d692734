/*
 * Holds one battery reading and renders it as JSON, either as a basic form of five readings or as
 * an extended form that adds the plug and charging state.
 */
package cn.jiguang.commons.bluetooth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电池信息封装类
 */
public class BatteryInfo {
    /**
     * Every int field starts at -1, so a reading that is never filled in appears as -1 in both
     * JSON forms and in toString.
     */
    public int level = -1;
    public int scale = -1;
    public int status = -1;
    public int temperature = -1;
    public int voltage = -1;
    public boolean isCharging = false;
    public boolean isPlugged = false;
    public int plugged = -1;

    /**
     * A JSONException is swallowed here, so the returned object can hold fewer keys but is never
     * null.
     */
    public final JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("level", level);
            jsonObject.put("scale", scale);
            jsonObject.put("status", status);
            jsonObject.put("voltage", voltage);
            jsonObject.put("temperature", temperature);
        } catch (JSONException e) {
            // 已知异常类型
        }
        return jsonObject;
    }

    public final JSONObject toExtendedJson() {
        // Built on toJson, so every basic key is also present in the extended form.
        JSONObject jsonObject = toJson();
        try {
            jsonObject.put("plugged", plugged);
            jsonObject.put("isPlugged", isPlugged);
            jsonObject.put("isCharging", isCharging);
        } catch (JSONException e) {
            // 已知异常类型
        }
        return jsonObject;
    }

    @Override
    public String toString() {
        return "JBatteryInfo{" +
                "level=" + level +
                ", scale=" + scale +
                ", status=" + status +
                ", temperature=" + temperature +
                ", voltage=" + voltage +
                ", isCharging=" + isCharging +
                ", isPlugged=" + isPlugged +
                ", plugged=" + plugged +
                '}';
    }
}
