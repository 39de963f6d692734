/*
 * Holds one scanned Bluetooth device's attributes, turns them into a compact JSON object with
 * short keys, and carries them across processes as a Parcelable. Optional numeric fields start at
 * sentinel values in the no-argument constructor, and toJson writes such a field only when it
 * passes a check against that sentinel, so unset values stay out of the JSON. String setters turn
 * null into an empty string, while the two beacon objects and the capability list may stay null.
 * The Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package cn.jiguang.commons.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BluetoothDeviceInfo implements Parcelable {

    /**
     * Parcelable lookup point; its creator calls the Parcel constructor below for each incoming
     * record.
     */
    public static final Creator<BluetoothDeviceInfo> CREATOR = new BluetoothDeviceInfoCreator();
    private int deviceType;
    private int deviceClass;
    private String address;
    private String name;
    private int bondState;
    private int rssi;
    private List<String> uuids;
    private BeaconInfo extraDeviceData;
    private BeaconData iBeaconInfo;
    private int source;
    private int bleType;
    private int txPower;
    private String alias;
    private int gapAdvertising;
    private int legacyFlag;
    private int paInterval;
    private int dataStatus;
    private String advSid;
    private String manufacturerData;//mfg_d
    private int connectionState;
    private List<Integer> serviceCapabilities;//svc_caps

    public BluetoothDeviceInfo() {
        this.address = "";
        this.name = "";
        this.uuids = new ArrayList<>();
        // Integer.MIN_VALUE marks transmit power as unknown; toJson leaves out "tx_pow" while this
        // value remains.
        this.txPower = Integer.MIN_VALUE;
        this.alias = "";
        // The -1 defaults here and for paInterval, dataStatus and connectionState fall below the
        // thresholds toJson checks, so those keys are omitted until a setter stores an accepted
        // value.
        this.legacyFlag = -1;
        this.paInterval = -1;
        this.dataStatus = -1;
        this.advSid = "";
        this.manufacturerData = "";
        this.connectionState = -1;
        this.serviceCapabilities = new ArrayList<>();
    }

    /**
     * Eight keys (src, type, class, address, name, b_state, rssi, uuids) are always written; the
     * rest only when they pass their check, and the nested beacon objects through their own
     * toJson. A device holding only defaults yields just those eight keys, with "uuids" as an
     * empty array.
     */
    public final JSONObject toJson() throws JSONException {
        JSONObject deviceJson = new JSONObject();
        deviceJson.put("src", source);
        deviceJson.put("type", deviceType);
        deviceJson.put("class", deviceClass);
        // Null address or name becomes "" because the Parcel constructor can store null here
        // without going through the setters.
        deviceJson.put("address", address != null ? address : "");
        deviceJson.put("name", name != null ? name : "");
        deviceJson.put("b_state", bondState);
        deviceJson.put("rssi", rssi);
        JSONArray uuidsJson = new JSONArray();
        // The list can be null after unparcelling; empty entries are skipped, matching addUuid.
        if (uuids != null) {
            for (String uuid : uuids) {
                if (!TextUtils.isEmpty(uuid)) {
                    uuidsJson.put(uuid);
                }
            }
        }
        deviceJson.put("uuids", uuidsJson);
        // bleType is written only when positive, so 0 and negatives are both treated as unset.
        if (bleType > 0) {
            deviceJson.put("ble_type", bleType);
        }
        if (txPower != Integer.MIN_VALUE) {
            deviceJson.put("tx_pow", txPower);
        }
        if (!TextUtils.isEmpty(alias)) {
            deviceJson.put("alias", alias);
        }
        // Any non-zero gapAdvertising is written, negative values included.
        if (gapAdvertising != 0) {
            deviceJson.put("gap_a", gapAdvertising);
        }
        // Zero counts as a real value for is_leg, pa_intv and d_stat; only negatives are dropped.
        if (legacyFlag >= 0) {
            deviceJson.put("is_leg", legacyFlag);
        }
        if (paInterval >= 0) {
            deviceJson.put("pa_intv", paInterval);
        }
        if (dataStatus >= 0) {
            deviceJson.put("d_stat", dataStatus);
        }
        // advSid is left out when empty or equal to the strings "255" or "-1"; for example advSid
        // "3" yields "adv_sid":"3".
        if (!TextUtils.isEmpty(advSid) && !"255".equals(advSid) && !"-1".equals(advSid)) {
            deviceJson.put("adv_sid", advSid);
        }
        if (!TextUtils.isEmpty(manufacturerData)) {
            deviceJson.put("mfg_d", manufacturerData);
        }
        // Unlike the flags above, connectionState 0 is omitted as well as the default -1.
        if (connectionState > 0) {
            deviceJson.put("conn_st", connectionState);
        }
        // An empty list and null both leave out "svc_caps" entirely.
        if (serviceCapabilities != null && !serviceCapabilities.isEmpty()) {
            JSONArray capabilitiesJson = new JSONArray();
            for (Integer cap : serviceCapabilities) {
                capabilitiesJson.put(cap);
            }
            deviceJson.put("svc_caps", capabilitiesJson);
        }
        if (extraDeviceData != null) {
            deviceJson.put("edd", extraDeviceData.toJson());
        }
        if (iBeaconInfo != null) {
            deviceJson.put("iBe", iBeaconInfo.toJson());
        }
        return deviceJson;
    }

    public final int getDeviceType() {
        return deviceType;
    }

    public final int getDeviceClass() {
        return deviceClass;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final int getBondState() {
        return bondState;
    }

    public final int getRssi() {
        return rssi;
    }

    public final List<String> getUuids() {
        return uuids;
    }

    public final BeaconInfo getExtraDeviceData() {
        return extraDeviceData;
    }

    public final BeaconData getIBeaconInfo() {
        return iBeaconInfo;
    }

    public final int getBleType() {
        return bleType;
    }

    public final int getTxPower() {
        return txPower;
    }

    public final String getAlias() {
        return alias;
    }

    public final int getGapAdvertising() {
        return gapAdvertising;
    }

    public final int getLegacyFlag() {
        return legacyFlag;
    }

    public final int getPaInterval() {
        return paInterval;
    }

    public final int getDataStatus() {
        return dataStatus;
    }

    public final String getAdvSid() {
        return advSid;
    }

    public final String getManufacturerData() {
        return manufacturerData;
    }

    public final int getConnectionState() {
        return connectionState;
    }

    public final List<Integer> getServiceCapabilities() {
        return serviceCapabilities;
    }

    /**
     * Field order here is the wire format: the Parcel constructor reads values back in the same
     * sequence, so adding, removing or reordering a field must be done on both sides together.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(deviceType);
        parcel.writeInt(deviceClass);
        parcel.writeString(address);
        parcel.writeString(name);
        parcel.writeInt(bondState);
        parcel.writeInt(rssi);
        parcel.writeStringList(uuids);
        parcel.writeParcelable(extraDeviceData, flags);
        parcel.writeParcelable(iBeaconInfo, flags);
        parcel.writeInt(source);
        parcel.writeInt(bleType);
        parcel.writeInt(txPower);
        parcel.writeString(alias);
        parcel.writeInt(gapAdvertising);
        parcel.writeInt(legacyFlag);
        parcel.writeInt(paInterval);
        parcel.writeInt(dataStatus);
        parcel.writeString(advSid);
        parcel.writeString(manufacturerData);
        parcel.writeInt(connectionState);
        parcel.writeList(serviceCapabilities);
    }

    /**
     * Mirrors writeToParcel step by step; one read out of order or of the wrong type shifts every
     * later read.
     */
    public BluetoothDeviceInfo(Parcel in) {
        deviceType = in.readInt();
        deviceClass = in.readInt();
        address = in.readString();
        name = in.readString();
        bondState = in.readInt();
        rssi = in.readInt();
        uuids = in.createStringArrayList();
        // Each nested object is read with its own class's loader so its Parcelable creator can be
        // found.
        extraDeviceData = in.readParcelable(BeaconInfo.class.getClassLoader());
        iBeaconInfo = in.readParcelable(BeaconData.class.getClassLoader());
        source = in.readInt();
        bleType = in.readInt();
        txPower = in.readInt();
        alias = in.readString();
        gapAdvertising = in.readInt();
        legacyFlag = in.readInt();
        paInterval = in.readInt();
        dataStatus = in.readInt();
        advSid = in.readString();
        manufacturerData = in.readString();
        connectionState = in.readInt();
        // readList appends into an existing list, so a fresh one is created first.
        serviceCapabilities = new ArrayList<Integer>();
        in.readList(serviceCapabilities, Integer.class.getClassLoader());
    }

    public final void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public final void setDeviceClass(int deviceClass) {
        this.deviceClass = deviceClass;
    }

    public final void setBondState(int bondState) {
        this.bondState = bondState;
    }

    public final void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public final void setSource(int source) {
        this.source = source;
    }

    public final void setBleType(int bleType) {
        this.bleType = bleType;
    }

    public final void setTxPower(int txPower) {
        this.txPower = txPower;
    }

    public final void setGapAdvertising(int gapAdvertising) {
        this.gapAdvertising = gapAdvertising;
    }

    public final void setLegacyFlag(int legacyFlag) {
        this.legacyFlag = legacyFlag;
    }

    public final void setPaInterval(int paInterval) {
        this.paInterval = paInterval;
    }

    public final void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public final void setConnectionState(int connectionState) {
        this.connectionState = connectionState;
    }

    public final void setExtraDeviceData(BeaconInfo extraDeviceData) {
        this.extraDeviceData = extraDeviceData;
    }

    public final void setName(String name) {
        this.name = (name == null ? "" : name);
    }

    /**
     * Ignores null and empty strings, so the list gains only non-empty UUIDs through this method.
     */
    public final void addUuid(String uuid) {
        if (uuid != null && !uuid.isEmpty()) {
            this.uuids.add(uuid);
        }
    }

    public final void setAlias(String alias) {
        this.alias = (alias == null ? "" : alias);
    }

    public final void setAdvSid(String advSid) {
        this.advSid = (advSid == null ? "" : advSid);
    }

    public final void setManufacturerData(String manufacturerData) {
        this.manufacturerData = (manufacturerData == null ? "" : manufacturerData);
    }

    public final void setIBeaconInfo(BeaconData iBeaconInfo) {
        this.iBeaconInfo = iBeaconInfo;
    }

    public final void setAddress(String address) {
        this.address = (address == null ? "" : address);
    }

    /**
     * Stores the reference as passed, null included; toJson then omits "svc_caps".
     */
    public final void setServiceCapabilities(List<Integer> serviceCapabilities) {
        this.serviceCapabilities = serviceCapabilities;
    }
}
