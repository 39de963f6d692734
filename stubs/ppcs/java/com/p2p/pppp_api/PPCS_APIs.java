package com.p2p.pppp_api;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;

import static com.p2p.pppp_api.PpcsDevice.*;

/**
 * Stand-in for the PPCS P2P SDK's native API (com.p2p.pppp_api.PPCS_APIs): sessions are an
 * in-process loopback to the cameras driven through {@link PpcsDevice}. Channels are byte streams.
 * Only the members the app calls, plus the connect calls its ConnectWorker needs.
 */
public class PPCS_APIs {
    public static final int ERROR_PPCS_SUCCESSFUL = 0;
    public static final int ERROR_PPCS_NOT_INITIALIZED = -1;
    public static final int ERROR_PPCS_ALREADY_INITIALIZED = -2;
    public static final int ERROR_PPCS_TIME_OUT = -3;
    public static final int ERROR_PPCS_INVALID_ID = -4;
    public static final int ERROR_PPCS_INVALID_PARAMETER = -5;
    public static final int ERROR_PPCS_DEVICE_NOT_ONLINE = -6;
    public static final int ERROR_PPCS_INVALID_SESSION_HANDLE = -11;
    public static final int ERROR_PPCS_SESSION_CLOSED_REMOTE = -12;
    public static final int ERROR_PPCS_SESSION_CLOSED_TIMEOUT = -13;
    public static final int ERROR_PPCS_SESSION_CLOSED_CALLED = -14;

    /** The init string is opaque here; a second call gives ALREADY_INITIALIZED. */
    public static int PPCS_Initialize(byte[] parameter) {
        synchronized (LOCK) {
            if (initialized) {
                return ERROR_PPCS_ALREADY_INITIALIZED;
            }
            initialized = true;
            return ERROR_PPCS_SUCCESSFUL;
        }
    }

    /** The loopback server is always reachable and sees this host as 127.0.0.1; NAT is not probed. */
    public static int PPCS_NetworkDetect(st_PPCS_NetInfo netInfo, int udpPort) {
        synchronized (LOCK) {
            if (!initialized) {
                return ERROR_PPCS_NOT_INITIALIZED;
            }
        }
        String lan;
        try {
            lan = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            lan = InetAddress.getLoopbackAddress().getHostAddress();
        }
        netInfo.bFlagInternet = 1;
        netInfo.bFlagHostResolved = 1;
        netInfo.bFlagServerHello = 1;
        netInfo.natType = 0;
        netInfo.myWanIP = InetAddress.getLoopbackAddress().getHostAddress();
        netInfo.myLanIP = lan;
        return ERROR_PPCS_SUCCESSFUL;
    }

    public static int PPCS_Connect(String did, byte bEnableLanSearch, int udpPort) {
        return PPCS_ConnectByServer(did, bEnableLanSearch, udpPort, null);
    }

    /** A new session handle (>= 0) for an online camera. */
    public static int PPCS_ConnectByServer(String did, byte bEnableLanSearch, int udpPort, String serverString) {
        synchronized (LOCK) {
            if (!initialized) {
                return ERROR_PPCS_NOT_INITIALIZED;
            }
            if (did == null || did.isEmpty()) {
                return ERROR_PPCS_INVALID_ID;
            }
            if (!ONLINE.contains(did)) {
                return ERROR_PPCS_DEVICE_NOT_ONLINE;
            }
            HANDLES.put(nextHandle, did);
            return nextHandle++;
        }
    }

    /** Mode 0 (P2P) with the loopback as remote IP. */
    public static int PPCS_Check(int handle, st_PPCS_Session session) {
        synchronized (LOCK) {
            int ret = state(handle);
            if (ret == ERROR_PPCS_SUCCESSFUL) {
                session.mode = 0;
                session.remoteIP = InetAddress.getLoopbackAddress().getHostAddress();
            }
            return ret;
        }
    }

    /** Returns the number of bytes written. */
    public static int PPCS_Write(int handle, int channel, byte[] data, int size) {
        synchronized (LOCK) {
            int ret = state(handle);
            if (ret != ERROR_PPCS_SUCCESSFUL) {
                return ret;
            }
            SENT.computeIfAbsent(key(HANDLES.get(handle), channel), k -> new ArrayList<>()).add(Arrays.copyOf(data, size));
            LOCK.notifyAll();
            return size;
        }
    }

    /**
     * Reads up to size[0] queued bytes into buf and sets size[0] to the count read; with nothing
     * queued waits up to timeoutMs, then gives TIME_OUT with size[0] = 0.
     */
    public static int PPCS_Read(int handle, int channel, byte[] buf, int[] size, int timeoutMs) {
        synchronized (LOCK) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            while (true) {
                int ret = state(handle);
                if (ret != ERROR_PPCS_SUCCESSFUL) {
                    size[0] = 0;
                    return ret;
                }
                ArrayDeque<byte[]> q = QUEUED.get(key(HANDLES.get(handle), channel));
                if (q != null && !q.isEmpty()) {
                    int n = 0;
                    while (n < size[0] && !q.isEmpty()) {
                        byte[] head = q.poll();
                        int c = Math.min(head.length, size[0] - n);
                        System.arraycopy(head, 0, buf, n, c);
                        n += c;
                        if (c < head.length) {
                            q.addFirst(Arrays.copyOfRange(head, c, head.length));
                        }
                    }
                    size[0] = n;
                    return ERROR_PPCS_SUCCESSFUL;
                }
                if (!await(deadline)) {
                    size[0] = 0;
                    return ERROR_PPCS_TIME_OUT;
                }
            }
        }
    }

    /** Closes the session at once; its reads and writes then give SESSION_CLOSED_TIMEOUT. */
    public static int PPCS_ForceClose(int handle) {
        synchronized (LOCK) {
            if (!HANDLES.containsKey(handle)) {
                return ERROR_PPCS_INVALID_SESSION_HANDLE;
            }
            CLOSED.add(handle);
            LOCK.notifyAll();
            return ERROR_PPCS_SUCCESSFUL;
        }
    }

    /** Caller holds LOCK. */
    private static int state(int handle) {
        if (!HANDLES.containsKey(handle)) {
            return ERROR_PPCS_INVALID_SESSION_HANDLE;
        }
        if (CLOSED.contains(handle)) {
            return ERROR_PPCS_SESSION_CLOSED_TIMEOUT;
        }
        return CLOSED_REMOTE.contains(handle) ? ERROR_PPCS_SESSION_CLOSED_REMOTE : ERROR_PPCS_SUCCESSFUL;
    }
}
