package cn.jiguang.commons.bluetooth;

/**
 * 任务状态回调接口
 * 
 */
public interface TaskCallback {

    /**
     * 周期性任务执行时调用
     * 注意：此回调在主线程中执行，请避免执行耗时操作
     */
    void onTask();

    /**
     * 任务执行出错时调用
     * 
     * @param error 错误信息
     */
    void onError(String error);

    /**
     * 任务启动时调用
     */
    void onStarted();

    /**
     * 任务停止时调用
     */
    void onStopped();
}
