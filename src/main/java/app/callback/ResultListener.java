/*
 * Callback contract that delivers a single integer result to its implementer.
 */
package app.callback;

public interface ResultListener {
    void onResult(int result);
}
