package com.talleto.newpublicapp.activity;

import app.callback.TimeListener;

public class PlayResultCallback implements TimeListener {
    public final VideoPlayActivity activity;
    public final byte value;

    public PlayResultCallback(VideoPlayActivity activity, byte value) {
        this.activity = activity;
        this.value = value;
    }

    @Override
    public void onTime(int i) {
        if (i == 0) {
            this.activity.runOnUiThread(new RunOnUiTask(this));
        }
    }
}
