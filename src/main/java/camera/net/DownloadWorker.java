package camera.net;

import android.util.Log;

import java.util.Arrays;

import app.util.ByteUtils;
import network.PpcsChannels;
import p2p.session.ApDeviceSearcher;

/**
 * PPCS twin of camera.stream.VideoFrameReceiver: while the session downloads, each packet on the
 * download channel (16-byte header: [0..3] total size, [4..7] sequence, [8..11] data length, [14]
 * end flag, ints little-endian; then the data) goes whole to the session's PlaybackListener.onData.
 */
public class DownloadWorker implements Runnable {

    public ApDeviceSearcher session;

    public DownloadWorker(ApDeviceSearcher session) {
        this.session = session;
    }

    @Override
    public void run() {
        int handle = session.getHandle();
        while (session.isDownloading()) {
            byte[] head = new byte[16];
            byte[] data = null;
            int ret = VideoWorker.read(handle, PpcsChannels.DOWNLOAD_CHANNEL, head, true);
            if (ret > 0) {
                data = new byte[ByteUtils.readUnsignedInt(head, 8)];
                ret = VideoWorker.read(handle, PpcsChannels.DOWNLOAD_CHANNEL, data, false);
            }
            if (ret < 0) {
                if (session.playbackListener != null) {
                    session.playbackListener.onEnd(ret);
                }
                break;
            }
            if (data != null && session.playbackListener != null) {
                byte[] packet = Arrays.copyOf(head, 16 + data.length);
                System.arraycopy(data, 0, packet, 16, data.length);
                session.playbackListener.onData(packet);
            }
        }
        Log.e("a", "退出视频下载");
    }
}
