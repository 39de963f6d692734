/*
 * Callback contract that delivers one integer progress value to its implementer.
 */
package app.callback;

public interface ProgressListener {
    void onProgress(int progress);
}
