package com.talleto.p2p.entity;

import java.io.Serializable;

/**
 * A saved snapshot (SnapshotDao row or alarm picture).
 */
public class SnapshotInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String fileName;
    private String path;
    private String uid;
    private String createDate;
    private String deviceName;

    public SnapshotInfo() {
    }

    public SnapshotInfo(String fileName, String path, String uid, String createDate, String deviceName) {
        this.fileName = fileName;
        this.path = path;
        this.uid = uid;
        this.createDate = createDate;
        this.deviceName = deviceName;
    }

    public SnapshotInfo(int id, String fileName, String path, String uid, String createDate, String deviceName) {
        this(fileName, path, uid, createDate, deviceName);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
