/*
 * Runs tasks on the main thread after a delay, keyed by string id. pendingTasks holds the latest
 * CancellableTask for each id. Scheduling under an id that is already pending cancels and unposts
 * the old task first. Each task removes its own entry when it runs, so isScheduled reports only
 * tasks that are still waiting.
 */
package cn.jiguang.commons.bluetooth;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class TaskScheduler {
    private static final AtomicInteger idCounter = new AtomicInteger(0);
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final ConcurrentHashMap<String, CancellableTask> pendingTasks = new ConcurrentHashMap<>(32);

    private TaskScheduler() {
    }

    public static TaskScheduler getInstance() {
        return TaskSchedulerHolder.getInstance();
    }

    // Schedules the task on the main thread, replacing any pending task with the same id.
    public static void scheduleTask(String id, Task task, long delayMs) {
        // A null id or a negative delay is ignored without notice. An empty id is accepted here,
        // but isScheduled always reports false for it.
        if (id != null && delayMs >= 0) {
            CancellableTask prev = pendingTasks.get(id);
            if (prev != null) {
                // Setting the cancel flag turns the old task into a no-op even if it still reaches
                // the handler. removeCallbacks drops it from the queue if it has not run yet.
                prev.cancel();
                mainHandler.removeCallbacks(prev);
            }
            CancellableTask current = new CancellableTask(task, id);
            pendingTasks.put(id, current);
            mainHandler.postDelayed(current, delayMs);
        }
    }

    public static boolean isScheduled(String id) {
        return !TextUtils.isEmpty(id) && pendingTasks.containsKey(id);
    }

    /**
     * The map is exposed so that CancellableTask can remove its own entry after running.
     */
    public static ConcurrentHashMap getPendingTasks() {
        return pendingTasks;
    }

    public TaskScheduler(byte b) {
        this();
    }
}
