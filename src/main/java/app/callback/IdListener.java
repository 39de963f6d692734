/*
 * Callback contract that hands one integer id to its implementer.
 */
package app.callback;

public interface IdListener {
    void onId(int id);
}
