/*
 * Captures JDataConfig objects keyed by id together with string-array entries, a tag, label, key
 * and version. The constructor copies the map and the list, so later changes to the caller's
 * collections do not reach the snapshot; only the config map is exposed.
 */
package cn.jiguang.commons.bluetooth;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigSnapshot {

    private final ConcurrentHashMap<Integer, JDataConfig> configs;
    private final List<String[]> entries;
    private final String tag;
    private final String label;
    private final String key;
    private final int version;

    public ConfigSnapshot(ConcurrentHashMap<Integer, JDataConfig> configs,
                          List<String[]> entries, String tag, String label, String key, int version) {

        this.configs = new ConcurrentHashMap<>(configs);
        this.entries = new ArrayList<>(entries);
        this.tag = tag;
        this.label = label;
        this.key = key;
        this.version = version;
    }

    public final ConcurrentHashMap<Integer, JDataConfig> getConfigs() {

        // Returns the snapshot's own map, so changes made through it do alter the snapshot.
        return this.configs;
    }
}
