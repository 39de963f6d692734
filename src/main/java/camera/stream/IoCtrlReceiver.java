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

    public boolean running;
    public static String LOG_TAG = "c";
    public P2PLink connection;

    public IoCtrlReceiver(P2PLink connection) {
        this.connection = connection;
        running = true;
    }

    @Override
    public void run() {
        int[] ioType = new int[1];
        byte[] buf = new byte[1024];
        Vector<VideoInfo> v = null;
        while (!Thread.currentThread().isInterrupted() && running) {
            //接收IOCtrl指令
            int ioCtrlresult = AVAPIs.avRecvIOCtrl(connection.getAvIndex(), ioType, buf, buf.length, 100);
            if (ioCtrlresult == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE || ioCtrlresult == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT || ioCtrlresult == AVAPIs.AV_ER_INVALID_SID) {
                break;
            }

            if (ioCtrlresult >= 0) {
                Log.e("命令字", "ioType =" + ioType[0]);
                switch (ioType[0]) {
                    case 785:
                        if (connection.resultListener != null) {
                            byte[] temp_4 = new byte[4];
                            System.arraycopy(buf, 0, temp_4, 0, 4);
                            int mode = ByteUtils.bytesToInt(temp_4);
                            connection.resultListener.onResult(mode);
                        }
                        break;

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

                    case 795:
                        if (connection.sizeListener != null) {
                            byte[] result2 = new byte[4];
                            System.arraycopy(buf, 0, result2, 0, 4);
                            int pitch_2 = ByteUtils.bytesToInt(result2);
                            System.arraycopy(buf, 4, result2, 0, 4);
                            int nSamplesPerSec = ByteUtils.bytesToInt(result2);
                            connection.sizeListener.onSize(pitch_2, nSamplesPerSec);
                        }
                        break;

                    case 801:
                        if (connection.timeListener != null) {
                            byte region = buf[0];
                            connection.timeListener.onTime(region);
                        }
                        break;

                    case 803:
                        if (connection.positionListener != null) {
                            byte[] position = new byte[4];
                            System.arraycopy(buf, 1, position, 0, 4);
                            connection.positionListener.onPosition(buf[0], ByteUtils.bytesToInt(position));
                        }
                        break;

                    case 805:
                        if (connection.qualityListener != null) {
                            byte model = buf[0];
                            connection.qualityListener.onQuality(model);
                        }
                        break;

                    case 807:
                        if (connection.frameDataListener != null) {
                            byte checked = buf[4];
                            byte mode_2 = buf[16];
                            byte day = buf[17];
                            byte[] threshold = new byte[4];
                            byte[] total_2 = new byte[4];
                            byte[] beginTime = new byte[64];
                            System.arraycopy(buf, 8, threshold, 0, 4);
                            System.arraycopy(buf, 12, total_2, 0, 4);
                            System.arraycopy(buf, 18, beginTime, 0, 64);
                            connection.frameDataListener.onFrame(checked, ByteUtils.bytesToInt(threshold), ByteUtils.bytesToInt(total_2), mode_2, day, beginTime);
                        }
                        break;

                    case 817:
                        if (connection.cameraInfoListener != null) {
                            CameraInfo cameraInfo = new CameraInfo();
                            byte[] b = new byte[16];
                            System.arraycopy(buf, 0, b, 0, 16);
                            cameraInfo.setModel(ByteUtils.bytesToString(b));
                            byte[] b2 = new byte[16];
                            System.arraycopy(buf, 16, b2, 0, 16);
                            cameraInfo.setVendor(ByteUtils.bytesToString(b2));
                            byte[] b3 = new byte[4];
                            System.arraycopy(buf, 32, b3, 0, 4);
                            //设备版本
                            String version_1 = ByteUtils.toVersionString(new byte[]{b3[1],
                                    b3[0]});
                            version_1 = version_1.substring(0,
                                    version_1.length() - 1);
                            cameraInfo.setVersion(version_1);
                            byte[] total = new byte[4];
                            System.arraycopy(buf, 40, total, 0, 4);
                            cameraInfo.setTotal(ByteUtils.bytesToInt(total));
                            byte[] free = new byte[4];
                            System.arraycopy(buf, 44, free, 0, 4);
                            cameraInfo.setFree(ByteUtils.bytesToInt(free));
                            cameraInfo.setFormat(buf[48]);
                            cameraInfo.setUid(connection.getDeviceUid());
                            byte[] temp10 = new byte[4];
                            System.arraycopy(buf, 52, temp10, 0, 4);
                            cameraInfo.setPid(ByteUtils.bytesToHex(ByteUtils.reverseBytes(temp10)));
                            byte[] temp11 = new byte[4];
                            System.arraycopy(buf, 56, temp11, 0, 4);
                            //获取时间
                            String realCompileTime = ByteUtils.toCompileTime(temp11);
                            cameraInfo.setCompileTime(realCompileTime);
                            byte[] temp12 = new byte[8];
                            System.arraycopy(buf, 60, temp12, 0, 8);
                            String deviceNo = ByteUtils.bytesToHex(temp12).toLowerCase();
                            cameraInfo.setDeviceNo(deviceNo);
                            //获取IP
                            byte[] temp13 = new byte[16];
                            System.arraycopy(buf, 88, temp13, 0, 16);
                            String ip = ByteUtils.bytesToString(temp13);
                            cameraInfo.setLocalIp(ip);
                            connection.cameraInfoListener.onCameraInfo(cameraInfo);
                        }
                        break;

                    case 819:
                        if (connection.modeListener != null) {
                            byte[] temp = new byte[4];
                            System.arraycopy(buf, 0, temp, 0, 4);
                            int volume = ByteUtils.bytesToInt(temp);
                            connection.modeListener.onMode(volume);
                        }
                        break;

                    case 833:
                        Log.e("ttt", "返回wifi的信息");
                        byte[] countBytes = new byte[4];
                        System.arraycopy(buf, 0, countBytes, 0, 4);
                        int number = ByteUtils.bytesToInt(countBytes);
                        List<WifiInfo> wifiList = new ArrayList<WifiInfo>();
                        int dd = 4;
                        for (int i = 0; i < number && dd + 36 <= buf.length; i++) {
                            byte[] t = new byte[32];
                            WifiInfo info = new WifiInfo();
                            System.arraycopy(buf, dd, t, 0, 32);
                            info.wifiBytes = t;
                            // 名称
                            String name = ByteUtils.bytesToString(t);
                            info.ssid = name;
                            dd += 32;
                            byte[] tt = new byte[1];
                            System.arraycopy(buf, dd, tt, 0, 1);
                            // 模式
                            info.mode = tt[0];
                            dd += 1;
                            System.arraycopy(buf, dd, tt, 0, 1);
                            // 加密方式
                            info.securityType = tt[0];
                            dd += 1;
                            System.arraycopy(buf, dd, tt, 0, 1);
                            // 信号强弱
                            info.signal = tt[0];
                            dd += 1;
                            System.arraycopy(buf, dd, tt, 0, 1);
                            // 是否连接
                            info.status = tt[0];
                            dd += 1;
                            wifiList.add(info);
                        }
                        if (connection.deviceEntryListener != null) {
                            connection.deviceEntryListener.onEntries(wifiList, true);
                        }
                        break;

                    case 835:
                        if (connection.volumeListener != null) {
                            byte[] temp = new byte[4];
                            System.arraycopy(buf, 0, temp, 0, 4);
                            int model_3 = ByteUtils.bytesToInt(temp);
                            connection.volumeListener.onVolume(model_3);
                        }
                        break;

                    case 881:
                        if (connection.byteStatusListener != null) {
                            connection.byteStatusListener.onByteStatus(buf[0]);
                        }
                        break;

                    case 883:
                        if (connection.pairListener != null) {
                            connection.pairListener.onPair(buf[0], buf[4]);
                        }
                        break;

                    case 897:
                        Log.e(LOG_TAG, "格式化SD卡回复");
                        if (connection.statusListener != null) {
                            connection.statusListener.onStatus(buf[4]);
                        }
                        break;

                    case 4097:
                        break;

                    case 61447:
                        byte[] temp1 = new byte[8];
                        System.arraycopy(buf, 0, temp1, 0, 8);
                        break;

                    case 61451:
                        if (connection.pageListener != null) {
                            connection.pageListener.onPage(buf[0]);
                        }
                        break;

                    case 61453:
                        if (connection.rectListener != null) {
                            Log.e("ioMsg", ByteUtils.toHexString(buf, " "));
                            byte[] param1 = new byte[4];
                            System.arraycopy(buf, 12, param1, 0, 4);
                            int param2 = ByteUtils.bytesToInt(param1);
                            byte[] param3 = new byte[4];
                            System.arraycopy(buf, 16, param3, 0, 4);
                            int param4 = ByteUtils.bytesToInt(param3);
                            connection.rectListener.onRect(buf[4], buf[8], param2, param4);
                        }
                        break;

                    case 61461:
                        if (connection.stepListener != null) {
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
                            byte[] temp = new byte[4];
                            System.arraycopy(buf, 0, temp, 0, 4);
                            int recordTime = ByteUtils.bytesToInt(temp);
                            connection.angleListener.onAngle(recordTime);
                        }
                        break;

                    case 61473:
                        Log.e("ttt", "设置录像时常");
                        if (connection.errorListener != null) {
                            connection.errorListener.onError(buf[0]);
                        }
                        break;

                    case 61475:
                        //时间轴获取
                        byte[] period_2 = new byte[4];
                        System.arraycopy(buf, 0, period_2, 0, 4);
                        int time_4 = ByteUtils.bytesToInt(period_2);
                        int parseVideoCount = Math.min(ByteUtils.toUnsigned(buf[6]), (buf.length - 8) / 8);
                        int total_3 = ByteUtils.toUnsigned(buf[7]);
                        if (v == null) {
                            v = new Vector<VideoInfo>();
                        }
                        if (time_4 > 0) {
                            byte[] videodata = new byte[8 * parseVideoCount];
                            System.arraycopy(buf, 8, videodata, 0, videodata.length);
                            for (int i = 0; i < videodata.length / 8; i++) {
                                byte[] b3 = new byte[8];
                                byte[] byte_4 = new byte[4];
                                System.arraycopy(videodata, i * 8, b3, 0, 8);
                                System.arraycopy(b3, 0, byte_4, 0, 4);
                                String fileName = String
                                        .valueOf(ByteUtils.readUnsignedInt(byte_4, 0));
                                byte[] byte_5 = {b3[4], b3[5]};
                                // 第6字节低4位为类型，第7字节与第6字节高4位组成时长
                                String binarybyte_16 = ByteUtils.padLeft(Integer.toBinaryString(ByteUtils.toUnsigned(b3[6])), 8);
                                int type = Integer.parseInt(binarybyte_16.substring(4, 8), 2);
                                int duration = Integer.parseInt(
                                        (Integer.toBinaryString(ByteUtils.toUnsigned(b3[7])) + (
                                                binarybyte_16.substring(0, 4)
                                        )), 2);
                                VideoInfo info = new VideoInfo();
                                info.setId(ByteUtils.readUnsignedInt(byte_4, 0));
                                info.setCreateDate(ByteUtils.formatDate(fileName, null, TimeZone.getTimeZone("UTC+0")));
                                info.setFileName("全天录像");
                                info.setSize(ByteUtils.bytesToInt(byte_5));
                                info.setType(type);
                                info.setDuration(duration);
                                info.setUid(connection.getDeviceUid());
                                info.setByte_6(b3[6]);
                                info.setByte_7(b3[7]);
                                v.add(info);
                            }
                        }
                        if (total_3 == 1) {
                            if (connection.videoListListener != null) {
                                connection.videoListListener.onVideoList(time_4, v);
                            }
                            v = null;
                        }
                        break;

                    case 61477:
                        if (connection.countListener != null) {
                            byte[] temp = new byte[4];
                            System.arraycopy(buf, 0, temp, 0, 4);
                            int period_1 = ByteUtils.bytesToInt(temp);
                            connection.countListener.onCount(period_1);
                        }
                        break;

                    case 61479:
                        if (connection.playbackListener != null) {
                            byte[] model_2 = new byte[4];
                            System.arraycopy(buf, 0, model_2, 0, 4);
                            int model_1 = ByteUtils.bytesToInt(model_2);
                            connection.playbackListener.onSize(model_1, buf[4]);
                        }
                        break;

                    case 61481:
                        if (connection.selectionListener != null) {
                            byte[] temp = new byte[4];
                            System.arraycopy(buf, 0, temp, 0, 4);
                            Log.d("ioMsgTime-----》", ByteUtils.bytesToHex(buf));
                            int recordTime = ByteUtils.bytesToInt(temp);//录像时间
                            connection.selectionListener.onSelect(recordTime);
                        }
                        break;

                    case 61483:
                        if (connection.numberListener != null) {
                            byte[] temp = new byte[4];
                            System.arraycopy(buf, 0, temp, 0, 4);
                            int zoom = ByteUtils.bytesToInt(temp);
                            connection.numberListener.onNumber(zoom);
                        }
                        break;

                    case 61485:
                        if (connection.indexListener != null) {
                            byte[] temp = new byte[4];
                            System.arraycopy(buf, 0, temp, 0, 4);
                            int speed = ByteUtils.bytesToInt(temp);
                            connection.indexListener.onIndex(speed);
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
                            byte[] temp = new byte[4];
                            System.arraycopy(buf, 0, temp, 0, 4);
                            int storageType = ByteUtils.bytesToInt(temp);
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

                    default:
                        Log.i(LOG_TAG, "unkonw message:" + ioType[0] + "\n");
                        break;
                }
            }
        }
        Log.e(LOG_TAG, "退出设备回复接受线程");
    }
}
