/*
 * Callback contract that reports an x, y position as two integers.
 */
package app.callback;

public interface PositionListener {
    void onPosition(int x, int y);
}
