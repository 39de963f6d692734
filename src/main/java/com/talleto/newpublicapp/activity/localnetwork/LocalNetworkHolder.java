/*
 * Empty final class with no members, constructors or behavior.
 */
package com.talleto.newpublicapp.activity.localnetwork;

public final class LocalNetworkHolder{
}
