package cn.jiguang.commons.bluetooth;

import java.util.AbstractMap;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public final class MapCompatUtils {

    public static <K, V> int trimMap(ConcurrentHashMap<K, V> map, int maxSize, double ratio) {
        if (map.size() <= 1000) {
            return 0;
        }
        try {
            int size = (int) (map.size() * 0.5d);
            int removed = 0;
            // Calls AbstractMap.keySet() instead of ConcurrentHashMap.keySet()
            Iterator<K> it = ((AbstractMap<K, V>) map).keySet().iterator();
            while (it.hasNext() && removed < size) {
                K next = it.next();
                if (map.remove(next) != null) {
                    removed++;
                }
            }
            CommonLogger.logDebugDetailed("MapCompatUtils", "cleanup " + removed + "/" + map.size());
            return removed;
        } catch (Throwable th) {
            CommonLogger.logWarn("MapCompatUtils", "cleanup err:" + th.getMessage());
            return 0;
        }
    }

    public static <K, V> V getOrCompute(ConcurrentHashMap<K, V> map, K k, Callable<V> callable) {
        V existing = map.get(k);
        if (existing != null) {
            return existing;
        }
        synchronized (map) {
            V current = map.get(k);
            if (current != null) {
                return current;
            }
            try {
                V computed = callable.call();
                if (computed != null) {
                    map.put(k, computed);
                }
                return computed;
            } catch (Throwable th) {
                return null;
            }
        }
    }
}
