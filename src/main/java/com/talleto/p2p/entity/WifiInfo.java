package com.talleto.p2p.entity;

import java.io.Serializable;

/**
 * One entry of the device's Wi-Fi scan list (833): 32 ssid bytes followed by mode,
 * security type (1 open, 2 WEP, 3 WPA), signal and status bytes.
 */
public class WifiInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    public byte[] wifiBytes;
    public String ssid;
    public byte mode;
    public byte securityType;
    public byte signal;
    public byte status;
}
