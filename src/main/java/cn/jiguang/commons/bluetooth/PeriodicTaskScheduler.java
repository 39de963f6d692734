/*
 * Runs a callback on a fixed interval, with a dedicated HandlerThread for timing and the main
 * looper for delivery. start and stop only post a message. dispatchMessage, on the main thread,
 * flips running and posts StartTaskRunnable or StopTaskRunnable to the background thread. Each
 * tick runs runTask in the background, which updates counters and hands the callback off as a
 * TaskMessage (or to the pool in async mode). It then re-posts itself after intervalMillis.
 */
package cn.jiguang.commons.bluetooth;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class PeriodicTaskScheduler {

    /**
     * 设置回调接口
     * 
     * @param callback 任务回调
     */
    public final void setCallback(DataCollectionCallback callback) {
        // Read later on the background, main and pool threads. If it is still null when
        // StartTaskRunnable runs, no started notification is sent.
        this.callback = callback;
    }
    /**
     * 启动周期性任务
     */
    public final void start() {
        // Only the false-to-true transition sends MSG_START_TASK, so two quick start calls queue a
        // single message.
        if (startRequested.compareAndSet(false, true)) {
            mainHandler.sendEmptyMessage(MSG_START_TASK);
        }
    }

    /**
     * 停止周期性任务
     */
    public final void stop() {
        // Mirrors start: only a true-to-false transition sends MSG_STOP_TASK, so calling stop
        // before start, or calling it twice, does nothing.
        if (startRequested.compareAndSet(true, false)) {
            mainHandler.sendEmptyMessage(MSG_STOP_TASK);
        }
    }

    /**
     * 运行任务（在后台线程执行）
     */
    public static void runTask(PeriodicTaskScheduler scheduler) {
        // If stop has already cleared running, this returns before the try/finally, so nothing is
        // rescheduled and the tick chain ends.
        if (!scheduler.running.get()) {
            Logger.logInfo("PeriodicTaskScheduler", "task scheduler not running, skipping task");
            return;
        }

        // 检查背景线程状态
        if (!scheduler.backgroundThread.isAlive()) {
            // A dead HandlerThread counts as an error and also returns before finally, so no
            // further tick is scheduled.
            Logger.logError("PeriodicTaskScheduler", "background thread is not alive: " 
                    + scheduler.backgroundThread.getState());
            scheduler.errorCount.incrementAndGet();
            return;
        }

        // The callback itself runs elsewhere in both modes. executionTime therefore measures the
        // hand-off, not onTask.
        long startTime = System.currentTimeMillis();
        try {
            long triggerTime = System.currentTimeMillis();
            scheduler.taskCount.incrementAndGet();
            scheduler.lastTriggerTime.set(triggerTime);

            Logger.logInfo("PeriodicTaskScheduler", "task triggered at: " 
                    + triggerTime + ", task count: " + scheduler.taskCount.get());

            // 调用回调（如果有的话）
            if (scheduler.callback != null) {
                if (scheduler.asyncMode) {
                    // 异步模式：使用线程池异步处理任务
                    scheduler.asyncTaskCallback.setTriggerTime(triggerTime);
                    // The single reused AsyncTaskRunnable is stamped with this trigger time before
                    // being submitted to the pool.
                    scheduler.executor.execute(scheduler.asyncTaskCallback);
                } else {
                    // 同步模式：发送到主线程执行
                    Logger.logInfo("PeriodicTaskScheduler", "sending task callback to main thread");
                    // A task-type TaskMessage reaches dispatchMessage on the main looper, which
                    // turns it into onTask.
                    scheduler.mainHandler.obtainMessage(MSG_RUN_TASK,
                            new TaskMessage("task", triggerTime)).sendToTarget();
                }
            } else {
                Logger.logInfo("PeriodicTaskScheduler", "no task callback set");
            }

        } catch (Throwable e) {
            // A failure while dispatching is counted and reported through onError, by the same
            // route a tick would take in the current mode.
            Logger.logErrorException("PeriodicTaskScheduler", "err in task handling", e);
            scheduler.errorCount.incrementAndGet();

            // 通知错误回调（如果设置了）
            if (scheduler.callback != null) {
                String errorMessage = "Task error: " + e.getMessage();
                if (scheduler.asyncMode) {
                    // 异步模式：使用异步线程池发送错误通知
                    scheduler.asyncErrorCallback.setErrorMessage(errorMessage);
                    scheduler.executor.execute(scheduler.asyncErrorCallback);
                } else {
                    // 同步模式：发送到主线程执行
                    scheduler.mainHandler.obtainMessage(MSG_RUN_TASK,
                            new TaskMessage("error", errorMessage)).sendToTarget();
                }
            }
        } finally {
            // Because finally always reschedules, an exception in one tick does not stop later
            // ones. For example, a 5 ms run logs 5ms and adds 5 to totalExecutionTime.
            long executionTime = System.currentTimeMillis() - startTime;

            scheduler.totalExecutionTime.addAndGet(executionTime);

            Logger.logInfo("PeriodicTaskScheduler", "task execution completed in " + executionTime + "ms");

            // 调度下一次任务
            scheduler.scheduleNext();
        }
    }

    /**
     * 安排下一个任务  
     */
    private void scheduleNext() {
        // Both checks matter: running goes false on stop, and a dead looper would drop the post.
        // The delay counts from the end of this run, so with 30000 ms and a 5 ms run, ticks are
        // about 30005 ms apart.
        if (running.get() && backgroundThread.isAlive()) {
            Logger.logInfo("PeriodicTaskScheduler", "scheduling next task in " + intervalMillis + "ms");
            backgroundHandler.postDelayed(scheduledTask, intervalMillis);
        } else {
            Logger.logInfo("PeriodicTaskScheduler", "task scheduler not running or background thread dead, skipping next task");
        }
    }

    /**
     * 分发主线程消息：统一处理启动、停止与回调
     */
    public static void dispatchMessage(PeriodicTaskScheduler scheduler, Message msg) {
        // Every message is handled on the main looper, so changes to running are serialised here.
        // The outer catch keeps any failure from escaping into the looper.
        try {
            switch (msg.what) {
                case MSG_START_TASK:
                    // A duplicate start message returns early rather than posting a second
                    // startTask, which would create a parallel tick chain.
                    if (!scheduler.running.compareAndSet(false, true)) {
                        return;
                    }
                    Logger.logInfo("PeriodicTaskScheduler", "task scheduler started with interval: " + 
                            scheduler.intervalMillis + "ms");
                    scheduler.backgroundHandler.post(scheduler.startTask);
                    break;
                case MSG_STOP_TASK:
                    // Clearing running here makes any already-posted tick return early in runTask.
                    // stopTask then clears the background queue.
                    if (!scheduler.running.compareAndSet(true, false)) {
                        return;
                    }
                    Logger.logInfo("PeriodicTaskScheduler", "task scheduler stopped");
                    scheduler.backgroundHandler.post(scheduler.stopTask);
                    break;
                case MSG_RUN_TASK:
                    // Callback events are dropped silently when no callback is set or the message
                    // carries no TaskMessage.
                    if (scheduler.callback == null) {
                        return;
                    }
                    TaskMessage taskMsg = (TaskMessage) msg.obj;
                    if (taskMsg == null) {
                        return;
                    }
                    try {
                        // Unknown type strings are ignored. A callback exception is counted in
                        // errorCount but does not stop the scheduler.
                        switch (taskMsg.type) {
                            case "task":
                                scheduler.callback.onTask();
                                break;
                            case "error":
                                scheduler.callback.onError(taskMsg.errorMessage);
                                break;
                            case "started":
                                scheduler.callback.onStarted();
                                break;
                            case "stopped":
                                scheduler.callback.onStopped();
                                break;
                            default:
                                break;
                        }
                    } catch (Throwable e) {
                        Logger.logErrorException("PeriodicTaskScheduler", "err in main thread cb: " + e.getMessage(), e);
                        scheduler.errorCount.incrementAndGet();
                    }
                    break;
                default:
                    break;
            }
        } catch (Throwable e) {
            Logger.logErrorException("PeriodicTaskScheduler", "err handling main thread msg: " + e.getMessage(), e);
        }
    }

    /**
     * These static accessors let the helper Runnables in this package reach private state.
     */
    public static TaskCallback getCallback(PeriodicTaskScheduler scheduler) {
        return scheduler.callback;
    }

    public static boolean isAsyncMode(PeriodicTaskScheduler scheduler) {
        return scheduler.asyncMode;
    }

    public static Runnable getNotifyStarted(PeriodicTaskScheduler scheduler) {
        return scheduler.notifyStarted;
    }

    public static ThreadPoolManager getExecutor(PeriodicTaskScheduler scheduler) {
        return scheduler.executor;
    }

    public static Handler getMainHandler(PeriodicTaskScheduler scheduler) {
        return scheduler.mainHandler;
    }

    public static AtomicBoolean getRunning(PeriodicTaskScheduler scheduler) {
        return scheduler.running;
    }

    public static Runnable getNotifyStopped(PeriodicTaskScheduler scheduler) {
        return scheduler.notifyStopped;
    }

    public static Handler getBackgroundHandler(PeriodicTaskScheduler scheduler) {
        return scheduler.backgroundHandler;
    }

    public static AtomicLong getErrorCount(PeriodicTaskScheduler scheduler) {
        return scheduler.errorCount;
    }

    static final int MSG_START_TASK = 2;
    static final int MSG_STOP_TASK = 3;
    static final int MSG_RUN_TASK = 4;
    /**
     * Volatile because setCallback writes it on the caller's thread while other threads read it.
     */
    private volatile TaskCallback callback;
    private volatile long intervalMillis;
    private volatile boolean asyncMode;
    /**
     * running is the state the main thread has actually applied. startRequested is the caller's
     * intent and can run ahead of it while a message is in flight.
     */
    private final AtomicBoolean running;
    private final AtomicBoolean startRequested;
    private final Handler mainHandler;
    /**
     * Started in the constructor and reused across restarts. stop only empties its handler queue.
     */
    private final HandlerThread backgroundThread;
    private final Handler backgroundHandler;

    // 使用项目统一的线程池管理器
    private final ThreadPoolManager executor;

    private final AtomicLong taskCount;
    private final AtomicLong lastTriggerTime;
    private final AtomicLong totalExecutionTime;
    private final AtomicLong errorCount;

    /**
     * These Runnables are created once, so every tick posts the same TaskTrigger instance.
     */
    private final Runnable scheduledTask = new TaskTrigger(this);
    private final Runnable startTask = new StartTaskRunnable(this);
    private final Runnable stopTask = new StopTaskRunnable(this);

    // 回调任务
    private final Runnable notifyStarted = new NotifyStartedRunnable(this);
    private final Runnable notifyStopped = new NotifyStoppedRunnable(this);
    private final AsyncTaskRunnable asyncTaskCallback = new AsyncTaskRunnable(this);
    private final AsyncErrorRunnable asyncErrorCallback = new AsyncErrorRunnable(this);

    public PeriodicTaskScheduler() {
        this(30000L, false);
    }
    /**
     * Each instance starts its own background thread during construction. Looper.getMainLooper
     * requires the Android runtime.
     */
    public PeriodicTaskScheduler(long intervalMillis, boolean asyncMode) {
        this.taskCount = new AtomicLong(0);
        this.lastTriggerTime = new AtomicLong(0);
        this.totalExecutionTime = new AtomicLong(0);
        this.errorCount = new AtomicLong(0);

        // 参数验证
        if (intervalMillis < 30000L) {
            // Out-of-range values are clamped rather than rejected: 1000 becomes 30000 and 600000
            // becomes 300000.
            Logger.logWarn("PeriodicTaskScheduler", "task interval too small, using minimum: 30000");
            intervalMillis = 30000L;
        } else if (intervalMillis > 300000L) {
            Logger.logWarn("PeriodicTaskScheduler", "task interval too large, using maximum: 300000");
            intervalMillis = 300000L;
        }

        this.intervalMillis = intervalMillis;
        this.asyncMode = asyncMode;
        this.running = new AtomicBoolean(false);
        this.startRequested = new AtomicBoolean(false);
        this.mainHandler = new MainThreadHandler(this, Looper.getMainLooper());
        this.backgroundThread = new HandlerThread("jg_c_hrt");
        this.backgroundThread.setPriority(Thread.NORM_PRIORITY);
        this.backgroundThread.start();
        // getLooper waits until the started thread has prepared its looper, which is why start()
        // must come first.
        this.backgroundHandler = new Handler(backgroundThread.getLooper());
        this.executor = ThreadPoolManager.getInstance();

        Logger.logInfo("PeriodicTaskScheduler", "periodic task scheduler initialized with interval: " + 
                this.intervalMillis + "ms");
    }


}
