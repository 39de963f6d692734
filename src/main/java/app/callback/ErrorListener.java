/*
 * Callback contract that reports a single integer error code to its implementer.
 */
package app.callback;

public interface ErrorListener {
    void onError(int errCode);
}
