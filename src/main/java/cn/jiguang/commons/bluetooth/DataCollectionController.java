/*
 * Decides whether data for an scd may be collected now, and how long to delay a collection task.
 * The public gates first require SDK authorization and the user switch from UserConfigManager.
 * They then apply the server config: a registration protection window, a foreground rule, a
 * minimum gap between collections and a maximum hit count. The gap and count live in one
 * CacheValue per scd, held in a concurrent map and locked on that value. shouldCollect and
 * shouldCollectTopic report each outcome to CollectionReporter as a status code.
 */
package cn.jiguang.commons.bluetooth;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description 测频控制
 */
public final class DataCollectionController {

    private static final String TAG = "DataCollectionController";

    /**
     * Starts with a copy of DataCounter.defaultScdIds, and marks config id 1106 for the longer
     * protection window applied in isWithinCooldown.
     */
    private DataCollectionController() {
        scdIds = new ArrayList<>(DataCounter.defaultScdIds);
        collectedTags = new ArrayList<>();
        controlStates = new ConcurrentHashMap<>();
        longExpiryIds = new ArrayList<>();
        longExpiryIds.add(1106);
    }

    public static DataCollectionController getInstance() {
        return DataCollectionControllerHolder.getInstance();
    }

    /**
     * Maps a topic tag to its scd through DataCounter.tagScdMap. An unmapped tag returns -1, which
     * shouldCollectTopic treats as skip.
     */
    public static int getScdId(String tag) {
        Integer id = DataCounter.tagScdMap.get(tag);
        return id != null ? id : -1;
    }

    /**
     * Returns 0 when the tag has no interval entry.
     */
    public static long getTopicInterval(String tag) {
        Long interval = DataCounter.tagIntervalMap.get(tag);
        return interval != null ? interval : 0L;
    }

    /**
     * The byte argument is unused; this only delegates to the private constructor, and the holder
     * uses it to build its single instance.
     */
    public DataCollectionController(byte b) {
        this();
    }

    private List<Integer> scdIds;
    /**
     * Tags that have already received their cold-start delay. Nothing in this class removes a tag,
     * so only the first calcTaskDelay call for a tag adds the delay.
     */
    private List<String> collectedTags;
    /**
     * One CacheValue per scd, holding the last allowed time, the hit count and the one-shot flag
     * used by checkFrequency and checkCount.
     */
    private ConcurrentHashMap<Integer, CacheValue> controlStates;
    /**
     * Config ids whose protection window is raised to at least seven days.
     */
    private List<Integer> longExpiryIds;

    /**
     * Fetches the scd's state, or builds a zeroed one through ControlStateFactory when none
     * exists; a new factory object is created on every call, even when the state already exists.
     */
    private CacheValue getControlState(int scd) {
        return MapCompatUtils.getOrCompute(controlStates, scd, new ControlStateFactory(this, scd));
    }

    /**
     * Adds the config's cold-start delay only on the first call for a tag, and just extraDelay on
     * later calls. Example: cold 30000 ms and extra 5000 ms gives 35000 on the first call and 5000
     * afterwards. With no config, or on any exception, the result is extraDelay.
     */
    public final long calcTaskDelay(String tag, int scd, long extraDelay) {
        try {
            JDataConfig config = ConfigManager.getInstance().getConfig(scd);
            if (config == null) {
                Logger.logDebugDetailed(TAG, "tag:" + tag + " scd:" + scd + " no config, delay:" + extraDelay / 1000L + "s");
                return extraDelay;
            }
            long coolDelay = config.getCoolStartCollectDelay();
            if (collectedTags.contains(tag)) {
                coolDelay = 0L;
            } else {
                collectedTags.add(tag);
            }
            long total = coolDelay + extraDelay;
            Logger.logDebugDetailed(TAG, "tag:" + tag + " scd:" + scd + " calc delay:" + total / 1000L + "s (cold:" + coolDelay / 1000L + "s + extra:" + extraDelay / 1000L + "s)");
            return total;
        } catch (Throwable t) {
            Logger.logError(TAG, "calc task delay failed, tag:" + tag + " scd:" + scd + ", err:" + t.getMessage());
            return extraDelay;
        }
    }

    /**
     * Enforces the config's collect count per scd; a count of zero or less means unlimited. The
     * read and the increment happen under the state's lock, so two threads cannot both take the
     * last slot. Example: with a limit of 3, calls pass while hitCount goes 0 to 1 to 2 to 3; the
     * fourth call sees 3 >= 3 and fails without incrementing.
     */
    private boolean checkCount(int scd, JDataConfig config) {
        long maxHits = config.getCollectCount();
        if (maxHits <= 0L) {
            return true;
        }
        CacheValue state = getControlState(scd);
        synchronized (state) {
            int current = state.hitCount;
            if (current >= maxHits) {
                Logger.logDebugDetailed(TAG, "scd:" + scd + " count limited:" + state.hitCount + "/" + maxHits);
                return false;
            }
            state.hitCount = current + 1;
            Logger.logDebugDetailed(TAG, "scd:" + scd + " count check ok:" + state.hitCount + "/" + maxHits);
        }
        return true;
    }

    /**
     * Applies the config checks in a fixed order and reports the one that decided: no config 3010,
     * protection window 3011, not foreground 3012, frequency 3013, count 3014, allowed 3015.
     * allowForeground skips all of them and reports 3009. Frequency runs before count, so a call
     * rejected by the count limit has already moved lastAccessTime forward. An exception returns
     * false with no status report.
     */
    private boolean checkGate(int scd, boolean allowForeground) {
        try {
            if (allowForeground) {
                CollectionReporter.getInstance().reportStatus(scd, 3009);
                return true;
            }
            JDataConfig config = ConfigManager.getInstance().getConfig(scd);
            if (config == null) {
                Logger.logDebugDetailed(TAG, "scd:" + scd + " disabled");
                CollectionReporter.getInstance().reportStatus(scd, 3010);
                return false;
            }
            if (isWithinCooldown(config)) {
                CollectionReporter.getInstance().reportStatus(scd, 3011);
                return false;
            }
            boolean isFg = isForeground(config);
            if (!isFg) {
                Logger.logDebugDetailed(TAG, "scd:" + scd + " not fg");
                CollectionReporter.getInstance().reportStatus(scd, 3012);
                return false;
            }
            boolean freqOk = checkFrequency(scd, config);
            if (!freqOk) {
                CollectionReporter.getInstance().reportStatus(scd, 3013);
                return false;
            }
            boolean countOk = checkCount(scd, config);
            if (!countOk) {
                CollectionReporter.getInstance().reportStatus(scd, 3014);
                return false;
            }
            Logger.logDebugDetailed(TAG, "scd:" + scd + ",allow");
            CollectionReporter.getInstance().reportStatus(scd, 3015);
            return true;
        } catch (Throwable t) {
            Logger.logWarn(TAG, "scd:" + scd + ",svc err=" + t.getMessage());
            return false;
        }
    }

    /**
     * Runs the same checks as shouldCollect but reports no status, and returns a Boolean.
     * Authorization is always checked. Each flag turns on one later check, in this order:
     * checkAuth the user switch, checkProtection the protection window, checkFg the foreground
     * rule, checkFreq the gap and checkUsage the hit count. A missing config fails whatever the
     * flags are.
     */
    public final Object checkAllConditions(int scd, boolean checkAuth, boolean checkProtection,
                                           boolean checkFg, boolean checkFreq, boolean checkUsage) {
        try {
            if (!SDKStateManagerHolder.getInstance().isAuthorized()) {
                Logger.logDebugDetailed(TAG, "scd:" + scd + ",no_auth");
                return Boolean.FALSE;
            }
            if (checkAuth && !UserConfigManager.getInstance().isEnabled(scd)) {
                Logger.logDebugDetailed(TAG, "scd:" + scd + ",usr=f");
                return Boolean.FALSE;
            }
            JDataConfig config = ConfigManager.getInstance().getConfig(scd);
            if (config == null) {
                Logger.logDebugDetailed(TAG, "scd:" + scd + " disabled");
                return Boolean.FALSE;
            }
            if (checkProtection && isWithinCooldown(config)) {
                return Boolean.FALSE;
            }
            if (checkFg && !isForeground(config)) {
                return Boolean.FALSE;
            }
            if (checkFreq && !checkFrequency(scd, config)) {
                return Boolean.FALSE;
            }
            if (checkUsage && !checkCount(scd, config)) {
                return Boolean.FALSE;
            }
            return Boolean.TRUE;
        } catch (Throwable t) {
            Logger.logWarn(TAG, "scd:" + scd + ",all err=" + t.getMessage());
            return Boolean.FALSE;
        }
    }

    /**
     * Passes when the SDK reports foreground, or when the config's background state is nonzero.
     */
    private static boolean isForeground(JDataConfig config) {
        boolean isFg = SDKStateManagerHolder.getInstance().isForeground();
        Logger.logDebugDetailed(TAG, "fg check:" + isFg);
        return isFg || config.getBackgroundState() != 0;
    }

    public final boolean shouldCollectDefault(int scd) {
        return shouldCollect(1037, false);
    }

    /**
     * Reads methodFreq as a mode. 0 means no limit, -1 allows one success per scd state, a
     * positive value is the minimum gap in milliseconds, and any other negative value passes.
     */
    private boolean checkFrequency(int scd, JDataConfig config) {
        int freqLimit = config.getMethodFreq();
        if (freqLimit == 0) {
            Logger.logDebugDetailed(TAG, "scd:" + scd + " freq 0");
            return true;
        }
        CacheValue state = getControlState(scd);
        long now = System.currentTimeMillis();
        if (freqLimit == -1) {
            // compareAndSet lets only the first caller flip the flag, so concurrent callers cannot
            // both succeed.
            if (state.accessed.compareAndSet(false, true)) {
                Logger.logDebugDetailed(TAG, "scd:" + scd + " freq -1 check ok");
                return true;
            }
            Logger.logDebugDetailed(TAG, "scd:" + scd + " freq -1 collected");
            return false;
        }
        if (freqLimit > 0) {
            synchronized (state) {
                // Elapsed time is an absolute value, so a clock moved backwards still measures a
                // gap. A new state has lastAccessTime 0, so its first check treats the whole
                // current time as elapsed and passes. Example: gap 60000 and last allowed 30000 ms
                // ago gives 30000 < 60000, so the call is skipped; a skip leaves the state
                // unchanged, so the window runs from the last allowed call.
                long elapsed = Math.abs(now - state.lastAccessTime);
                // In seconds, used only in the log lines.
                long limit = freqLimit / 1000;
                if (elapsed < freqLimit) {
                    Logger.logDebugDetailed(TAG, "scd:" + scd + " freq check: elapsed:" + elapsed / 1000L + "s, limit:" + limit + "s, result:skip");
                    return false;
                }
                state.lastAccessTime = now;
                Logger.logDebugDetailed(TAG, "scd:" + scd + " freq check: elapsed:" + elapsed / 1000L + "s, limit:" + limit + "s, result:allow");
                return true;
            }
        }
        return true;
    }

    /**
     * Gated collection entry point: an authorization failure reports 3007 and a disabled user
     * switch reports 3008, both before the config checks in checkGate run.
     */
    public final boolean shouldCollect(int scd, boolean allowForeground) {
        try {
            if (!SDKStateManagerHolder.getInstance().isAuthorized()) {
                Logger.logDebugDetailed(TAG, "scd:" + scd + ",no_auth");
                CollectionReporter.getInstance().reportStatus(scd, 3007);
                return false;
            }
            if (!UserConfigManager.getInstance().isEnabled(scd)) {
                Logger.logDebugDetailed(TAG, "scd:" + scd + ",usr=f");
                CollectionReporter.getInstance().reportStatus(scd, 3008);
                return false;
            }
            return checkGate(scd, allowForeground);
        } catch (Throwable t) {
            Logger.logWarn(TAG, "scd:" + scd + ",err=" + t.getMessage());
            return false;
        }
    }

    /**
     * True while the time since the SDK server time is shorter than the config's registration
     * protection time. For ids in longExpiryIds the window is at least 604800000 ms, which is
     * seven days. A window of zero or less disables the check, and a server time of zero or less
     * counts as inside the window. Example: a window of 86400000 with the server time two hours
     * back gives 7200000 < 86400000, so the scd is in the window.
     */
    public final boolean isWithinCooldown(JDataConfig config) {
        int scdId = config.getConfigId();
        long protection = config.getRegisterProtectionTime();
        if (longExpiryIds.contains(scdId)) {
            protection = Math.max(protection, 604800000L);
        }
        if (protection <= 0L) {
            return false;
        }
        SDKStateManagerHolder.getInstance();
        long serverTime = SDKStateManager.getServerTime();
        if (serverTime <= 0L) {
            Logger.logDebugDetailed(TAG, "scd:" + scdId + " server time <=0,value=" + serverTime + "result: in rpp");
            return true;
        }
        long elapsed = Math.abs(System.currentTimeMillis() - serverTime);
        boolean inRpp = elapsed < protection;
        if (inRpp) {
            Logger.logDebugDetailed(TAG, "scd:" + scdId + " elapsed:" + elapsed / 1000L + "s, limit:" + protection / 1000L + "s, result: in rpp");
        }
        return inRpp;
    }

    /**
     * Gate for tag-based topics. It maps the tag to an scd and runs the authorization, user
     * switch, config and protection checks, with the same status codes as shouldCollect. It then
     * compares currentTime with the tag's last collect time from ReporterBase, instead of using
     * the per-scd frequency or count state.
     */
    public final boolean shouldCollectTopic(String tag, long currentTime) {
        int scd = getScdId(tag);
        if (scd == -1) {
            Logger.logDebugDetailed("TopicManager", tag + " no config mapping, skip");
            return false;
        }
        try {
            if (!SDKStateManagerHolder.getInstance().isAuthorized()) {
                Logger.logDebugDetailed("TopicManager", tag + " scd:" + scd + ",no_auth");
                CollectionReporter.getInstance().reportStatus(scd, 3007);
                return false;
            }
            if (!UserConfigManager.getInstance().isEnabled(scd)) {
                Logger.logDebugDetailed("TopicManager", tag + " scd:" + scd + ",usr=f");
                CollectionReporter.getInstance().reportStatus(scd, 3008);
                return false;
            }
            JDataConfig config = ConfigManager.getInstance().getConfig(scd);
            if (config == null) {
                Logger.logDebugDetailed("TopicManager", tag + " scd:" + scd + " disabled");
                CollectionReporter.getInstance().reportStatus(scd, 3010);
                return false;
            }
            if (isWithinCooldown(config)) {
                Logger.logDebugDetailed("TopicManager", tag + " scd:" + scd + " in rpp");
                CollectionReporter.getInstance().reportStatus(scd, 3011);
                return false;
            }
            long lastCollected = ReporterBase.getLastCollectTime(tag);
            // A configured interval of zero or less falls back to 86400000 ms, which is one day.
            final long limit = config.getCollectInterval() > 0L ? config.getCollectInterval() : 86400000L;
            // A last collect time of 0 is read as never collected, and the tag is allowed at once.
            if (lastCollected == 0L) {
                Logger.logDebugDetailed("TopicManager", tag + " scd:" + scd + " interval:first,allow");
                CollectionReporter.getInstance().reportStatus(scd, 3015);
                return true;
            }
            long elapsed = Math.abs(currentTime - lastCollected);
            // The comparison is strictly greater, so elapsed equal to the limit still skips.
            // Example: with a limit of 86400000, a last collection 90000000 ms before currentTime
            // allows and reports 3015, while 3600000 ms before skips and reports 3016.
            boolean ready = elapsed > limit;
            if (ready) {
                Logger.logDebugDetailed("TopicManager", tag + " scd:" + scd + " elapsed:" + elapsed / 1000L + "s,limit:" + limit / 1000L + "s,allow");
                CollectionReporter.getInstance().reportStatus(scd, 3015);
            } else {
                Logger.logDebugDetailed("TopicManager", tag + " scd:" + scd + " elapsed:" + elapsed / 1000L + "s,limit:" + limit / 1000L + "s,skip");
                CollectionReporter.getInstance().reportStatus(scd, 3016);
            }
            return ready;
        } catch (Throwable t) {
            // Errors fall through to false with no status report.
            Logger.logWarn(TAG, "shouldCollectTopic failed: " + t.getMessage());
        }
        return false;
    }
}
