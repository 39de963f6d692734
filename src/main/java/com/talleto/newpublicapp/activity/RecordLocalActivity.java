/*
 * Hosts three pages for one device uid from the launch intent (local snapshots, local recordings
 * and remote video) in a ViewPager, with three title tabs and underline views that track the shown
 * page. The intent extras are read and the fragment list is built before the views are wired,
 * because the adapter serves its pages from that list. Swipes, tab clicks and the initial page all
 * feed currentPage, selectPage and the underline colours. One edit toggle pushes a shared flag to
 * every fragment in the list.
 */
package com.talleto.newpublicapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.callback.StringIntListener;
import app.media.ui.RemoteVideoFragment;
import app.media.ui.SnapshotLocalFragment;
import app.media.ui.VideoRecordFragment;
import dialog.LoadingDialog;

import com.talleto.newpublicapp.R;

import java.util.ArrayList;
import java.util.List;

public class RecordLocalActivity extends BaseActivity {
    public String uid;//extra_data
    public String deviceType;
    /**
     * Index of the page shown first, read from "SNAPSHOT_TYPE" with a default of 0.
     */
    public int snapshotType;

    /**
     * Page fragments in pager order: index 0 is snapshots, 1 is recordings and 2 is remote video.
     * The adapter replaces entries with the instances the pager actually attaches.
     */
    public List<Fragment> fragments;

    public boolean editMode;

    /**
     * Underline views: line2 marks page 0, line1 marks page 1 and line3 marks page 2.
     */
    public View line1, line2, line3;

    public LinearLayout alarmEditLayout;

    public final int tabCount = 3;
    /**
     * Tab views indexed by page, so tv_title2 is page 0 and tv_title1 is page 1. selectPage
     * depends on this order.
     */
    public int[] tabIds = {R.id.tv_title2, R.id.tv_title1, R.id.tv_title3};

    /**
     * Mirrors the pager's current item. Swipes and tab clicks both update it, and the click
     * handler compares against it to skip reselecting the page already shown.
     */
    public int currentPage = 0;

    //重新连接监听
    public StringIntListener reconnectListener = (strId, state) -> {
        // The loading dialog is dismissed for every result. Only a state of zero or above is
        // logged as a successful reconnect.
        LoadingDialog.dismiss();
        if (state >= 0) {
            Log.d("p2p连接------->", strId + "  重新连接成功");
        }
    };

    /**
     * CLEAR_TOP with SINGLE_TOP removes activities above an existing instance and reuses it when
     * it is on top, instead of stacking a second one.
     */
    public static void start(Context context, String uid,String deviceType, int type) {
        Intent starter = new Intent(context, RecordLocalActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        starter.putExtra("EXTRA_DATA", uid);
        starter.putExtra("DEVICE_TYPE", deviceType);
        starter.putExtra("SNAPSHOT_TYPE", type);
        context.startActivity(starter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_local);
        // Extras must load first, because initViews installs the adapter, which reads the
        // fragments list.
        loadIntentExtras();
        initViews();
    }

    public void loadIntentExtras() {
        uid = getIntent().getStringExtra("EXTRA_DATA");
        deviceType = getIntent().getStringExtra("DEVICE_TYPE");
        snapshotType = getIntent().getIntExtra("SNAPSHOT_TYPE", 0);
        // The fragments are built once here. toggleEditMode and the adapter both work on this
        // list.
        fragments = new ArrayList<>();
        fragments.add(SnapshotLocalFragment.newInstance(uid));
        fragments.add(VideoRecordFragment.newInstance(uid));
        fragments.add(RemoteVideoFragment.newInstance(uid,deviceType));

    }


    public void initViews() {

        line1 = findViewById(R.id.title_line1);
        line2 = findViewById(R.id.title_line2);
        line3 = findViewById(R.id.title_line3);
        ImageView mBack = findViewById(R.id.im_start);
        mBack.setOnClickListener(clickListener);
        alarmEditLayout = findViewById(R.id.ly_alarm_edit);
        alarmEditLayout.setVisibility(View.VISIBLE);
        alarmEditLayout.setOnClickListener(clickListener);

        final ViewPager viewPager = findViewById(R.id.viewPager);
        // With three pages, a limit of 3 keeps every page alive, so swiping never tears a fragment
        // down.
        viewPager.setOffscreenPageLimit(3);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                selectPage(currentPage);
                // Underline mapping: page 1 lights line1, page 0 lights line2, and any other index
                // lights line3.
                if (currentPage == 1) {
                    line1.setBackgroundColor(getResources().getColor(R.color.white));
                    line2.setBackgroundColor(getResources().getColor(R.color.transparent));
                    line3.setBackgroundColor(getResources().getColor(R.color.transparent));
                } else if (currentPage == 0) {
                    line1.setBackgroundColor(getResources().getColor(R.color.transparent));
                    line2.setBackgroundColor(getResources().getColor(R.color.white));
                    line3.setBackgroundColor(getResources().getColor(R.color.transparent));
                } else {
                    line1.setBackgroundColor(getResources().getColor(R.color.transparent));
                    line2.setBackgroundColor(getResources().getColor(R.color.transparent));
                    line3.setBackgroundColor(getResources().getColor(R.color.white));

                }

            }
        });
        // ViewPager clamps the requested item into 0..2, so a snapshotType of 5 opens page 2. A
        // nonzero item fires onPageSelected, which sets currentPage. For 0 nothing fires, so the
        // explicit selectPage below marks the first tab.
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager(), this));
        viewPager.setCurrentItem(snapshotType);
        //默认选中当前页对应的标签
        selectPage(currentPage);
        for (int i = 0; i < tabIds.length; i++) {
            TextView textView = findView(tabIds[i]);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.tv_title1:
                            // The guard skips work when the tapped tab's page is already showing.
                            // setCurrentItem then triggers onPageSelected, which repeats the
                            // selection and the colouring.
                            if (currentPage != 1) {
                                currentPage = 1;
                                viewPager.setCurrentItem(currentPage);
                                line1.setBackgroundColor(getResources().getColor(R.color.white));
                                line2.setBackgroundColor(getResources().getColor(R.color.transparent));
                                line3.setBackgroundColor(getResources().getColor(R.color.transparent));
                            }
                            break;
                        case R.id.tv_title2:
                            if (currentPage != 0) {
                                currentPage = 0;
                                viewPager.setCurrentItem(currentPage);
                                line1.setBackgroundColor(getResources().getColor(R.color.transparent));
                                line2.setBackgroundColor(getResources().getColor(R.color.white));
                                line3.setBackgroundColor(getResources().getColor(R.color.transparent));
                            }
                            break;
                        case R.id.tv_title3:
                            if (currentPage != 2) {
                                currentPage = 2;
                                viewPager.setCurrentItem(currentPage);
                                line1.setBackgroundColor(getResources().getColor(R.color.transparent));
                                line2.setBackgroundColor(getResources().getColor(R.color.transparent));
                                line3.setBackgroundColor(getResources().getColor(R.color.white));
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
        }
    }


    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
         public void onClick(View v) {
            switch (v.getId()) {
                case R.id.im_start:
                    finish();
                    break;
                case R.id.ly_alarm_edit:
                    toggleEditMode();
                    break;
            }
        }
    };

    /**
     * Flips one flag and pushes it to all three fragments, whichever page is visible, so they stay
     * in the same mode. Two taps bring it back to false. RemoteVideoFragment receives the flag
     * through setSelectMode rather than setEditMode.
     */
    public void toggleEditMode() {
        editMode = !editMode;
        for (Fragment fragment : fragments) {
            if (fragment instanceof RemoteVideoFragment) {
                ((RemoteVideoFragment) fragment).setSelectMode(editMode);
            } else if (fragment instanceof SnapshotLocalFragment) {
                ((SnapshotLocalFragment) fragment).setEditMode(editMode);
            } else if (fragment instanceof VideoRecordFragment) {
                ((VideoRecordFragment) fragment).setEditMode(editMode);
            }
        }
    }

    public class TabPagerAdapter extends FragmentPagerAdapter {

        public String[] titles = {
                getString(R.string.str_video),
                getString(R.string.str_picture),
                getString(R.string.str_remote_video)
        };

        public TabPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at 3 to match the three entries in fragments, since getItem indexes that list
            // directly.
            return tabCount;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as gone on a data-set change, so the pager rebuilds all pages
            // instead of keeping them.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // after a recreation the restored pages come back without getItem: keep the ones shown
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Without this, toggleEditMode would set the mode on fresh instances that the pager
            // never attached.
            fragments.set(position, fragment);
            return fragment;
        }


    }

    /**
     * Index i of tabIds is selected only when i equals page, so page 0 selects tv_title2. A page
     * outside 0..2 leaves every tab unselected.
     */
    public final void selectPage(int page) {
        for (int i = 0; i < tabIds.length; i++) {
            TextView textView = findView(tabIds[i]);
            textView.setSelected(i == page);
        }
    }

}
