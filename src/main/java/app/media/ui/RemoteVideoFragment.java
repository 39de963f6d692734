/*
 * Shows the recorded videos held on a remote device, fetched through the shared P2P session, and
 * lets the user filter them by time range, page through them and delete one or several.
 * requestVideoList starts a delayed QueryTask on a background executor, and its listener fills
 * allVideos and filteredVideos and posts message 1 to resultHandler. On that message loadNextPage
 * copies up to 100 records per page from filteredVideos into videoList, the list the adapter
 * draws. Deletions go through DeleteTask, whose reply comes back as message 2 and updates all
 * three lists. The filter sheet and the custom query screen only narrow or refetch the same data.
 */
package app.media.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dou361.dialogui.DialogUIUtils;
import com.dou361.dialogui.bean.BuildBean;
import com.dou361.dialogui.bean.TieBean;
import com.dou361.dialogui.listener.DialogUIItemListener;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.activity.RecordLocalActivity;
import com.talleto.newpublicapp.activity.RemoteVideoPlayBackActivity;
import com.talleto.newpublicapp.activity.RemoteVideoQueryActivity;
import com.talleto.newpublicapp.been.DeviceDetailVo;
import com.talleto.p2p.entity.VideoInfo;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ap.session.P2pSession;
import app.callback.CountListener;
import app.callback.VideoListListener;
import app.gallery.VideoRecordAdapter;
import app.util.SdkHolder;
import app.util.TaskExecutor;
import app.util.ToastUtil;
import app.util.WeakReferenceHandler;
import dialog.LoadingDialog;
import refresh.PullRefreshView;
import refreshcallback.LoadMoreCallback;
import refreshcallback.RefreshCallback;

public class RemoteVideoFragment extends Fragment {
    public FragmentHandler handler = new FragmentHandler(this);
    public View rootView;
    public BuildBean dialog;
    public LayoutInflater inflater;
    public LinearLayout emptyLayout, videoLayout;
    public LinearLayout filterView, modifyLayout;
    public ImageView deleteView;
    public TextView selectAllText;
    public RecyclerView recyclerView;
    public PullRefreshView refreshLayout;
    public LinearLayoutManager layoutManager;
    public List<VideoInfo> videoList;
    public VideoRecordAdapter adapter;

    public DeviceDetailVo deviceDetail;
    /**
     * Static, so every instance shares it: the last newInstance call sets it, and it is forwarded
     * to the playback screen with each clicked record.
     */
    public static String deviceType;


    /**
     * The uid goes into the fragment arguments under "EXTRA_DATA", while the type is stored in the
     * static deviceType field rather than in the bundle.
     */
    public static RemoteVideoFragment newInstance(String uid, String type) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_DATA", uid);
        deviceType = type;
        Log.d("device----------->", type);
        RemoteVideoFragment fragment = new RemoteVideoFragment();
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
        // initData must run before initViews, because the adapter is built around the videoList
        // that initData creates.
        rootView = inflater.inflate(R.layout.fragment_remote_video, container, false);
        emptyLayout = rootView.findViewById(R.id.ly_no_video);
        videoLayout = rootView.findViewById(R.id.ly_video);
        initData();
        initViews();
        return rootView;
    }

    public void initData() {
        inflater = LayoutInflater.from(getActivity());
        videoList = new ArrayList<>();
        // The zone offset is turned into whole hours, in seconds, and added to every query and
        // filter bound. For example, +8h gives 28,800,000 ms, then 28800 s, then 8 hours, so
        // 28800. For +5:30, integer division drops the half hour, so the result is 18000.
        timeOffset = TimeZone.getDefault().getOffset(new Date().getTime()) / 1000 / 3600 * 3600;
    }

    @SuppressLint("ResourceType")
    public void initViews() {
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter keeps the videoList object, which is later cleared and refilled in place. It
        // also receives the selectMode value as it stands now, which is false.
        adapter = new VideoRecordAdapter(getActivity(), videoList, selectMode);
        adapter.setOnItemClickListener(itemClickListener);
        adapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is remembered so that message 2 in ResultHandler can remove the
                // same row once the device confirms the single delete.
                selectedPosition = position;
                confirmDeleteOne(position);
                return false;
            }
        });
        recyclerView.setAdapter(adapter);
        //添加Android自带的分割线
        final DividerItemDecoration decoration = new DividerItemDecoration(getContext(), layoutManager.getOrientation());
        decoration.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider_horizontal));
        recyclerView.addItemDecoration(decoration);

        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorIds(R.color.color_theme, R.color.color_f9f9f9);
        refreshLayout.setOnRefreshCallback(new RefreshCallback() {

            @Override
            public void onRefresh(PullRefreshView refreshLayout) {
                // Pull-to-refresh restarts at page 1 and refetches from the device. The spinner is
                // closed after a fixed 1000 ms, while the new list arrives later through message
                // 1.
                pageIndex = 1;
                requestVideoList();
                refreshLayout.finishRefresh(1000);
            }
        });
        refreshLayout.setOnLoadMoreCallback(new LoadMoreCallback() {
            @Override
            public void onLoadMore(PullRefreshView refreshLayout) {
                // Another page is loaded only while pages remain. For example, with pageCount 3, a
                // load-more on page 3 does nothing but close the spinner.
                if (pageIndex < pageCount) {
                    pageIndex++;
                    loadNextPage();
                }
                refreshLayout.finishLoadMore(1000);
            }
        });
        modifyLayout = rootView.findViewById(R.id.lly_modify);
        filterView = rootView.findViewById(R.id.filter);

        filterView.setOnClickListener(clickListener);
        selectAllText = modifyLayout.findViewById(R.id.tv_all);
        deleteView = modifyLayout.findViewById(R.id.tv_del);

        selectAllText.setOnClickListener(clickListener);
        deleteView.setOnClickListener(clickListener);
    }
    public boolean selectMode; // 是否进入选择模式
    public boolean selectAll;

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                // The filter sheet offers four fixed ranges ending now, plus a custom range that
                // opens a separate query screen.
                case R.id.filter: {
                    List<TieBean> items = new ArrayList<>();
                    items.add(new TieBean(getString(R.string.str_one_3hour)));
                    items.add(new TieBean(getString(R.string.str_half_of_the_day)));
                    items.add(new TieBean(getString(R.string.str_one_day)));
                    items.add(new TieBean(getString(R.string.str_one_week)));
                    items.add(new TieBean(getString(R.string.str_customize)));
                    DialogUIUtils.showSheet(getActivity(), items, getString(R.string.str_cancel), Gravity.BOTTOM, true, true, new DialogUIItemListener() {
                        @Override
                        public void onItemClick(CharSequence text, int position) {

                            Calendar calendar = Calendar.getInstance();
                            int hours = 1;
                            // Positions 0 to 3 give 1, 12, 24 and 168 hours back from now. Any
                            // other position keeps the default of 1.
                            switch (position) {
                                case 0:
                                    hours = 1;
                                    break;
                                case 1:
                                    hours = 12;
                                    break;
                                case 2:
                                    hours = 24;
                                    break;
                                case 3:
                                    hours = 168;
                                    break;
                                case 4:
                                    // Before the first custom query, a DeviceDetailVo is seeded
                                    // with the current time as both start and end, so the query
                                    // screen has values to show.
                                    if (deviceDetail == null) {
                                        DateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                        deviceDetail = new DeviceDetailVo();
                                        deviceDetail.setStartTime(simpleDateFormat.format(new Date()));
                                        deviceDetail.setEndTime(deviceDetail.getStartTime());
                                    }
                                    Intent intent = new Intent(getContext(), RemoteVideoQueryActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("EXTRA_DATA", deviceDetail);
                                    // Request code 10 is handled in onActivityResult, which stores
                                    // the chosen range and refetches.
                                    startActivityForResult(intent, 10);
                                    LoadingDialog.dismiss();
                                    return;
                            }
                            int rangeEnd = (int) (calendar.getTime().getTime() / 1000);

                            // Calendar is lenient by default, so a negative hour rolls back into
                            // earlier days. For example, at 10:00 with 24 hours, HOUR_OF_DAY
                            // becomes -14, which is 10:00 on the previous day.
                            calendar.set(Calendar.HOUR_OF_DAY, calendar.get(Calendar.HOUR_OF_DAY) - hours);
                            int rangeStart = (int) (calendar.getTime().getTime() / 1000);

                            // Both bounds are shifted by timeOffset, so they are on the same scale
                            // as the record ids compared below.
                            rangeEnd += timeOffset;
                            rangeStart += timeOffset;

                            Log.e("time", String.valueOf(rangeEnd) + " qtime==" + rangeStart);
                            videoList.clear();
                            filteredVideos.clear();
                            // The filter always starts from allVideos, the full fetched set, so
                            // choosing a wider range after a narrow one brings records back
                            // without a new device query.
                            for (int i = 0; i < allVideos.size(); i++) {
                                VideoInfo videoInfo = allVideos.get(i);
                                Log.e("date", String.valueOf(videoInfo.getCreateDate()) + " id " + videoInfo.getId() + " qtime " + rangeStart + " max " + (videoInfo.getId() >= rangeStart)
                                        + " time " + rangeEnd + " min " + (videoInfo.getId() <= rangeEnd)
                                );
                                if (videoInfo.getId() >= rangeStart && videoInfo.getId() <= rangeEnd) {
                                    filteredVideos.add(videoInfo);
                                }
                            }
                            // Paging is reset so that loadNextPage fills videoList from the first
                            // filtered record.
                            pageIndex = 1;
                            nextIndex = 1;
                            loadNextPage();
                        }

                        @Override
                        public void onBottomBtnClick() {
                            //底部按钮

                        }
                    }).show();
                    break;
                }
                case R.id.tv_del: {
                    confirmDeleteSelected();
                    break;
                }
                case R.id.tv_all: {
                    // Each tap flips between selecting every shown row and clearing the selection,
                    // and the button label is swapped to match.
                    selectAll = !selectAll;
                    if (selectAll) {
                        selectAllItems();
                        selectAllText.setText(R.string.str_not_all);
                    } else {
                        clearSelection();
                        selectAllText.setText(R.string.str_all);
                    }
                    break;
                }
            }
        }
    };


    /**
     * Entering select mode hides the filter button and shows the select-all and delete bar.
     * Leaving it does the reverse, and the adapter redraws every row.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        filterView.setVisibility(selectMode ? View.GONE : View.VISIBLE);
        modifyLayout.setVisibility(this.selectMode ? View.VISIBLE : View.GONE);
        adapter.setSelectMode(this.selectMode);
        adapter.notifyDataSetChanged();
    }

    /**
     * 全选项目
     */
    public final void selectAllItems() {
        // Only positions in videoList are selected, so records on pages not yet loaded stay
        // unselected.
        for (int i = 0; i < videoList.size(); i++) {
            if (videoList.get(i) instanceof VideoInfo) {
                adapter.getSelectedPositions().add(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * 清除选择状态
     */
    public final void clearSelection() {
        adapter.getSelectedPositions().clear();
        adapter.notifyDataSetChanged();
    }

    public int selectedPosition;
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // Any exception here, such as a stale position, is caught and ignored, so the click
            // simply does nothing. Request code 11 brings the user back to onActivityResult.
            try {
                VideoInfo item = videoList.get(position);
                Intent playbackIntent = new Intent(getContext(), RemoteVideoPlayBackActivity.class);
                playbackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                playbackIntent.putExtra("EXTRA_DATA", item);
                playbackIntent.putExtra("DEVICE_TYPE", deviceType);
                startActivityForResult(playbackIntent, 11);
            } catch (Exception e) {
            }
        }
    };

    /**
     * The dialog stored in the dialog field is what ResultHandler dismisses when the delete reply
     * arrives.
     */
    public final void confirmDeleteOne(final int position) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.str_remind)
                .setMessage(R.string.str_confirm_del_select_record)
                .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        VideoInfo videoInfo = videoList.get(position);
                        deleteRecord(videoInfo.getId());
                        dialog = DialogUIUtils.showLoading(getContext(), getString(R.string.str_del_tips), false, true, false, true);
                        dialog.show();
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .show();
    }

    private void confirmDeleteSelected() {
        if (adapter.getSelectedPositions().size() > 0) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.str_remind)
                    .setMessage(R.string.str_confirm_del_select_record)
                    .setPositiveButton(R.string.str_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Each selected record id is packed as 4 little-endian bytes into one
                            // buffer. For example, three selections make 12 bytes, with the second
                            // id at bytes 4 to 7.
                            byte[] bytes = new byte[adapter.getSelectedPositions().size() * 4];
                            int index = 0;
                            for (Integer position : adapter.getSelectedPositions()) {
                                VideoInfo video = videoList.get(position);
                                byte[] buf = intToLittleEndian(video.getId());
                                // The ids are also kept in deleteIds, so that deleteSelected can
                                // drop those records locally after the device answers.
                                deleteIds.add(video.getId());
                                System.arraycopy(buf, 0, bytes, index * 4, buf.length);
                                index++;
                            }
                            sendDeleteRequest(bytes);
                            dialog = DialogUIUtils.showLoading(getContext(), getString(R.string.str_del_tips), false, true, false, true);
                            dialog.show();
                        }
                    })
                    .setNegativeButton(R.string.str_cancel, null)
                    .show();
        }
    }

    /**
     * Filled by confirmDeleteSelected and emptied by deleteSelected once the matching records have
     * been removed.
     */
    public List<Integer> deleteIds = new ArrayList<>();

    /**
     * Runs on message 2 for a batch delete. The host activity must be a RecordLocalActivity,
     * because it is cast to that type to leave edit mode.
     */
    public final synchronized void deleteSelected() {
        adapter.getSelectedPositions().clear();
        ((RecordLocalActivity) getActivity()).toggleEditMode();
        // Each matched record is removed from filteredVideos through the iterator, so the loop can
        // continue safely, and also from allVideos, so that a later time filter does not bring it
        // back.
        Iterator<VideoInfo> iterator = filteredVideos.iterator();
        while (iterator.hasNext()) {
            VideoInfo next = iterator.next();
            for (int i = 0; i < deleteIds.size(); i++) {
                Integer deleteId = deleteIds.get(i);
                if (next.getId() == deleteId) {
                    iterator.remove();
                    allVideos.remove(next);
                    break;
                }
            }
        }
        deleteIds.clear();
        // videoList is rebuilt from page 1 of what remains, rather than patched row by row.
        pageIndex = 1;
        nextIndex = 1;
        videoList.clear();
        loadNextPage();
    }

    /**
     * pageIndex is the last page requested, and nextIndex is the 1-based position in
     * filteredVideos where the next copy starts.
     */
    public int pageIndex = 1;
    /**
     * A float keeps the division in loadNextPage fractional. For example, 250 / 100f gives 2.5,
     * which rounds up to 3 pages, where integer division would give 2.
     */
    public float pageSize = 100;
    public int nextIndex = 1;
    public double pageCount;
    /**
     * Static cached pool shared by every instance, and used for both query and delete tasks.
     */
    public static ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * allVideos holds everything the last query returned. filteredVideos is the subset inside the
     * current time range. Both are rewritten from the session callback thread and read on the main
     * thread.
     */
    public Vector<VideoInfo> allVideos = new Vector<>();
    public Vector<VideoInfo> filteredVideos = new Vector<>();
    /**
     * Written by requestVideoList and read only when the delayed runnable fires, so a second call
     * within that second changes the range of the first.
     */
    public int queryEnd = 0, queryStart = 0;
    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that constructs the fragment.
     */
    public ResultHandler resultHandler = new ResultHandler();

    public class ResultHandler extends android.os.Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: { //获取记录列表刷新
                    // Message 1 arrives after a successful query, and the first page is rebuilt
                    // from the new filteredVideos.
                    pageIndex = 1;
                    nextIndex = 1;
                    videoList.clear(); // the shown list changes only on the main thread
                    loadNextPage();
                    DialogUIUtils.dismiss(dialog);
                    break;
                }
                case 3: {
                    // Message 3 carries the negative return code of queryRecordList in arg1, and
                    // it is shown after the failure text.
                    int count = msg.arg1;
                    ToastUtil.showToast(getActivity(), getString(R.string.lodding_fail) + count);
                    DialogUIUtils.dismiss(dialog);
                    break;
                }
                case 2: {
                    // arg1 is the length reported by deleteRecords, where a negative value means
                    // the device refused. arg2 is the DeleteTask videoId.
                    int len = msg.arg1;
                    if (len >= 0) {
                        // A videoId of -1 marks a DeleteTask built from a byte buffer, that is, a
                        // batch delete.
                        if (msg.arg2 == -1) {
                            deleteSelected();
                        } else {
                            ToastUtil.showToast(getActivity(), R.string.str_del_success);
                            // A single delete removes the row at the remembered selectedPosition,
                            // then takes the same object out of both backing lists.
                            VideoInfo removed = videoList.remove(selectedPosition);
                            filteredVideos.remove(removed);
                            allVideos.remove(removed);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), R.string.str_channel_busy_del_tips);
                    }
                    DialogUIUtils.dismiss(dialog);
                    break;
                }
            }
        }
    }

    /**
     * Without a custom range, about the last 30 days are queried, and only the end bound gets
     * timeOffset. With a custom range, both "yyyy/MM/dd HH:mm:ss" strings are parsed and shifted.
     */
    public final void requestVideoList() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        if (deviceDetail == null) {
            Calendar calendar = Calendar.getInstance();
            queryEnd = (int) (calendar.getTime().getTime() / 1000) + timeOffset;
            calendar.add(Calendar.DATE, -30);
            queryStart = (int) (calendar.getTime().getTime() / 1000);
        } else {
            try {
                queryStart = (int) (simpleDateFormat.parse(deviceDetail.getStartTime()).getTime() / 1000) + timeOffset;
                queryEnd = (int) (simpleDateFormat.parse(deviceDetail.getEndTime()).getTime() / 1000) + timeOffset;
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        // The query starts 1000 ms later on the shared executor. The Handler is bound to the
        // calling thread's looper.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                new QueryTask(queryEnd, queryStart).executeOnExecutor(executor);
            }
        }, 1000);
    }

    /**
     * Appends the next page from filteredVideos to videoList, then updates the visibility of the
     * empty state and refreshes the adapter.
     */
    public final void loadNextPage() {
        // pageCount is recomputed on every call. For example, 250 filtered records give ceil(2.5),
        // which is 3.
        pageCount = Math.ceil(filteredVideos.size() / pageSize);
        if (pageCount > 0) {
            try {
                // Copies 1-based positions from nextIndex up to pageIndex times pageSize, capped
                // by the list size. For example, with 250 records, page 1 copies 1 to 100, page 2
                // copies 101 to 200, and page 3 copies 201 to 250.
                for (int i = nextIndex; i <= (pageIndex * pageSize) && i <= filteredVideos.size(); i++) {
                    VideoInfo videoInfo = filteredVideos.get(i - 1);
                    // 1全时录像；2报警录像；9定时录像
                    switch (videoInfo.getType()) {
                        case 1:
                            videoInfo.setFileName(getString(R.string.str_record_mode_full_time));
                            break;
                        case 2:
                            videoInfo.setFileName(getString(R.string.str_record_mode_alarm));
                            break;
                        case 9:
                            videoInfo.setFileName(getString(R.string.str_timed_video));
                            break;
                    }
                    videoList.add(videoInfo);
                }
                // nextIndex moves a whole page forward, even when the last page was short.
                nextIndex = (int) (nextIndex + pageSize);
            } catch (Exception e) {
            }
        } else {
            // When nothing matches the range, the shown list is emptied, so the empty layout
            // appears.
            videoList.clear();
        }

        // Visibility is switched on the UI thread, because the caller can be a message handler or
        // a callback.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoList.size() > 0) {
                    videoLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    videoLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    filterView.setVisibility(selectMode ? View.GONE : View.VISIBLE); // kept, to choose another time range
                }
            }
        });

        // The adapter refresh and the closing of the loading dialog are posted to handler's looper
        // from a worker thread.
        TaskExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                        LoadingDialog.dismiss();
                    }
                });
            }
        });

    }

    public int timeOffset;

    /**
     * Runs the device query off the main thread. Its results reach the fragment only through
     * resultHandler.
     */
    public class QueryTask extends AsyncTask<Void, Integer, Integer> {
        public int endTime, startTime;

        public QueryTask(int endTime, int startTime) {
            this.endTime = endTime;
            this.startTime = startTime;
        }

        @Override
        public Integer doInBackground(Void... params) {
            P2pSession session = SdkHolder.session;
            if (session != null) {
                // The listener may be called after doInBackground returns, on whatever thread the
                // session uses.
                int ret = session.queryRecordList(startTime, endTime, new VideoListListener() {
                    @Override
                    public void onVideoList(int result, Vector<VideoInfo> reslist) {
                        if (result > 0 && reslist != null) {
                            // Records are sorted by id in descending order, so the highest ids
                            // come first in every page.
                            Collections.sort(reslist, new Comparator<VideoInfo>() {
                                @Override
                                public int compare(VideoInfo o1, VideoInfo o2) {
                                    if (o1.getId() < o2.getId()) {
                                        return 1;
                                    } else if (o1.getId() == o2.getId()) {
                                        return 0;
                                    } else {
                                        return -1;
                                    }
                                }
                            });
                        }
                        // A null reslist makes addAll throw, and the empty catch means message 1
                        // is not sent in that case.
                        try {
                            filteredVideos.clear();
                            allVideos.clear();
                            filteredVideos.addAll(reslist);
                            allVideos.addAll(reslist);
                            Message msg = resultHandler.obtainMessage();
                            msg.what = 1;
                            msg.sendToTarget();
                        } catch (Exception e) {
                        }
                    }
                });
                // A negative return from queryRecordList is reported as message 3, with the code
                // in arg1.
                if (ret < 0) {
                    Message msg = resultHandler.obtainMessage();
                    msg.what = 3;
                    msg.arg1 = ret;
                    msg.sendToTarget();
                }
            }
            return null;
        }
    }

    /**
     * Ensures the list is fetched only the first time the fragment becomes visible.
     */
    public boolean hasLoaded = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.e("TAG", "setUserVisibleHint(" + isVisibleToUser + ")");
        // Loading is lazy: the query and its loading dialog start on the first visible hint, not
        // in onCreateView.
        if (isVisibleToUser) {
            if (!hasLoaded) {
                dialog = DialogUIUtils.showLoading(getContext(), getString(R.string.str_video_loading_tips), false, true, false, true);
                dialog.show();
                requestVideoList();
                hasLoaded = true;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Deletes either one record by id or a prepared buffer of ids. The reply is forwarded as
     * message 2.
     */
    public class DeleteTask extends AsyncTask<Void, Integer, Boolean> {
        /**
         * Remains -1 when the byte-buffer constructor is used, and ResultHandler reads this
         * through arg2 to choose the batch path.
         */
        public int videoId = -1;
        public byte[] buf;

        public DeleteTask(int videoId) {
            this.videoId = videoId;
        }

        public DeleteTask(byte[] bytes) {
            buf = bytes;
        }

        @Override
        public Boolean doInBackground(Void... params) {
            if (SdkHolder.session != null) {
                // A single id is encoded as the same 4-byte little-endian layout that the batch
                // path builds.
                if (videoId != -1) {
                    buf = intToLittleEndian(videoId);
                }
                Log.e("recordList", String.valueOf(buf.length));
                // The listener receives the reported length, which becomes arg1, while videoId
                // becomes arg2.
                SdkHolder.session.deleteRecords(0, 0, 0, buf, new CountListener() {
                    @Override
                    public void onCount(int reslen) {
                        Message msg = resultHandler.obtainMessage();
                        msg.what = 2;
                        msg.arg1 = reslen;
                        msg.arg2 = videoId;
                        msg.sendToTarget();
                    }
                });
            }
            return null;
        }
    }


    /**
     * Lowest byte first. For example, 0x01020304 becomes {0x04, 0x03, 0x02, 0x01}. The byte casts
     * keep only the low 8 bits of each shifted value.
     */
    private static byte[] intToLittleEndian(int i) {
        byte[] bytes = new byte[4];
        bytes[0] = (byte) (0xff & i);
        bytes[1] = (byte) ((0xff00 & i) >> 8);
        bytes[2] = (byte) ((0xff0000 & i) >> 16);
        bytes[3] = (byte) ((0xff000000 & i) >> 24);
        return bytes;
    }

    /**
     * Used by loadNextPage to post the adapter refresh. onMessage calls isDetached and ignores the
     * result.
     */
    public static class FragmentHandler extends WeakReferenceHandler<RemoteVideoFragment> {

        public FragmentHandler(RemoteVideoFragment reference) {
            super(reference);
        }

        @Override
        public void onMessage(RemoteVideoFragment fragment, Message msg) {
            if (fragment != null) {
                fragment.isDetached();
            }
        }
    }


    private void deleteRecord(int videoId) {
        // Queued on the shared executor, so it runs alongside any query task.
        new DeleteTask(videoId).executeOnExecutor(executor);

    }

    public final void sendDeleteRequest(byte[] bytes) {
        new DeleteTask(bytes).executeOnExecutor(executor);
    }


    /**
     * Code 10 returns a custom time range from the query screen, and code 11 returns from
     * playback. RESULT_OK is the standard Activity constant.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10: {
                if (resultCode == RemoteVideoPlayBackActivity.RESULT_OK) {
                    // The returned range replaces deviceDetail, so later refreshes and filter
                    // sheets reuse it.
                    deviceDetail = (DeviceDetailVo) data.getSerializableExtra("EXTRA_DATA");
                    dialog = DialogUIUtils.showLoading(getContext(), getString(R.string.str_video_loading_tips), false, true, false, true);
                    dialog.show();
                    requestVideoList();
                }
                break;
            }
            case 11: {
                // When playback reports OK the list is fetched again. Otherwise the existing rows
                // are only redrawn.
                if (resultCode == RemoteVideoPlayBackActivity.RESULT_OK) {
                    dialog = DialogUIUtils.showLoading(getContext(), getString(R.string.str_video_loading_tips), false, true, false, true);
                    dialog.show();
                    requestVideoList();
                } else {
                    adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }
}
