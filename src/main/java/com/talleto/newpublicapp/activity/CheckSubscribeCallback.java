/*
 * Handles the subscription-status reply: for code 200 it sets the activity's subscribed flag from
 * the result, logs other codes, then posts SwitchStateUpdater for any non-null reply; failures do
 * nothing.
 */
package com.talleto.newpublicapp.activity;

import android.util.Log;

import http.HttpCallback;
import com.talleto.newpublicapp.been.BaseVo;

public class CheckSubscribeCallback implements HttpCallback {
    final int motionStatus;
    final CameraAlarmSettingActivity activity;

    CheckSubscribeCallback(CameraAlarmSettingActivity activity, int motionStatus) {
        this.activity = activity;
        this.motionStatus = motionStatus;
    }

    @Override
    public void onSuccess(String url, Object object) {
        if (object == null) {
            return;
        }
        BaseVo baseVo = (BaseVo) object;
        if (200 == baseVo.getCode()) {
            // The result is read as a double, so 1.0 counts as subscribed and 0.0 does not.
            double result = (double) baseVo.getResult();
            CameraAlarmSettingActivity.setSubscribed(activity, result > 0);
        } else {
            Log.d("检查订阅--->", baseVo.getMessage());
        }
        activity.runOnUiThread(new SwitchStateUpdater(this));
    }

    @Override
    public void onFailure(String url, Exception e) {

    }
}
