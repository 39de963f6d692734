/*
 * Callback contract that delivers a rectangle as x, y, width and height.
 */
package app.callback;

public interface RectListener {
    void onRect(int x, int y, int width, int height);
}
