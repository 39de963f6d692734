/*
 * Runs TopicManager's heartbeat handling when a configuration result arrives. An AtomicBoolean
 * shared with whoever created this callback ensures only the first callback on that flag triggers
 * it.
 */
package cn.jiguang.commons.bluetooth;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 配置完成回调
 */
final class ConfigReadyCallback implements ConfigCallback {

    public ConfigReadyCallback(DataCollectionScheduler scheduler, AtomicBoolean executed) {
        this.scheduler = scheduler;
        this.executed = executed;
    }

    @Override
    public final void onConfig(Object result) {
        ConfigSnapshot configSnapshot = (ConfigSnapshot) result;

        // 确保只执行一次
        if (!executed.compareAndSet(false, true)) {
            // Reached when the shared flag is already true. Nothing runs, and the flag is never
            // reset here, so a fresh AtomicBoolean is needed for each heartbeat.
            Logger.logInfo("DataCollectionScheduler", "ignore repeated config callback for current heartbeat");
            return;
        }

        Logger.logInfo("DataCollectionScheduler", "config ready, executing data collection");
        // Any throwable from heartbeat handling is caught and logged, so it never propagates back
        // to whoever delivered the config result.
        try {
            TopicManager.getInstance().handleHeartbeat();
        } catch (Throwable e) {
            Logger.logErrorException("DataCollectionScheduler", "error executing topic after config completion:"
                    + e.getMessage(), e);
        }
    }
    final DataCollectionScheduler scheduler;
    final AtomicBoolean executed;
}
