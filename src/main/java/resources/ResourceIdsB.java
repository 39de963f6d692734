/*
 * Holds one int resource id as a compile-time constant, inlined at every use.
 */
package resources;

public final class ResourceIdsB {

    public static final int resourceId = 2131755513;
}
