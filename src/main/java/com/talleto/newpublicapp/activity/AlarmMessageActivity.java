/*
 * Shows alarm messages kept in a local database through UserMessageDao, a page at a time, in a
 * two-column grid with a pull-to-refresh and load-more layout, filtered by device number and
 * optionally by a chosen day. onCreate calls initViews, which binds views, wires the click
 * listener and creates the DAO, then calls initData, which loads the device list, runs the first
 * query and attaches the adapters and item listeners. Later reloads go through refreshMessages,
 * driven by the shared page, deviceNo, selectedTime and timeFilterEnabled fields; it clears
 * messages when page is 1 and appends otherwise. Edit mode shows checkboxes for multi-select
 * deletion, and a long press deletes one item, both confirmed through showDeleteConfirm. Refresh,
 * load-more and full-delete completion are posted to a Handler with a one-second delay.
 */
package com.talleto.newpublicapp.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.AlarmListAdapter;
import app.gallery.SelectDeviceAdapter;
import callback.DateSetCallback;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.newpublicapp.been.UserMessage;
import com.talleto.newpublicapp.view.CustomTimerPickerDialog.date.Type;
import com.talleto.p2p.entity.SnapshotInfo;
import core.common.app.db.UserMessageDao;
import dialog.LoadingDialog;
import listener.OnLoadMoreListener;
import listener.OnRefreshListener;
import picker.DateTimePickerDialog;
import refresh.RefreshLayout;
import app.util.DateUtil;
import app.util.DeviceStore;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are public and mutated from listeners, the Handler and dialog callbacks, all on the main
 * thread, so order of assignment matters more than locking.
 */
public class AlarmMessageActivity extends BaseActivity {

    public CheckedTextView alarmEditCheck, selectAllCheck;
    public ImageView filterButton, deleteButton;
    public RecyclerView alarmRecyclerView, searchDeviceRecyclerView;
    /**
     * noAlarmLayout is the empty-state view; it is shown whenever messages is empty after a query
     * and hidden otherwise.
     */
    public LinearLayout filterLayout, searchListLayout, deviceFilterLayout, timeFilterLayout, alarmEditLayout, noAlarmLayout;
    public TextView deviceFilterText, timeFilterText, searchDeviceText;
    public ImageView timeFilterArrow, deviceFilterArrow, selectArrow, backButton;
    public RelativeLayout searchLayout, deleteLayout, alarmMessageLayout;//搜索控件、删除控件、消息布局
    /**
     * Replaced wholesale in initData by DeviceStore.loadDevices(); its select flags drive which
     * row the device list highlights.
     */
    public List<DeviceInfomationBean> devices = new ArrayList<>();//设备集合
    /**
     * Stays null when DeviceStore has no devices, and load-more is skipped in that case.
     */
    public DeviceInfomationBean selectedDevice;//当前选择的设备
    /**
     * deviceNo, not selectedDevice, is what every query uses; it comes from the launch extra and
     * may be null until a device row is clicked.
     */
    public String deviceNo, deviceName;//设备号和设备名字
    /**
     * Milliseconds, but queries receive it as whole seconds cast to int, e.g. 1700000000123 ms
     * becomes 1700000000; it is only used while timeFilterEnabled is true.
     */
    public long selectedTime;//选中的时间
    /**
     * The list handed to AlarmListAdapter in initData; every change to it here is followed by
     * notifyDataSetChanged.
     */
    public List<UserMessage> messages = new ArrayList<>();
    public AlarmListAdapter alarmAdapter;
    public UserMessageDao messageRepository;
    /**
     * One-based; reset to 1 on resume, pull-to-refresh, device change, date change and full
     * delete, and raised by one on each load-more.
     */
    public int page = 1; // 页码
    public int pageSize = 10;// 页大小
    public boolean timeFilterEnabled = false;//时间筛选是否打开
    public DateTimePickerDialog timePickerDialog;//时间选择器
    /**
     * Built with only a Callback, so it posts to the looper of the thread constructing the
     * activity; message codes are 1 for refresh, 2 for load-more and 3 for finishing a full
     * delete.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1://刷新事件
                    page = 1;
                    // 查询数据
                    refreshMessages();
                    // Duplicates the empty-state toggle that refreshMessages already applies,
                    // leaving the same visibility either way.
                    if (messages.size() > 0) {
                        noAlarmLayout.setVisibility(View.GONE);
                    } else {
                        noAlarmLayout.setVisibility(View.VISIBLE);
                    }
                    // The refresh layout keeps its indicator running until finishRefresh is
                    // called, so this must run even if the query returns nothing.
                    refreshLayout.finishRefresh(true);
                    break;
                case 2://加载更多事件
                    // 请求数据
                    if (selectedDevice != null) {
                        // Going from page 1 to 2 makes refreshMessages append the next pageSize
                        // rows instead of clearing the list.
                        page++;
                        refreshMessages();
                    }
                    refreshLayout.finishLoadMore(true);
                    break;
                // Sent from showDeleteConfirm for a full delete after page was set to 1, so the
                // reload clears and re-queries; it also dismisses the loading dialog shown there.
                case 3://删除
                    LoadingDialog.dismiss();
                    ToastUtil.showToast(AlarmMessageActivity.this, getString(R.string.str_del_success));
                    refreshMessages();
                    break;
            }

            // Returning false lets the Handler's own handleMessage run as well, per the
            // Handler.Callback contract.
            return false;
        }
    });
    public RefreshLayout refreshLayout;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews looks up views by id.
        setContentView(R.layout.activity_alarm_message);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate on first show as well, so page one is queried again after initData's
        // own query; the edit and select-all controls are then put back to their idle state.
        page = 1;
        refreshMessages();
        resetFilters();

    }


    /**
     * Passes the device number and name as extras that initData reads; either may be null.
     */
    public static void launch(Context context, String deviceNo, String deviceName) {
        Intent intent = new Intent(context, AlarmMessageActivity.class);
        intent.putExtra("DEVICE_NO", deviceNo);
        intent.putExtra("DEVICE_NAME", deviceName);
        // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Needs initViews to have bound every view and created messageRepository first, since it
     * writes to views and queries straight away.
     */
    public void initData() {
        selectedTime = System.currentTimeMillis();
        deviceNo = getIntent().getStringExtra("DEVICE_NO");
        deviceName = getIntent().getStringExtra("DEVICE_NAME");
        // When a device name is passed in, the device filter row is greyed out and disabled so the
        // screen stays on that device.
        if (deviceName != null) {
            deviceFilterText.setTextColor(getResources().getColor(R.color.color_aaaaaa));
            deviceFilterText.setText(deviceName);
            deviceFilterArrow.setEnabled(false);
            deviceFilterLayout.setEnabled(false);
        } else {
            deviceFilterText.setTextColor(getResources().getColor(R.color.color_666666));
            deviceFilterArrow.setEnabled(true);
            deviceFilterLayout.setEnabled(true);
        }

        //获取设备列表
        devices = DeviceStore.loadDevices();
        if (devices.size() > 0) {
            // Marks the first device as selected, matching the default selectedDevice chosen in
            // initViews.
            devices.get(0).setSelect(true);
        }

        SelectDeviceAdapter deviceAdapter = new SelectDeviceAdapter(AlarmMessageActivity.this, devices);
        searchDeviceRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        searchDeviceRecyclerView.setAdapter(deviceAdapter);


        messages.clear();
        // A timestamp of 0 is the same value refreshMessages passes when no date filter is active;
        // this loads page 1 for the launch device number.
        messages.addAll(messageRepository.queryMessages(deviceNo, 0, 1, pageSize));
        if (messages.size() > 0) {
            noAlarmLayout.setVisibility(View.GONE);
        } else {
            noAlarmLayout.setVisibility(View.VISIBLE);
        }
        alarmAdapter = new AlarmListAdapter(AlarmMessageActivity.this, messages);
        // Two columns for alarm thumbnails, whereas the device list uses a single column.
        alarmRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        alarmRecyclerView.setAdapter(alarmAdapter);


        //给搜索列表控件设置监听
        deviceAdapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchListLayout.setVisibility(View.GONE);
                selectArrow.setBackground(getResources().getDrawable(R.mipmap.select_down));
                //有重复点击
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).isSelect() && i == position) {
                        return;
                    }
                    if (i == position) {
                        devices.get(position).setSelect(true);
                    } else {
                        devices.get(i).setSelect(false);
                    }
                }
                //更新选中的设备
                selectedDevice = DeviceStore.loadDevices().get(position);
                searchDeviceText.setText(selectedDevice.getName());
                deviceNo = selectedDevice.getDeviceNo();
                // Resetting page makes refreshMessages clear the old device's rows before loading
                // the new one.
                page = 1;
                refreshMessages();
            }
        });

        //给相册控件设置监听
        alarmAdapter.setCheckClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("条目点击-------->", "编辑选中" + position);
                // Flips the checked flag for one item; the delete button later collects ids from
                // these flags.
                if (messages.get(position).isIscheck()) {
                    messages.get(position).setIscheck(false);
                } else {
                    messages.get(position).setIscheck(true);
                }
                //刷新列表状态
                alarmAdapter.notifyDataSetChanged();

            }
        });

        alarmAdapter.setPhotoClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("条目点击-------->", "条目相" + position);
                ArrayList<SnapshotInfo> list = new ArrayList<>();

                // Builds one SnapshotInfo per loaded message in the same order, so position still
                // points at the tapped item in the viewer.
                for (int i = 0; i < messages.size(); i++) {
                    SnapshotInfo snapshotInfo = new SnapshotInfo();
                    snapshotInfo.setCreateDate(messages.get(i).getCreateDate());
                    snapshotInfo.setUid("");
                    snapshotInfo.setFileName("");
                    // The stored url is turned into a file URI string for the viewer.
                    snapshotInfo.setPath("file://" + messages.get(i).getUrl());
                    snapshotInfo.setId(messages.get(i).getId());
                    list.add(snapshotInfo);
                }
                SnapshotLocalActivity.start(AlarmMessageActivity.this, list, position, 2, messages);
            }
        });


        //给相册设置长按监听
        alarmAdapter.setPhotoLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                List<Integer> ids = new ArrayList<>();
                // A single id is passed with delete type 3, which showDeleteConfirm treats as
                // deleting just the item at position.
                ids.add(messages.get(position).getId());
                showDeleteConfirm(3, ids, position);

                return false;
            }
        });


        //数据刷新
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                Log.d("------------>", "数据刷新");
                // page is set here and again in the Handler; the one-second delayed message does
                // the actual reload.
                page = 1;
                Message message = new Message();
                message.what = 1;
                handler.sendMessageDelayed(message, 1000);
            }
        });

        //数据加载
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                Log.d("------------>", "数据加载");
                // page is not changed here; the Handler raises it only when a device is selected.
                Message message = new Message();
                message.what = 2;
                handler.sendMessageDelayed(message, 1000);

            }
        });


    }

    //点击事件
    public View.OnClickListener clickListener = new View.OnClickListener() {


        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id; edit mode and the filter panel are kept
            // mutually exclusive by the first two cases.
            switch (v.getId()) {
                case R.id.ly_alarm_edit://编辑按钮点击事件
                    // Leaving edit mode hides each item's checkbox and the delete bar and turns
                    // refresh and load-more back on.
                    if (alarmEditCheck.isChecked()) {//选中状态，取消事件

                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).setCheckOpen(false);
                        }
                        deleteLayout.setVisibility(View.GONE);
                        alarmEditCheck.setChecked(false);
                        refreshLayout.setEnableRefresh(true);
                        refreshLayout.setEnableLoadMore(true);
                    } else {
                        // Entering edit mode first closes the filter panel if it is open.
                        if (filterButton.isSelected()) {
                            filterLayout.setVisibility(View.GONE);
                            filterButton.setSelected(false);
                        }
                        //未选中状态，开启事件
                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).setCheckOpen(true);
                        }
                        deleteLayout.setVisibility(View.VISIBLE);
                        alarmEditCheck.setChecked(true);
                        // Refresh and load-more are disabled while selecting so the list cannot be
                        // replaced or extended under the user's checks.
                        refreshLayout.setEnableRefresh(false);
                        refreshLayout.setEnableLoadMore(false);
                    }
                    //刷新列表状态
                    alarmAdapter.notifyDataSetChanged();
                    break;
                case R.id.im_filter:
                    if (filterButton.isSelected()) {//选中状态，取消事件
                        filterLayout.setVisibility(View.GONE);
                        filterButton.setSelected(false);

                    } else {//未选中状态，开启事件
                        // Opening the filter panel leaves edit mode first, undoing the same state
                        // changes as cancelling edit.
                        if (alarmEditCheck.isChecked()) {
                            for (int i = 0; i < messages.size(); i++) {
                                messages.get(i).setCheckOpen(false);
                            }
                            deleteLayout.setVisibility(View.GONE);
                            alarmEditCheck.setChecked(false);
                            refreshLayout.setEnableRefresh(true);
                            refreshLayout.setEnableLoadMore(true);
                            //刷新列表状态
                            alarmAdapter.notifyDataSetChanged();
                        }
                        filterLayout.setVisibility(View.VISIBLE);
                        filterButton.setSelected(true);
                    }
                    break;


                case R.id.tv_all_selector://全选
                    // Select-all only affects pages already loaded into messages; the label swaps
                    // between the select-all and deselect-all strings.
                    if (selectAllCheck.isChecked()) {//全选勾选
                        selectAllCheck.setChecked(false);
                        selectAllCheck.setText(getString(R.string.str_all));
                        //取消选中状态
                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).setIscheck(false);
                        }
                    } else {//非全选
                        selectAllCheck.setChecked(true);
                        selectAllCheck.setText(getString(R.string.str_not_all));
                        //开启选中状态
                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).setIscheck(true);
                        }
                    }
                    //刷新列表状态
                    alarmAdapter.notifyDataSetChanged();
                    break;
                case R.id.im_delete://删除按钮
                    List<Integer> ids = new ArrayList<>();

                    // Gathers ids of checked items from the loaded list only.
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).isIscheck()) {
                            ids.add(messages.get(i).getId());
                        }
                    }
                    // If every loaded item is checked the full-delete path is used, e.g. 10 of 10
                    // gives type 0 and 3 of 10 gives type 1; an empty list also gives 0 equals 0
                    // and so type 0.
                    if (ids.size() == messages.size()) {
                        showDeleteConfirm(0, ids, -1);
                    } else {
                        showDeleteConfirm(1, ids, -1);
                    }

                    break;
                case R.id.ly_device_filter://设备筛选
                    // Only logs; actual device choice goes through the search list and its item
                    // listener.
                    Log.d("点击事件---------》", "设备筛选");
                    break;
                case R.id.ly_tiem_filter:
                    //时间点击按钮
                    if (timeFilterArrow.isSelected()) {
                        timeFilterArrow.setSelected(false);
                    } else {
                        timeFilterArrow.setSelected(true);
                        timePickerDialog = new DateTimePickerDialog.TimePickerBuilder()
                                .setType(Type.YEAR_MONTH_DAY)
                                .setCancelable(true)
                                .setCurrentMillis(selectedTime)
                                .setYearText(getResources().getString(R.string.str_year))
                                .setMonthText(getResources().getString(R.string.str_month))
                                .setDayText(getString(R.string.str_day))
                                .setTextSize(14)
                                .setCallback(new DateSetCallback() {
                                    @Override
                                    public void onDateSet(DateTimePickerDialog dialog, long millis) {
                                        //选择的时间回调
                                        messages.clear();

                                        // A result of 0 is treated as clearing the date filter,
                                        // restoring the placeholder label and the current time.
                                        if (millis != 0) {
                                            timeFilterEnabled = true;
                                            page = 1;
                                            selectedTime = millis;
                                            timeFilterText.setText(DateUtil.formatMillis(String.valueOf(millis), "yyyy.MM.dd"));
                                        } else {
                                            timeFilterEnabled = false;
                                            timeFilterText.setText(getString(R.string.time));
                                            selectedTime = System.currentTimeMillis();
                                            page = 1;
                                        }
                                        refreshMessages();

                                    }
                                }).build();
                        // The dismiss listener resets the arrow however the picker closes, chosen
                        // date or cancel.
                        timePickerDialog.show(getSupportFragmentManager(), "hour_minute");
                        timePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {//弹出时间选框监听

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                timeFilterArrow.setSelected(false);
                            }
                        });
                    }

                    break;
                case R.id.im_back:
                    finish();
                    break;
                case R.id.rl_search://搜索按钮点击
                    // Toggles the device list and swaps the arrow image to match its visibility.
                    if (searchListLayout.getVisibility() == View.VISIBLE) {
                        searchListLayout.setVisibility(View.GONE);
                        selectArrow.setBackground(getResources().getDrawable(R.mipmap.select_down));

                    } else {
                        searchListLayout.setVisibility(View.VISIBLE);
                        selectArrow.setBackground(getResources().getDrawable(R.mipmap.select_up));
                    }


                    break;
            }
        }
    };

    //初始化视图
    @SuppressLint("ResourceType")
    public void initViews() {

        // View ids here must exist in activity_alarm_message or later calls on these fields fail.
        alarmEditCheck = findViewById(R.id.tv_alarm_edit);
        alarmEditLayout = findViewById(R.id.ly_alarm_edit);
        filterButton = findViewById(R.id.im_filter);
        selectAllCheck = findViewById(R.id.tv_all_selector);
        deleteLayout = findViewById(R.id.rl_delete);
        deleteButton = findViewById(R.id.im_delete);
        searchLayout = findViewById(R.id.rl_search);
        alarmRecyclerView = findViewById(R.id.alarm_rlv);
        filterLayout = findViewById(R.id.ly_filter);
        searchDeviceRecyclerView = findViewById(R.id.list_search_device);
        searchListLayout = findViewById(R.id.ly_list_search);
        deviceFilterLayout = findViewById(R.id.ly_device_filter);
        timeFilterLayout = findViewById(R.id.ly_tiem_filter);
        deviceFilterText = findViewById(R.id.tv_device_filter);
        timeFilterText = findViewById(R.id.tv_tiem_filter);
        timeFilterArrow = findViewById(R.id.im_filter_tiem_title);
        deviceFilterArrow = findViewById(R.id.im_filter_device_title);
        selectArrow = findViewById(R.id.im_select);
        backButton = findViewById(R.id.im_back);
        searchDeviceText = findViewById(R.id.tv_serach_device);
        alarmMessageLayout = findViewById(R.id.rl_alarm_message);
        noAlarmLayout = findViewById(R.id.ly_no_alarm_message);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Sets the refresh layout's colour pair from two colour resources.
        refreshLayout.setColors(R.color.color_theme, R.color.color_f9f9f9);


        // One shared listener serves every clickable control and tells them apart by view id in
        // clickListener.
        searchLayout.setOnClickListener(clickListener);
        //点击筛选按钮监听
        filterButton.setOnClickListener(clickListener);
        //点击编辑按钮监听事件
        alarmEditLayout.setOnClickListener(clickListener);
        //点击全选
        selectAllCheck.setOnClickListener(clickListener);
        //点击删除按钮
        deleteButton.setOnClickListener(clickListener);
        //返回按钮监听
        backButton.setOnClickListener(clickListener);
        //设备筛选监听
        deviceFilterLayout.setOnClickListener(clickListener);
        //时间筛选点击事件
        timeFilterLayout.setOnClickListener(clickListener);
        //初始化本地数据库
        messageRepository = new UserMessageDao(AlarmMessageActivity.this);
        //设置默认设备显示
        if (DeviceStore.loadDevices().size() > 0) {
            selectedDevice = DeviceStore.loadDevices().get(0);
            if (DeviceStore.loadDevices().get(0).getName() != null) {
                searchDeviceText.setText(selectedDevice.getName());
            }
        } else {
            // With no stored devices the device list is hidden and its arrow shown as closed.
            searchListLayout.setVisibility(View.GONE);
            selectArrow.setBackground(getResources().getDrawable(R.mipmap.select_down));
        }

        // Called last because it depends on every view, the DAO and selectedDevice set above.
        initData();

    }

    //列表刷新
    public final void refreshMessages() {
        if (page == 1) {
            messages.clear();
        }
        // With the date filter on, selectedTime goes in as int seconds; otherwise 0 is passed as
        // the timestamp.
        if (timeFilterEnabled) {
            List<UserMessage> list = messageRepository.queryMessages(
                    deviceNo,
                    (int) (selectedTime / 1000),
                    page,
                    pageSize
            );
            messages.addAll(list);
        } else {
            List<UserMessage> list = messageRepository.queryMessages(
                    deviceNo,
                    0,
                    page,
                    pageSize
            );
            messages.addAll(list);
        }
        // Called before the empty-state check so the grid and placeholder update together.
        alarmAdapter.notifyDataSetChanged();

        if (messages.size() > 0) {
            if (noAlarmLayout.getVisibility() == View.VISIBLE) {
                noAlarmLayout.setVisibility(View.GONE);
            }
        } else {
            if (noAlarmLayout.getVisibility() == View.GONE) {
                noAlarmLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    //重置筛选器状态
    public void resetFilters() {
        deleteLayout.setVisibility(View.GONE);
        selectAllCheck.setText(getString(R.string.str_all));
        selectAllCheck.setChecked(false);
        alarmEditCheck.setChecked(false);
        refreshLayout.setEnableRefresh(true);   //下拉刷新
        refreshLayout.setEnableLoadMore(true);
    }

    //弹出删除确认框
    public final void showDeleteConfirm(int delteType, List<Integer> ids, int itemPosition) {
        //0全部删除 1部分删除 其他为指定条目删除
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(R.string.str_remind)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                        // Rows are removed from the database first in every branch; the branches
                        // only differ in how the screen catches up.
                        messageRepository.deleteByIds(ids);
                        // Full delete reloads from page 1 through Handler message 3 after one
                        // second, showing a loading dialog that the Handler dismisses.
                        if (delteType == 0) {
                            page = 1;
                            resetFilters();
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessageDelayed(message, 1000);
                            LoadingDialog.show(AlarmMessageActivity.this, getString(R.string.deletting));
                        } else if (delteType == 1) {
                            // Walking backwards keeps indices of unvisited items valid as checked
                            // items are removed.
                            for (int i = (messages.size() - 1); i >= 0; i--) {
                                if (messages.get(i).isIscheck()) {
                                    messages.remove(i);
                                }
                            }
                            // Remaining items lose their checkboxes, and resetFilters then clears
                            // the edit controls.
                            for (int i = 0; i < messages.size(); i++) {
                                messages.get(i).setCheckOpen(false);
                            }
                            alarmAdapter.notifyDataSetChanged();

                            resetFilters();
                        } else {
                            // Removes only the local entry without a reload, so itemPosition must
                            // still match the list as it was when the long press happened.
                            messages.remove(itemPosition);
                            alarmAdapter.notifyDataSetChanged();

                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .create();

        // Type 0 gets the delete-all wording; the other types share the single-delete wording.
        if (delteType == 0) {
            dialog.setMessage(getString(R.string.confirm_delte_all_message));
        } else {
            dialog.setMessage(getString(R.string.confirm_delte_message));
        }
        // For a partial delete the dialog appears only if at least one loaded item is checked, so
        // pressing delete with nothing checked does nothing.
        if (delteType == 1) {//删除部分条目时候删除弹框弹出判断
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).isIscheck()) {
                    dialog.show();
                    break;
                }
            }
        } else {
            dialog.show();
        }

    }

}
