/*
 * Serializable value object holding one device's identity, network details, detection and patrol
 * schedules, storage, firmware and notification settings. It only stores what callers set and
 * returns it unchanged; there is no validation and no derived value. An instance from the empty
 * constructor holds 0, false or null in every field until filled.
 */
package com.talleto.newpublicapp.been;

import java.io.Serializable;

public class DeviceDetailVo implements Serializable {
    /**
     * The fixed serialVersionUID keeps earlier serialized objects readable after compatible field
     * changes; editing it breaks deserialization of those streams.
     */
    private static final long serialVersionUID = 5248552399555436072L;//实现序列化

    /**
     * adminId and createDate are boxed Long, so unlike the primitive userId and tid they can be
     * null; unboxing a null one into a long throws NullPointerException.
     */
    private Long adminId;
    private int autoPatrol;
    private int avMode;
    private int brightness;
    private int cameraStatus;
    private String cloudCameraEndTime;
    private String cloudCameraStartTime;
    private Long createDate;
    private String detectEndTime;
    private String detectStartTime;
    private String deviceId;
    private String deviceName;
    private String deviceNo;
    private String endTime;
    private int freeSpace;
    private int infrared;
    private String ip;
    /**
     * Read through isAp() and written through setAp(boolean); it starts as false.
     */
    private boolean isAp;
    private int isUpdate;
    private int lampStatus;
    private String model;
    private String networkName;
    private int networkType;
    private int nightMode;
    private int noticeMode;
    private int online;
    private String password;
    private String patrolEndTime;
    private String patrolStartTime;
    private String pid;
    private int powerLight;
    private int pushFrequency;
    private String quality;
    private int reminderSound;
    /**
     * rssi and quality are kept as strings, so a caller that compares them as numbers must parse
     * them first and handle null or non-numeric text.
     */
    private String rssi;
    private int sensitivity;
    private int smartMode;
    private int smartTrack;
    private int soundLocation;
    private String startTime;
    private int storageType;
    private String version;
    private int volume;
    /**
     * Both cycle-time arrays are stored and returned by reference: the setters keep the caller's
     * array and the getters hand out that same array, so changing an element anywhere changes this
     * object. Both stay null until set.
     */
    private int[] detectCycleTime;
    private int[] patrolCycleTime;
    private String remark;
    private long userId;
    private int type;
    private int wholeSpace;
    /**
     * Primitive boolean, so it reads false until setDefaultPwd(true) is called; unlike
     * isCloudSaveStatus it has no unknown state.
     */
    private boolean defaultPwd;

    /**
     * Boxed Boolean with three states: null until set, then true or false. Unboxing it in a
     * condition while it is still null throws NullPointerException.
     */
    private Boolean isCloudSaveStatus;

    private String productionCode;

    private String sn;

    private String updateVersion;

    private int videoLength;

    private int updateStatus;

    /**
     * tid is a primitive long, so it reads 0 when never set rather than null.
     */
    private long tid;

    private String timeZone;

    private int timeFormat;

    private String number;

    /**
     * The explicit no-arg constructor lets callers and serialization tools create an empty
     * instance and then fill it through the setters.
     */
    public DeviceDetailVo() {
    }

    public Long getAdminId() {
        return adminId;
    }

    public int getAutoPatrol() {
        return autoPatrol;
    }

    public int getAvMode() {
        return avMode;
    }

    public int getBrightness() {
        return brightness;
    }

    public int getCameraStatus() {
        return cameraStatus;
    }

    public String getCloudCameraEndTime() {
        return cloudCameraEndTime;
    }

    public String getCloudCameraStartTime() {
        return cloudCameraStartTime;
    }

    /**
     * Returns null when no creation date was set; callers that need a long must check for that
     * first.
     */
    public Long getCreateDate() {
        return createDate;
    }

    /**
     * Returns the stored array itself, not a copy, or null when none was set.
     */
    public int[] getDetectCycleTime() {
        return detectCycleTime;
    }

    public String getDetectEndTime() {
        return detectEndTime;
    }

    public String getDetectStartTime() {
        return detectStartTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceNo() {
        return deviceNo;
    }

    public String getEndTime() {
        return endTime;
    }

    public int getFreeSpace() {
        return freeSpace;
    }

    public int getInfrared() {
        return infrared;
    }

    public String getIp() {
        return ip;
    }

    /**
     * Accessor for isAp; its name drops the get prefix because the field is a boolean.
     */
    public boolean isAp() {
        return isAp;
    }

    public int getIsUpdate() {
        return isUpdate;
    }

    public int getLampStatus() {
        return lampStatus;
    }

    public String getModel() {
        return model;
    }

    public String getNetworkName() {
        return networkName;
    }

    public int getNetworkType() {
        return networkType;
    }

    public int getNightMode() {
        return nightMode;
    }

    public int getNoticeMode() {
        return noticeMode;
    }

    public int getOnline() {
        return online;
    }

    public String getPassword() {
        return password;
    }

    public int[] getPatrolCycleTime() {
        return patrolCycleTime;
    }

    public String getPatrolEndTime() {
        return patrolEndTime;
    }

    public String getPatrolStartTime() {
        return patrolStartTime;
    }

    public String getPid() {
        return pid;
    }

    public int getPowerLight() {
        return powerLight;
    }

    public int getPushFrequency() {
        return pushFrequency;
    }

    public String getQuality() {
        return quality;
    }

    public int getReminderSound() {
        return reminderSound;
    }

    public String getRssi() {
        return rssi;
    }

    public int getSensitivity() {
        return sensitivity;
    }

    public int getSmartMode() {
        return smartMode;
    }

    public int getSmartTrack() {
        return smartTrack;
    }

    public int getSoundLocation() {
        return soundLocation;
    }

    public String getStartTime() {
        return startTime;
    }

    public int getStorageType() {
        return storageType;
    }

    public String getVersion() {
        return version;
    }

    public int getVolume() {
        return volume;
    }

    public void setAdminId(Long adminId) {
        this.adminId = adminId;
    }

    public void setAutoPatrol(int autoPatrol) {
        this.autoPatrol = autoPatrol;
    }

    public void setAvMode(int avMode) {
        this.avMode = avMode;
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setCameraStatus(int cameraStatus) {
        this.cameraStatus = cameraStatus;
    }

    public void setCloudCameraEndTime(String cloudCameraEndTime) {
        this.cloudCameraEndTime = cloudCameraEndTime;
    }

    public void setCloudCameraStartTime(String cloudCameraStartTime) {
        this.cloudCameraStartTime = cloudCameraStartTime;
    }

    /**
     * Accepts null, which clears the stored creation date.
     */
    public void setCreateDate(Long createDate) {
        this.createDate = createDate;
    }

    /**
     * Keeps the given array reference, so later changes the caller makes to that array show up
     * here.
     */
    public void setDetectCycleTime(int[] detectCycleTime) {
        this.detectCycleTime = detectCycleTime;
    }

    public void setDetectEndTime(String detectEndTime) {
        this.detectEndTime = detectEndTime;
    }

    public void setDetectStartTime(String detectStartTime) {
        this.detectStartTime = detectStartTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public void setFreeSpace(int freeSpace) {
        this.freeSpace = freeSpace;
    }

    public void setInfrared(int infrared) {
        this.infrared = infrared;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Assigns the field directly; the parameter ap maps to isAp.
     */
    public void setAp(boolean ap) {
        isAp = ap;
    }

    public void setIsUpdate(int isUpdate) {
        this.isUpdate = isUpdate;
    }

    public void setLampStatus(int lampStatus) {
        this.lampStatus = lampStatus;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }

    public void setNetworkType(int networkType) {
        this.networkType = networkType;
    }

    public void setNightMode(int nightMode) {
        this.nightMode = nightMode;
    }

    public void setNoticeMode(int noticeMode) {
        this.noticeMode = noticeMode;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Keeps the caller's array as is, the same way setDetectCycleTime does.
     */
    public void setPatrolCycleTime(int[] patrolCycleTime) {
        this.patrolCycleTime = patrolCycleTime;
    }

    public void setPatrolEndTime(String patrolEndTime) {
        this.patrolEndTime = patrolEndTime;
    }

    public void setPatrolStartTime(String patrolStartTime) {
        this.patrolStartTime = patrolStartTime;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setPowerLight(int powerLight) {
        this.powerLight = powerLight;
    }

    public void setPushFrequency(int pushFrequency) {
        this.pushFrequency = pushFrequency;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public void setReminderSound(int reminderSound) {
        this.reminderSound = reminderSound;
    }

    public void setRssi(String rssi) {
        this.rssi = rssi;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    public void setSmartMode(int smartMode) {
        this.smartMode = smartMode;
    }

    public void setSmartTrack(int smartTrack) {
        this.smartTrack = smartTrack;
    }

    public void setSoundLocation(int soundLocation) {
        this.soundLocation = soundLocation;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setStorageType(int storageType) {
        this.storageType = storageType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWholeSpace() {
        return wholeSpace;
    }

    public void setWholeSpace(int wholeSpace) {
        this.wholeSpace = wholeSpace;
    }

    public boolean isDefaultPwd() {
        return defaultPwd;
    }

    public void setDefaultPwd(boolean defaultPwd) {
        this.defaultPwd = defaultPwd;
    }

    /**
     * Returns null when the status was never set, so the result should be null-checked before it
     * is unboxed.
     */
    public Boolean getIsCloudSaveStatus() {
        return isCloudSaveStatus;
    }

    /**
     * Passing null puts the status back into its unset state.
     */
    public void setIsCloudSaveStatus(Boolean cloudSaveStatus) {
        isCloudSaveStatus = cloudSaveStatus;
    }

    public String getProductionCode() {
        return productionCode;
    }

    public void setProductionCode(String productionCode) {
        this.productionCode = productionCode;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getUpdateVersion() {
        return updateVersion;
    }

    public void setUpdateVersion(String updateVersion) {
        this.updateVersion = updateVersion;
    }

    public int getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(int videoLength) {
        this.videoLength = videoLength;
    }

    public int getUpdateStatus() {
        return updateStatus;
    }

    public void setUpdateStatus(int updateStatus) {
        this.updateStatus = updateStatus;
    }

    public long getTid() {
        return tid;
    }

    public void setTid(long tid) {
        this.tid = tid;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public int getTimeFormat() {
        return timeFormat;
    }

    public void setTimeFormat(int timeFormat) {
        this.timeFormat = timeFormat;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
