/*
 * Wraps one PPCS peer-to-peer session to a device and builds its binary command packets. The
 * static initPpcs sets up the native library once for all instances, and startProbe runs a
 * separate port probe. start() hands the connection to a ConnectWorker thread. Each command method
 * packs a fixed-size byte array, runs it through ByteUtils.encode and writes it to COMMAND_CHANNEL
 * under the shared writeLock. Before sending, it stores the caller's listener in an inherited
 * field. Video, audio and download data run on their own worker threads, and results reach the UI
 * through CommandHandler.
 */
package p2p.session;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.talleto.p2p.entity.ConnectionInfo;
import com.p2p.pppp_api.PPCS_APIs;
import com.p2p.pppp_api.st_PPCS_NetInfo;
import com.p2p.pppp_api.st_PPCS_Session;

import java.util.concurrent.locks.ReentrantLock;

import ap.session.AbstractP2pSession;
import ap.session.AbstractVideoStream;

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
import app.callback.AngleListener;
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

import camera.net.AudioWorker;
import camera.net.ConnectWorker;
import camera.net.DownloadWorker;
import camera.net.PacketReader;
import camera.net.VideoWorker;

import network.NetUtil;
import network.PortProber;
import network.PpcsChannels;

import app.util.ByteUtils;

/**
 * 封装P2P连接类
 */
public class ApDeviceSearcher extends AbstractP2pSession {
    public static final String TAG;

    static {
        TAG = "a";
    }

    public Thread pendingThread = null;
    /**
     * Created in a field initializer with no Looper argument, so it binds to the Looper of the
     * thread that constructs this object. On Android that constructor throws if the thread has no
     * Looper, so instances must be built on a Looper thread such as the main thread.
     */
    public CommandHandler handler = new CommandHandler();
    public int[] errorCodes = {-99, -99, -99};
    public static boolean initialized;     //静态数据，多个对象共享这个变量

    public ApDeviceSearcher(String deviceId, String username, String accessCode, String deviceName) {
        this.deviceUid = deviceId;
        this.username = username;
        this.accessCode = accessCode;
        this.deviceName = deviceName;
    }

    /**
     * Static factory that only forwards its arguments to the constructor. Each call returns a new,
     * unconnected session.
     */
    public static ApDeviceSearcher create (String deviceId, String username, String accessCode, String deviceName) {
        return new ApDeviceSearcher(deviceId, username, accessCode, deviceName);
    }

    /**
     * 初始化 PPCS，只执行一次，失败时允许再次初始化
     */
    public static void initPpcs(String license) {
        // The outer check lets later calls skip the lock once setup has succeeded. The inner check
        // stops a second thread that was waiting on the class lock from initializing again.
        if (!initialized) {
            synchronized (ApDeviceSearcher.class) {
                if (!initialized) {
                    // The flag is raised before the native call. On a non-zero return it is
                    // lowered again below, so the next initPpcs call retries with a fresh license.
                    initialized = true;
                    // The license string is converted with the platform default charset before it
                    // is passed to the native initializer.
                    int ret = PPCS_APIs.PPCS_Initialize(license.getBytes());
                    if (ret != 0) {
                        Log.e(TAG, "PPCS_Initialize exit...!!\n" + ret);
                        initialized = false;
                        return;
                    }
                    initialized = true;
                }
            }
        }
    }

    /**
     * 本地端口在 8081~8099 之间随机选择
     */
    public static void startProbe(DeviceListCallback callback) {
        int targetPort = 8700;
        // Math.random() is in [0,1), so the cast gives 81..99 and the string becomes 8081..8099.
        // For example, 0.5 gives 9.5 + 81 = 90.5, which truncates to 90 and parses as 8090.
        int randomPort = Integer.parseInt("80" + (int) (Math.random() * 19.0 + 81.0));
        final PortProber prober = new PortProber(targetPort, randomPort, callback);
        // The prober is local to this method, so results reach the caller only through the
        // DeviceListCallback passed in.
        prober.probe(5000L);
    }

    /**
     * 设置连接信息
     * @param deviceId: 设备唯一ID
     * @param username
     * @param accessCode
     */
    @Override
    public void setLoginInfo(String deviceId, String username, String accessCode) {
        this.deviceUid = deviceId;
        this.username = username;
        this.accessCode = accessCode;
    }


    /**
     * CGI协议设置设备的告警开关
     */
    @Override
    public int setFlipMode(int mode, ByteStatusListener listener) {
        int ret = -1;
        // Every command method follows the same pattern. With a negative handle it returns -1
        // without building or writing anything. Otherwise it returns PPCS_Write's result
        // unchanged.
        if (handle >= 0) {
            // Each call replaces whatever listener was stored before, so only the most recent
            // caller's listener is kept in that field.
            byteStatusListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = 0x03;
            destBytes[1] = 0x70;
            // The int is narrowed to one byte, so only the low 8 bits are sent. For example, 1
            // becomes 0x01 and 256 becomes 0x00.
            destBytes[6] = (byte)mode;
            byte[] bytes = ByteUtils.encode(destBytes);
            // The shared writeLock serializes writes, so packets sent from different threads
            // cannot interleave on the command channel.
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * CGI协议获取设备的远程配置
     * @param frequency: 推送频率
     * @return
     */
    @Override
    public int setPushFrequency(int frequency, SpeedListener listener) {
        int ret = -1;
        if (handle >= 0) {
            // The SpeedListener goes into the inherited speedListener field.
            speedListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = (byte)0xF0;
            destBytes[1] = 0x3A;
            byte[] frequencyBytes = ByteUtils.intToBytes(frequency);
            System.arraycopy(frequencyBytes, 0, destBytes, 2, frequencyBytes.length);
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * Sends a header-only 11-byte request. The remaining nine bytes are left at zero, and the
     * RectListener is stored in rectListener.
     */
    @Override
    public int getNightVision(RectListener listener) {
        int ret = -1;
        if (handle >= 0) {
            rectListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = (byte) 0xF0;
            destBytes[1] = 0x0C;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * CGI协议设置设备视频帧率和分辨率
     * @param mode: 录像模式
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public int setRecordMode(int mode, int startTime, int endTime, ResultListener listener) {
        int ret = -1;
        if (handle >= 0) {
            resultListener = listener;
            byte[] destBytes = new byte[23];
            destBytes[0] = 0x03;
            destBytes[1] = 0x10;
            // Only the low byte of the session handle fits here. For example, handle 300 (0x12C)
            // is sent as 0x2C, which is 44.
            destBytes[5] = (byte)handle;
            destBytes[9] = (byte)mode;
            byte[] startTimeBytes = ByteUtils.intToBytes(startTime);
            byte[] endTimeBytes = ByteUtils.intToBytes(endTime);
            // startTime is copied starting at offset 14 and endTime starting at offset 18 of the
            // 23-byte buffer. Both are converted through ByteUtils.intToBytes.
            System.arraycopy(startTimeBytes, 0, destBytes, 14, startTimeBytes.length);
            System.arraycopy(endTimeBytes, 0, destBytes, 18, endTimeBytes.length);
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 获取当前的连接方式
     * P2P连接类型: 0 = P2P; 1 = RLY; 2 = LAN
     * @return
     */
    @Override
    public ConnectionInfo getConnectionInfo() {
        ConnectionInfo info = new ConnectionInfo();
        if (handle >= 0) {
            st_PPCS_Session sessionInfo = new st_PPCS_Session();
            // info is filled only when PPCS_Check returns 0. With a negative handle or a non-zero
            // check, a fresh ConnectionInfo is returned with its mode never set here.
            if (PPCS_APIs.PPCS_Check(handle, sessionInfo) == 0) {
                info.setMode(sessionInfo.getMode());
                // 远端IP与 token 同网段时视为局域网连接
                if (sessionInfo.getMode() == 0) {
                    // The token field is compared with the session's remote IP only when it is
                    // non-null. Modes 1 and any other non-zero value are returned as reported.
                    if (token != null && NetUtil.isSameSubnet(token, sessionInfo.getRemoteIP())) {
                        info.setMode(2);
                    }
                }
            }
        }
        return info;
    }

    /**
     * 设置连接状态回调
     * @param listener
     */
    @Override
    public void setPasswordChangeListener(ModeListener listener) {
        this.modeListener = listener;
    }

    /**
     * CGI协议获取设备附近的Wifi列表
     */
    @Override
    public int getFlipMode(PairListener listener) {
        int ret = -1;
        if (handle >= 0) {
            pairListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = 0x03;
            destBytes[1] = 0x72;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * CGI协议获取当前设备存储信息
     * @return
     */
    @Override
    public int getVideoQuality(PositionListener listener) {
        int ret = -1;
        if (handle >= 0) {
            // The PositionListener is stored in positionListener. The 11-byte packet carries only the
            // two header bytes.
            positionListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = 0x03;
            destBytes[1] = 0x22;

            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * CGI协议设置设备指示灯模式
     * @return
     */
    @Override
    public int setHour24Format(int hourFormat, IndexListener listener) {
        int ret = -1;
        if (handle >= 0) {
            indexListener = listener;
            byte[] destBytes = new byte[8];
            destBytes[0] = (byte)0xF0;
            destBytes[1] = 0x2C;
            // Unlike most requests this one is 8 bytes long, with the hour format narrowed to a
            // single byte at offset 2.
            destBytes[2] = (byte) hourFormat;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 设置结果回调，由 handler 通知
     * @param listener
     */
    @Override
    public void setConnectListener(StringIntListener listener) {
        // This is the callback CommandHandler invokes when postResult delivers a message. It stays
        // null, and results are dropped, until this is called.
        this.connectListener = listener;
    }

    /**
     * CGI协议,设置设备远程网络的配置
     * @param oldPassword: 旧密码
     * @param newPassword: 新密码
     * @return
     */
    @Override
    public int changePassword(String oldPassword, String newPassword) {
        int ret = -1;
        if (handle >= 0) {
            byte[] destBytes = new byte[67];
            destBytes[0] = 0x03;
            destBytes[1] = 0x32;

            // getBytes uses the platform default charset. The old password region is offsets
            // 2..33, so one longer than 32 bytes runs into the new password area copied next.
            byte[] oldPasswordBytes = oldPassword.getBytes();
            System.arraycopy(oldPasswordBytes, 0, destBytes, 2, oldPasswordBytes.length);

            byte[] newPasswordBytes = newPassword.getBytes();
            // The new password starts at offset 34 of a 67-byte buffer. More than 33 password bytes
            // make System.arraycopy throw IndexOutOfBoundsException before anything is written.
            System.arraycopy(newPasswordBytes, 0, destBytes, 34, newPasswordBytes.length);

            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }


    /**
     * Holds the running DownloadWorker thread. While it is non-null, startDownload will not
     * start another one.
     */
    public Thread downloadThread;
    /**
     * Set true before the download thread starts and false in stopDownload, before that method
     * joins the thread.
     */
    public boolean downloading;

    /**
     * 开始下载
     */
    @Override
    public void startDownload() {
        // The guard allows only one download thread at a time. A second call is ignored until
        // stopDownload clears downloadThread.
        if (downloadThread == null) {
            downloading = true;
            downloadThread = new Thread(new DownloadWorker(this), "DownloadVideoThread Thread");
            downloadThread.start();
        }
    }

    /**
     * 获取P2P连接密码
     * @return
     */
    @Override
    public String getAccessCode() {
        return accessCode;
    }

    /**
     * 获取设备唯一ID
     * @return
     */
    @Override
    public String  getDeviceUid() {
        return deviceUid;
    }

    /**
     * 获取用户名
     * @return
     */
    @Override
    public String getUsername() {
        return username;
    }

    /**
     * CGI协议设置设备的远程配置，是否开启录像
     * @return
     */
    @Override
    public int setIndicatorLight(byte option, LevelListener listener) {
        int ret = -1;
        if (handle >= 0) {
            levelListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = (byte) 0xF0;
            destBytes[1] = 0x1C;
            // The option byte goes at offset 9. Bytes 2..8 and 10 of the 11-byte packet stay zero.
            destBytes[9] = option;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * Returns the raw session handle. Command methods treat any negative value as no usable
     * session.
     */
    public int getHandle() {
        return handle;
    }

    /**
     * CGI协议设置设备的远程配置，是否开启音频
     * @return
     */
    @Override
    public int setVideoQuality(int mode, byte quality, TimeListener listener) {
        int ret = -1;
        if (handle >= 0) {
            timeListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = 0x03;
            destBytes[1] = 0x20;
            // The quality is placed at offset 6. The mode argument is not written into this
            // packet.
            destBytes[6] = quality;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 发送设备的参数配置
     * @param wifiBytes: wifi的ssid
     * @param password: wifi信息密码
     * @param connectMode: 模式
     * @param securityType: 加密方式
     * @param reserved
     * @return
     */
    @Override
    public int setWifi(byte[] wifiBytes, String password, byte connectMode, byte securityType, byte reserved) {
        int ret = -1;
        if (handle >= 0) {
            byte[] destBytes = new byte[79];
            destBytes[0] = 0x03;
            destBytes[1] = 0x42;

            // The SSID bytes fill from offset 2 up to the password slot at 34, so at most 32 bytes
            // fit without overlapping it.
            System.arraycopy(wifiBytes, 0, destBytes, 2, wifiBytes.length);

            byte[] passwordBytes = password.getBytes();
            System.arraycopy(passwordBytes, 0, destBytes, 34, passwordBytes.length);

            destBytes[66] = connectMode;

            destBytes[67] = securityType;

            // The reserved byte goes at offset 68. Offsets 69..78 of the 79-byte packet remain
            // zero.
            destBytes[68] = reserved;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * 获取设备当前版本号
     * @return
     */
    @Override
    public int getWifiList() {
        int ret = -1;
        if (handle >= 0) {
            // This is a header-only request in an 8-byte buffer, and no listener is recorded for
            // it.
            byte[] destBytes = new byte[8];
            destBytes[0] = 0x03;
            destBytes[1] = 0x40;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 发送登录信息：用户名与连接密码
     * @return
     */
    public int sendLoginCommand() {
        // This has the same handle guard as the other commands but uses a 51-byte packet. Both
        // strings come from getUsername and getAccessCode, so a null value throws
        // NullPointerException.
        int ret = -1;
        if (handle >= 0) {
            byte[] data = new byte[51];
            data[0] = (byte) 0xF1;
            data[1] = 0x00;

            // The username slot is offsets 2..17, giving 16 bytes before the access code begins at
            // 18.
            byte[] destBytes = getUsername().getBytes();
            System.arraycopy(destBytes, 0, data, 2, destBytes.length);

            // The access code may occupy offsets 18..50, which is 33 bytes. A longer one makes
            // arraycopy throw.
            byte[] srcBytes = getAccessCode().getBytes();
            System.arraycopy(srcBytes, 0, data, 18, srcBytes.length);

            byte[] bytes = ByteUtils.encode(data);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    @Override
    public int restartDevice(StepListener listener) {
        int ret = -1;
        if (handle >= 0) {
            stepListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = (byte) 0xF0;
            destBytes[1] = 0x14;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    @Override
    public int setVideoLength(int id, int value, ErrorListener listener) {
        int ret = -1;
        if (handle >= 0) {
            // The ErrorListener is kept in errorListener. The id is narrowed to a byte at offset
            // 5, and value is copied from offset 6 onward.
            errorListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = (byte) 0xF0;
            destBytes[1] = 0x20;
            destBytes[5] = (byte) id;
            byte[] bytes = ByteUtils.intToBytes(value);
            System.arraycopy(bytes, 0, destBytes, 6, bytes.length);
            bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 输出网络检测日志
     */
    public void logNetworkInfo() {
        // PPCS_NetworkDetect fills the struct in place. Each flag below is printed as YES only
        // when it equals 1.
        st_PPCS_NetInfo netInfo = new st_PPCS_NetInfo();
        PPCS_APIs.PPCS_NetworkDetect(netInfo, 0);
        String out = String.format("Internet Reachable      : %s\n", (netInfo.getbFlagInternet() == 1)? "YES": "NO");
        Log.i(TAG, out);
        out = String.format("P2P Server IP resolved : %s\n", (netInfo.getbFlagHostResolved()==1)? "YES" : "NO");
        Log.i(TAG, out);
        out = String.format("P2P Server Hello Ack    : %s\n", (netInfo.getbFlagServerHello()==1)?  "YES" : "NO");
        Log.i(TAG, out);
        int natType = netInfo.getNAT_Type();
        // 其他类型时沿用上一条日志内容
        switch (natType) {
            case 0:
                out = "Local NAT Type            : Unknow";
                break;
            case 1:
                out = "Local NAT Type  : IP-Restricted Cone";
                break;
            case 2:
                out = "Local NAT Type  : Port-Restricted Cone";
                break;
            case 3:
                out = "Local NAT Type            : Symmetric";
                break;
        }
        Log.i(TAG, out);
        Log.i(TAG, "My Wan   IP :"+netInfo.getMyWanIP()+"\n");
        Log.i(TAG, "My Lan   IP :"+netInfo.getMyLanIP()+"\n");
    }

    /**
     * 停止数据工作线程
     */
    @Override
    public void pause() {
        // Run flags on the shared PpcsClient are cleared first, because the join below blocks
        // until the video thread ends.
        if (client != null) {
            client.setVideoRunning(false);
            client.setAudioRunning(false);
            client.setAudioOutputRunning(false);
        }

        if (videoThread != null) {
            try {
                // join waits without a timeout. An interrupt on the calling thread is printed, and
                // the reference is then cleared anyway.
                videoThread.join();
            } catch (InterruptedException e) {
                System.out.println(e.getMessage());
            }
            videoThread = null;
        }
        if (audioThread != null) {
            // The audio thread is only interrupted, not joined, so it may still be running when
            // this method returns.
            audioThread.interrupt();
            audioThread = null;
        }
    }

    /**
     * 将结果回调到 Handler 所在线程
     */
    public class CommandHandler extends Handler {
        /**
         * Runs on the Looper thread the handler is bound to. Only messages whose what is 1000, the
         * code postResult uses, reach connectListener.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                if (connectListener != null) {
                    connectListener.onStringInt(deviceUid, msg.arg1);
                }
            }
        }
    }

    /**
     * 通过 handler 发送结果
     */
    public void postResult(int result) {
        // Message.obtain reuses a pooled Message instead of allocating a new one each time.
        Message msg = Message.obtain();
        msg.what = 1000;
        msg.arg1 = result;
        // This can be called from any thread, for example a worker. The callback then runs later
        // on the handler's Looper thread, with this session's deviceUid.
        handler.sendMessage(msg);
    }

    /**
     * @param listener
     * @return
     */
    @Override
    public int formatSdCard(StatusListener listener) {
        int ret = -1;
        if (handle >= 0) {
            // The StatusListener is stored in statusListener before the 8-byte header-only request
            // is sent.
            statusListener = listener;
            byte[] destBytes = new byte[8];
            destBytes[0] = 0x03;
            destBytes[1] = (byte) 0x80;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * @param listener
     * @return
     */
    @Override
    public int getRecordMode(RangeListener listener) {
        int ret = -1;
        if (handle >= 0) {
            // The RangeListener goes into rangeListener. The 11-byte packet carries only its two
            // header bytes.
            rangeListener = listener;
            byte data[] = new byte[11];
            data[0] = 0x03;
            data[1] = 0x12;
            byte[] bytes = ByteUtils.encode(data);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }


    /**
     * @return
     */
    @Override
    public int getCameraInfo(CameraInfoListener listener) {
        int ret = -1;
        if (handle >= 0) {
            // The CameraInfoListener is kept in cameraInfoListener, replacing any earlier one.
            cameraInfoListener = listener;
            byte data[] = new byte[11];
            data[0] = 0x03;
            data[1] = 0x30;

            byte[] bytes = ByteUtils.encode(data);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * @param listener
     * @return
     */
    @Override
    public int controlDownload(String startTime, int byte6, int byte7, int channel, int mode, PlaybackListener listener) {
        int ret = -1;
        if (handle >= 0) {
            playbackListener = listener;
            byte[] destBytes = new byte[17];
            destBytes[0] = (byte) 0xF0;
            destBytes[1] = 0x26;
            // The start time is converted by ByteUtils.stringToBytes with argument 2 and copied
            // starting at offset 2. The four int arguments follow as single bytes at offsets
            // 10..13.
            byte[] result = ByteUtils.stringToBytes(startTime,2);
            System.arraycopy(result, 0, destBytes, 2, result.length);
            // Logs the converted time bytes as space-separated text under the tag resBytes before
            // the packet is encoded.
            Log.e("resBytes",ByteUtils.toHexString(result," "));
            destBytes[10] = (byte) byte6;
            destBytes[11] = (byte) byte7;
            destBytes[12] = (byte) channel;
            destBytes[13] = (byte) mode;

            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 设置回调
     * @param listener
     */
    @Override
    public void setWifiListListener(DeviceEntryListener listener) {
        deviceEntryListener = listener;
    }

    /**
     * 开启音视频流工作线程
     * @param stream : P2P连接获取数据的对象
     * @see VideoWorker
     * @see AudioWorker
     * @param frameCallback
     */
    @Override
    public void startMedia(AbstractVideoStream stream, FrameCallback frameCallback) {
        // Streams start only when no video thread exists. Because pause clears videoThread,
        // a start after a stop is accepted again.
        if (videoThread == null) {
            // The stream object must be a PpcsClient. Any other AbstractVideoStream subtype makes
            // this cast throw ClassCastException.
            client = (PpcsClient) stream;

            // The running flags are set before each thread starts, so the workers see them as true
            // from their first iteration.
            client.setVideoRunning(true);

            videoThread = new Thread(new VideoWorker(client, PpcsChannels.VIDEO_CHANNEL), "VideoDataWOrk Thread");
            videoThread.start();

            client.setAudioRunning(true);
            client.setAudioOutputRunning(true);
            // Only the audio worker receives the FrameCallback. The video worker gets just the
            // client and the video channel id.
            audioThread = new Thread(new AudioWorker(client, PpcsChannels.AUDIO_CHANNEL, frameCallback), "音频接受线程");
            audioThread.start();
        }
    }

    /**
     * @param channel :
     * @param x
     * @param y
     * @param recordIds :
     * @return
     */
    @Override
    public int deleteRecords(int channel, int x, int y, byte[] recordIds, CountListener listener) {
        int ret = -1;
        if (handle >= 0) {
            countListener = listener;
            // The buffer is 19 bytes plus the record ids, copied at offset 18, leaving the
            // final byte zero.
            byte[] destBytes = new byte[19 + recordIds.length];
            destBytes[0] = (byte) 0xF0;
            destBytes[1] = 0x24;
            destBytes[2] = (byte) channel;
            byte[] srcBytes = ByteUtils.intToBytes(x);
            byte[] yBytes = ByteUtils.intToBytes(y);
            System.arraycopy(srcBytes, 0, destBytes, 6, srcBytes.length);
            System.arraycopy(yBytes, 0, destBytes, 10, yBytes.length);
            // This is the number of 4-byte record ids, truncated. For example, 40 bytes gives 10
            // and 42 bytes also gives 10.
            srcBytes = ByteUtils.intToBytes(recordIds.length / 4);
            System.arraycopy(srcBytes, 0, destBytes, 14, srcBytes.length);
            System.arraycopy(recordIds, 0, destBytes, 18, recordIds.length);
            srcBytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, srcBytes, srcBytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * @param listener
     * @return
     */
    @Override
    public int getVideoLength(AngleListener listener) {
        int ret = -1;
        if (handle >= 0) {
            angleListener = listener;
            byte[] data = new byte[11];
            data[0] = (byte) 0xf0;
            data[1] = 0x1e;
            byte[] bytes = ByteUtils.encode(data);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 停止下载
     */
    @Override
    public void stopDownload() {
        // The flag is cleared before joining, so the download worker can observe it and end.
        downloading = false;
        if (downloadThread != null) {
            try {
                downloadThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Clearing the reference lets startDownload create a fresh thread next time.
            downloadThread = null;
        }
    }

    /**
     * @return
     */
    @Override
    public int getHour24Format(NumberListener listener) {
        int ret = -1;
        if (handle >= 0) {
            numberListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = (byte) 0xF0;
            destBytes[1] = 0x2A;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 发送 F022 命令
     * @param startTime
     * @param endTime
     * @return
     */
    @Override
    public int queryRecordList(int startTime, int endTime, VideoListListener listener) {
        int ret = -1;
        if (handle >= 0) {
            videoListListener = listener;
            byte[] destBytes = new byte[15];
            destBytes[0] = (byte) 0xF0;
            destBytes[1] = 0x22;
            // The start time goes from offset 2 and the end time from offset 6 of a 15-byte buffer.
            byte[] srcBytes = ByteUtils.intToBytes(startTime);
            byte[] endTimeBytes = ByteUtils.intToBytes(endTime);
            System.arraycopy(srcBytes, 0, destBytes, 2, srcBytes.length);
            System.arraycopy(endTimeBytes, 0, destBytes, 6, endTimeBytes.length);
            srcBytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, srcBytes, srcBytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 发送拍摄照片的命令
     * @return
     */
    @Override
    public int getPushFrequency(ChannelListener listener) {
        int ret = -1;
        if (handle >= 0) {
            // The ChannelListener is stored in channelListener. The request itself carries only its
            // two header bytes.
            channelListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = (byte) 0xF0;
            destBytes[1] = 0x38;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    public Thread connectThread;
    public Thread videoThread = null;
    /**
     * This is the PpcsClient shared with the video and audio workers. Its run flags are what
     * startMedia and pause toggle.
     */
    public PpcsClient client;
    public Thread audioThread = null;
    public Thread reconnectThread;
    /**
     * Only its running flag is touched here. stop() sets it false, and stop() skips it when it is
     * null.
     */
    public PacketReader packetReader;
    /**
     * This single lock is shared by every command write on this session. The one-argument
     * constructor creates a non-fair lock.
     */
    public ReentrantLock writeLock = new ReentrantLock();
    public StringIntListener connectListener;
    public int handle = -1;        // PPCS 会话句柄

    /**
     * 开始连接
     */
    @Override
    public void start() {
        // Every call creates and starts a new ConnectWorker thread named after the device UID.
        // Nothing here prevents two connection threads from running for one session.
        connectThread = new Thread(new ConnectWorker(deviceUid, accessCode, this), "p2pThread Thread:" + deviceUid);
        connectThread.start();
    }


    /**
     * 停止连接
     */
    @Override
    public void stop() {
        long startTime = System.currentTimeMillis();
        if (handle >= 0) {
            // The session is force-closed only for a non-negative handle, which is then dropped.
            PPCS_APIs.PPCS_ForceClose(handle);
            handle = -1;
        }
        if(packetReader!=null){
            packetReader.running = false;
        }
        // Elapsed milliseconds are divided by 1000 as a float. For example, 250 ms is logged as
        // 0.25s.
        float time = (float) (System.currentTimeMillis() - startTime) / 1000;
        Log.e(TAG, "执行时间：" + time + "s");
    }

    /**
     * @param listener
     * @return
     */
    @Override
    public int syncTime(int time, int zoneOffset, SelectionListener listener) {
        int ret = -1;
        if (handle >= 0) {
            selectionListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = (byte) 0xF0;
            destBytes[1] = 0x28;
            // The time is copied from offset 2 and the zone offset is narrowed to a byte at
            // offset 6 of the 11-byte packet.
            byte[] bytes = ByteUtils.intToBytes(time);
            System.arraycopy(bytes, 0, destBytes, 2, bytes.length);
            destBytes[6] = (byte) zoneOffset;
            bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 设置回调
     * @param listener
     */
    @Override
    public void setWifiResultListener(VolumeListener listener) {
        volumeListener = listener;
    }

    /**
     * @param listener
     * @return
     */
    @Override
    public int getIndicatorLight(IdListener listener) {
        int ret = -1;
        if (handle >= 0) {
            // The IdListener is stored in idListener before the header-only request is written.
            idListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = (byte) 0xf0;
            destBytes[1] = 0x1a;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    @Override
    public int getMotionDetection(FrameDataListener listener) {
        int ret = -1;
        if (handle >= 0) {
            // The FrameDataListener goes into frameDataListener. This request uses the 0x03 header
            // family, unlike the similar 0xF0 requests.
            frameDataListener = listener;
            byte[] destBytes = new byte[11];
            destBytes[0] = 0x03;
            destBytes[1] = 0x26;
            byte[] bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 查询录像列表
     * progress 不小于 0 时写入进度，否则写入 byte6、byte7
     * @return
     */
    @Override
    public int controlPlayback(int command, int channel, String startTime, int byte6, int byte7, int progress, SizeListener listener) {
        int ret = -1;
        if (handle >= 0) {
            sizeListener = listener;
            byte data[] = new byte[27];
            data[0] = 0x03;
            data[1] = 0x1a;
            // As in the other 0x03 requests with a handle slot, only the low byte of the handle is
            // placed at offset 5.
            data[5] = (byte) handle;
            data[9] = (byte) command;
            data[13] = (byte) channel;
            byte[] result = ByteUtils.stringToBytes(startTime,2);
            Log.e("resBytes",ByteUtils.toHexString(result," "));
            System.arraycopy(result, 0, data, 14, result.length);
            // A non-negative progress is copied from offset 22. Otherwise byte6 and byte7 take
            // offsets 22 and 23. For example, progress -1 with 14 and 30 sends bytes 14 and 30
            // there.
            if (progress >= 0) {
                byte[] tmp = ByteUtils.intToBytes(progress);
                System.arraycopy(tmp, 0, data, 22, tmp.length);
            } else {
                data[22] = (byte) byte6;
                data[23] = (byte) byte7;
            }

            byte[] bytes = ByteUtils.encode(data);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 视频流控制命令
     * @param type
     * @param mode
     * @param startTime
     * @param endTime
     */
    @Override
    public int setNightVision(int type, int mode, int startTime, int endTime, PageListener listener) {
        int ret = -1;
        if (handle >= 0) {
            pageListener = listener;
            byte data[] = new byte[23];
            data[0] = (byte) 0xf0;
            data[1] = 0x0a;
            // This uses the same layout as setRecordMode: handle byte at 5, type at 9, mode
            // at 13, startTime from 14 and endTime from 18.
            data[5] = (byte) handle;
            data[9] = (byte) type;
            data[13] = (byte) mode;
            byte[] tmp = ByteUtils.intToBytes(startTime);
            byte[] endTimeBytes = ByteUtils.intToBytes(endTime);
            System.arraycopy(tmp, 0, data, 14, tmp.length);
            System.arraycopy(endTimeBytes, 0, data, 18, endTimeBytes.length);
            byte[] bytes = ByteUtils.encode(data);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

    /**
     * 发送回放控制命令
     * @param sensitivity
     * @param startTime
     * @param endTime
     * @param data
     * @param listener
     * @return
     */
    @Override
    public int setMotionDetection(int sensitivity, int startTime, int endTime, int cycleBits, int flag, byte[] data, QualityListener listener) {
        int ret = -1;
        if (handle >= 0) {
            qualityListener = listener;
            byte[] destBytes = new byte[93];
            destBytes[0] = 0x03;
            destBytes[1] = 0x24;

            destBytes[5] = (byte) handle;
            destBytes[9] = (byte) sensitivity;
            byte[] bytes = ByteUtils.intToBytes(startTime);
            byte[] endTimeBytes = ByteUtils.intToBytes(endTime);
            // The start time is copied from offset 10 and the end time from offset 14.
            System.arraycopy(bytes, 0, destBytes, 10, bytes.length);
            System.arraycopy(endTimeBytes, 0, destBytes, 14, endTimeBytes.length);
            // The cycle bits and the flag follow the end time at offsets 18 and 19.
            destBytes[18] = (byte) cycleBits;
            destBytes[19] = (byte) flag;

            // The data fills from offset 20 of the 93-byte buffer. More than 73 bytes makes
            // arraycopy throw.
            System.arraycopy(data, 0, destBytes, 20, data.length);

            bytes = ByteUtils.encode(destBytes);
            writeLock.lock();
            ret = PPCS_APIs.PPCS_Write(handle, PpcsChannels.COMMAND_CHANNEL, bytes, bytes.length);
            writeLock.unlock();
        }
        return ret;
    }

}
