/*
 * Callback contract that reports one integer volume value to its implementer.
 */
package app.callback;

public interface VolumeListener {
    void onVolume(int volume);
}
