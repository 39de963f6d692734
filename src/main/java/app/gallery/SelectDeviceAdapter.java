/*
 * Shows device names in a RecyclerView and marks each entry whose select flag is set. The adapter
 * never changes that flag itself. A row tap only reports the position to the caller's listener,
 * which must update the bean and notify the adapter before the mark moves.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceInfomationBean;

import java.util.List;

public class SelectDeviceAdapter extends RecyclerView.Adapter<SelectDeviceAdapter.SelectDeviceViewHolder> {
    /**
     * The caller's list itself, read on every bind and by getItemCount.
     */
    public List<DeviceInfomationBean> devices;
    public Context context;

    public SelectDeviceAdapter(Context context, List<DeviceInfomationBean> devices) {
        this.context = context;
        this.devices = devices;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(final SelectDeviceViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Both branches set visibility, so a recycled row never keeps an earlier entry's mark.
        if (devices.get(position).isSelect()) {
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.selectIcon.setVisibility(View.GONE);

        }
        holder.nameView.setText(devices.get(position).getName());
        // The listener captures this bind's position, so the caller must index the same list that
        // was bound.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, v, position, holder.itemLayout.getId());
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public SelectDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_device_select, parent, false);

        return new SelectDeviceViewHolder(view);
    }

    public static class SelectDeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView selectIcon;
        public RelativeLayout itemLayout;

        public SelectDeviceViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.device_name);
            selectIcon = itemView.findViewById(R.id.iv_select);
            itemLayout = itemView.findViewById(R.id.ly_item_device);
        }
    }

    /**
     * Optional. While it is null, taps on rows do nothing.
     */
    public AdapterView.OnItemClickListener itemClickListener;

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
