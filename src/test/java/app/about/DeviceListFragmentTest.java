package app.about;

import static com.talleto.newpublicapp.activity.AddDeviceTest.started;
import static com.talleto.newpublicapp.activity.AddDeviceTest.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talleto.newpublicapp.AppStart;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.AddDeviceTest;
import com.talleto.newpublicapp.activity.AlarmMessageActivity;
import com.talleto.newpublicapp.activity.CameraSettingActivity;
import com.talleto.newpublicapp.activity.MainActivity;
import com.talleto.newpublicapp.activity.RecordLocalActivity;
import com.talleto.newpublicapp.activity.VideoPlayActivity;
import com.talleto.newpublicapp.been.BaseVo;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.tutk.IOTC.TutkDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import app.db.DeviceRuleDb;
import app.p2p.CameraStreamerTest;
import app.util.AppSettings;
import app.util.DeviceStore;
import app.util.RequestParams;
import cn.jpush.android.api.JPushInterface;
import http.HttpCallback;
import http.HttpClient;
import network.PortProber;
import server.ApiServer;

/** Tab 0, the camera list, with the TUTK stand-in's device side as the cameras and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceListFragmentTest {
    static final String UID = "TUTK0000000000001111", NO = "0103aabbccddeeff";
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        AddDeviceTest.reset();
        server = new ApiServer();
        HttpClient.server = server.url();
        PortProber.host = "127.0.0.1";
    }

    @After
    public void tearDown() {
        server.stop();
        AddDeviceTest.reset();
    }

    static DeviceInfomationBean store(String uid, String no, String name, long saveTime) {
        DeviceInfomationBean d = new DeviceInfomationBean();
        d.setUid(uid);
        d.setDeviceNo(no);
        d.setName(name);
        d.setPassword("secret1");
        d.setSaveTime(saveTime);
        DeviceStore.addDevice(RuntimeEnvironment.getApplication(), d);
        return d;
    }

    static View row(Activity main, int index, int id) {
        return ((RecyclerView) main.findViewById(R.id.gly_device)).getChildAt(index).findViewById(id);
    }

    static String title(Activity main, int index) {
        return ((TextView) row(main, index, R.id.tv_item_title)).getText().toString();
    }

    static void answer(int type, byte[] reply) throws InterruptedException {
        for (TutkDevice.Packet p; (p = TutkDevice.nextSent(UID, 5000)) != null; ) {
            if (p.type == type) {
                if (reply.length > 0) TutkDevice.queueIoCtrl(UID, type + 1, reply);
                return;
            }
        }
        fail("no request " + type);
    }

    @Test
    public void listShowsTheStoredCamerasOrItsEmptyStateAndTheCoverLiveViewSaved() throws Exception {
        Activity main = AppStart.launch();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_device).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.gly_device).getVisibility());

        store(UID, NO, "Door", 1);
        store("TUTK0000000000005555", "0104aabbccddeeff", "Gate", 2);
        TutkDevice.online(UID, "secret1");
        main = AppStart.launch();
        assertEquals(View.GONE, main.findViewById(R.id.rl_no_device).getVisibility());
        assertEquals("Gate", title(main, 0)); // the last stored first
        assertEquals("Door", title(main, 1));

        row(main, 1, R.id.rl_item).performClick();
        VideoPlayActivity live = AddDeviceTest.next(main);
        assertEquals(UID, VideoPlayActivity.getCurrentDevice().getUid());
        answer(802, new byte[]{0, 3, 0, 0, 0});
        answer(511, new byte[0]);
        waitUntil(() -> live.sessionReady);
        byte[] info = new byte[16];
        info[0] = 78;
        info[2] = 1;
        TutkDevice.queueVideo(UID, 0, CameraStreamerTest.keyFrame(), info);
        waitUntil(() -> live.pictureReady);

        Activity back = AppStart.launch();
        ImageView cover = (ImageView) row(back, 1, R.id.im_item_cover);
        // the 96x96 placeholder until the saved cover is loaded and cropped to the view
        waitUntil(() -> cover.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == cover.getHeight());
    }

    @Test
    public void deleteRemovesTheCameraAndCancelsItsPushOnTheServer() throws Exception {
        store(UID, NO, "Door", 1);
        Activity main = AppStart.launch();
        String pushId = JPushInterface.getRegistrationID(main);
        RequestParams params = new RequestParams(main);
        params.put("pushId", pushId);
        params.put("deviceNo", NO);
        HttpClient.getInstance().post("https://api.example/public/device/push/subscribe", params, BaseVo.class, new HttpCallback() {
            public void onSuccess(String id, Object result) { }
            public void onFailure(String id, Exception e) { }
        });
        waitUntil(() -> server.isSubscribed(pushId, NO));

        row(main, 0, R.id.im_fast_del).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DeviceStore.loadDevices().isEmpty());
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_device).getVisibility());
        assertEquals(main.getString(R.string.str_del_success), ShadowToast.getTextOfLatestToast());
        waitUntil(() -> !server.isSubscribed(pushId, NO));
    }

    @Test
    public void refreshSearchesTheLanThenProbesTheHotspotAndListsAHotspotCamera() throws Exception {
        Activity main = AppStart.launch();
        try (DatagramSocket camera = new DatagramSocket(8700, InetAddress.getLoopbackAddress())) {
            camera.setSoTimeout(20);
            main.findViewById(R.id.im_start2).performClick();
            DatagramPacket probe = new DatagramPacket(new byte[64], 64);
            for (boolean got = false; !got; ) { // no LAN answer within 5 s: the hotspot probe follows
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    camera.receive(probe);
                    got = true;
                } catch (SocketTimeoutException e) {
                    // not yet
                }
            }
            byte[] reply = new byte[56]; // a camera answers, but not from a hotspot address
            System.arraycopy(UID.getBytes(), 0, reply, 0, UID.length());
            System.arraycopy(NO.getBytes(), 0, reply, 32, 16);
            camera.send(new DatagramPacket(reply, reply.length, probe.getSocketAddress()));
        }
        waitUntil(() -> main.getString(R.string.str_no_search_device).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(((RecyclerView) main.findViewById(R.id.gly_device)).getAdapter().getItemCount() == 0);

        TutkDevice.queueSearch(UID, "192.168.255.1", (NO + "010002640000010001").getBytes()); // found on its own hotspot
        main.findViewById(R.id.im_start2).performClick();
        waitUntil(() -> ((RecyclerView) main.findViewById(R.id.gly_device)).getChildCount() == 1);
        assertEquals("AP Camera", title(main, 0));
    }

    @Test
    public void rulesAreFetchedIntoTheRuleDbEveryTwoHours() throws Exception {
        DeviceRuleDb db = new DeviceRuleDb(RuntimeEnvironment.getApplication());
        server.setRules("{\"version\":2,\"denies\":[{\"pid\":\"64000001\",\"timeZone\":\"Europe/Paris\",\"name\":\"A\"}]}");
        AppStart.launch();
        waitUntil(() -> db.isTimeZoneUnsupported("64000001", "Europe/Paris"));
        assertFalse(db.isTimeZoneUnsupported("64000001", "Asia/Tokyo"));

        server.setRules("{\"version\":3,\"denies\":[{\"pid\":\"65000002\",\"timeZone\":\"Asia/Tokyo\",\"name\":\"B\"}]}");
        AppStart.launch(); // within two hours: not asked again
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(db.isTimeZoneUnsupported("65000002", "Asia/Tokyo"));

        AppSettings.getInstance().setRulesTime(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 2 * 3600 * 1000 - 1000);
        AppStart.launch();
        waitUntil(() -> db.isTimeZoneUnsupported("65000002", "Asia/Tokyo"));
        assertFalse(db.isTimeZoneUnsupported("64000001", "Europe/Paris"));
    }

    @Test
    public void rowButtonsOpenTheirScreensForTheCameraAfterItsConnectOnce() throws Exception {
        DeviceInfomationBean door = store(UID, NO, "Door", 1);
        TutkDevice.online(UID, "secret1");
        MainActivity main = (MainActivity) AppStart.launch();
        DeviceListFragment list = (DeviceListFragment) main.fragments.get(0);
        started(main);

        row(main, 0, R.id.im_fast_alarm).performClick();
        Intent alarm = shadowOf(main).getNextStartedActivity();
        assertEquals(AlarmMessageActivity.class.getName(), alarm.getComponent().getClassName());
        assertEquals(NO, alarm.getStringExtra("DEVICE_NO"));
        assertEquals("Door", alarm.getStringExtra("DEVICE_NAME"));

        row(main, 0, R.id.im_fast_video).performClick();
        assertFalse(started(main)); // waits for the connect
        waitUntil(() -> started(main));
        Intent records = shadowOf(main).getNextStartedActivity();
        assertEquals(RecordLocalActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(UID, records.getStringExtra("EXTRA_DATA"));
        list.connectListener.onStringInt(UID, 0); // a later connect result, e.g. the list's own pre-connect
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(started(main));

        row(main, 0, R.id.im_fast_setting).performClick();
        waitUntil(() -> started(main));
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraSettingActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(door.getUid(), ((DeviceInfomationBean) settings.getSerializableExtra("EXTRA_DATA")).getUid());

        TutkDevice.online(UID, "changed"); // a failed connect opens nothing and tells why
        ShadowToast.reset();
        row(main, 0, R.id.im_fast_video).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(main.getString(R.string.str_pwd_error), ShadowToast.getTextOfLatestToast());
        assertFalse(started(main));
    }
}
