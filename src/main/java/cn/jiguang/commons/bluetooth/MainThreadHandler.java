/*
 * Binds a scheduler to the main looper. Every message sent through mainHandler is routed to
 * dispatchMessage, so start, stop and callback delivery all run on the main thread.
 */
package cn.jiguang.commons.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class MainThreadHandler extends Handler {

    public MainThreadHandler(PeriodicTaskScheduler scheduler, Looper looper) {
        super(looper);
        this.scheduler = scheduler;
    }

    @Override
    public final void handleMessage(Message msg) {
        PeriodicTaskScheduler.dispatchMessage(scheduler, msg);
    }
    final PeriodicTaskScheduler scheduler;
}
