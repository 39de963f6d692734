/*
 * Renders a list of StreamConfig entries and uses each entry's getType value directly as the
 * RecyclerView view type. Type 1 gets a content row with a title, an optional icon, optional
 * detail text and an arrow. Types 4 and 5 share a separator layout. Each holder's bind sets the
 * row height from the entry's dp value. Rows of the types listed as clickable send taps to the
 * caller's listener with the position and an id of 0.
 */
package app.gallery;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.StreamConfig;

import java.util.List;

import app.util.ScreenUtils;

public class SelectionAdapter extends RecyclerView.Adapter<SelectionAdapter.SelectionViewHolder> {
    public Context context;
    /**
     * The caller's list itself. getItemViewType, bind and getItemCount all read it by position.
     */
    public List<StreamConfig> items;

    public SelectionAdapter(Context context, List<StreamConfig> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void onBindViewHolder(SelectionViewHolder holder, int position) {
        // bind dispatches to ContentViewHolder or SeparatorViewHolder according to the holder
        // created for this view type.
        holder.bind(items.get(position));
        // 只有可点击类型的条目才设置点击事件
        if (getItemViewType(position) == 1
                || getItemViewType(position) == 8
                || getItemViewType(position) == 3
                || getItemViewType(position) == 6
                || getItemViewType(position) == 7) {
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id argument is always 0, so callers tell rows apart only by position.
                    itemClickListener.onItemClick(null, v, position, 0);
                }
            });
        }
    }

    @Override
    public SelectionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SelectionViewHolder holder = null;
        // Each view-type number comes straight from StreamConfig.getType. Cases 4 and 5 fall
        // through to the same separator layout.
        switch (viewType) {
            case 1:
                holder = new ContentViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_default, parent, false));
                break;
            case 4:
            case 5:
                holder = new SeparatorViewHolder(context, LayoutInflater.from(context).inflate(R.layout.selection_item_separator, parent, false));
                break;
        }
        return holder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType();
    }

    /**
     * Common base that lets onBindViewHolder call bind without knowing which kind of row it has.
     * Subclass constructors fill rootView and context.
     */
    public abstract class SelectionViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public Context context;

        public SelectionViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(StreamConfig config);
    }

    public class ContentViewHolder extends SelectionViewHolder {
        public TextView titleView;
        public TextView detailView;
        public ImageView iconView;
        public ImageView arrowView;

        public ContentViewHolder(Context context, View rootView) {
            super(rootView);
            this.context = context;
            this.rootView = rootView;
            this.titleView = rootView.findViewById(R.id.tv_title);
            this.detailView = rootView.findViewById(R.id.tv_detail);
            this.iconView = rootView.findViewById(R.id.iv_icon);
            this.arrowView = rootView.findViewById(R.id.iv_right);
        }

        @Override
        public void bind(StreamConfig config) {
            titleView.setText(config.getTitle());

            // An icon id of 0 means the row has no icon, so the view is hidden instead of being
            // given resource 0.
            if (config.getIconId() == 0) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(config.getIconId());
            }
            // TextUtils.isEmpty treats null and empty strings alike, so both hide the detail view.
            if (!TextUtils.isEmpty(config.getDetail())) {
                detailView.setVisibility(View.VISIBLE);
                detailView.setText(config.getDetail());
            } else {
                detailView.setVisibility(View.GONE);
            }
            // The arrow follows the entry's enabled flag, not whether its type is one of the
            // clickable types.
            arrowView.setVisibility(config.isEnabled() ? View.VISIBLE : View.GONE);
            // The dp height is converted with ScreenUtils.dpToPx and written into the existing
            // layout params on every bind, so each recycled row takes its own entry's height.
            rootView.getLayoutParams().height = ScreenUtils.dpToPx(context, config.getHeight());
        }
    }

    /**
     * Separator rows show no content. Binding only applies the entry's height.
     */
    public class SeparatorViewHolder extends SelectionViewHolder {

        public SeparatorViewHolder(Context context, View rootView) {
            super(rootView);
            this.context = context;
            this.rootView = rootView;
        }

        @Override
        public void bind(StreamConfig config) {
            rootView.getLayoutParams().height = ScreenUtils.dpToPx(context, config.getHeight());
        }
    }

    /**
     * Called for taps on rows of the clickable types.
     */
    public AdapterView.OnItemClickListener itemClickListener;

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
