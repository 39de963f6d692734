/*
 * Reads replies from a device session's command channel on a background thread. Each read is split
 * into frames by unescapeFrame, which keeps its frame state in fields so that a frame can span
 * several reads. Each completed frame with a zero checksum and at least two bytes is dispatched by
 * its two-byte type to a callback on the ApDeviceSearcher session. Payload fields are decoded from
 * fixed byte offsets into ints, bytes, strings and WifiInfo, CameraInfo or VideoInfo objects, and
 * most replies are passed on only when the matching listener is set. Video list pages are
 * collected across frames and delivered together once the last page arrives.
 */
package camera.net;

import android.util.Log;

import com.talleto.p2p.entity.CameraInfo;
import com.talleto.p2p.entity.VideoInfo;
import com.talleto.p2p.entity.WifiInfo;
import com.p2p.pppp_api.PPCS_APIs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import network.PpcsChannels;
import p2p.session.ApDeviceSearcher;
import app.util.ByteUtils;

/**
 * The unescape state lives in the fields below and is shared by run and unescapeFrame, so one
 * instance can follow only one byte stream at a time.
 */
public class PacketReader implements Runnable {

    public static String TAG = "f";
    public ApDeviceSearcher session;
    /**
     * Checked only at the top of the read loop, so clearing it takes effect after the current read
     * returns, or after the one-second pause that follows an empty timeout.
     */
    public boolean running;
    /**
     * Passed as the timeout argument of every command-channel read.
     */
    public int readTimeout = 500;

    public PacketReader(ApDeviceSearcher session) {
        this.session = session;
        running = true;
    }


    /**
     * Nonzero between a start marker and an end marker; it stays set across calls when a read ends
     * in the middle of a frame.
     */
    public int inFrame = 0;
    /**
     * Set by an escape byte and cleared after the next data byte is stored, or by a start or end
     * marker.
     */
    public int escaped = 0;
    /**
     * Wrapping byte sum of every unescaped data byte in the current frame; a frame is accepted
     * only if this sum is zero.
     */
    public byte checksum = 0;

    /**
     * Holds the unescaped bytes of the current frame from index 0; run replaces this array before
     * each parse, so its length is not the frame length.
     */
    public byte[] buffer = new byte[1024];
    public int bufferPos = 0;

    /**
     * Unescapes one frame from {@code in} into {@link #buffer}, starting at {@code begin}.
     * 0x7E starts a frame, 0x7D marks the next byte as escaped (xor 0x20) and 0x7F ends it.
     * Returns {status, next offset}; status is 0 for a frame with a zero checksum,
     * -1 for a bad checksum or when no frame was completed.
     */
    public final int[] unescapeFrame(byte in[], int length, int begin) {
        // Scan position in the input; every branch advances it by exactly one byte, so the loop
        // always ends at length.
        int endData = begin;
        byte buf;
        for (; endData < length; ) {
            buf = in[endData];
            // A start marker discards any partly collected frame and begins a new one at buffer
            // index 0.
            if (buf == 126) {
                inFrame = 1;
                escaped = 0;
                endData++;
                bufferPos = 0;
                checksum = 0;
            } else if (buf == 125) {
                endData++;
                escaped = 1;
            } else if (buf == 127) {
                endData++;
                escaped = 0;
                // An end marker outside a frame is skipped. Inside a frame it closes the frame and
                // returns the offset just past the marker, so the caller can resume there.
                if (inFrame > 0) {
                    int iOffset = 0;
                    if (checksum == 0) {
                        iOffset = 0;
                    } else
                        iOffset = -1;
                    inFrame = 0;
                    return new int[]{iOffset, endData};
                }
            } else {
                // When the frame would overflow the buffer, it is dropped and later data bytes are
                // skipped until the next start marker.
                if (inFrame > 0 && bufferPos >= buffer.length) {
                    inFrame = 0;
                    escaped = 0;
                    endData++;
                } else if (inFrame > 0) {
                    if (escaped > 0) {
                        escaped = 0;
                        // For example, the pair 0x7D 0x5E stores 0x5E ^ 0x20 = 0x7E, so marker
                        // values can be carried as data.
                        buffer[bufferPos++] = (byte) (buf ^ 0x20);
                        endData++;
                    } else {
                        buffer[bufferPos++] = buf;
                        endData++;
                    }
                    // The byte addition wraps. For example, data 0x01 then 0xFF gives a sum of
                    // 0x00, so that frame gets status 0.
                    checksum += buffer[bufferPos - 1];
                } else {
                    endData++;
                }
            }
        }
        // The input ran out before an end marker. The frame state is kept in the fields so that
        // the next call continues this frame.
        return new int[]{-1, endData};
    }


    @Override
    public void run() {

        int offset = 0;
        // The handle is read once, so the loop keeps reading the session that was open when the
        // thread started.
        final int handle = session.getHandle();
        int ret = -1;
        int len = 0;
        Vector<VideoInfo> videoInfos = null;
        while (!Thread.currentThread().isInterrupted() && running) {
            final byte buf[] = new byte[1024];
            // In/out size: it carries the buffer capacity into the read and holds the number of
            // bytes received on return.
            final int[] size = new int[]{buf.length};
            ret = PPCS_APIs.PPCS_Read(handle, PpcsChannels.COMMAND_CHANNEL, buf, size, readTimeout);
            len = size[0];

            // A timeout with no data pauses for one second before reading again, so an idle
            // channel is polled about once per second plus the read timeout.
            if (ret == PPCS_APIs.ERROR_PPCS_TIME_OUT && len == 0) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                continue;
            } else if (ret == PPCS_APIs.ERROR_PPCS_INVALID_PARAMETER) {
                Log.e("ret", String.valueOf(ret));
            } else if (ret <= PPCS_APIs.ERROR_PPCS_INVALID_SESSION_HANDLE && ret >= PPCS_APIs.ERROR_PPCS_SESSION_CLOSED_CALLED) {
                Log.e("ret", String.valueOf(ret));
                break;
            } else if (len > 0) {
                // Each read is parsed from its start. A frame left open by the previous read
                // continues here because inFrame is still set.
                offset = 0;

                do {
                    // While a frame is open, the collected bytes are kept and room is added for
                    // this read; otherwise a fresh array sized to the read is used. This keeps
                    // bufferPos inside the array for this read.
                    buffer = inFrame > 0 ? Arrays.copyOf(buffer, bufferPos + len) : new byte[len];
                    // Returns at the first completed frame, so the do-while calls again from the
                    // returned offset until all bytes of this read are used.
                    final int parsed[] = unescapeFrame(buf, len, offset);

                    offset = parsed[1];

                    // Status 0 means a closed frame with a zero checksum. The length check uses
                    // the array length, which also covers any bytes past the end of the frame.
                    if (parsed[0] >= 0 && buffer.length >= 2) {
                        Log.e("pktBuf", ByteUtils.toHexString(buffer, " "));

                        // The first two unescaped bytes give the reply type. Case labels such as
                        // 65281 and 61697 can match only if this value covers the full unsigned
                        // 16-bit range.
                        int ioType = ByteUtils.bytesToShort(buffer[0], buffer[1]);
                        Log.e("ioType=", String.valueOf(ioType));
                        // ioMsg is everything after the two type bytes. Each case below reads it
                        // at fixed offsets.
                        byte[] ioMsg = new byte[buffer.length - 2];
                        System.arraycopy(buffer, 2, ioMsg, 0, ioMsg.length);

                        switch (ioType) {
                            case 65281:
                                session.getClass();
                                break;
                            case 65283:
                                session.getClass();
                                break;
                            case 65285:
                                session.getClass();
                                break;
                            case 65287:
                                session.getClass();
                                break;
                            case 61697: {//登陆回复
                                Log.e(TAG, "登陆");
                                int state;
                                // The login result is the first four payload bytes as an int. Any
                                // negative value is reported as -1, and it is posted whether or
                                // not a listener exists.
                                byte[] stateBytes = new byte[4];
                                System.arraycopy(ioMsg, 0, stateBytes, 0, 4);
                                state = ByteUtils.bytesToInt(stateBytes);
                                if (state < 0) {
                                    state = -1;
                                }


                                session.postResult(state);

                                break;
                            }
                            case 787: {
                                // Three ints are read at offsets 4, 12 and 16; bytes 0–3 and 8–11
                                // are not used.
                                byte[] firstBytes = new byte[4];
                                System.arraycopy(ioMsg, 4, firstBytes, 0, 4);
                                int first = ByteUtils.bytesToInt(firstBytes);
                                byte[] secondBytes = new byte[4];
                                byte[] thirdBytes = new byte[4];
                                System.arraycopy(ioMsg, 12, secondBytes, 0, 4);
                                int second = ByteUtils.bytesToInt(secondBytes);
                                System.arraycopy(ioMsg, 16, thirdBytes, 0, 4);
                                int third = ByteUtils.bytesToInt(thirdBytes);
                                if (session.rangeListener != null) {
                                    session.rangeListener.onRange(first, second, third);
                                }
                                break;
                            }
                            case 801:
                                if (session.timeListener != null) {
                                    session.timeListener.onTime(ioMsg[0]);
                                }
                                break;
                            case 803:
                                if (session.positionListener != null) {
                                    // The two values come from single bytes at offsets 0 and 4.
                                    session.positionListener.onPosition(ioMsg[0], ioMsg[4]);
                                }
                                break;
                            case 881:
                                if (session.byteStatusListener != null) {
                                    session.byteStatusListener.onByteStatus(ioMsg[0]);
                                }
                                break;
                            case 883:
                                if (session.pairListener != null) {
                                    session.pairListener.onPair(ioMsg[0], ioMsg[4]);
                                }
                                break;

                            case 833: {
                                Log.e(TAG, "返回wifi的信息");
                                // Layout: a four-byte count, then 36-byte records made of a
                                // 32-byte SSID and one byte each for mode, security type, signal
                                // and status.
                                byte[] countBytes = new byte[4];
                                System.arraycopy(ioMsg, 0, countBytes, 0, 4);
                                int position = 4;
                                int count = ByteUtils.bytesToInt(countBytes);
                                List<WifiInfo> wifiInfoList = new ArrayList<>();
                                int i = 0;
                                // The loop stops at the stated count or when a full record no
                                // longer fits. For example, a 80-byte payload holds records at
                                // offsets 4 and 40 (40 + 36 = 76), and the one at 76 would
                                // overrun, so at most two are read.
                                while (i < count && position + 36 <= ioMsg.length) {
                                    byte[] ssidBytes = new byte[32];
                                    WifiInfo wifiInfo = new WifiInfo();
                                    System.arraycopy(ioMsg, position, ssidBytes, 0, 32);
                                    wifiInfo.wifiBytes = ssidBytes;
                                    wifiInfo.ssid = ByteUtils.bytesToString(ssidBytes);
                                    position += 32;
                                    byte[] field = new byte[1];
                                    System.arraycopy(ioMsg, position, field, 0, 1);
                                    wifiInfo.mode = field[0];
                                    position += 1;
                                    System.arraycopy(ioMsg, position, field, 0, 1);
                                    wifiInfo.securityType = field[0];
                                    position += 1;
                                    System.arraycopy(ioMsg, position, field, 0, 1);
                                    wifiInfo.signal = field[0];
                                    position += 1;
                                    System.arraycopy(ioMsg, position, field, 0, 1);
                                    wifiInfo.status = field[0];
                                    position += 1;
                                    wifiInfoList.add(wifiInfo);
                                    i++;
                                }

                                if (session.deviceEntryListener != null) {
                                    // Called even when the list is empty, with true as the second
                                    // argument.
                                    session.deviceEntryListener.onEntries(wifiInfoList, true);
                                }

                                break;
                            }

                            case 817:
                                if (session.cameraInfoListener != null) {
                                    CameraInfo info = new CameraInfo();
                                    // Fixed layout: model at 0 and vendor at 16 (16 bytes each),
                                    // version at 32, total and free as ints at 40 and 44, format
                                    // byte at 48, pid at 52, compile time at 56, eight-byte device
                                    // number at 60 and a 16-byte local IP at 88. Bytes 36–39,
                                    // 49–51 and 68–87 are not read.
                                    byte[] model = new byte[16];
                                    System.arraycopy(ioMsg, 0, model, 0, 16);
                                    info.setModel(ByteUtils.bytesToString(model));
                                    byte[] vendor = new byte[16];
                                    System.arraycopy(ioMsg, 16, vendor, 0, 16);
                                    info.setVendor(ByteUtils.bytesToString(vendor));
                                    byte[] version = new byte[4];
                                    System.arraycopy(ioMsg, 32, version, 0, 4);
                                    // Only the last two of the four version bytes are formatted,
                                    // and the last character of the resulting text is removed
                                    // before it is stored.
                                    String versionText = ByteUtils.toVersionString(new byte[]{version[2], version[3]});
                                    info.setVersion(versionText.substring(0, versionText.length() - 1));
                                    byte[] totalBytes = new byte[4];
                                    System.arraycopy(ioMsg, 40, totalBytes, 0, 4);
                                    info.setTotal(ByteUtils.bytesToInt(totalBytes));
                                    byte[] freeBytes = new byte[4];
                                    System.arraycopy(ioMsg, 44, freeBytes, 0, 4);
                                    info.setFree(ByteUtils.bytesToInt(freeBytes));
                                    info.setFormat(ioMsg[48]);
                                    info.setUid(session.getDeviceUid());
                                    byte[] pid = new byte[4];
                                    System.arraycopy(ioMsg, 52, pid, 0, 4);
                                    Log.e("pidbf", ByteUtils.toHexString(pid, " "));
                                    info.setPid(ByteUtils.bytesToHex(pid));
                                    byte[] compileTime = new byte[4];
                                    System.arraycopy(ioMsg, 56, compileTime, 0, 4);
                                    info.setCompileTime(ByteUtils.toCompileTime(compileTime));
                                    byte[] deviceNo = new byte[8];
                                    System.arraycopy(ioMsg, 60, deviceNo, 0, 8);
                                    info.setDeviceNo(ByteUtils.bytesToHex(deviceNo).toLowerCase());
                                    byte[] localIp = new byte[16];
                                    System.arraycopy(ioMsg, 88, localIp, 0, 16);
                                    info.setLocalIp(ByteUtils.bytesToString(localIp));
                                    session.cameraInfoListener.onCameraInfo(info);
                                }
                                break;

                            case 61475: {
                                //回复的视频列表
                                byte[] totalBytes = new byte[4];
                                System.arraycopy(ioMsg, 0, totalBytes, 0, 4);
                                int position = 4;
                                int total = ByteUtils.bytesToInt(totalBytes);
                                byte[] firstByte = new byte[1];
                                byte[] secondByte = new byte[1];
                                System.arraycopy(ioMsg, position, firstByte, 0, 1);
                                position += 1;
                                System.arraycopy(ioMsg, position, secondByte, 0, 1);
                                position += 1;
                                ByteUtils.bytesToShort(firstByte[0], secondByte[0]);
                                // Read as a signed byte, so a value above 127 becomes negative and
                                // then yields zero entries through the clamp below.
                                int pageSize = ioMsg[6];
                                byte lastPage = ioMsg[7];

                                // Lives in run's scope, so entries from several page frames gather
                                // in one list until the last page is seen.
                                if (videoInfos == null)
                                    videoInfos = new Vector<>();
                                if (total > 0) {
                                    // The entry count is the smaller of the page size and the
                                    // whole 8-byte entries present. For example, page size 10 with
                                    // a 58-byte payload gives min(10, 50 / 8 = 6) = 6 entries, or
                                    // 48 bytes.
                                    int length = Math.max(0, Math.min(pageSize, (ioMsg.length - 8) / 8)) * 8;
                                    byte[] entries = new byte[length];
                                    System.arraycopy(ioMsg, 8, entries, 0, length);
                                    Log.e("data", ByteUtils.toHexString(entries, " "));
                                    for (int j = 0; j < length / 8; j++) {
                                        // Entry layout: bytes 0–3 hold the creation time, which is
                                        // also used as the id, bytes 4–5 hold the size, and bytes
                                        // 6–7 pack the type and duration.
                                        byte[] entry = new byte[8];
                                        byte[] createDateBytes = new byte[4];

                                        System.arraycopy(entries, j * 8, entry, 0, entry.length);

                                        System.arraycopy(entry, 0, createDateBytes, 0, createDateBytes.length);

                                        int createDate = ByteUtils.bytesToInt(createDateBytes);//时间

                                        //视频时长和类型
                                        String byte6Binary = Integer.toBinaryString(ByteUtils.toUnsigned(entry[6]));
                                        StringBuilder byte6Bits = new StringBuilder(ByteUtils.padLeft(byte6Binary, 8));
                                        // The type is the low four bits of byte 6.
                                        int type = Integer.parseInt(byte6Bits.substring(4, 8), 2);

                                        // The duration is byte 7 shifted left by four bits plus
                                        // the high four bits of byte 6. For example, byte 6 = 0x35
                                        // and byte 7 = 0x02 give binary "10" + "0011" = 35 and
                                        // type 5.
                                        int duration = Integer.parseInt(Integer.toBinaryString(ByteUtils.toUnsigned(entry[7])) + byte6Bits.substring(0, 4), 2);


                                        VideoInfo videoInfo = new VideoInfo();
                                        videoInfo.setId(ByteUtils.readUnsignedInt(createDateBytes, 0));
                                        videoInfo.setCreateDate(ByteUtils.formatDate(createDate + "", null, TimeZone.getTimeZone("UTC+0")));
                                        videoInfo.setSize(ByteUtils.bytesToShort(entry[4], entry[5]));
                                        videoInfo.setType(type);
                                        videoInfo.setDuration(duration);
                                        videoInfo.setUid(session.getDeviceUid());
                                        videoInfo.setByte_6(entry[6]);
                                        videoInfo.setByte_7(entry[7]);
                                        videoInfos.add(videoInfo);
                                    }
                                }
                                // Only a page flagged as last delivers the list. A page with total
                                // zero adds nothing but can still close the list, and clearing the
                                // list afterwards makes the next reply start a new one.
                                if (lastPage == 1) {
                                    if (session.videoListListener != null) {
                                        session.videoListListener.onVideoList(total, videoInfos);
                                    }
                                    videoInfos = null;
                                }


                                break;
                            }

                            case 61479:
                                if (session.playbackListener != null) {
                                    // The first four bytes form the int result, and byte 4 is
                                    // passed beside it.
                                    int result = ByteUtils.bytesToInt(new byte[]{ioMsg[0], ioMsg[1], ioMsg[2], ioMsg[3]});
                                    session.playbackListener.onSize(result, ioMsg[4]);
                                }

                                break;

                            case 61481:
                                Log.e(TAG, "同步时间返回");
                                if (session.selectionListener != null) {
                                    byte[] resultBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, resultBytes, 0, 4);
                                    int result = ByteUtils.bytesToInt(resultBytes);
                                    session.selectionListener.onSelect(result);
                                }
                                break;
                            case 61467:
                                Log.e(TAG, "获取电源指示灯状态");
                                if (session.idListener != null) {
                                    byte[] resultBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, resultBytes, 0, 4);
                                    int result = ByteUtils.bytesToInt(resultBytes);
                                    session.idListener.onId(result);
                                }

                                break;
                            case 61469:
                                Log.e(TAG, "设置电源灯状态");
                                if (session.levelListener != null) {
                                    byte[] resultBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, resultBytes, 0, 4);
                                    int result = ByteUtils.bytesToInt(resultBytes);
                                    session.levelListener.onLevel(result);
                                }
                                break;
                            case 61471:
                                Log.e("ttt", "获取录像时常");
                                if (session.angleListener != null) {
                                    byte[] resultBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, resultBytes, 0, 4);
                                    int result = ByteUtils.bytesToInt(resultBytes);
                                    session.angleListener.onAngle(result);
                                }
                                break;
                            case 61473:
                                Log.e(TAG, "设置录像时常");
                                if (session.errorListener != null) {
                                    byte[] resultBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, resultBytes, 0, 4);
                                    int result = ByteUtils.bytesToInt(resultBytes);
                                    session.errorListener.onError(result);
                                }
                                break;
                            case 61485:
                                if (session.indexListener != null) {
                                    byte[] resultBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, resultBytes, 0, 4);
                                    int result = ByteUtils.bytesToInt(resultBytes);
                                    session.indexListener.onIndex(result);
                                }
                                break;
                            case 61483:
                                if (session.numberListener != null) {
                                    byte[] resultBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, resultBytes, 0, 4);
                                    int result = ByteUtils.bytesToInt(resultBytes);
                                    session.numberListener.onNumber(result);
                                }
                                break;
                            case 897:
                                Log.e(TAG, "格式化SD卡回复");
                                if (session.statusListener != null) {
                                    byte[] resultBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, resultBytes, 0, 4);
                                    int result = ByteUtils.bytesToInt(resultBytes);
                                    session.statusListener.onStatus(result);
                                }
                                break;
                            case 61451:
                                if (session.pageListener != null) {
                                    byte[] resultBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, resultBytes, 0, 4);
                                    int result = ByteUtils.bytesToInt(resultBytes);
                                    session.pageListener.onPage(result);
                                }
                                break;
                            // Four ints are read at offsets 4, 8, 12 and 16; bytes 0–3 are not
                            // used.
                            case 61453:
                                if (session.rectListener != null) {
                                    byte[] thirdBytes = new byte[4];
                                    byte[] fourthBytes = new byte[4];
                                    Log.e("ioMsg", ByteUtils.toHexString(ioMsg, " "));
                                    byte[] firstBytes = new byte[4];
                                    System.arraycopy(ioMsg, 4, firstBytes, 0, 4);
                                    int first = ByteUtils.bytesToInt(firstBytes);
                                    byte[] secondBytes = new byte[4];
                                    System.arraycopy(ioMsg, 8, secondBytes, 0, 4);
                                    int second = ByteUtils.bytesToInt(secondBytes);
                                    System.arraycopy(ioMsg, 12, thirdBytes, 0, 4);
                                    int third = ByteUtils.bytesToInt(thirdBytes);
                                    System.arraycopy(ioMsg, 16, fourthBytes, 0, 4);
                                    int fourth = ByteUtils.bytesToInt(fourthBytes);
                                    session.rectListener.onRect(first, second, third, fourth);
                                }
                                break;

                            case 805:
                                //视频清晰度
                                if (session.qualityListener != null) {
                                    session.qualityListener.onQuality(ioMsg[0]);
                                }
                                break;
                            case 807:
                                if (session.frameDataListener != null) {
                                    // The channel number at offset 7 is read before the length
                                    // check, so it is read from any reply of this type.
                                    byte chnNo = ioMsg[7];
                                    byte[] wifiIp = new byte[64];
                                    int sdBegin = 0;
                                    int sdEnd = 0;
                                    byte autoRecordSwitch = 0;
                                    byte autoRecordDate = 0;
                                    // Shorter payloads report zero SD range, zero switch and date
                                    // bytes and an all-zero IP array. Longer ones copy up to 64 IP
                                    // bytes from offset 18, fewer when the payload ends sooner.
                                    if (ioMsg.length >= 32) {
                                        autoRecordSwitch = ioMsg[16];
                                        autoRecordDate = ioMsg[17];
                                        byte[] sdBeginBytes = new byte[4];
                                        System.arraycopy(ioMsg, 8, sdBeginBytes, 0, 4);
                                        sdBegin = ByteUtils.bytesToInt(sdBeginBytes);
                                        byte[] sdEndBytes = new byte[4];
                                        System.arraycopy(ioMsg, 12, sdEndBytes, 0, 4);
                                        sdEnd = ByteUtils.bytesToInt(sdEndBytes);
                                        System.arraycopy(ioMsg, 18, wifiIp, 0, Math.min(64, ioMsg.length - 18));
                                    }

                                    session.frameDataListener.onFrame(chnNo, sdBegin, sdEnd, autoRecordSwitch, autoRecordDate, wifiIp);
                                }
                                break;
                            case 61499:
                                if (session.speedListener != null) {
                                    byte[] stateBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, stateBytes, 0, 4);
                                    int state = ByteUtils.bytesToInt(stateBytes);
                                    session.speedListener.onSpeed(state);
                                }
                                break;
                            case 61497:
                                if (session.channelListener != null) {
                                    byte[] stateBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, stateBytes, 0, 4);
                                    int state = ByteUtils.bytesToInt(stateBytes);
                                    session.channelListener.onChannel(state);
                                }
                                break;

                            case 795:

                                if (session.sizeListener != null) {
                                    // Two ints are read, at offsets 0 and 4.
                                    byte[] stateBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, stateBytes, 0, 4);
                                    int state = ByteUtils.bytesToInt(stateBytes);

                                    byte[] typeBytes = new byte[4];
                                    System.arraycopy(ioMsg, 4, typeBytes, 0, 4);
                                    int type = ByteUtils.bytesToInt(typeBytes);
                                    session.sizeListener.onSize(state, type);
                                }

                                break;

                            case 61477:
                                if (session.countListener != null) {
                                    byte[] stateBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, stateBytes, 0, 4);
                                    int state = ByteUtils.bytesToInt(stateBytes);

                                    session.countListener.onCount(state);
                                }
                                break;
                            case 61461:
                                if (session.stepListener != null) {
                                    // Byte 4 is reported as the step, and then the first four
                                    // bytes go to the result listener as in the next case.
                                    session.stepListener.onStep(ioMsg[4]);
                                }
                                // falls through: this reply is also reported like 785
                            case 785:
                                if (session.resultListener != null) {
                                    byte[] stateBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, stateBytes, 0, 4);
                                    int state = ByteUtils.bytesToInt(stateBytes);
                                    session.resultListener.onResult(state);
                                }
                                break;
                            case 819:
                                if (session.modeListener != null) {
                                    byte[] stateBytes = new byte[4];
                                    System.arraycopy(ioMsg, 0, stateBytes, 0, 4);
                                    int state = ByteUtils.bytesToInt(stateBytes);
                                    session.modeListener.onMode(state);
                                }
                                break;
                            // Any other reply type is ignored, and parsing continues with the next
                            // frame in the same read.
                            default:
                                break;
                        }
                    }

                } while (offset < len);
            }
        }


        // Reached when the thread is interrupted, when running is cleared, or after a
        // session-ending error code.
        Log.e(TAG, "退出设备回复接受线程");
    }


}
