/*
 * Callback contract that reports one integer status value to its implementer.
 */
package app.callback;

public interface StatusListener {
    void onStatus(int status);
}
