/*
 * Base Handler that keeps its target weakly and passes each message to onMessage together with the
 * target. Messages that arrive after the target has been collected are dropped.
 */
package app.util;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.lang.reflect.Modifier;

/**
 * Handler holding its target weakly, to avoid memory leaks
 *
 */


public abstract class WeakReferenceHandler<T> extends Handler {

    public WeakReference<T> target;

    public WeakReferenceHandler(T target) {
        this.target = new WeakReference<>(target);
        assertNotInnerClass();
    }

    /**
     * Runs from the constructor, so creating an inner or anonymous subclass fails at once with
     * RuntimeException, because such a class is non-static and has '$' in its name.
     */
    public final void assertNotInnerClass() {
        Class<?> cls = getClass();
        if (!Modifier.isStatic(cls.getModifiers())) {
            if (cls.getName().indexOf('$') > 0) {
                throw (new RuntimeException("handler not static"));
            }
        }
    }

    public abstract void onMessage(T t, Message msg);

    @Override
    public final void dispatchMessage(Message msg) {
        super.dispatchMessage(msg);
    }

    @Override
    public final void handleMessage(Message msg) {
        T t = target.get();
        if (t != null){
            onMessage(t, msg);
        }
    }
}
