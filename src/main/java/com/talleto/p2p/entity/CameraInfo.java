package com.talleto.p2p.entity;

import java.io.Serializable;

/**
 * Device information reply (817): model, vendor, firmware, storage and identity.
 */
public class CameraInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String model;
    private String vendor;
    private String version;
    private int total;
    private int free;
    private byte format;
    private String uid;
    private String pid;
    private String compileTime;
    private String deviceNo;
    private String localIp;

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public int getFree() {
        return free;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public void setFormat(byte format) {
        this.format = format;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setCompileTime(String compileTime) {
        this.compileTime = compileTime;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getLocalIp() {
        return localIp;
    }

    public void setLocalIp(String localIp) {
        this.localIp = localIp;
    }
}
