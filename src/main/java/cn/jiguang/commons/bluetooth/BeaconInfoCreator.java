/*
 * Rebuilds BeaconInfo from a Parcel through its Parcel constructor and creates typed arrays, as
 * the Parcelable contract requires.
 */
package cn.jiguang.commons.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

final class BeaconInfoCreator implements Parcelable.Creator<BeaconInfo> {
    public BeaconInfoCreator() {
    }

    @Override
    public final BeaconInfo createFromParcel(Parcel source) {
        return new BeaconInfo(source);
    }

    @Override
    public final BeaconInfo[] newArray(int size) {
        return new BeaconInfo[size];
    }
}
