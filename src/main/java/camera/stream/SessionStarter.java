/*
 * Opens or reopens the device session on a worker thread and reports the outcome to the link's
 * Handler as a message with what 1000 and the result in arg1. On success arg1 is the non-negative
 * AV channel index; on failure it is a negative code. A fresh start takes a new session id and
 * connects by UID, while a reconnect reuses the link's stored sid. After one control message is
 * accepted, it starts an IoCtrlReceiver thread and only then marks the link ready.
 */
package camera.stream;

import android.os.Message;
import android.util.Log;

import com.tutk.IOTC.AVAPIs;
import com.tutk.IOTC.IOTCAPIs;

import app.p2p.P2PLink;

public class SessionStarter implements Runnable {

    public static String LOG_TAG = "b";
    /**
     * 是否是重连
     */
    public boolean rest;
    public P2PLink connection;
    /**
     * Result of the control send below; it stays 0 if the run returns before that send.
     */
    public int ioCtrlResult = 0;

    public SessionStarter(boolean rest, P2PLink connection) {
        this.rest = rest;
        this.connection = connection;
    }

    @Override
    public void run() {
        Log.i(LOG_TAG, "thread start:" + connection.getDeviceUid());
        // A link that is already ready, or an interrupted thread, makes the run return without any
        // work.
        if (connection.isReady()||Thread.currentThread().isInterrupted()) {
            Log.e(LOG_TAG, "已经在运行了");
            return;
        }
        // Used unchanged on reconnect; a fresh start replaces it with the connect result.
        int connectResult = connection.getSid();
        if (!rest) {
            //取得P2P连接SessionID
            int sessionId = IOTCAPIs.IOTC_Get_SessionID();
            //赋值到变量
            connection.setPendingSid(sessionId);
            if (sessionId < 0) {
                Message message = Message.obtain();
                message.what = 1000;
                message.arg1 = sessionId;
                connection.getHandler().sendMessage(message);
                return;
            } else {
                /**启用联机*/
                //构建连接
                connectResult = IOTCAPIs.IOTC_Connect_ByUID_Parallel(connection.getDeviceUid(), connection.getPendingSid());
                //更新连接状态
                connection.setSid(connectResult);
                // The device-offline code and -42 both reach the handler as -2; other connect
                // errors pass through unchanged.
                if (connectResult < 0) {
                    if (connectResult == IOTCAPIs.IOTC_ER_DEVICE_OFFLINE) {
                        connectResult = -2;
                    } else if (connectResult == -42) {
                        connectResult = -2;
                    }
                    Message message = Message.obtain();
                    message.what = 1000;
                    message.arg1 = connectResult;
                    connection.getHandler().sendMessage(message);
                    return;
                }
            }
        }
        //当连接成功或重连
        int[] outServType = new int[1];
        int[] outResend = {0};
        //返回一组新的音视频传输通道
        connectResult = AVAPIs.avClientStart2(connectResult, connection.getUsername(), connection.getAccessCode(), 20000, outServType, connection.getChannel(), outResend);
        //更新连接Id
        connection.setAvIndex(connectResult);
        Log.e("this.avIndex", String.valueOf(connectResult));
        // The index is stored on the link before this check, so a failed start leaves a negative
        // avIndex there. A wrong view access code is reported as -1, and every failure returns
        // before any receiver thread exists.
        if (connectResult < 0) {
            if (connectResult == AVAPIs.AV_ER_WRONG_VIEWACCCODE) {
                connectResult = -1;
            }
            Message message = Message.obtain();
            message.what = 1000;
            message.arg1 = connectResult;
            connection.getHandler().sendMessage(message);
            return;
        }
        // Type 255 with two zero bytes must be accepted before the receiver thread is started.
        ioCtrlResult = AVAPIs.avSendIOCtrl(connectResult, 255, new byte[2], 2);
        if (ioCtrlResult < 0) {
            Message message = Message.obtain();
            message.what = 1000;
            message.arg1 = ioCtrlResult;
            connection.getHandler().sendMessage(message);
            return;
        }

        connection.ioCtrlReceiver = new IoCtrlReceiver(connection);
        //开启命令接收线程
        connection.ioCtrlThread = new Thread(connection.ioCtrlReceiver);
        connection.ioCtrlThread.start();
        // Ready is set only after the receiver thread has started, and the success message with
        // the channel index follows.
        connection.setReady(true);
        //发送连接成功
        Message message = Message.obtain();
        message.what = 1000;
        message.arg1 = connectResult;
        connection.getHandler().sendMessage(message);
    }
}
