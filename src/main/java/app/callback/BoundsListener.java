/*
 * Callback contract that gives bounds as start and end x, y coordinates.
 */
package app.callback;

public interface BoundsListener {
    void onBounds(int startX, int startY, int endX, int endY);
}
