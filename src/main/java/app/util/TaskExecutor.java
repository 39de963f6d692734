/*
 * Lazily creates one shared cached thread pool; the synchronized getter makes concurrent first
 * calls build only one pool.
 */
package app.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    public volatile static ExecutorService executor;

    public static synchronized ExecutorService getExecutor() {
        if(executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }
}
