package cn.jiguang.commons.bluetooth;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

/**
 * Location collection utility (singleton).
 *
 * Keeps the latest fix in memory and persists it; background refreshes are
 * serialized through a callback queue so concurrent requests are merged.
 */
@SuppressLint("MissingPermission")
public final class LocationUtils {
    private static final String TAG = "LocationUtils";

    /** Persisted cache key */
    private static final String KEY_LOCATION_GPS = "loc_gps_cache";
    
    // [Static Configuration]
    // Request priority: Passive -> Network -> GPS
    private static final String[] PROVIDERS = new String[]{
            LocationManager.PASSIVE_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.GPS_PROVIDER
    };

    // [Business Objects]
    private final AtomicReference<JLocationGpsInfo> cache = new AtomicReference<>();
    private final LocationManager locationManager;
    
    // Short-lived per-provider cache of last known locations
    private final ConcurrentHashMap<String, LocationEntry> lastLocationCache = new ConcurrentHashMap<>();
    
    // [Status Flags]
    // Set once a fix has been cached; enables the passive provider
    private volatile boolean cacheUpdated = false;
    
    // [Queue Logic] Synchronization ensures count consistency
    private final Object lock = new Object();
    private final List<CallbackEntry> callbacks = new ArrayList<>(); // Store callback + immediate flag
    private boolean running = false;
    private boolean refreshPending = false;

    /** Thread whose looper receives location updates; reused across requests */
    private volatile HandlerThread locThread;

    /**
     * Returns the cached location if present and not older than 40 seconds;
     * otherwise returns null.
     */
    private JLocationGpsInfo getMemoryCache() {
        JLocationGpsInfo cur = cache.get();
        if (cur != null) {
            long age = System.currentTimeMillis() - cur.time;
            if (Math.abs(age) < 40_000) {
                return cur;
            }
        }
        return null;
    }

    private LocationUtils() {
        Context ctx = AppContext.getContext();
        this.locationManager = (ctx != null) ? (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE) : null;
    }

    /**
     * Used by the singleton holder.
     */
    public LocationUtils(byte unused) {
        this();
    }

    /**
     * Returns the provider's last known location, reusing a result fetched within the last 2 seconds.
     */
    private Location getLastKnownLocation(LocationManager manager, String provider, boolean refreshing) {
        Location location = null;
        if (manager == null || provider == null) {
            CommonLogger.logWarn(TAG, "loc:get:null_param");
            return null;
        }
        long now = System.currentTimeMillis();
        LocationEntry entry = lastLocationCache.get(provider);
        if (entry != null && Math.abs(now - entry.time) < 2000) {
            CommonLogger.logDebugDetailed(TAG, "loc:hit:" + provider);
            return entry.location;
        }
        if (!isBackgroundAllowed()) {
            return null;
        }
        try {
            boolean enabled = isConfigEnabled();
            if (refreshing || enabled) {
                location = manager.getLastKnownLocation(provider);
            }
            CommonLogger.logDebugDetailed(TAG, "loc:call:" + provider + ":ret=" + (location != null));
        } catch (SecurityException e) {
            CommonLogger.logWarn(TAG, "loc:err:perm:" + provider + ":" + e.getMessage());
        } catch (Throwable t) {
            CommonLogger.logWarn(TAG, "loc:err:" + provider + ":" + t.getMessage());
        }
        lastLocationCache.put(provider, new LocationEntry(location, now));
        return location;
    }

    private boolean ensureAvailable() {
        if (locationManager == null) {
            CommonLogger.logWarn(TAG, "loc:err:mgr_null");
            CollectionReporter.getInstance().report(3019); // 3019: location manager unavailable
            return false;
        }
        if (!PermissionChecker.hasLocationPermission()) {
            CommonLogger.logWarn(TAG, "loc:err:no_perm");
            CollectionReporter.getInstance().report(3018); // 3018: missing location permission
            return false;
        }
        if (!isLocationServiceEnabled()) {
            CommonLogger.logWarn(TAG, "loc:err:service_disabled");
            CollectionReporter.getInstance().report(3024); // 3024: location service disabled
            return false;
        }
        return true;
    }

    /**
     * Returns the cached location, if any, and triggers a background refresh.
     */
    public final JLocationGpsInfo getLocation() {
        if (!ensureAvailable()) return null;
        
        CommonLogger.logDebugDetailed(TAG, "loc:start");
        
        // Get cached location
        JLocationGpsInfo cached = getCachedLocation();
        if (cached != null) {
            CommonLogger.logDebugDetailed(TAG, "loc:cache_hit:lat=" + cached.latitude + ",lng=" + cached.longitude);
            CollectionReporter.getInstance().report(3000); // 3000: cache hit
            // Trigger background request for fresher data, but allow immediate cache return
            queueCallback(null, false, false);
            return cached;
        }
        
        CommonLogger.logDebugDetailed(TAG, "loc:cache_miss");

        // Record miss for debugging
        CommonLogger.logDebugDetailed(TAG, "loc:no_data:trigger_bg");
        CollectionReporter.getInstance().report(3001); // 3001: cache miss
        queueCallback(null, false, false);
        return null;
    }
    
    /**
     * Access the singleton instance.
     */
    public static LocationUtils getInstance() {
        return LocationUtilsHolder.getInstance();
    }

    /**
     * Dispatch location retrieval to sequential queue.
     * Merges concurrent requests to prevent flooding.
     */
    private void queueCallback(LocationCallback callback, boolean isRefresh, boolean immediate) {
        synchronized (lock) {
            // Queue callback if provided
            if (callback != null) {
                callbacks.add(new CallbackEntry(callback, immediate));
            }

            // A refresh request is remembered so a running task reruns if it got no result
            if (isRefresh) {
                refreshPending = true;
            }

            if (running) {
                CommonLogger.logDebugDetailed(TAG, "loc:bg:skip:running");
                return;
            }
            running = true;
        }

        boolean ok = ThreadPoolManager.getInstance().execute(
                new LocationTask(this),
                TaskType.LIGHT_TASK
        );

        if (!ok) {
            CommonLogger.logWarn(TAG, "loc:bg:submit_fail");
            flushCallbacks(null);
        }
    }

    /**
     * Delivers queued callbacks without a fresh result.
     */
    private void flushCallbacks(JLocationGpsInfo location) {
        drainCallbacks(null, isRefreshPending());
    }

    /**
     * Delivers queued callbacks, or schedules a rerun when a refresh is still pending.
     */
    private void drainCallbacks(JLocationGpsInfo initialLocation, boolean forceRerun) {
        while (true) {
            // Get pending list
            List<CallbackEntry> todo;

            synchronized (lock) {
                if ((initialLocation == null) && refreshPending && !forceRerun) {
                    // A refresh was requested but this run produced nothing: rerun before delivering
                    todo = null;
                } else {
                    // Consume standard queue
                    todo = new ArrayList<>(callbacks);
                    callbacks.clear();

                    refreshPending = false;
                    running = false;
                }
            }

            if (todo == null) {
                boolean ok = ThreadPoolManager.getInstance().execute(
                        new LocationRetryTask(this),
                        TaskType.LIGHT_TASK
                );
                if (ok) {
                    return;
                }
                CommonLogger.logWarn(TAG, "loc:bg:rerun_submit_fail");
                // Rerun not possible: deliver on the next pass instead
                initialLocation = null;
                forceRerun = true;
                continue;
            }

            // Execute callbacks
            JLocationGpsInfo cachedForImmediate = null;
            boolean loadedCache = false;

            for (CallbackEntry item : todo) {
                JLocationGpsInfo toDeliver;

                // Without a fresh fix, callbacks that want an immediate answer get the cached location
                if ((initialLocation == null) && item.immediate) {
                    // Lazy-load cache for this loop
                    if (!loadedCache) {
                        cachedForImmediate = getCachedLocation();
                        loadedCache = true;
                    }
                    toDeliver = cachedForImmediate;
                } else {
                    toDeliver = initialLocation;
                }

                notifyCallback(item.callback, toDeliver);
            }
            return;
        }
    }

    /**
     * Requests a single fix from the best enabled provider and waits for it with a
     * per-provider timeout. Falls back to last known locations and retries once
     * with another provider.
     */
    private JLocationGpsInfo requestLocation(String currentProvider) {
        // Check provider availability
        String validProvider = null;
        boolean allowPassive = cacheUpdated;
        for (String prov : PROVIDERS) {
            if (prov.equals(currentProvider)) continue;
            // Allow passive only if we have updated cache
            if (!allowPassive && LocationManager.PASSIVE_PROVIDER.equals(prov)) continue;
            if (isProviderEnabled(prov)) {
                validProvider = prov;
                CommonLogger.logDebugDetailed(TAG, "loc:best_provider:" + prov);
                break;
            }
        }

        // Allow a pending refresh to proceed even if the module is disabled
        boolean isRefreshing = isRefreshPending();

        if (validProvider == null) {
            CommonLogger.logWarn(TAG, "loc:no_provider");
            JLocationGpsInfo lastKnown = getLastKnownBest(true, isRefreshing);
            if (lastKnown != null) {
                return lastKnown;
            }
            JLocationGpsInfo persisted = loadPersistedLocation();
            if (persisted != null) {
                return persisted;
            }
            return null;
        }

        if (!isRefreshing && !isConfigEnabled()) {
            CommonLogger.logDebugDetailed(TAG, "loc:req:fail:po");
            return null;
        }

        if (!isBackgroundAllowed()) return null;

        CountDownLatch latch = new CountDownLatch(1);
        LocationListener realListener = new OneShotLocationListener(this, latch);

        try {
            long startTime = System.currentTimeMillis();

            try {
                ensureHandlerThread();
                if ((locationManager != null) && isProviderEnabled(validProvider)) {
                    // Double-check inside try as well for safety
                    if (!isBackgroundAllowed()) {
                        countDownSafely(latch); // Release the waiter
                    } else {
                         locationManager.requestLocationUpdates(
                                validProvider, 
                                2000, 
                                0, 
                                realListener,
                                locThread.getLooper() 
                        );
                        CommonLogger.logDebugDetailed(TAG, "loc:req_registered:" + validProvider);
                    }
                } else {
                    String err = (locationManager == null) ? "loc:req_err:null_param" : "loc:req_err:provider_disabled:" + validProvider;
                    CommonLogger.logWarn(TAG, err);
                    // Provider disabled or mgr null -> Trigger signal immediately to unblock
                    countDownSafely(latch);
                }
            } catch (Throwable t) {
                // Security/IllegalArg -> Trigger signal
                CommonLogger.logWarn(TAG, "loc:req_err:" + t.getMessage());
                countDownSafely(latch);
            }

            // Per-provider timeout
            long timeoutMs;
            switch (validProvider) {
                case LocationManager.GPS_PROVIDER:
                    timeoutMs = 8000;
                    break;
                case LocationManager.PASSIVE_PROVIDER:
                    timeoutMs = 2000;
                    break;
                default:
                    timeoutMs = 5000;
                    break;
            }

            boolean success = latch.await(timeoutMs, TimeUnit.MILLISECONDS);
            long elapsed = Math.abs(System.currentTimeMillis() - startTime) / 1000;
            
            String failure;
            if (success) {
                // Accept only a fix received during this request
                JLocationGpsInfo fresh = cache.get();
                if (fresh != null && fresh.fetchTime >= startTime) {
                    CommonLogger.logDebugDetailed(TAG, "loc:req_ok:time=" + elapsed + "s");
                    return fresh;
                }
                failure = "loc:req:fail:latch_ok:no_fresh";
            } else {
                failure = "loc:req_timeout:" + validProvider + ":" + elapsed + "s";
            }
            CommonLogger.logWarn(TAG, failure);
            
            // No fresh fix: fall back to the best last known location
            JLocationGpsInfo result = getLastKnownBest(true, isRefreshPending());
            if (result != null) {
                return result;
            }

            // First attempt only: retry once with another provider
            if (currentProvider == null) {
                CommonLogger.logDebugDetailed(TAG, "loc:req_retry");
                return requestLocation(validProvider);
            }

            return null;

        } catch (InterruptedException e) {
            CommonLogger.logWarn(TAG, "loc:err:interrupted:" + e.getMessage());
            Thread.currentThread().interrupt();
        } finally {
            cleanupRequest(realListener, latch);
        }

        return null;
    }

    private void removeListener(LocationListener listener) {
        try {
            if ((locationManager != null) && (listener != null)) {
                locationManager.removeUpdates(listener);
            }
        } catch (Throwable t) {
            CommonLogger.logWarn(TAG, "loc:err:remove_updates:" + t.getMessage());
        }
    }

    private void cleanupRequest(LocationListener listener, CountDownLatch latch) {
        try {
            removeListener(listener);
            // Ensure latch is released on cleanup
            countDownSafely(latch);
        } catch (Throwable t) {
             CommonLogger.logWarn(TAG, "loc:err:cleanup:" + t.getMessage());
        }
    }

    /**
     * Converts a Location into the location info model.
     */
    private static JLocationGpsInfo toGpsInfo(Location location) {
        if (location == null) {
            return null;
        }

        JLocationGpsInfo result = new JLocationGpsInfo();
        result.latitude = location.getLatitude();
        result.longitude = location.getLongitude();
        result.accuracy = location.getAccuracy();
        result.bearing = location.getBearing();
        result.speed = location.getSpeed();
        result.altitude = location.getAltitude();
        result.provider = location.getProvider();
        result.time = location.getTime();
        result.fetchTime = System.currentTimeMillis();
        result.fromMockProvider = location.isFromMockProvider();
        return result;
    }

    /**
     * Converts a Location into the location info model.
     */
    public static JLocationGpsInfo convertLocation(LocationUtils owner, Location location) {
        return toGpsInfo(location);
    }

    /**
     * Returns true when the requested provider is currently active.
     */
    private boolean isProviderEnabled(String provider) {
        try {
            return (this.locationManager != null) && this.locationManager.isProviderEnabled(provider);
        } catch (Throwable e) {
            CommonLogger.logWarn(TAG, "loc:provider:err:" + e.getMessage());
            return false;
        }
    }

    /**
     * Checks each enabled provider's last known location and returns the best one
     * not older than 5 minutes.
     * - A location more than 2 minutes newer always wins; one more than 2 minutes older is dropped.
     * - Within 2 minutes, a more accurate location wins; a newer one wins unless it is more than 200m less accurate.
     */
    private JLocationGpsInfo getLastKnownBest(boolean fallback, boolean refreshing) {
        try {
            Location best = null;

            for (String p : PROVIDERS) {
                try {
                    if (!isProviderEnabled(p)) {
                        continue;
                    }
                    Location l = getLastKnownLocation(this.locationManager, p, refreshing);
                    if (l != null) {
                        CommonLogger.logDebugDetailed(TAG, "loc:lk:" + p + ":ok");
                    }

                    if (l != null) {
                        boolean dominated = true;
                        if (best != null) {
                            // Time-based comparison
                            long timeDelta = l.getTime() - best.getTime();
                            
                            // Allow 2 minute window for accuracy comparison
                            boolean withinTimeWindow = Math.abs(timeDelta) <= 120000;
                            
                            if (withinTimeWindow) {
                                float accDelta = l.getAccuracy() - best.getAccuracy(); // Positive if 'l' is less accurate
                                
                                if (accDelta < 0) {
                                    dominated = true; // l is more accurate
                                } else {
                                    // Take a newer location unless it is more than 200m less accurate
                                    dominated = (timeDelta > 0) && (accDelta <= 200);
                                }
                            } else {
                                // Far apart in time, standard "Newest Wins"
                                if (timeDelta < -120000) {
                                     // 'l' is older than current best by > 2min -> discard
                                    dominated = false;
                                } else {
                                     // 'l' is newer -> take it
                                    dominated = true;
                                }
                            }
                        }

                        if (dominated) {
                            best = l;
                        }
                    }
                } catch (Throwable t) {
                    // Security exception or others
                    CommonLogger.logWarn(TAG, "loc:lk:" + p + ":err:" + t.getMessage());
                }
            }

            if (best != null) {
                long age = Math.abs(System.currentTimeMillis() - best.getTime());
                boolean isFresh = (age < 40000);
                
                if (isFresh || age < 300000) { // Accept fixes up to 5 minutes old
                     CommonLogger.logDebugDetailed(TAG, "loc:lk:valid:age=" + age + "ms,provider=" + best.getProvider());
                     return toGpsInfo(best);
                }
                CommonLogger.logDebugDetailed(TAG, "loc:lk:old:age=" + age + "ms");
            } else {
                 CommonLogger.logDebugDetailed(TAG, "loc:lk:null");
            }

        } catch (Throwable t) {
            CommonLogger.logWarn(TAG, "loc:lk:err:" + t.getMessage());
        }
        return null;
    }

    /**
     * Persists the most recent location fix for future SDK sessions.
     */
    private static void persistLocation(JLocationGpsInfo info) {
        if (info == null) {
            CommonLogger.logWarn(TAG, "loc:sp:save:null");
            return;
        }
        try {
            JSONObject jo = new JSONObject();
            jo.put("lat", info.latitude);
            jo.put("lng", info.longitude);
            jo.put("acc", info.accuracy);
            jo.put("alt", info.altitude);
            jo.put("bearing", info.bearing);
            jo.put("speed", info.speed);
            jo.put("time", info.time);
            jo.put("fetch", info.fetchTime);
            // Add quality fields
            jo.put("provider", info.provider == null ? "" : info.provider);
            jo.put("mock", info.fromMockProvider);
            
            String val = jo.toString();
            CommonLogger.logDebugDetailed(TAG, "loc:sp:saving:data=" + val);
            
            PreferenceStore2.getInstance().putString(KEY_LOCATION_GPS, val);
            CommonLogger.logDebugDetailed(TAG, "loc:sp:saved");
        } catch (Throwable t) {
            CommonLogger.logWarn(TAG, "loc:sp:save:err:" + t.getMessage());
        }
    }

    /**
     * Loads the last persisted location fix if not older than 24 hours.
     */
    public final JLocationGpsInfo loadPersistedLocation() {
        try {
            String data = PreferenceStore2.getInstance().getString(KEY_LOCATION_GPS, null);
            if (TextUtils.isEmpty(data)) {
                return null;
            }

            JSONObject jo = new JSONObject(data);
            JLocationGpsInfo info = new JLocationGpsInfo();
            info.latitude = jo.optDouble("lat", 0.0);
            info.longitude = jo.optDouble("lng", 0.0);
            info.accuracy = jo.optDouble("acc", 0.0);
            info.altitude = jo.optDouble("alt", 0.0);
            info.bearing = jo.optDouble("bearing", 0.0);
            info.speed = jo.optDouble("speed", 0.0);
            info.time = jo.optLong("time", 0L);
            info.fetchTime = jo.optLong("fetch", 0L);
            info.provider = jo.optString("provider", "");
            info.fromMockProvider = jo.optBoolean("mock", false);

            // Treat 0/0 as invalid
            if ((info.latitude == 0.0) && (info.longitude == 0.0)) {
                clearPersistedLocation();
                return null;
            }

            long ts = (info.fetchTime > 0) ? info.fetchTime : info.time;
            if (ts <= 0) {
                clearPersistedLocation();
                return null;
            }

            long age = Math.abs(System.currentTimeMillis() - ts);
            // Persisted fixes older than 24 hours are discarded
             if (age > (24 * 60 * 60_000L)) {
                CommonLogger.logDebugDetailed(TAG, "loc:sp:expired:age_s=" + age / 1000);
                clearPersistedLocation();
                return null;
            }

            return info;
        } catch (Throwable t) {
            CommonLogger.logWarn(TAG, "loc:sp:err:" + t.getMessage());
            return null;
        }
    }

    /**
     * Ensures the location HandlerThread exists and is alive; reused across requests.
     */
    private void ensureHandlerThread() {
        if (locThread != null && locThread.isAlive()) return;
        synchronized (this) {
            if (locThread == null || !locThread.isAlive()) {
                locThread = new HandlerThread("jg_c_location");
                locThread.start();
            }
        }
    }

    private boolean isRefreshPending() {
        synchronized (lock) {
            return refreshPending;
        }
    }

    private static void clearPersistedLocation() {
        try {
            PreferenceStore2.getInstance().remove(KEY_LOCATION_GPS);
        } catch (Throwable t) {
            CommonLogger.logWarn(TAG, "loc:sp:clear:err:" + t.getMessage());
        }
    }

    /**
     * Enqueue a location request; results are returned through the provided callback.
     * When location is unavailable, the callback gets the cached location right away.
     */
    public final void getLocationAsync(boolean force, LocationRequestCallback callback) {
        if (!ensureAvailable()) {
            notifyCallback(callback, getCachedLocation());
            return;
        }
        // Queue request (a forced request marks refreshPending inside queueCallback)
        queueCallback(callback, force, true);
    }

    private static void notifyCallback(LocationCallback callback, JLocationGpsInfo info) {
        if (callback == null) {
            return;
        }
        try {
            callback.onResult(info);
        } catch (Throwable t) {
            CommonLogger.logWarn(TAG, "loc:cb:err:" + t.getMessage());
        }
    }

    public final boolean isLocationServiceEnabled() {
        try {
            if (this.locationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    return this.locationManager.isLocationEnabled();
                } else {
                    return this.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                            || this.locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                            || this.locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER);
                }
            }
        } catch (Throwable t) {
            CommonLogger.logWarn(TAG, "gps:err:check:" + t.getMessage());
        }
        return false;
    }

    /**
     * Overwrites the global cache with a fresher fix and persists it.
     */
    private void updateCache(JLocationGpsInfo info) {
        if (info == null) {
            CommonLogger.logWarn(TAG, "loc:err:cache_null");
            return;
        }

        CommonLogger.logDebugDetailed(TAG, "loc:cache:updating");

        this.cache.set(info);
        this.cacheUpdated = true;
        
        // Propagate to Cache Manager
        CacheManager.getInstance().updateCache(1502, info);
        persistLocation(info);

        CommonLogger.logDebugDetailed(TAG, "loc:cache:updated");
    }

    public static void updateCache(LocationUtils owner, JLocationGpsInfo info) {
        owner.updateCache(info);
    }

    /**
     * Returns the best available location, checking memory cache first then persisted storage.
     */
    private JLocationGpsInfo getCachedLocation() {
        // Try memory cache first (atomic)
        JLocationGpsInfo memory = getMemoryCache();
        if (memory != null) {
            return memory;
        }

        // Fallback: load persisted location (cross-process / cold start)
        JLocationGpsInfo persisted = loadPersistedLocation();
        if (persisted != null) {
            CommonLogger.logDebugDetailed(TAG, "loc:sp_hit:lat=" + persisted.latitude + ",lng=" + persisted.longitude);
            // hydrate memory cache so subsequent reads are fast
            this.cache.set(persisted);
            return persisted;
        }

        // Nothing available previously
        CommonLogger.logDebugDetailed(TAG, "loc:sp_miss");
        return null;
    }

    private boolean isConfigEnabled() {
        // 1502: location module
        try {
            return (Boolean) DataCollectionController.getInstance().checkAllConditions(1502, true, true, true, false, false);
        } catch (Throwable t) {
            return true;
        }
    }

    private static boolean isBackgroundAllowed() {
        // If app is in foreground, we are always allowed.
        boolean isFg = SDKStateManager.getInstance().isForeground();
        if (!isFg) {
             // Background location permission applies from Android 10 (Q)
             if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                 try {
                     Context ctx = AppContext.getContext();
                     // Apps targeting below Android 10 do not need the background permission
                     if ((ctx != null) && (ctx.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.Q)) {
                        return true;
                     }
                 } catch (Throwable ignored) {}

                 // Check if we have background permission
                 boolean bgGranted = true;
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    bgGranted = PermissionChecker.hasPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                }
                
                if (!bgGranted) {
                     CommonLogger.logDebugDetailed(TAG, "loc:api_blocked:no_bg_pern");
                     return false; 
                }
             }
        }
        return true;
    }

    // ===== Background Execution Logic =====
    public static void runBackgroundRefresh(LocationUtils owner) {
        boolean forced = owner.isRefreshPending();
        JLocationGpsInfo res = null;
        try {
            CommonLogger.logDebugDetailed(TAG, "loc:bg:start request");
            res = owner.requestLocation(null);
            if (res != null) {
                owner.updateCache(res);
                CommonLogger.logDebugDetailed(TAG, "loc:bg:ok");
            } else {
                CommonLogger.logDebugDetailed(TAG, "loc:bg:failed");
            }
        } catch (Throwable t) {
            CommonLogger.logWarn(TAG, "loc:bg:err:" + t.getMessage());
        } finally {
            owner.drainCallbacks(res, forced);
            CommonLogger.logDebugDetailed(TAG, "loc:bg:done");
        }
    }

    public static void releaseLatch(LocationUtils owner, CountDownLatch latch) {
        countDownSafely(latch);
    }

    private static void countDownSafely(CountDownLatch latch) {
        try {
            if ((latch != null) && (latch.getCount() > 0)) {
                latch.countDown();
            }
        } catch (Throwable t) {
            CommonLogger.logWarn(TAG, "loc:signal:err:" + t.getMessage());
        }
    }
}
