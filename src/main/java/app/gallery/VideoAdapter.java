/*
 * Backs a RecyclerView grid of recorded videos from one mixed list. String entries become title
 * rows that reuse the snapshot title layout, and all others are bound as VideoInfo cells showing a
 * file thumbnail, a two-field duration and the device name. getItemViewType chooses the holder
 * that onCreateViewHolder inflates and onBindViewHolder fills. While selectable is on,
 * checkClickListener toggles positions in selectedPositions and rebinds the tapped row.
 */
package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.util.ScreenUtils;
import com.talleto.newpublicapp.R;
import com.talleto.p2p.entity.VideoInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int TYPE_TITLE = 0x01;
    public final int TYPE_VIDEO = 0x02;

    public Context context;

    /**
     * The list is kept by reference, so outside changes need a notify call. Non-String entries
     * must be VideoInfo, or the cast in onBindViewHolder throws.
     */
    public List<Object> items;

    public AdapterView.OnItemClickListener itemClickListener;
    public AdapterView.OnItemLongClickListener itemLongClickListener;

    public boolean selectable;
    /**
     * Holds the checked positions, sorted ascending. They are bind-time indices into items and are
     * never adjusted when the list changes.
     */
    public TreeSet<Integer> selectedPositions;

    //item宽高
    public int itemSize;

    /**
     * itemSize is derived once from the screen width at construction. For example, 1080 and a
     * dpToPx result of 96 give 984 / 3 = 328 after integer division.
     */
    public VideoAdapter(Context context, List<Object> items, boolean selectable) {
        this.context = context;
        this.items = items;
        this.selectable = selectable;

        //(屏幕宽度-dp32)/3
        itemSize = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 32.0f)) / 3;

        selectedPositions = new TreeSet<>();
    }

    /**
     * Hands out the live set itself, so callers see and can change the current selection.
     */
    public TreeSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * No rebind is triggered here, so cells on screen keep their current check state until they
     * are bound again.
     */
    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null or non-String entry is classed as a video row.
        if (items.get(position) instanceof String) {
            return TYPE_TITLE;
        } else {
            return TYPE_VIDEO;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        View view;

        switch (viewType) {
            case TYPE_TITLE:
                view = LayoutInflater.from(context).inflate(R.layout.item_snapshot_title, parent, false);
                holder = new TitleHolder(view);
                break;
            case TYPE_VIDEO:
                view = LayoutInflater.from(context).inflate(R.layout.item_video_pic, parent, false);
                holder = new VideoHolder(view);
                break;
        }

        return holder;
    }

    /**
     * 图片选择点击监听
     */
    public View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The position comes from the tag written in onBindViewHolder just before this shared
            // listener is attached.
            int position = (int) v.getTag();
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position);
            } else {
                selectedPositions.add(position);
            }
            // Only that row is rebound, so its check view picks up the new membership. For
            // example, set {2} with tag 5 becomes {2, 5}.
            notifyItemChanged(position);
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).titleView.setText((String) items.get(position));
        } else {
            VideoHolder videoHolder = (VideoHolder) holder;
            VideoInfo info = (VideoInfo) items.get(position);

            ImageLoader.getInstance().displayImage("file://" + info.getPath(), videoHolder.iconView);

            // The duration is split by 60 into two zero-padded fields in the device locale. For
            // example, 125 gives 02:05, and 3725 gives 62:05 because minutes are never rolled into
            // hours.
            String duration = String.format(Locale.getDefault(), "%02d:%02d", info.getDuration() / 60, info.getDuration() % 60);
            videoHolder.durationView.setText(duration);

            if (selectable) {
                videoHolder.checkView.setTag(position);
                videoHolder.checkView.setVisibility(View.VISIBLE);
                videoHolder.checkView.setSelected(selectedPositions.contains(position));
                videoHolder.checkView.setOnClickListener(checkClickListener);
            } else {
                // Hiding the check view leaves selectedPositions untouched, so earlier checks
                // persist while selection is off.
                videoHolder.checkView.setVisibility(View.GONE);
            }

            if (items.size() > 0) {
                videoHolder.titleView.setText(((VideoInfo) items.get(position)).getDeviceName());
            }

            // Clicks read the position back from this tag, while the long-click handler keeps the
            // position captured in this bind.
            videoHolder.contentLayout.setTag(position);
            videoHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemClickListener must be set before a tap, and it receives a null parent
                    // and an id of 0.
                    itemClickListener.onItemClick(null, v, (Integer) v.getTag(), 0);
                }
            });
            videoHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // This passes the view's resource id as the id argument. Returning true
                    // consumes the press, so no click follows.
                    itemLongClickListener.onItemLongClick(null, v, position, v.getId());
                    return true;
                }
            });
        }
    }

    public class TitleHolder extends RecyclerView.ViewHolder {
        public TextView titleView;

        public TitleHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
        }
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        public TextView durationView;
        public TextView titleView;
        public RelativeLayout contentLayout;
        public ImageView iconView;
        public ImageView checkView;

        public VideoHolder(View itemView) {
            super(itemView);

            durationView = itemView.findViewById(R.id.tv_video_duration);
            titleView = itemView.findViewById(R.id.tv_title);
            contentLayout = itemView.findViewById(R.id.rly_content);
            iconView = itemView.findViewById(R.id.iv_icon);
            checkView = itemView.findViewById(R.id.iv_check);

            // Only the widths are forced to itemSize, and the heights come from the item_video_pic
            // layout.
            checkView.getLayoutParams().width = itemSize;

            iconView.getLayoutParams().width = itemSize;
        }
    }
}
