/*
 * Shows a paged, two-column grid of stored alarm messages read from UserMessageDao, filtered by a
 * chosen device and optionally by a picked date, with an edit mode for selecting and deleting
 * messages. onCreateView inflates the layout and calls initViews, which binds views and click
 * handlers and then calls initLists to set up adapters and refresh callbacks; onResume and
 * setUserVisibleHint rebuild the device filter list. Every message load goes through loadMessages,
 * which reads the shared fields pageIndex, pageSize, selectedDevice, hasTimeFilter and startTime
 * and fills the messages list that AlarmListAdapter displays. Pull-to-refresh, load-more and
 * delete-all reach the list through the handler, posted with a 1000 ms delay.
 */
package app.about;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.MainActivity;
import com.talleto.newpublicapp.activity.SnapshotLocalActivity;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.newpublicapp.been.UserMessage;
import com.talleto.newpublicapp.view.CustomTimerPickerDialog.date.Type;
import com.talleto.p2p.entity.SnapshotInfo;

import java.util.ArrayList;
import java.util.List;

import app.gallery.AlarmListAdapter;
import app.gallery.SelectDeviceAdapter;
import app.util.DateUtil;
import app.util.DeviceStore;
import app.util.ToastUtil;

import callback.DateSetCallback;
import core.common.app.db.UserMessageDao;
import dialog.LoadingDialog;
import listener.OnLoadMoreListener;
import listener.OnRefreshListener;
import picker.DateTimePickerDialog;
import refresh.RefreshLayout;

/**
 * A simple {@link Fragment} subclass.
 */
public class AlarmFragment extends Fragment {
    /**
     * Its checked state is the edit-mode flag: loadMessages, the click listener and
     * setUserVisibleHint read it to decide whether rows show checkboxes.
     */
    public CheckedTextView alarmEditView;
    public LinearLayout alarmEditLayout;
    public LinearLayout deviceFilterLayout;
    public LinearLayout timeFilterLayout;
    public ImageView filterIcon;
    public LinearLayout filterLayout;
    public RelativeLayout deleteLayout;
    public CheckedTextView selectAllView;
    public ImageView deleteIcon;
    public RecyclerView alarmList;
    public RefreshLayout refreshLayout;
    public AlarmListAdapter messageAdapter;
    /**
     * Static, so every instance of this fragment shares one field, holding the view bound by the
     * most recent initViews call.
     */
    public static LinearLayout searchLayout;
    public RecyclerView deviceList;
    public SelectDeviceAdapter adapter;
    //日期选择框
    public DateTimePickerDialog timePicker;
    public TextView deviceFilterText;
    public ImageView deviceTitleView;
    public ImageView timeTitleView;
    public TextView timeFilterText;
    public View rootView;
    /**
     * Index 0 is always the "all devices" placeholder (selectedDevice at rebuild time), followed
     * by the DeviceStore.loadDevices() entries, so entry i matches loadDevices().get(i - 1).
     */
    public List<DeviceInfomationBean> devices = new ArrayList<>();
    /**
     * When the "all devices" entry is active this object carries a null device number and the
     * all-devices name; otherwise it is replaced by an entry from DeviceStore. Its device number
     * is what loadMessages passes to the query.
     */
    public DeviceInfomationBean selectedDevice = new DeviceInfomationBean();
    public List<UserMessage> messages = new ArrayList<>();
    public UserMessageDao messageRepository;
    public LinearLayout emptyLayout;
    /**
     * One-based page number; loadMessages clears the list only when it is 1, so any full reload
     * must set it to 1 first.
     */
    public int pageIndex = 1;
    public int pageSize = 10;
    //选择一个时间段的日期
    public long startTime;
    //是否存在时间过滤
    public boolean hasTimeFilter = false;
    /**
     * Runs the delayed refresh, load-more and delete-all follow-ups on the looper of the thread
     * that created the fragment. what 1 = pull refresh, 2 = load next page, 3 = delete-all
     * finished; returning false leaves the message unconsumed.
     */
    public Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Restarts at page 1, so the reload replaces the list, then stops the pull-down
                // animation.
                case 1:
                    pageIndex = 1;
                    reloadList();
                    if (messages.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                    refreshLayout.finishRefresh(true);
                    break;
                // Advances the page so loadMessages appends the next pageSize rows instead of
                // clearing, then stops the load-more animation.
                case 2:
                    if (selectedDevice != null) {
                        pageIndex++;
                        reloadList();
                    }
                    refreshLayout.finishLoadMore(true);
                    break;
                // Posted one second after a delete-all confirmation; it closes the loading dialog
                // shown at that point.
                case 3:
                    LoadingDialog.dismiss();
                    if (!isAdded()) {
                        break; // the screen was left during the delay
                    }
                    // getString and getActivity need the fragment attached, which the check above
                    // ensures.
                    ToastUtil.showToast(getActivity(), getString(R.string.str_del_success));
                    reloadList();
                    exitEditMode();
                    break;
            }
            return false;
        }
    });

    /**
     * Reloads with whatever pageIndex currently holds, so callers wanting a fresh list set
     * pageIndex to 1 before calling.
     */
    private void reloadList() {
        loadMessages();
    }

    /**
     * Only resets the toolbar widgets and refresh switches; each message's checkOpen and ischeck
     * flags are left as they are, so callers clear those themselves.
     */
    private void exitEditMode() {
        resetEditState();
    }

    private void showDeleteConfirm(int type, List<Integer> ids, int position) {
        showDeleteDialog(type, ids, position);
    }

    /**
     * Rebuilds the device dropdown list and keeps the currently shown filter if its name still
     * exists, otherwise falls back to "all devices" and reloads page 1. It also registers a
     * back-key listener that closes the dropdown.
     */
    private void refreshDeviceFilter() {
        // With the "all devices" filter shown, the list is reloaded from page 1 so newly stored
        // messages appear.
        if (deviceFilterText.getText().toString().equals(getString(R.string.all_device))) {
            pageIndex = 1;
            loadMessages();
        }
        List<String> names = new ArrayList<>();
        // Resets the placeholder to the all-devices state before it is put back at index 0.
        selectedDevice.setDeviceNo(null);
        selectedDevice.setName( getString(R.string.all_device));
        devices.clear();
        devices.add(selectedDevice);
        devices.addAll(DeviceStore.loadDevices());
        for (int i = 0; i < devices.size(); i++) {
            names.add(devices.get(i).getName());
        }
        // The shown name is missing when its device is no longer stored, so the placeholder is
        // selected and the list is reloaded for all devices.
        if (!names.contains(deviceFilterText.getText().toString())) {
            devices.get(0).setSelect(true);
            deviceFilterText.setText(devices.get(0).getName());
            pageIndex = 1;
            loadMessages();
        } else {
            for (int i = 0; i < devices.size(); i++) {
                if (deviceFilterText.getText().toString().equals(devices.get(i).getName())) {
                    devices.get(i).setSelect(true);
                    // Index 0 is the placeholder, so dropdown entry i maps to store entry i - 1,
                    // e.g. i = 2 selects loadDevices().get(1).
                    if (i != 0) {
                        selectedDevice = DeviceStore.loadDevices().get(i - 1);
                    }
                }
            }
        }
        adapter.notifyDataSetChanged();
        // Pressing back while this screen is active closes the device dropdown and resets its
        // arrow.
        MainActivity.setBackKeyListener(new MainActivity.BackKeyListener() {
            @Override
            public void onBackKey() {
                searchLayout.setVisibility(View.GONE);
                deviceTitleView.setSelected(false);
            }
        });
    }


    /**
     * Queries one page of messages for the selected device, using startTime in seconds as the time
     * argument when a date filter is set and 0 when it is not, and appends the rows. Page 1 first
     * empties the list, so refresh and filter changes replace rather than extend it.
     */
    private void loadMessages() {
        //如果下拉加载清空数据
        if (pageIndex == 1) {
            messages.clear();
        }
        if (hasTimeFilter) {
            // Millisecond time is converted to seconds and narrowed to int for the query.
            List<UserMessage> list = messageRepository.queryMessages(selectedDevice.getDeviceNo(), (int) (startTime / 1000), pageIndex, pageSize);
            messages.addAll(list);
        } else {
            List<UserMessage> list = messageRepository.queryMessages(selectedDevice.getDeviceNo(), 0, pageIndex, pageSize);
            messages.addAll(list);
        }
        for (int i = 0; i < messages.size(); i++) {
            //如果当前是编辑模式，设置是否显示复选框
            if (alarmEditView.isChecked()) {
                messages.get(i).setCheckOpen(true);
            }
            for (int j = 0; j < devices.size(); j++) {
            }
        }
        messageAdapter.notifyDataSetChanged();
        // Visibility is changed only when it differs from the wanted state.
        if (messages.size() > 0) {
            if (emptyLayout.getVisibility() == View.VISIBLE) {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            if (emptyLayout.getVisibility() == View.GONE) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a confirmation dialog; on confirm the ids are deleted from the database. type 0
     * deletes everything loaded, type 1 deletes the checked rows, and any other value (the
     * long-press path passes 3) deletes the single row at position.
     */
    private void showDeleteDialog(final int type, final List<Integer> ids, final int position) {
        AlertDialog confirmDialog = new AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.str_remind)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database rows go first, so every reload below reads data without
                        // them.
                        messageRepository.deleteByIds(ids);
                        // Delete-all shows a loading dialog and lets handler message 3 reload and
                        // leave edit mode one second later.
                        if (type == 0) {
                            //全部删除数据（下拉刷新是当前页置为第一页）
                            pageIndex = 1;
                            Message message = new Message();
                            message.what = 3;
                            handler.sendMessageDelayed(message, 1000);
                            LoadingDialog.show(getActivity(), getString(R.string.deletting));
                        } else if (type == 1) {
                            // reload from the first page: the deleted rows would shift the later pages
                            for (int i = messages.size() - 1; i >= 0; i--) {
                                // Walking from the end means each removal only shifts rows already
                                // visited; with rows 1 and 2 checked, removing 2 first leaves 1 at
                                // its index.
                                if (messages.get(i).isIscheck()) {
                                    messages.remove(i);
                                }
                            }
                            // exitEditMode does not touch per-row flags, so the remaining rows
                            // lose their checkbox and selection here.
                            for (int i = 0; i < messages.size(); i++) {
                                messages.get(i).setCheckOpen(false);
                                messages.get(i).setIscheck(false);
                            }
                            exitEditMode();
                            // Page 1 makes reloadList clear the list and re-read the first page
                            // from the database.
                            pageIndex = 1;
                            reloadList();
                        } else {
                            // position is the index of the long-pressed row in messages.
                            messages.remove(position);
                            pageIndex = 1;
                            reloadList();
                        }
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .create();
        if (type == 0) {
            confirmDialog.setMessage(getString(R.string.confirm_delte_all_message));
        } else {
            confirmDialog.setMessage(getString(R.string.confirm_delte_message));
        }
        // For type 1 the dialog appears only when at least one row is checked; with none checked,
        // tapping delete does nothing.
        if (type == 1) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).isIscheck()) {
                    confirmDialog.show();
                    break;
                }
            }
        } else {
            confirmDialog.show();
        }
    }


    /**
     * One listener for the toolbar, filter and delete views, dispatched on view id.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Toggles select-all and copies the new state to every loaded row.
                case R.id.tv_all_selector:
                    if (selectAllView.isChecked()) {
                        //取消全选
                        selectAllView.setChecked(false);
                        selectAllView.setText(getString(R.string.str_all));
                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).setIscheck(false);
                        }
                    } else {
                        //全选
                        selectAllView.setChecked(true);
                        selectAllView.setText(getString(R.string.str_not_all));
                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).setIscheck(true);
                        }
                    }
                    messageAdapter.notifyDataSetChanged();
                    break;
                // Toggles edit mode. Entering closes any open filter panel, shows the delete bar
                // and disables pull-to-refresh and load-more so the list cannot change while rows
                // are being selected; leaving clears all row flags.
                case R.id.ly_alarm_edit:
                    if (alarmEditView.isChecked()) {
                        exitEditMode();
                        alarmEditView.setChecked(false);
                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).setCheckOpen(false);
                            messages.get(i).setIscheck(false);
                        }
                    } else {
                        //取消过滤层
                        if (filterIcon.isSelected()) {
                            filterLayout.setVisibility(View.GONE);
                            filterIcon.setSelected(false);
                            searchLayout.setVisibility(View.GONE);
                            deviceTitleView.setSelected(false);
                        }
                        deleteLayout.setVisibility(View.VISIBLE);
                        alarmEditView.setChecked(true);
                        for (int i = 0; i < messages.size(); i++) {
                            messages.get(i).setCheckOpen(true);
                        }
                        refreshLayout.setEnableRefresh(false);
                        refreshLayout.setEnableLoadMore(false);
                    }
                    messageAdapter.notifyDataSetChanged();
                    break;
                case R.id.im_delete:
                    //删除事件消息选中项
                    List<Integer> ids = new ArrayList<>();
                    // Collects the database ids of the checked rows.
                    for (int i = 0; i < messages.size(); i++) {
                        if (messages.get(i).isIscheck()) {
                            ids.add(messages.get(i).getId());
                        }
                    }
                    // All loaded rows checked means delete-all: 10 loaded with 10 checked gives
                    // type 0, with 3 checked type 1. With an empty list both sizes are 0, so type
                    // 0 is chosen.
                    if (ids.size() == messages.size()) {
                        showDeleteConfirm(0, ids, -1);
                    } else {
                        showDeleteConfirm(1, ids, -1);
                    }
                    break;
                // Toggles the filter bar; opening it ends edit mode and clears the row flags so
                // filtering and selecting never overlap.
                case R.id.im_filter:
                    if (filterIcon.isSelected()) {
                        filterLayout.setVisibility(View.GONE);
                        searchLayout.setVisibility(View.GONE);
                        deviceTitleView.setSelected(false);
                        filterIcon.setSelected(false);
                    } else {
                        filterLayout.setVisibility(View.VISIBLE);
                        filterIcon.setSelected(true);
                        //如果当前是编辑模式取消编辑模式
                        if (alarmEditView.isChecked()) {
                            exitEditMode();
                            for (int i = 0; i < messages.size(); i++) {
                                messages.get(i).setCheckOpen(false);
                                messages.get(i).setIscheck(false);
                            }

                            messageAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case R.id.ly_list_search:
                    searchLayout.setVisibility(View.GONE);
                    deviceTitleView.setSelected(false);
                    break;
                // Toggles the device dropdown and its arrow.
                case R.id.ly_device_filter:
                    if (searchLayout.getVisibility() == View.VISIBLE) {
                        searchLayout.setVisibility(View.GONE);
                        deviceTitleView.setSelected(false);
                    } else {
                        searchLayout.setVisibility(View.VISIBLE);
                        deviceTitleView.setSelected(true);
                    }
                    break;
                case R.id.ly_tiem_filter:
                    //时期过滤列表
                    if (timeTitleView.isSelected()) {
                        timeTitleView.setSelected(false);
                        break;
                    } else {
                        timeTitleView.setSelected(true);
                    }
                    // The picker opens at startTime, the last picked date or the time set in
                    // initLists.
                    timePicker = new DateTimePickerDialog.TimePickerBuilder()
                            .setType(Type.YEAR_MONTH_DAY)
                            .setLoop(true)
                            .setCurrentMillis(startTime)
                            .setYearText(getResources().getString(R.string.str_year))
                            .setMonthText(getResources().getString(R.string.str_month))
                            .setDayText(getString(R.string.str_day))
                            .setTextSize(14)
                            .setCallback(new DateSetCallback() {
                                @Override
                                public void onDateSet(DateTimePickerDialog view, long time) {
                                    // A non-zero time turns the date filter on from that day; 0
                                    // turns it off and resets startTime to now. Both cases restart
                                    // at page 1 and reload.
                                    messages.clear();
                                    if (time != 0) {
                                        //格式化时间
                                        hasTimeFilter = true;
                                        pageIndex = 1;
                                        startTime = time;
                                        timeFilterText.setText(DateUtil.formatMillis(String.valueOf(time), "yyyy.MM.dd"));
                                    } else {
                                        hasTimeFilter = false;
                                        timeFilterText.setText(getString(R.string.time));
                                        startTime = System.currentTimeMillis();
                                        //重载数据
                                        pageIndex = 1;
                                    }
                                    reloadList();
                                }
                            })
                            .build();
                    timePicker.show(getActivity().getSupportFragmentManager(), "hour_minute");
                    // However the picker is closed, the time arrow returns to unselected.
                    timePicker.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            timeTitleView.setSelected(false);
                        }
                    });


                    break;
            }
        }
    };


    public AlarmFragment() {
        // Required empty public constructor
    }


    /**
     * Creates both adapters over the shared devices and messages lists and wires item, refresh and
     * load-more callbacks. It needs the views bound by initViews and binds refreshLayout itself,
     * which resetEditState and the handler use.
     */
    public void initLists() {
        startTime = System.currentTimeMillis();
        adapter = new SelectDeviceAdapter(getActivity(), devices);
        deviceList.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        deviceList.setAdapter(adapter);

        messageAdapter = new AlarmListAdapter(getActivity(), messages);
        alarmList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        alarmList.setAdapter(messageAdapter);

        // Picking a device closes the dropdown, marks only the tapped entry as selected and
        // reloads from page 1. Tapping the entry already selected returns early with no reload.
        adapter.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                searchLayout.setVisibility(View.GONE);
                deviceTitleView.setSelected(false);
                //如果与过滤文字相同，则无需要重新加载数据
                for (int i = 0; i < devices.size(); i++) {
                    if (devices.get(i).isSelect() && i == position) {
                        return;
                    } else if (i == position) {
                        devices.get(position).setSelect(true);
                    } else {
                        devices.get(i).setSelect(false);
                    }
                }
                // Entries after index 0 map to store index position - 1; index 0 restores the
                // all-devices state.
                if (position > 0) {
                    selectedDevice = DeviceStore.loadDevices().get(position - 1);
                } else {
                    selectedDevice.setName( getString(R.string.all_device));
                    selectedDevice.setDeviceNo(null);
                }
                deviceFilterText.setText(selectedDevice.getName());
                pageIndex = 1;
                reloadList();
                if (messages.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                adapter.notifyDataSetChanged();
                messageAdapter.notifyDataSetChanged();
            }
        });

        // Toggles the tapped row's checkbox state in edit mode.
        messageAdapter.setCheckClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("条目点击-------->", "编辑选中" + position);
                if (messages.get(position).isIscheck()) {
                    messages.get(position).setIscheck(false);
                } else {
                    messages.get(position).setIscheck(true);
                }
                if (messages.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                messageAdapter.notifyDataSetChanged();
            }
        });

        messageAdapter.setPhotoClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("条目点击-------->", "条目相" + position);
                //查看大图，更新当前数据
                ArrayList<SnapshotInfo> snapshotInfoList = new ArrayList<>();
                SnapshotInfo info;
                for (int i = 0; i < messages.size(); i++) {
                    info = new SnapshotInfo();
                    info.setCreateDate(messages.get(i).getCreateDate());
                    info.setUid("");
                    info.setFileName("");
                    info.setPath("file://" + messages.get(i).getUrl());
                    info.setId(messages.get(i).getId());
                    snapshotInfoList.add(info);
                }
                if (messages.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                }
                SnapshotLocalActivity.start(getActivity(), snapshotInfoList, position, 1, messages);
            }
        });

        // Long-press deletes a single row after confirmation, via the type 3 branch of
        // showDeleteDialog.
        messageAdapter.setPhotoLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                List<Integer> ids = new ArrayList<>();
                ids.add(messages.get(position).getId());
                showDeleteConfirm(3, ids, position);
                return false;
            }
        });
        // Bound here rather than in initViews, so it is null until initLists runs.
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        //设置向下拉刷新的样式
        refreshLayout.setColors(R.color.color_theme, R.color.color_f9f9f9);
        //设置向下拉刷新的监听
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Log.d("------------>", "数据刷新");
                pageIndex = 1;
                Message message = new Message();
                message.what = 1;
                handler.sendMessageDelayed(message, 1000);
            }
        });
        //设置向上加载的监听
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                Log.d("------------>", "数据加载");
                Message message = new Message();
                message.what = 2;
                handler.sendMessageDelayed(message, 1000);
            }
        });

    }

    @SuppressLint("ClickableViewAccessibility")
    public void initViews() {
        alarmEditView = rootView.findViewById(R.id.tv_alarm_edit);
        alarmEditLayout = rootView.findViewById(R.id.ly_alarm_edit);
        deviceFilterLayout = rootView.findViewById(R.id.ly_device_filter);
        timeFilterLayout = rootView.findViewById(R.id.ly_tiem_filter);
        filterIcon = rootView.findViewById(R.id.im_filter);
        filterLayout = rootView.findViewById(R.id.ly_filter);
        deleteLayout = rootView.findViewById(R.id.rl_delete);
        selectAllView = rootView.findViewById(R.id.tv_all_selector);
        deleteIcon = rootView.findViewById(R.id.im_delete);
        alarmList = rootView.findViewById(R.id.alarm_rlv);
        deviceList = rootView.findViewById(R.id.list_search_device);
        searchLayout = rootView.findViewById(R.id.ly_list_search);
        deviceTitleView = rootView.findViewById(R.id.im_filter_device_title);
        timeTitleView = rootView.findViewById(R.id.im_filter_tiem_title);
        timeFilterText = rootView.findViewById(R.id.tv_tiem_filter);
        deviceFilterText = rootView.findViewById(R.id.tv_device_filter);
        emptyLayout = rootView.findViewById(R.id.ly_no_alarm_message);
        alarmEditLayout.setOnClickListener(clickListener);
        selectAllView.setOnClickListener(clickListener);
        deleteIcon.setOnClickListener(clickListener);
        filterIcon.setOnClickListener(clickListener);
        deviceFilterLayout.setOnClickListener(clickListener);
        timeFilterLayout.setOnClickListener(clickListener);
        messageRepository = new UserMessageDao(getActivity());
        // When at least one device is stored and the first one has a name, the device filter
        // starts on the "all devices" label.
        if (DeviceStore.loadDevices().size() > 0) {
            if (DeviceStore.loadDevices().get(0).getName() != null) {
                deviceFilterText.setText(R.string.all_device);
            }
        } else {
            deviceTitleView.setSelected(false);
        }
        // Any touch on the dropdown overlay closes it and consumes the event so it does not reach
        // views underneath.
        searchLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                searchLayout.setVisibility(View.GONE);
                deviceTitleView.setSelected(false);
                return true;
            }
        });
        initLists();
    }

    /**
     * Leaves edit mode in the UI only: hides the delete bar, unchecks edit and select-all, and
     * re-enables refresh and load-more.
     */
    public final void resetEditState() {
        deleteLayout.setVisibility(View.GONE);
        alarmEditView.setChecked(false);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        selectAllView.setChecked(false);
        selectAllView.setText(getString(R.string.str_all));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_alarm, container, false);
        initViews();
        return rootView;

    }


    /**
     * Rebuilds the device list on each resume, so devices added or removed elsewhere show up in
     * the filter.
     */
    @Override
    public void onResume() {
        super.onResume();
        //把刷新写在这里
        refreshDeviceFilter();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (alarmEditView != null && alarmEditView.isChecked()) {
            resetEditState();
            for (int i = 0; i < messages.size(); i++) {
                messages.get(i).setCheckOpen(false);
                messages.get(i).setIscheck(false);
            }
        }
        if (filterIcon != null && filterIcon.isSelected()) {
            filterLayout.setVisibility(View.GONE);
            filterIcon.setSelected(false);
            searchLayout.setVisibility(View.GONE);
            deviceTitleView.setSelected(false);
        }
        if (isVisibleToUser) {
            refreshDeviceFilter();
        } else {
            if (searchLayout != null && deviceTitleView != null) {
                searchLayout.setVisibility(View.GONE);
                deviceTitleView.setSelected(false);
            }
        }
    }
}
