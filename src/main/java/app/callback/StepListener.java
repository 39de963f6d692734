/*
 * Callback contract that hands one integer step value to its implementer.
 */
package app.callback;

public interface StepListener {
    void onStep(int step);
}
