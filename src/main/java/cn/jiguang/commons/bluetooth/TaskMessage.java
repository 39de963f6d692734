/*
 * Payload for MSG_RUN_TASK. type selects the callback to call, errorMessage is filled only for
 * error, and timestamp only for task.
 */
package cn.jiguang.commons.bluetooth;

/**
 * 任务消息实体
 */
final class TaskMessage {
    final String type;
    final long timestamp;
    final String errorMessage;

    /**
     * Used for started and stopped, which carry no data.
     */
    public TaskMessage(String type) {
        this.type = type;
        this.timestamp = 0;
        this.errorMessage = null;
    }

    public TaskMessage(String type, long timestamp) {
        this.type = type;
        this.timestamp = timestamp;
        this.errorMessage = null;
    }

    public TaskMessage(String type, String errorMessage) {
        this.type = type;
        this.timestamp = 0;
        this.errorMessage = errorMessage;
    }
}
