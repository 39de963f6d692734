package com.talleto.p2p.entity;

import java.io.Serializable;

/**
 * A device found by LAN search: uid, ip and the fields decoded from its DeviceName block.
 */
public class DeviceInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private String uid;
    private String deviceNo;
    private String ip;
    private int status;
    private int sightNo;
    private int owner;
    private String pid;
    private int nightVision;

    public DeviceInfo(String uid, String deviceNo, String ip, int status, int sightNo, int owner, String pid, int nightVision) {
        this.uid = uid;
        this.deviceNo = deviceNo;
        this.ip = ip;
        this.status = status;
        this.sightNo = sightNo;
        this.owner = owner;
        this.pid = pid;
        this.nightVision = nightVision;
    }

    public String getUid() {
        return uid;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getIp() {
        return ip;
    }

    public String getPid() {
        return pid;
    }
}
