/*
 * Loads and caches lists of installed-app records parsed from JSON cache content. getAppList picks
 * one of two lazily filled static lists by a numeric type. parseAppList turns the text from
 * FileUtils.readCacheFile into AppInfo objects. clearCache drops both in-memory lists and removes
 * a PreferenceStore2 entry, so the next getAppList reads from the cache again.
 */
package cn.jiguang.commons.bluetooth;

import android.text.TextUtils;

import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AppInfoCache {
    private static final FilenameFilter fileFilter = new AppFileFilter();
    public static int levelOne = 1;
    public static int levelThree = 2;
    public static int levelTwo = 2;
    private static volatile List<AppInfo> primaryAppList = null;
    private static volatile List<AppInfo> secondaryAppList = null;
    private static List<AppInfo> shadowList = null;
    private static List<AppInfo> shadowListAlt = null;

    private static final byte[] encodedKey = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Type 1100 selects the primary list and 1110 the secondary one; any other type returns null.
     * An empty cached list counts as missing, so an empty or failed parse is retried on every
     * call.
     */
    public static List<AppInfo> getAppList(int type) {
        if (1100 == type) {
            if (primaryAppList == null || primaryAppList.size() <= 0) {
                primaryAppList = parseAppList(CacheConfig.primaryListName);
            }
            return primaryAppList;
        } else if (1110 != type) {
            return null;
        } else {
            if (secondaryAppList == null || secondaryAppList.size() <= 0) {
                secondaryAppList = parseAppList(CacheConfig.secondaryListName);
            }
            return secondaryAppList;
        }
    }

    /**
     * Expects a JSON array of objects with short keys; a missing key falls back to "" or 0. Any
     * error, including a single malformed element, discards the whole list and returns an
     * immutable empty list.
     */
    private static List<AppInfo> parseAppList(String key) {
        try {
            String content = FileUtils.readCacheFile(key);
            if (TextUtils.isEmpty(content)) {
                return Collections.emptyList();
            }
            List<AppInfo> list = new ArrayList<>();
            JSONArray array = new JSONArray(content);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AppInfo appInfo = new AppInfo();
                appInfo.packageName = item.optString("pkg", "");
                appInfo.appName = item.optString("name", "");
                appInfo.versionName = item.optString("vn", "");
                appInfo.versionCode = item.optInt("vc", 0);
                appInfo.installType = item.optInt("it", 0);
                appInfo.thirdSdkType = item.optInt("ts", 0);
                appInfo.firstInstallTime = item.optLong("fit", 0L);
                appInfo.lastUpdateTime = item.optLong("lut", 0L);
                appInfo.signMd5 = item.optString("sm", "");
                appInfo.signSha1 = item.optString("ss", "");
                appInfo.signSha256 = item.optString("sa", "");
                list.add(appInfo);
            }
            return list;
        } catch (Throwable th) {
            return Collections.emptyList();
        }
    }

    /**
     * Both in-memory lists are cleared whatever key is given, and errors are logged rather than
     * thrown.
     */
    public static void clearCache(String key) {
        try {
            primaryAppList = null;
            secondaryAppList = null;
            PreferenceStore2.getInstance().remove(key);
            Logger.logDebugDetailed("AppUtils", "cache cleared:key=" + key);
        } catch (Throwable th) {
            Logger.logErrorException("AppUtils", "clear cache err:key=" + key + "," + th.getMessage(), th);
        }
    }
}
