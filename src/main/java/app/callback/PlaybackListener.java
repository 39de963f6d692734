/*
 * Callback contract that receives data bytes, a size, integer states and end indices.
 */
package app.callback;

public interface PlaybackListener {
    void onData(byte[] bytes);
    void onSize(int width, int height);
    void onState(int state);
    void onEnd(int index);
}
