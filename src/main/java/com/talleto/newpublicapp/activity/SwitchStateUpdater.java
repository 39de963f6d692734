/*
 * Runs on the UI thread to show the push reminder dialog if the device is unsubscribed while
 * motion status is above zero, then sets the switch to the subscribed flag.
 */
package com.talleto.newpublicapp.activity;

public class SwitchStateUpdater implements Runnable {
    private final CheckSubscribeCallback callback;

    SwitchStateUpdater(CheckSubscribeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        if (!CameraAlarmSettingActivity.isSubscribed(callback.activity) && callback.motionStatus > 0) {
            CameraAlarmSettingActivity.showPushMessageDialog(callback.activity);
        }
        CameraAlarmSettingActivity.getMessagePushSwitch(callback.activity).setChecked(CameraAlarmSettingActivity.isSubscribed(callback.activity));
    }
}
