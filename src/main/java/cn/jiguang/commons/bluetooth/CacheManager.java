/*
 * Caches values per integer id in three tiers: a concurrent in-memory map of CacheValue entries, a
 * preference store holding JSON per id, and text files. updateCache picks the tier from
 * CachePolicy's strategy for the id and the expiry from that id's JDataConfig, falling back to the
 * default in CacheSettings. The readers getFromMemory, getFromSp and getFromFile check liveness,
 * drop expired data and promote hits into memory. Ids 1100 and 1110 keep their values in
 * SpecialCacheStore and never go through files. Every public method catches Throwable, logs it,
 * and returns null or does nothing.
 */
package cn.jiguang.commons.bluetooth;

import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;

public final class CacheManager {
    /**
     * Shared with CacheUpdateTask through getMemoryMap, which changes entries from a pool thread,
     * so access must stay thread-safe.
     */
    private final ConcurrentHashMap<Integer, CacheValue> memoryCache;
    private CacheSettings settings;

    private CacheManager() {
        this.settings = new CacheSettings();
        this.memoryCache = new ConcurrentHashMap<>();
    }

    /**
     * A configured expiry of zero or more wins; a missing config or a value such as -1 gives
     * defaultExpiry, while 0 is used as is.
     */
    private static long getExpiredTime(int cacheId, long defaultExpiry) {
        try {
            JDataConfig config = JDataConfigManager.getInstance().getConfig(cacheId);
            if (config != null) {
                long expire = config.getExpiredTime();
                if (expire >= 0) return expire;
            }
        } catch (Throwable e) {
            CommonLogger.logWarnException("CacheManager", "exp err:" + cacheId, e);
        }
        return defaultExpiry;
    }

    /**
     * The file holds only the raw value; its expiry and cache time come from the preference entry
     * under the same id. If that entry is missing or no longer alive, both the file and the entry
     * are deleted, so a file without live metadata is discarded.
     */
    private Object loadFromFile(int cacheId) {
        try {
            String cacheFileName = FileUtils.cacheFileName(cacheId);
            String value = FileUtils.readCacheFile(cacheFileName);
            if (TextUtils.isEmpty(value)) {
                CommonLogger.logDebugDetailed("CacheManager", "file empty:" + cacheId);
                return null;
            } else {
                CacheValue entry = readSpEntry(String.valueOf(cacheId));
                if (entry != null && entry.isAlive()) {
                        CacheValue memoryEntry = this.memoryCache.get(cacheId);
                        if (memoryEntry != null) {
                            // Updates the existing memory entry in place rather than replacing it,
                            // so anyone holding that CacheValue sees the new value.
                            memoryEntry.update(value, entry.expiredTime, entry.cacheTime);
                        } else {
                            this.memoryCache.put(cacheId, new CacheValue(value, entry.expiredTime, entry.cacheTime));
                        }
                        CommonLogger.logDebugDetailed("CacheManager", "file valid:" + cacheId);
                        return value;
                } else {
                    FileUtils.deleteCacheFile(cacheFileName);
                    PreferenceStore.getInstance().remove(String.valueOf(cacheId));
                    CommonLogger.logDebugDetailed("CacheManager", "file expired:" + cacheId);
                }
            }
        } catch (Throwable e) {
            CommonLogger.logWarn("CacheManager", "file cache err:" + cacheId + ":" + e.getMessage());
        }
        return null;
    }

    private void updateMemory(int cacheId, Object value, long expiredTime, long cacheTime) {
        try {
            CacheValue entry = this.memoryCache.get(cacheId);
            if (entry != null) {
                entry.update(value, expiredTime, cacheTime);
            } else {
                this.memoryCache.put(cacheId, new CacheValue(value, expiredTime, cacheTime));
            }
        } catch (Throwable e) {
            CommonLogger.logWarn("CacheManager", "mem update err:" + cacheId + ":" + e.getMessage());
        }
    }

    /**
     * Liveness is judged from the memory entry even for 1100 and 1110, whose value is then fetched
     * from SpecialCacheStore. An empty value counts as a miss but leaves the entry in place.
     */
    public final Object getFromMemory(int cacheId) {
        try {
            CacheValue entry = this.memoryCache.get(cacheId);
            if (entry != null && entry.isAlive()) {
                if (1100 != cacheId && 1110 != cacheId) {
                    Object value = entry.getValue();
                    if (CommonUtils.isNotEmpty(value)) {
                        CommonLogger.logDebugDetailed("CacheManager", "get:" + cacheId + ":mem");
                        return value;
                    }
                    return null;
                }
                // ids 1100 and 1110 keep their values outside the memory cache
                Object value = SpecialCacheStore.get(cacheId);
                if (CommonUtils.isNotEmpty(value)) {
                    CommonLogger.logDebugDetailed("CacheManager", "get:" + cacheId + ":mem");
                    return value;
                }
            } else if (entry != null && !entry.isAlive()) {
                this.memoryCache.remove(cacheId);
                if (1100 == cacheId || 1110 == cacheId) {
                    SpecialCacheStore.remove(String.valueOf(cacheId));
                }
            }
            return null;
        } catch (Throwable e) {
            CommonLogger.logWarn("CacheManager", "mem err:" + cacheId + ":" + e.getMessage());
            return null;
        }
    }

    /**
     * Returns the raw entry with no liveness check.
     */
    public final CacheValue getMemoryEntry(int cacheId) {
        return this.memoryCache.get(cacheId);
    }

    private static CacheValue readSpEntry(String key) {
        try {
            String json = PreferenceStore.getInstance().getString(key, null);
            if (!TextUtils.isEmpty(json)) {
                return CacheValue.fromJson(json);
            }
        } catch (Throwable e) {
            CommonLogger.logWarn("CacheManager", "read sp err:" + key + ":" + e.getMessage());
        }
        return null;
    }

    /**
     * A hit needs a live entry with a non-empty value, which then replaces the memory entry. A
     * live entry with an empty value returns null and stays stored; a missing or expired one has
     * its key removed.
     */
    public final Object getFromSp(int cacheId) {
        try {
            CacheValue entry = readSpEntry(String.valueOf(cacheId));
            if (entry != null && entry.isAlive()) {
                Object value = entry.getValue();
                if (CommonUtils.isNotEmpty(value)) {
                    this.memoryCache.put(cacheId, entry);
                    CommonLogger.logDebugDetailed("CacheManager", "get:" + cacheId + ":sp");
                    return value;
                }
            } else {
                PreferenceStore.getInstance().remove(String.valueOf(cacheId));
            }
        } catch (Throwable e) {
            CommonLogger.logWarn("CacheManager", "sp err:" + cacheId + ":" + e.getMessage());
        }
        return null;
    }

    public final Object getFromFile(int cacheId) {
        try {
            Object value = null;
            // Special ids skip file loading and always report a miss here.
            if (cacheId != 1100 && cacheId != 1110) {
                value = loadFromFile(cacheId);
            }
            if (value != null) {
                CommonLogger.logDebugDetailed("CacheManager", "get:" + cacheId + ":file");
            } else {
                CommonLogger.logDebugDetailed("CacheManager", "miss:" + cacheId + ":file");
            }
            return value;
        } catch (Throwable e) {
            CommonLogger.logWarn("CacheManager", "file err:" + cacheId + ":" + e.getMessage());
            return null;
        }
    }

    /**
     * Stores the full entry, value included, as JSON in preferences, whereas the file path keeps
     * only metadata there.
     */
    private void updateSpAndMemory(int cacheId, Object value, long expiredTime, long cacheTime) {
        try {
            CacheValue entry = this.memoryCache.get(cacheId);
            if (entry != null) {
                entry.update(value, expiredTime, cacheTime);
            } else {
                entry = new CacheValue(value, expiredTime, cacheTime);
                this.memoryCache.put(cacheId, entry);
            }
            PreferenceStore.getInstance().put(String.valueOf(cacheId), entry.toJson());
        } catch (Throwable e) {
            CommonLogger.logWarn("CacheManager", "sp+mem update err:" + cacheId + ":" + e.getMessage());
        }
    }

    /**
     * One timestamp is used for every tier, so cacheTime matches across memory, preferences and
     * file. Example: strategy 3 keeps the value only in memory, lost with the process; strategy 7
     * or any unlisted value goes to preferences and memory.
     */
    public final void updateCache(int cacheId, Object value) {
        try {
            long now = System.currentTimeMillis();
            int strategy = CachePolicy.getStrategy(cacheId);
            long expiredTime = getExpiredTime(cacheId, this.settings.defaultExpiredTime);
            // For the special ids under strategy 2, memory and preferences first get an entry with
            // a null value that records expiry and time; the background task below then supplies
            // the value.
            if ((1100 == cacheId || 1110 == cacheId) && 2 == strategy) {
                CacheValue entry = this.memoryCache.get(cacheId);
                if (entry != null) {
                    entry.update(null, expiredTime, now);
                } else {
                    this.memoryCache.put(cacheId, new CacheValue(null, expiredTime, now));
                }
                PreferenceStore.getInstance().put(String.valueOf(cacheId), new CacheValue(null, expiredTime, now).toJsonWithoutValue());
            }
            // 2: file via background task, 3/4: memory only, otherwise: preferences and memory
            if (2 == strategy) {
                try {
                    CacheUpdateTask task = new CacheUpdateTask((byte) 0);
                    task.prepare(cacheId, value, expiredTime, now);
                    // The task runs later on the DEVICE_INFO pool; a rejected submission is only
                    // logged, leaving just what was written above.
                    if (!ThreadPoolManager.getInstance().execute(task, TaskType.DEVICE_INFO)) {
                        CommonLogger.logWarn("CacheManager", "set bulk submit failed: cid=" + cacheId);
                    }
                } catch (Throwable e) {
                    CommonLogger.logWarn("CacheManager", "set bulk err: cid=" + cacheId + ":" + e.getMessage());
                }
            } else if (3 == strategy || 4 == strategy) {
                updateMemory(cacheId, value, expiredTime, now);
            } else {
                updateSpAndMemory(cacheId, value, expiredTime, now);
            }
        } catch (Throwable e) {
            CommonLogger.logWarn("CacheManager", "update cache err:" + cacheId + ":" + e.getMessage());
        }
    }

    public static CacheManager getInstance() {
        return CacheManagerHolder.getInstance();
    }

    /**
     * Lets CacheUpdateTask reach the private map; it returns the live map itself.
     */
    public static ConcurrentHashMap getMemoryMap(CacheManager manager) {
        return manager.memoryCache;
    }

    /**
     * Delegates to the private constructor; the byte argument is ignored.
     */
    public CacheManager(byte b) {
        this();
    }
}
