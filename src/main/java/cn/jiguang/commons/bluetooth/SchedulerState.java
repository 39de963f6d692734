/*
 * The three lifecycle states a scheduler can report: stopped, running or failed.
 */
package cn.jiguang.commons.bluetooth;

public enum SchedulerState {
    STOPPED,
    RUNNING,
    ERROR
}
