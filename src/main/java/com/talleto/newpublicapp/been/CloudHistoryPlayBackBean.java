/*
 * Serializable record for one cloud playback recording: its URL, start and end, file name, length,
 * size, snapshot, video and audio types, mode, and an optional in-memory Bitmap. Callers fill it
 * through setters and read it back through getters; nothing is computed or checked.
 */
package com.talleto.newpublicapp.been;

import android.graphics.Bitmap;

import java.io.Serializable;

public class CloudHistoryPlayBackBean implements Serializable {
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible field
     * changes; changing the value makes those streams fail to deserialize.
     */
    private static final long serialVersionUID = 5248552399555436071L;//实现序列化
    private String url;
    private String startDate;
    private String endDate;
    private String fileName;
    private int length;
    private int size;
    private String snapshot;
    /**
     * Being transient, the bitmap is skipped by Java serialization and comes back null after a
     * round trip, even though snapshot and every other field are restored.
     */
    private transient Bitmap bitmap;
    private int videoType;
    private int audioType;
    private int mode;

    public String getUrl() {
        return url;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getFileName() {
        return fileName;
    }

    public int getLength() {
        return length;
    }

    public int getSize() {
        return size;
    }

    public String getSnapshot() {
        return snapshot;
    }

    public int getVideoType() {
        return videoType;
    }

    public int getAudioType() {
        return audioType;
    }

    /**
     * May return null when nothing has been set or after deserialization, so callers must check
     * before drawing.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getMode() {
        return mode;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSnapshot(String snapshot) {
        this.snapshot = snapshot;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The parameter is named modetype but it is stored in mode and returned by getMode.
     */
    public void setMode(int modetype) {
        this.mode = modetype;
    }
}
