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

	@Override
    public final String toString() {
        return "CellInfoResult{" + "cid=" + cellId + ", lac=" + locationAreaCode + ", mcc=" + mobileCountryCode + ", mnc=" + mobileNetworkCode + ", operator='" + operator + '\'' + ", oprName='" + operatorName + '\'' + ", networkType='" + networkType + '\'' + ", radioType='" + radioType + '\'' + ", bsss='" + baseStationSignalStrength + '\'' + '}';
    }
}
