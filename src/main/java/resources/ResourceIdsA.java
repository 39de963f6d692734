/*
 * Holds one int resource id as a compile-time constant, inlined wherever it is used.
 */
package resources;

public final class ResourceIdsA {
    public static final int resourceId = 2130903217;
}
