/*
 * Runs one Bluetooth collection pass at a time and hands the outcome to a BluetoothReportListener.
 * startScan checks the adapter and uses permissions and DataCollectionController to decide which
 * of four sources to use. It collects bonded and connected devices through ProfileScanner, runs
 * BluetoothScanner for up to 30 seconds, feeds the queued results into ProfileScanner and reports
 * buildResult. The scanInProgress flag keeps passes from overlapping. cleanup runs after every
 * pass to stop the scan and release the profile manager, so the next pass initialises it again.
 */
package cn.jiguang.commons.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint({"MissingPermission"})
public final class BluetoothUtils {
    private final BluetoothManager bluetoothManager;
    private final BluetoothProfileManager profileManager;
    private final ProfileScanner resultProcessor;
    private final BluetoothScanner scanner;
    // Set after a successful profileManager.init and cleared by cleanup, so init runs at most once
    // per pass.
    private volatile boolean profileInitialized = false;
    // True while a pass runs; it is set atomically on entry and cleared only after cleanup.
    private final AtomicBoolean scanInProgress = new AtomicBoolean(false);

    // bluetoothManager stays null when AppContext has no context, and every later adapter lookup
    // then returns null.
    private BluetoothUtils() {
        Context context = AppContext.getContext();
        this.bluetoothManager = context != null ? (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE) : null;
        this.profileManager = new BluetoothProfileManager();
        this.resultProcessor = new ProfileScanner(profileManager);
        this.scanner = new BluetoothScanner();
    }

    // Only delegates to the private constructor; BluetoothUtilsHolder uses it to build the single
    // instance.
    public BluetoothUtils(byte marker) {
        this();
    }

    public static BluetoothUtils getInstance() {
        return BluetoothUtilsHolder.getInstance();
    }

    private BluetoothAdapter getAdapter() {
        if (this.bluetoothManager != null) {
            return this.bluetoothManager.getAdapter();
        }
        return null;
    }

    // Blocks the calling thread for the whole pass, including a wait of up to 30000 ms. bolSend is
    // only passed on to DataCollectionController.shouldCollect. Exactly one of onResult or
    // onFailure is called, unless another pass is already running.
    public final void startScan(BluetoothReportListener bluetoothReportListener, boolean bolSend) {
        // A caller that arrives while a pass is running returns at once, and its listener is never
        // called.
        if (!scanInProgress.compareAndSet(false, true)) {
            Logger.logWarn("BluetoothUtils", "ble collecting, skip");
            return;
        }

        Logger.logDebugDetailed("BluetoothUtils", "============= START BLUETOOTH SCAN =============");

        BluetoothAdapter currentAdapter = getAdapter();
        if (currentAdapter == null) {
            Logger.logWarn("BluetoothUtils", "bluetooth adapter is null");
        } else if (!currentAdapter.isEnabled()) {
            Logger.logWarn("BluetoothUtils", "bluetooth is not enabled");
        } else {
            try {
                // The adapter is read again here. A null result is reported through onFailure, and
                // the finally block still runs.
                BluetoothAdapter adapter = getAdapter();
                if (adapter == null) {
                    Logger.logWarn("BluetoothUtils", "bluetooth adapter is null");
                    bluetoothReportListener.onFailure("bluetooth adapter is null");
                    return;
                }

                boolean hasLegacyBluetooth = PermissionChecker.checkPermission("android.permission.BLUETOOTH");
                boolean hasLegacyBluetoothAdmin = PermissionChecker.checkPermission("android.permission.BLUETOOTH_ADMIN");
                boolean hasLocation = PermissionChecker.hasLocationPermission();
                boolean hasBluetoothScan = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && PermissionChecker.checkPermission("android.permission.BLUETOOTH_SCAN");
                boolean hasBluetoothConnect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        && PermissionChecker.checkPermission("android.permission.BLUETOOTH_CONNECT");
                // Before API 31 both legacy permissions are needed; from API 31 the BLUETOOTH_SCAN
                // and BLUETOOTH_CONNECT runtime permissions decide instead.
                boolean hasClassicScanPermission = hasLegacyBluetooth && hasLegacyBluetoothAdmin;

                Logger.logDebugDetailed("BluetoothUtils",
                        "permission state: bt=" + hasLegacyBluetooth +
                                ", btAdmin=" + hasLegacyBluetoothAdmin +
                                ", location=" + hasLocation +
                                ", btScan=" + hasBluetoothScan +
                                ", btConnect=" + hasBluetoothConnect +
                                ", sdk=" + Build.VERSION.SDK_INT);

                // Each source needs shouldCollect to allow its config id. Bonded (2403) and
                // connected (2404) also need BLUETOOTH_CONNECT on API 31+, or both legacy
                // permissions before that.
                boolean shouldProcessBonded = DataCollectionController.getInstance().shouldCollect(2403, bolSend) &&
                        pickByApiLevel(hasClassicScanPermission, hasBluetoothConnect);

                boolean shouldProcessConnected = DataCollectionController.getInstance().shouldCollect(2404, bolSend) &&
                        pickByApiLevel(hasClassicScanPermission, hasBluetoothConnect);

                // Scans (2401 BLE, 2402 classic) need BLUETOOTH_SCAN on API 31+, or both legacy
                // permissions plus location before that. BLE also needs the device to report
                // FEATURE_BLUETOOTH_LE.
                boolean shouldScanBle = DataCollectionController.getInstance().shouldCollect(2401, bolSend) &&
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? hasBluetoothScan : (hasClassicScanPermission && hasLocation));
                if (shouldScanBle) {
                    Context context = AppContext.getContext();
                    shouldScanBle = context != null
                            && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
                }

                boolean shouldScanClassic = DataCollectionController.getInstance().shouldCollect(2402, bolSend) &&
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? hasBluetoothScan : (hasClassicScanPermission && hasLocation));

                logSource("bonded", shouldProcessBonded, 2403);
                logSource("connected", shouldProcessConnected, 2404);
                logSource("ble_scan", shouldScanBle, 2401);
                logSource("classic_scan", shouldScanClassic, 2402);

                // Returning from inside the try still runs the finally block, so cleanup happens
                // and the flag is cleared.
                if (!shouldProcessBonded && !shouldProcessConnected && !shouldScanBle && !shouldScanClassic) {
                    Logger.logWarn("BluetoothUtils", "all bluetooth sources disabled by config or permission");
                    bluetoothReportListener.onFailure("all bluetooth sources disabled");
                    return;
                }

                // A failed init is only logged; the pass goes on, and bonded and connected
                // collection still run.
                if ((shouldProcessBonded || shouldProcessConnected) && !profileInitialized) {
                    try {
                        Context context = AppContext.getContext();
                        if (context != null) {
                            profileManager.init(context, adapter);
                            profileInitialized = true;
                            Logger.logDebugDetailed("BluetoothUtils", "profile manager initialized");
                        }
                    } catch (SecurityException e) {
                        Logger.logWarn("BluetoothUtils", "init profile failed:perm:" + e.getMessage());
                    } catch (Throwable th) {
                        Logger.logWarn("BluetoothUtils", "init profile failed:" + th.getMessage());
                    }
                }

                // Called before any collection, so this pass starts from the processor's reset
                // state.
                resultProcessor.reset();

                if (shouldProcessBonded) {
                    resultProcessor.collectBonded(adapter);
                }

                if (shouldProcessConnected && bluetoothManager != null) {
                    resultProcessor.collectConnected(bluetoothManager);
                }

                // Bonded and connected devices are gathered before the scan starts. The scan gets
                // a 30000 ms duration and the BLE and classic flags.
                boolean scanStarted = scanner.startScan(adapter, 30000L, shouldScanBle, shouldScanClassic);
                if (!scanStarted) {
                    Logger.logWarn("BluetoothUtils", "start scan failed");
                    bluetoothReportListener.onFailure("start scan failed");
                    return;
                }

                // On timeout the scan is stopped explicitly, and the results queued so far are
                // still used.
                boolean waitCompleted = scanner.awaitCompletion(30000L);
                if (!waitCompleted) {
                    Logger.logWarn("BluetoothUtils", "scan wait timeout");
                    scanner.stopScan(adapter);
                }

                ConcurrentLinkedQueue<Object> results = scanner.getResults();
                // The count is read before the loop, but the queue's weakly consistent iterator
                // may still see results added afterwards.
                int resultCount = results.size();

                for (Object result : results) {
                    resultProcessor.addScanResult(result);
                }

                Logger.logDebugDetailed("BluetoothUtils", "processed " + resultCount + " results, " + resultProcessor.getSummary());

                bluetoothReportListener.onResult(resultProcessor.buildResult(adapter));

            } catch (Throwable e) {
                Logger.logWarn("BluetoothUtils", "scan task failed: " + e.getMessage());
                // getMessage may return null, and that null is passed to onFailure unchanged.
                bluetoothReportListener.onFailure(e.getMessage());
            } finally {
                cleanup();
                // Cleared after cleanup, so a new pass cannot start while the previous one is
                // still stopping the scan.
                scanInProgress.set(false);
            }
            return;
        }

        // Reached when the adapter is missing or Bluetooth is off. Nothing was started, so no
        // cleanup is needed.
        Logger.logDebugDetailed("BluetoothUtils", "prerequisites check failed");
        scanInProgress.set(false);
        bluetoothReportListener.onFailure("prerequisites check failed");
    }

    // Errors are logged and swallowed, so startScan's finally block always goes on to clear
    // scanInProgress.
    private void cleanup() {
        try {
            BluetoothAdapter adapter = getAdapter();
            if (adapter != null) {
                scanner.stopScan(adapter);
                profileManager.release(adapter);
            }
            profileInitialized = false;
            Logger.logDebugDetailed("BluetoothUtils", "all resources cleaned up");
        } catch (Throwable e) {
            Logger.logWarn("BluetoothUtils", "cleanup failed: " + e.getMessage());
        }
    }

    private static void logSource(String tag, boolean enabled, int configId) {
        Logger.logDebugDetailed("BluetoothUtils", "source " + tag + " enabled=" + enabled + ", configId=" + configId);
    }

    // On API 33 this returns the modern flag, and on API 30 the legacy one.
    private static boolean pickByApiLevel(boolean legacy, boolean modern) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? modern : legacy;
    }
}
