package com.talleto.newpublicapp.activity;

import static app.about.AlarmFragmentTest.dates;
import static app.about.AlarmFragmentTest.message;
import static app.about.AlarmFragmentTest.midnight;
import static app.about.AlarmFragmentTest.press;
import static app.about.AlarmFragmentTest.pull;
import static app.about.AlarmFragmentTest.row;
import static com.talleto.newpublicapp.receiver.JPushReceiverTest.device;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talleto.newpublicapp.AppStart;
import com.talleto.newpublicapp.R;
import com.tutk.IOTC.TutkDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import app.about.DeviceListFragment;
import app.config.AppConstants;
import app.util.DeviceStore;
import core.common.app.db.UserMessageDao;

@RunWith(RobolectricTestRunner.class)
public class AlarmMessageActivityTest {
    static final String FRONT = "0101000000000001", GARAGE = "0101000000000002";
    UserMessageDao dao;

    @Before
    public void setUp() {
        new File(AppConstants.rootPath + "config.ini").delete();
        RuntimeEnvironment.getApplication().deleteDatabase("user_message.db");
        dao = new UserMessageDao(RuntimeEnvironment.getApplication());
        device(FRONT, "TUTK0000000000009101", "Front door", 2);
        device(GARAGE, "TUTK0000000000009102", "Garage", 1);
        message(dao, GARAGE, "Garage", 1700000100);
    }

    static AlarmMessageActivity open(Intent intent) {
        AlarmMessageActivity screen = Robolectric.buildActivity(AlarmMessageActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void deviceRowAlarmButtonListsThatDevicesMessagesAndItsFilterQueries() throws Exception {
        for (int i = 1; i <= 11; i++) message(dao, FRONT, "Front door", 1700000000 + i);
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        DeviceListFragment list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof DeviceListFragment) list = (DeviceListFragment) f;
        row(list.deviceRecycler, 0, R.id.im_fast_alarm).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FRONT, intent.getStringExtra("DEVICE_NO"));
        AlarmMessageActivity screen = open(intent);
        assertEquals("Front door", screen.deviceFilterText.getText().toString());
        assertEquals(10, screen.messages.size());
        assertEquals("1700000011", screen.messages.get(0).getCreateDate());
        pull(screen.refreshLayout, screen.alarmRecyclerView, 300);
        assertEquals(11, screen.messages.size());
        pull(screen.refreshLayout, screen.alarmRecyclerView, -2000);
        assertEquals(10, screen.messages.size());

        screen.searchLayout.performClick();
        assertEquals(View.VISIBLE, screen.searchListLayout.getVisibility());
        row(screen.searchDeviceRecyclerView, 1, R.id.ly_item_device).performClick();
        assertEquals("Garage", screen.searchDeviceText.getText().toString());
        assertEquals("1700000100", dates(screen.messages));
    }

    @Test
    public void liveViewAlarmButtonOpensTheDevicesMessagesAndTheDateFilter() throws Exception {
        TutkDevice.reset();
        Intent play = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("EXTRA_DATA", DeviceStore.findDevice(GARAGE));
        ActivityController<VideoPlayActivity> live = Robolectric.buildActivity(VideoPlayActivity.class, play).setup();
        live.get().findViewById(R.id.iv_alarm).performClick();
        Intent intent = shadowOf(live.get()).getNextStartedActivity();
        live.pause().stop().destroy();
        AlarmMessageActivity screen = open(intent);
        assertEquals("Garage", screen.deviceFilterText.getText().toString());
        assertEquals("1700000100", dates(screen.messages));
        screen.filterButton.performClick();
        screen.timeFilterLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);        // today: nothing
        assertEquals(View.VISIBLE, screen.noAlarmLayout.getVisibility());
        message(dao, GARAGE, "Garage", midnight() + 60);
        pull(screen.refreshLayout, screen.alarmRecyclerView, -2000);
        assertEquals(String.valueOf(midnight() + 60), dates(screen.messages));
    }

    @Test
    public void editDeletesAndPictureOpensAsAlarm() throws Exception {
        for (int i = 1; i <= 4; i++) message(dao, FRONT, "Front door", 1700000000 + i);
        AlarmMessageActivity screen = open(new Intent(RuntimeEnvironment.getApplication(), AlarmMessageActivity.class)
                .putExtra("DEVICE_NO", FRONT).putExtra("DEVICE_NAME", "Front door"));
        row(screen.alarmRecyclerView, 0, R.id.ly_item_device).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1700000003 1700000002 1700000001", dates(screen.messages));
        screen.alarmEditLayout.performClick();
        row(screen.alarmRecyclerView, 1, R.id.ly_im_check).performClick();
        screen.deleteButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1700000003 1700000001", dates(dao.queryMessages(FRONT, 0, 1, 10)));
        assertEquals("1700000003 1700000001", dates(screen.messages));

        row(screen.alarmRecyclerView, 1, R.id.ly_item_device).performClick();
        Intent picture = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, picture.getIntExtra("JUMP_TYPE", 0));
        SnapshotLocalActivity shown = Robolectric.buildActivity(SnapshotLocalActivity.class, picture).setup().get();
        assertEquals("Front door-alarm", shown.alarmContentView.getText().toString());

        screen.alarmEditLayout.performClick();
        screen.selectAllCheck.performClick();
        screen.deleteButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1700000100", dates(dao.queryMessages(null, 0, 1, 10)));
        assertEquals(0, screen.messages.size());
        assertEquals(View.VISIBLE, screen.noAlarmLayout.getVisibility());
    }
}
