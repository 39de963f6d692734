/*
 * Backs a RecyclerView grid of snapshot pictures built from one mixed list. String entries become
 * section title rows, and every other entry is bound as a SnapshotInfo cell showing its file image
 * and device name. getItemViewType picks the row kind, onCreateViewHolder inflates the matching
 * holder, and onBindViewHolder fills it. While selectable is on, checkClickListener toggles
 * positions in the shared selectedPositions set and rebinds that row.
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
import com.talleto.p2p.entity.SnapshotInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.TreeSet;

public class SnapshotAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public final int TYPE_TITLE = 0x01;
    public final int TYPE_PIC = 0x02;

    public Context context;

    /**
     * The list is held by reference and never copied, so the caller must notify the adapter after
     * changing it.
     */
    public List<Object> items;

    public AdapterView.OnItemClickListener itemClickListener;
    public AdapterView.OnItemLongClickListener itemLongClickListener;

    public boolean selectable;
    /**
     * Holds checked adapter positions in ascending order. They are not shifted when items changes,
     * so they match rows only while the list is unchanged.
     */
    public TreeSet<Integer> selectedPositions;

    //item宽高
    public int itemSize;

    /**
     * itemSize is computed once here, before any holder exists. For example, a screen width of
     * 1080 and a dpToPx result of 96 give (1080 - 96) / 3 = 328, and integer division drops any
     * remainder.
     */
    public SnapshotAdapter(Context context, List<Object> items, boolean selectable) {
        this.context = context;
        this.items = items;
        this.selectable = selectable;

        //(屏幕宽度-dp32)/3
        itemSize = (ScreenUtils.getScreenWidth(context) - ScreenUtils.dpToPx(context, 32.0f)) / 3;

        selectedPositions = new TreeSet<>();
    }

    /**
     * Returns the live set rather than a copy, so a caller's edits change what the next bind
     * shows.
     */
    public TreeSet<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * This does not notify the adapter, so visible cells keep their old check visibility until
     * they are rebound.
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
        // Only String entries count as titles. Every other entry, null included, is reported as a
        // picture and later cast to SnapshotInfo.
        if (items.get(position) instanceof String) {
            return TYPE_TITLE;
        } else {
            return TYPE_PIC;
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
            case TYPE_PIC:
                view = LayoutInflater.from(context).inflate(R.layout.item_snapshot_pic, parent, false);
                holder = new SnapshotHolder(view);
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
            // The tag is the Integer that onBindViewHolder stores just before attaching this
            // listener.
            int position = (int) v.getTag();
            if (selectedPositions.contains(position)) {
                selectedPositions.remove(position);
            } else {
                selectedPositions.add(position);
            }
            // Rebinding only this position makes the check view's selected state match the set.
            // For example, tag 3 with set {1, 3} leaves {1} and redraws row 3 unchecked.
            notifyItemChanged(position);
        }
    };

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).titleView.setText((String) items.get(position));
        } else {
            SnapshotHolder snapshotHolder = (SnapshotHolder) holder;
            SnapshotInfo info = (SnapshotInfo) items.get(position);
            // If the entry or its path is null, no image is requested for this bind.
            if (info != null && info.getPath() != null) {
                ImageLoader.getInstance().displayImage("file://" + info.getPath(), snapshotHolder.iconView);
            }

            if (selectable) {
                snapshotHolder.checkView.setTag(position);
                snapshotHolder.checkView.setVisibility(View.VISIBLE);
                snapshotHolder.checkView.setSelected(selectedPositions.contains(position));
                snapshotHolder.checkView.setOnClickListener(checkClickListener);
            } else {
                // Binding any picture while selection is off empties the whole set, so earlier
                // checks are lost.
                selectedPositions.clear();
                snapshotHolder.checkView.setVisibility(View.GONE);
            }

            // The click handler reads the position from this tag, while the long-click handler
            // uses the position captured at this bind.
            snapshotHolder.contentLayout.setTag(position);
            snapshotHolder.titleView.setText(((SnapshotInfo) items.get(position)).getDeviceName());
            snapshotHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // itemClickListener must already be set, and it is called with a null parent
                    // and an id of 0.
                    itemClickListener.onItemClick(null, v, (Integer) v.getTag(), 0);
                }
            });
            snapshotHolder.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // itemLongClickListener must already be set. Returning true consumes the long
                    // press, so no click follows it.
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

    public class SnapshotHolder extends RecyclerView.ViewHolder {
        public RelativeLayout contentLayout;
        public ImageView iconView;
        public ImageView checkView;
        public TextView titleView;

        public SnapshotHolder(View itemView) {
            super(itemView);

            contentLayout = itemView.findViewById(R.id.rly_content);
            iconView = itemView.findViewById(R.id.iv_icon);
            checkView = itemView.findViewById(R.id.iv_check);
            titleView = itemView.findViewById(R.id.tv_title);

            // The check overlay and the image are both forced to an itemSize square. The inner
            // class reads itemSize from the enclosing adapter.
            checkView.getLayoutParams().width = itemSize;
            checkView.getLayoutParams().height = itemSize;

            iconView.getLayoutParams().width = itemSize;
            iconView.getLayoutParams().height = itemSize;
        }
    }
}
