package com.talleto.newpublicapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.talleto.newpublicapp.activity.AlarmMessageActivity;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.newpublicapp.been.UserMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;

import javax.imageio.ImageIO;

import app.config.AppConstants;
import app.util.DeviceStore;
import core.common.app.db.UserMessageDao;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JPushReceiverTest {
    HttpServer server;

    @Before
    public void setUp() throws Exception {
        new File(AppConstants.rootPath + "config.ini").delete();
        RuntimeEnvironment.getApplication().deleteDatabase("user_message.db");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/alarm.jpg", ex -> {
            ex.sendResponseHeaders(200, jpeg.size());
            ex.getResponseBody().write(jpeg.toByteArray());
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static BufferedImage read(File f) {
        try {
            return ImageIO.read(f);
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores a device as adding it does. */
    public static void device(String no, String uid, String name, long saveTime) {
        DeviceInfomationBean d = new DeviceInfomationBean();
        d.setDeviceNo(no);
        d.setUid(uid);
        d.setName(name);
        d.setSaveTime(saveTime);
        List<DeviceInfomationBean> all = DeviceStore.loadDevices();
        all.add(d);
        DeviceStore.saveDevices(all);
    }

    /** Sends the push as the JPush service does: the custom message's extras carry "extraParam". */
    static void push(String action, JSONObject params) throws Exception {
        Intent intent = new Intent(action);
        intent.addCategory("com.talleto.newpublicapp");
        intent.putExtra("cn.jpush.android.EXTRA", new JSONObject().put("extraParam", params.toString()).toString());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    JSONObject params(String deviceNo, String createDate) throws Exception {
        return new JSONObject().put("device_no", deviceNo).put("attach", "http://127.0.0.1:" + server.getAddress().getPort() + "/alarm.jpg")
                .put("title", "Motion").put("content", "moved").put("createDate", createDate);
    }

    @Test
    public void pushedMessageIsStoredWithItsPicture() throws Exception {
        device("0101000000000001", "TUTK0000000000009101", "Front door", 1);
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", params("0101000000000001", "1700000000"));
        File picture = new File(AppConstants.rootPath + "TUTK0000000000009101/Alarm/alarm_1700000000.jpg");
        for (int i = 0; i < 300 && read(picture) == null; i++) Thread.sleep(10);
        assertEquals(8, read(picture).getWidth());
        List<UserMessage> stored = new UserMessageDao(RuntimeEnvironment.getApplication()).queryMessages(null, 0, 1, 10);
        assertEquals(1, stored.size());
        UserMessage m = stored.get(0);
        assertEquals("0101000000000001 Motion Front door-alarm 1700000000 Front door " + picture.getPath(),
                m.getDeviceNo() + " " + m.getTitle() + " " + m.getContent() + " " + m.getCreateDate() + " " + m.getDeviceName() + " " + m.getUrl());
    }

    @Test
    public void tappingTheNotificationOpensThatDevicesMessages() throws Exception {
        device("0101000000000002", "TUTK0000000000009102", "Garage", 1);
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", params("0101000000000002", "1700000005"));
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", params("0101000000000009", "1700000006")); // dropped: not stored
        // The system makes a new receiver for every broadcast.
        Application app = RuntimeEnvironment.getApplication();
        new JPushReceiver().onReceive(app, new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 7).putExtra("cn.jpush.android.ALERT", "Motion"));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(AlarmMessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0101000000000002", intent.getStringExtra("DEVICE_NO"));
        assertEquals("Garage", intent.getStringExtra("DEVICE_NAME"));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void messagesThatCannotBeStoredAreDropped() throws Exception {
        device("0101000000000001", "TUTK0000000000009101", "Front door", 1);
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", params("0101000000000009", "1700000001"));   // unknown device
        JSONObject noContent = params("0101000000000001", "1700000002");
        noContent.remove("content");
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", noContent);
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", params("0101000000000001", "1/../../../x")); // outside the Alarm folder
        Intent noParams = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.EXTRA", "{}");
        RuntimeEnvironment.getApplication().sendBroadcast(noParams);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, new UserMessageDao(RuntimeEnvironment.getApplication()).queryMessages(null, 0, 1, 10).size());
    }
}
