/*
 * Binds DeviceInfomationBean records to device cards in a RecyclerView. Each bind sizes the card
 * from the width given at construction, loads a cover image from a path built from
 * AppConstants.rootPath plus the device's uid and device number, and enables or disables five
 * action buttons according to the device kind and its password. Taps on the card and on each
 * button go to separate caller-set AdapterView listeners, along with the bound position and the
 * tapped view's id. Any listener left null makes its taps do nothing.
 */
package app.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceInfomationBean;

import java.io.File;
import java.util.List;

import app.config.AppConstants;

public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {
    /**
     * The caller's list itself, not a copy. getItemCount and every bind read it directly.
     */
    public List<DeviceInfomationBean> devices;
    public Context context;
    /**
     * Card width in pixels, fixed for the adapter's lifetime. Each bind derives the card height
     * from it.
     */
    public int itemWidth;

    public DeviceListAdapter(Context context, List<DeviceInfomationBean> devices, int itemWidth) {
        this.context = context;
        this.devices = devices;
        this.itemWidth = itemWidth;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(final DeviceViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final DeviceInfomationBean device = devices.get(position);//得到当前数据和位置
        // A null entry returns before any view is touched, so the holder keeps whatever an earlier
        // bind set.
        if (device == null) {
            return;
        }
        holder.titleView.setText(device.getName());

        // Height is width divided by 1.8, truncated to an int, plus 45 pixels. For example, an
        // itemWidth of 360 gives 200 + 45 = 245. New params are set on every bind, so recycled
        // cards keep the same size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(itemWidth, (int) (itemWidth / 1.8) + 45);
        holder.itemLayout.setLayoutParams(layoutParams);


        // The same options object also receives the error and placeholder images below, and both
        // use the loading mipmap. A missing cover file therefore looks the same as one still
        // loading, and with both caches off every bind reads the file again.
        RequestOptions requestOptions = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        //更新同一张图片地址的解决方案：不使用内存缓存和磁盘缓存
        Glide.with(context)
                .setDefaultRequestOptions(requestOptions.error(R.mipmap.ic_loading).placeholder(R.mipmap.ic_loading))
                .load(AppConstants.rootPath + device.getUid() + File.separator + device.getDeviceNo())
                .into(holder.coverView);

        // Builds the path a second time for the log, so a change to the Glide path above must be
        // copied here too.
        Log.d("path--------->", AppConstants.rootPath + device.getUid() + File.separator + device.getDeviceNo());


        // AP devices allow only settings. A device whose password equals the fixed literal allows
        // only delete. Any other device enables all five buttons. Every branch sets all five,
        // because recycled holders keep their earlier enabled states.
        if (device.isAp()) {

            holder.alarmButton.setEnabled(false);
            holder.videoButton.setEnabled(false);
            holder.shareButton.setEnabled(false);
            holder.settingButton.setEnabled(true);
            holder.deleteButton.setEnabled(false);
        }else {
            // Calling equals on the literal means a null password does not throw; it falls through
            // to the fully enabled branch.
            if ("YOUR_DEVICE_PASSWORD".equals(device.getPassword())) {

                holder.alarmButton.setEnabled(false);
                holder.videoButton.setEnabled(false);
                holder.shareButton.setEnabled(false);
                holder.settingButton.setEnabled(false);
                holder.deleteButton.setEnabled(true);
            } else {
                holder.alarmButton.setEnabled(true);
                holder.videoButton.setEnabled(true);
                holder.shareButton.setEnabled(true);
                holder.settingButton.setEnabled(true);
                holder.deleteButton.setEnabled(true);
            }

        }

        // A disabled view still takes the touch but does not fire its OnClickListener, so the
        // enabled states above also decide which of these listeners can run. Each listener
        // captures this bind's position.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(null, v, position, holder.itemLayout.getId());
                }

            }
        });
        // Each button reports its own view id, so one listener object can be shared across buttons
        // and still tell them apart.
        holder.alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alarmClickListener != null) {
                    alarmClickListener.onItemClick(null, v, position, holder.alarmButton.getId());
                }

            }
        });

        holder.videoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoClickListener != null) {
                    videoClickListener.onItemClick(null, v, position, holder.videoButton.getId());
                }

            }
        });

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareClickListener != null) {
                    shareClickListener.onItemClick(null, v, position, holder.shareButton.getId());
                }

            }
        });

        holder.settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settingClickListener != null) {
                    settingClickListener.onItemClick(null, v, position, holder.settingButton.getId());
                }

            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteClickListener != null) {
                    deleteClickListener.onItemClick(null, v, position, holder.deleteButton.getId());
                }

            }
        });


    }//调用onCreateViewHolder(ViewGroup, int)来创建的View传递过来

    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public DeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);

        return new DeviceViewHolder(view);
    }

    /**
     * Caches the card's title, cover, five button views and root layout, found once per inflated
     * layout.
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView coverView;
        public ImageView alarmButton;
        public ImageView videoButton;
        public ImageView shareButton;
        public ImageView settingButton;
        public ImageView deleteButton;
        public RelativeLayout itemLayout;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_title);
            coverView = itemView.findViewById(R.id.im_item_cover);
            alarmButton = itemView.findViewById(R.id.im_fast_alarm);
            videoButton = itemView.findViewById(R.id.im_fast_video);
            shareButton = itemView.findViewById(R.id.im_fast_share);
            settingButton = itemView.findViewById(R.id.im_fast_setting);
            deleteButton = itemView.findViewById(R.id.im_fast_del);
            itemLayout = itemView.findViewById(R.id.rl_item);
        }
    }
    /**
     * Each listener below is called with a null AdapterView, the tapped view, the bound position
     * and the tapped view's id.
     */
    public AdapterView.OnItemClickListener alarmClickListener;

    public void setAlarmClickListener(AdapterView.OnItemClickListener alarmClickListener) {
        this.alarmClickListener = alarmClickListener;
    }

    public AdapterView.OnItemClickListener deleteClickListener;

    public void setDeleteClickListener(AdapterView.OnItemClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    public AdapterView.OnItemClickListener settingClickListener;

    public void setSettingClickListener(AdapterView.OnItemClickListener settingClickListener) {
        this.settingClickListener = settingClickListener;
    }

    public AdapterView.OnItemClickListener videoClickListener;

    public void setVideoClickListener(AdapterView.OnItemClickListener videoClickListener) {
        this.videoClickListener = videoClickListener;
    }

    public AdapterView.OnItemClickListener shareClickListener;

    public void setShareClickListener(AdapterView.OnItemClickListener shareClickListener) {
        this.shareClickListener = shareClickListener;
    }

    /**
     * Receives taps on the whole card. It is independent of the button listeners.
     */
    public AdapterView.OnItemClickListener itemClickListener;

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
