package cn.jiguang.commons.bluetooth;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 用户采集开关配置，按指标集及其依赖计算各 scd 的开关状态
 */
public final class UserConfigManager {

    private static final String DISABLE_DATA = "DISABLE_DATA";
    private static final String ENABLE_DATA = "ENABLE_DATA";
    private static final String TAG = "UserConfigManager";

    private final HashMap<Integer, HashSet<Integer>> groups;
    private final HashMap<Integer, HashSet<Integer>> dependencies;
    private volatile HashMap<Integer, Boolean> switchStates;

    private UserConfigManager() {
        groups = new HashMap<>();
        dependencies = new HashMap<>();
        switchStates = new HashMap<>();
        addGroup(1502, 2000, 3000, 1000);
        addGroup(1100, 2001, 3001, 1001);
        addGroup(1101, 2001, 3001, 1001);
        addGroup(1104, 2001, 3001, 1001);
        addGroup(1112, 2001, 3001, 1001);
        addGroup(1102, 2001, 3001, 1001);
        addGroup(1110, 2001, 3001, 1001);
        addGroup(1108, 2001, 3001, 1001);
        addGroup(1109, 2001, 3001, 1001);
        addGroup(1013, 3003);
        addGroup(1014, 3004);
        addGroup(1015, 3007);
        addGroup(1011, 3008);
        addGroup(1017, 3005, 2006);
        addGroup(1009, 2005, 3006);
        addGroup(1010, 2009, 3009, 1005);
        addGroup(1505, 2003, 3010, 1012);
        addGroup(1608, 1006, 2010, 3011);
        addGroup(1601, 2004, 3012, 1007);
        addGroup(1501, 1008, 2011, 3013);
        addGroup(2004, 2007, 3014, 1003);
        addGroup(1012, 2008, 3015);
        addGroup(2005, 3016, 1010, 2012);
        addGroup(2201, 3017, 2013);
        addGroup(2400, 1014);
        addDependency(1610, 1608, 1601);
        addDependency(1611, 1608, 1601);
        try {
            PreferenceStore sp = PreferenceStore.getInstance();
            SdkPresenceChecker scd = UserConfigStateHolder.getInstance();
            scd.reset();
            String d = sp.getString("user_disable_config", "");
            String e = sp.getString("user_enable_config", "");
            String msg;
            if (TextUtils.isEmpty(d) && TextUtils.isEmpty(e)) {
                msg = "restore:no saved,use default";
            } else {
                if (!d.isEmpty()) {
                    try {
                        JSONArray ja = new JSONArray(d);
                        for (int i = 0; i < ja.length(); i++) {
                            int id = ja.getInt(i);
                            scd.addDisabled(id);
                            scd.removeEnabled(id);
                        }
                    } catch (JSONException t) {
                        Logger.logError(TAG, "parse disable fail:" + t.getMessage());
                    }
                }
                if (!e.isEmpty()) {
                    try {
                        JSONArray ja = new JSONArray(e);
                        for (int i = 0; i < ja.length(); i++) {
                            int id = ja.getInt(i);
                            scd.addEnabled(id);
                            scd.removeDisabled(id);
                        }
                    } catch (JSONException t) {
                        Logger.logError(TAG, "parse enable fail:" + t.getMessage());
                    }
                }
                msg = "restore:d=" + scd.getDisabledIds().size() + " e=" + scd.getEnabledIds().size();
            }
            Logger.logDebugDetailed(TAG, msg);
            recompute();
        } catch (Throwable t) {
            Logger.logError(TAG, "restore fail:" + t.getMessage());
        }
    }

    public static UserConfigManager getInstance() {
        return UserConfigHolder.getInstance();
    }

    private void recompute() {
        SdkPresenceChecker scd = UserConfigStateHolder.getInstance();
        HashSet<Integer> permitted = new HashSet<>(scd.getEnabledIds());
        boolean sp = scd.jp;
        boolean jo = scd.jo;
        boolean jv = scd.jv;
        HashMap<Integer, Boolean> nextState = new HashMap<>(groups.size());
        for (Map.Entry<Integer, HashSet<Integer>> en : groups.entrySet()) {
            Integer gi = en.getKey();
            int parentId = gi;
            if (dependencies.containsKey(gi)) {
                continue;
            }
            try {
                boolean isAllowed = checkAllowed(parentId, en.getValue(), permitted, sp, jo, jv);
                nextState.put(gi, isAllowed);
            } catch (Throwable t) {
                Logger.logError(TAG, "compute fail:" + parentId);
                nextState.put(gi, true);
            }
        }
        // 任一依赖项开启时按自身成员计算，否则关闭
        dpLoop:
        for (Map.Entry<Integer, HashSet<Integer>> dp : dependencies.entrySet()) {
            Integer di = dp.getKey();
            int depId = di;
            for (Integer required : dp.getValue()) {
                Boolean rv = nextState.get(required);
                if (rv != null && rv) {
                    HashSet<Integer> ledger = groups.get(di);
                    if (ledger != null) {
                        try {
                            boolean isAllowed = checkAllowed(depId, ledger, permitted, sp, jo, jv);
                            nextState.put(di, isAllowed);
                        } catch (Throwable t) {
                            Logger.logError(TAG, "compute dep fail:" + depId);
                            nextState.put(di, true);
                        }
                    }
                    continue dpLoop;
                }
            }
            nextState.put(di, false);
            Logger.logDebugDetailed(TAG, "dep closed:" + depId);
        }
        switchStates = nextState;
        Logger.logDebugDetailed(TAG, "recompute done size=" + nextState.size());
    }

    public UserConfigManager(byte b) {
        this();
    }

    private static String toJson(HashSet<Integer> s) {
        if (s == null || s.isEmpty()) {
            return "[]";
        }
        try {
            JSONArray arr = new JSONArray();
            for (Integer id : s) {
                arr.put(id);
            }
            return arr.toString();
        } catch (Throwable t) {
            Logger.logError(TAG, "convert fail:" + t.getMessage());
            return "[]";
        }
    }

    private void addDependency(int dependent, int... prerequisites) {
        HashSet<Integer> deps = new HashSet<>();
        for (int p : prerequisites) {
            deps.add(p);
        }
        dependencies.put(dependent, deps);
    }

    private void addGroup(int id, int... memberIds) {
        HashSet<Integer> members = new HashSet<>();
        for (int m : memberIds) {
            members.add(m);
        }
        groups.put(id, members);
    }

    public final void updateConfig(Bundle bundle) {
        boolean changed = false;
        try {
            if (bundle == null || bundle.size() == 0) {
                Logger.logDebugDetailed(TAG, "cfg:empty");
                return;
            }
            if (!bundle.containsKey(DISABLE_DATA) && !bundle.containsKey(ENABLE_DATA)) {
                return;
            }
            ArrayList<Integer> disableList = (ArrayList<Integer>) bundle.getSerializable(DISABLE_DATA);
            if (disableList == null) {
                disableList = new ArrayList<>();
            }
            ArrayList<Integer> enableList = (ArrayList<Integer>) bundle.getSerializable(ENABLE_DATA);
            if (enableList == null) {
                enableList = new ArrayList<>();
            }
            Logger.logDebugDetailed(TAG, "cfg update d:" + disableList.size() + " e:" + enableList.size());
            synchronized (this) {
                SdkPresenceChecker scd = UserConfigStateHolder.getInstance();
                if (!disableList.isEmpty()) {
                    for (Integer i : disableList) {
                        if (scd.isSupported(i)) {
                            boolean up = scd.addDisabled(i);
                            boolean decl = scd.removeEnabled(i);
                            if (up || decl) {
                                changed = true;
                            }
                        }
                    }
                }
                if (!enableList.isEmpty()) {
                    for (Integer i2 : enableList) {
                        if (scd.isSupported(i2)) {
                            boolean up = scd.addEnabled(i2);
                            boolean senti = scd.removeDisabled(i2);
                            if (up || senti) {
                                changed = true;
                            }
                        }
                    }
                }
                if (changed) {
                    recompute();
                }
            }
        } catch (Throwable t) {
            Logger.logError(TAG, "cfg update fail:" + t.getMessage());
        }
        if (changed) {
            synchronized (this) {
                try {
                    PreferenceStore sp = PreferenceStore.getInstance();
                    HashSet<Integer> d2 = UserConfigStateHolder.getInstance().getDisabledIds();
                    HashSet<Integer> e2 = UserConfigStateHolder.getInstance().getEnabledIds();
                    sp.putString("user_disable_config", toJson(d2));
                    sp.putString("user_enable_config", toJson(e2));
                    Logger.logDebugDetailed(TAG, "sp saved d:" + d2.size() + " e:" + e2.size());
                } catch (Throwable t2) {
                    Logger.logError(TAG, "sp save fail:" + t2.getMessage());
                }
            }
        }
    }

    public final boolean isEnabled(int scd) {
        Boolean state = switchStates.get(scd);
        return state == null || state;
    }

    // 成员按 1000/2000/3000 段分为 p、o、v 三类
    private static boolean checkAllowed(int groupId, HashSet<Integer> members,
                                        HashSet<Integer> permitted, boolean sp, boolean jo, boolean jv) {
        if (members == null || members.isEmpty()) {
            return true;
        }
        boolean hasP = false;
        boolean hasO = false;
        boolean hasV = false;
        boolean hasPermitted = false;
        for (Integer m : members) {
            if (m >= 1000 && m <= 1999) {
                hasP = true;
            } else if (m >= 2000 && m <= 2999) {
                hasO = true;
            } else if (m >= 3000 && m <= 3999) {
                hasV = true;
            }
            if (permitted.contains(m)) {
                hasPermitted = true;
            }
        }
        boolean grpAllowed = (!hasP || !sp) && (!hasO || !jo) && (!hasV || !jv)
                ? false : true;
        int typeCount = (hasP ? 1 : 0) + (hasO ? 1 : 0) + (hasV ? 1 : 0);
        if (groupId == 2400) {
            return !grpAllowed || hasPermitted;
        }
        if (typeCount == 1) {
            if (hasV && (sp || jo)) {
                return true;
            }
            if (hasO && (sp || jv)) {
                return true;
            }
            if (hasP && (jo || jv)) {
                return true;
            }
            if (hasPermitted) {
                return true;
            }
        } else if (typeCount == 2) {
            if (hasO && hasV && sp) {
                return true;
            }
            if (hasP && hasV && jo) {
                return true;
            }
            if (hasP && hasO && jv) {
                return true;
            }
            if (hasPermitted) {
                return true;
            }
        }
        if (hasPermitted) {
            return true;
        }
        if (!grpAllowed) {
            return true;
        }
        Logger.logDebugDetailed(TAG, "scd:" + groupId + " disabled tc=" + typeCount
                + " p=" + hasP + " o=" + hasO + " v=" + hasV
                + " jp=" + sp + " jo=" + jo + " jv=" + jv);
        return false;
    }

}
