// Stand-in for TUTK's AVAPIs (AV channels of the native camera SDK: IO-control, video/audio frames, talk);
// loopback to the cameras of TutkDevice, called members only.
package com.tutk.IOTC;

import com.tutk.IOTC.TutkDevice.Link;
import com.tutk.IOTC.TutkDevice.Packet;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Objects;

public final class AVAPIs {
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    public static final int AV_ER_WRONG_VIEWACCCODE = -20009;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_INCOMPLETE_FRAME = -20013;
    public static final int AV_ER_LOSED_THIS_FRAME = -20014;
    public static final int AV_ER_SESSION_CLOSE_BY_REMOTE = -20015;
    public static final int AV_ER_REMOTE_TIMEOUT_DISCONNECT = -20016;

    private AVAPIs() {
    }

    public static int avInitialize(int maxChannels) {
        return 0;
    }

    private static int check(Link l) {
        return l == null ? AV_ER_INVALID_SID : l.closed ? AV_ER_SESSION_CLOSE_BY_REMOTE : 0;
    }

    /** Copies a packet out; info may be null. Returns its length or AV_ER_BUFPARA_MAXSIZE_INSUFF (packet dropped). */
    private static int deliver(Packet p, byte[] buf, int bufMax, byte[] info, int infoMax) {
        if (p.data.length > Math.min(bufMax, buf.length)) return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        System.arraycopy(p.data, 0, buf, 0, p.data.length);
        if (info != null && p.info != null) {
            System.arraycopy(p.info, 0, info, 0, Math.min(p.info.length, Math.min(infoMax, info.length)));
        }
        return p.data.length;
    }

    /** Opens AV channel `channel` on a connected session; returns the avIndex. */
    public static int avClientStart2(int sid, String account, String password, int timeoutSec, int[] servType, int channel, int[] resend) {
        synchronized (TutkDevice.class) {
            Link s = TutkDevice.sessions.get(sid);
            int err = check(s);
            if (err < 0) return err;
            if (!Objects.equals(s.cam.password, password)) return AV_ER_WRONG_VIEWACCCODE;
            return TutkDevice.open(s, channel);
        }
    }

    public static void avClientStop(int avIndex) {
        synchronized (TutkDevice.class) {
            TutkDevice.avs.remove(avIndex);
            TutkDevice.class.notifyAll();
        }
    }

    /** Stops the client AV channel `channel` of session sid. */
    public static void avClientExit(int sid, int channel) {
        synchronized (TutkDevice.class) {
            TutkDevice.avs.values().removeIf(l -> l.sid == sid && l.channel == channel);
            TutkDevice.class.notifyAll();
        }
    }

    public static int avSendIOCtrl(int avIndex, int type, byte[] data, int len) {
        synchronized (TutkDevice.class) {
            Link l = TutkDevice.avs.get(avIndex);
            int err = check(l);
            if (err < 0) return err;
            l.cam.sent.add(new Packet(type, l.channel, Arrays.copyOf(data, len), null));
            TutkDevice.class.notifyAll();
            return 0;
        }
    }

    /** Waits up to timeoutMs for a reply queued on this channel; AV_ER_TIMEOUT when none came (a closed channel also waits, then reports). */
    public static int avRecvIOCtrl(int avIndex, int[] type, byte[] buf, int bufMax, int timeoutMs) {
        synchronized (TutkDevice.class) {
            Link l = TutkDevice.avs.get(avIndex);
            if (l == null) return AV_ER_INVALID_SID;
            ArrayDeque<Packet> q = TutkDevice.q(l.cam.io, l.channel);
            long end = System.currentTimeMillis() + timeoutMs;
            for (long left = timeoutMs; (l.closed || q.isEmpty()) && left > 0; left = end - System.currentTimeMillis()) {
                try {
                    TutkDevice.class.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            if (l.closed) return AV_ER_SESSION_CLOSE_BY_REMOTE;
            if (TutkDevice.avs.get(avIndex) != l) return AV_ER_INVALID_SID;
            Packet p = q.poll();
            if (p == null) return AV_ER_TIMEOUT;
            type[0] = p.type;
            return deliver(p, buf, bufMax, null, 0);
        }
    }

    public static int avRecvFrameData2(int avIndex, byte[] buf, int bufMax, int[] outBufSize, int[] outFrmSize,
                                       byte[] info, int infoMax, int[] outInfoSize, int[] frameNo) {
        synchronized (TutkDevice.class) {
            Link l = TutkDevice.avs.get(avIndex);
            int err = check(l);
            if (err < 0) return err;
            Packet p = TutkDevice.q(l.cam.video, l.channel).poll();
            if (p == null) return AV_ER_DATA_NOREADY;
            frameNo[0] = l.frameNo++;
            outBufSize[0] = outFrmSize[0] = p.data.length;
            outInfoSize[0] = Math.min(p.info.length, infoMax);
            return deliver(p, buf, bufMax, info, infoMax);
        }
    }

    /** Number of audio frames waiting on this channel. */
    public static int avCheckAudioBuf(int avIndex) {
        synchronized (TutkDevice.class) {
            Link l = TutkDevice.avs.get(avIndex);
            int err = check(l);
            return err < 0 ? err : TutkDevice.q(l.cam.audio, l.channel).size();
        }
    }

    public static int avRecvAudioData(int avIndex, byte[] buf, int bufMax, byte[] info, int infoMax, int[] frameNo) {
        synchronized (TutkDevice.class) {
            Link l = TutkDevice.avs.get(avIndex);
            int err = check(l);
            if (err < 0) return err;
            Packet p = TutkDevice.q(l.cam.audio, l.channel).poll();
            if (p == null) return AV_ER_DATA_NOREADY;
            return deliver(p, buf, bufMax, info, infoMax);
        }
    }

    /** Opens the talk channel (app -> camera) on session sid; returns its avIndex. */
    public static int avServStart(int sid, String account, String password, int timeoutSec, int servType, int channel) {
        synchronized (TutkDevice.class) {
            Link s = TutkDevice.sessions.get(sid);
            int err = check(s);
            return err < 0 ? err : TutkDevice.open(s, channel);
        }
    }

    public static int avSendAudioData(int avIndex, byte[] data, int len, byte[] info, int infoLen) {
        synchronized (TutkDevice.class) {
            Link l = TutkDevice.avs.get(avIndex);
            int err = check(l);
            if (err < 0) return err;
            l.cam.sentAudio.add(new Packet(0, l.channel, Arrays.copyOf(data, len), Arrays.copyOf(info, infoLen)));
            return 0;
        }
    }

    public static void avServStop(int avIndex) {
        avClientStop(avIndex);
    }
}
