/*
 * Empty subclass of CompatSupport; every member comes from that parent.
 */
package compat;

import compatsupport.CompatSupport;

public class CompatHelperB extends CompatSupport {
}
