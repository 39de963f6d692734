/*
 * Callback contract that receives separate luma and chroma arrays with dimensions, or raw bytes.
 */
package app.callback;

public interface FrameCallback {
    void onFrame(byte[] luma, byte[] chroma, int width, int height);
    void onData(byte[] data);
}
