package com.p2p.pppp_api;

/**
 * Stand-in for the PPCS P2P SDK's network detect struct (com.p2p.pppp_api.st_PPCS_NetInfo),
 * filled by {@link PPCS_APIs#PPCS_NetworkDetect}. Only the getters the app calls.
 */
public class st_PPCS_NetInfo {
    int bFlagInternet;
    int bFlagHostResolved;
    int bFlagServerHello;
    int natType;
    String myWanIP;
    String myLanIP;

    public int getbFlagInternet() {
        return bFlagInternet;
    }

    public int getbFlagHostResolved() {
        return bFlagHostResolved;
    }

    public int getbFlagServerHello() {
        return bFlagServerHello;
    }

    /** 0 unknown, 1 IP-restricted cone, 2 port-restricted cone, 3 symmetric. */
    public int getNAT_Type() {
        return natType;
    }

    public String getMyWanIP() {
        return myWanIP;
    }

    public String getMyLanIP() {
        return myLanIP;
    }
}
