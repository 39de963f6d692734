/*
 * Callback contract that hands a single integer index to its implementer.
 */
package app.callback;

public interface IndexListener {
    void onIndex(int index);
}
