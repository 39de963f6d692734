/*
 * Callback contract that reports one integer level value to its implementer.
 */
package app.callback;

public interface LevelListener {
    void onLevel(int level);
}
