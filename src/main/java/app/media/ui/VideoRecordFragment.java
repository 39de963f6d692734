/*
 * Shows the locally recorded videos of one device uid in a three-column grid, with a full-width
 * date header before each run of videos that share a month-day. onResume and both delete paths
 * reload the records from VideoDao on a TaskExecutor thread; loadVideoList builds a new
 * header-and-video list there and posts it to the handler, which swaps it into items and switches
 * between the empty and list layouts. Edit mode, set by the host through setEditMode, shows the
 * select-all and delete bar, with the selection kept as item positions in the adapter. Tapping a
 * video opens PLMediaPlayerActivity with it, and a long press deletes that one record and its file
 * off the main thread.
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
import com.talleto.newpublicapp.activity.PLMediaPlayerActivity;
import com.talleto.newpublicapp.activity.RecordLocalActivity;
import com.talleto.p2p.entity.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.gallery.VideoAdapter;
import app.store.VideoDao;
import app.util.DateUtil;
import app.util.TaskExecutor;
import app.util.ToastUtil;
import app.util.WeakReferenceHandler;

public class VideoRecordFragment extends Fragment {

    /**
     * Created in initData and used from executor threads by both delete paths and the reload.
     */
    private VideoDao dao = null;
    /** 查询到的所有录像文件 List */
    private ArrayList<VideoInfo> videos = null;

    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    VideoAdapter adapter;
    /**
     * Mixed list of String date headers and VideoInfo entries, shared with the adapter, the span
     * lookup and all listeners; selected positions are indexes into this list.
     */
    List<Object> items;
    /**
     * Used only through post, so queued runnables run in order on the handler's thread.
     */
    VideoHandler handler = new VideoHandler(this);

    /**
     * Kept so a recreated view reuses the layout inflated the first time.
     */
    private View rootView;
    private String uid; // 要查找的设备id
    private LayoutInflater inflater;

    /** 当前是否为可编辑模式 */
    private boolean editMode;
    private TextView allButton;
    private LinearLayout modifyLayout;
    private ImageView deleteButton;

    /** 点击全选按钮是否已经全选了 */
    private boolean allSelected;
    private LinearLayout videoLayout;
    private LinearLayout noVideoLayout;

    /**
     * 根据设备id构建视频fragment
     */
    public static VideoRecordFragment newInstance(String uid) {
        // The uid is stored under "EXTRA_DATA", the key initData reads back.
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_DATA", uid);
        VideoRecordFragment fragment = new VideoRecordFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflation is skipped on a repeat call; initData and initViews still run, rebuilding
        // items, dao and adapter.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_video_record, container, false);
        }
        noVideoLayout = rootView.findViewById(R.id.ly_no_video);
        videoLayout = rootView.findViewById(R.id.ly_video);

        // initData must come first because initViews builds the span lookup and adapter over
        // items.
        initData();
        initViews();
        return rootView;
    }

    @Override
    public void onResume() {
        // 并在resume时刷新（进入界面在子线程进行刷新）
        reloadInBackground();
        super.onResume();
    }

    public void initData() {
        Bundle args = getArguments();
        if(args != null) {
            // Without arguments uid stays null and is queried as null.
            uid = args.getString("EXTRA_DATA");
        }

        inflater = LayoutInflater.from(getActivity());
        items = new ArrayList<>();
        dao = new VideoDao(getActivity());
    }

    public void initViews() {
        layoutManager = new GridLayoutManager(getActivity(), 3); // 3列
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) { // position = 0, 1, 2, 3, 4, 5
                int spanSize = 1; // 每个item默认占据的spanSize为1，一行3个Item
                // When items is empty the lookup returns span 1 without reading the list;
                // otherwise a String header fills all three columns, so [header, v1, v2, v3, v4]
                // gives a header row, v1 to v3, then v4 alone.
                Object item = items.size() > 0 ? items.get(position) : null;
                if (item instanceof String) {
                    spanSize = 3; // 日期标题独占一行
                }
                return spanSize;
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);
        // editMode is read only here; later changes go through setSelectable.
        adapter = new VideoAdapter(getActivity(), items, editMode);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The unchecked cast relies on long presses arriving only for video positions.
                VideoInfo info = (VideoInfo) items.get(position);
                showDeleteVideoDialog(info, position);
                return false;
            }
        });
        recyclerView.setAdapter(adapter);

        // Holds the select-all and delete controls; setEditMode shows or hides it.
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
                    // Each tap flips the flag, alternating between selecting every video and
                    // clearing the selection, with the label switched to the next action.
                    allSelected = !allSelected;
                    if(allSelected) {
                        markAllVideos();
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

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The player gets the VideoInfo as stored; no path is rewritten on this screen.
            VideoInfo info = (VideoInfo) items.get(position);
            PLMediaPlayerActivity.start(getActivity(), info);
        }
    };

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
                                    // against items as it stands, the row is removed by id and the
                                    // file at its path is deleted.
                                    Iterator<Integer> iterator = adapter.getSelectedPositions().iterator();
                                    while (iterator.hasNext()) {
                                        int index = iterator.next();

                                        VideoInfo info = (VideoInfo) items.get(index);
                                        dao.deleteById(info.getId());
                                        File deleteFile = new File(info.getPath());
                                        deleteFile.delete();
                                    }

                                    // Cleared before the reload since the stored positions would
                                    // refer to other entries in the rebuilt list.
                                    adapter.getSelectedPositions().clear(); // 清空选中项
                                    // 删除文件后刷新数据（在子线程中执行）
                                    loadVideoList();

                                    // loadVideoList queued its swap first, so the host is told
                                    // after the new list is in place; the cast requires a
                                    // RecordLocalActivity host.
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

                            // Keeps database and file work off the main thread.
                            TaskExecutor.getExecutor().execute(deleteSelectedTask);
                        }
                    }).setNegativeButton(R.string.str_cancel, null).show();
        }
    }

    public void showDeleteVideoDialog(final VideoInfo info,final int position){
        // requireNonNull throws if the fragment is already detached when the dialog opens.
        new AlertDialog.Builder(Objects.requireNonNull(getActivity()))
                .setTitle(R.string.str_remind)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The database row is removed before the file, so both run on the executor
                        // and only the file result is reported back.
                        Runnable deleteVideoTask = new Runnable() {
                            @Override
                            public void run() {
                                dao.deleteByUidAndFileName(info.getUid(), info.getFileName());
                                File deleteFile = new File(info.getPath());
                                final boolean deleteSuccess = deleteFile.delete();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skips toasts and reloads once the fragment is no longer
                                        // attached.
                                        if (!isAdded()) {
                                            return; // the screen was left meanwhile
                                        }
                                        // On success the list is reloaded; on failure only a toast
                                        // is shown and the list is left as it is.
                                        if (deleteSuccess) {
                                            ToastUtil.showToast(getActivity(), getString(R.string.str_del_success));
                                            reloadInBackground();
                                            adapter.notifyDataSetChanged();
                                        } else {
                                            ToastUtil.showToast(getActivity(), getString(R.string.str_del_failure));
                                        }
                                    }
                                });
                            }
                        };

                        TaskExecutor.getExecutor().execute(deleteVideoTask);
                    }
                }).setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * loadVideoList already posts its own swap and notify; the extra notify posted here runs after
     * it.
     */
    private void reloadInBackground() {
        Runnable reloadTask = new Runnable() {
            @Override
            public void run() {
                loadVideoList();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged(); // refresh the list
                    }
                });
            }
        };

        TaskExecutor.getExecutor().execute(reloadTask);
    }

    /**
     * 加载设备的视频到 items 当中
     */
    private void loadVideoList() {
        // Runs on an executor thread; the cast requires an ArrayList, and headers follow the query
        // order, so records must come grouped by date for one header per day.
        videos = (ArrayList<VideoInfo>) dao.queryByUidAndDate(uid, null, null);

        // Built locally so items changes only on the main thread.
        final List<Object> loaded = new ArrayList<>();
        String lastDate = null;
        for (VideoInfo info : videos) {

            String date = DateUtil.convertDateFormat(info.getCreateDate(), "MM-dd");
            // lastDate starts null, so the first record always gets a header; dates d1, d1, d2
            // give [d1, v1, v2, d2, v3].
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
                // An empty result shows the no-video layout instead of the grid.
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
     * 标记所有带选中状态的视频位置信息
     */
    private void markAllVideos() {
        // Header positions are skipped, so [header, v1, v2, header, v3] selects 1, 2 and 4.
        for(int i = 0; i< items.size(); i++) {
            if(items.get(i) instanceof VideoInfo) {
                adapter.getSelectedPositions().add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 清除所有带选中状态的视频位置信息
     */
    private void clearSelection() {
        // The adapter owns the selected positions; clearing and notifying removes every selected
        // look.
        adapter.getSelectedPositions().clear();
        adapter.notifyDataSetChanged();
    }

    public void setEditMode(boolean editable) {
        this.editMode = editable;
        // Requires initViews to have run, since modifyLayout and adapter are set there.
        modifyLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        adapter.setSelectable(this.editMode);
        adapter.notifyDataSetChanged();
    }

    /** 本Fragment的handler，不处理任何消息 */
    protected static class VideoHandler extends WeakReferenceHandler<VideoRecordFragment> {

        public VideoHandler(VideoRecordFragment instance) {
            super(instance);
        }

        @Override
        public void onMessage(VideoRecordFragment instance, Message msg) {
            // Nothing follows the check, so no message has any effect.
            if (instance == null || instance.isDetached()) {
                return;
            }
        }
    }
}
