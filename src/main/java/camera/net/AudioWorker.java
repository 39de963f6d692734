package camera.net;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import aac.AacDecoder;
import app.callback.FrameCallback;
import app.util.ByteUtils;
import p2p.session.PpcsClient;

/**
 * PPCS twin of CameraStreamer's AudioRecvRunnable and AudioPlayRunnable. Each audio frame on the
 * channel has the video channel's 16-byte info block ([0] codec 135 AAC / 137 G.711, [8..11] data
 * length) before its data. Decoded PCM goes to the FrameCallback and, while the client's audio
 * output runs, to an AudioTrack.
 */
public class AudioWorker implements Runnable {

    public PpcsClient client;
    public int channel;
    public FrameCallback callback;

    public AudioWorker(PpcsClient client, int channel, FrameCallback callback) {
        this.client = client;
        this.channel = channel;
        this.callback = callback;
    }

    @Override
    public void run() {
        int handle = client.session.getHandle();
        BlockingQueue<byte[]> pcm = new LinkedBlockingQueue<>();
        AacDecoder decoder = null;
        AudioTrack track = null;
        while (client.audioRunning) {
            byte[] info = new byte[16];
            int ret = VideoWorker.read(handle, channel, info, true);
            if (ret < 0) {
                break;
            } else if (ret == 0) {
                continue;
            }
            byte[] data = new byte[ByteUtils.readUnsignedInt(info, 8)];
            if (VideoWorker.read(handle, channel, data, false) < 0) {
                break;
            }
            if (decoder == null) {
                decoder = new AacDecoder(info[0] & 0xff);
                decoder.resetDecoder();
                int rate = decoder.getSampleRate();
                track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                        AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
                track.play();
            }
            decoder.decodeFrame(data, 0, data.length, pcm, callback);
            for (byte[] b; (b = pcm.poll()) != null; ) {
                if (client.audioOutputRunning) {
                    track.write(b, 0, b.length);
                }
            }
        }
        if (decoder != null) {
            decoder.releaseDecoder();
            track.stop();
            track.release();
        }
    }
}
