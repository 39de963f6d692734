/*
 * Shows one device's saved snapshots for a date range as a three-column grid, with a full-width
 * date header before each run of same-day pictures. refreshList hands reloadItems to TaskExecutor.
 * reloadItems queries SnapshotDao by uid, start and end time and builds a fresh list of header
 * strings mixed with SnapshotInfo entries. It then posts that list through the handler, which
 * swaps it into items and chooses between the empty and grid layouts. The uid comes from the
 * arguments first. Later it is replaced, along with the filter times, by DeviceInfomationBean
 * events that arrive between onStart and onStop. Edit mode adds select-all and bulk delete over
 * the adapter's selected positions.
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
import com.talleto.newpublicapp.activity.SnapshotLocalActivity;
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.p2p.entity.SnapshotInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.about.LocalRecordFragment;
import app.gallery.SnapshotAdapter;
import app.store.SnapshotDao;
import app.util.DateUtil;
import app.util.TaskExecutor;
import app.util.ToastUtil;
import app.util.WeakReferenceHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilteredSnapshotLocalFragment extends Fragment {
    public SnapshotDao snapshotDao = null;
    public LayoutInflater layoutInflater;
    /**
     * Built when the fragment is constructed and used only through post, to bring results from
     * TaskExecutor work back to the handler's thread; its onMessage does nothing.
     */
    public SnapshotHandler handler = new SnapshotHandler(this);
    public View rootView;

    /**
     * Header-free result of the last query; it is passed whole to SnapshotLocalActivity, so its
     * indexes differ from positions in items.
     */
    public ArrayList<SnapshotInfo> snapshots = null;

    /**
     * Query filter: startTime and endTime stay null until the first DeviceInfomationBean arrives,
     * and all three go to queryByUidAndDate as they are.
     */
    public String uid;
    public String startTime;
    public String endTime;

    public LinearLayout emptyLayout;
    public LinearLayout snapshotLayout;

    // 图片类型数据,包括日期标题
    public List<Object> items;
    public RecyclerView recyclerView;

    public SnapshotAdapter adapter;
    public GridLayoutManager layoutManager;

    /**
     * Handed to the adapter constructor; afterwards only setEditMode changes it, keeping it in
     * step with adapter.setSelectable.
     */
    public boolean editMode;
    /**
     * Remembers the select-all toggle so the button text can flip between its two strings;
     * setEditMode resets it.
     */
    public boolean allSelected;
    public LinearLayout modifyLayout;
    public TextView selectAllView;
    public ImageView deleteView;


    /**
     * The uid is stored under "EXTRA_DATA", the same key initData reads back.
     */
    public static FilteredSnapshotLocalFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("EXTRA_DATA", uid);
        FilteredSnapshotLocalFragment fragment = new FilteredSnapshotLocalFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // 根视图只创建一次,之后复用
        if (rootView == null) {
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.fragment_snapshot_local, container, false);
        }
        emptyLayout = rootView.findViewById(R.id.ly_no_video);
        snapshotLayout = rootView.findViewById(R.id.ly_video);

        // initData must run before initViews, since the span lookup and the adapter both read the
        // items list that initData creates; both run on every view creation, so items and adapter
        // are replaced each time.
        initData();
        initViews();
        return rootView;
    }

    // Called when a DeviceInfomationBean is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceInfomationBean info) {
        // The whole filter is replaced from the event, and any null value goes straight into the
        // next query.
        uid = info.getUid();
        startTime = info.getmFilterStarttime();
        endTime = info.getmFilterEndtime();
        refreshList();
    }

    /**
     * 界面恢复时重新加载数据.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume with whatever uid and filter are held at that moment.
        refreshList();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so events reach onMessageEvent only while the
        // fragment is started; EventBus throws if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void initData() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            uid = bundle.getString("EXTRA_DATA");
        }
        layoutInflater = LayoutInflater.from(getActivity());
        snapshotDao = new SnapshotDao(getActivity());
        items = new ArrayList<>();

    }

    public void initViews() {
        layoutManager = new GridLayoutManager(getActivity(), 3);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header strings span all 3 columns and pictures take 1. For example, items
                // ["05-01", a, b, c, d] puts the header on its own row, then a b c, then d alone.
                // The size check covers lookups made while items is empty.
                if (items.size() > 0 && items.get(position) instanceof String) {
                    return 3;
                }
                return 1;
            }
        });

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter holds this same items list, which is why reloadItems refills it in place
        // with clear and addAll instead of assigning a new list.
        adapter = new SnapshotAdapter(getActivity(), items, editMode);
        adapter.setOnItemClickListener(itemClickListener);

        recyclerView.setAdapter(adapter);

        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes a picture cell; a header position holds a String.
                SnapshotInfo snapshot = (SnapshotInfo) FilteredSnapshotLocalFragment.this.items.get(position);
                deleteSnapshot(snapshot, position);
                return false;
            }
        });

        modifyLayout = rootView.findViewById(R.id.lly_modify);
        //加载底部视图
        selectAllView = modifyLayout.findViewById(R.id.tv_all);
        deleteView = modifyLayout.findViewById(R.id.tv_del);

        selectAllView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);

    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_all:
                    allSelected = !allSelected;
                    if (allSelected) {
                        selectAllItems();
                        selectAllView.setText(R.string.str_not_all);
                    } else {
                        clearSelection();
                        selectAllView.setText(R.string.str_all);
                    }
                    break;

                case R.id.tv_del:
                    deleteSelected();
                    break;
                default:
                    break;
            }
        }
    };

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Because of the header strings, a position in items is not an index in snapshots, so
            // the match is found by id. For items ["05-01", s1, s2, "05-02", s3], tapping position
            // 4 gives s3 and navPosition 2. If no id matches, navPosition stays 0.
            SnapshotInfo snapshot = (SnapshotInfo) FilteredSnapshotLocalFragment.this.items.get(position);
            int navPosition=0;
            for (int j = 0; j < FilteredSnapshotLocalFragment.this.snapshots.size(); j++) {
                SnapshotInfo other = FilteredSnapshotLocalFragment.this.snapshots.get(j);
                if (snapshot.getId()==other.getId()) {
                    navPosition=j;

                }
            }
            SnapshotLocalActivity.start(FilteredSnapshotLocalFragment.this.getActivity(), FilteredSnapshotLocalFragment.this.snapshots, navPosition, 3, null);
        }
    };


    /**
     * Only picture positions are added and headers are skipped, so the casts in deleteSelected
     * hold. With the items example above, this adds 1, 2 and 4.
     */
    private void selectAllItems() {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i) instanceof SnapshotInfo) {
                adapter.getSelectedPositions().add(i);
            }
        }
        adapter.notifyDataSetChanged();

    }

    private void clearSelection() {
        adapter.getSelectedPositions().clear();
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when no position is selected. On confirm, a background task removes each
     * selected row by id and then its file. The selection is cleared before reloadItems swaps in
     * the new list, because the stored positions refer to the old list. Leaving edit mode is then
     * posted back to LocalRecordFragment.
     */
    private void deleteSelected() {
        if (adapter.getSelectedPositions().size() > 0) {
            new AlertDialog.Builder(getActivity()).setTitle(R.string.str_remind)
                    .setMessage(R.string.str_confirm_del_select_record).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TaskExecutor.getExecutor().execute(new Runnable() {
                        @Override
                        public void run() {
                            for (Integer position : adapter.getSelectedPositions()) {
                                SnapshotInfo item = (SnapshotInfo) items.get(position);
                                snapshotDao.deleteById(item.getId());
                                File file = new File(item.getPath());
                                file.delete();
                            }
                            adapter.getSelectedPositions().clear();
                            reloadItems();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    LocalRecordFragment.toggleEditMode();

                                }
                            });
                        }
                    });
                }
            }).setNegativeButton(R.string.str_cancel, null).show();
        }
    }

    /**
     * Runs on the main thread from the dialog callback. It removes the row by uid and file name
     * rather than by id. refreshList only schedules the reload, so the notify that follows redraws
     * the old list until the posted update arrives; position is not used.
     */
    public final void deleteSnapshot(final SnapshotInfo snapshot, int position) {
        new AlertDialog.Builder(FilteredSnapshotLocalFragment.this.getActivity()).setTitle(R.string.str_remind)
                .setMessage(getString(R.string.delete_picture)).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FilteredSnapshotLocalFragment.this.snapshotDao.deleteByUidAndFileName(snapshot.getUid(), snapshot.getFileName());
                new File(snapshot.getPath()).delete(); // and its picture, as the bulk delete does
                ToastUtil.showToast(FilteredSnapshotLocalFragment.this.getActivity(), FilteredSnapshotLocalFragment.this.getString(R.string.str_del_success));
                refreshList();
                adapter.notifyDataSetChanged();
            }
        }).setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * reloadItems already posts the list swap before this extra notify is posted, and posts run in
     * order, so the notify always follows the swap.
     */
    private void refreshList() {
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                reloadItems();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }

    private void reloadItems() {
        // The cast requires the DAO to return an ArrayList at runtime.
        snapshots = (ArrayList<SnapshotInfo>) snapshotDao.queryByUidAndDate(uid, startTime, endTime);

        final List<Object> loaded = new ArrayList<>();
        String tempDate = null;
        for (SnapshotInfo snapshot : snapshots) {
            // Each entry is compared only with the one before it. Dates 05-01, 05-01, 05-02 give
            // ["05-01", a, b, "05-02", c]. A day that appears again later, not next to its earlier
            // entries, gets a second header, so the grouping depends on the order the query
            // returns.
            String createDate = DateUtil.convertDateFormat(snapshot.getCreateDate(), "MM-dd");
            if (!createDate.equals(tempDate)) {
                tempDate = createDate;
                loaded.add(tempDate);
            }
            loaded.add(snapshot);
        }
        handler.post(new Runnable() { // the main thread's handler: the activity is gone if the screen was left
            @Override
            public void run() {
                items.clear(); // the shown list changes only here, on the main thread, with its notify
                items.addAll(loaded);
                adapter.notifyDataSetChanged();
                // The layouts are found in onCreateView; this check skips the visibility switch if
                // they have not been set.
                if (snapshotLayout != null && emptyLayout != null) {
                    if (items.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                        snapshotLayout.setVisibility(View.VISIBLE);
                        adapter.notifyDataSetChanged();
                    } else {
                        emptyLayout.setVisibility(View.VISIBLE);
                        snapshotLayout.setVisibility(View.GONE);
                    }
                }
            }
        });


    }


    /**
     * Wraps the fragment in a WeakReferenceHandler; the fragment uses it only for post.
     */
    public static class SnapshotHandler extends WeakReferenceHandler<FilteredSnapshotLocalFragment> {
        public SnapshotHandler(FilteredSnapshotLocalFragment snapshotFragment) {
            super(snapshotFragment);
        }

        @Override
        public void onMessage(FilteredSnapshotLocalFragment snapshotFragment, Message msg) {
            if (snapshotFragment != null && !snapshotFragment.isDetached()) {

            }
        }
    }

    /**
     * 切换管理模式或普通模式
     */
    public void setEditMode(boolean edit) {

        // Needs initViews to have run, since modifyLayout, the adapter and selectAllView are
        // dereferenced. Only a select-all selection is cleared here.
        editMode = edit;
        modifyLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);
        adapter.setSelectable(editMode);
        adapter.notifyDataSetChanged();
        if (allSelected) {
            allSelected = false;
            clearSelection();
            selectAllView.setText(R.string.str_all);
        }
    }


}
