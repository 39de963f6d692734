/*
 * Carries one beacon's proximity UUID, major, minor and measured power, and moves them through
 * Android Parcels or into a JSON object with short keys.
 */
package cn.jiguang.commons.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class BeaconData implements Parcelable {
    /**
     * Android looks up this static field to rebuild instances from a Parcel, and it calls the
     * Parcel constructor to do so.
     */
    public static final Creator<BeaconData> CREATOR = new BeaconDataCreator();

    /**
     * The setter turns null into an empty string, but the Parcel constructor stores whatever
     * readString gives, so toJson guards against null again.
     */
    private String proximityUuid = "";
    private int major;
    private int minor;
    private int measuredPower;

    public BeaconData() {
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("pUuid", proximityUuid != null ? proximityUuid : "");
        jsonObject.put("major", major);
        jsonObject.put("minor", minor);
        jsonObject.put("mPo", measuredPower);

        return jsonObject;
    }

    public final String getProximityUuid() {
        return proximityUuid;
    }

    public final int getMajor() {
        return major;
    }

    public final int getMinor() {
        return minor;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    public final int getMeasuredPower() {
        return measuredPower;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in the Parcel constructor: string, major, minor,
        // then measured power. Changing one side alone misreads every later field.
        dest.writeString(proximityUuid);
        dest.writeInt(major);
        dest.writeInt(minor);
        dest.writeInt(measuredPower);
    }

    public BeaconData(Parcel in) {
        proximityUuid = in.readString();
        major = in.readInt();
        minor = in.readInt();
        measuredPower = in.readInt();
    }

    public final void setMajor(int major) {
        this.major = major;
    }

    public final void setMinor(int minor) {
        this.minor = minor;
    }

    public final void setMeasuredPower(int measuredPower) {
        this.measuredPower = measuredPower;
    }

    public final void setProximityUuid(String proximityUuid) {
        this.proximityUuid = proximityUuid == null ? "" : proximityUuid;
    }
}
