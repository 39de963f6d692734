/*
 * Callback contract that reports a current value alongside its minimum and maximum.
 */
package app.callback;

public interface RangeListener {
    void onRange(int min, int max, int value);
}
