/*
 * Lists devices found by a search and labels each one as already stored or new, by asking
 * DeviceStore about the lowercased device number. Each row also shows the device's IP and uid. A
 * row tap passes only the position to the caller's listener, so the caller looks up the DeviceInfo
 * in its own list.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talleto.newpublicapp.R;
import com.talleto.p2p.entity.DeviceInfo;

import java.util.List;

import app.util.DeviceStore;

public class SearchDeviceAdapter extends RecyclerView.Adapter<SearchDeviceAdapter.SearchDeviceViewHolder> {
    /**
     * The caller's list itself, read on every bind and by getItemCount.
     */
    public List<DeviceInfo> devices;
    public Context context;

    public SearchDeviceAdapter(Context context, List<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(final SearchDeviceViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final DeviceInfo device = devices.get(position);//得到当前数据和位置
        // A null entry leaves the recycled row exactly as an earlier bind set it.
        if (device == null) {
            return;
        }
        // getDeviceNo must not be null, since toLowerCase is called on it. The lookup key is
        // always lowercase, whatever the case of the search result.
        if (DeviceStore.hasDevice(device.getDeviceNo().toLowerCase())) {
            holder.statusView.setText(R.string.old_device);
            // Known devices get grey text and new ones get the theme color. Both branches set the
            // text and the color, so a recycled row is fully reset.
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_9b9b9b));
        } else {
            holder.statusView.setText(R.string.str_new_device);
            holder.statusView.setTextColor(context.getResources().getColor(R.color.color_theme));
        }

        // String concatenation turns a null IP into the text IP:null rather than throwing.
        holder.ipView.setText("IP:" + device.getIp());
        holder.uuidView.setText(device.getUid());

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    // Reports the row layout's id as the id argument, along with the position
                    // captured in this bind.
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
    public SearchDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_device, parent, false);

        return new SearchDeviceViewHolder(view);
    }

    public static class SearchDeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView uuidView;
        public TextView statusView;
        public LinearLayout itemLayout;
        public TextView ipView;

        public SearchDeviceViewHolder(View itemView) {
            super(itemView);
            uuidView = itemView.findViewById(R.id.tv_uuid);
            statusView = itemView.findViewById(R.id.tv_device_statu);
            itemLayout = itemView.findViewById(R.id.ly_item_device);
            ipView = itemView.findViewById(R.id.tv_device_ip);
        }
    }

    /**
     * Optional. While it is null, row taps are ignored.
     */
    public AdapterView.OnItemClickListener itemClickListener;

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
