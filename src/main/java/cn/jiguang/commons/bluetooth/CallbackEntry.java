package cn.jiguang.commons.bluetooth;

/**
 * Callback entry with immediate flag for queue.
 */
final class CallbackEntry {

    final LocationCallback callback;
    final boolean immediate;

    public CallbackEntry(LocationCallback callback, boolean immediate) {
        this.callback = callback;
        this.immediate = immediate;
    }
}
