/*
 * Callback contract that passes a single integer selection to its implementer.
 */
package app.callback;

public interface SelectionListener {
    void onSelect(int selection);
}
