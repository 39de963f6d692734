/*
 * Lets the user pick a start and end date-time for a remote video query and returns them in a
 * DeviceDetailVo. Views are bound first. Then the incoming DeviceDetailVo, or a new one stamped
 * with the current time, seeds the text and millisecond fields. Each picker writes its choice into
 * the text field, the millisecond field and the shared deviceDetail. The Query button returns
 * deviceDetail as an OK result only when the start is strictly before the end.
 */
package com.talleto.newpublicapp.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import callback.DateSetCallback;
import app.util.ToastUtil;
import picker.DateTimePickerDialog;

import com.talleto.newpublicapp.R;
import com.talleto.newpublicapp.been.DeviceDetailVo;
import com.talleto.newpublicapp.view.BorderRelativeLayout;
import com.talleto.newpublicapp.view.CustomTimerPickerDialog.date.Type;

import org.apache.commons.lang3.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
* @Description:    视频查询界面
*/
public class RemoteVideoQueryActivity extends BaseActivity{

    public LinearLayout timeLayout;
    public TextView startTimeView,endTimeView,queryButton;
    public BorderRelativeLayout startTimeLayout;
    public BorderRelativeLayout endTimeLayout;
    /**
     * Second precision: picker millis are formatted through this pattern, so the text drops
     * milliseconds while startMillis and endMillis keep them.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    public String startTimeText,endTimeText;
    /**
     * Millisecond bounds compared by the Query button. They stay 0 until set from the incoming
     * extra or by a picker.
     */
    public long startMillis,endMillis;
    /**
     * Shared result object: both picker callbacks write into it, and Query returns it.
     */
    public DeviceDetailVo deviceDetail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_video_query);
        // initViews must run first, because loadIntentData writes into startTimeView and
        // endTimeView.
        initViews();
        loadIntentData();
    }

    public void loadIntentData(){
        Intent intent = getIntent();
        deviceDetail = (DeviceDetailVo) intent.getSerializableExtra("EXTRA_DATA");
        if (deviceDetail != null) {
            startTimeText = deviceDetail.getStartTime();
            endTimeText = deviceDetail.getEndTime();
            startTimeView.setText(deviceDetail.getStartTime());
            endTimeView.setText(deviceDetail.getEndTime());
            // A missing or unparseable time becomes 0 through parseMillis.
            startMillis = parseMillis(deviceDetail.getStartTime(), dateFormat);
            endMillis = parseMillis(deviceDetail.getEndTime(), dateFormat);

        } else {

            // Without the extra, both texts start at the current time but the text views are not
            // set, and startMillis and endMillis stay 0. Query therefore shows the comparison
            // toast until a pick makes endMillis larger than startMillis.
            endTimeText = startTimeText = dateFormat.format(new Date());
            deviceDetail = new DeviceDetailVo();
            deviceDetail.setStartTime(startTimeText);
            deviceDetail.setEndTime(endTimeText);

        }
    }

    /**
     * Returns 0 instead of throwing. A null string raises NullPointerException and a malformed one
     * ParseException, and both are caught and printed.
     */
    public static long parseMillis(String timeStr, SimpleDateFormat dateFormat) {
        long value = 0;
        try {
            value = dateFormat.parse(timeStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public void initViews(){
        ((TextView) findView(R.id.tv_title)).setText(R.string.str_customize);
        ImageView mBack = findView(R.id.im_start);
        mBack.setOnClickListener(clickListener);
        timeLayout = findView(R.id.ly_time);
        startTimeView = findView(R.id.tv_startTime);
        endTimeView = findView(R.id.tv_endTime);
        startTimeLayout = findView(R.id.rly_starttime);
        startTimeLayout.setOnClickListener(clickListener);
        endTimeLayout = findView(R.id.rly_endtime);
        endTimeLayout.setOnClickListener(clickListener);
        queryButton = findView(R.id.tv_query);
        queryButton.setOnClickListener(clickListener);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {

                case R.id.im_start:
                    onBackPressed();
                    break;
                case R.id.rly_endtime:
                    try {
                        DateTimePickerDialog.TimePickerBuilder endTimeBuilder = new DateTimePickerDialog.TimePickerBuilder()
                                .setType(Type.ALL)
                                .setThemeColor(getResources().getColor(R.color.color_1e75db))
                                .setTitleText(getResources().getString(R.string.str_video_task_end_time))
                                .setCancelText(getResources().getString(R.string.str_cancel))
                                .setConfirmText(getResources().getString(R.string.str_confirm))
                                .setHourText(getResources().getString(R.string.str_hour1))
                                .setMinuteText(getResources().getString(R.string.str_minute1))
                                .setYearText(getResources().getString(R.string.str_year))
                                .setMonthText(getResources().getString(R.string.str_month))
                                .setDayText(getString(R.string.str_day));
                        // Opens at the current end text, or at 0 when it is empty. Text that does
                        // not match dateFormat throws ParseException, which is caught below, so no
                        // dialog appears.
                        endTimeBuilder.setCurrentMillis(StringUtils.isEmpty(endTimeText) ? 0 : dateFormat.parse(endTimeText).getTime())
                                .setTextSize(18)
                                .setCallback(new DateSetCallback() {
                                    @Override
                                    public void onDateSet(DateTimePickerDialog timePickerView, long millis) {
                                        // Text, deviceDetail and endMillis are updated together so
                                        // that the Query check and the returned object agree.
                                        endTimeText = dateFormat.format(new Date(millis));
                                        deviceDetail.setEndTime(endTimeText);
                                        deviceDetail.setFreeSpace((int) millis);
                                        endTimeView.setText(endTimeText);
                                        endMillis = millis;
                                    }
                                })
                                .build().show(getSupportFragmentManager(), "hour_minute");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }break;
                case R.id.rly_starttime:
                    try {
                        // Unlike the end picker, this builder sets loop to false.
                        DateTimePickerDialog.TimePickerBuilder startTimeBuilder = new DateTimePickerDialog.TimePickerBuilder()
                                .setType(Type.ALL)
                                .setLoop(false)
                                .setThemeColor(getResources().getColor(R.color.color_1e75db))
                                .setTitleText(getResources().getString(R.string.str_video_task_start_time))
                                .setCancelText(getResources().getString(R.string.str_cancel))
                                .setConfirmText(getResources().getString(R.string.str_confirm))
                                .setHourText(getResources().getString(R.string.str_hour1))
                                .setMinuteText(getResources().getString(R.string.str_minute1))
                                .setYearText(getResources().getString(R.string.str_year))
                                .setMonthText(getResources().getString(R.string.str_month))
                                .setDayText(getString(R.string.str_day))
                                .setTextSize(18);
                        // Opens at the current start text, or at 0 when it is empty. A parse
                        // failure skips the dialog entirely.
                        startTimeBuilder.setCurrentMillis(StringUtils.isEmpty(startTimeText) ? 0 : dateFormat.parse(startTimeText).getTime()).setCallback(new DateSetCallback() {
                            @Override
                            public void onDateSet(DateTimePickerDialog timePickerView, long millis) {
                                // Same threefold update as the end picker, keeping startTimeText,
                                // deviceDetail and startMillis consistent.
                                startTimeText = dateFormat.format(new Date(millis));
                                deviceDetail.setStartTime(startTimeText);
                                deviceDetail.setWholeSpace((int) millis);
                                startTimeView.setText(startTimeText);
                                startMillis = millis;
                            }
                        }).build().show(getSupportFragmentManager(), "hour_minute");
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }break;
                case R.id.tv_query:
                    // Strict comparison: equal bounds, for example both 1000, are rejected with a
                    // toast, just like a start after the end.
                    if(startMillis<endMillis){
                        Intent intent = new Intent();
                        // Returned under the same "EXTRA_DATA" key that this screen reads on
                        // launch.
                        intent.putExtra("EXTRA_DATA",deviceDetail);
                        setResult(Activity.RESULT_OK,intent);
                        finish();

                    }else{
                        ToastUtil.showToast(RemoteVideoQueryActivity.this, getString(R.string.time_comparison));
                    }break;

            }
        }
    };
}
