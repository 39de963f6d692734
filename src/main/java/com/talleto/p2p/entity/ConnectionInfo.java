package com.talleto.p2p.entity;

import java.io.Serializable;

/**
 * Connection type of a session (0 = P2P, 1 = relay, 2 = LAN) and, for TUTK, the remote ip.
 */
public class ConnectionInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    private int mode;
    private String remoteIp;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }
}
