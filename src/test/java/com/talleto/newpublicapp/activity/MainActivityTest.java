package com.talleto.newpublicapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talleto.newpublicapp.AppStart;
import com.talleto.newpublicapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import app.about.LocalRecordFragment;
import app.util.AppSettings;
import http.HttpClient;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        AddDeviceTest.reset(); // no camera stored by an earlier test
        HttpClient.server = "http://127.0.0.1:9"; // no server: the list's rules request just fails
    }

    @Test
    public void startShowsTheEmptyDeviceListAndFourTabs() {
        Activity activity = AppStart.launch();
        List<String> shown = new ArrayList<>();
        AppStart.texts(activity.getWindow().getDecorView(), shown);
        assertTrue(shown.toString(), shown.contains(activity.getString(R.string.str_no_device)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_no_device).getVisibility());
        BottomNavigationView nav = activity.findViewById(R.id.nav_view);
        assertEquals(4, nav.getMenu().size());
        assertEquals(R.id.navigation_device, nav.getSelectedItemId());
    }

    static Dialog showing() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void privacyAgreementAtFirstStartInChinaAndFromTheAboutTab() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
            Activity main = AppStart.launch();
            Dialog dialog = showing();
            TextView text = dialog.findViewById(R.id.tv_context);
            Spanned span = (Spanned) text.getText();
            ClickableSpan link = span.getSpans(0, span.length(), ClickableSpan.class)[0];
            assertEquals("«Privacy»", span.subSequence(span.getSpanStart(link), span.getSpanEnd(link)).toString());
            link.onClick(text);
            UserAgreementActivity agreement = AddDeviceTest.next(main);
            assertEquals("http://privacy.example/en.html", shadowOf(agreement.webView).getLastLoadedUrl());
            dialog.findViewById(R.id.tv_right_btn).performClick();
            assertFalse(dialog.isShowing());
            assertTrue(AppSettings.isPrivacyAgreed(main));
            main = AppStart.launch();
            assertSame(dialog, ShadowDialog.getLatestDialog()); // agreed: not asked again

            ((BottomNavigationView) main.findViewById(R.id.nav_view)).setSelectedItemId(R.id.navigation_about);
            assertEquals("Version 1.0", ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
            main.findViewById(R.id.rl_btn_privacy_agreement).performClick();
            assertTrue(AddDeviceTest.next(main) instanceof UserAgreementActivity);

            AppSettings.setPrivacyAgreed(main, false);
            main = AppStart.launch();
            showing().findViewById(R.id.tv_left_btn).performClick();
            assertTrue(main.isFinishing()); // not agreed: the app closes

            TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
            Dialog before = ShadowDialog.getLatestDialog();
            main = AppStart.launch();
            assertSame(before, ShadowDialog.getLatestDialog());
            assertEquals(View.GONE, main.findViewById(R.id.rl_btn_privacy_agreement).getVisibility());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void tabsPermissionsGpsPromptAndDoubleBackToLeave() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        int[] tabs = {R.id.navigation_device, R.id.navigation_video, R.id.navigation_alarm, R.id.navigation_about};
        for (int i = tabs.length - 1; i >= 0; i--) {
            nav.setSelectedItemId(tabs[i]);
            assertEquals(i, main.viewPager.getCurrentItem());
        }
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(10010, asked.requestCode);
        assertEquals(Arrays.asList(MainActivity.getPermissions()), Arrays.asList(asked.requestedPermissions));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        nav.setSelectedItemId(R.id.navigation_video); // the device filter's list open: a volume key passes, back closes it
        View filter = ((LocalRecordFragment) main.fragments.get(1)).rootView;
        filter.findViewById(R.id.im_filter).performClick();
        filter.findViewById(R.id.ly_device_filter).performClick();
        assertFalse(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(View.VISIBLE, LocalRecordFragment.searchListLayout.getVisibility());
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(View.GONE, LocalRecordFragment.searchListLayout.getVisibility());

        ShadowToast.reset();
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.str_sys_exit_notice), ShadowToast.getTextOfLatestToast());
        main.lastBackTime -= 2001; // more than two seconds later: only the notice again
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());

        // next start with the permissions granted and GPS off: notifications asked, the GPS prompt at most once a day
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainActivity.getPermissions());
        main = (MainActivity) AppStart.launch();
        asked = shadowOf(main).getLastRequestedPermission();
        assertEquals(10011, asked.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, asked.requestedPermissions[0]);
        AlertDialog gps = (AlertDialog) showing();
        gps.getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // remind me tomorrow
        shadowOf(Looper.getMainLooper()).idle();
        AppStart.launch();
        assertSame(gps, ShadowDialog.getLatestDialog());
        AppSettings.getInstance().setOldDayTime(main, System.currentTimeMillis() - 86400000L - 1000);
        AppStart.launch();
        assertTrue(showing() != null && showing() != gps); // a day later: asked again
    }
}
