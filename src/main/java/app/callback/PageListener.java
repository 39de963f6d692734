/*
 * Callback contract that delivers a single integer page number to its implementer.
 */
package app.callback;

public interface PageListener {
    void onPage(int page);
}
