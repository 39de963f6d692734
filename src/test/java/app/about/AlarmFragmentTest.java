package app.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talleto.newpublicapp.AppStart;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.MainActivity;
import com.talleto.newpublicapp.activity.SnapshotLocalActivity;
import com.talleto.newpublicapp.been.UserMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.config.AppConstants;
import app.util.DateUtil;
import core.common.app.db.UserMessageDao;
import refresh.RefreshLayout;

import static com.talleto.newpublicapp.receiver.JPushReceiverTest.device;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {
    UserMessageDao dao;

    @Before
    public void setUp() {
        new File(AppConstants.rootPath + "config.ini").delete();
        RuntimeEnvironment.getApplication().deleteDatabase("user_message.db");
        dao = new UserMessageDao(RuntimeEnvironment.getApplication());
    }

    public static long message(UserMessageDao dao, String no, String name, long createDate) {
        return dao.insert(new UserMessage(1, no, "Motion", name + "-alarm", "/alarm/" + createDate + ".jpg", String.valueOf(createDate), name));
    }

    static AlarmFragment openTab() {
        FragmentActivity main = (FragmentActivity) AppStart.launch();
        ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_alarm);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof AlarmFragment) return (AlarmFragment) f;
        throw new AssertionError("no alarm tab");
    }

    /** The list reports scroll it could not take, as a RecyclerView at its top (dy < 0) or end (dy > 0) does. */
    public static void pull(RefreshLayout layout, RecyclerView list, int dy) throws Exception {
        layout.onStartNestedScroll(list, list, View.SCROLL_AXIS_VERTICAL);
        layout.onNestedScrollAccepted(list, list, View.SCROLL_AXIS_VERTICAL);
        layout.onNestedScroll(list, 0, 0, 0, dy);
        layout.onStopNestedScroll(list);
        shadowOf(Looper.getMainLooper()).idle();
        if (dy < 0) {
            // Robolectric plays the spinner's animation but does not call its view's onAnimationEnd,
            // where SwipeRefreshLayout reports the refresh; call it as the framework would.
            Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            end.invoke(layout.getChildAt(1));
        }
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    public static String dates(java.util.List<UserMessage> list) {
        StringBuilder sb = new StringBuilder();
        for (UserMessage m : list) sb.append(m.getCreateDate()).append(' ');
        return sb.toString().trim();
    }

    public static View row(RecyclerView list, int position, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /** Presses the latest dialog's button (a confirmation, or the date picker's). */
    public static void press(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    public static long midnight() {
        Calendar c = Calendar.getInstance();
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        return c.getTimeInMillis() / 1000;
    }

    @Test
    public void tabListsAllDevicesNewestFirstTenAPageAndFiltersByDevice() throws Exception {
        device("0101000000000001", "TUTK0000000000009101", "Front door", 2);
        device("0101000000000002", "TUTK0000000000009102", "Garage", 1);
        AlarmFragment tab = openTab();
        assertEquals(View.VISIBLE, tab.emptyLayout.getVisibility());
        for (int i = 1; i <= 11; i++) message(dao, "0101000000000001", "Front door", 1700000000 + i);
        message(dao, "0101000000000002", "Garage", 1700000100);
        pull(tab.refreshLayout, tab.alarmList, -2000);
        assertEquals(10, tab.alarmList.getAdapter().getItemCount());
        assertEquals("1700000100 1700000011 1700000010", dates(tab.messages.subList(0, 3)));
        assertEquals(View.GONE, tab.emptyLayout.getVisibility());
        pull(tab.refreshLayout, tab.alarmList, 300);
        assertEquals(12, tab.messages.size());
        assertEquals("1700000001", tab.messages.get(11).getCreateDate());
        pull(tab.refreshLayout, tab.alarmList, 300);   // past the last page
        assertEquals(12, tab.messages.size());
        pull(tab.refreshLayout, tab.alarmList, -2000); // back to the first page
        assertEquals(10, tab.messages.size());
        tab.alarmEditLayout.performClick();
        row(tab.alarmList, 1, R.id.ly_im_check).performClick();
        row(tab.alarmList, 2, R.id.ly_im_check).performClick();
        tab.deleteIcon.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        pull(tab.refreshLayout, tab.alarmList, 300); // the next page starts after the rows left
        assertEquals("1700000100 1700000009", dates(tab.messages.subList(0, 2)));
        assertEquals("1700000001", tab.messages.get(9).getCreateDate());

        tab.filterIcon.performClick();
        tab.deviceFilterLayout.performClick();
        assertEquals(View.VISIBLE, AlarmFragment.searchLayout.getVisibility());
        row(tab.deviceList, 2, R.id.ly_item_device).performClick();
        assertEquals("Garage", tab.deviceFilterText.getText().toString());
        assertEquals("1700000100", dates(tab.messages));
        tab.deviceFilterLayout.performClick();
        row(tab.deviceList, 0, R.id.ly_item_device).performClick();
        assertEquals(10, tab.messages.size());
    }

    @Test
    public void dateFilterKeepsTheChosenDayOnly() throws Exception {
        device("0101000000000001", "TUTK0000000000009101", "Front door", 1);
        long day = midnight();
        for (long t : new long[]{day - 1, day, day + 86399, day + 86400}) message(dao, "0101000000000001", "Front door", t);
        AlarmFragment tab = openTab();
        assertEquals(4, tab.messages.size());
        tab.filterIcon.performClick();
        tab.timeFilterLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_POSITIVE);        // the wheels start at today
        assertEquals((day + 86399) + " " + day, dates(tab.messages));
        tab.timeFilterLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        press(DialogInterface.BUTTON_NEUTRAL);         // all dates
        assertEquals(4, tab.messages.size());
    }

    @Test
    public void editSelectsAndDeletesRowsFromTheTable() throws Exception {
        device("0101000000000001", "TUTK0000000000009101", "Front door", 1);
        for (int i = 1; i <= 4; i++) message(dao, "0101000000000001", "Front door", 1700000000 + i);
        AlarmFragment tab = openTab();
        row(tab.alarmList, 0, R.id.ly_item_device).performLongClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1700000003 1700000002 1700000001", dates(tab.messages));
        tab.alarmEditLayout.performClick();
        row(tab.alarmList, 1, R.id.ly_im_check).performClick();
        tab.deleteIcon.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1700000003 1700000001", dates(dao.queryMessages(null, 0, 1, 10)));
        assertEquals("1700000003 1700000001", dates(tab.messages));
        assertEquals(View.GONE, tab.deleteLayout.getVisibility());
        tab.alarmEditLayout.performClick();
        tab.selectAllView.performClick();
        tab.deleteIcon.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dao.queryMessages(null, 0, 1, 10).size());
        assertEquals(0, tab.messages.size());
        assertEquals(View.VISIBLE, tab.emptyLayout.getVisibility());
    }

    @Test
    public void deleteAllThenLeavingBeforeItsMessageShows() throws Exception {
        device("0101000000000001", "TUTK0000000000009101", "Front door", 1);
        message(dao, "0101000000000001", "Front door", 1700000001);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().visible();
        ((BottomNavigationView) main.get().findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_alarm);
        shadowOf(Looper.getMainLooper()).idle();
        AlarmFragment tab = (AlarmFragment) main.get().fragments.get(2);
        tab.alarmEditLayout.performClick();
        tab.selectAllView.performClick();
        tab.deleteIcon.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.pause().stop().destroy(); // within the second
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        assertEquals(0, dao.queryMessages(null, 0, 1, 10).size());
    }

    @Test
    public void pictureOpensWithTimeAndTextAndDeleteRemovesTheMessage() throws Exception {
        device("0101000000000001", "TUTK0000000000009101", "Front door", 1);
        message(dao, "0101000000000001", "Front door", 1700000001);
        message(dao, "0101000000000001", "Front door", 1700000002);
        AlarmFragment tab = openTab();
        row(tab.alarmList, 1, R.id.ly_item_device).performClick();
        Intent intent = shadowOf(tab.getActivity()).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("JUMP_TYPE", 0));
        SnapshotLocalActivity picture = Robolectric.buildActivity(SnapshotLocalActivity.class, intent).setup().get();
        assertEquals(DateUtil.formatUnixTime(1700000001, "yyyy.MM.dd HH:mm:ss"), picture.alarmTimeView.getText().toString());
        assertEquals("Front door-alarm", picture.alarmContentView.getText().toString());
        picture.deleteButton.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(picture.isFinishing());
        assertEquals("1700000002", dates(dao.queryMessages(null, 0, 1, 10)));
    }
}
