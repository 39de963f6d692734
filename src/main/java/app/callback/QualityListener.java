/*
 * Callback contract that reports one integer quality value to its implementer.
 */
package app.callback;

public interface QualityListener {
    void onQuality(int quality);
}
