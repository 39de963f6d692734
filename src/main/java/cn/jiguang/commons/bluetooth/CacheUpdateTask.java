/*
 * Background job behind CacheManager's strategy 2: it puts the value into the shared memory map,
 * writes it as text to the id's cache file, and records the entry without its value in
 * preferences. prepare must be called before the task is submitted, since run reads only the
 * fields prepare sets. If anything in the main path throws, run falls back to updating memory
 * alone.
 */
package cn.jiguang.commons.bluetooth;

final class CacheUpdateTask implements Runnable {
    private Object value;
    private int cacheId;
    private long expiredTime;
    private long cacheTime;

    private CacheUpdateTask() {
    }

    public final synchronized void prepare(int cacheId, Object value, long expiredTime, long cacheTime) {
        this.cacheId = cacheId;
        this.value = value;
        this.expiredTime = expiredTime;
        this.cacheTime = cacheTime;
    }

    @Override
    public final void run() {
        CacheManager instance = CacheManagerHolder.getInstance();
        try {
            CacheValue entry = (CacheValue) CacheManager.getMemoryMap(instance).get(this.cacheId);
            if (entry != null) {
                entry.update(value, expiredTime, cacheTime);
            } else {
                entry = new CacheValue(value, expiredTime, cacheTime);
                CacheManager.getMemoryMap(instance).put(this.cacheId, entry);
            }
            // Ids 1100 and 1110 get no file; String.valueOf writes a null value as the text
            // "null".
            if (1100 != cacheId && 1110 != cacheId) {
                String cacheValue = String.valueOf(value);
                try {
                    String cacheFileName = FileUtils.cacheFileName(this.cacheId);
                    if (FileUtils.saveTextFile(cacheFileName, cacheValue)) {
                        PreferenceStore.getInstance().put(String.valueOf(this.cacheId), entry.toJsonWithoutValue());
                        CommonLogger.logDebugDetailed("CacheManager", "file saved:" + this.cacheId);
                    } else {
                        CommonLogger.logWarn("CacheManager", "file save failed:" + this.cacheId);
                    }
                } catch (Throwable e) {
                    CommonLogger.logWarn("CacheManager", "file save err:" + this.cacheId + ":" + e.getMessage());
                }
            }
            // Runs for every id, including the special ids and cases where the file save failed.
            PreferenceStore.getInstance().put(String.valueOf(this.cacheId), entry.toJsonWithoutValue());
        } catch (Throwable t) {

            // Repeats only the memory update, so the value stays readable from memory even when a
            // file or preference write threw.
            try {
                CacheValue entry = (CacheValue) CacheManager.getMemoryMap(instance).get(this.cacheId);
                if (entry != null) {
                    entry.update(value, expiredTime, cacheTime);
                } else {
                    entry = new CacheValue(value, expiredTime, cacheTime);
                    CacheManager.getMemoryMap(instance).put(this.cacheId, entry);
                }
            } catch (Throwable e) {
                CommonLogger.logWarn("CacheManager", "fallback mem update err:" + this.cacheId + ":" + e.getMessage());
            }
        }
    }

    /**
     * Delegates to the private constructor; the byte argument is ignored.
     */
    public CacheUpdateTask(byte b) {
        this();
    }
}
