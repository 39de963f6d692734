/*
 * Callback contract that hands a single integer mode to its implementer.
 */
package app.callback;

public interface ModeListener {
    void onMode(int mode);
}
