/*
 * Resolves a device data field by id, choosing between the memory cache, persisted copies and a
 * live collection through DeviceDataCollector. getData first drops blocked ids and applies an
 * init_state gate. It then picks a lookup order from DataCounter.getCollectMode, and any failure
 * yields null.
 */
package cn.jiguang.commons.bluetooth;

/**
 * @description 根据指标集回传测频获取属性
 *
 */
public final class DataCollectionStrategy {

    /**
     * Tries memory first, then the copy from getFromSp, then a live fetch; a cached value is used
     * only if it passes isValid.
     */
    private Object resolveCached(int fieldId, boolean forceRefresh, Object... params) {
        Object cached = CacheManager.getInstance().getFromMemory(fieldId);
        if (!isValid(fieldId, cached)) {
            Object persisted = CacheManager.getInstance().getFromSp(fieldId);
            if (!isValid(fieldId, persisted)) {
                return fetchFromSource(fieldId, forceRefresh, params);
            }
            return persisted;
        }
        return cached;
    }

    /**
     * Does a live fetch first. Only when that returns an empty value does it fall back to the
     * memory entry, and it returns null if that entry is missing or empty. Values found here are
     * not checked with isValid.
     */
    private Object resolveWithFallback(int fieldId, boolean forceRefresh, Object... params) {
        Object fresh = fetchFromSource(fieldId, forceRefresh, params);
        if (CommonUtils.isNotEmpty(fresh)) {
            return fresh;
        }
        CacheValue backup = CacheManager.getInstance().getMemoryEntry(fieldId);
        if (backup != null) {
            Object value = backup.getValue();
            if (CommonUtils.isNotEmpty(value)) {
                Logger.logDebugDetailed("DataCollectionStrategy", "ds:" + fieldId + ",fallback=mem");
                return value;
            }
            Logger.logDebugDetailed("DataCollectionStrategy", "ds:" + fieldId + ",cache_invalid");
            return null;
        }
        Logger.logDebugDetailed("DataCollectionStrategy", "ds:" + fieldId + ",no_cache");
        return null;
    }

    /**
     * String values for field 1900 go through SpecialValueChecker instead of the plain non-empty
     * check.
     */
    private static boolean isValid(int fieldId, Object value) {
        if (fieldId == 1900 && value instanceof String) {
            return SpecialValueChecker.isValid((String) value);
        }
        return CommonUtils.isNotEmpty(value);
    }

    private static Object fetchFromSource(int fieldId, boolean forceRefresh, Object... params) {
        return DeviceDataCollector.getInstance().collect(fieldId, forceRefresh, params);
    }

    /**
     * Example for mode 2: a non-empty memory value wins, otherwise a non-empty file value,
     * otherwise a live fetch.
     */
    public final Object getData(int fieldId, boolean forceRefresh, Object... params) {
        try {
            if (DataCollectionBlockConfig.isBlocked(fieldId)) {
                return null;
            }
            Logger.logDebugDetailed("DataCollectionStrategy", "ds:" + fieldId + ",cmd=" + forceRefresh);
            // forceRefresh bypasses the init_state gate and every cache. Past this point
            // forceRefresh is false, so every later path passes false to the collector.
            if (forceRefresh) {
                Logger.logDebugDetailed("DataCollectionStrategy", "ds:" + fieldId + ",direct");
                return DeviceDataCollector.getInstance().collect(fieldId, forceRefresh, params);
            }
            SDKStateManagerHolder.getInstance();
            // The block flag defaults to true, so when it is unset the gate applies whenever
            // init_state is 3.
            if (PreferenceStore.getInstance().getBoolean("init_state_block_enable", true)
                    && PreferenceStore.getInstance().getInt("init_state", -1) == 3) {
                Logger.logDebugDetailed("DataCollectionStrategy", "ds:" + fieldId + ",blocked,aux");
                return null;
            }
            int mode = DataCounter.getCollectMode(fieldId);
            Logger.logDebugDetailed("DataCollectionStrategy", "ds:" + fieldId + ",s=" + mode);
            switch (mode) {
                case 1:
                    return resolveCached(fieldId, forceRefresh, params);
                case 2:
                    Object live = CacheManager.getInstance().getFromMemory(fieldId);
                    if (CommonUtils.isNotEmpty(live)) {
                        return live;
                    }
                    Object filed = CacheManager.getInstance().getFromFile(fieldId);
                    if (CommonUtils.isNotEmpty(filed)) {
                        return filed;
                    }
                    return fetchFromSource(fieldId, forceRefresh, params);
                case 3:
                case 4:
                    return resolveWithFallback(fieldId, forceRefresh, params);
                // Unknown modes are logged and then handled like mode 1.
                default:
                    Logger.logWarn("DataCollectionStrategy", "ds:" + fieldId + ",unknown s=" + mode);
                    return resolveCached(fieldId, forceRefresh, params);
            }
        } catch (Throwable t) {
            Logger.logWarn("DataCollectionStrategy", "ds:" + fieldId + ",err=" + t.getMessage());
            return null;
        }
    }

}
