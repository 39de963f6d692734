/*
 * Callback contract that delivers a single integer number to its implementer.
 */
package app.callback;

public interface NumberListener {
    void onNumber(int number);
}
