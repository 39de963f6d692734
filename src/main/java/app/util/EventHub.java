/*
 * Provides one process-wide hub that passes a sender and an event name to every registered
 * listener that is still reachable. Listeners are held weakly.
 */
package app.util;

public class EventHub {

    public interface Listener {
        void onEvent(Object sender, String eventName);
    }

    public static volatile EventHub instance = null;

    /**
     * Double-checked locking on the volatile field creates the instance once, even when several
     * threads ask at the same time.
     */
    public static EventHub getInstance() {
        if (instance == null) {
            synchronized (EventHub.class) {
                if (instance == null) {
                    instance = new EventHub();
                }
            }
        }
        return instance;
    }

    public WeakListenerList<Listener> listeners = new WeakListenerList<>();

    /**
     * Listeners are called synchronously on the calling thread, in queue order.
     */
    public void dispatch(final Object source, final String event) {
        listeners.forEachAlive(new WeakListenerList.Callback<Listener>() {
            @Override
            public void accept(Listener item) {
                if (item != null) {
                    item.onEvent(source, event);
                }
            }
        });
    }
}
