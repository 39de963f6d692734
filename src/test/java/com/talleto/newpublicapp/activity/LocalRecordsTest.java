package com.talleto.newpublicapp.activity;

import static org.junit.Assert.*;
import static com.talleto.newpublicapp.activity.AddDeviceTest.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.about.AlarmFragmentTest;
import app.about.DeviceListFragment;
import app.about.LocalRecordFragment;
import app.config.AppConstants;
import app.media.ui.FilteredSnapshotLocalFragment;
import app.media.ui.FilteredVideoRecordFragment;
import app.p2p.P2PLink;
import app.store.SnapshotDao;
import app.store.VideoDao;
import app.util.DeviceStore;
import app.util.SdkHolder;
import app.util.TaskExecutor;

/** Local snapshots and videos: the device's recordings screen (RecordLocalActivity) and the main screen's second tab. */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordsTest {
    public static final String UID = "TUTK0000000000002222", UID2 = "TUTK0000000000003333";

    /** Fresh storage (FileProvider's cached root with it), database and devices Door (UID, online) and Yard (UID2). */
    @Before
    public void setUp() throws Exception {
        SdkHolder.stop();
        TutkDevice.reset();
        P2PLink.initSdk();
        TutkDevice.online(UID, "pw1234");
        LocalRecordFragment.editMode = false;
        AppConstants.rootPath = Environment.getExternalStorageDirectory().getPath() + "/NewPublicApp/";
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        DeviceStore.saveDevices(new ArrayList<>(Arrays.asList(device(UID, "Door"), device(UID2, "Yard"))));
    }

    @After
    public void tearDown() {
        SdkHolder.stop();
    }

    static DeviceInfomationBean device(String uid, String name) {
        DeviceInfomationBean d = new DeviceInfomationBean();
        d.setUid(uid);
        d.setPassword("pw1234");
        d.setDeviceNo(name);
        d.setName(name);
        return d;
    }

    static File file(String uid, String name) throws Exception {
        File f = new File(AppConstants.rootPath + uid + "/Media/" + name);
        f.getParentFile().mkdirs();
        assertTrue(f.createNewFile());
        return f;
    }

    static File snapshot(String uid, String name, String date) throws Exception {
        File f = file(uid, name);
        new SnapshotDao(RuntimeEnvironment.getApplication()).insert(new SnapshotInfo(0, name, f.getPath(), uid, date, uid));
        return f;
    }

    static File video(String uid, String name, String date, int seconds) throws Exception {
        File f = file(uid, name);
        VideoInfo v = new VideoInfo(0, f.getPath(), date, uid, name, null);
        v.setDuration(seconds);
        new VideoDao(RuntimeEnvironment.getApplication()).insert(v);
        return f;
    }

    public static RecordLocalActivity openRecords() throws Exception {
        return openRecords(AppStart.launch());
    }

    /** The first device row's recordings button connects to the camera, then opens its recordings. */
    static RecordLocalActivity openRecords(Activity main) throws Exception {
        while (shadowOf(main).getNextStartedActivity() != null) ; // the permission request
        Map<?, ?> checks = ((DeviceListFragment) ((MainActivity) main).fragments.get(0)).connections;
        // The checks at start are over and their results in; a late one would take the button's pending action.
        waitUntil(() -> !checks.isEmpty() && checks.values().stream().noneMatch(c -> ((P2PLink) c).linkThread.isAlive()));
        shadowOf(Looper.getMainLooper()).idle();
        row(main.findViewById(R.id.gly_device), 0).findViewById(R.id.im_fast_video).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        RecordLocalActivity records = Robolectric.buildActivity(RecordLocalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return records;
    }

    static MainActivity openTab() {
        MainActivity main = (MainActivity) AppStart.launch();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_video);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static View row(Fragment list, int position) {
        return row(list.getView().findViewById(R.id.recyclerView), position);
    }

    static int count(Fragment list) {
        return ((RecyclerView) list.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static int modifyBar(Fragment list) {
        return list.getView().findViewById(R.id.lly_modify).getVisibility();
    }

    public static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Uri shared(Activity activity) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    /** Sets the wheels of the shown date-time picker (year, month, day[, hour, minute]) and confirms. */
    public static void pick(FragmentActivity screen, int... values) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("hour_minute");
        List<NumberPicker> wheels = new ArrayList<>();
        wheels(picker.getDialog().getWindow().getDecorView(), wheels);
        for (int i = 0; i < values.length; i++) wheels.get(i).setValue(values[i]);
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
    }

    @Test
    public void snapshotsAreGroupedByDayAndOpenInAPagerThatSharesAndDeletes() throws Exception {
        File a = snapshot(UID, "a.jpg", "2024-05-01 10:00:00");
        snapshot(UID, "b.jpg", "2024-05-01 11:00:00");
        File c = snapshot(UID, "c.jpg", "2024-05-02 09:00:00");
        snapshot(UID2, "d.jpg", "2024-05-02 09:00:00");
        RecordLocalActivity records = openRecords();
        Fragment snaps = records.fragments.get(0);
        waitUntil(() -> count(snaps) == 5); // 05-02, c, 05-01, b, a
        assertEquals("05-02", text(row(snaps, 0), R.id.tv_title));
        assertEquals("05-01", text(row(snaps, 2), R.id.tv_title));

        row(snaps, 3).findViewById(R.id.rly_content).performClick();
        SnapshotLocalActivity pager = Robolectric.buildActivity(SnapshotLocalActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        assertEquals(3, pager.viewPager.getAdapter().getCount());
        assertEquals(1, pager.viewPager.getCurrentItem()); // b
        pager.viewPager.setCurrentItem(2); // swiped to a
        pager.findViewById(R.id.im_share).performClick();
        Uri uri = shared(pager);
        assertEquals("com.talleto.newpublicapp.FileProvider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("a.jpg"));
        pager.findViewById(R.id.im_del).performClick();
        confirm();
        assertTrue(pager.isFinishing());
        assertFalse(a.exists());
        assertEquals(2, new SnapshotDao(pager).queryByUidAndDate(UID, null, null).size());
        row(snaps, 1).findViewById(R.id.rly_content).performLongClick(); // c
        confirm();
        assertFalse(c.exists());
    }

    @Test
    public void videosShowTheirLengthAndPlayPauseSeekShareAndDeleteInThePlayer() throws Exception {
        File v = video(UID, "v.mp4", "2024-05-01 10:00:00", 125);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(v.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        ShadowMediaPlayer[] player = {null};
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
        RecordLocalActivity records = openRecords();
        waitUntil(() -> count(records.fragments.get(1)) == 2);
        View cell = row(records.fragments.get(1), 1);
        assertEquals("02:05", text(cell, R.id.tv_video_duration));

        cell.findViewById(R.id.rly_content).performClick();
        PLMediaPlayerActivity screen = Robolectric.buildActivity(PLMediaPlayerActivity.class, shadowOf(records).getNextStartedActivity()).setup().get();
        SurfaceView surface = screen.findViewById(R.id.SurfaceView);
        SeekBar seek = screen.findViewById(R.id.cloud_video_seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(surface.getHolder());
        drag.onStartTrackingTouch(seek); // touched while the video is still being prepared
        drag.onStopTrackingTouch(seek);
        waitUntil(() -> player[0] != null && player[0].getState() == ShadowMediaPlayer.State.STARTED);
        assertEquals("00:10", text(screen.getWindow().getDecorView(), R.id.tv_video_length_time));
        Configuration turned = new Configuration(screen.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        screen.onConfigurationChanged(turned);
        turned.orientation = Configuration.ORIENTATION_PORTRAIT;
        screen.onConfigurationChanged(turned); // back in portrait the picture keeps to its frame
        assertEquals(screen.findViewById(R.id.rl_texture).getLayoutParams().height, surface.getLayoutParams().height);
        screen.findViewById(R.id.iv_video_play).performClick();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player[0].getState());
        screen.findViewById(R.id.iv_video_play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        drag.onStartTrackingTouch(seek);
        drag.onProgressChanged(seek, 4000, true);
        drag.onStopTrackingTouch(seek);
        waitUntil(() -> player[0].getCurrentPositionRaw() >= 4000);
        player[0].setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a phone, which plays nothing after stop()
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7)); // played to its end
        screen.findViewById(R.id.iv_video_play).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

        screen.findViewById(R.id.iv_video_record_share).performClick();
        assertTrue(shared(screen).getPath().endsWith("v.mp4"));
        screen.findViewById(R.id.iv_video_record_del).performClick();
        confirm();
        waitUntil(screen::isFinishing);
        assertFalse(v.exists());
        assertTrue(new VideoDao(screen).queryByUidAndDate(UID, null, null).isEmpty());
    }

    @Test
    public void editModeSelectsAllOrSomeAndDeletesTheirRowsAndFiles() throws Exception {
        File a = snapshot(UID, "a.jpg", "2024-05-01 10:00:00"), b = snapshot(UID, "b.jpg", "2024-05-01 11:00:00");
        File v = video(UID, "v.mp4", "2024-05-01 10:00:00", 5), w = video(UID, "w.mp4", "2024-05-01 11:00:00", 5);
        MainActivity main = openTab();
        RecordLocalActivity records = openRecords(main);
        waitUntil(() -> count(records.fragments.get(0)) == 3 && count(LocalRecordFragment.fragments.get(1)) == 3);
        records.findViewById(R.id.ly_alarm_edit).performClick();
        for (Fragment f : records.fragments) assertEquals(View.VISIBLE, modifyBar(f));
        View snaps = records.fragments.get(0).getView();
        snaps.findViewById(R.id.tv_all).performClick();
        assertEquals(records.getString(R.string.str_not_all), text(snaps, R.id.tv_all));
        snaps.findViewById(R.id.tv_del).performClick();
        confirm();
        waitUntil(() -> !records.editMode);
        assertEquals(View.GONE, modifyBar(records.fragments.get(0)));
        assertFalse(a.exists() || b.exists());
        assertEquals(0, count(records.fragments.get(0)));

        // the main screen's tab: one video ticked and deleted
        ((LocalRecordFragment) main.fragments.get(1)).rootView.findViewById(R.id.ly_alarm_edit).performClick();
        Fragment videos = LocalRecordFragment.fragments.get(1);
        assertEquals(View.VISIBLE, modifyBar(LocalRecordFragment.fragments.get(0)));
        row(videos, 1).findViewById(R.id.iv_check).performClick(); // w, the newest
        videos.getView().findViewById(R.id.tv_del).performClick();
        confirm();
        waitUntil(() -> !LocalRecordFragment.editMode && count(videos) == 2);
        assertEquals(View.GONE, modifyBar(videos));
        assertFalse(w.exists());
        assertTrue(v.exists());
    }

    @Test
    public void editModeReachesTheListsShownAfterTheScreenIsRecreated() throws Exception {
        RecordLocalActivity records = Robolectric.buildActivity(RecordLocalActivity.class, openRecords().getIntent()).setup().recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        records.findViewById(R.id.ly_alarm_edit).performClick();
        for (Fragment f : records.fragments) assertEquals(View.VISIBLE, modifyBar(f));
    }

    @Test
    public void theTabFiltersByDeviceAndDayAndHighlightsTheListShown() throws Exception {
        snapshot(UID, "a.jpg", "2024-05-01 10:00:00");
        snapshot(UID2, "b.jpg", "2024-05-01 11:00:00");
        File c = snapshot(UID, "c.jpg", "2024-05-02 09:00:00");
        video(UID2, "v.mp4", "2024-05-02 08:00:00", 5);
        MainActivity main = openTab();
        LocalRecordFragment tab = (LocalRecordFragment) main.fragments.get(1);
        View root = tab.rootView;
        Fragment snaps = LocalRecordFragment.fragments.get(0), videos = LocalRecordFragment.fragments.get(1);
        waitUntil(() -> count(snaps) == 5 && count(videos) == 2); // all devices

        root.findViewById(R.id.im_filter).performClick();
        root.findViewById(R.id.ly_device_filter).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.ly_list_search).getVisibility());
        row(tab.deviceList, 2).performClick(); // all devices, Door, Yard
        waitUntil(() -> count(snaps) == 2 && count(videos) == 2);
        assertEquals("Yard", tab.deviceFilterText.getText().toString());
        row(tab.deviceList, 1).performClick();
        waitUntil(() -> count(snaps) == 4 && count(videos) == 0);
        root.findViewById(R.id.ly_tiem_filter).performClick();
        pick(main, 2024, 5, 2);
        waitUntil(() -> count(snaps) == 2); // Door on 05-02: c
        row(tab.deviceList, 2).performClick(); // Yard on that day: none
        waitUntil(() -> count(snaps) == 0);
        root.findViewById(R.id.ly_tiem_filter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlarmFragmentTest.press(DialogInterface.BUTTON_NEUTRAL); // all days
        waitUntil(() -> count(snaps) == 2);
        row(tab.deviceList, 1).performClick(); // Door again, all its days too
        waitUntil(() -> count(snaps) == 4);
        row(snaps, 1).findViewById(R.id.rly_content).performLongClick(); // c
        confirm();
        waitUntil(() -> count(snaps) == 2);
        assertFalse(c.exists());

        TextView pictures = root.findViewById(R.id.tv_title2), recordings = root.findViewById(R.id.tv_title1);
        assertTrue(pictures.isSelected() && !recordings.isSelected());
        recordings.performClick();
        assertEquals(1, tab.viewPager.getCurrentItem());
        assertTrue(recordings.isSelected() && !pictures.isSelected());
    }

    @Test
    public void listsStillLoadingWhenTheirScreenIsLeftLeaveItQuietly() throws Exception {
        snapshot(UID, "a.jpg", "2024-05-01 10:00:00");
        video(UID, "v.mp4", "2024-05-01 10:00:00", 5);
        ExecutorService executor = TaskExecutor.getExecutor();
        List<Runnable> loads = new ArrayList<>();
        TaskExecutor.executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>()) {
            @Override
            public void execute(Runnable load) {
                loads.add(load); // run once the screen is gone
            }
        };
        try {
            ActivityController<RecordLocalActivity> screen = Robolectric.buildActivity(RecordLocalActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), RecordLocalActivity.class).putExtra("EXTRA_DATA", UID).putExtra("DEVICE_TYPE", "1")).setup();
            shadowOf(Looper.getMainLooper()).idle();
            screen.get().getSupportFragmentManager().beginTransaction() // and the main screen's tab lists
                    .add(android.R.id.content, FilteredSnapshotLocalFragment.newInstance(UID)).add(android.R.id.content, FilteredVideoRecordFragment.newInstance(UID)).commitNow();
            screen.pause().stop().destroy();
            assertEquals(4, loads.size());
            for (Runnable load : loads) load.run();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TaskExecutor.executor = executor;
        }
    }
}
