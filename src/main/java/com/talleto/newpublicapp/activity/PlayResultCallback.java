/*
 * Receives a timing result and, only when it is zero, passes the stored quality to the activity's
 * updateResolutionUi on the UI thread through RunOnUiTask.
 */
package com.talleto.newpublicapp.activity;

import app.callback.TimeListener;

public class PlayResultCallback implements TimeListener {
    public final VideoPlayActivity activity;
    public final byte quality;

    public PlayResultCallback(VideoPlayActivity activity, byte quality) {
        this.activity = activity;
        this.quality = quality;
    }

    @Override
    public void onTime(int result) {
        if (result == 0) {
            this.activity.runOnUiThread(new RunOnUiTask(this));
        }
    }
}
