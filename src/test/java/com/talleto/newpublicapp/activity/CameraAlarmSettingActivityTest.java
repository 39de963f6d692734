package com.talleto.newpublicapp.activity;

import static com.talleto.newpublicapp.activity.CameraSettingActivityTest.*;
import static com.talleto.newpublicapp.activity.NightVisionVideoOtherSettingTest.intAt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.talleto.newpublicapp.R;
import com.tutk.IOTC.TutkDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TimeZone;

import app.util.ByteUtils;
import cn.jpush.android.api.JPushInterface;
import http.HttpClient;
import server.ApiServer;

/** Alarm settings: motion-detection level, push interval and the push switch, from the settings list. */
@RunWith(RobolectricTestRunner.class)
public class CameraAlarmSettingActivityTest {
    ApiServer server;

    @Before
    public void setUp() throws Exception {
        CameraSettingActivityTest.reset();
        server = new ApiServer();
        HttpClient.server = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
        HttpClient.server = System.getProperty("app.server");
        TimeZone.setDefault(null);
    }

    static byte[] motion(int level) {
        byte[] b = new byte[82];
        b[4] = (byte) level;
        return b;
    }

    /** Returns what the finished screen handed back to its caller. */
    static void back(Activity caller, Activity callee) {
        assertTrue(callee.isFinishing());
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    static void press(Switch s) {
        s.setPressed(true);
        s.performClick();
        s.setPressed(false);
    }

    @Test
    public void levelIntervalAndPushSwitch() throws Exception {
        String pushId = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        CameraAlarmSettingActivity alarm = (CameraAlarmSettingActivity) openRow(openSettings(), 2);
        reply(806, motion(0x42));
        reply(61496, ints(300));
        Switch push = alarm.findViewById(R.id.sw_message_push);
        // not subscribed with detection on: the status check ends in the push reminder
        waitFor("loaded", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(alarm.getString(R.string.alarm_interval_context_5), text(alarm, R.id.tv_push_frequency_time));
        assertEquals(alarm.getString(R.string.str_middle), text(alarm, R.id.tv_motion_detection_status));
        assertTrue(loadingClosed());
        assertFalse(push.isChecked());

        press(push);
        waitFor("subscribed", () -> server.isSubscribed(pushId, NO) && loadingClosed());

        click(alarm, R.id.tv_motion_detection);
        Activity level = next(alarm);
        assertTrue(((RadioButton) level.findViewById(R.id.rb_sensitivity_amid)).isChecked());
        ((RadioButton) level.findViewById(R.id.rb_sensitivity_low)).setChecked(true);
        click(level, R.id.tv_end);
        TutkDevice.Packet p = request(804);
        assertEquals(33, p.data[4]);
        assertEquals(255, p.data[16] & 0xff);
        TutkDevice.queueIoCtrl(UID, 805, new byte[]{0, 0, 0, 0});
        waitFor("level saved", level::isFinishing);
        back(alarm, level);
        assertEquals(alarm.getString(R.string.str_low), text(alarm, R.id.tv_motion_detection_status));
        waitFor("status: subscribed", () -> CameraAlarmSettingActivity.isSubscribed(alarm));
        assertTrue(push.isChecked());

        press(push);
        waitFor("unsubscribed", () -> !server.isSubscribed(pushId, NO) && loadingClosed());

        click(alarm, R.id.tv_push_frequency);
        Activity interval = next(alarm);
        assertTrue(((RadioButton) interval.findViewById(R.id.rb_motion_detection_push_frequency_5)).isChecked());
        ((RadioButton) interval.findViewById(R.id.rb_motion_detection_push_frequency_10)).setChecked(true);
        click(interval, R.id.tv_end);
        assertEquals(600, ByteUtils.bytesToInt(Arrays.copyOf(request(61498).data, 4)));
        TutkDevice.queueIoCtrl(UID, 61499, new byte[]{0});
        waitFor("interval saved", interval::isFinishing);
        assertTrue(loadingClosed());
        back(alarm, interval);
        assertEquals(alarm.getString(R.string.alarm_interval_context_10), text(alarm, R.id.tv_push_frequency_time));
        waitFor("status: not subscribed", () -> !CameraAlarmSettingActivity.isSubscribed(alarm));
        assertFalse(push.isChecked());
    }

    @Test
    public void levelsNeedNotificationsExceptOffAndRefusalsStay() throws Exception {
        openSettings();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // +5:30
        Activity level = Robolectric.buildActivity(CameraMotionDetectionSettingActivity.class,
                new Intent(app, CameraMotionDetectionSettingActivity.class).putExtra("MOTION_DETECTION_STATUS", 99)).setup().get();
        assertTrue(((RadioButton) level.findViewById(R.id.rb_sensitivity_high)).isChecked());
        click(level, R.id.tv_end); // high without notifications: asks to turn them on, sends nothing
        assertEquals(app.getString(R.string.str_open_notification), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((RadioButton) level.findViewById(R.id.rb_sensitivity_close)).setChecked(true);
        click(level, R.id.tv_end); // off needs no notifications
        TutkDevice.Packet off = request(804);
        assertEquals(0, off.data[4]);
        assertEquals(0, Math.floorMod(intAt(off.data, 8), 86400)); // the whole day from local midnight
        assertTrue(TutkDevice.sent(UID).stream().filter(p -> p.type == 804).count() == 1);
        TutkDevice.queueIoCtrl(UID, 805, new byte[]{(byte) -1});
        waitFor("refused", () -> app.getString(R.string.setting_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(level.isFinishing());
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(true);
        ((RadioButton) level.findViewById(R.id.rb_sensitivity_high)).setChecked(true);
        click(level, R.id.tv_end);
        assertEquals(99, request(804).data[4]);

        Activity interval = Robolectric.buildActivity(CameraPushFrequencySettingActivity.class,
                new Intent(app, CameraPushFrequencySettingActivity.class).putExtra("PUSH_FREQUENCY", 1800)).setup().get();
        assertTrue(((RadioButton) interval.findViewById(R.id.rb_motion_detection_push_frequency_30)).isChecked());
        ((RadioButton) interval.findViewById(R.id.rb_motion_detection_push_frequency_1)).setChecked(true);
        click(interval, R.id.tv_end);
        assertEquals(60, ByteUtils.bytesToInt(Arrays.copyOf(request(61498).data, 4)));
        TutkDevice.queueIoCtrl(UID, 61499, new byte[]{(byte) -1});
        waitFor("refused", () -> loadingClosed());
        assertFalse(interval.isFinishing());
    }

    @Test
    public void withoutASessionTheLoadingDialogCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(CameraAlarmSettingActivity.class, new Intent(app, CameraAlarmSettingActivity.class)).setup();
        waitFor("alarm settings", () -> loadingClosed() && app.getString(R.string.str_connect_failure).equals(ShadowToast.getTextOfLatestToast()));
        Activity level = Robolectric.buildActivity(CameraMotionDetectionSettingActivity.class,
                new Intent(app, CameraMotionDetectionSettingActivity.class)).setup().get();
        click(level, R.id.tv_end); // off
        waitFor("level", CameraSettingActivityTest::loadingClosed);
    }
}
