/*
 * Lists one device's recorded videos for a date range in a three-column grid, with a full-width
 * date header before each run of videos from the same day. refreshList hands reloadItems to
 * TaskExecutor. reloadItems queries VideoDao by uid, start and end time, builds a list mixing
 * header strings and VideoInfo entries, and posts it through the handler. The handler swaps that
 * list into items and chooses between the empty and video layouts. The uid starts from the
 * arguments and is replaced, together with the filter times, by DeviceInfomationBean events
 * received while the fragment is started. Tapping a video opens the player; long press and edit
 * mode delete records.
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
import com.talleto.newpublicapp.been.DeviceInfomationBean;
import com.talleto.p2p.entity.VideoInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.about.LocalRecordFragment;
import app.gallery.VideoAdapter;
import app.store.VideoDao;
import app.util.DateUtil;
import app.util.TaskExecutor;
import app.util.ToastUtil;
import app.util.WeakReferenceHandler;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FilteredVideoRecordFragment extends Fragment {

    public VideoDao videoDao = null;
    public LayoutInflater layoutInflater;
    public View rootView;
    /**
     * Header-free result of the last query, kept apart from items, which also holds date strings.
     */
    public ArrayList<VideoInfo> videos = null;
    /**
     * Built with the fragment and used only for post, to return work from TaskExecutor; onMessage
     * has no effect.
     */
    public VideoHandler handler = new VideoHandler(this);

    /**
     * Filter for the query: the times stay null until a DeviceInfomationBean arrives, and all
     * three are passed to queryByUidAndDate unchanged.
     */
    public String uid;
    public String startTime;
    public String endTime;

    public LinearLayout emptyLayout;
    public LinearLayout videoLayout;

    // 列表数据,包括日期标题
    public List<Object> items;
    public RecyclerView recyclerView;

    public VideoAdapter adapter;
    public GridLayoutManager layoutManager;

    /**
     * Given to the adapter constructor; later only setEditMode updates it, together with
     * adapter.setSelectable.
     */
    public boolean editMode;
    /**
     * Tracks the select-all toggle so the button label can switch; setEditMode resets it.
     */
    public boolean allSelected;
    public LinearLayout modifyLayout;
    public TextView selectAllView;
    public ImageView deleteView;

    /**
     * Puts the uid under "EXTRA_DATA", the key initData reads.
     */
    public static FilteredVideoRecordFragment newInstance(String uid) {
        Bundle args = new Bundle();
        args.putString("EXTRA_DATA", uid);
        FilteredVideoRecordFragment fragment = new FilteredVideoRecordFragment();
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
            // Inflated without attaching, since the returned view is added to the container by the
            // fragment manager.
            rootView = inflater.inflate(R.layout.fragment_video_record, container, false);
        }


        emptyLayout = rootView.findViewById(R.id.ly_no_video);
        videoLayout = rootView.findViewById(R.id.ly_video);
        // initData creates items before initViews hands it to the span lookup and the adapter;
        // both run on every onCreateView, so items and adapter are new each time.
        initData();
        initViews();
        return rootView;
    }

    // Called when a DeviceInfomationBean is posted
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DeviceInfomationBean info) {
        // Replaces the whole filter from the event; null values pass into the next query as they
        // are.
        uid = info.getUid();
        startTime = info.getmFilterStarttime();
        endTime = info.getmFilterEndtime();
        refreshList();
    }

    /**
     * 录像界面恢复时重新加载数据.
     */
    @Override
    public void onResume() {
        // The reload is only queued here, so starting it before super.onResume does not change
        // what runs first on screen.
        refreshList();
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Matched by the unregister in onStop, so onMessageEvent runs only while the fragment is
        // started; EventBus rejects a second registration of the same subscriber.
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
        items=new ArrayList<>();
        videoDao=new VideoDao(getActivity());
    }

    public void initViews() {
        layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize( int position) {
                // A header string fills all 3 columns and a video takes one. With ["05-01", a, b,
                // c, d], the header sits alone, then a b c, then d. The lookup asks only for
                // positions the adapter reports.
                if (items.get(position) instanceof String) {
                    return 3;
                }
                return 1;
            }
        });
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(layoutManager);

        // Shares the items list with this fragment, so reloadItems must refill it in place rather
        // than assign a new list.
        adapter = new VideoAdapter(getActivity(), items,editMode);
        adapter.setOnItemClickListener(itemClickListener);

        recyclerView.setAdapter(adapter);
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick( AdapterView<?> parent, View view, int position, long id) {
                // The cast expects a video cell; header positions hold a String.
                VideoInfo video = (VideoInfo) FilteredVideoRecordFragment.this.items.get(position);
                // The position is passed but not used by deleteRecord.
                deleteRecord(video,position);
                return false;
            }
        });
        //加载底部布局
        modifyLayout = rootView.findViewById(R.id.lly_modify);
        selectAllView = modifyLayout.findViewById(R.id.tv_all);
        deleteView = modifyLayout.findViewById(R.id.tv_del);

        //初始化监听
        selectAllView.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener= new View.OnClickListener() {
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



    public AdapterView.OnItemClickListener itemClickListener=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions in items line up with VideoInfo entries only on video cells, so a header
            // position would fail this cast.
            VideoInfo video = (VideoInfo) FilteredVideoRecordFragment.this.items.get(position);
            PLMediaPlayerActivity.start(FilteredVideoRecordFragment.this.getActivity(), video);
        }
    };






    /**
     * Adds only video positions and skips headers, so deleteSelected can cast each one. The items
     * example above gives 1, 2 and 4.
     */
    private void selectAllItems() {
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i) instanceof VideoInfo) {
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
     * Does nothing without a selection. On confirm, a background task deletes each selected row by
     * id, then its file. It clears the selection before reloadItems, since the positions point
     * into the old list, and then posts the call that leaves edit mode in LocalRecordFragment.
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
                                VideoInfo item = (VideoInfo) items.get(position);
                                videoDao.deleteById(item.getId());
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
     * The dialog reuses the bulk-delete message. The row is removed by uid and file name off the
     * main thread, and only the file result is reported back. A false result from File.delete
     * shows the failure toast and skips the refresh, even though the row is already deleted.
     */
    private void deleteRecord(final VideoInfo video,int pos) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.str_remind)
                .setMessage(R.string.str_confirm_del_select_record).setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TaskExecutor.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        videoDao.deleteByUidAndFileName(video.getUid(), video.getFileName());
                        File file = new File(video.getPath());
                        final boolean deleted = file.delete();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return; // the screen was left meanwhile
                                }
                                if (deleted) {
                                    ToastUtil.showToast(FilteredVideoRecordFragment.this.getActivity(), FilteredVideoRecordFragment.this.getString(R.string.str_del_success));
                                    refreshList();
                                    // refreshList only queues the reload, so this notify redraws
                                    // the old list until the posted swap arrives.
                                    adapter.notifyDataSetChanged();
                                } else {
                                    ToastUtil.showToast(FilteredVideoRecordFragment.this.getActivity(), FilteredVideoRecordFragment.this.getString(R.string.str_del_failure));
                                }
                            }
                        });
                    }
                });
            }
        }).setNegativeButton(R.string.str_cancel, null).show();
    }

    /**
     * reloadItems posts the list swap before this notify is posted, so in post order the notify
     * always runs after the swap.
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
        // The cast needs the DAO's result to be an ArrayList at runtime.
        videos = (ArrayList<VideoInfo>) videoDao.queryByUidAndDate(uid, startTime, endTime);
        final List<Object> loaded = new ArrayList<>();
        String tempDate = null;
        for (VideoInfo video : videos) {
            // Each date is compared only with the previous entry's date. 05-01, 05-01, 05-02 gives
            // ["05-01", a, b, "05-02", c], while a day recurring out of order gets a second
            // header, so the grouping follows the query's order.
            String createDate = DateUtil.convertDateFormat(video.getCreateDate(), "MM-dd");
            if (!createDate.equals(tempDate)) {
                tempDate = createDate;
                loaded.add(tempDate);
            }
            loaded.add(video);
        }
        handler.post(new Runnable() { // the main thread's handler: the activity is gone if the screen was left
            @Override
            public void run() {
               items.clear(); // the shown list changes only here, on the main thread, with its notify
               items.addAll(loaded);
               adapter.notifyDataSetChanged();
               // Skips the layout switch if onCreateView has not yet looked up the two layouts.
               if(videoLayout!=null&&emptyLayout!=null) {
                   if (items.size()>0) {
                       emptyLayout.setVisibility(View.GONE);
                       videoLayout.setVisibility(View.VISIBLE);
                   }else{
                       emptyLayout.setVisibility(View.VISIBLE);
                       videoLayout.setVisibility(View.GONE);
                   }
               }
            }
        });

    }


    /**
     * A WeakReferenceHandler holding the fragment; it is used only for post.
     */
    public static class VideoHandler extends WeakReferenceHandler<FilteredVideoRecordFragment> {
        public VideoHandler(FilteredVideoRecordFragment videoFragment) {
            super(videoFragment);
        }

        @Override
        public void onMessage(FilteredVideoRecordFragment videoFragment, Message msg) {
            if (videoFragment != null && !videoFragment.isDetached()) {

            }
        }
    }

    public void setEditMode(boolean edit) {
        // initViews must have run first, since modifyLayout, the adapter and selectAllView are
        // used directly. Leaving or entering edit mode clears only a select-all selection.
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
