/*
 * Binds a list of UserMessage records to alarm rows in a RecyclerView: each row shows the device
 * name, a formatted creation time, a photo loaded by Glide, and a check area whose visibility and
 * icon come from two flags on the record. Row taps, row long presses and check-area taps go to
 * caller-set AdapterView listeners along with the bound position, so the caller decides what each
 * touch does. The adapter keeps the caller's list object itself rather than a copy, so the caller
 * edits that list and then notifies the adapter.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.UserMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AlarmListAdapter extends RecyclerView.Adapter<AlarmListAdapter.AlarmViewHolder> {
    /**
     * The caller's own list. getItemCount and every bind read it directly, so its size and
     * contents must match what the RecyclerView was last told.
     */
    public List<UserMessage> alarms;
    public Context context;

    public AlarmListAdapter(Context context, List<UserMessage> alarms) {
        this.context = context;
        this.alarms = alarms;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onBindViewHolder(final AlarmViewHolder holder, @SuppressLint("RecyclerView") int position) {
        holder.titleView.setText(alarms.get(position).getDeviceName());
        // The creation date is a string of seconds. formatTimestamp turns it into local date-time
        // text, or into an empty string when the value is absent.
        holder.timeView.setText(formatTimestamp(alarms.get(position).getCreateDate(), "yyyy.MM.dd HH:mm:ss"));

        // Each bind shows the loading mipmap until the record's URL has loaded. Glide's into()
        // replaces any earlier request on this recycled ImageView, so an old row's photo does not
        // land here.
        Glide.with(context).setDefaultRequestOptions(new RequestOptions()
                .placeholder(R.mipmap.ic_loading))
                .load(alarms.get(position).getUrl())
                .into(holder.photoView);

        // Holders are recycled, so both branches must set visibility. Otherwise the check area
        // could stay visible from an earlier row.
        if (alarms.get(position).isCheckOpen()) {
            holder.checkLayout.setVisibility(View.VISIBLE);

        } else {
            holder.checkLayout.setVisibility(View.GONE);
        }
        // The icon is also set on both branches, so a reused holder never keeps another record's
        // checked state.
        if (alarms.get(position).isIscheck()) {
            holder.checkIcon.setBackground(context.getResources().getDrawable(R.mipmap.ic_check));
        } else {
            holder.checkIcon.setBackground(context.getResources().getDrawable(R.mipmap.ic_no_check));
        }

        // The listeners are rebuilt on every bind and capture this bind's position. The id
        // argument carries the row layout's id, so one listener object can tell a row tap from a
        // check tap.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (photoClickListener != null) {
                    photoClickListener.onItemClick(null, v, position, holder.itemLayout.getId());
                }

            }
        });
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        holder.itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                photoLongClickListener.onItemLongClick(null, v, position, v.getId());
                return true;
            }
        });
        // Check-area taps report the check icon's id, not the tapped layout's id.
        holder.checkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkClickListener != null) {
                    checkClickListener.onItemClick(null, v, position, holder.checkIcon.getId());
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return alarms.size();
    }

    @Override
    public AlarmViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alarm_rlc, parent, false);

        return new AlarmViewHolder(view);
    }

    /**
     * Looks up the row's views once per inflated layout, so binds only set their contents.
     */
    public static class AlarmViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public ImageView checkIcon;
        public RelativeLayout checkLayout;
        public ImageView photoView;
        public RelativeLayout itemLayout;

        public AlarmViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            checkIcon = itemView.findViewById(R.id.im_check);
            checkLayout = itemView.findViewById(R.id.ly_im_check);
            photoView = itemView.findViewById(R.id.im_alarm_photo);
            itemLayout = itemView.findViewById(R.id.ly_item_device);
        }

    }

    /**
     * Receives taps on the check area. While it is null, those taps do nothing.
     */
    public AdapterView.OnItemClickListener checkClickListener;

    public void setCheckClickListener(AdapterView.OnItemClickListener checkClickListener) {
        this.checkClickListener = checkClickListener;
    }

    public AdapterView.OnItemClickListener photoClickListener;

    public void setPhotoClickListener(AdapterView.OnItemClickListener photoClickListener) {
        this.photoClickListener = photoClickListener;
    }

    public AdapterView.OnItemLongClickListener photoLongClickListener;

    public void setPhotoLongClickListener(AdapterView.OnItemLongClickListener photoLongClickListener) {
        this.photoLongClickListener = photoLongClickListener;
    }

    /**
     * Appends three zeros to turn a seconds string into milliseconds, then formats it with the
     * given pattern. A null or empty pattern falls back to yyyy-MM-dd HH:mm:ss. A null or empty
     * timestamp, or the literal text null, yields an empty string. Example: 5 becomes 5000 ms.
     * Non-numeric text makes Long.valueOf throw NumberFormatException.
     */
    public static String formatTimestamp(String timestamp, String format) {
        if (timestamp != null && !timestamp.isEmpty() && !timestamp.equals("null")) {
            String timestampToDateFormat = format;
            if (format == null || format.isEmpty()) {
                timestampToDateFormat = "yyyy-MM-dd HH:mm:ss";
            }
            // This constructor uses the default locale and time zone, so the same timestamp can
            // print differently on different devices.
            SimpleDateFormat sdf = new SimpleDateFormat(timestampToDateFormat);
            // 秒级时间戳补成毫秒
            Date date = new Date(Long.valueOf(timestamp + "000"));
            return sdf.format(date);
        } else {
            return "";
        }
    }

}
