// Stand-in for TUTK's st_SearchDeviceInfo (one LAN-search answer from IOTCAPIs.IOTC_Search_Device_Result); called fields only.
package com.tutk.IOTC;

public class st_SearchDeviceInfo {
    public byte[] UID, IP, DeviceName;
}
