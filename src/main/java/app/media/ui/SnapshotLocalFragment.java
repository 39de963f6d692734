/*
 * Shows the locally stored snapshots of one device uid in a three-column grid, with a full-width
 * date header before each run of snapshots that share a month-day. onResume and both delete paths
 * reload the records from SnapshotDao on a TaskExecutor thread; loadSnapshots builds a new
 * header-and-snapshot list there and posts it to the handler, which swaps it into items and
 * switches between the empty and list layouts. Edit mode, set by the host through setEditMode,
 * shows the select-all and delete bar, and the selection is kept as item positions inside the
 * adapter. Tapping a snapshot opens SnapshotLocalActivity on the whole snapshot list, and a long
 * press deletes that one record and its file.
 */
package app.media.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.RecordLocalActivity;
import com.talleto.newpublicapp.activity.SnapshotLocalActivity;
import com.talleto.p2p.entity.SnapshotInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.gallery.SnapshotAdapter;
import app.store.SnapshotDao;
import app.util.DateUtil;
import app.util.TaskExecutor;
import app.util.ToastUtil;
import app.util.WeakReferenceHandler;

public class SnapshotLocalFragment extends Fragment {

    /**
     * Created in initData; used both on executor threads and in dialog callbacks on the main
     * thread.
     */
    private SnapshotDao dao = null;

    /**
     * Last query result in query order, without headers; itemClickListener maps a tapped entry to
     * its index here, and it stays null until the first load has run.
     */
    private ArrayList<SnapshotInfo> snapshots = null;

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    SnapshotAdapter adapter;
    /**
     * Mixed list of String date headers and SnapshotInfo entries, shared with the adapter, the
     * span lookup and all listeners; the positions the adapter reports and stores as selected are
     * indexes into this list.
     */
    List<Object> items;
    /**
     * Used only through post, so the runnables it carries run in the order they were queued.
     */
    SnapshotHandler handler = new SnapshotHandler(this);

    /**
     * Kept across onCreateView calls so the inflated layout is reused when the view is recreated.
     */
    private View rootView;

    private String uid;

    private LayoutInflater inflater;

    private boolean editMode; // 是否进入选中删除模式

    private TextView allButton;

    private LinearLayout modifyLayout;

    private ImageView deleteButton;

    /** 点击全选按钮是否已经全选了 */
    private boolean allSelected;

    private LinearLayout videoLayout;
    private LinearLayout noVideoLayout;

    // 获取Fragment
    public static SnapshotLocalFragment newInstance(String uid) {
        // The uid is stored under "EXTRA_DATA", the same key initData reads back.
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_DATA", uid);
        SnapshotLocalFragment fragment = new SnapshotLocalFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only the inflation is skipped on a repeat call; initData and initViews below still run,
        // so items, dao and adapter are rebuilt each time.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_snapshot_local, container, false);
        }

        noVideoLayout = rootView.findViewById(R.id.ly_no_video);
        videoLayout = rootView.findViewById(R.id.ly_video);

        // initData must run first because the span lookup and the adapter built in initViews read
        // items, which initData creates.
        initData();
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        //  并在resume时刷新（进入界面在子线程进行刷新）
        reloadInBackground();

        super.onResume();
    }

    public void initData() {
        // Without arguments uid stays null and is passed to the query as null.
        Bundle args = getArguments();
        if(args != null) {
            uid = args.getString("EXTRA_DATA");
        }
        inflater = LayoutInflater.from(getActivity());
        dao = new SnapshotDao(getActivity());
        items = new ArrayList<>();
    }

    public void initViews() {
        layoutManager = new GridLayoutManager(getActivity(), 3); // 3列
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) { // position = 0, 1, 2, 3, 4, 5
                int spanSize = 1; // 每个item默认占据的spanSize为1，一行3个Item
                // A String is a date header from loadSnapshots; for example items [header, s1, s2,
                // s3, s4] lays out as a full header row, then s1 to s3, then s4 alone on the next
                // row.
                Object item = items.get(position);
                if (item instanceof String) {
                    spanSize = 3; // 日期标题独占一行
                }
                return spanSize;
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // editMode is only read at construction; later changes reach the adapter through
        // setSelectable.
        adapter = new SnapshotAdapter(getActivity(), items, editMode);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The cast has no check, so it relies on long presses arriving only for snapshot
                // positions.
                SnapshotInfo info = (SnapshotInfo) items.get(position);
                showDeleteSnapshotDialog(info);
                return false;
            }
        });
        recyclerView.setAdapter(adapter);

        modifyLayout = rootView.findViewById(R.id.lly_modify);
        allButton = modifyLayout.findViewById(R.id.tv_all);
        deleteButton = modifyLayout.findViewById(R.id.tv_del);
        allButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_all:
                    // The flag flips on each tap, so taps alternate between selecting every
                    // snapshot and clearing the selection, and the label is switched to show the
                    // next action.
                    allSelected = !allSelected;
                    if(allSelected) {
                        markAllSnapshots();
                        allButton.setText(R.string.str_not_all);
                    }else{
                        clearSelection();
                        allButton.setText(R.string.str_all);
                    }
                    break;
                case R.id.tv_del:
                    showDeleteDialog();
                    break;
            }
        }
    };

    /** 清空所有项的选中状态，并更新界面 */
    private void clearSelection() {
        // The selected positions are owned by the adapter; clearing them and notifying redraws
        // every cell without its selected look.
        adapter.getSelectedPositions().clear();
        adapter.notifyDataSetChanged();
    }

    /** 设置列表中所有快照项选中状态，并更新界面 */
    private void markAllSnapshots() {
        // Header positions are skipped, so items [header, s1, s2, header, s3] selects positions 1,
        // 2 and 4.
        for(int i = 0; i< items.size(); i++) {
            if(items.get(i) instanceof SnapshotInfo) {
                adapter.getSelectedPositions().add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void showDeleteDialog() {
        // With nothing selected the delete button does nothing.
        if(adapter.getSelectedPositions().size() > 0) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.str_remind).setMessage(R.string.str_confirm_del_select_record)
                    .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Runnable deleteSelectedTask = new Runnable() {
                                @Override
                                public void run() {
                                    // On the executor thread each selected position is read
                                    // against items as it stands, then the database row is removed
                                    // by id and the file at the stored path is deleted.
                                    Iterator<Integer> iterator = adapter.getSelectedPositions().iterator();
                                    while (iterator.hasNext()) {
                                        int index = iterator.next();
                                        SnapshotInfo info = (SnapshotInfo) items.get(index);
                                        dao.deleteById(info.getId());
                                        File deleteFile = new File(info.getPath());
                                        deleteFile.delete();
                                    }

                                    // Cleared before the reload because the stored positions would
                                    // point at different entries once the list is rebuilt.
                                    adapter.getSelectedPositions().clear();
                                    // 删除文件后刷新数据（在子线程中执行）
                                    loadSnapshots();

                                    // loadSnapshots queued its list swap first, so the host is
                                    // told after the new list is in place; the cast requires the
                                    // host to be a RecordLocalActivity.
                                    handler.post(new Runnable() {
                                            @Override
                                            public void run () {
                                                if (getActivity() != null) { // not when the screen was left meanwhile
                                                    ((RecordLocalActivity) getActivity()).toggleEditMode(); // 在UI线程中通知RecordLocalActivity更新界面
                                                }
                                            }
                                        });
                                }
                            };

                            // Database and file work run on the executor so the dialog callback
                            // returns at once.
                            TaskExecutor.getExecutor().execute(deleteSelectedTask);
                        }
                    }).setNegativeButton(R.string.str_cancel, null).show();
        }
    }

    /**
     * loadSnapshots already posts its own swap and notify; the extra notify posted here runs after
     * it on the same handler.
     */
    private void reloadInBackground() {
        Runnable resumeTask = new Runnable() {
            @Override
            public void run() {
                loadSnapshots();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged(); // refresh the list
                    }
                });
            }
        };

        TaskExecutor.getExecutor().execute(resumeTask);
    }

    /**
     * The handler for this fragment.
     * It does not handle any message.
     */
    protected static class SnapshotHandler extends WeakReferenceHandler<SnapshotLocalFragment> {

        /**
         * Class constructor.
         * @param instance The fragment instance.
         */
        public SnapshotHandler(SnapshotLocalFragment instance) {
            super(instance);
        }

        @Override
        public void onMessage(SnapshotLocalFragment instance, Message msg) {
            // Nothing follows the check, so no message has any effect.
            if (instance == null || instance.isDetached()) {
                return;
            }
        }
    }

    public void showDeleteSnapshotDialog(final SnapshotInfo info) {
        // requireNonNull throws if the fragment is no longer attached when the dialog is opened.
        new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setTitle(R.string.str_remind)
                .setMessage(getString(R.string.delete_picture))
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 删除数据库记录
                        dao.deleteByUidAndFileName(info.getUid(), info.getFileName());
                        // Unlike the bulk delete, this record and file are removed on the main
                        // thread inside the dialog callback.
                        new File(info.getPath().replace("file://", "")).delete(); // and its picture (a tap marks the path as a uri)
                        ToastUtil.showToast(getActivity(), getString(R.string.str_del_success));
                        // The reload finishes later, so the notify on the next line redraws the
                        // old list; the grid changes only when loadSnapshots' posted swap runs.
                        reloadInBackground();
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null).show();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // navPosition stays 0 if no entry in snapshots has the tapped id.
            SnapshotInfo info = (SnapshotInfo) items.get(position);
            int navPosition = 0;

            // 安卓图片本地url路径
            for (int i = 0; i < snapshots.size(); i++) {
                SnapshotInfo s = snapshots.get(i);
                // Matches by id to find the index in the header-free list; for items [header, s1,
                // s2, header, s3], tapping position 4 gives navPosition 2.
                if (info.getId() == s.getId()) {
                    navPosition = i; // 所选快照在原始数据源中的位置
                }
                String path = "file://" + s.getPath();
                s.setPath(path); // 在原始数据源中设置快照本地图片路径
            }

            SnapshotLocalActivity.start(getActivity(), snapshots, navPosition, 4, null);
        }
    };

    /**
     * 加载快照到数据源 items 中
     */
    private void loadSnapshots() {
        // Runs on an executor thread; the cast requires the DAO to return an ArrayList, and
        // headers are inserted wherever the month-day changes from the previous record, so the
        // query order decides the grouping.
        snapshots = (ArrayList<SnapshotInfo>) dao.queryByUidAndDate(uid, null, null);

        // Built in a local list so items is never changed off the main thread.
        final List<Object> loaded = new ArrayList<>();

        String lastDate = null;
        for (SnapshotInfo info : snapshots) {

            String date = DateUtil.convertDateFormat(info.getCreateDate(), "MM-dd");
            // lastDate starts null, so the first record always gets a header; records dated d1,
            // d1, d2 give [d1, s1, s2, d2, s3].
            if (!date.equals(lastDate)) {
                loaded.add(date);
                lastDate = date;
            }

            loaded.add(info);
        }

        handler.post(new Runnable() { // the main thread's handler: the activity is gone if the screen was left
            @Override
            public void run() {
                items.clear(); // the shown list changes only here, on the main thread, with its notify
                items.addAll(loaded);
                adapter.notifyDataSetChanged();
                // With no records items ends empty and the empty-state layout is shown instead of
                // the grid.
                if (videoLayout != null && noVideoLayout != null) {
                    if (items.size() > 0) {
                        noVideoLayout.setVisibility(View.GONE);
                        videoLayout.setVisibility(View.VISIBLE);
                    } else {
                        noVideoLayout.setVisibility(View.VISIBLE);
                        videoLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 设置编辑模式（用于控制界面条目是否显示选中样式）
     */
    public void setEditMode(boolean editable) {
        // Requires onCreateView to have run, since modifyLayout and adapter are set in initViews.
        this.editMode = editable;
        modifyLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        adapter.setSelectable(this.editMode);
        adapter.notifyDataSetChanged();
    }
}
