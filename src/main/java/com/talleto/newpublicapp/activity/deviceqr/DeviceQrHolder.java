/*
 * Empty final class with no members, constructors or behavior.
 */
package com.talleto.newpublicapp.activity.deviceqr;

public final class DeviceQrHolder{
}
