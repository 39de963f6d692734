/*
 * Hosts the app's four main tabs in a pager kept in step with a bottom navigation bar, and handles
 * start-up permissions and the back key. onCreate binds the views and calls setupNavigation, which
 * requests location and, below Android 13, storage permissions, then builds the pager. When
 * PermissionHelper reports a grant, permissionCallback asks for notification permission on Android
 * 13 and up and may prompt the user to turn on GPS, which the remind-later choice silences for a
 * day. Back goes to a registered listener while a search panel is visible, and otherwise needs two
 * presses within two seconds to close.
 */
package com.talleto.newpublicapp.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import adapter.MainPagerAdapter;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import app.about.AboutFragment;
import app.about.AlarmFragment;
import app.about.DeviceListFragment;
import app.about.LocalRecordFragment;
import app.util.AppSettings;
import app.util.PermissionHelper;
import app.util.ToastUtil;

public class MainActivity extends BaseActivity {
    /**
     * ViewPager
     */
    public CustomViewPager viewPager;
    /**
     * BottomNavigationView
     */
    public BottomNavigationView bottomNav;
    /**
     * Fragments
     */
    public List<Fragment> fragments = new ArrayList<>();
    /**
     * 退出机制
     */
    public long lastBackTime = 0;
    /**
     * 手机返回键监听
     */
    public static BackKeyListener backKeyListener;
    /**
     * 通知权限是否已申请。避免权限二次申请
     */
    public boolean permissionRequested = false;
    /**
     * 权限列表
     */
    public final String[] permissions = getPermissions();

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * The adapter is built over the same list before the fragments are added, so it sees all four
     * when setAdapter runs; list order must match the page indexes 0 to 3 used by the navigation
     * listener and PageChangeListener.
     */
    public final void setupFragments() {
        MainPagerAdapter mAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        fragments.add(new DeviceListFragment());
        fragments.add(new LocalRecordFragment());
        fragments.add(new AlarmFragment());
        fragments.add(new AboutFragment());
        viewPager.setAdapter(mAdapter);
        viewPager.setCurrentItem(0);
    }

    /**
     * 获取权限列表
     */
    public static String[] getPermissions() {
        // Location is always requested; storage permissions are added only below Android 13 (API
        // 33), so the array has two or four entries.
        List<String> list = new ArrayList<>();
        //定位权限
        list.add(Manifest.permission.ACCESS_FINE_LOCATION);
        list.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        //当前设备低于android 13
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            //存储权限
            list.add( Manifest.permission.READ_EXTERNAL_STORAGE);
            list.add( Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return list.toArray(new String[0]);
    }

    /**
     * Starts the permission request with code 10010, whose result reaches permissionCallback
     * through onRequestPermissionsResult, then links pager and navigation in both directions.
     */
    public void setupNavigation() {
        //权限申请
        PermissionHelper.getInstance().requestPermissions(MainActivity.this, permissions, permissionCallback, 10010);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        // A limit of 3 keeps all four pages alive, so switching tabs does not rebuild their
        // fragments.
        viewPager.setOffscreenPageLimit(3);
        setupFragments();
        //MainActivity底部导航切换
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Each menu item selects its page; an unknown id returns false so that item is not
                // shown as selected.
                switch (item.getItemId()) {
                    case R.id.navigation_device:
                        viewPager.setCurrentItem(0);
                        return true;
                    case R.id.navigation_video:
                        viewPager.setCurrentItem(1);
                        return true;
                    case R.id.navigation_alarm:
                        viewPager.setCurrentItem(2);
                        return true;
                    case R.id.navigation_about:
                        viewPager.setCurrentItem(3);
                        return true;
                }
                return false;
            }
        });
    }

    //MainActivity页面切换监听
    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the bottom bar in step when the user swipes between pages; positions outside 0
            // to 3 change nothing.
            switch (position) {
                case 0:
                    bottomNav.setSelectedItemId(R.id.navigation_device);
                    break;
                case 1:
                    bottomNav.setSelectedItemId(R.id.navigation_video);
                    break;
                case 2:
                    bottomNav.setSelectedItemId(R.id.navigation_alarm);
                    break;
                case 3:
                    bottomNav.setSelectedItemId(R.id.navigation_about);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    public void initViews() {
        setupNavigation();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bottomNav = findViewById(R.id.nav_view);
        // A null tint list keeps the menu icons' own colors instead of tinting them.
        bottomNav.setItemIconTintList(null);
        viewPager = findViewById(R.id.view_pager);
        Log.d("获取系统语言",Locale.getDefault().getLanguage());
        initViews();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 10011 is the notification request sent by requestNotificationPermission; it is kept away
        // from PermissionHelper, which receives every other code.
        if (requestCode == 10011) {
            return;
        }
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    //权限申请成功回调
    public PermissionHelper.PermissionCallback permissionCallback = new PermissionHelper.PermissionCallback() {
        @Override
        public void onPermissionGranted(int requestCode) {
            //检查通知权限
            checkNotificationPermission(MainActivity.this);
            //距离上次弹框超过一天
            if ((System.currentTimeMillis() - AppSettings.getInstance().getOldDayTime(MainActivity.this)) > 86400000) {
                // 86400000 ms is one day, so the GPS check runs only when the stored prompt time
                // is more than a day old. Resetting it to 0 while GPS is off means the next grant
                // prompts again, unless the user picks remind later, which stores the current time
                // and skips the check for a day.
                LocationManager mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                //系统定位是否已打开
                if (mLocationManager != null && !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    AppSettings.getInstance().setOldDayTime(MainActivity.this, 0L);
                    promptGps(MainActivity.this);
                }
            }
        }

        @Override
        public void onPermissionDenied(int requestCode) {

        }
    };

    /**
     * Asks only on Android 13 and up, only once per activity instance through permissionRequested,
     * and only while notifications are not yet granted; the answer under code 10011 is ignored in
     * onRequestPermissionsResult.
     */
    public final void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !permissionRequested && PermissionChecker.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            permissionRequested = true;
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10011);
        }
    }

    public static void checkNotificationPermission(MainActivity activity) {
        activity.requestNotificationPermission();
    }

    public static void promptGps(Context context) {
        //显示开启定位框
        showGpsDialog(context);
    }

    //开启定位提示框
    private static void showGpsDialog(final Context context) {
        // Not cancelable, so one of three buttons must be used: confirm opens the system location
        // settings, cancel shows a tip, and the neutral button stores the current time to hold off
        // the prompt for a day.
        new AlertDialog.Builder(context).setTitle(R.string.str_remind).setMessage(R.string.str_open_gps).setCancelable(false).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                context.startActivity(intent);
            }
        }).setNegativeButton((context.getString(R.string.str_cancel)), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //显示取消tips
                ToastUtil.showToast(context, context.getString(R.string.gps_context));
            }
        }).setNeutralButton(context.getString(R.string.tmo_remind), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.getInstance().setOldDayTime(context, System.currentTimeMillis());
            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While either search panel is visible, back is handed to the registered listener and
        // consumed; with no listener registered the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (AlarmFragment.searchLayout.getVisibility() == View.VISIBLE || LocalRecordFragment.searchListLayout.getVisibility() == View.VISIBLE)) {
            if (backKeyListener != null) {
                backKeyListener.onBackKey();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            //关闭提示
            //连续按返回键，关闭当前页面
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                // A press more than 2000 ms after the last recorded one only shows the exit notice
                // and records its time; a second press within that window finishes the activity.
                // With lastBackTime starting at 0, presses at t and t+1500 ms exit, while presses
                // at t and t+2500 ms show the notice twice.
                Toast.makeText(getApplicationContext(), R.string.str_sys_exit_notice, Toast.LENGTH_SHORT).show();
                lastBackTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface BackKeyListener {
        void onBackKey();
    }

    /**
     * Stored statically, so the listener stays registered across instances until it is replaced.
     */
    public static void setBackKeyListener(BackKeyListener backKeyListener) {
        MainActivity.backKeyListener = backKeyListener;
    }

    public static CustomViewPager getViewPager(MainActivity activity) {
        return activity.viewPager;
    }

    public static BottomNavigationView getBottomNav(MainActivity activity) {
        return activity.bottomNav;
    }
}
