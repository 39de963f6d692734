/*
 * Callback contract that reports a boolean login result with a data string and an error JSON
 * string.
 */
package app.callback;

public interface LoginListener {
    void onLogin(boolean result, String data, String errorJson);
}
