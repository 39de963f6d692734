/*
 * Runnable posted to the UI thread that applies the callback's stored quality through the
 * activity's updateResolutionUi.
 */
package com.talleto.newpublicapp.activity;

public class RunOnUiTask implements Runnable {
    public final PlayResultCallback callback;

    public RunOnUiTask(PlayResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.updateResolutionUi(callback.quality);
    }
}
