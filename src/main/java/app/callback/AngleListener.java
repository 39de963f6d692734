/*
 * Callback contract that reports one integer angle value to its implementer.
 */
package app.callback;

public interface AngleListener {
    void onAngle(int angle);
}
