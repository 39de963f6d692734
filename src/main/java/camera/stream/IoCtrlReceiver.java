/*
 * Runs a receive loop on its own thread that pulls control messages from the AV channel of the
 * shared P2PLink. It decodes each payload from a fixed 1024-byte buffer according to its message
 * type. It passes the decoded values to the listener field on that link which matches the type.
 * Listener fields are read again for every message, so they can be set or cleared on the link
 * while the loop runs; most types are dropped when their listener is null. The loop ends when
 * running is cleared, the thread is interrupted, or the session is reported closed, timed out or
 * invalid.
 */
package camera.stream;

import android.util.Log;

import com.talleto.p2p.entity.CameraInfo;
import com.talleto.p2p.entity.VideoInfo;
import com.talleto.p2p.entity.WifiInfo;
import com.tutk.IOTC.AVAPIs;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import app.p2p.P2PLink;

import app.util.ByteUtils;

/**
 * 接收IOTYPE命令
 */
public class IoCtrlReceiver implements Runnable {

    /**
     * Loop flag, set true by the constructor. Clearing it from another thread stops the loop once
     * the current receive call returns, and that call waits at most its 100 timeout.
     */
    public boolean running;
    /**
     * Tag for this class's own log lines. It is public and static, so one assignment changes it
     * for every receiver.
     */
    public static String LOG_TAG = "c";
    /**
     * Link that supplies the AV channel index and device UID and holds every listener used below.
     * The receiver calls its getters and listeners but never assigns its fields.
     */
    public P2PLink connection;

    /**
     * Starts armed: running is already true, so run() loops as soon as a thread executes it.
     */
    public IoCtrlReceiver(P2PLink connection) {
        this.connection = connection;
        running = true;
    }

    /**
     * Blocks the calling thread until a stop condition is met. Every listener callback therefore
     * runs on this receive thread, one message at a time, in arrival order.
     */
    @Override
    public void run() {
        // One-slot out-parameter that avRecvIOCtrl fills with the type of the message it writes
        // into buf.
        int[] ioType = new int[1];
        // One payload buffer reused for every message. Its length is the size limit passed to
        // avRecvIOCtrl and the bound that the two list cases clamp their entry counts to.
        byte[] buf = new byte[1024];
        // Collects video entries across successive 61475 pages. It is declared outside the loop so
        // pages accumulate, is created on the first page, and is set back to null once a page
        // flagged as last has been delivered.
        Vector<VideoInfo> videoList = null;
        while (!Thread.currentThread().isInterrupted() && running) {
            //接收IOCtrl指令
            int ioCtrlresult = AVAPIs.avRecvIOCtrl(connection.getAvIndex(), ioType, buf, buf.length, 100);
            // Only these three results, which mean the session is gone, end the loop. Any other
            // negative result just goes round again, so the running flag and the interrupt state
            // are checked again.
            if (ioCtrlresult == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE || ioCtrlresult == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT || ioCtrlresult == AVAPIs.AV_ER_INVALID_SID) {
                break;
            }

            // A non-negative result means buf and ioType hold a new message. Single bytes such as
            // buf[0] are passed on as signed Java bytes, so a payload byte 0xC8 arrives as -56.
            if (ioCtrlresult >= 0) {
                Log.e("命令字", "ioType =" + ioType[0]);
                // Each case reads its own fixed layout, and each ends in break so no layout falls
                // through to the next. Four-byte fields go through ByteUtils.bytesToInt, so their
                // byte order is whatever that helper uses.
                switch (ioType[0]) {
                    // Bytes 0-3 as one int, passed to resultListener.
                    case 785:
                        if (connection.resultListener != null) {
                            byte[] resultBytes = new byte[4];
                            System.arraycopy(buf, 0, resultBytes, 0, 4);
                            int result = ByteUtils.bytesToInt(resultBytes);
                            connection.resultListener.onResult(result);
                        }
                        break;

                    // Byte 4 is passed as it is, and bytes 12-15 and 16-19 become the start and
                    // end ints. Bytes 0-3 and 5-11 are not read.
                    case 787:
                        if (connection.rangeListener != null) {
                            byte[] rangeStart = new byte[4];
                            byte[] rangeEnd = new byte[4];
                            System.arraycopy(buf, 12, rangeStart, 0, 4);
                            int start = ByteUtils.bytesToInt(rangeStart);
                            System.arraycopy(buf, 16, rangeEnd, 0, 4);
                            int end = ByteUtils.bytesToInt(rangeEnd);
                            connection.rangeListener.onRange(buf[4], start, end);
                        }
                        break;

                    // Two ints, from bytes 0-3 and 4-7. The same 4-byte scratch array is refilled
                    // for the second value, which works because the first has already been
                    // converted.
                    case 795:
                        if (connection.sizeListener != null) {
                            byte[] intBytes = new byte[4];
                            System.arraycopy(buf, 0, intBytes, 0, 4);
                            int state = ByteUtils.bytesToInt(intBytes);
                            System.arraycopy(buf, 4, intBytes, 0, 4);
                            int type = ByteUtils.bytesToInt(intBytes);
                            connection.sizeListener.onSize(state, type);
                        }
                        break;

                    // Only byte 0 is used.
                    case 801:
                        if (connection.timeListener != null) {
                            connection.timeListener.onTime(buf[0]);
                        }
                        break;

                    case 803:
                        if (connection.positionListener != null) {
                            byte[] position = new byte[4];
                            // Byte 0 is passed first, then an int taken from bytes 1-4, directly
                            // after that byte rather than at offset 4.
                            System.arraycopy(buf, 1, position, 0, 4);
                            connection.positionListener.onPosition(buf[0], ByteUtils.bytesToInt(position));
                        }
                        break;

                    case 805:
                        if (connection.qualityListener != null) {
                            connection.qualityListener.onQuality(buf[0]);
                        }
                        break;

                    // Layout: byte 4, ints at 8-11 and 12-15, bytes 16 and 17, then a 64-byte
                    // block from offset 18 to 81. The block is handed over as a raw copy with no
                    // string conversion.
                    case 807:
                        if (connection.frameDataListener != null) {
                            byte chnNo = buf[4];
                            byte autoRecordSwitch = buf[16];
                            byte autoRecordDate = buf[17];
                            byte[] sdBeginBytes = new byte[4];
                            byte[] sdEndBytes = new byte[4];
                            byte[] wifiIp = new byte[64];
                            System.arraycopy(buf, 8, sdBeginBytes, 0, 4);
                            System.arraycopy(buf, 12, sdEndBytes, 0, 4);
                            System.arraycopy(buf, 18, wifiIp, 0, 64);
                            connection.frameDataListener.onFrame(chnNo, ByteUtils.bytesToInt(sdBeginBytes), ByteUtils.bytesToInt(sdEndBytes), autoRecordSwitch, autoRecordDate, wifiIp);
                        }
                        break;

                    // Fills one CameraInfo from a fixed layout: 16-byte strings at 0 and 16,
                    // version at 32, ints at 40 and 44, a byte at 48, then 52-55, 56-59 and 60-67,
                    // and a 16-byte string at 88. Bytes 34-39, 49-51 and 68-87 are not read.
                    case 817:
                        if (connection.cameraInfoListener != null) {
                            CameraInfo cameraInfo = new CameraInfo();
                            byte[] modelBytes = new byte[16];
                            System.arraycopy(buf, 0, modelBytes, 0, 16);
                            cameraInfo.setModel(ByteUtils.bytesToString(modelBytes));
                            byte[] vendorBytes = new byte[16];
                            System.arraycopy(buf, 16, vendorBytes, 0, 16);
                            cameraInfo.setVendor(ByteUtils.bytesToString(vendorBytes));
                            byte[] versionBytes = new byte[4];
                            System.arraycopy(buf, 32, versionBytes, 0, 4);
                            //设备版本
                            String version = ByteUtils.toVersionString(new byte[]{versionBytes[1],
                                    versionBytes[0]});
                            // Only bytes 32 and 33 feed the version, in swapped order (33 first).
                            // The last character of the resulting string is then cut off before it
                            // is stored.
                            version = version.substring(0,
                                    version.length() - 1);
                            cameraInfo.setVersion(version);
                            byte[] total = new byte[4];
                            System.arraycopy(buf, 40, total, 0, 4);
                            cameraInfo.setTotal(ByteUtils.bytesToInt(total));
                            byte[] free = new byte[4];
                            System.arraycopy(buf, 44, free, 0, 4);
                            cameraInfo.setFree(ByteUtils.bytesToInt(free));
                            cameraInfo.setFormat(buf[48]);
                            // The UID comes from the link, not from the payload.
                            cameraInfo.setUid(connection.getDeviceUid());
                            byte[] pidBytes = new byte[4];
                            System.arraycopy(buf, 52, pidBytes, 0, 4);
                            // The four bytes are reversed before hex encoding, so payload bytes 01
                            // 02 03 04 give the hex of 04 03 02 01.
                            cameraInfo.setPid(ByteUtils.bytesToHex(ByteUtils.reverseBytes(pidBytes)));
                            byte[] compileTimeBytes = new byte[4];
                            System.arraycopy(buf, 56, compileTimeBytes, 0, 4);
                            //获取时间
                            String compileTime = ByteUtils.toCompileTime(compileTimeBytes);
                            cameraInfo.setCompileTime(compileTime);
                            byte[] deviceNoBytes = new byte[8];
                            System.arraycopy(buf, 60, deviceNoBytes, 0, 8);
                            // The 8 bytes at 60-67 are hex-encoded in payload order and
                            // lower-cased.
                            String deviceNo = ByteUtils.bytesToHex(deviceNoBytes).toLowerCase();
                            cameraInfo.setDeviceNo(deviceNo);
                            //获取IP
                            byte[] ipBytes = new byte[16];
                            System.arraycopy(buf, 88, ipBytes, 0, 16);
                            String ip = ByteUtils.bytesToString(ipBytes);
                            cameraInfo.setLocalIp(ip);
                            // Called only after every field is set, so the listener never receives
                            // a partly filled CameraInfo.
                            connection.cameraInfoListener.onCameraInfo(cameraInfo);
                        }
                        break;

                    // Same int-at-offset-0 layout as the result reply, delivered to modeListener.
                    case 819:
                        if (connection.modeListener != null) {
                            byte[] resultBytes = new byte[4];
                            System.arraycopy(buf, 0, resultBytes, 0, 4);
                            int mode = ByteUtils.bytesToInt(resultBytes);
                            connection.modeListener.onMode(mode);
                        }
                        break;

                    case 833:
                        Log.e("ttt", "返回wifi的信息");
                        // The list is parsed even when no listener is set. Bytes 0-3 give the
                        // entry count. Each entry after that is 36 bytes: a 32-byte name, then
                        // mode, security type, signal and status bytes.
                        byte[] countBytes = new byte[4];
                        System.arraycopy(buf, 0, countBytes, 0, 4);
                        int count = ByteUtils.bytesToInt(countBytes);
                        List<WifiInfo> wifiList = new ArrayList<WifiInfo>();
                        int position = 4;
                        // The count is honoured only as far as entries fit in buf. Entries start
                        // at 4, 40, 76 and so on, and the position + 36 <= 1024 test stops after
                        // 28 entries, so a count of 50 yields 28. A zero or negative count yields
                        // an empty list.
                        for (int i = 0; i < count && position + 36 <= buf.length; i++) {
                            byte[] ssidBytes = new byte[32];
                            WifiInfo info = new WifiInfo();
                            System.arraycopy(buf, position, ssidBytes, 0, 32);
                            // The raw name bytes are kept beside the decoded ssid, and each entry
                            // gets its own 32-byte array.
                            info.wifiBytes = ssidBytes;
                            // 名称
                            info.ssid = ByteUtils.bytesToString(ssidBytes);
                            position += 32;
                            // One-byte scratch array reused for the four trailing bytes. Each
                            // value is copied into the entry before the next copy overwrites it.
                            byte[] field = new byte[1];
                            System.arraycopy(buf, position, field, 0, 1);
                            // 模式
                            info.mode = field[0];
                            position += 1;
                            System.arraycopy(buf, position, field, 0, 1);
                            // 加密方式
                            info.securityType = field[0];
                            position += 1;
                            System.arraycopy(buf, position, field, 0, 1);
                            // 信号强弱
                            info.signal = field[0];
                            position += 1;
                            System.arraycopy(buf, position, field, 0, 1);
                            // 是否连接
                            info.status = field[0];
                            position += 1;
                            wifiList.add(info);
                        }
                        if (connection.deviceEntryListener != null) {
                            // The second argument is always true here.
                            connection.deviceEntryListener.onEntries(wifiList, true);
                        }
                        break;

                    case 835:
                        if (connection.volumeListener != null) {
                            byte[] resultBytes = new byte[4];
                            System.arraycopy(buf, 0, resultBytes, 0, 4);
                            int volume = ByteUtils.bytesToInt(resultBytes);
                            connection.volumeListener.onVolume(volume);
                        }
                        break;

                    case 881:
                        if (connection.byteStatusListener != null) {
                            connection.byteStatusListener.onByteStatus(buf[0]);
                        }
                        break;

                    case 883:
                        if (connection.pairListener != null) {
                            // Bytes 0 and 4 are passed; bytes 1-3 are not read.
                            connection.pairListener.onPair(buf[0], buf[4]);
                        }
                        break;

                    case 897:
                        Log.e(LOG_TAG, "格式化SD卡回复");
                        if (connection.statusListener != null) {
                            // Only byte 4 is delivered; bytes 0-3 are skipped.
                            connection.statusListener.onStatus(buf[4]);
                        }
                        break;

                    // This type and the other empty cases below are accepted and discarded without
                    // logging, unlike unknown types in the default branch.
                    case 4097:
                        break;

                    case 61447:
                        break;

                    case 61451:
                        if (connection.pageListener != null) {
                            connection.pageListener.onPage(buf[0]);
                        }
                        break;

                    case 61453:
                        if (connection.rectListener != null) {
                            // Logs the whole buffer as hex, not just this payload, whenever a
                            // listener is set.
                            Log.e("ioMsg", ByteUtils.toHexString(buf, " "));
                            byte[] thirdBytes = new byte[4];
                            System.arraycopy(buf, 12, thirdBytes, 0, 4);
                            int third = ByteUtils.bytesToInt(thirdBytes);
                            byte[] fourthBytes = new byte[4];
                            System.arraycopy(buf, 16, fourthBytes, 0, 4);
                            int fourth = ByteUtils.bytesToInt(fourthBytes);
                            // Bytes 4 and 8 are passed as single bytes, followed by the ints from
                            // 12-15 and 16-19.
                            connection.rectListener.onRect(buf[4], buf[8], third, fourth);
                        }
                        break;

                    case 61461:
                        if (connection.stepListener != null) {
                            // Single byte at offset 4.
                            connection.stepListener.onStep(buf[4]);
                        }
                        break;

                    case 61463:
                        break;

                    case 61465:
                        break;

                    case 61467:
                        Log.e("ttt", "获取电源指示灯状态");
                        if (connection.idListener != null) {
                            connection.idListener.onId(buf[0]);
                        }
                        break;

                    case 61469:
                        Log.e("ttt", "设置电源灯状态");
                        if (connection.levelListener != null) {
                            connection.levelListener.onLevel(buf[0]);
                        }
                        break;

                    case 61471:
                        Log.e("ttt", "获取录像时常");
                        if (connection.angleListener != null) {
                            byte[] resultBytes = new byte[4];
                            System.arraycopy(buf, 0, resultBytes, 0, 4);
                            int recordTime = ByteUtils.bytesToInt(resultBytes);
                            connection.angleListener.onAngle(recordTime);
                        }
                        break;

                    case 61473:
                        Log.e("ttt", "设置录像时常");
                        if (connection.errorListener != null) {
                            connection.errorListener.onError(buf[0]);
                        }
                        break;

                    // Paged list. Bytes 0-3 hold a total, byte 6 the number of 8-byte entries in
                    // this page, and byte 7 a flag where 1 marks the last page. Entries start at
                    // offset 8. It is parsed even without a listener, so pages keep accumulating
                    // until the flagged one.
                    case 61475:
                        //时间轴获取
                        byte[] totalBytes = new byte[4];
                        System.arraycopy(buf, 0, totalBytes, 0, 4);
                        int total = ByteUtils.bytesToInt(totalBytes);
                        // The count byte is read unsigned and clamped to what fits after the
                        // 8-byte header, (1024 - 8) / 8 = 127. A count byte of 200 therefore
                        // parses 127 entries and never reads past buf.
                        int parseVideoCount = Math.min(ByteUtils.toUnsigned(buf[6]), (buf.length - 8) / 8);
                        int lastPage = ByteUtils.toUnsigned(buf[7]);
                        if (videoList == null) {
                            videoList = new Vector<VideoInfo>();
                        }
                        // With a total of zero or less, no entries are read from this page. A
                        // last-page flag still delivers whatever was gathered so far, which may be
                        // an empty Vector.
                        if (total > 0) {
                            byte[] videoData = new byte[8 * parseVideoCount];
                            System.arraycopy(buf, 8, videoData, 0, videoData.length);
                            // Each entry: bytes 0-3 form an unsigned 32-bit value used both as the
                            // id and as the creation time, bytes 4-5 the size, and bytes 6-7 the
                            // packed type and duration.
                            for (int i = 0; i < videoData.length / 8; i++) {
                                byte[] entry = new byte[8];
                                byte[] createDateBytes = new byte[4];
                                System.arraycopy(videoData, i * 8, entry, 0, 8);
                                System.arraycopy(entry, 0, createDateBytes, 0, 4);
                                String createTime = String
                                        .valueOf(ByteUtils.readUnsignedInt(createDateBytes, 0));
                                byte[] sizeBytes = {entry[4], entry[5]};
                                // 第6字节低4位为类型，第7字节与第6字节高4位组成时长
                                String byte6Bits = ByteUtils.padLeft(Integer.toBinaryString(ByteUtils.toUnsigned(entry[6])), 8);
                                // Byte 6 as an 8-character binary string; its last four characters
                                // are the low nibble, which is the type. Example: 0x35 is
                                // 00110101, so the type is 0101 = 5.
                                int type = Integer.parseInt(byte6Bits.substring(4, 8), 2);
                                // Duration is byte 7's binary digits followed by byte 6's high
                                // nibble, which equals byte7 * 16 + (byte6 >> 4). With byte 6 =
                                // 0x35 and byte 7 = 0x02 the string is 10 + 0011 = 100011 = 35.
                                // Byte 7's digits need no padding because they lead.
                                int duration = Integer.parseInt(
                                        (Integer.toBinaryString(ByteUtils.toUnsigned(entry[7])) + (
                                                byte6Bits.substring(0, 4)
                                        )), 2);
                                VideoInfo info = new VideoInfo();
                                info.setId(ByteUtils.readUnsignedInt(createDateBytes, 0));
                                // The same unsigned value is formatted as the creation date with a
                                // zero-offset time zone.
                                info.setCreateDate(ByteUtils.formatDate(createTime, null, TimeZone.getTimeZone("UTC+0")));
                                info.setFileName("全天录像");
                                info.setSize(ByteUtils.bytesToInt(sizeBytes));
                                info.setType(type);
                                info.setDuration(duration);
                                info.setUid(connection.getDeviceUid());
                                // The raw bytes 6 and 7 are stored as well as the decoded type and
                                // duration.
                                info.setByte_6(entry[6]);
                                info.setByte_7(entry[7]);
                                videoList.add(info);
                            }
                        }
                        // Delivery and reset happen only on the flagged page. The listener
                        // receives the Vector that was being filled. Nulling the local makes the
                        // next page start a new Vector, so this receiver never appends to a
                        // delivered one.
                        if (lastPage == 1) {
                            if (connection.videoListListener != null) {
                                connection.videoListListener.onVideoList(total, videoList);
                            }
                            videoList = null;
                        }
                        break;

                    // This case and 61481, 61483, 61485 and 61497 read bytes 0-3 as one int for
                    // their listener; 61479 also passes byte 4 as a second argument.
                    case 61477:
                        if (connection.countListener != null) {
                            byte[] resultBytes = new byte[4];
                            System.arraycopy(buf, 0, resultBytes, 0, 4);
                            int result = ByteUtils.bytesToInt(resultBytes);
                            connection.countListener.onCount(result);
                        }
                        break;

                    case 61479:
                        if (connection.playbackListener != null) {
                            byte[] resultBytes = new byte[4];
                            System.arraycopy(buf, 0, resultBytes, 0, 4);
                            int result = ByteUtils.bytesToInt(resultBytes);
                            connection.playbackListener.onSize(result, buf[4]);
                        }
                        break;

                    case 61481:
                        if (connection.selectionListener != null) {
                            byte[] resultBytes = new byte[4];
                            System.arraycopy(buf, 0, resultBytes, 0, 4);
                            // Logs the whole buffer as hex before decoding.
                            Log.d("ioMsgTime-----》", ByteUtils.bytesToHex(buf));
                            int recordTime = ByteUtils.bytesToInt(resultBytes);//录像时间
                            connection.selectionListener.onSelect(recordTime);
                        }
                        break;

                    case 61483:
                        if (connection.numberListener != null) {
                            byte[] resultBytes = new byte[4];
                            System.arraycopy(buf, 0, resultBytes, 0, 4);
                            int result = ByteUtils.bytesToInt(resultBytes);
                            connection.numberListener.onNumber(result);
                        }
                        break;

                    case 61485:
                        if (connection.indexListener != null) {
                            byte[] resultBytes = new byte[4];
                            System.arraycopy(buf, 0, resultBytes, 0, 4);
                            int result = ByteUtils.bytesToInt(resultBytes);
                            connection.indexListener.onIndex(result);
                        }
                        break;

                    case 61487:
                        break;

                    case 61489:
                        break;

                    case 61491:
                        break;

                    case 61497:
                        if (connection.channelListener != null) {
                            byte[] resultBytes = new byte[4];
                            System.arraycopy(buf, 0, resultBytes, 0, 4);
                            int storageType = ByteUtils.bytesToInt(resultBytes);
                            connection.channelListener.onChannel(storageType);
                        }
                        break;

                    case 61499:
                        if (connection.speedListener != null) {
                            connection.speedListener.onSpeed(buf[0]);
                        }
                        break;

                    case 61503:
                        break;

                    case 65281:
                        break;

                    case 65283:
                        break;

                    case 65285:
                        break;

                    case 65287:
                        break;

                    // Unknown types are logged at info level and otherwise ignored, so a new
                    // message type never stops the loop.
                    default:
                        Log.i(LOG_TAG, "unkonw message:" + ioType[0] + "\n");
                        break;
                }
            }
        }
        // Reached by any of the three ways out of the loop: running cleared, thread interrupted,
        // or a session-gone result.
        Log.e(LOG_TAG, "退出设备回复接受线程");
    }
}
