package app.p2p;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.IOTC.TutkDevice;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.util.SdkHolder;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraStreamerTest {

    /** One H.264 key frame (SPS, PPS, IDR) of a grey picture, as a camera sends it. */
    public static byte[] keyFrame() {
        Picture picture = Picture.create(64, 48, ColorSpace.YUV420J);
        H264Encoder encoder = H264Encoder.createH264Encoder();
        ByteBuffer frame = encoder.encodeFrame(picture, ByteBuffer.allocate(encoder.estimateBufferSize(picture))).getData();
        byte[] bytes = new byte[frame.remaining()];
        frame.get(bytes);
        return bytes;
    }

    @Test
    public void snapshotDecodesTheLastKeyFrameIntoAJpeg() throws Exception {
        TutkDevice.reset();
        P2PLink.initSdk();
        TutkDevice.online(P2PLinkTest.UID, "secret1");
        assertTrue(P2PLinkTest.connect(P2PLinkTest.UID, "secret1") >= 0);
        BlockingQueue<byte[]> frames = new ArrayBlockingQueue<>(10);
        CameraStreamer streamer = new CameraStreamer((P2PLink) SdkHolder.session, new app.callback.FrameCallback() {
            public void onFrame(byte[] frame, byte[] info, int codec, int timestamp) { frames.add(frame); }
            public void onData(byte[] data) { }
        });
        byte[] info = new byte[16];
        info[0] = 78;
        TutkDevice.queueVideo(P2PLinkTest.UID, 0, keyFrame(), info);
        assertTrue(streamer.startStream());
        assertEquals(0x67, frames.poll(2, TimeUnit.SECONDS)[4]);

        File dir = Files.createTempDirectory("snap").toFile();
        boolean[] ok = {false};
        streamer.takeSnapshot(dir.getPath(), "s.jpg", (result, path, name) -> ok[0] = result);
        assertTrue(ok[0]);
        byte[] jpeg = Files.readAllBytes(new File(dir, "s.jpg").toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);

        streamer.stopStream(); // the view stops: the video thread releases its decoder, the key frame stays
        streamer.takeSnapshot(dir.getPath(), "t.jpg", (result, path, name) -> ok[0] = result);
        assertFalse(new File(dir, "t.jpg").exists());
    }
}
