package com.p2p.pppp_api;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the far side of the PPCS P2P SDK (the P2P server and the cameras): an in-process
 * loopback that a test or run drives. It answers nothing by itself: the driver puts cameras
 * online/offline, reads what the app wrote with PPCS_Write and queues the bytes the app then
 * reads with PPCS_Read. State is shared with {@link PPCS_APIs} under one lock.
 */
public final class PpcsDevice {
    static final Object LOCK = new Object();
    static boolean initialized;
    static int nextHandle;
    static final Set<String> ONLINE = new HashSet<>();
    /** Every handle given out -> camera DID. */
    static final Map<Integer, String> HANDLES = new HashMap<>();
    static final Set<Integer> CLOSED = new HashSet<>();
    /** Sessions the camera itself closed. */
    static final Set<Integer> CLOSED_REMOTE = new HashSet<>();
    /** Keyed by [did, channel]. */
    static final Map<List<Object>, List<byte[]>> SENT = new HashMap<>();
    static final Map<List<Object>, Integer> TAKEN = new HashMap<>();
    static final Map<List<Object>, ArrayDeque<byte[]>> QUEUED = new HashMap<>();

    static List<Object> key(String did, int channel) {
        return Arrays.asList(did, channel);
    }

    /** Waits on LOCK (held by the caller) until notified; false once the deadline has passed. */
    static boolean await(long deadline) {
        long left = deadline - System.currentTimeMillis();
        if (left <= 0) {
            return false;
        }
        try {
            LOCK.wait(left);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    /** The camera becomes reachable: connects to it now succeed. */
    public static void online(String did) {
        synchronized (LOCK) {
            ONLINE.add(did);
        }
    }

    /** The camera drops: its sessions close (reads/writes give -13) and its queued bytes are lost. */
    public static void offline(String did) {
        synchronized (LOCK) {
            ONLINE.remove(did);
            HANDLES.forEach((h, d) -> {
                if (d.equals(did)) CLOSED.add(h);
            });
            QUEUED.keySet().removeIf(k -> k.get(0).equals(did));
            LOCK.notifyAll();
        }
    }

    /** The camera closes its sessions and stays online: their reads and writes give -12. */
    public static void close(String did) {
        synchronized (LOCK) {
            HANDLES.forEach((h, d) -> {
                if (d.equals(did)) CLOSED_REMOTE.add(h);
            });
            LOCK.notifyAll();
        }
    }

    /**
     * Back to the state before PPCS_Initialize: no cameras or data, and every session closed.
     * Handles are not given out again, so a reader still left on an old one never sees a new session.
     */
    public static void reset() {
        synchronized (LOCK) {
            initialized = false;
            ONLINE.clear();
            CLOSED.addAll(HANDLES.keySet());
            SENT.clear();
            TAKEN.clear();
            QUEUED.clear();
            LOCK.notifyAll();
        }
    }

    /** All writes the app made to this camera on this channel, in order, one byte[] per write. */
    public static List<byte[]> sent(String did, int channel) {
        synchronized (LOCK) {
            List<byte[]> s = SENT.get(key(did, channel));
            return s == null ? new ArrayList<>() : new ArrayList<>(s);
        }
    }

    /**
     * The next write on this channel not yet returned by nextSent, waiting up to timeoutMs for it;
     * null on timeout.
     */
    public static byte[] nextSent(String did, int channel, long timeoutMs) {
        synchronized (LOCK) {
            long deadline = System.currentTimeMillis() + timeoutMs;
            List<Object> k = key(did, channel);
            while (true) {
                List<byte[]> s = SENT.get(k);
                int i = TAKEN.getOrDefault(k, 0);
                if (s != null && i < s.size()) {
                    TAKEN.put(k, i + 1);
                    return s.get(i);
                }
                if (!await(deadline)) {
                    return null;
                }
            }
        }
    }

    /** Bytes the camera sends on this channel; the app receives them as one byte stream. */
    public static void queue(String did, int channel, byte[] data) {
        synchronized (LOCK) {
            QUEUED.computeIfAbsent(key(did, channel), k -> new ArrayDeque<>()).add(data.clone());
            LOCK.notifyAll();
        }
    }
}
