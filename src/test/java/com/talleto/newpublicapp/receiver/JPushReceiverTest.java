package com.talleto.newpublicapp.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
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
import java.util.ArrayList;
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
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/alarm.jpg", ex -> {
            byte[] jpeg = jpeg();
            ex.sendResponseHeaders(200, jpeg.length);
            ex.getResponseBody().write(jpeg);
            ex.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    static byte[] jpeg() throws java.io.IOException {
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    static BufferedImage read(File f) {
        try {
            return ImageIO.read(f);
        } catch (Exception e) {
            return null;
        }
    }

    /** Stores a device as adding it does. */
    public static DeviceInfomationBean device(String no, String uid, String name, long saveTime) {
        DeviceInfomationBean d = new DeviceInfomationBean();
        d.setDeviceNo(no);
        d.setUid(uid);
        d.setName(name);
        d.setSaveTime(saveTime);
        List<DeviceInfomationBean> all = DeviceStore.loadDevices();
        all.add(d);
        DeviceStore.saveDevices(all);
        return d;
    }

    /** Sends the push as the JPush service does: the custom message's extras carry "extraParam". */
    static void push(String action, JSONObject params) throws Exception {
        Intent intent = new Intent(action);
        intent.addCategory("com.talleto.newpublicapp");
        if (params != null) intent.putExtra("cn.jpush.android.EXTRA", new JSONObject().put("extraParam", params.toString()).toString());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushedMessageIsStoredWithItsPicture() throws Exception {
        device("0101000000000001", "TUTK0000000000001111", "Front door", 1);
        JSONObject params = new JSONObject().put("device_no", "0101000000000001")
                .put("attach", "http://127.0.0.1:" + server.getAddress().getPort() + "/alarm.jpg")
                .put("title", "Motion").put("content", "moved").put("createDate", "1700000000");
        push("cn.jpush.android.intent.MESSAGE_RECEIVED", params);
        File picture = new File(AppConstants.rootPath + "TUTK0000000000001111/Alarm/alarm_1700000000.jpg");
        for (int i = 0; i < 300 && read(picture) == null; i++) Thread.sleep(10);
        assertEquals(8, read(picture).getWidth());
        List<UserMessage> stored = new UserMessageDao(RuntimeEnvironment.getApplication()).queryMessages(null, 0, 1, 10);
        assertEquals(1, stored.size());
        UserMessage m = stored.get(0);
        assertEquals("0101000000000001", m.getDeviceNo());
        assertEquals("Motion", m.getTitle());
        assertEquals(picture.getPath(), m.getUrl());
        assertEquals("1700000000", m.getCreateDate());
        assertEquals("Front door", m.getDeviceName());
        System.out.println(m.getContent());
    }
}
