package com.talleto.newpublicapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.talleto.newpublicapp.AppStart;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.p2p.entity.SnapshotInfo;
import com.talleto.p2p.entity.VideoInfo;
import com.tutk.IOTC.TutkDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.about.DeviceListFragment;
import app.config.AppConstants;
import app.p2p.P2PLink;
import app.p2p.CameraStreamerTest;
import app.store.SnapshotDao;
import app.store.VideoDao;
import app.util.AppSettings;
import app.util.DeviceStore;
import app.util.SdkHolder;

/** Live view, started from a row of the device list; TutkDevice plays the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = VideoPlayActivityTest.ThreadSleepClock.class)
public class VideoPlayActivityTest {
    /**
     * As on a phone, SystemClock.sleep on a worker thread waits (Robolectric's only moves its clock, so the
     * decode and audio loops would spin the clock hours ahead); the clock moves as the test idles the main looper.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class ThreadSleepClock extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    static final String UID = "TUTK0000000000006666", NO = "00a1b2c3d4e5f6a7", DEFAULT = "<DEFAULT_DEVICE_PASSWORD>";
    Activity main;
    ActivityController<VideoPlayActivity> controller;

    @Before
    @After
    public void clean() {
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        SdkHolder.stop();
        TutkDevice.reset();
        new File(AppConstants.rootPath + "config.ini").delete(); // the device list
        delete(new File(AppConstants.rootPath + UID)); // cover, snapshots and records
        AppSettings.getInstance().setVideoSound(RuntimeEnvironment.getApplication(), "");
    }

    static void delete(File f) {
        File[] files = f.listFiles();
        if (files != null) for (File c : files) delete(c);
        f.delete();
    }

    /** Lets 10 ms pass on the main looper and the threads. */
    static void step() throws InterruptedException {
        Thread.sleep(10);
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) step();
        assertTrue(done.getAsBoolean());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app's next request of this type (others pass) and answers it with type + 1. */
    static TutkDevice.Packet answer(int type, int... reply) throws InterruptedException {
        byte[] data = new byte[Math.max(reply.length, 1)];
        for (int i = 0; i < reply.length; i++) data[i] = (byte) reply[i];
        for (int i = 0; i < 500; i++) {
            TutkDevice.Packet p = TutkDevice.nextSent(UID, 0);
            if (p == null) step();
            else if (p.type == type) {
                if (reply.length > 0) TutkDevice.queueIoCtrl(UID, type + 1, data);
                return p;
            }
        }
        throw new AssertionError("no request " + type);
    }

    /** Audio frames as the camera sends them (G.711); the app reads while three or more are waiting. */
    static void audio() {
        for (int i = 0; i < 10; i++) TutkDevice.queueAudio(UID, new byte[160], new byte[]{(byte) 137, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
    }

    static byte[] info(int flags) {
        byte[] info = new byte[16];
        info[0] = 78;          // H.264
        info[2] = (byte) flags; // bit 0: key frame
        info[5] = 15;          // quality
        info[6] = 80;          // signal
        return info;
    }

    /** The camera is in the device list; the user taps its row. */
    VideoPlayActivity open(String password) throws Exception {
        if (main == null) {
            DeviceInfomationBean bean = new DeviceInfomationBean();
            bean.setUid(UID);
            bean.setDeviceNo(NO);
            bean.setName("Garden");
            bean.setPassword(password);
            DeviceStore.addDevice(RuntimeEnvironment.getApplication(), bean);
            main = AppStart.launch();
            Map<?, ?> checks = ((DeviceListFragment) ((MainActivity) main).fragments.get(0)).connections;
            waitFor(() -> { // the list's own check of the camera is over
                P2PLink check = (P2PLink) checks.get(UID);
                return check != null && !check.linkThread.isAlive() && (check.ioCtrlReceiver == null || !check.ioCtrlReceiver.running);
            });
        }
        main.findViewById(R.id.rl_item).performClick();
        controller = Robolectric.buildActivity(VideoPlayActivity.class, started(main, VideoPlayActivity.class)).setup();
        return controller.get();
    }

    /** The camera answers the resolution request (1 super, 3 high, 5 standard); the video starts. */
    static void streams(VideoPlayActivity a, int resolution) throws InterruptedException {
        answer(802, 0, resolution, 0, 0, 0);
        answer(511);
        waitFor(() -> a.sessionReady);
    }

    /** As on a phone, the video surface is created once the screen shows. */
    static void surface(VideoPlayActivity a) {
        for (SurfaceHolder.Callback c : shadowOf(a.surfaceView).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(a.surfaceHolder);
    }

    static void pFrame() {
        TutkDevice.queueVideo(UID, 0, new byte[]{0, 0, 0, 1, 0x41, 1, 2}, info(0));
    }

    /** Opens the live view of an online camera: stream started, surface up, first key frame shown. */
    VideoPlayActivity play() throws Exception {
        TutkDevice.online(UID, "secret1");
        VideoPlayActivity a = open("secret1");
        streams(a, 3);
        surface(a);
        TutkDevice.queueVideo(UID, 0, CameraStreamerTest.keyFrame(), info(1));
        waitFor(() -> a.pictureReady);
        return a;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Intent started(Activity a, Class<?> screen) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void connectsPlaysAndShowsStatsAndTheCoverInTheList() throws Exception {
        TutkDevice.online(UID, "secret1");
        VideoPlayActivity a = open("secret1");
        streams(a, 3);
        assertTrue(a.highResButton.isSelected());
        assertEquals(640, a.videoWidth);
        surface(a);

        pFrame(); // the first frame waits for a key frame: a P frame alone starts nothing
        Thread.sleep(150);
        assertNull(a.decoder);
        assertEquals(View.VISIBLE, a.loadingView.getVisibility());
        File cover = new File(AppConstants.rootPath + UID + File.separator + NO);
        assertFalse(cover.exists());

        TutkDevice.queueVideo(UID, 0, CameraStreamerTest.keyFrame(), info(1));
        waitFor(() -> a.pictureReady && a.loadingView.getVisibility() == View.GONE);
        assertNotNull(a.decoder);
        assertEquals(78, a.codecType);
        byte[] jpeg = Files.readAllBytes(cover.toPath());
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        waitFor(a.frameQueue::isEmpty);

        pFrame(); // the stats line: frames of the last second, quality and signal from the frame info, P2P mode
        Thread.sleep(150);
        String line = "Quality 15 Signal 80  [1-9] fps"; // the report runs every second: one task at a time
        for (int i = 0; i < 100 && !a.signalView.getText().toString().matches(line); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(a.signalView.getText().toString(), a.signalView.getText().toString().matches(line));
        assertEquals("P2P", a.networkModeView.getText().toString());

        // back in the device list, the row shows that cover (the grey picture, not the loading placeholder)
        controller.pause().stop().destroy();
        controller = null;
        Activity list = AppStart.launch();
        ImageView coverView = list.findViewById(R.id.im_item_cover);
        waitFor(() -> coverView.getDrawable() instanceof BitmapDrawable
                && Math.abs((((BitmapDrawable) coverView.getDrawable()).getBitmap().getPixel(1, 1) & 0xff) - 128) < 8);
    }

    @Test
    public void offlineCameraShowsTheCoverAndReconnectRetries() throws Exception {
        VideoPlayActivity a = open("secret1");
        waitFor(() -> a.offlineCoverLayout.getVisibility() == View.VISIBLE);
        assertEquals(a.getString(R.string.device_online_not), a.offlineText.getText().toString());
        assertFalse(a.snapshotIcon.isEnabled());

        TutkDevice.online(UID, "secret1");
        click(a, R.id.tv_device_reconnect);
        streams(a, 5);
        assertEquals(View.GONE, a.offlineCoverLayout.getVisibility());
        assertTrue(a.standardResButton.isSelected());
    }

    static AlertDialog enter(String... passwords) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        int[] ids = passwords.length == 1 ? new int[]{R.id.et_pwd} : new int[]{R.id.et_pwd_1, R.id.et_pwd_2};
        for (int i = 0; i < ids.length; i++) ((EditText) dialog.findViewById(ids[i])).setText(passwords[i]);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void wrongPasswordAsksAgainAndStoresTheAcceptedOne() throws Exception {
        TutkDevice.online(UID, "secret2");
        VideoPlayActivity a = open("secret1");
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog first = enter("wrong");
        waitFor(() -> ShadowDialog.getLatestDialog() != first);
        assertEquals(a.getString(R.string.password_error_again), ShadowToast.getTextOfLatestToast());
        enter("secret2");
        streams(a, 3);
        assertEquals("secret2", DeviceStore.findDevice(NO).getPassword());
    }

    @Test
    public void defaultPasswordMustBeChangedByTheRulesAndTheNewOneIsUsed() throws Exception {
        TutkDevice.online(UID, DEFAULT);
        VideoPlayActivity a = open(DEFAULT);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        String[][] refused = {{"", ""}, {"abcdef1", "abcdef2"}, {"123456", "123456"}, {"abc12", "abc12"}};
        int[] why = {R.string.str_pwd_hint, R.string.str_new_pwd_and_again_new_pwd_not_same, R.string.str_pwd_easy, R.string.str_pwd_tips};
        for (int i = 0; i < refused.length; i++) {
            assertTrue(enter(refused[i]).isShowing());
            assertEquals(a.getString(why[i]), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(enter("newpass1", "newpass1").isShowing());
        TutkDevice.Packet change = answer(818, 0, 0, 0, 0);
        assertEquals(DEFAULT, new String(change.data, 0, DEFAULT.length()));
        assertEquals("newpass1", new String(change.data, 32, 8));
        TutkDevice.online(UID, "newpass1");
        streams(a, 3); // the view starts once the camera took it
        assertEquals("newpass1", DeviceStore.findDevice(NO).getPassword());
        assertEquals("newpass1", SdkHolder.session.getAccessCode());
    }

    @Test
    public void listenIsSwitchedAndRemembered() throws Exception {
        List<byte[]> played = new ArrayList<>();
        ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> played.add(data);
        ShadowAudioTrack.addAudioDataListener(speaker);
        try {
            VideoPlayActivity a = play();
            click(a, R.id.iv_sound);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertEquals("1", AppSettings.getInstance().getVideoSound(a));
            audio();
            waitFor(() -> !played.isEmpty());

            click(a, R.id.iv_sound);
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            assertFalse(AppSettings.getInstance().hasVideoSound(a));
            int before = played.size();
            audio();
            Thread.sleep(150);
            assertEquals(before, played.size());

            click(a, R.id.iv_sound); // on again; the next live view starts with the sound on
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            controller.pause().stop().destroy();
            VideoPlayActivity b = open("secret1");
            streams(b, 3);
            assertTrue(b.soundOpen);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    @Test
    public void talkSendsTheMicrophoneWhileHeld() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        VideoPlayActivity a = play();
        // the camera's audio is G.711: talk is encoded the same way
        audio();
        Thread.sleep(150);
        a.voiceIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        answer(848);
        waitFor(() -> TutkDevice.sentAudio(UID).size() >= 3);
        TutkDevice.Packet talk = TutkDevice.sentAudio(UID).get(0);
        assertEquals(1, talk.channel);
        assertEquals((byte) 137, talk.info[0]);
        assertEquals(160, talk.data.length);  // 320 bytes of PCM, one byte a sample
        assertEquals((byte) 0xFF, talk.data[0]); // µ-law of the microphone's silence

        a.voiceIcon.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        answer(849);
        Thread.sleep(100);
        int sent = TutkDevice.sentAudio(UID).size();
        Thread.sleep(100);
        assertEquals(sent, TutkDevice.sentAudio(UID).size());
    }

    @Test
    public void snapshotIsSavedListedAndOpened() throws Exception {
        VideoPlayActivity a = play();
        click(a, R.id.iv_snapshot);
        SnapshotDao dao = new SnapshotDao(a);
        waitFor(() -> !dao.queryByUidAndDate(UID, null, null).isEmpty());
        SnapshotInfo row = dao.queryByUidAndDate(UID, null, null).get(0);
        File file = new File(row.getPath());
        assertEquals(new File(AppConstants.rootPath + UID + File.separator + "Snapshot"), file.getParentFile());
        byte[] jpeg = Files.readAllBytes(file.toPath());
        assertEquals((byte) 0xD8, jpeg[1]);
        assertEquals(0, a.captureType);

        click(a, R.id.quick_screenshot);
        Intent viewer = started(a, SnapshotLocalActivity.class);
        assertEquals(3, viewer.getIntExtra("JUMP_TYPE", 0));
        assertEquals(row.getPath(), ((ArrayList<SnapshotInfo>) viewer.getSerializableExtra("EXTRA_DATA")).get(0).getPath());
    }

    @Test
    public void recordingLastsAtLeastFiveSecondsAndIsListedAndOpened() throws Exception {
        VideoPlayActivity a = play();
        a.recordIcon.performClick();
        a.recordIcon.performClick(); // too short: still recording
        assertEquals(a.getString(R.string.srt_device_video_record), ShadowToast.getTextOfLatestToast());
        assertTrue(a.recording);
        waitFor(() -> a.videoRedLayout.getVisibility() == View.VISIBLE);
        File file = new File(a.recordPath);
        assertEquals(new File(AppConstants.rootPath + UID + File.separator + "Record"), file.getParentFile());

        pFrame();
        Thread.sleep(150);
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        click(a, R.id.iv_record);
        assertFalse(a.recording);
        assertEquals(a.getString(R.string.str_video_recording_success_tips), ShadowToast.getTextOfLatestToast());
        List<VideoInfo> rows = new VideoDao(a).queryByUidAndDate(UID, null, null);
        assertEquals(1, rows.size());
        assertEquals(file.getPath(), rows.get(0).getPath());
        assertTrue(rows.get(0).getDuration() >= 5);
        assertEquals(CameraStreamerTest.keyFrame().length + 7, file.length()); // the last key frame, then the frames
        assertEquals(1, a.captureType);

        click(a, R.id.quick_screenshot);
        assertEquals(file.getPath(), ((VideoInfo) started(a, PLMediaPlayerActivity.class).getSerializableExtra("VIDEO_INFO")).getPath());
    }

    @Test
    public void resolutionShowsTheLevelTheCameraConfirms() throws Exception {
        VideoPlayActivity a = play();
        click(a, R.id.tv_resolution_super);
        assertEquals(1, answer(800, 0).data[4]);
        waitFor(() -> a.superResButton.isSelected());
        assertFalse(a.highResButton.isSelected());

        click(a, R.id.tv_resolution_standard);
        assertEquals(5, answer(800, 1).data[4]); // refused
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.superResButton.isSelected());
        assertFalse(a.standardResButton.isSelected());
    }

    @Test
    public void nightVisionLightAndFlipAreReadOnOpenAndSet() throws Exception {
        VideoPlayActivity a = play();
        answer(61452, 0, 0, 0, 0, 0, 0, 0, 0, 2); // night vision: forced
        answer(61466, 0);                         // indicator light: off
        answer(882, 0, 0, 0, 0, 1);               // flip: up-down
        answer(61480);                            // then the time is set
        waitFor(() -> a.flipUpDownCheck.isSelected());
        assertTrue(a.nightForceButton.isSelected());
        assertTrue(a.indicatorLightCheck.isSelected());
        assertFalse(a.flipLeftRightCheck.isSelected());

        click(a, R.id.im_night_vision_auto);
        TutkDevice.Packet night = answer(61450, 0);
        assertEquals(15, night.data[4]);
        assertEquals(1, night.data[8]);
        waitFor(() -> a.nightAutoButton.isSelected());

        click(a, R.id.iv_indicator_light);
        assertEquals(1, answer(61468, 0).data[4]);
        waitFor(() -> !a.indicatorLightCheck.isSelected());
        click(a, R.id.iv_indicator_light);
        assertEquals(0, answer(61468, -1).data[4]); // refused
        waitFor(() -> a.getString(R.string.str_submit_failure).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, a.lightState);

        click(a, R.id.cb_flip_left_right);
        assertEquals(3, answer(880, 0).data[4]);
        waitFor(() -> a.flipLeftRightCheck.isSelected());
        assertTrue(a.flipUpDownCheck.isSelected());
    }

    @Test
    public void fullScreenAndBackAndTheAlarmAndSettingsScreens() throws Exception {
        VideoPlayActivity a = play();
        click(a, R.id.iv_zoom);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        assertEquals(a.M_LANDSCAPE, a.orientationMode);
        assertEquals(View.VISIBLE, a.hpControlLayout.getVisibility());
        assertEquals(View.GONE, a.bottomButtonLayout.getVisibility());
        a.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(a.M_PORTRAIT, a.orientationMode);
        assertEquals(View.VISIBLE, a.bottomButtonLayout.getVisibility());

        click(a, R.id.iv_alarm);
        assertEquals(NO, started(a, AlarmMessageActivity.class).getStringExtra("DEVICE_NO"));
        click(a, R.id.im_end);
        assertEquals(UID, ((DeviceInfomationBean) started(a, CameraSettingActivity.class).getSerializableExtra("EXTRA_DATA")).getUid());

        controller.pause(); // away in that screen: the stream stops, and starts again on return
        answer(767);
        assertFalse(a.sessionReady);
        controller.resume();
        streams(a, 1);
        a.onBackPressed(); // portrait: back leaves the live view
        assertTrue(a.isFinishing());
    }
}
