// Stand-in for TUTK's IOTCAPIs (IOTC session and LAN-search calls of the native camera SDK);
// loopback to the cameras of TutkDevice, called members only.
package com.tutk.IOTC;

import com.tutk.IOTC.TutkDevice.Camera;
import com.tutk.IOTC.TutkDevice.Link;

public final class IOTCAPIs {
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_SESSION_CLOSE_BY_REMOTE = -22;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;

    private IOTCAPIs() {
    }

    public static int IOTC_Initialize2(int udpPort) {
        return 0;
    }

    public static int IOTC_Get_SessionID() {
        synchronized (TutkDevice.class) {
            return TutkDevice.nextSid++;
        }
    }

    /** Connects the free sid to the camera; returns the sid, or IOTC_ER_DEVICE_OFFLINE. */
    public static int IOTC_Connect_ByUID_Parallel(String uid, int sid) {
        synchronized (TutkDevice.class) {
            if (sid < 0 || sid >= TutkDevice.nextSid || TutkDevice.sessions.containsKey(sid)) return IOTC_ER_INVALID_SID;
            Camera c = TutkDevice.cameras.get(uid);
            if (c == null || !c.online) return IOTC_ER_DEVICE_OFFLINE;
            TutkDevice.sessions.put(sid, new Link(c, sid, -1));
            return sid;
        }
    }

    /** Connect answers at once here, so there is never a pending connect to stop. */
    public static void IOTC_Connect_Stop_BySID(int sid) {
    }

    public static void IOTC_Session_Close(int sid) {
        synchronized (TutkDevice.class) {
            TutkDevice.sessions.remove(sid);
            for (Link l : TutkDevice.avs.values()) l.closed |= l.sid == sid;
            TutkDevice.class.notifyAll();
        }
    }

    /** Mode 0 = P2P; the remote is this process. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        synchronized (TutkDevice.class) {
            Link s = TutkDevice.sessions.get(sid);
            if (s == null) return IOTC_ER_INVALID_SID;
            if (s.closed) return IOTC_ER_SESSION_CLOSE_BY_REMOTE;
            info.Mode = 0;
            info.RemoteIP = "127.0.0.1".getBytes();
            return 0;
        }
    }

    public static int IOTC_Search_Device_Start(int timeoutMs, int intervalMs) {
        return 0;
    }

    /** Hands out the answers queued since the last call (once each); nCount[0] = their number. */
    public static st_SearchDeviceInfo[] IOTC_Search_Device_Result(int[] nCount, int flag) {
        synchronized (TutkDevice.class) {
            st_SearchDeviceInfo[] result = TutkDevice.search.toArray(new st_SearchDeviceInfo[0]);
            TutkDevice.search.clear();
            nCount[0] = result.length;
            return result;
        }
    }

    public static void IOTC_Search_Device_Stop() {
    }
}
