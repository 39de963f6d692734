// Stand-in for TUTK's St_SInfo (IOTC session info filled by IOTCAPIs.IOTC_Session_Check); called fields only.
package com.tutk.IOTC;

public class St_SInfo {
    public int Mode;
    public byte[] RemoteIP = new byte[0];
}
