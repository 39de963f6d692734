/*
 * Callback contract that delivers a single integer speed value to its implementer.
 */
package app.callback;

public interface SpeedListener {
    void onSpeed(int speed);
}
