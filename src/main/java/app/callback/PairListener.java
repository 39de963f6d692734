/*
 * Callback contract that delivers two related integers together in one call.
 */
package app.callback;

public interface PairListener {
    void onPair(int first, int second);
}
