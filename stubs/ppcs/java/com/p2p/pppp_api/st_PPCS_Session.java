package com.p2p.pppp_api;

/**
 * Stand-in for the PPCS P2P SDK's session info struct (com.p2p.pppp_api.st_PPCS_Session),
 * filled by {@link PPCS_APIs#PPCS_Check}. Only the getters the app calls.
 */
public class st_PPCS_Session {
    int mode;
    String remoteIP;

    /** 0 = P2P, 1 = relay. */
    public int getMode() {
        return mode;
    }

    public String getRemoteIP() {
        return remoteIP;
    }
}
