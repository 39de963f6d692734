/*
 * Plain mutable holder of one cell-network reading: cell and area ids, country and network codes,
 * operator, network and radio type, and signal values, all as public fields.
 */
package cn.jiguang.commons.bluetooth;

public final class CellInfoResult {
	public long cellId;
	public int locationAreaCode;
	public int mobileCountryCode;
	public int mobileNetworkCode;
	public String operator;
	public String operatorName;
	public String networkType;
	public String radioType;
	public int baseStationSignalStrength;
	public int signalDbm;
	public int areaCode;
	public int mcc;
	public int mnc;
	public String plmn;
	public String networkGeneration;

	@Override
    public final String toString() {
        // Prints only the first nine fields; signalDbm, areaCode, mcc, mnc, plmn and
        // networkGeneration are left out, and bsss is quoted although numeric.
        return "CellInfoResult{" + "cid=" + cellId + ", lac=" + locationAreaCode + ", mcc=" + mobileCountryCode + ", mnc=" + mobileNetworkCode + ", operator='" + operator + '\'' + ", oprName='" + operatorName + '\'' + ", networkType='" + networkType + '\'' + ", radioType='" + radioType + '\'' + ", bsss='" + baseStationSignalStrength + '\'' + '}';
    }
}
