/*
 * Callback contract that hands one integer count to its implementer.
 */
package app.callback;

public interface CountListener {
    void onCount(int count);
}
