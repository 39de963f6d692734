/*
 * Serializable message record carrying an id, type, device number, title, content, URL, creation
 * date and device name, plus two boolean flags set later by callers. Both constructors fill the
 * same text fields; only one also takes the id. There is no no-arg constructor, and both flags
 * start false.
 */
package com.talleto.newpublicapp.been;

import java.io.Serializable;

public class UserMessage implements Serializable {
    /**
     * The fixed serialVersionUID keeps earlier serialized messages readable after compatible field
     * changes.
     */
    private static final long serialVersionUID = 5248552399555436075L;//实现序列化

    private int id ;
    private int type ;
    private String deviceNo ;
    private String title;
    private String content ;
    private String url ;
    private String createDate;
    private String deviceName;
    /**
     * isCheckOpen and ischeck start false for every new message; no constructor sets them, so only
     * setCheckOpen and setIscheck change them.
     */
    private boolean isCheckOpen=false;
    private boolean ischeck=false;
    public UserMessage(int id, int type, String deviceNo, String title, String content, String url, String createDate, String deviceName) {
        this.id = id;
        this.type = type;
        this.deviceNo = deviceNo;
        this.title = title;
        this.content = content;
        this.url = url;
        this.createDate = createDate;
        this.deviceName = deviceName;
    }


    /**
     * Leaves id at 0, so a message built this way carries id 0 until setId is called.
     */
    public UserMessage(int type, String deviceNo, String title, String content, String url, String createDate, String deviceName) {
        this.type = type;
        this.deviceNo = deviceNo;
        this.title = title;
        this.content = content;
        this.url = url;
        this.createDate = createDate;
        this.deviceName = deviceName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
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

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * Accessor for isCheckOpen; the name drops the get prefix because the field is a boolean.
     */
    public boolean isCheckOpen() {
        return isCheckOpen;
    }

    public void setCheckOpen(boolean checkOpen) {
        isCheckOpen = checkOpen;
    }

    /**
     * Accessor for ischeck; prefixing is to a field already named ischeck gives the doubled name
     * isIscheck.
     */
    public boolean isIscheck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
