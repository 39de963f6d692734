/*
 * Serializable record for one device entry: its address, pid, name, password, status, selection
 * flag, device number, server, language, night-vision value, save time, time zone, filter start
 * and end times, access-point flag, cover URL and uid. It has only the implicit no-arg
 * constructor, so callers build it with the setters. Every field starts as null, 0 or false,
 * except nightVision, which starts at 1.
 */
package com.talleto.newpublicapp.been;

import java.io.Serializable;

public class DeviceInfomationBean implements Serializable {
    /**
     * The fixed serialVersionUID keeps earlier serialized entries readable after compatible
     * changes to the fields.
     */
    private static final long serialVersionUID = 5248552399555436074L;//实现序列化
    private String ip;
    private String pid;
    private String name;
    private String password;
    private int status;
    /**
     * Accessed through isSelect() and setSelect(boolean); starts as false.
     */
    private boolean isSelect;
    private String deviceNo ;
    private int server;
    private int language;
    /**
     * The initialiser runs for each new object, so an entry never passed to setNightVision reports
     * 1. Java deserialization instead restores whatever value was written.
     */
    private int nightVision=1;
    /**
     * A primitive long, so it reads 0 until set.
     */
    private long saveTime;
    private String timeZone;
    /**
     * Both filter times start as null; the accessors keep the m prefix, as in getmFilterStarttime.
     */
    private String mFilterStarttime;
    private String mFilterEndtime;
    /**
     * Accessed through isAp() and setAp(boolean); starts as false.
     */
    private boolean isAp;
    private String coverurl;
    private String uid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getNightVision() {
        return nightVision;
    }

    public void setNightVision(int nightVision) {
        this.nightVision = nightVision;
    }

    public String getCoverurl() {
        return coverurl;
    }

    public void setCoverurl(String coverurl) {
        this.coverurl = coverurl;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isSelect() {
        return isSelect;
    }

    /**
     * Assigns isSelect directly from the select parameter.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public int getServer() {
        return server;
    }

    public void setServer(int server) {
        this.server = server;
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getmFilterStarttime() {
        return mFilterStarttime;
    }

    public void setmFilterStarttime(String mFilterStarttime) {
        this.mFilterStarttime = mFilterStarttime;
    }

    public String getmFilterEndtime() {
        return mFilterEndtime;
    }

    public void setmFilterEndtime(String mFilterEndtime) {
        this.mFilterEndtime = mFilterEndtime;
    }

    public boolean isAp() {
        return isAp;
    }

    /**
     * Assigns isAp directly from the ap parameter.
     */
    public void setAp(boolean ap) {
        isAp = ap;
    }
}
