/*
 * Callback contract that delivers one byte array along with five unnamed integer parameters.
 */
package app.callback;

public interface FrameDataListener {
    void onFrame(int param1, int param2, int param3, int param4, int param5, byte[] bytes);
}
