package com.talleto.newpublicapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.talleto.newpublicapp.AppStart;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.tutk.IOTC.TutkDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import app.about.DeviceListFragment;
import app.config.AppConstants;
import app.p2p.P2PLink;
import app.util.ByteUtils;
import app.util.DeviceStore;
import app.util.SdkHolder;
import dialog.LoadingDialog;

/** Device settings started from the main screen's setting button; the camera is TutkDevice's device side. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingActivityTest {
    static final String UID = "TUTK0000000000007777", NO = "00a1b2c3d4e5f6a7", PWD = "secret1";

    @Before
    public void setUp() {
        reset();
    }

    static void reset() {
        SdkHolder.stop();
        TutkDevice.reset();
        P2PLink.initSdk();
        new File(AppConstants.rootPath + "config.ini").delete();
        LoadingDialog.dialog = null;
    }

    interface Check {
        boolean holds() throws Exception;
    }

    /** Idles the main looper (advancing its clock) until cond holds. */
    static void waitFor(String what, Check cond) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.holds()) return;
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** The next request of this type the app sent to the camera (others, like connect checks, skipped). */
    static TutkDevice.Packet request(int type) throws Exception {
        TutkDevice.Packet[] got = {null};
        waitFor("request " + type, () -> (got[0] = TutkDevice.nextSent(UID, 1)) != null && got[0].type == type);
        return got[0];
    }

    /** The camera answers the request with code+1 and this payload. */
    static void reply(int type, byte[] data) throws Exception {
        request(type);
        TutkDevice.queueIoCtrl(UID, type + 1, data);
    }

    static byte[] ints(int... values) {
        byte[] b = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++) System.arraycopy(ByteUtils.intToBytes(values[i]), 0, b, i * 4, 4);
        return b;
    }

    static boolean loadingClosed() {
        return LoadingDialog.dialog == null || !LoadingDialog.dialog.isShowing();
    }

    /** The next screen of this app started (the system's permission requests skipped), or null. */
    static Intent started(Activity from) {
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) if (i.getComponent() != null) return i;
        return null;
    }

    static Activity next(Activity from) throws Exception {
        Intent[] got = {null};
        waitFor("a screen started from " + from, () -> (got[0] = started(from)) != null);
        return Robolectric.buildActivity(Class.forName(got[0].getComponent().getClassName()).asSubclass(Activity.class), got[0]).setup().visible().get();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the camera, puts it online, and taps its setting button on the main screen. */
    static Activity openSettings() throws Exception {
        DeviceInfomationBean d = new DeviceInfomationBean();
        d.setUid(UID);
        d.setDeviceNo(NO);
        d.setPassword(PWD);
        d.setName("Door");
        d.setPid("65002001"); // an H6; night vision offers the timed mode
        d.setTimeZone("8");
        assertEquals(200, DeviceStore.addDevice(RuntimeEnvironment.getApplication(), d));
        TutkDevice.online(UID, PWD);
        MainActivity main = (MainActivity) AppStart.launch();
        DeviceListFragment list = (DeviceListFragment) main.fragments.get(0);
        // the list's own reachability check connects first and hangs up on its answer
        waitFor("list check", () -> list.connections.get(UID) != null && ((P2PLink) list.connections.get(UID)).ioCtrlReceiver != null
                && !((P2PLink) list.connections.get(UID)).ioCtrlReceiver.running);
        RecyclerView rv = main.findViewById(R.id.gly_device);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.im_fast_setting).performClick();
        return next(main);
    }

    static Activity openRow(Activity settings, int position) throws Exception {
        RecyclerView rv = settings.findViewById(R.id.recycleView);
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return next(settings);
    }

    static byte[] cameraInfo() {
        byte[] b = new byte[104];
        System.arraycopy("IPC".getBytes(), 0, b, 0, 3); // model name; the pid below names it H6
        b[32] = 7; // version 3.7
        b[33] = 3;
        System.arraycopy(ints(4096, 1024), 0, b, 40, 8);
        System.arraycopy(new byte[]{0x01, 0x20, 0x00, 0x65}, 0, b, 52, 4); // pid 65002001
        System.arraycopy("10.0.0.9".getBytes(), 0, b, 88, 8);
        return b;
    }

    @Test
    public void deviceInfoShowsTheCamerasAnswerAndChangesThePassword() throws Exception {
        Activity info = openRow(openSettings(), 0);
        reply(816, cameraInfo());
        waitFor("info", () -> text(info, R.id.tv_device_version).equals("3.7"));
        assertEquals("H6", text(info, R.id.tv_device_model));
        assertEquals("10.0.0.9", text(info, R.id.tv_device_ip));
        assertEquals(info.getString(R.string.str_device_sd_space, 1024, 4096), text(info, R.id.tv_device_sd));
        assertEquals(NO, text(info, R.id.tv_device_no));
        assertTrue(loadingClosed());

        click(info, R.id.ly_edit_password);
        Activity edit = next(info);
        assertEquals(edit.getString(R.string.str_save), text(edit, R.id.tv_end));
        ((EditText) edit.findViewById(R.id.old_psw)).setText(PWD);
        ((EditText) edit.findViewById(R.id.new_psw)).setText("newpass");
        ((EditText) edit.findViewById(R.id.new_psw_again)).setText("newpass");
        click(edit, R.id.tv_end);
        TutkDevice.Packet p = request(818);
        assertEquals(PWD, ByteUtils.bytesToString(Arrays.copyOfRange(p.data, 0, 32)));
        assertEquals("newpass", ByteUtils.bytesToString(Arrays.copyOfRange(p.data, 32, 64)));
        TutkDevice.queueIoCtrl(UID, 819, ints(0));
        waitFor("password saved", edit::isFinishing);
        assertEquals("newpass", DeviceStore.findDevice(NO).getPassword());
        assertEquals(edit.getString(R.string.pwd_edit_succesful), ShadowToast.getTextOfLatestToast());
        assertTrue(loadingClosed());
    }

    @Test
    public void passwordRulesAndRefusal() throws Exception {
        openSettings();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DevicePaswordEditActivity.class);
        intent.putExtra("EXTRA_DATA", DeviceStore.findDevice(NO));
        Activity edit = Robolectric.buildActivity(DevicePaswordEditActivity.class, intent).setup().get();
        String[][] cases = {
                {"", "abcdef", "abcdef", edit.getString(R.string.old_pwd_error)},
                {"wrong1", "abcdef", "abcdef", edit.getString(R.string.old_pwd_error)},
                {PWD, "", "abcdef", edit.getString(R.string.new_pwd_not_null)},
                {PWD, PWD, PWD, edit.getString(R.string.new_old_different)},
                {PWD, "abcdef", "abcdeg", edit.getString(R.string.two_pwd_different)},
                {PWD, "abcde", "abcde", edit.getString(R.string.new_min6)},
        };
        for (String[] c : cases) {
            ((EditText) edit.findViewById(R.id.old_psw)).setText(c[0]);
            ((EditText) edit.findViewById(R.id.new_psw)).setText(c[1]);
            ((EditText) edit.findViewById(R.id.new_psw_again)).setText(c[2]);
            click(edit, R.id.tv_end);
            assertEquals(Arrays.toString(c), c[3], ShadowToast.getTextOfLatestToast());
        }
        ((EditText) edit.findViewById(R.id.new_psw)).setText("abcdef");
        ((EditText) edit.findViewById(R.id.new_psw_again)).setText("abcdef");
        click(edit, R.id.tv_end);
        request(818); // six characters go out; none of the refused ones did
        assertTrue(TutkDevice.sent(UID).stream().filter(p -> p.type == 818).count() == 1);
        TutkDevice.queueIoCtrl(UID, 819, ints(-1)); // the camera refuses: store unchanged, screen stays
        waitFor("refusal", () -> edit.getString(R.string.str_modify_pwd_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(PWD, DeviceStore.findDevice(NO).getPassword());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void restartGoesBackToTheMainScreenOnTheReply() throws Exception {
        Activity settings = openSettings();
        click(settings, R.id.tv_device_restart);
        confirm();
        reply(61460, ints(0, 0));
        assertTrue(next(settings) instanceof MainActivity);
        assertEquals(settings.getString(R.string.str_operation_success), ShadowToast.getTextOfLatestToast());
        assertTrue(loadingClosed());
    }

    @Test
    public void deleteRemovesTheDeviceAndItsPushTag() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).edit()
                .putStringSet("tags", new HashSet<>(Arrays.asList(NO, "other"))).commit();
        Activity settings = openSettings();
        click(settings, R.id.tv_device_delete);
        confirm();
        assertNull(DeviceStore.findDevice(NO));
        assertEquals(new HashSet<>(Arrays.asList("other")), app.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE).getStringSet("tags", null));
        assertTrue(loadingClosed());
        Activity main = next(settings);
        assertTrue(main instanceof MainActivity);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_no_device).getVisibility());
    }
}
