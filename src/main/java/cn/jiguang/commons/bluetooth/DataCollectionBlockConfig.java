/*
 * Holds a fixed set of scd ids that is filled once in the static initializer. isBlocked answers
 * membership and logs a debug line for a blocked id. DataCollectionStrategy.getData returns null
 * for any field id found here, before it touches caches or collectors.
 */
package cn.jiguang.commons.bluetooth;

import java.util.HashSet;
import java.util.Set;

public final class DataCollectionBlockConfig {

    private static final Set<Integer> blockedScds;

    private static final Set<Integer> otherBlocked = new HashSet<>();

    static {
        // The set is private and is written only here, during class initialization, so later
        // lookups from isBlocked read it without locking.
        blockedScds = new HashSet<>();
        blockedScds.add(1001);
        blockedScds.add(1010);
        blockedScds.add(1012);
        blockedScds.add(1022);
        blockedScds.add(1027);
        blockedScds.add(1029);
        blockedScds.add(1030);
        blockedScds.add(1031);
        blockedScds.add(1032);
        blockedScds.add(1113);
        blockedScds.add(1114);
        blockedScds.add(1102);
        blockedScds.add(2500);
        blockedScds.add(1503);
        blockedScds.add(1601);
        blockedScds.add(1615);
        blockedScds.add(1602);
        blockedScds.add(1603);
        blockedScds.add(1604);
        blockedScds.add(1605);
        blockedScds.add(1607);
        blockedScds.add(1608);
        blockedScds.add(1609);
        blockedScds.add(1610);
        blockedScds.add(1611);
        blockedScds.add(1613);
        blockedScds.add(1614);
        blockedScds.add(1508);
        blockedScds.add(2800);
        blockedScds.add(2801);
        blockedScds.add(2004);
        blockedScds.add(2005);
        blockedScds.add(1100);
        blockedScds.add(1110);
        blockedScds.add(1040);
    }

    /**
     * Returns false for any id that is not listed, including negative ids.
     */
    public static boolean isBlocked(int scd) {
        boolean isBlocked = blockedScds.contains(scd);
        if (isBlocked) {
            Logger.logDebugDetailed("DataCollectionBlockConfig", "scd:" + scd + " gp disabled");
        }
        return isBlocked;
    }

}
