package com.talleto.newpublicapp.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.talleto.newpublicapp.AppStart;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.ap.ApAddDeviceOneActivity;
import com.talleto.newpublicapp.activity.ap.ApAddDeviceTwoActivity;
import com.talleto.newpublicapp.activity.shareqr.QRAddDeviceActivity;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.newpublicapp.been.Rule;
import com.talleto.newpublicapp.zxing.android.CaptureActivity;
import com.tutk.IOTC.TutkDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import app.config.AppConstants;
import app.db.DeviceRuleDb;
import app.p2p.P2PLink;
import app.util.ByteUtils;
import app.util.DeviceStore;
import app.util.SdkHolder;
import app.util.ToastUtil;
import dialog.LoadingDialog;
import http.HttpClient;

/** The add-device flows, started from the list's add button; the TUTK stand-in's device side plays the cameras. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceTest {
    static final String UID = "TUTK0000000000002222", NO = "0103aabbccddeeff", PID = "64000001";

    @Before
    public void setUp() {
        reset();
        HttpClient.server = "http://127.0.0.1:9"; // no server: the list's rules request just fails
    }

    @After
    public void tearDown() {
        reset();
    }

    /** No camera, stored camera, session, toast or dialog left from an earlier test (or for a later one). */
    public static void reset() {
        SdkHolder.stop();
        TutkDevice.reset();
        P2PLink.initSdk();
        new File(AppConstants.rootPath + "config.ini").delete();
        ToastUtil.toast = null;
        LoadingDialog.dialog = null;
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Whether a screen was started (permission requests, recorded as started too, are dropped). */
    public static boolean started(Activity from) {
        Intent i;
        while ((i = shadowOf(from).peekNextStartedActivity()) != null && i.getComponent() == null) shadowOf(from).getNextStartedActivity();
        return i != null;
    }

    /** Builds the screen started last, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws Exception {
        waitUntil(() -> started(from));
        Intent intent = shadowOf(from).getNextStartedActivity();
        T activity = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The camera answers the device-info request (816) with its pid and number (817). */
    static void answerInfo(String pid, String no) throws InterruptedException {
        for (int t = 0; t < 400; t++) {
            shadowOf(Looper.getMainLooper()).idle();
            TutkDevice.Packet p = TutkDevice.nextSent(UID, 10);
            if (p == null || p.type != 816) continue;
            byte[] info = new byte[104];
            for (int i = 0; i < 4; i++) info[55 - i] = (byte) Integer.parseInt(pid.substring(2 * i, 2 * i + 2), 16);
            for (int i = 0; i < 8; i++) info[60 + i] = (byte) Integer.parseInt(no.substring(2 * i, 2 * i + 2), 16);
            TutkDevice.queueIoCtrl(UID, 817, info);
            return;
        }
        fail("no device-info request");
    }

    /** A LAN search answer: number, sight, owner, status, pid, night vision. */
    static void announce(String uid, String ip, String no) {
        TutkDevice.queueSearch(uid, ip, (no + "010002" + PID + "01").getBytes());
    }

    public static String decodeQr(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Enters name and password, confirms, lets the camera answer, and checks the new list shows it. */
    static void addAndSeeListed(QRAddDeviceActivity qr, String name, String pwd) throws Exception {
        assertEquals(UID, qr.uidInput.getText().toString());
        type(qr, R.id.device_name, name);
        type(qr, R.id.et_pwd, pwd);
        qr.confirmButton.performClick();
        answerInfo(PID, NO);
        waitUntil(qr::isFinishing);
        Activity main = next(qr);
        RecyclerView list = main.findViewById(R.id.gly_device);
        assertEquals(name, ((TextView) list.getChildAt(0).findViewById(R.id.tv_item_title)).getText().toString());
    }

    static Activity addScreen() throws Exception {
        Activity main = AppStart.launch();
        main.findViewById(R.id.tv_add_device_btn).performClick();
        return next(main);
    }

    @Test
    public void addByUidStoresTheCameraByItsNumber() throws Exception {
        TutkDevice.online(UID, "secret1");
        Activity add = addScreen();
        add.findViewById(R.id.tv_add_uid).performClick();
        QRAddDeviceActivity qr = next(add);
        type(qr, R.id.device_uid, UID);
        addAndSeeListed(qr, "Porch", "secret1");
        DeviceInfomationBean stored = DeviceStore.findDevice(NO);
        assertEquals("secret1", stored.getPassword());
        assertEquals(TimeZone.getDefault().getID(), stored.getTimeZone());
        stored.setName("Porch 2"); // the same number again replaces it
        assertEquals(200, DeviceStore.addDevice(qr, stored));
        assertEquals(1, DeviceStore.loadDevices().size());
        assertEquals("Porch 2", DeviceStore.findDevice(NO).getName());
    }

    @Test
    public void addRefusesWrongPasswordOfflineShortPasswordAndDeniedModels() throws Exception {
        TutkDevice.online(UID, "secret1");
        new DeviceRuleDb(RuntimeEnvironment.getApplication()).insertDeny(1, new Rule(1).new Deny("65000002", TimeZone.getDefault().getID(), "x"));
        QRAddDeviceActivity qr = Robolectric.buildActivity(QRAddDeviceActivity.class).setup().get();
        type(qr, R.id.et_pwd, "1234");
        assertFalse(qr.confirmButton.isEnabled());
        String[][] cases = { // uid, password, pid, number, message
                {UID, "wrong1", null, null, qr.getString(R.string.password_error)},
                {"TUTK0000000000009999", "secret1", null, null, qr.getString(R.string.str_device_connect_failure)},
                {UID, "secret1", "66000001", NO, qr.getString(R.string.no_device_type)},
                {UID, "secret1", PID, "0102aabbccddeeff", qr.getString(R.string.no_device_type)},
                {UID, "secret1", "65000002", NO, qr.getString(R.string.no_device_zone)}};
        for (String[] c : cases) {
            ShadowToast.reset();
            type(qr, R.id.device_uid, c[0]);
            type(qr, R.id.et_pwd, c[1]);
            qr.confirmButton.performClick();
            if (c[2] != null) answerInfo(c[2], c[3]);
            waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(qr.isFinishing());
        assertTrue(DeviceStore.loadDevices().isEmpty());
    }

    @Test
    public void shareShowsTheUidAsAQrCodeThatAddByScanReadsFromACameraPreviewFrame() throws Exception {
        TutkDevice.online(UID, "secret1");
        DeviceInfomationBean shared = new DeviceInfomationBean();
        shared.setUid(UID);
        shared.setDeviceNo(NO);
        DeviceStore.addDevice(RuntimeEnvironment.getApplication(), shared);
        Activity main = AppStart.launch();
        ((RecyclerView) main.findViewById(R.id.gly_device)).getChildAt(0).findViewById(R.id.im_fast_share).performClick();
        ImageView shown = next(main).findViewById(R.id.iv_device_qr);
        assertEquals(UID, decodeQr(shown));
        Bitmap code = ((BitmapDrawable) shown.getDrawable()).getBitmap();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        QRAddDeviceActivity qr = Robolectric.buildActivity(QRAddDeviceActivity.class).setup().get();
        qr.qrImage.performClick();
        Intent scan = shadowOf(qr).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        int w = code.getWidth(), h = code.getHeight();
        byte[] frame = new byte[w * h * 3 / 2]; // NV21: the luminance plane first
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) frame[y * w + x] = (byte) code.getPixel(x, y);
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(w, h);
        camera.setParameters(parameters);
        capture.onPreviewFrame(frame, camera);
        waitUntil(capture::isFinishing);
        shadowOf(qr).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        addAndSeeListed(qr, "Yard", "secret1");
        assertEquals(1, DeviceStore.loadDevices().size()); // the shared camera, replaced
    }

    @Test
    public void lanSearchListsCamerasMarksStoredOnesAndAddsANewOne() throws Exception {
        DeviceInfomationBean stored = new DeviceInfomationBean();
        stored.setUid(UID);
        stored.setDeviceNo(NO);
        DeviceStore.addDevice(RuntimeEnvironment.getApplication(), stored);
        announce(UID, "127.0.0.2", NO.toUpperCase());
        announce("TUTK0000000000003333", "127.0.0.3", "0104112233445566");
        announce("TUTK0000000000004444", "127.0.0.4", "0102112233445566"); // a type the app does not support
        Activity add = addScreen();
        add.findViewById(R.id.tv_add_search).performClick();
        Activity search = next(add);
        RecyclerView list = search.findViewById(R.id.rcl_search);
        waitUntil(() -> LoadingDialog.dialog == null && list.getChildCount() == 2);
        String old = search.getString(R.string.old_device);
        assertEquals(old, ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_statu)).getText().toString());
        assertNotEquals(old, ((TextView) list.getChildAt(1).findViewById(R.id.tv_device_statu)).getText().toString());
        search.findViewById(R.id.im_end).performClick(); // a refresh that finds nothing leaves no row to tap
        waitUntil(() -> LoadingDialog.dialog == null);
        assertEquals(0, list.getChildCount());

        announce("TUTK0000000000003333", "127.0.0.3", "0104112233445566"); // the refresh: the new camera first
        announce(UID, "127.0.0.2", NO.toUpperCase());
        search.findViewById(R.id.im_end).performClick();
        waitUntil(() -> LoadingDialog.dialog == null && ((TextView) list.getChildAt(0).findViewById(R.id.tv_uuid)).getText().toString().endsWith("3333"));
        assertEquals(search.getString(R.string.str_new_device), ((TextView) list.getChildAt(0).findViewById(R.id.tv_device_statu)).getText().toString());
        assertEquals(old, ((TextView) list.getChildAt(1).findViewById(R.id.tv_device_statu)).getText().toString());

        list.getChildAt(0).findViewById(R.id.ly_item_device).performClick();
        assertEquals("TUTK0000000000003333", ((QRAddDeviceActivity) next(search)).uidInput.getText().toString());
        list.getChildAt(1).findViewById(R.id.ly_item_device).performClick();
        assertTrue(next(search) instanceof MainActivity);
        assertTrue(search.isFinishing());
    }

    @Test
    public void hotspotSearchRefusesACameraThatSendsNoPid() throws Exception {
        TutkDevice.queueSearch(UID, "192.168.255.10", (NO + "010002").getBytes()); // number, sight, owner, status
        Activity one = Robolectric.buildActivity(ApAddDeviceOneActivity.class).setup().get();
        one.findViewById(R.id.btn_indicator_lamp_glint).performClick();
        waitUntil(() -> LoadingDialog.dialog == null);
        assertEquals(one.getString(R.string.no_device_type), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void hotspotFlowSendsTheWifiToTheCameraAndStoresItOnTheNewNetwork() throws Exception {
        TutkDevice.online(UID, "<device-password>");
        announce(UID, "192.168.255.10", NO); // answers from its own hotspot (only data: nothing is sent there)
        Activity add = addScreen();
        add.findViewById(R.id.tv_add_ap).performClick();
        Activity zero = next(add);
        zero.findViewById(R.id.tv_submit).performClick();
        Activity one = next(zero);
        one.findViewById(R.id.btn_indicator_lamp_glint).performClick();
        ApAddDeviceTwoActivity two = next(one);

        while (TutkDevice.nextSent(UID, 5000).type != 832) ; // the Wi-Fi list request
        byte[] wifi = new byte[4 + 36];
        System.arraycopy(ByteUtils.intToBytes(1), 0, wifi, 0, 4);
        System.arraycopy("HomeNet".getBytes(), 0, wifi, 4, 7);
        wifi[37] = 3; // WPA
        TutkDevice.queueIoCtrl(UID, 833, wifi);
        waitUntil(() -> two.listView.getAdapter().getCount() == 1);
        two.itemClickListener.onItemClick(two.listView, null, 0, 0);
        assertEquals("HomeNet", two.ssidView.getText().toString());
        type(two, R.id.et_import_system_wifi_password, "homepass1");
        two.configButton.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TutkDevice.Packet send;
        while ((send = TutkDevice.nextSent(UID, 5000)).type != 834) ;
        assertEquals("HomeNet", new String(send.data, 0, 7));
        assertEquals("homepass1", new String(send.data, 32, 9));

        Activity three = next(two);
        announce(UID, "127.0.0.2", NO); // now on the home network
        addAndSeeListed(next(three), "Hall", "<device-password>");
    }

    @Test
    public void wifiQrFlowFillsTheNetworkShowsItsQrAndStoresTheCameraThatJoins() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setNetworkId(1);
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[]{127, 0, 0, 2}));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        TutkDevice.online(UID, "secret1");
        Activity add = addScreen();
        add.findViewById(R.id.tv_add_wifi_qr).performClick();
        Activity zero = next(add);
        zero.findViewById(R.id.tv_submit).performClick();
        Activity form = next(zero);
        assertEquals("HomeNet", ((TextView) form.findViewById(R.id.et_get_system_connect_wifi)).getText().toString());
        assertEquals("", ((TextView) form.findViewById(R.id.et_import_system_wifi_password)).getText().toString());
        type(form, R.id.et_import_system_wifi_password, "homepass1");
        form.findViewById(R.id.btn_configure_wifi).performClick();
        Activity qrScreen = next(form);
        assertEquals("WIFI:T:WPA;S:HomeNet;P:homepass1;IP:127.0.0.2;;", decodeQr(qrScreen.findViewById(R.id.iv_wifi_qr)));
        qrScreen.findViewById(R.id.btn_qr_next).performClick();
        announce(UID, "127.0.0.2", NO); // the camera joined the network
        addAndSeeListed(next(next(qrScreen)), "Attic", "secret1");

        Activity again = Robolectric.buildActivity(form.getClass()).setup().get(); // the saved password is offered
        assertEquals("homepass1", ((TextView) again.findViewById(R.id.et_import_system_wifi_password)).getText().toString());
    }
}
