/*
 * Callback contract that delivers a single integer time value to its implementer.
 */
package app.callback;

public interface TimeListener {
    void onTime(int time);
}
