package com.talleto.newpublicapp.activity;

import static com.talleto.newpublicapp.activity.CameraAlarmSettingActivityTest.*;
import static com.talleto.newpublicapp.activity.CameraSettingActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Switch;

import androidx.test.platform.app.InstrumentationRegistry;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceDetailVo;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.tutk.IOTC.TutkDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.TimeZone;

import app.util.ByteUtils;

/** Night vision, video and other settings, opened from the settings list; the camera answers each request. */
@RunWith(RobolectricTestRunner.class)
public class NightVisionVideoOtherSettingTest {

    @Before
    public void setUp() {
        CameraSettingActivityTest.reset();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(null);
    }

    static int intAt(byte[] b, int offset) {
        return ByteUtils.bytesToInt(Arrays.copyOfRange(b, offset, offset + 4));
    }

    static void pickTime(Activity a, int row, int hour, int minute) {
        click(a, row);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A time of day as the camera sends it: seconds whose UTC reading is that time. */
    static int clock(int hour, int minute) {
        return hour * 3600 + minute * 60;
    }

    @Test
    public void nightVisionReadsTheModeAndSetsTimedRanges() throws Exception {
        Activity settings = openSettings();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // +5:30
        Activity night = openRow(settings, 4);
        byte[] mode = new byte[20];
        mode[8] = 3;
        System.arraycopy(ints(clock(22, 0), clock(6, 30)), 0, mode, 12, 8);
        reply(61452, mode);
        waitFor("mode", () -> night.findViewById(R.id.im_timing_night_vision).isSelected());
        click(night, R.id.rl_forced_night_vision); // away and back: the stored mode alone is selected again
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(night);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(night);
        reply(61452, mode);
        waitFor("reloaded", () -> loadingClosed() && night.findViewById(R.id.im_timing_night_vision).isSelected());
        assertFalse(night.findViewById(R.id.im_forced_night_vision).isSelected());
        assertEquals(View.VISIBLE, night.findViewById(R.id.rl_timing_night_vision).getVisibility());
        assertEquals("22:00", text(night, R.id.tv_start_time));
        assertEquals("06:30", text(night, R.id.tv_end_time));
        assertTrue(loadingClosed());

        pickTime(night, R.id.ly_end_time, 22, 0); // same start and end: refused, nothing sent
        click(night, R.id.tv_end);
        assertEquals(night.getString(R.string.different_time), ShadowToast.getTextOfLatestToast());
        pickTime(night, R.id.ly_end_time, 7, 15); // end before start: runs into the next day
        click(night, R.id.tv_end);
        TutkDevice.Packet p = request(61450);
        assertEquals(15, p.data[4]);
        assertEquals(3, p.data[8]);
        assertEquals(clock(22, 0), Math.floorMod(intAt(p.data, 12), 86400)); // local 22:00 plus the zone offset
        assertEquals(clock(9, 15), intAt(p.data, 16) - intAt(p.data, 12));
        assertTrue(TutkDevice.sent(UID).stream().filter(x -> x.type == 61450).count() == 1);
        TutkDevice.queueIoCtrl(UID, 61451, new byte[]{0});
        waitFor("saved", night::isFinishing);
        assertEquals(night.getString(R.string.str_modify_success), ShadowToast.getTextOfLatestToast());
        assertTrue(loadingClosed());
    }

    @Test
    public void videoModeAndLengthShowWhatTheCameraConfirms() throws Exception {
        Activity video = openRow(openSettings(), 6);
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // +5:30
        reply(786, new byte[20]); // recording off
        reply(61470, ints(600));
        waitFor("loaded", () -> text(video, R.id.tv_video_duration).equals("10" + video.getString(R.string.minute)));
        assertEquals(video.getString(R.string.close), text(video, R.id.tv_vido_mode));
        assertTrue(loadingClosed());

        click(video, R.id.ly_video_mode);
        Activity mode = next(video);
        click(mode, R.id.rl_timing_video);
        pickTime(mode, R.id.ly_start_time, 8, 0);
        pickTime(mode, R.id.ly_end_time, 7, 0); // the end must come after the start
        click(mode, R.id.tv_end);
        assertEquals(mode.getString(R.string.time_comparison), ShadowToast.getTextOfLatestToast());
        pickTime(mode, R.id.ly_end_time, 18, 30);
        click(mode, R.id.tv_end);
        TutkDevice.Packet p = request(784);
        assertEquals(9, p.data[4]);
        assertEquals(clock(8, 0), Math.floorMod(intAt(p.data, 12), 86400));
        assertEquals(clock(10, 30), intAt(p.data, 16) - intAt(p.data, 12));
        TutkDevice.queueIoCtrl(UID, 785, ints(-1)); // no SD card: stays
        waitFor("no card", () -> mode.getString(R.string.str_not_sd).equals(ShadowToast.getTextOfLatestToast()) && loadingClosed());
        click(mode, R.id.tv_end);
        request(784);
        TutkDevice.queueIoCtrl(UID, 785, ints(0));
        waitFor("mode saved", mode::isFinishing);
        back(video, mode);
        assertEquals(video.getString(R.string.timing), text(video, R.id.tv_vido_mode));

        click(video, R.id.ly_video_duration);
        Activity length = next(video);
        assertTrue(((RadioButton) length.findViewById(R.id.rb_video_duration_10)).isChecked());
        ((RadioButton) length.findViewById(R.id.rb_video_duration_30)).setChecked(true);
        click(length, R.id.tv_end);
        p = request(61472);
        assertEquals(0, intAt(p.data, 0));
        assertEquals(1800, intAt(p.data, 4));
        TutkDevice.queueIoCtrl(UID, 61473, new byte[]{0});
        waitFor("length saved", length::isFinishing);
        assertTrue(loadingClosed());
        back(video, length);
        assertEquals("30" + video.getString(R.string.minute), text(video, R.id.tv_video_duration));
    }

    @Test
    public void withoutASessionLoadsAndSavesEndInAToast() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DeviceInfomationBean d = new DeviceInfomationBean();
        d.setPid("65002001");
        Activity night = Robolectric.buildActivity(NightVisionSettingActivity.class,
                new Intent(app, NightVisionSettingActivity.class).putExtra("EXTRA_DATA", d)).setup().get();
        waitFor("night vision", () -> loadingClosed() && app.getString(R.string.str_connect_failure).equals(ShadowToast.getTextOfLatestToast()));
        click(night, R.id.ly_start_time); // nothing loaded: the picker opens on the default
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        click(night, R.id.rl_timing_night_vision);
        click(night, R.id.tv_end);
        waitFor("night vision saved", () -> loadingClosed() && app.getString(R.string.str_submit_failure).equals(ShadowToast.getTextOfLatestToast()));

        Robolectric.buildActivity(CameraVideoSettingActivity.class).setup();
        waitFor("video", () -> loadingClosed() && app.getString(R.string.str_connect_failure).equals(ShadowToast.getTextOfLatestToast()));
        Activity mode = Robolectric.buildActivity(CameraVideoModeActivity.class,
                new Intent(app, CameraVideoModeActivity.class).putExtra("EXTRA_DATA", new DeviceDetailVo())).setup().get();
        click(mode, R.id.ly_end_time); // no times from the camera: the picker opens on the default
        assertTrue(ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
        click(mode, R.id.tv_end);
        waitFor("mode saved", () -> loadingClosed() && app.getString(R.string.str_submit_failure).equals(ShadowToast.getTextOfLatestToast()));
        Activity length = Robolectric.buildActivity(CameraAmlarmSettingParameterActivity.class, new Intent(app, CameraAmlarmSettingParameterActivity.class)
                .putExtra("EXTRA_PARAMTER_TYPE", "video_duration").putExtra("EXTRA_PARAMTER", new DeviceDetailVo())).setup().get();
        click(length, R.id.tv_end);
        waitFor("length saved", CameraSettingActivityTest::loadingClosed);
    }

    @Test
    public void otherSettingsStorageFormatClockAndTimeSync() throws Exception {
        Activity other = openRow(openSettings(), 8);
        reply(61482, ints(0));
        reply(816, cameraInfo()); // 4096 MB, 1024 free
        waitFor("storage", () -> text(other, R.id.tv_sd_toal_space).length() > 0);
        assertEquals("3.00 GB / 4.00 GB", text(other, R.id.tv_sd_toal_space));
        assertEquals(other.getString(R.string.str_device_sd_used) + "75.0%", text(other, R.id.tv_sd_use_space));
        assertEquals(other.getString(R.string.str_device_sd_space, 1024, 4096), text(other, R.id.tv_sd_save_status));
        assertEquals(75, ((ProgressBar) other.findViewById(R.id.pb_sd_memory_space)).getProgress());
        Switch hour24 = other.findViewById(R.id.hour_24_system);
        assertTrue(hour24.isChecked());
        assertTrue(loadingClosed());

        press(hour24);
        assertEquals(1, request(61484).data[0]);
        TutkDevice.queueIoCtrl(UID, 61485, ints(0));
        waitFor("12-hour set", CameraSettingActivityTest::loadingClosed);
        assertFalse(hour24.isChecked());

        click(other, R.id.ly_sync_time);
        TutkDevice.Packet p = request(61480);
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - intAt(p.data, 0)) < 60);
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000, p.data[4]);
        TutkDevice.queueIoCtrl(UID, 61481, ints(0));
        waitFor("synced", () -> other.getString(R.string.str_device_time_sync_success).equals(ShadowToast.getTextOfLatestToast()));

        click(other, R.id.ly_sd_save);
        confirm();
        reply(896, new byte[8]);
        byte[] empty = cameraInfo();
        System.arraycopy(ints(4096), 0, empty, 44, 4);
        reply(816, empty); // formatted: the storage is read again
        waitFor("formatted", () -> text(other, R.id.tv_sd_toal_space).equals("0 MB / 4.00 GB"));
        assertEquals(other.getString(R.string.str_format_sd_success), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
