/*
 * Rebuilds BeaconData from a Parcel through its Parcel constructor and creates typed arrays, as
 * the Parcelable contract requires.
 */
package cn.jiguang.commons.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

final class BeaconDataCreator implements Parcelable.Creator<BeaconData> {
    public BeaconDataCreator() {
    }

    @Override
    public final BeaconData createFromParcel(Parcel source) {
        return new BeaconData(source);
    }

    @Override
    public final BeaconData[] newArray(int size) {
        return new BeaconData[size];
    }
}
