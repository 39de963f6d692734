/*
 * Callback contract that delivers a single integer channel number to its implementer.
 */
package app.callback;

public interface ChannelListener {
    void onChannel(int channel);
}
