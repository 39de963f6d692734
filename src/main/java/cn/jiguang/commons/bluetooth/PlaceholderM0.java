/*
 * Declares an empty final class with no fields or methods.
 */
package cn.jiguang.commons.bluetooth;

public final class PlaceholderM0 {
}
