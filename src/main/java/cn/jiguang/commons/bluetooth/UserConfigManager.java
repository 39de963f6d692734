/*
 * Turns the user's enabled and disabled ids into an on/off switch per scd, which isEnabled serves
 * to the collection gates. Each scd maps to a set of member ids. A dependent scd is switched off
 * unless one of its prerequisite scds is on. The id lists and the jp, jo and jv flags live in the
 * shared state from UserConfigStateHolder. recompute derives a fresh switch map from them and
 * publishes it by replacing a volatile field. The constructor restores saved ids from
 * PreferenceStore, and updateConfig applies a Bundle, recomputes on change and saves both lists
 * back as JSON arrays.
 */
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

    /**
     * Maps each scd to its member ids; checkAllowed counts members in 1000–1999, 2000–2999 and
     * 3000–3999 as the p, o and v kinds.
     */
    private final HashMap<Integer, HashSet<Integer>> groups;
    /**
     * Maps each dependent scd to its prerequisite scds. Dependents are left out of the first pass
     * of recompute and are decided after their prerequisites.
     */
    private final HashMap<Integer, HashSet<Integer>> dependencies;
    /**
     * Each recompute builds a new map, fills it completely and then swaps it in, so isEnabled can
     * read it without a lock.
     */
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
        // Restore applies disabled ids first, then enabled ids, and each enabled id is also
        // removed from the disabled set, so an id saved in both lists ends up enabled. Unlike
        // updateConfig, restored ids are not filtered by isSupported. A malformed array is logged
        // and skipped without affecting the other list. Any other failure skips recompute, which
        // leaves the switch map empty and every scd enabled.
        try {
            PreferenceStore sp = PreferenceStore.getInstance();
            SdkPresenceChecker userState = UserConfigStateHolder.getInstance();
            userState.reset();
            String disabledJson = sp.getString("user_disable_config", "");
            String enabledJson = sp.getString("user_enable_config", "");
            String msg;
            if (TextUtils.isEmpty(disabledJson) && TextUtils.isEmpty(enabledJson)) {
                msg = "restore:no saved,use default";
            } else {
                if (!disabledJson.isEmpty()) {
                    try {
                        JSONArray ja = new JSONArray(disabledJson);
                        for (int i = 0; i < ja.length(); i++) {
                            int id = ja.getInt(i);
                            userState.addDisabled(id);
                            userState.removeEnabled(id);
                        }
                    } catch (JSONException t) {
                        Logger.logError(TAG, "parse disable fail:" + t.getMessage());
                    }
                }
                if (!enabledJson.isEmpty()) {
                    try {
                        JSONArray ja = new JSONArray(enabledJson);
                        for (int i = 0; i < ja.length(); i++) {
                            int id = ja.getInt(i);
                            userState.addEnabled(id);
                            userState.removeDisabled(id);
                        }
                    } catch (JSONException t) {
                        Logger.logError(TAG, "parse enable fail:" + t.getMessage());
                    }
                }
                msg = "restore:d=" + userState.getDisabledIds().size() + " e=" + userState.getEnabledIds().size();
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

    /**
     * The first pass computes every non-dependent group with checkAllowed; if checkAllowed throws,
     * that group is stored as on. The second pass computes a dependent from its own members only
     * when some prerequisite came out true; otherwise the dependent is stored as false. Example:
     * 1610 depends on 1608 and 1601. If both are false, 1610 is stored false. If either is true,
     * nothing is stored because 1610 has no group entry, so isEnabled reports it as on.
     */
    private void recompute() {
        SdkPresenceChecker userState = UserConfigStateHolder.getInstance();
        // Only the enabled ids feed checkAllowed; a disabled id matters here only because it is no
        // longer in this set.
        HashSet<Integer> permitted = new HashSet<>(userState.getEnabledIds());
        boolean jp = userState.jp;
        boolean jo = userState.jo;
        boolean jv = userState.jv;
        HashMap<Integer, Boolean> nextState = new HashMap<>(groups.size());
        for (Map.Entry<Integer, HashSet<Integer>> en : groups.entrySet()) {
            Integer groupId = en.getKey();
            if (dependencies.containsKey(groupId)) {
                continue;
            }
            try {
                boolean isAllowed = checkAllowed(groupId, en.getValue(), permitted, jp, jo, jv);
                nextState.put(groupId, isAllowed);
            } catch (Throwable t) {
                Logger.logError(TAG, "compute fail:" + groupId);
                nextState.put(groupId, true);
            }
        }
        // 任一依赖项开启时按自身成员计算，否则关闭
        dpLoop:
        for (Map.Entry<Integer, HashSet<Integer>> dp : dependencies.entrySet()) {
            Integer depId = dp.getKey();
            for (Integer required : dp.getValue()) {
                Boolean rv = nextState.get(required);
                if (rv != null && rv) {
                    HashSet<Integer> members = groups.get(depId);
                    if (members != null) {
                        try {
                            boolean isAllowed = checkAllowed(depId, members, permitted, jp, jo, jv);
                            nextState.put(depId, isAllowed);
                        } catch (Throwable t) {
                            Logger.logError(TAG, "compute dep fail:" + depId);
                            nextState.put(depId, true);
                        }
                    }
                    continue dpLoop;
                }
            }
            nextState.put(depId, false);
            Logger.logDebugDetailed(TAG, "dep closed:" + depId);
        }
        switchStates = nextState;
        Logger.logDebugDetailed(TAG, "recompute done size=" + nextState.size());
    }

    public UserConfigManager(byte b) {
        this();
    }

    /**
     * A null or empty set, or any conversion failure, becomes the text of an empty array, which
     * the constructor's parser accepts.
     */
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

    /**
     * A later call for the same dependent replaces the earlier set.
     */
    private void addDependency(int dependent, int... prerequisites) {
        HashSet<Integer> deps = new HashSet<>();
        for (int p : prerequisites) {
            deps.add(p);
        }
        dependencies.put(dependent, deps);
    }

    /**
     * A later call for the same id replaces the earlier member set.
     */
    private void addGroup(int id, int... memberIds) {
        HashSet<Integer> members = new HashSet<>();
        for (int m : memberIds) {
            members.add(m);
        }
        groups.put(id, members);
    }

    /**
     * Ignores a null or empty Bundle, and a Bundle with neither key. A missing list counts as
     * empty, and a value that is not an ArrayList fails the cast and is caught. Ids rejected by
     * isSupported are skipped. Disable entries run before enable entries, so an id in both lists
     * ends up enabled. recompute and the save run only when some add or remove call returned true.
     * The save still runs if the update threw after a change was recorded.
     */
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
            // Updates and recompute share this lock, so concurrent updates do not interleave their
            // changes to the shared state.
            synchronized (this) {
                SdkPresenceChecker userState = UserConfigStateHolder.getInstance();
                if (!disableList.isEmpty()) {
                    for (Integer id : disableList) {
                        if (userState.isSupported(id)) {
                            boolean added = userState.addDisabled(id);
                            boolean removed = userState.removeEnabled(id);
                            if (added || removed) {
                                changed = true;
                            }
                        }
                    }
                }
                if (!enableList.isEmpty()) {
                    for (Integer id : enableList) {
                        if (userState.isSupported(id)) {
                            boolean added = userState.addEnabled(id);
                            boolean removed = userState.removeDisabled(id);
                            if (added || removed) {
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
            // Persists both current lists from the shared state, so the constructor can restore
            // them.
            synchronized (this) {
                try {
                    PreferenceStore sp = PreferenceStore.getInstance();
                    HashSet<Integer> disabledIds = UserConfigStateHolder.getInstance().getDisabledIds();
                    HashSet<Integer> enabledIds = UserConfigStateHolder.getInstance().getEnabledIds();
                    sp.putString("user_disable_config", toJson(disabledIds));
                    sp.putString("user_enable_config", toJson(enabledIds));
                    Logger.logDebugDetailed(TAG, "sp saved d:" + disabledIds.size() + " e:" + enabledIds.size());
                } catch (Throwable t) {
                    Logger.logError(TAG, "sp save fail:" + t.getMessage());
                }
            }
        }
    }

    /**
     * An scd with no computed entry, such as one that belongs to no group, counts as enabled.
     */
    public final boolean isEnabled(int scd) {
        Boolean state = switchStates.get(scd);
        return state == null || state;
    }

    // 成员按 1000/2000/3000 段分为 p、o、v 三类
    private static boolean checkAllowed(int groupId, HashSet<Integer> members,
                                        HashSet<Integer> permitted, boolean jp, boolean jo, boolean jv) {
        // A group with no members is always allowed.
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
        // grpAllowed is true when a kind present among the members has its flag set: (p and jp) or
        // (o and jo) or (v and jv).
        boolean grpAllowed = (!hasP || !jp) && (!hasO || !jo) && (!hasV || !jv)
                ? false : true;
        int typeCount = (hasP ? 1 : 0) + (hasO ? 1 : 0) + (hasV ? 1 : 0);
        // For 2400, the result is true when no present kind has its flag set, or when a member is
        // among the enabled ids.
        if (groupId == 2400) {
            return !grpAllowed || hasPermitted;
        }
        // With one or two kinds present, a set flag for a kind the group lacks turns the group on.
        // Example: group 1013 has only 3003, a v member, so jp or jo turns it on. With only jv set
        // and 3003 not enabled, it falls through and ends up off.
        if (typeCount == 1) {
            if (hasV && (jp || jo)) {
                return true;
            }
            if (hasO && (jp || jv)) {
                return true;
            }
            if (hasP && (jo || jv)) {
                return true;
            }
            if (hasPermitted) {
                return true;
            }
        } else if (typeCount == 2) {
            if (hasO && hasV && jp) {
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
        // In all remaining cases, including groups with all three kinds, an enabled member or the
        // absence of any matching flag keeps the group on. The group is off only when a present
        // kind's flag is set and no member is enabled. Example: 1502, with members 2000, 3000 and
        // 1000, is off when jp is set and none of those ids is enabled.
        if (hasPermitted) {
            return true;
        }
        if (!grpAllowed) {
            return true;
        }
        Logger.logDebugDetailed(TAG, "scd:" + groupId + " disabled tc=" + typeCount
                + " p=" + hasP + " o=" + hasO + " v=" + hasV
                + " jp=" + jp + " jo=" + jo + " jv=" + jv);
        return false;
    }

}
