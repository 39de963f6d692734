/*
 * Empty subclass of CompatBase; every member is inherited unchanged.
 */
package compat;

import compatbase.CompatBase;

public class CompatHelperA extends CompatBase {
}
