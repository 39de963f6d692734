package com.talleto.p2p.entity;

import java.io.Serializable;

/**
 * A video record: a local recording from VideoDao, or a device SD-card record whose id is its
 * start time in unix seconds.
 */
public class VideoInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int id;
    private String path;
    private String createDate;
    private String uid;
    private String fileName;
    private String imageFilePath;
    private String deviceName;
    private int size;
    private int type;
    public int duration;
    private byte byte_6;
    private byte byte_7;

    public VideoInfo() {
    }

    public VideoInfo(int id, String path, String createDate, String uid, String fileName, String imageFilePath) {
        this.id = id;
        this.path = path;
        this.createDate = createDate;
        this.uid = uid;
        this.fileName = fileName;
        this.imageFilePath = imageFilePath;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getImageFilePath() {
        return imageFilePath;
    }

    public void setImageFilePath(String imageFilePath) {
        this.imageFilePath = imageFilePath;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public byte getByte_6() {
        return byte_6;
    }

    public void setByte_6(byte byte_6) {
        this.byte_6 = byte_6;
    }

    public byte getByte_7() {
        return byte_7;
    }

    public void setByte_7(byte byte_7) {
        this.byte_7 = byte_7;
    }
}
