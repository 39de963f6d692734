/*
 * Callback contract that delivers a string paired with an integer in one call.
 */
package app.callback;

public interface StringIntListener {
    void onStringInt(String s, int i);
}
