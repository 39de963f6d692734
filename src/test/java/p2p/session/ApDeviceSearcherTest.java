package p2p.session;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.p2p.pppp_api.PpcsDevice;
import com.talleto.p2p.entity.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import ap.session.AbstractP2pSession;
import ap.session.AbstractVideoStream;
import app.callback.DeviceListCallback;
import app.callback.FrameCallback;
import app.util.ByteUtils;
import app.util.CameraConnectionFactory;
import app.util.SdkHolder;
import camera.net.PacketReader;
import network.PortProber;

@RunWith(RobolectricTestRunner.class)
public class ApDeviceSearcherTest {
    static final String UID = "PPCS-000001-ABCDE";

    @Before
    public void setUp() {
        SdkHolder.stop();
        PpcsDevice.reset();
        ApDeviceSearcher.initialized = false;
        ApDeviceSearcher.initPpcs("init");
        PpcsDevice.online(UID);
    }

    /** A PPCS frame unescaped by PacketReader's own parser; null unless it is whole with a good checksum. */
    static byte[] decode(byte[] frame) {
        PacketReader reader = new PacketReader(null);
        int[] r = reader.unescapeFrame(frame, frame.length, 0);
        return r[0] == 0 && r[1] == frame.length ? Arrays.copyOf(reader.buffer, reader.bufferPos - 1) : null;
    }

    static byte[] reply(int code, int value) {
        byte[] v = ByteUtils.intToBytes(value);
        return ByteUtils.encode(new byte[]{(byte) (code >> 8), (byte) code, v[0], v[1], v[2], v[3]});
    }

    /** Connects through SdkHolder.start; the camera accepts the login with password "secret1". */
    static int connect(String uid, String password) throws InterruptedException {
        final Integer[] result = {null};
        SdkHolder.start(uid, password, "device", (s, i) -> result[0] = i);
        byte[] login = PpcsDevice.nextSent(uid, 0, 2000);
        if (login != null) {
            byte[] data = decode(login);
            assertEquals(0xF100, ByteUtils.bytesToShort(data[0], data[1]));
            String code = ByteUtils.bytesToString(Arrays.copyOfRange(data, 18, data.length));
            PpcsDevice.queue(uid, 0, reply(0xF101, code.equals("secret1") ? 7 : -1));
        }
        for (int i = 0; i < 800 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void connectGivesResultOrOfflineOrWrongPassword() throws Exception {
        assertEquals(7, connect(UID, "secret1"));
        assertEquals(-1, connect(UID, "wrong"));
        assertEquals(-2, connect("PPCS-000002-ABCDE", "secret1"));
    }

    @Test
    public void settingsRequestsAndRepliesRoundTrip() throws Exception {
        assertTrue(connect(UID, "secret1") >= 0);
        AbstractP2pSession s = SdkHolder.session;
        BlockingQueue<Integer> got = new ArrayBlockingQueue<>(10);
        s.setHour24Format(3, got::add);              // F0 2C 24-hour format
        s.getHour24Format(got::add);                 // F0 2A
        s.setVideoLength(1, 0x7E7D, got::add);       // F0 20 record length
        s.setPushFrequency(2, got::add);             // F0 3A
        s.formatSdCard(got::add);                    // 03 80 format SD card
        int[] codes = {0xF02C, 0xF02A, 0xF020, 0xF03A, 0x0380};
        for (int i = 0; i < codes.length; i++) {
            byte[] req = decode(PpcsDevice.nextSent(UID, 0, 2000));
            assertEquals(codes[i], ByteUtils.bytesToShort(req[0], req[1]));
            PpcsDevice.queue(UID, 0, reply(codes[i] + 1, 100 + i));
            assertEquals(100 + i, (int) got.poll(4, TimeUnit.SECONDS));
        }
        assertArrayEquals(new byte[]{3, 0, 0}, Arrays.copyOfRange(decode(PpcsDevice.sent(UID, 0).get(1)), 2, 5));
        assertEquals(0x7E7D, ByteUtils.readUnsignedInt(decode(PpcsDevice.sent(UID, 0).get(3)), 6));

        byte[] first = reply(0xF02D, 7), split = reply(0xF02D, 8); // a reply that comes in two reads
        byte[] read = Arrays.copyOf(first, first.length + 4);
        System.arraycopy(split, 0, read, first.length, 4);
        PpcsDevice.queue(UID, 0, read);
        assertEquals(7, (int) got.poll(4, TimeUnit.SECONDS));
        PpcsDevice.queue(UID, 0, Arrays.copyOfRange(split, 4, split.length));
        assertEquals(8, (int) got.poll(4, TimeUnit.SECONDS));

        s.getMotionDetection((chn, begin, end, on, days, ip) -> got.add(begin)); // 03 26, a reply of 40 bytes
        byte[] config = new byte[42];
        config[0] = 0x03;
        config[1] = 0x27;
        config[10] = 9;
        PpcsDevice.queue(UID, 0, ByteUtils.encode(config));
        assertEquals(9, (int) got.poll(4, TimeUnit.SECONDS));
    }

    @Test
    public void replyReaderEndsWhenTheCameraClosesTheSession() throws Exception {
        String uid = "PPCS-000003-ABCDE";
        PpcsDevice.online(uid);
        assertTrue(connect(uid, "secret1") >= 0);
        Thread reader = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("PacketReader Thread:" + uid)).findFirst().get();
        PpcsDevice.close(uid);
        reader.join(2000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void commandBeforeConnectIsNotWritten() throws Exception {
        assertTrue(connect(UID, "secret1") >= 0); // a session is now open to UID
        AbstractP2pSession s = CameraConnectionFactory.createSession("PPCS-000002-ABCDE", "admin", "x", "device");
        assertEquals(-1, s.setHour24Format(1, i -> { }));
        assertEquals(1, PpcsDevice.sent(UID, 0).size());
    }

    @Test
    public void liveVideoFramesReachTheFrameCallback() throws Exception {
        assertTrue(connect(UID, "secret1") >= 0);
        BlockingQueue<Object[]> frames = new ArrayBlockingQueue<>(10);
        AbstractVideoStream client = CameraConnectionFactory.createClient(UID, SdkHolder.session, new FrameCallback() {
            public void onFrame(byte[] frame, byte[] info, int codec, int timestamp) { frames.add(new Object[]{frame, codec, timestamp}); }
            public void onData(byte[] data) { }
        });
        assertTrue(client.startStream());
        for (int t = 1; t <= 3; t++) {
            byte[] frame = new byte[100 * t];
            Arrays.fill(frame, (byte) t);
            byte[] info = new byte[16];
            info[0] = 78;
            System.arraycopy(ByteUtils.intToBytes(frame.length), 0, info, 8, 4);
            System.arraycopy(ByteUtils.intToBytes(40 * t), 0, info, 12, 4);
            PpcsDevice.queue(UID, 1, info);
            PpcsDevice.queue(UID, 1, frame);
        }
        for (int t = 1; t <= 3; t++) {
            Object[] f = frames.poll(4, TimeUnit.SECONDS);
            assertEquals(100 * t, ((byte[]) f[0]).length);
            assertEquals((byte) t, ((byte[]) f[0])[0]);
            assertEquals(78, f[1]);
            assertEquals(40 * t, f[2]);
        }
        client.stopStream();
    }

    @Test
    public void apProbeReportsTheAnsweringCameraAndEndsWithoutOne() throws Exception {
        PortProber.host = "127.0.0.1";
        BlockingQueue<Object> got = new ArrayBlockingQueue<>(10);
        DeviceListCallback callback = new DeviceListCallback() {
            public void onStart() { got.add("end"); }
            public void onDevices(List<DeviceInfo> list) { got.add(list); }
        };
        try (DatagramSocket camera = new DatagramSocket(8700, InetAddress.getLoopbackAddress())) {
            camera.setSoTimeout(3000);
            ApDeviceSearcher.startProbe(callback);
            DatagramPacket probe = new DatagramPacket(new byte[64], 64);
            camera.receive(probe);
            byte[] answer = new byte[56];
            System.arraycopy(UID.getBytes(), 0, answer, 0, UID.length());
            System.arraycopy("00a1b2c3".getBytes(), 0, answer, 32, 8);
            System.arraycopy("640001".getBytes(), 0, answer, 48, 6);
            camera.send(new DatagramPacket(answer, answer.length, probe.getSocketAddress()));
            List<?> found = (List<?>) got.poll(4, TimeUnit.SECONDS);
            DeviceInfo d = (DeviceInfo) found.get(0);
            assertEquals(1, found.size());
            assertEquals(UID, d.getUid());
            assertEquals("00a1b2c3", d.getDeviceNo());
            assertEquals("640001", d.getPid());
            assertEquals("127.0.0.1", d.getIp());
            assertEquals("end", got.poll(2, TimeUnit.SECONDS));
        }
        ApDeviceSearcher.startProbe(callback);
        assertEquals("end", got.poll(8, TimeUnit.SECONDS));
        assertNull(got.poll(100, TimeUnit.MILLISECONDS));
    }
}
