package com.talleto.newpublicapp.activity;

import static com.talleto.newpublicapp.activity.LocalRecordsTest.UID;
import static com.talleto.newpublicapp.activity.LocalRecordsTest.confirm;
import static com.talleto.newpublicapp.activity.LocalRecordsTest.row;
import static com.talleto.newpublicapp.activity.LocalRecordsTest.text;
import static com.talleto.newpublicapp.activity.AddDeviceTest.waitUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.test.platform.app.InstrumentationRegistry;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceDetailVo;
import com.talleto.p2p.entity.VideoInfo;
import com.tutk.IOTC.TutkDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ap.session.AbstractP2pSession;
import app.config.AppConstants;
import app.media.ui.RemoteVideoFragment;
import app.p2p.CameraStreamerTest;
import app.util.AppSettings;
import app.util.SdkHolder;

/** SD-card records (RemoteVideoFragment): the list the camera returns, deleting, playing back and downloading them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RemoteVideoTest {
    /** The camera's clock: local time counted as UTC, as the app compares it. */
    static final int NOW = (int) (System.currentTimeMillis() / 1000 + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 / 3600 * 3600);
    /** Playback and download sessions the screen leaves; their reply threads would spin on the dropped channel. */
    static final List<AbstractP2pSession> left = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        new LocalRecordsTest().setUp();
    }

    @After
    public void tearDown() {
        for (AbstractP2pSession s : left) s.stop();
        left.clear();
        SdkHolder.stop();
    }

    /** The 61475 reply: result, count at [6], end flag at [7], then 8 bytes a record (start, size, type 2 and 21 s). */
    static byte[] records(boolean last, int... starts) {
        ByteBuffer b = ByteBuffer.allocate(8 + 8 * starts.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(1).putShort((short) 0).put((byte) starts.length).put((byte) (last ? 1 : 0));
        for (int start : starts) b.putInt(start).putShort((short) 0).put((byte) 0x52).put((byte) 1);
        return b.array();
    }

    static byte[] ints(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    static int intAt(byte[] b, int off) {
        return ByteBuffer.wrap(b, off, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    /** The next request of this type the app sends (others skipped), the main thread running meanwhile. */
    static TutkDevice.Packet next(int type) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            TutkDevice.Packet p = TutkDevice.nextSent(UID, 10);
            if (p != null && p.type == type) return p;
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no " + type);
    }

    /** The list request goes 1 s after the tab shows (or a refresh); the camera answers it. */
    static TutkDevice.Packet answer(byte[]... replies) throws InterruptedException {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TutkDevice.Packet request = next(61474);
        for (byte[] r : replies) TutkDevice.queueIoCtrl(UID, 61475, r);
        return request;
    }

    static int count(RemoteVideoFragment f) {
        return f.recyclerView.getAdapter().getItemCount();
    }

    static RemoteVideoFragment openSdCard(RecordLocalActivity records, byte[]... replies) throws Exception {
        records.findViewById(R.id.tv_title3).performClick();
        TutkDevice.Packet request = answer(replies);
        assertEquals(30, Math.round((intAt(request.data, 4) - intAt(request.data, 0)) / 86400f)); // the last 30 days
        RemoteVideoFragment f = (RemoteVideoFragment) records.fragments.get(2);
        waitUntil(() -> count(f) > 0 && !f.dialog.dialog.isShowing());
        return f;
    }

    static void filter(RemoteVideoFragment f, int item) {
        f.filterView.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theCamerasRecordsArePagedRefreshedAndFilteredByTime() throws Exception {
        RecordLocalActivity records = LocalRecordsTest.openRecords();
        int[] first = new int[75], second = new int[75];
        for (int i = 0; i < 75; i++) {
            first[i] = NOW - 86400 * 10 - i;
            second[i] = first[i] - 75;
        }
        RemoteVideoFragment f = openSdCard(records, records(false, first), records(true, second));
        assertEquals(100, count(f)); // a page
        assertEquals(records.getString(R.string.str_record_mode_alarm), text(row(f.recyclerView, 0), R.id.tv_title));
        assertEquals("00:21", text(row(f.recyclerView, 0), R.id.tv_video_duration));
        f.refreshLayout.onNestedScroll(f.recyclerView, 0, 0, 0, 50); // pulled past the end
        waitUntil(() -> count(f) == 150);
        filter(f, 0); // none in the last hour: the filter stays, to choose another range
        assertEquals(0, count(f));
        assertEquals(View.VISIBLE, f.filterView.getVisibility());

        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(f.refreshLayout)).onRefresh();
        answer(records(true, NOW - 1800, NOW - 6 * 3600, NOW - 20 * 3600, NOW - 3 * 86400, NOW - 9 * 86400));
        waitUntil(() -> count(f) == 5);
        for (int i = 0; i < 4; i++) { // 1 h, 12 h, a day, a week
            filter(f, i);
            assertEquals(i + 1, count(f));
        }

        filter(f, 4); // a range of one's own
        Intent query = shadowOf(records).getNextStartedActivityForResult().intent;
        RemoteVideoQueryActivity range = Robolectric.buildActivity(RemoteVideoQueryActivity.class, query).setup().get();
        range.findViewById(R.id.rly_starttime).performClick();
        LocalRecordsTest.pick(range, 2024, 5, 1, 10, 0);
        range.findViewById(R.id.rly_endtime).performClick();
        LocalRecordsTest.pick(range, 2024, 5, 1, 9, 0);
        range.findViewById(R.id.tv_query).performClick();
        assertEquals(range.getString(R.string.time_comparison), ShadowToast.getTextOfLatestToast());
        assertFalse(range.isFinishing());
        range.findViewById(R.id.rly_endtime).performClick();
        LocalRecordsTest.pick(range, 2024, 5, 1, 12, 0);
        range.findViewById(R.id.tv_query).performClick();
        assertTrue(range.isFinishing());
        shadowOf(records).receiveResult(query, Activity.RESULT_OK, shadowOf(range).getResultIntent());
        TutkDevice.Packet request = answer(records(true, NOW - 60));
        assertEquals(2 * 3600, intAt(request.data, 4) - intAt(request.data, 0));
        waitUntil(() -> count(f) == 1);

        RemoteVideoQueryActivity blank = Robolectric.buildActivity(RemoteVideoQueryActivity.class).setup().get(); // no range given
        blank.findViewById(R.id.rly_endtime).performClick();
        LocalRecordsTest.pick(blank, 2024, 5, 1, 12, 0);
        blank.findViewById(R.id.tv_query).performClick();
        assertEquals("2024/05/01 12:00:00", ((DeviceDetailVo) shadowOf(blank).getResultIntent().getSerializableExtra("EXTRA_DATA")).getEndTime());
    }

    @Test
    public void recordsDeletedOneOrSelectedLeaveOnTheCamerasReplyAndStayGoneUnderTheFilters() throws Exception {
        RecordLocalActivity records = LocalRecordsTest.openRecords();
        RemoteVideoFragment f = openSdCard(records, records(true, NOW - 60, NOW - 120, NOW - 180, NOW - 240));
        row(f.recyclerView, 0).performLongClick();
        confirm();
        assertEquals(1, intAt(next(61476).data, 12)); // count, then the ids
        assertTrue(f.dialog.dialog.isShowing());
        TutkDevice.queueIoCtrl(UID, 61477, ints(1));
        waitUntil(() -> !f.dialog.dialog.isShowing());
        assertEquals(3, count(f));

        records.findViewById(R.id.ly_alarm_edit).performClick();
        row(f.recyclerView, 0).findViewById(R.id.iv_check).performClick();
        row(f.recyclerView, 1).findViewById(R.id.iv_check).performClick();
        f.deleteView.performClick();
        confirm();
        byte[] delete = next(61476).data;
        assertArrayEquals(ints(2, NOW - 120, NOW - 180), Arrays.copyOfRange(delete, 12, 24));
        TutkDevice.queueIoCtrl(UID, 61477, ints(2));
        waitUntil(() -> !f.dialog.dialog.isShowing() && !records.editMode);
        filter(f, 3); // a week
        assertEquals(1, count(f));
        assertEquals(NOW - 240, f.videoList.get(0).getId());
    }

    /** Opens the newest record; the camera accepts the play command (794, 16) and the app plays it on its own channel. */
    static RemoteVideoPlayBackActivity play() throws Exception {
        RecordLocalActivity records = LocalRecordsTest.openRecords();
        row(openSdCard(records, records(true, NOW - 60)).recyclerView, 0).performClick();
        RemoteVideoPlayBackActivity screen = Robolectric.buildActivity(RemoteVideoPlayBackActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals(screen.playbackId, command(16, 0).data[8]);
        assertEquals(screen.playbackId, next(768).channel); // playing: the app listens on the playback channel
        left.add(screen.playSession);
        return screen;
    }

    /** The playback command (794) the app sends next, answered by the camera (795). */
    static TutkDevice.Packet command(int command, int code) throws InterruptedException {
        TutkDevice.Packet p = next(794);
        assertEquals(command, p.data[4]);
        TutkDevice.queueIoCtrl(UID, 795, ints(command, code));
        return p;
    }

    static void pause(RemoteVideoPlayBackActivity screen) throws InterruptedException {
        screen.findViewById(R.id.app_video_play).performClick();
        command(0, 0);
        waitUntil(() -> screen.paused);
    }

    @Test
    public void playbackSavesTheFirstFrameAsPreviewPausesSeeksAndGoesBack() throws Exception {
        RemoteVideoPlayBackActivity screen = play();
        byte[] info = new byte[16];
        info[0] = 78;
        TutkDevice.queueVideo(UID, screen.playbackId, CameraStreamerTest.keyFrame(), info);
        String key = UID + "_" + (NOW - 60);
        waitUntil(() -> AppSettings.getInstance().getVideoPreview(screen) != null && AppSettings.getInstance().getVideoPreview(screen).containsKey(key));
        File preview = new File(((Map<?, ?>) AppSettings.getInstance().getVideoPreview(screen)).get(key).toString().substring(7));
        assertEquals((byte) 0xFF, Files.readAllBytes(preview.toPath())[0]); // a JPEG

        pause(screen);
        SeekBar seek = screen.findViewById(R.id.app_video_seekBar);
        seek.setProgress(10);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(10, intAt(command(6, 0).data, 20));
        Configuration turned = new Configuration(screen.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.onConfigurationChanged(turned);
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        screen.onConfigurationChanged(turned); // turned and back: the picture is as wide as the screen again
        assertEquals(screen.screenWidth, screen.surfaceView.getLayoutParams().width);
        screen.findViewById(R.id.tv_left).performClick();
        command(1, 0);
        waitUntil(screen::isFinishing);
    }

    @Test
    public void deletingThePlayedRecordReturnsItAndEndsThePlayback() throws Exception {
        RemoteVideoPlayBackActivity screen = play();
        screen.findViewById(R.id.iv_del).performClick();
        confirm();
        command(1, 0); // stopped, then deleted
        assertEquals(NOW - 60, intAt(next(61476).data, 16));
        TutkDevice.queueIoCtrl(UID, 61477, ints(1));
        waitUntil(screen::isFinishing);
        assertEquals(NOW - 60, ((VideoInfo) shadowOf(screen).getResultIntent().getSerializableExtra("EXTRA_DATA")).getId());
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screen);
        screen.playbackThread.join(1000);
        assertFalse(screen.playbackThread.isAlive());
    }

    /** Starts a download; the camera accepts it (61479, flag 0) and the app opens the download channel. */
    static TutkDevice.Packet download(RemoteVideoPlayBackActivity screen) throws InterruptedException {
        screen.findViewById(R.id.iv_download).performClick();
        assertTrue(screen.downloadDialog.isShowing());
        TutkDevice.Packet request = next(61478);
        TutkDevice.queueIoCtrl(UID, 61479, new byte[]{(byte) 150, 0, 0, 0, 0, 0, 0, 0});
        while (next(255).channel != screen.downloadId) ;
        left.add(screen.downloadSession);
        return request;
    }

    /** Download data: total size, index and length (big-endian), the end flag at [14], then the bytes. */
    static void chunk(RemoteVideoPlayBackActivity screen, int index, byte[] data, boolean end) {
        ByteBuffer b = ByteBuffer.allocate(16 + data.length).putInt(150).putInt(index).putInt(data.length);
        b.put(14, (byte) (end ? 1 : 0)).position(16);
        TutkDevice.queueVideo(UID, screen.downloadId, b.put(data).array(), new byte[16]);
    }

    @Test
    public void downloadWhilePausedWritesTheRecordUntilTheEndFlagAndDropsItOnALostPacket() throws Exception {
        RemoteVideoPlayBackActivity screen = play();
        screen.findViewById(R.id.iv_download).performClick();
        assertEquals(screen.getString(R.string.str_download_pause_tips), ShadowToast.getTextOfLatestToast());
        pause(screen);

        TutkDevice.Packet request = download(screen);
        assertEquals(screen.downloadId, request.data[10]);
        assertEquals(0, request.data[11]);
        chunk(screen, 1, new byte[10], false); // 0 never came
        waitUntil(() -> screen.getString(R.string.str_download_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.tempFile.exists());

        download(screen);
        chunk(screen, 0, new byte[100], false);
        chunk(screen, 1, new byte[]{1, 2, 3, 4, 5}, true);
        waitUntil(() -> !screen.downloadDialog.isShowing());
        assertEquals(2, next(61478).data[11]); // the end
        assertEquals(new File(AppConstants.rootPath + UID + "/DownLoad"), screen.tempFile.getParentFile());
        byte[] written = Files.readAllBytes(screen.tempFile.toPath());
        assertEquals(105, written.length);
        assertEquals(5, written[104]);
        assertEquals(105f, screen.totalBytes, 0); // the progress
    }
}
