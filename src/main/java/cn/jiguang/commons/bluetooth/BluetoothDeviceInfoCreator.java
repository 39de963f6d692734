/*
 * Rebuilds BluetoothDeviceInfo objects from a Parcel through its Parcel constructor and allocates
 * typed arrays for the Parcelable framework.
 */
package cn.jiguang.commons.bluetooth;

import android.os.Parcel;
import android.os.Parcelable;

final class BluetoothDeviceInfoCreator implements Parcelable.Creator {
	public BluetoothDeviceInfoCreator() {

	}

	@Override
	public final Object createFromParcel(Parcel in) {
		return new BluetoothDeviceInfo(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new BluetoothDeviceInfo[size];
	}
}
