package camera.net;

import com.p2p.pppp_api.PPCS_APIs;
import com.tutk.libmediaconvert.VideoDecoder;

import app.util.ByteUtils;
import p2p.session.PpcsClient;

/**
 * PPCS twin of CameraStreamer's VideoRecvRunnable. Each frame on the channel is a 16-byte info
 * block ([0..1] codec 78/80, [2] frame type, [4..7] stats, [8..11] frame length, [12..15]
 * timestamp in ms, ints little-endian) followed by the frame; it goes to FrameCallback.onFrame.
 */
public class VideoWorker implements Runnable {

    public PpcsClient client;
    public int channel;

    public VideoWorker(PpcsClient client, int channel) {
        this.client = client;
        this.channel = channel;
    }

    /**
     * Fills buf from the channel. Returns buf.length, a PPCS error (< 0), or 0 when idle is allowed
     * and nothing came within the read timeout.
     */
    public static int read(int handle, int channel, byte[] buf, boolean idle) {
        int[] size = new int[1];
        for (int got = 0; got < buf.length; ) {
            byte[] part = new byte[buf.length - got];
            size[0] = part.length;
            int ret = PPCS_APIs.PPCS_Read(handle, channel, part, size, 200);
            System.arraycopy(part, 0, buf, got, size[0]);
            got += size[0];
            if (ret < 0 && ret != PPCS_APIs.ERROR_PPCS_TIME_OUT) {
                return ret;
            }
            if (got == 0 && idle) {
                return 0;
            }
        }
        return buf.length;
    }

    @Override
    public void run() {
        int handle = client.session.getHandle();
        int count = 0;
        long last = System.currentTimeMillis();
        while (client.videoRunning) {
            byte[] info = new byte[16];
            int ret = read(handle, channel, info, true);
            if (ret < 0) {
                break;
            } else if (ret == 0) {
                continue;
            }
            byte[] frame = new byte[ByteUtils.readUnsignedInt(info, 8)];
            if (read(handle, channel, frame, false) < 0) {
                break;
            }
            int codec = info[0] | (info[1] << 8);
            // keep frames starting with an H.264 SPS or H.265 VPS NAL unit for snapshots
            if (frame.length > 4 && (frame[4] == 0x67 || frame[4] == 0x40)) {
                client.frameBuffer = frame;
            }
            if (client.decoder == null) {
                client.decoder = new VideoDecoder();
                client.decoder.create(VideoDecoder.VideoCodec.getVideoCodec(codec));
            }
            if (client.frameListener != null) {
                client.frameListener.onFrame(frame, info, codec, ByteUtils.readUnsignedInt(info, 12));
            }
            count++;
            if (System.currentTimeMillis() - last >= 1000) {
                if (client.dataCallback != null) {
                    client.dataCallback.onBounds(count, info[5], info[6], info[7]);
                }
                count = 0;
                last = System.currentTimeMillis();
            }
        }
        if (client.decoder != null) {
            client.decoder.release();
            client.decoder = null;
        }
    }
}
