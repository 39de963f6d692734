/*
 * Drives one camera's peer-to-peer session through the IOTC and AV libraries, and also offers
 * static helpers that set up the SDK once per process and search the local network for devices.
 * start hands this object to a SessionStarter on a named thread, and the session state is exposed
 * through setters: sid, pendingSid, avIndex, ready and connected. Every command method stays inert
 * and returns -1 until avIndex is non-negative. Once it is, the method fills a fixed-layout byte
 * buffer and sends it with avSendIOCtrl while holding ioLock, returning the SDK result. Most
 * command methods also store the caller's listener in a field inherited from the base session.
 * stop, pause and closeSession tear the session down in their own orders.
 */
package app.p2p;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import camera.stream.IoCtrlReceiver;
import camera.stream.SessionStarter;
import camera.stream.VideoFrameReceiver;

import com.talleto.p2p.entity.DeviceInfo;
import com.talleto.p2p.entity.ConnectionInfo;
import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_SInfo;
import com.tutk.IOTC.st_SearchDeviceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import app.callback.AngleListener;
import app.callback.ByteStatusListener;
import app.callback.CameraInfoListener;
import app.callback.ChannelListener;
import app.callback.CountListener;
import app.callback.DeviceEntryListener;
import app.callback.DeviceListCallback;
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

import ap.session.AbstractP2pSession;
import ap.session.AbstractVideoStream;

import app.util.ByteUtils;

/**
 * Adds the IOTC/AV transport, threads and command encoding to the abstract session; the listener
 * fields and the sid, channel and connected state it writes come from the base class.
 */
public class P2PLink extends AbstractP2pSession {
    /**
     * Created in the constructor, so it posts to the Looper of whichever thread built this object.
     * The plain Handler constructor throws if that thread has no Looper.
     */
    public EventHandler handler;

    public class EventHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message code 1000 is acted on; its arg1 is passed on with this session's UID.
            // If no connect listener is set, the message is dropped silently.
            if (msg.what == 1000) {
                if (connectListener != null)
                    connectListener.onStringInt(deviceUid, msg.arg1);
            }
        }
    }

    /**
     * Same as calling the constructor directly; it adds no caching or validation.
     */
    public static P2PLink create(String deviceUid, String username, String accessCode, String deviceName) {
        return new P2PLink(deviceUid, username, accessCode, deviceName);
    }

    public P2PLink(String deviceUid, String username, String accessCode, String deviceName) {
        // Built before the fields are copied, so P2PLink must be constructed on a thread that has
        // a Looper, such as the main thread.
        this.handler = new EventHandler();
        this.deviceUid = deviceUid;
        this.username = username;
        this.accessCode = accessCode;
        this.deviceName = deviceName;
    }

    public boolean reconnecting = false;

    public static String TAG = "a";

    /**
     * -1 means no AV channel is open. Every command method tests this before sending, and
     * closeSession resets it to -1.
     */
    public int avIndex = -1;

    /**
     * Serialises avSendIOCtrl calls made by this session's command methods when they run on
     * different threads.
     */
    public ReentrantLock ioLock = new ReentrantLock();
    /**
     * Volatile so that the unsynchronised first check in initSdk sees a value published by another
     * thread.
     */
    public static volatile boolean sdkInitialized;

    public Thread linkThread;

    public Thread downloadThread;
    public boolean downloading;

    public IoCtrlReceiver ioCtrlReceiver;
    public Thread ioCtrlThread;


    /**
     * Double-checked locking makes the SDK set-up run at most once per process. If
     * IOTC_Initialize2 fails, the flag stays false and avInitialize is skipped, so a later call
     * tries again from the start.
     */
    public static void initSdk() {
        if (!sdkInitialized) {
            synchronized (P2PLink.class) {
                if (!sdkInitialized) {
                    int ret = IOTCAPIs.IOTC_Initialize2(0);
                    if (ret != 0) {
                        Log.e(TAG, "IOTCAPIs_Device exit...!!\n");
                        sdkInitialized = false;
                    } else {
                        //支持最大32路同时连接、查看
                        AVAPIs.avInitialize(32);
                        sdkInitialized = true;
                    }
                }
            }
        }
    }


    /**
     * Each call starts a new thread and overwrites linkThread. The SessionStarter receives the
     * value connected holds at this moment, not a live view of the field.
     */
    @Override
    public void start() {
        // 启动连接线程，处理连接逻辑
        linkThread = new Thread(new SessionStarter(this.connected, this), "P2PLinkThread Thread:" + deviceUid);
        linkThread.start();
        Log.i(TAG, "start:" + deviceUid);
    }

    /**
     * Runs in a fixed order. It first closes the session when not connected, which also sets sid
     * to -1. It then aborts any pending connect and exits the AV client for a still-valid sid.
     * Finally it clears ready and stops the io-control receiver.
     */
    @Override
    public void stop() {
        try {
            if (!this.connected) {
                this.closeSession();
            }
            // pendingSid starts at 0, not -1, so this stop call runs for SID 0 unless
            // setPendingSid has stored a negative value.
            if (pendingSid >= 0) {
                IOTCAPIs.IOTC_Connect_Stop_BySID(pendingSid);
            }
            if (sid >= 0) {
                AVAPIs.avClientExit(sid, 0);
            }
            this.ready = false;
            // The receiver is stopped by clearing its running flag and then interrupting its
            // thread. join then blocks the caller until that thread ends.
            if (ioCtrlReceiver != null) {
                ioCtrlReceiver.running = false;
                ioCtrlThread.interrupt();
                ioCtrlThread.join();
            }
        } catch (InterruptedException e) {
            System.out.println(e.getMessage());
        }
    }


    /**
     * Set through setReady; stop clears it.
     */
    public boolean ready;
    /**
     * SID of a connect attempt still in progress; stop hands it to IOTC_Connect_Stop_BySID when it
     * is non-negative.
     */
    public int pendingSid;


    /**
     * Receives the device UID and arg1 whenever the handler gets message code 1000.
     */
    public StringIntListener connectListener;

    /**
     * Blocking LAN search that polls results once a second for up to 5000 ms. With a callback, the
     * first poll that yields any device delivers the list and ends the loop. Without one, the loop
     * runs until the deadline. onStart is called after the search is stopped, whether or not
     * devices were found.
     */
    public static void searchLanDevices(DeviceListCallback callback) {
        List<DeviceInfo> list = new ArrayList<>();
        Log.e(TAG, "mLanSearch start");

        st_SearchDeviceInfo deviceInfoList[];
        String uuid = "";
        String deviceIP = "";
        int nCount[] = new int[1];
        int timeout = 5000;
        // The first argument is the same 5000 ms used for the local deadline; its return code is
        // only logged.
        int nRet = IOTCAPIs.IOTC_Search_Device_Start(timeout, 100);
        Log.e(TAG, "ret:" + nRet);
        boolean searching = true;
        long searchEnd = System.currentTimeMillis() + timeout;
        while (searching && System.currentTimeMillis() < searchEnd) {
            // nCount is an out-parameter holding how many entries the returned array contains for
            // this poll.
            deviceInfoList = IOTCAPIs.IOTC_Search_Device_Result(nCount, 0);
            // A count of zero adds nothing and the loop keeps polling; only a negative count ends
            // the search early.
            if (nCount[0] >= 0) {
                for (int i = 0; i < nCount[0]; i++) {
                    try {
                        // Any exception while decoding one entry is printed and that entry is
                        // skipped; the remaining entries are still read. One example is a
                        // NumberFormatException when a two-byte field is not digits.
                        uuid = new String(deviceInfoList[i].UID, "utf-8");
                        deviceIP = new String(deviceInfoList[i].IP, "utf-8"); //设备IP

                        // These defaults are what gets reported when DeviceName is null or shorter
                        // than 8 bytes, with defend defaulting to 1.
                        String deviceNo = "";
                        int sightNo = 0;
                        int owner = 0;
                        int formality = 0;
                        String num = "";
                        int defend = 1;
                        if (deviceInfoList[i].DeviceName != null) {
                            ByteUtils.dump(deviceInfoList[i].DeviceName);
                            int len = deviceInfoList[i].DeviceName.length;
                            if (len >= 8) {
                                Log.e("hex", ByteUtils.toHexString(deviceInfoList[i].DeviceName, " "));

                                // DeviceName is read as fixed text fields: bytes 0-15 device
                                // number, 16-17 sightNo, 18-19 owner and 20-21 formality. When the
                                // name is longer than 22 bytes, 22-29 hold num and 30-31 hold
                                // defend. Zero padding inside a field stays in the decoded String
                                // as NUL characters.
                                byte[] sNo = new byte[16];
                                System.arraycopy(deviceInfoList[i].DeviceName, 0, sNo, 0, 16);
                                deviceNo = new String(sNo, 0, 16, "utf-8");

                                byte[] osNo = new byte[2];
                                System.arraycopy(deviceInfoList[i].DeviceName, 16, osNo, 0, 2);
                                // Two ASCII digits parse as a decimal number; for example, the
                                // bytes "07" give sightNo 7.
                                sightNo = Integer.parseInt(new String(osNo, 0, 2, "utf-8"));

                                byte[] deviceOwner = new byte[2];
                                System.arraycopy(deviceInfoList[i].DeviceName, 18, deviceOwner, 0, 2);
                                owner = Integer.parseInt(new String(deviceOwner, 0, 2, "utf-8"));

                                byte[] deviceFormality = new byte[2];
                                System.arraycopy(deviceInfoList[i].DeviceName, 20, deviceFormality, 0, 2);
                                formality = Integer.parseInt(new String(deviceFormality, 0, 2, "utf-8"));


                                // Longer names carry num and defend. For names of 22 bytes or
                                // fewer, num stays empty and defend stays 1.
                                if (len > 22) {

                                    byte[] deviceNum = new byte[8];
                                    System.arraycopy(deviceInfoList[i].DeviceName, 22, deviceNum, 0, 8);
                                    num = new String(deviceNum, 0, 8, "utf-8");

                                    byte[] deviceDefend = new byte[2];
                                    System.arraycopy(deviceInfoList[i].DeviceName, 30, deviceDefend, 0, 2);
                                    defend = Integer.parseInt(new String(deviceDefend, 0, 2, "utf-8"));

                                }
                            }
                        }
                        Log.e(TAG, "mLanSearch uuid " + uuid + " ip " + deviceIP + " deviceNo " + deviceNo + " status " + formality + " pid " + num + " nightVision " + defend);
                        // Argument order differs from parse order: formality is passed before
                        // sightNo and owner.
                        list.add(new DeviceInfo(uuid, deviceNo, deviceIP, formality, sightNo, owner, num, defend));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The list keeps growing across polls, but the callback fires once, on the first
                // non-empty poll, which also ends the loop.
                if (callback != null && list.size() > 0) {
                    callback.onDevices(list);
                    searching = false;
                }
            } else {
                Log.e(TAG, "mLanSearch < 0");
                searching = false;
                break;
            }
            // Sleeps one second between polls. An interrupt is printed and swallowed, and polling
            // continues until the deadline.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        IOTCAPIs.IOTC_Search_Device_Stop();
        if (callback != null) {
            callback.onStart();
        }
    }


    /**
     * Only overwrites the stored credentials; deviceName keeps its value.
     */
    @Override
    public void setLoginInfo(String deviceUid, String username, String accessCode) {
        this.deviceUid = deviceUid;
        this.username = username;
        this.accessCode = accessCode;
    }

    /**
     * Does nothing while a download thread exists; stopDownload clears that reference so a later
     * call can start a fresh one. downloading is set before the thread starts.
     */
    @Override
    public void startDownload() {
        if (downloadThread == null) {
            downloading = true;
            downloadThread = new Thread(new VideoFrameReceiver(this), "DownloadVideoThread Thread");
            downloadThread.start();
        }
    }

    @Override
    public String getDeviceName() {
        return this.deviceName;
    }

    @Override
    public String getAccessCode() {
        return this.accessCode;
    }

    @Override
    public int getSid() {
        return this.sid;
    }

    @Override
    public String getDeviceUid() {
        return this.deviceUid;
    }

    @Override
    public String getUsername() {
        return this.username;
    }

    /**
     * With no valid sid, this returns a ConnectionInfo with nothing set. Otherwise it fills the
     * mode and remote IP from IOTC_Session_Check, whose return code is ignored.
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        ConnectionInfo sessionInfo = new ConnectionInfo();
        if (sid >= 0) {
            St_SInfo info = new St_SInfo();
            IOTCAPIs.IOTC_Session_Check(sid, info);
            sessionInfo.setMode(info.Mode);
            sessionInfo.setRemoteIp(ByteUtils.bytesToString(info.RemoteIP));
        }
        return sessionInfo;
    }

    @Override
    public void setChannel(int channel) {
        this.channel = channel;
    }

    @Override
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    @Override
    public void setSid(int sid) {
        this.sid = sid;
    }

    /**
     * Sends an 8-byte payload with the level at byte 4 and zeros elsewhere. The listener is stored
     * only when a channel exists.
     */
    @Override
    public int setIndicatorLight(byte level, LevelListener listener) {
        if (avIndex >= 0) {
            levelListener = listener;
            byte[] ioMsg = new byte[8];
            ioMsg[4] = level;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61468, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Payload layout is mode at bytes 0-3, as encoded by ByteUtils.intToBytes, and quality at byte
     * 4.
     */
    @Override
    public int setVideoQuality(int mode, byte quality, TimeListener listener) {
        if (avIndex >= 0) {
            timeListener = listener;
            byte[] ioMsg = new byte[8];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }
            byte[] modeBytes = ByteUtils.intToBytes(mode);
            System.arraycopy(modeBytes, 0, ioMsg, 0, modeBytes.length);
            ioMsg[4] = quality;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 800, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }


    /**
     * Stops the AV client before closing the IOTC session, resetting each handle to -1.
     * IOTC_Session_Close is called even when sid is already -1.
     */
    public void closeSession() {
        if (this.avIndex >= 0) {
            AVAPIs.avClientStop(this.avIndex);
            this.avIndex = -1;
        }
        IOTCAPIs.IOTC_Session_Close(sid);
        this.sid = -1;
    }


    /**
     * Returns -1 while no AV channel is open.
     */
    public int getAvIndex() {
        return this.avIndex;
    }

    /**
     * Sends a 76-byte payload: SSID bytes from 0, password from 32, connect mode at 64, security
     * type at 65 and reserved at 66. The SSID must fit in 32 bytes, or its tail is overwritten by
     * the password. The password is encoded with the platform default charset and must fit before
     * byte 64. Longer inputs make arraycopy throw before anything is sent.
     */
    @Override
    public int setWifi(byte[] wifiBytes, String password, byte connectMode, byte securityType, byte reserved) {
        if (avIndex >= 0) {
            byte[] ioMsg = new byte[76];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }

            System.arraycopy(wifiBytes, 0, ioMsg, 0, wifiBytes.length);

            byte[] passwordBytes = password.getBytes();
            System.arraycopy(passwordBytes, 0, ioMsg, 32, passwordBytes.length);

            ioMsg[64] = connectMode;
            ioMsg[65] = securityType;
            ioMsg[66] = reserved;

            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 834, ioMsg, 76);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    public int getChannel() {
        return channel;
    }

    /**
     * Sends a zeroed 4-byte request and stores no listener; setWifiListListener sets one
     * separately.
     */
    @Override
    public int getWifiList() {
        if (avIndex >= 0) {
            byte[] ioMsg = new byte[4];
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 832, ioMsg, 4);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    public EventHandler getHandler() {
        return handler;
    }


    public int getPendingSid() {
        return pendingSid;
    }

    /**
     * Payload layout is id at bytes 0-3 and value at bytes 4-7.
     */
    @Override
    public int setVideoLength(int id, int value, ErrorListener listener) {
        if (avIndex >= 0) {
            errorListener = listener;
            byte[] ioMsg = new byte[8];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }
            byte[] idBytes = ByteUtils.intToBytes(id);
            System.arraycopy(idBytes, 0, ioMsg, 0, idBytes.length);
            byte[] valueBytes = ByteUtils.intToBytes(value);
            System.arraycopy(valueBytes, 0, ioMsg, 4, valueBytes.length);
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61472, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Stops the AV channel but leaves avIndex unchanged, then interrupts the link thread and waits
     * for it. start must have run first, because linkThread is dereferenced without a null check.
     */
    @Override
    public void pause() {
        try {
            if (sid >= 0) {
                Log.e("avIndex", String.valueOf(avIndex));
                AVAPIs.avClientStop(avIndex);
            }
            linkThread.interrupt();
            linkThread.join();
        } catch (InterruptedException e) {
            System.out.println(e.getMessage());
        }
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * Byte 0 carries avIndex cut to its low 8 bits; the other seven bytes are zero.
     */
    @Override
    public int formatSdCard(StatusListener listener) {
        if (avIndex >= 0) {
            statusListener = listener;
            byte[] ioMsg = new byte[8];
            for (int i = 0; i < 8; i++) {
                ioMsg[i] = 0;
            }
            ioMsg[0] = (byte) avIndex;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 896, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    public boolean isReady() {
        return ready;
    }


    /**
     * Setting a non-negative value enables every command method in this class.
     */
    public void setAvIndex(int avIndex) {
        this.avIndex = avIndex;
    }

    /**
     * Sends a 14-byte payload. The date bytes from ByteUtils.stringToBytes start at 0 and should
     * fit in 8 bytes. byte6 and byte7 go to bytes 8 and 9, channel to 10 and mode to 11. Each int
     * is cut to its low 8 bits.
     */
    @Override
    public int controlDownload(String createDate, int byte6, int byte7, int channel, int mode, PlaybackListener listener) {
        if (avIndex >= 0) {
            playbackListener = listener;
            byte[] ioMsg = new byte[14];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }
            byte[] createDateBytes = ByteUtils.stringToBytes(createDate, 1);
            System.arraycopy(createDateBytes, 0, ioMsg, 0, createDateBytes.length);

            ioMsg[8] = (byte) byte6;
            ioMsg[9] = (byte) byte7;
            ioMsg[10] = (byte) channel;
            ioMsg[11] = (byte) mode;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61478, ioMsg, 14);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }


    public void setPendingSid(int pendingSid) {
        this.pendingSid = pendingSid;
    }


    @Override
    public void startMedia(AbstractVideoStream videoStream, FrameCallback callback) {

    }

    /**
     * Sends a 16-byte header followed by the raw record IDs. Byte 0 holds key, bytes 4-7 length,
     * bytes 8-11 duration and bytes 12-15 the ID count. For example, three 4-byte IDs give 12 ID
     * bytes, a count of 3 and a 28-byte message.
     */
    @Override
    public int deleteRecords(int key, int length, int duration, byte[] recordIds, CountListener listener) {
        if (avIndex >= 0) {
            countListener = listener;
            byte[] ioMsg = new byte[16 + recordIds.length];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }
            ioMsg[0] = (byte) key;
            byte[] lengthBytes = ByteUtils.intToBytes(length);
            byte[] durationBytes = ByteUtils.intToBytes(duration);

            System.arraycopy(lengthBytes, 0, ioMsg, 4, lengthBytes.length);
            System.arraycopy(durationBytes, 0, ioMsg, 8, durationBytes.length);

            // The count assumes 4 bytes per ID; a length that is not a multiple of 4 is rounded
            // down.
            byte[] sizeBytes = ByteUtils.intToBytes(recordIds.length / 4);

            System.arraycopy(sizeBytes, 0, ioMsg, 12, sizeBytes.length);
            System.arraycopy(recordIds, 0, ioMsg, 16, recordIds.length);
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61476, ioMsg, ioMsg.length);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Sends a zeroed 8-byte request; the listener goes into positionListener.
     */
    @Override
    public int getVideoQuality(PositionListener listener) {
        if (avIndex >= 0) {
            this.positionListener = listener;
            byte[] ioMsg = new byte[8];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 802, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Byte 0 carries avIndex; the listener goes into angleListener.
     */
    @Override
    public int getVideoLength(AngleListener listener) {
        if (avIndex >= 0) {
            this.angleListener = listener;
            byte[] ioMsg = new byte[8];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }

            ioMsg[0] = (byte) avIndex;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61470, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }


    /**
     * Clears the flag first, so isDownloading reports false from here on. It then blocks until the
     * download thread ends and drops the reference so startDownload can start again.
     */
    @Override
    public void stopDownload() {
        downloading = false;
        if (downloadThread != null) {
            try {
                downloadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            downloadThread = null;
        }
    }

    /**
     * Sends a zeroed 8-byte request and stores the number listener.
     */
    @Override
    public int getHour24Format(NumberListener listener) {
        if (avIndex >= 0) {
            numberListener = listener;
            byte[] ioMsg = new byte[8];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }

            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61482, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }


    /**
     * Byte 0 carries avIndex; the rest of the 8 bytes are zero.
     */
    @Override
    public int getCameraInfo(CameraInfoListener listener) {
        if (avIndex >= 0) {
            cameraInfoListener = listener;
            byte[] ioMsg = new byte[8];
            ioMsg[0] = (byte) avIndex;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 816, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Byte 0 carries avIndex and byte 4 carries the mode, cut to 8 bits.
     */
    @Override
    public int setFlipMode(int mode, ByteStatusListener listener) {
        if (avIndex >= 0) {
            byteStatusListener = listener;
            byte[] ioMsg = new byte[8];
            ioMsg[0] = (byte) avIndex;
            ioMsg[4] = (byte) mode;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 880, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }


    /**
     * Frequency fills bytes 0-3; bytes 4-7 stay zero.
     */
    @Override
    public int setPushFrequency(int frequency, SpeedListener listener) {
        if (avIndex >= 0) {
            speedListener = listener;
            byte[] ioMsg = new byte[8];
            byte[] frequencyBytes = ByteUtils.intToBytes(frequency);
            System.arraycopy(frequencyBytes, 0, ioMsg, 0, frequencyBytes.length);
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61498, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Sends an all-zero 8-byte request; the reply listener goes into pairListener.
     */
    @Override
    public int getFlipMode(PairListener listener) {
        if (avIndex >= 0) {
            pairListener = listener;
            byte[] ioMsg = new byte[8];
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 882, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Sends a 20-byte payload: avIndex at 0, type at 4, mode at 8, start time at 12-15 and end
     * time at 16-19. The payload is logged as hex before sending.
     */
    @Override
    public int setNightVision(int type, int mode, int startTime, int endTime, PageListener listener) {
        if (avIndex >= 0) {
            pageListener = listener;
            byte[] ioMsg = new byte[20];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }
            ioMsg[0] = (byte) avIndex;
            ioMsg[4] = (byte) type;
            ioMsg[8] = (byte) mode;

            byte[] startTimeBytes = ByteUtils.intToBytes(startTime);
            byte[] endTimeBytes = ByteUtils.intToBytes(endTime);

            System.arraycopy(startTimeBytes, 0, ioMsg, 12, startTimeBytes.length);
            System.arraycopy(endTimeBytes, 0, ioMsg, 16, endTimeBytes.length);
            Log.e("ioMsg", ByteUtils.toHexString(ioMsg, " "));
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61450, ioMsg, ioMsg.length);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Byte 0 carries avIndex; the listener goes into stepListener.
     */
    @Override
    public int restartDevice(StepListener listener) {
        if (avIndex >= 0) {
            stepListener = listener;
            byte[] ioMsg = new byte[8];
            ioMsg[0] = (byte) avIndex;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61460, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Sends a 24-byte payload: avIndex at 0, command at 4, channel at 8 and the encoded date from
     * 12. Bytes 20 onward depend on progress.
     */
    @Override
    public int controlPlayback(int command, int channel, String createDate, int byte6, int byte7, int progress, SizeListener listener) {
        if (avIndex >= 0) {
            sizeListener = listener;
            byte[] ioMsg = new byte[24];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }

            ioMsg[0] = (byte) avIndex;
            ioMsg[4] = (byte) command;
            ioMsg[8] = (byte) channel;
            byte[] createDateBytes = ByteUtils.stringToBytes(createDate, 1);

            System.arraycopy(createDateBytes, 0, ioMsg, 12, createDateBytes.length);
            // A non-negative progress is written as a 4-byte int at 20-23 and byte6/byte7 are
            // ignored; for example, progress 30 writes 30 there. A negative progress such as -1
            // instead puts byte6 and byte7 at bytes 20 and 21.
            if (progress >= 0) {
                byte[] progressBytes = ByteUtils.intToBytes(progress);
                System.arraycopy(progressBytes, 0, ioMsg, 20, progressBytes.length);
            } else {
                ioMsg[20] = (byte) byte6;
                ioMsg[21] = (byte) byte7;
            }

            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 794, ioMsg, ioMsg.length);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Byte 0 carries avIndex; the listener goes into rectListener.
     */
    @Override
    public int getNightVision(RectListener listener) {
        if (avIndex >= 0) {
            rectListener = listener;
            byte[] ioMsg = new byte[8];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }
            ioMsg[0] = (byte) avIndex;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61452, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Only stores the listener; nothing is sent.
     */
    @Override
    public void setWifiListListener(DeviceEntryListener listener) {
        deviceEntryListener = listener;
    }

    /**
     * Byte 0 carries avIndex; the listener goes into idListener.
     */
    @Override
    public int getIndicatorLight(IdListener listener) {
        if (avIndex >= 0) {
            idListener = listener;
            byte[] ioMsg = new byte[8];
            ioMsg[0] = (byte) avIndex;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61466, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Sends a 90-byte payload: avIndex at 0, sensitivity at 4, start time at 8-11, end time at
     * 12-15, cycleBits at 16 and flag at 17, with data copied from byte 18. data may hold at most
     * 72 bytes. Byte casts keep only the low 8 bits, so a cycleBits of 256 becomes 0.
     */
    @Override
    public int setMotionDetection(int sensitivity, int startTime, int endTime, int cycleBits, int flag, byte[] data, QualityListener listener) {
        if (avIndex >= 0) {
            qualityListener = listener;
            byte[] ioMsg = new byte[90];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }
            ioMsg[0] = (byte) avIndex;
            ioMsg[4] = (byte) sensitivity;

            byte[] startTimeBytes = ByteUtils.intToBytes(startTime);
            byte[] endTimeBytes = ByteUtils.intToBytes(endTime);

            System.arraycopy(startTimeBytes, 0, ioMsg, 8, startTimeBytes.length);
            System.arraycopy(endTimeBytes, 0, ioMsg, 12, endTimeBytes.length);
            ioMsg[16] = (byte) cycleBits;
            ioMsg[17] = (byte) flag;
            System.arraycopy(data, 0, ioMsg, 18, data.length);
            Log.e("send", ByteUtils.toHexString(ioMsg, " "));
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 804, ioMsg, 90);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Sends an all-zero 8-byte request; the listener goes into channelListener.
     */
    @Override
    public int getPushFrequency(ChannelListener listener) {
        if (avIndex >= 0) {
            this.channelListener = listener;
            byte[] ioMsg = new byte[8];
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61496, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Only stores the listener in modeListener; nothing is sent.
     */
    @Override
    public void setPasswordChangeListener(ModeListener listener) {
        this.modeListener = listener;
    }

    /**
     * Sends a 20-byte payload: avIndex at 0, mode at 4, bytes 8-11 left zero, start time at 12-15
     * and end time at 16-19.
     */
    @Override
    public int setRecordMode(int mode, int startTime, int endTime, ResultListener listener) {
        if (avIndex >= 0) {
            this.resultListener = listener;
            byte[] ioMsg = new byte[20];
            for (int i = 0; i < ioMsg.length; i++) {
                ioMsg[i] = 0;
            }
            ioMsg[0] = (byte) avIndex;
            ioMsg[4] = (byte) mode;

            byte[] startTimeBytes = ByteUtils.intToBytes(startTime);
            byte[] endTimeBytes = ByteUtils.intToBytes(endTime);

            System.arraycopy(startTimeBytes, 0, ioMsg, 12, startTimeBytes.length);
            System.arraycopy(endTimeBytes, 0, ioMsg, 16, endTimeBytes.length);

            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 784, ioMsg, ioMsg.length);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Time fills bytes 0-3 and zoneOffset is stored as one signed byte at 4. Offsets must lie in
     * -128..127; for example, -5 is sent as 0xFB.
     */
    @Override
    public int syncTime(int time, int zoneOffset, SelectionListener listener) {
        if (avIndex >= 0) {
            this.selectionListener = listener;
            byte[] ioMsg = new byte[8];
            byte[] timeBytes = ByteUtils.intToBytes(time);
            System.arraycopy(timeBytes, 0, ioMsg, 0, timeBytes.length);
            ioMsg[4] = (byte) zoneOffset;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61480, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Sends a 12-byte payload with start time at 0-3 and end time at 4-7; bytes 8-11 stay zero.
     */
    @Override
    public int queryRecordList(int startTime, int endTime, VideoListListener listener) {
        if (avIndex >= 0) {
            this.videoListListener = listener;
            byte[] ioMsg = new byte[12];
            byte[] startTimeBytes = ByteUtils.intToBytes(startTime);
            byte[] endTimeBytes = ByteUtils.intToBytes(endTime);
            System.arraycopy(startTimeBytes, 0, ioMsg, 0, startTimeBytes.length);
            System.arraycopy(endTimeBytes, 0, ioMsg, 4, endTimeBytes.length);
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61474, ioMsg, 12);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Unlike the other commands, this payload is 5 bytes, with the format at byte 0.
     */
    @Override
    public int setHour24Format(int hourFormat, IndexListener listener) {
        if (avIndex >= 0) {
            this.indexListener = listener;
            byte[] ioMsg = new byte[5];
            ioMsg[0] = (byte) hourFormat;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 61484, ioMsg, 5);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Byte 0 carries avIndex; the listener goes into frameDataListener.
     */
    @Override
    public int getMotionDetection(FrameDataListener listener) {
        if (avIndex >= 0) {
            this.frameDataListener = listener;
            byte[] ioMsg = new byte[8];
            ioMsg[0] = (byte) avIndex;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 806, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

    /**
     * Byte 0 carries avIndex; the listener goes into rangeListener.
     */
    @Override
    public int getRecordMode(RangeListener listener) {
        if (avIndex >= 0) {
            this.rangeListener = listener;
            byte[] ioMsg = new byte[8];
            ioMsg[0] = (byte) avIndex;
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 786, ioMsg, 8);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }


    /**
     * Only stores the listener in volumeListener; nothing is sent.
     */
    @Override
    public void setWifiResultListener(VolumeListener listener) {
        this.volumeListener = listener;
    }

    /**
     * This is the listener the handler calls for message code 1000.
     */
    @Override
    public void setConnectListener(StringIntListener listener) {
        this.connectListener = listener;
    }


    /**
     * Sends a 64-byte payload with the old password from byte 0 and the new one from byte 32, both
     * in the default charset. Each must fit in 32 bytes to stay in its own field; the new one
     * throws past 32. No listener is stored.
     */
    @Override
    public int changePassword(String oldPassword, String newPassword) {
        if (avIndex >= 0) {
            byte[] ioMsg = new byte[64];
            byte[] oldPasswordBytes = oldPassword.getBytes();
            System.arraycopy(oldPasswordBytes, 0, ioMsg, 0, oldPasswordBytes.length);
            byte[] newPasswordBytes = newPassword.getBytes();
            System.arraycopy(newPasswordBytes, 0, ioMsg, 32, newPasswordBytes.length);
            ioLock.lock();
            int ret = AVAPIs.avSendIOCtrl(this.avIndex, 818, ioMsg, 64);
            ioLock.unlock();
            return ret;
        } else {
            return -1;
        }
    }

}
