/*
 * Shows local snapshot and video records on two pager pages, with a filter bar that narrows them
 * by device and by day, and an edit toggle. Choosing a device or a day writes start and end date
 * strings onto the shared selectedDevice bean and posts it on the default EventBus for
 * subscribers. The static fragments list and editMode flag are shared: toggleEditMode flips the
 * flag and pushes it to each page. onCreateView must call initViews before setupAdapters, because
 * setupAdapters configures the deviceList view that initViews looks up.
 */
package app.about;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.MainActivity;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.newpublicapp.view.CustomTimerPickerDialog.date.Type;
import com.talleto.newpublicapp.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

import callback.DateSetCallback;
import app.gallery.SelectDeviceAdapter;
import app.media.ui.FilteredSnapshotLocalFragment;
import app.media.ui.FilteredVideoRecordFragment;
import app.util.DateUtil;
import app.util.DeviceStore;
import picker.DateTimePickerDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * Describe: 本地录像与图片界面
 */
public class LocalRecordFragment extends Fragment {
    /**
     * Static so the static toggleEditMode can reach the pages. Index 0 is the snapshot page and
     * index 1 the video page, the order in which getItem serves them. setupAdapters replaces the
     * list each time the view is created.
     */
    public static List<Fragment> fragments;
    /**
     * Flipped only by toggleEditMode; callers set alarmEditCheck to the state the flip will
     * produce before calling it.
     */
    public static boolean editMode;

    public View rootView;

    public LinearLayout filterLayout;            // 筛选栏
    public LinearLayout deviceFilterLayout;      // 设备筛选
    public LinearLayout timeFilterLayout;        // 时间筛选
    public static LinearLayout searchListLayout; // 列表筛选
    public LinearLayout alarmEditLayout;         // 编辑按钮
    public ImageView filterIcon;                 // 筛选按钮
    public ImageView deviceFilterIcon;           // 设备筛选小箭头
    public ImageView timeFilterIcon;             // 时间筛选小箭头
    public TextView deviceFilterText;            // 设备筛选文本
    public TextView timeFilterText;              // 时间筛选文本
    public CheckedTextView alarmEditCheck;       // 编辑选择框
    public View titleLine1;                      // 标题下划线1
    public View titleLine2;                      // 标题下划线2
    public CustomViewPager viewPager;            // 录像与图片页面 ViewPager
    public RecyclerView deviceList;              // 设备筛选列表

    public SelectDeviceAdapter deviceAdapter;                     // 设备列表适配器
    /**
     * Start of the day filter in epoch millis. It is reset to the current time on view creation
     * and when the picker returns 0, and it serves as both the picker's initial value and the
     * start of the one-day window.
     */
    public long baseTime;
    public final int pageCount = 2;                               // 页面数
    /**
     * Title views in page order: tv_title2 stands for page 0 and tv_title1 for page 1, a mapping
     * that highlightTab and the tab click handler both rely on.
     */
    public int tabIds[] = new int[]{R.id.tv_title2, R.id.tv_title1};
    public int currentTab = 0;                                    // 当前选中标签
    /**
     * Passed to both page factories when they are built and replaced whenever a device is picked;
     * it is null at first.
     */
    public String deviceUid;                                      // 设备UID

    /**
     * Backs deviceAdapter and is mutated in place, so the adapter sees the changes; the first
     * entry is allDevice once the fragment has been shown.
     */
    public List<DeviceInfomationBean> devices = new ArrayList<>();         // 设备列表
    /**
     * The bean posted as the current filter. It starts as an empty bean, then refers to whichever
     * list entry was picked, and the day window is written onto that same entry.
     */
    public DeviceInfomationBean selectedDevice = new DeviceInfomationBean();
    /**
     * Set only by the picker callback; a device click reads it to copy the current day window onto
     * the newly picked entry.
     */
    public boolean timeSelected = false; // 时间是否选择

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with a null parent, so the container's layout params are not applied to the
        // root view.
        rootView = inflater.inflate(R.layout.fragment_record_local, null);
        initViews();
        setupAdapters();
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The null check skips this before the views exist. Unchecking the box first keeps it in
        // step with editMode, which the toggle turns to false.
        if (alarmEditCheck != null && editMode) {
            alarmEditCheck.setChecked(false);
            toggleEditMode();
        }

        // Closes an open filter bar and device dropdown so the fragment reappears with both
        // collapsed.
        if (alarmEditCheck != null && filterIcon.isSelected()) {
            filterLayout.setVisibility(View.GONE);
            filterIcon.setSelected(false);
            searchListLayout.setVisibility(View.GONE);
            deviceFilterIcon.setSelected(false);
        }

        if (isVisibleToUser) {
            // allDevice goes first with a null device number and is marked selected, followed by
            // the stored devices; the list is refilled in place because the adapter holds this
            // same list.
            allDevice.setDeviceNo(null);
            allDevice.setSelect(true);
            allDevice.setName(getString(R.string.all_device));
            devices.clear();
            devices.add(allDevice);
            devices.addAll(DeviceStore.loadDevices());
            deviceAdapter.notifyDataSetChanged();
            // Reposts the current filter bean so subscribers reapply it once the fragment is
            // visible again.
            EventBus.getDefault().post(selectedDevice);
            // While this fragment is visible, the back key only closes the device dropdown.
            MainActivity.setBackKeyListener(new MainActivity.BackKeyListener() {
                @Override
                public void onBackKey() {
                    searchListLayout.setVisibility(View.GONE);
                    deviceFilterIcon.setSelected(false);
                }
            });
        } else {
            // The views may not exist yet if visibility changes before onCreateView.
            if (searchListLayout != null && deviceFilterIcon != null) {
                searchListLayout.setVisibility(View.GONE);
                deviceFilterIcon.setSelected(false);
            }
        }
    }

    /**
     * Describe: 设置适配器
     */
    public void setupAdapters() {
        // Resets the day base to now and builds fresh page instances from the current deviceUid.
        baseTime = System.currentTimeMillis();
        fragments = new ArrayList<>();
        fragments.add(FilteredSnapshotLocalFragment.newInstance(deviceUid));
        fragments.add(FilteredVideoRecordFragment.newInstance(deviceUid));

        deviceAdapter = new SelectDeviceAdapter(getActivity(), devices);
        // A grid with a span count of 1 lays the devices out as a single vertical column.
        deviceList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        deviceList.setAdapter(deviceAdapter);
        deviceAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchListLayout.setVisibility(View.GONE);
                deviceFilterIcon.setSelected(false);
                // Tapping the entry that is already selected returns early, with nothing posted.
                // Otherwise only the tapped entry ends up selected. Example with [All(selected),
                // A, B], tapping position 2: i=0 is selected but not the tapped entry, so it is
                // cleared; i=1 is cleared; i=2 is set.
                for (int i = 0; i < devices.size(); ++i) {
                    if (devices.get(i).isSelect()) {
                        if (i == position) {
                            return;
                        }
                    }
                    if (i == position) {
                        devices.get(position).setSelect(true);
                    } else {
                        devices.get(i).setSelect(false);
                    }
                }
                selectedDevice = devices.get(position);
                // Copies the day window onto the newly chosen entry. The end is baseTime plus
                // 86,400,000 ms, so a base on day D yields start D and end D+1, both formatted as
                // yyyy-MM-dd.
                if (timeSelected) {
                    long endTime = baseTime + 24 * 60 * 60 * 1000;
                    selectedDevice.setmFilterStarttime(DateUtil.formatMillis(String.valueOf(baseTime), "yyyy-MM-dd")); // 开始时间
                    selectedDevice.setmFilterEndtime(DateUtil.formatMillis(String.valueOf(endTime), "yyyy-MM-dd"));     // 结束时间
                } else {
                    selectedDevice.setmFilterStarttime(null); // a day cleared while another device was chosen
                    selectedDevice.setmFilterEndtime(null);
                }
                EventBus.getDefault().post(selectedDevice);
                deviceFilterText.setText(selectedDevice.getName());
                deviceUid = selectedDevice.getUid();
                // Redraws the list so the selection marks follow the flags set above.
                deviceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Describe: 初始化布局
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        filterIcon = rootView.findViewById(R.id.im_filter);
        filterIcon.setOnClickListener(clickListener);
        filterLayout = rootView.findViewById(R.id.ly_filter);
        deviceFilterLayout = rootView.findViewById(R.id.ly_device_filter);
        timeFilterLayout = rootView.findViewById(R.id.ly_tiem_filter);
        deviceFilterIcon = rootView.findViewById(R.id.im_filter_device_title);
        timeFilterIcon = rootView.findViewById(R.id.im_filter_tiem_title);
        deviceFilterLayout.setOnClickListener(clickListener);
        timeFilterLayout.setOnClickListener(clickListener);
        deviceFilterText = rootView.findViewById(R.id.tv_device_filter);
        timeFilterText = rootView.findViewById(R.id.tv_tiem_filter);
        searchListLayout = rootView.findViewById(R.id.ly_list_search);
        deviceList = rootView.findViewById(R.id.list_search_device);
        titleLine1 = rootView.findViewById(R.id.title_line1);
        titleLine2 = rootView.findViewById(R.id.title_line2);
        alarmEditLayout = rootView.findViewById(R.id.ly_alarm_edit);
        alarmEditCheck = rootView.findViewById(R.id.tv_alarm_edit);
        alarmEditLayout.setOnClickListener(clickListener);

        viewPager = rootView.findViewById(R.id.viewPager);
        // With two pages, an offscreen limit of 2 keeps both page fragments alive when switching
        // tabs.
        viewPager.setScanScroll(false);
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Underlines the selected title: page 1 shows titleLine1 and page 0 shows
                // titleLine2, matching the tabIds order.
                currentTab = position;
                highlightTab(currentTab);
                if (currentTab == 1) {
                    titleLine2.setBackgroundColor(getResources().getColor(R.color.transparent));
                    titleLine1.setBackgroundColor(getResources().getColor(R.color.white));
                } else if (currentTab == 0) {
                    titleLine2.setBackgroundColor(getResources().getColor(R.color.white));
                    titleLine1.setBackgroundColor(getResources().getColor(R.color.transparent));
                }
            }
        });
        // getItem reads the static fragments list, so setupAdapters must fill that list before the
        // pager builds its pages.
        RecordPagerAdapter pagerAdapter = new RecordPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager.setAdapter(pagerAdapter);
        // Needed because onPageSelected does not fire for the initial page.
        highlightTab(currentTab);

        for (int i = 0; i < tabIds.length; i++) {
            TextView textView = rootView.findViewById(tabIds[i]);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when the tapped tab differs from the current one: it switches the
                    // page, moves the underline and hides the device dropdown.
                    switch (v.getId()) {
                        case R.id.tv_title2:
                            if (currentTab != 0) {
                                currentTab = 0;
                                viewPager.setCurrentItem(currentTab);
                                titleLine2.setBackgroundColor(getResources().getColor(com.dou361.dialogui.R.color.bg_white));
                                titleLine1.setBackgroundColor(getResources().getColor(R.color.transparent));
                                searchListLayout.setVisibility(View.GONE);
                            }
                            break;
                        case R.id.tv_title1:
                            if (currentTab != 1) {
                                currentTab = 1;
                                viewPager.setCurrentItem(currentTab);
                                titleLine2.setBackgroundColor(getResources().getColor(R.color.transparent));
                                titleLine1.setBackgroundColor(getResources().getColor(com.dou361.dialogui.R.color.bg_white));
                                searchListLayout.setVisibility(View.GONE);
                            }
                            break;
                    }
                }
            });
        }
        // Touches that the device list itself does not take reach this overlay, which closes the
        // dropdown; returning true keeps those touches from reaching the views underneath.
        searchListLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchListLayout.setVisibility(View.GONE);
                deviceFilterIcon.setSelected(false);
                return true;
            }
        });
    }

    // 各个按钮的点击事件
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // A single listener serves the filter icon, time filter, device filter and edit
            // button, dispatching on the view id.
            switch (view.getId()) {
                case R.id.im_filter:
                    // Closing the filter bar also closes the device dropdown. Opening it leaves
                    // edit mode, since the edit branch below likewise hides the bar, which keeps
                    // the two states exclusive.
                    if (filterIcon.isSelected()) {
                        filterLayout.setVisibility(View.GONE);
                        searchListLayout.setVisibility(View.GONE);
                        deviceFilterIcon.setSelected(false);
                        filterIcon.setSelected(false);
                    } else {
                        filterLayout.setVisibility(View.VISIBLE);
                        filterIcon.setSelected(true);
                        if (editMode) {
                            alarmEditCheck.setChecked(false);
                            toggleEditMode();
                        }
                    }
                    break;
                case R.id.ly_tiem_filter:
                    // The arrow stays selected while the picker is open and is cleared when the
                    // picker is dismissed. The picker offers year, month and day and starts at
                    // baseTime.
                    if (timeFilterIcon.isSelected()) {
                        timeFilterIcon.setSelected(false);
                    } else {
                        timeFilterIcon.setSelected(true);
                        DateTimePickerDialog dateTimePickerDialog = new DateTimePickerDialog.TimePickerBuilder().setType(Type.YEAR_MONTH_DAY).setLoop(true).setCurrentMillis(baseTime).setYearText(getResources().getString(R.string.str_year)).setMonthText(getResources().getString(R.string.str_month)).setDayText(getString(R.string.str_day))
                                .setTextSize(14).setCallback(
                                        new DateSetCallback() {
                                            @Override
                                            public void onDateSet(DateTimePickerDialog timePickerView, long millseconds) {
                                                // A result of 0 clears the day filter: the label
                                                // reverts, baseTime returns to now and both bounds
                                                // become null. Any other value sets a window from
                                                // that day to the next. The filter is written only
                                                // onto the current selectedDevice; a later device
                                                // click copies it through timeSelected.
                                                if (millseconds != 0) {
                                                    timeSelected = true;
                                                    baseTime = millseconds;
                                                    long endTime = baseTime + (24 * 60 * 60 * 1000);
                                                    timeFilterText.setText(DateUtil.formatMillis(String.valueOf(millseconds), "yyyy.MM.dd"));
                                                    selectedDevice.setmFilterStarttime(DateUtil.formatMillis(String.valueOf(baseTime), "yyyy-MM-dd"));
                                                    selectedDevice.setmFilterEndtime(DateUtil.formatMillis(String.valueOf(endTime), "yyyy-MM-dd"));
                                                } else {
                                                    timeSelected = false;
                                                    timeFilterText.setText(getString(R.string.time));
                                                    baseTime = System.currentTimeMillis();
                                                    selectedDevice.setmFilterStarttime(null);
                                                    selectedDevice.setmFilterEndtime(null);
                                                }
                                                // Posted in both branches, so subscribers refresh
                                                // whether the day was set or cleared.
                                                EventBus.getDefault().post(selectedDevice);
                                            }
                                        }
                                ).build();
                        dateTimePickerDialog.show(getActivity().getSupportFragmentManager(), "hour_minute");
                        dateTimePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                timeFilterIcon.setSelected(false);
                            }
                        });
                    }
                    break;
                case R.id.ly_device_filter:
                    // Toggles the device dropdown together with its arrow icon.
                    if (searchListLayout.getVisibility() == View.VISIBLE) {
                        searchListLayout.setVisibility(View.GONE);
                        deviceFilterIcon.setSelected(false);
                    } else {
                        searchListLayout.setVisibility(View.VISIBLE);
                        deviceFilterIcon.setSelected(true);
                    }
                    break;
                case R.id.ly_alarm_edit:
                    // Sets the checkbox to the state toggleEditMode is about to produce. Entering
                    // edit mode also closes the filter bar and the device dropdown.
                    if (editMode) {
                        alarmEditCheck.setChecked(false);
                    } else {
                        alarmEditCheck.setChecked(true);
                        filterLayout.setVisibility(View.GONE);
                        filterIcon.setSelected(false);
                        searchListLayout.setVisibility(View.GONE);
                        deviceFilterIcon.setSelected(false);
                    }
                    toggleEditMode();
                    break;
            }
        }
    };

    /**
     * Describe: 录像/图片分页适配器
     */
    public class RecordPagerAdapter extends FragmentPagerAdapter {
        /**
         * Pages come from the static fragments list, and the count is fixed at pageCount.
         */
        public String[] tabTitles;

        public RecordPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            tabTitles = new String[]{getString(R.string.str_video), getString(R.string.str_picture)};
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        // 返回 POSITION_NONE，刷新时重建页面
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * Marks only the title at the given page index as selected, looking the views up on each call.
     */
    private void highlightTab(int position) {
        for (int i = 0; i < tabIds.length; i++) {
            TextView textView = rootView.findViewById(tabIds[i]);
            textView.setSelected(i == position);
        }
    }

    /**
     * A pseudo-entry for all devices that is reused across visibility changes; setUserVisibleHint
     * resets its number, name and selection each time the fragment is shown.
     */
    public DeviceInfomationBean allDevice = new DeviceInfomationBean();

    /**
     * Flips the shared flag and pushes it to each page according to its type. It iterates
     * fragments, so setupAdapters must already have built that list.
     */
    public static void toggleEditMode() {
        editMode = !editMode;
        for (Fragment fragment : fragments) {
            if (fragment instanceof FilteredVideoRecordFragment) {
                ((FilteredVideoRecordFragment) fragment).setEditMode(editMode);
            } else if (fragment instanceof FilteredSnapshotLocalFragment) {
                ((FilteredSnapshotLocalFragment) fragment).setEditMode(editMode);
            }
        }
    }
}
