package camera.net;

import android.util.Log;

import com.p2p.pppp_api.PPCS_APIs;

import p2p.session.ApDeviceSearcher;

/**
 * PPCS twin of camera.stream.SessionStarter: connects to the camera, hands the session its handle,
 * starts the reply reader and sends the login. A failure is posted here (offline as -2); the login
 * reply (61697) posts the result, >= 0 or -1 for a wrong password, through PacketReader.
 */
public class ConnectWorker implements Runnable {

    public static String TAG = "b";
    public String uid;
    public ApDeviceSearcher session;

    public ConnectWorker(String uid, String accessCode, ApDeviceSearcher session) {
        this.uid = uid;
        this.session = session;
    }

    @Override
    public void run() {
        int ret = PPCS_APIs.PPCS_Connect(uid, (byte) 1, 0);
        Log.i(TAG, "PPCS_Connect " + uid + ": " + ret);
        if (ret < 0) {
            session.postResult(ret == PPCS_APIs.ERROR_PPCS_DEVICE_NOT_ONLINE ? -2 : ret);
            return;
        }
        session.handle = ret;
        session.packetReader = new PacketReader(session);
        new Thread(session.packetReader, "PacketReader Thread:" + uid).start();
        ret = session.sendLoginCommand();
        if (ret < 0) {
            session.postResult(ret);
        }
    }
}
