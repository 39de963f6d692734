package app.p2p;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talleto.p2p.entity.CameraInfo;
import com.talleto.p2p.entity.DeviceInfo;
import com.tutk.IOTC.TutkDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import app.callback.DeviceListCallback;
import app.callback.PlaybackListener;
import app.util.SdkHolder;

@RunWith(RobolectricTestRunner.class)
public class P2PLinkTest {
    static final String UID = "TUTK0000000000001111";

    @Before
    public void setUp() {
        TutkDevice.reset();
        P2PLink.initSdk();
        TutkDevice.online(UID, "secret1");
    }

    /** Connects through SdkHolder.start as the screens do and returns what its listener got. */
    static int connect(String uid, String password) throws InterruptedException {
        final Integer[] result = {null};
        SdkHolder.start(uid, password, "device", (s, i) -> result[0] = i);
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    public void connectGivesSessionOrOfflineOrWrongPassword() throws Exception {
        assertTrue(connect(UID, "secret1") >= 0);
        assertEquals(-1, connect(UID, "wrong"));
        assertEquals(-2, connect("TUTK0000000000009999", "secret1"));
    }

    @Test
    public void ioControlRepliesReachTheRequestersListener() throws Exception {
        assertTrue(connect(UID, "secret1") >= 0);
        P2PLink link = (P2PLink) SdkHolder.session;
        assertEquals(255, TutkDevice.nextSent(UID, 2000).type); // the connect check
        BlockingQueue<Object> got = new ArrayBlockingQueue<>(10);

        link.getCameraInfo(got::add);
        assertEquals(816, TutkDevice.nextSent(UID, 2000).type);
        byte[] info = new byte[104];
        info[40] = 16; // total storage
        info[60] = (byte) 0xAB; // first byte of the device number
        TutkDevice.queueIoCtrl(UID, 817, info);
        CameraInfo cameraInfo = (CameraInfo) got.poll(2, TimeUnit.SECONDS);
        assertEquals("ab00000000000000", cameraInfo.getDeviceNo());
        assertEquals(16, cameraInfo.getTotal());

        link.setMotionDetection(1, 2, 3, 4, 5, new byte[8], got::add); // 804 motion detection
        link.getHour24Format(got::add);                                // 61482 24-hour mode
        link.setHour24Format(1, got::add);                             // 61484
        link.setPasswordChangeListener(got::add);
        link.changePassword("old", "new");                             // 818 password
        int[] requests = {804, 61482, 61484, 818};
        for (int i = 0; i < requests.length; i++) {
            TutkDevice.Packet p = TutkDevice.nextSent(UID, 2000);
            assertEquals(requests[i], p.type);
            TutkDevice.queueIoCtrl(UID, p.type + 1, new byte[]{(byte) (i + 1), 0, 0, 0});
            assertEquals(i + 1, ((Number) got.poll(2, TimeUnit.SECONDS)).intValue());
        }

        link.pause(); // the AV channel is stopped: the reply reader ends
        link.ioCtrlThread.join(2000);
        assertFalse(link.ioCtrlThread.isAlive());
    }

    @Test
    public void downloadHandsOnEachPacketAtItsOwnLength() throws Exception {
        assertTrue(connect(UID, "secret1") >= 0);
        P2PLink link = (P2PLink) SdkHolder.session;
        BlockingQueue<byte[]> got = new ArrayBlockingQueue<>(10);
        link.setCallback(new PlaybackListener() {
            public void onData(byte[] bytes) { got.add(bytes); }
            public void onSize(int width, int height) { }
            public void onState(int state) { }
            public void onEnd(int index) { }
        });
        link.startDownload();
        TutkDevice.queueVideo(UID, 0, new byte[]{1, 2, 3}, new byte[16]);
        assertArrayEquals(new byte[]{1, 2, 3}, got.poll(2, TimeUnit.SECONDS));
        link.stopDownload();
    }

    @Test
    public void lanSearchReturnsAnswersAndEndsWithoutThem() {
        List<DeviceInfo> found = new ArrayList<>();
        boolean[] ended = {false};
        DeviceListCallback callback = new DeviceListCallback() {
            public void onStart() { ended[0] = true; }
            public void onDevices(List<DeviceInfo> list) { found.addAll(list); }
        };
        TutkDevice.queueSearch(UID, "127.0.0.1", "00a1b2c3d4e5f6a7010002640000010203".getBytes());
        P2PLink.searchLanDevices(callback);
        assertTrue(ended[0]);
        assertEquals(1, found.size());
        assertEquals(UID, found.get(0).getUid());
        assertEquals("00a1b2c3d4e5f6a7", found.get(0).getDeviceNo());
        assertEquals("64000001", found.get(0).getPid());

        found.clear();
        ended[0] = false;
        P2PLink.searchLanDevices(callback);
        assertTrue(ended[0]);
        assertTrue(found.isEmpty());
    }
}
