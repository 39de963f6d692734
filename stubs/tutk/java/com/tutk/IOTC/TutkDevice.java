// Stand-in for the camera at the far end of the TUTK IOTC/AV SDK (the device is not rebuilt): in-process loopback
// state behind IOTCAPIs/AVAPIs, driven by a test or run. It answers nothing by itself.
package com.tutk.IOTC;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TutkDevice {

    /** An IO-control request/reply (type), video/audio frame (info = 16-byte frame info) on an AV channel. */
    public static final class Packet {
        public final int type, channel;
        public final byte[] data, info;

        Packet(int type, int channel, byte[] data, byte[] info) {
            this.type = type;
            this.channel = channel;
            this.data = data;
            this.info = info;
        }
    }

    static final class Camera {
        String password;
        boolean online;
        final List<Packet> sent = new ArrayList<>(), sentAudio = new ArrayList<>();
        int taken;
        final Map<Integer, ArrayDeque<Packet>> io = new HashMap<>(), video = new HashMap<>(), audio = new HashMap<>();
    }

    /** An IOTC session (sid) or an AV channel (avIndex) opened on one. */
    static final class Link {
        final Camera cam;
        final int sid, channel;
        boolean closed;
        int frameNo;

        Link(Camera cam, int sid, int channel) {
            this.cam = cam;
            this.sid = sid;
            this.channel = channel;
        }
    }

    static final Map<String, Camera> cameras = new HashMap<>();
    static final Map<Integer, Link> sessions = new HashMap<>(), avs = new HashMap<>();
    static final List<st_SearchDeviceInfo> search = new ArrayList<>();
    static int nextSid, nextAv;

    private TutkDevice() {
    }

    static Camera cam(String uid) {
        return cameras.computeIfAbsent(uid, k -> new Camera());
    }

    static ArrayDeque<Packet> q(Map<Integer, ArrayDeque<Packet>> m, int channel) {
        return m.computeIfAbsent(channel, k -> new ArrayDeque<>());
    }

    static int open(Link session, int channel) {
        avs.put(nextAv, new Link(session.cam, session.sid, channel));
        return nextAv++;
    }

    public static synchronized void online(String uid, String password) {
        Camera c = cam(uid);
        c.password = password;
        c.online = true;
    }

    /** The camera drops off: its sessions and AV channels close, undelivered replies and frames are lost. */
    public static synchronized void offline(String uid) {
        Camera c = cam(uid);
        c.online = false;
        for (Link l : sessions.values()) l.closed |= l.cam == c;
        for (Link l : avs.values()) l.closed |= l.cam == c;
        c.io.clear();
        c.video.clear();
        c.audio.clear();
        TutkDevice.class.notifyAll();
    }

    /** No cameras or search answers; sessions and AV channels still open are closed, and their ids are not given out again. */
    public static synchronized void reset() {
        cameras.clear();
        for (Link l : sessions.values()) l.closed = true;
        for (Link l : avs.values()) l.closed = true;
        search.clear();
        TutkDevice.class.notifyAll();
    }

    /** IO-control requests the app sent to the camera, in order. */
    public static synchronized List<Packet> sent(String uid) {
        return new ArrayList<>(cam(uid).sent);
    }

    /** Next request not yet taken by this method, waiting up to timeoutMs; null when none came. */
    public static synchronized Packet nextSent(String uid, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (long left = timeoutMs; cam(uid).taken >= cam(uid).sent.size(); left = end - System.currentTimeMillis()) {
            if (left <= 0) return null;
            TutkDevice.class.wait(left);
        }
        Camera c = cam(uid);
        return c.sent.get(c.taken++);
    }

    /** Talk audio the app sent with avSendAudioData (info = its 16-byte header). */
    public static synchronized List<Packet> sentAudio(String uid) {
        return new ArrayList<>(cam(uid).sentAudio);
    }

    /** IO-control reply on AV channel 0 (live view session). */
    public static void queueIoCtrl(String uid, int type, byte[] data) {
        queueIoCtrl(uid, 0, type, data);
    }

    public static synchronized void queueIoCtrl(String uid, int channel, int type, byte[] data) {
        q(cam(uid).io, channel).add(new Packet(type, channel, data.clone(), null));
        TutkDevice.class.notifyAll();
    }

    public static synchronized void queueVideo(String uid, int channel, byte[] frame, byte[] info16) {
        q(cam(uid).video, channel).add(new Packet(0, channel, frame.clone(), info16.clone()));
    }

    /** Audio frame on AV channel 0 (live view session). */
    public static void queueAudio(String uid, byte[] data, byte[] info16) {
        queueAudio(uid, 0, data, info16);
    }

    public static synchronized void queueAudio(String uid, int channel, byte[] data, byte[] info16) {
        q(cam(uid).audio, channel).add(new Packet(0, channel, data.clone(), info16.clone()));
    }

    /** LAN-search answer: UID and IP as exact bytes, deviceName as the camera sends it. */
    public static synchronized void queueSearch(String uid, String ip, byte[] deviceName) {
        st_SearchDeviceInfo info = new st_SearchDeviceInfo();
        info.UID = uid.getBytes();
        info.IP = ip.getBytes();
        info.DeviceName = deviceName == null ? null : deviceName.clone();
        search.add(info);
    }
}
