/*
 * Lists the device's SD-card records, one row each: its kind (the file name RemoteVideoFragment
 * sets), its start time and its length. While selectMode is on, each row shows a check view that
 * toggles its position in selectedPositions; a tap on a row goes to itemClickListener, a long
 * press to itemLongClickListener.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talleto.newpublicapp.R;
import com.talleto.p2p.entity.VideoInfo;

import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

public class VideoRecordAdapter extends RecyclerView.Adapter<VideoRecordAdapter.RecordHolder> {
    public Context context;
    public List<VideoInfo> videos;
    public boolean selectMode;
    public TreeSet<Integer> selectedPositions = new TreeSet<>();
    public AdapterView.OnItemClickListener itemClickListener;
    public AdapterView.OnItemLongClickListener itemLongClickListener;

    public VideoRecordAdapter(Context context, List<VideoInfo> videos, boolean selectMode) {
        this.context = context;
        this.videos = videos;
        this.selectMode = selectMode;
    }

    public Set<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /** Leaving select mode drops the checks. */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        if (!selectMode) {
            selectedPositions.clear();
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(context).inflate(R.layout.item_video_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, final int position) {
        VideoInfo info = videos.get(position);
        holder.titleView.setText(info.getFileName());
        holder.timeView.setText(info.getCreateDate());
        holder.durationView.setText(String.format(Locale.getDefault(), "%02d:%02d", info.getDuration() / 60, info.getDuration() % 60));
        holder.checkView.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        holder.checkView.setSelected(selectedPositions.contains(position));
        holder.checkView.setOnClickListener(v -> {
            if (!selectedPositions.remove(position)) {
                selectedPositions.add(position);
            }
            notifyItemChanged(position);
        });
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(null, v, position, 0);
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (itemLongClickListener != null) {
                itemLongClickListener.onItemLongClick(null, v, position, 0);
            }
            return true;
        });
    }

    public static class RecordHolder extends RecyclerView.ViewHolder {
        public TextView titleView, timeView, durationView;
        public ImageView checkView;

        public RecordHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            durationView = itemView.findViewById(R.id.tv_video_duration);
            checkView = itemView.findViewById(R.id.iv_check);
        }
    }
}
