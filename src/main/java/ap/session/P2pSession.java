/*
 * Contract for a device session: setting login values, starting and stopping, media streaming,
 * playback and download control, and many device setting commands. Most commands return an int and
 * take a listener argument. getWifiList, changePassword and setWifi take no listener, and four
 * setters register listeners outside any single command. getConnectionInfo is the only member that
 * returns an object rather than an int or nothing.
 */
package ap.session;

import com.talleto.p2p.entity.ConnectionInfo;
import com.talleto.p2p.entity.DeviceInfo;

import app.callback.AngleListener;
import app.callback.ByteStatusListener;
import app.callback.ChannelListener;
import app.callback.CameraInfoListener;
import app.callback.CountListener;
import app.callback.DeviceEntryListener;
import app.callback.ErrorListener;
import app.callback.FrameCallback;
import app.callback.FrameDataListener;
import app.callback.IdListener;
import app.callback.IndexListener;
import app.callback.LevelListener;
import app.callback.ModeListener;
import app.callback.NumberListener;
import app.callback.PageListener;
import app.callback.PairListener;
import app.callback.PlaybackListener;
import app.callback.PositionListener;
import app.callback.QualityListener;
import app.callback.RangeListener;
import app.callback.RectListener;
import app.callback.ResultListener;
import app.callback.SelectionListener;
import app.callback.SizeListener;
import app.callback.SpeedListener;
import app.callback.StatusListener;
import app.callback.StepListener;
import app.callback.StringIntListener;
import app.callback.TimeListener;
import app.callback.VideoListListener;
import app.callback.VolumeListener;

public interface P2pSession {
    public abstract int controlDownload(String createDate, int byte6, int byte7, int channel, int mode, PlaybackListener listener);

    public abstract int getWifiList();

    public abstract int changePassword(String oldPassword, String newPassword);

    public abstract int controlPlayback(int command, int channel, String createDate, int byte6, int byte7, int progress, SizeListener listener);

    public abstract int setIndicatorLight(byte level, LevelListener listener);

    /**
     * Takes the same three values that AbstractP2pSession returns from getDeviceUid, getUsername
     * and getAccessCode.
     */
    public abstract void setLoginInfo(String deviceUid, String username, String accessCode);

    public abstract int setWifi(byte[] wifiBytes, String password, byte connectMode, byte securityType, byte reserved);

    public abstract int setMotionDetection(int sensitivity, int startTime, int endTime, int cycleBits, int flag, byte[] data, QualityListener listener);

    public abstract int setNightVision(int type, int mode, int startTime, int endTime, PageListener listener);

    public abstract void setWifiListListener(DeviceEntryListener listener);

    public abstract int setRecordMode(int mode, int startTime, int endTime, ResultListener listener);

    public abstract int getFlipMode(PairListener listener);

    public abstract int getMotionDetection(FrameDataListener listener);

    public abstract int getVideoLength(AngleListener listener);

    public abstract int getVideoQuality(PositionListener listener);

    public abstract void setConnectListener(StringIntListener listener);

    public abstract void setWifiResultListener(VolumeListener listener);

    public abstract int getIndicatorLight(IdListener listener);

    public abstract int setPushFrequency(int frequency, SpeedListener listener);

    public abstract void setPasswordChangeListener(ModeListener listener);

    /**
     * Requires a stream built on AbstractVideoStream rather than any MediaStream, together with a
     * FrameCallback.
     */
    public abstract void startMedia(AbstractVideoStream stream, FrameCallback frameCallback);

    public abstract int getHour24Format(NumberListener listener);

    public abstract int getRecordMode(RangeListener listener);

    public abstract int getNightVision(RectListener listener);

    public abstract int getCameraInfo(CameraInfoListener listener);

    public abstract int syncTime(int time, int zoneOffset, SelectionListener listener);

    public abstract int restartDevice(StepListener listener);

    public abstract int getPushFrequency(ChannelListener listener);

    public abstract int queryRecordList(int startTime, int endTime, VideoListListener listener);

    public abstract int formatSdCard(StatusListener listener);

    public abstract int setFlipMode(int mode, ByteStatusListener listener);

    public abstract int setHour24Format(int hourFormat, IndexListener listener);

    /**
     * Declared without the abstract keyword, unlike its neighbours, but interface methods without
     * a body are abstract either way.
     */
    public void startDownload();

    public abstract void stopDownload();

    public abstract void pause();

    public abstract ConnectionInfo getConnectionInfo();

    public abstract int setVideoLength(int id, int value, ErrorListener listener);

    public abstract int setVideoQuality(int mode, byte quality, TimeListener listener);

    /**
     * The record ids arrive as a raw byte array, with key, length and duration passed separately
     * as ints.
     */
    public abstract int deleteRecords(int key, int length, int duration, byte[] recordIds, CountListener listener);

    public abstract void start();

    public abstract void stop();

}
