/*
 * Holds items through weak references in a concurrent queue and visits those still reachable.
 */
package app.util;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public class WeakListenerList<T> {

    public interface Callback<T> {
        void accept(T item);
    }

    public ReferenceQueue<T> refQueue = new ReferenceQueue<T>();
    public ConcurrentLinkedQueue<WeakReference<T>> refs =
            new ConcurrentLinkedQueue<WeakReference<T>>();

    /**
     * Runs the callback on each live item in insertion order and drops entries whose referent has
     * been collected. Synchronizing on the list keeps two passes from removing entries at the same
     * time.
     */
    public void forEachAlive(Callback<T> cb) {
        synchronized (this) {
            Iterator<WeakReference<T>> iter = refs.iterator();
            while (iter.hasNext()) {
                T value = iter.next().get();
                if (value == null) {
                    iter.remove();
                } else {
                    cb.accept(value);
                }
            }
        }
    }
}
