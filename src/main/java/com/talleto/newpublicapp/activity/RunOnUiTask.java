package com.talleto.newpublicapp.activity;

public class RunOnUiTask implements Runnable {
    public final PlayResultCallback callback;

    public RunOnUiTask(PlayResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        PlayResultCallback playResultCallback = this.callback;
        playResultCallback.activity.updateResolutionUi(playResultCallback.quality);
    }
}
