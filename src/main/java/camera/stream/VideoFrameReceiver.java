/*
 * Polls the link's AV channel for frames while the link reports downloading, and hands each
 * received frame to playbackListener.onData as its own array. When no data is ready it sleeps 25
 * ms, and lost or incomplete frames are logged and skipped. A session-closed, remote-timeout or
 * invalid-session result is reported through playbackListener.onEnd and ends the loop.
 */
package camera.stream;

import android.util.Log;

import com.tutk.IOTC.AVAPIs;

import java.util.Arrays;

import app.p2p.P2PLink;

public class VideoFrameReceiver implements Runnable {

    public static String LOG_TAG = "a";
    public P2PLink connection;

    public VideoFrameReceiver(P2PLink connection) {
        this.connection = connection;
    }

    /**
     * 开始不断循环接收视频帧
     */
    @Override
    public void run() {
        int ret;
        byte[] frameInfo = new byte[16];
        // Reused for every frame, which is why each frame is copied out before the next call.
        byte[] recvBuf = new byte[100000];
        // One-slot out-parameters that avRecvFrameData2 fills on each call.
        int[] frameNumber = new int[1];
        //实际数据大小(Byte)
        int[] actualFrameSize = {0};
        //此帧缓冲区大小(Byte)
        int[] expectedFrameSize = {0};
        //帧信息实际大小(Byte)
        int[] frameInfoSize = {0};
        // isDownloading is checked again before every receive, so clearing it on the link stops
        // the loop after the current call or sleep.
        while (connection.isDownloading()) {
            ret = AVAPIs.avRecvFrameData2(connection.getAvIndex(), recvBuf, recvBuf.length, actualFrameSize, expectedFrameSize, frameInfo, frameInfo.length, frameInfoSize, frameNumber);
            // Results not matched below, including zero, fall through, and the loop calls again at
            // once.
            if (ret == AVAPIs.AV_ER_DATA_NOREADY) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    System.out.println(e.getMessage());
                    // An interrupt during the sleep ends the download loop.
                    break;
                }
            } else if (ret == AVAPIs.AV_ER_LOSED_THIS_FRAME) {
                System.out.printf("[%s] Lost video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
            } else if (ret == AVAPIs.AV_ER_INCOMPLETE_FRAME) {
                System.out.printf("[%s] Incomplete video frame number[%d]\n", Thread.currentThread().getName(), frameNumber[0]);
            } else if (ret == AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE) {
                System.out.printf("[%s] AV_ER_SESSION_CLOSE_BY_REMOTE\n", Thread.currentThread().getName());
                connection.playbackListener.onEnd(AVAPIs.AV_ER_SESSION_CLOSE_BY_REMOTE);
                break;
            } else if (ret == AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT) {
                System.out.printf("[%s] AV_ER_REMOTE_TIMEOUT_DISCONNECT\n", Thread.currentThread().getName());
                connection.playbackListener.onEnd(AVAPIs.AV_ER_REMOTE_TIMEOUT_DISCONNECT);
                break;
            } else if (ret == AVAPIs.AV_ER_INVALID_SID) {
                System.out.printf("[%s] Session cant be used anymore\n", Thread.currentThread().getName());
                connection.playbackListener.onEnd(AVAPIs.AV_ER_INVALID_SID);
                break;
            } else if (ret > 0) {
                // ret is used as the byte count, so only the first ret bytes are copied. The copy
                // gives the listener an array that the next receive into recvBuf cannot overwrite.
                if (connection.playbackListener != null) {
                    //发送数据
                    connection.playbackListener.onData(Arrays.copyOf(recvBuf, ret));
                }
            }
        }
        Log.e(LOG_TAG, "退出视频下载");
    }
}
