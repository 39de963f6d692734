/*
 * Callback contract that reports a width and height as two integers.
 */
package app.callback;

public interface SizeListener {
    void onSize(int width, int height);
}
