package com.talleto.newpublicapp.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talleto.newpublicapp.AppStart;
import com.talleto.newpublicapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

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
}
