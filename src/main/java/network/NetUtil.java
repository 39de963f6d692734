package network;

public class NetUtil {

    /**
     * True when both IPv4 addresses share their first three parts (a /24 network).
     */
    public static boolean isSameSubnet(String ip1, String ip2) {
        int i = ip1.lastIndexOf('.');
        int j = ip2 == null ? -1 : ip2.lastIndexOf('.');
        return i > 0 && j > 0 && ip1.substring(0, i).equals(ip2.substring(0, j));
    }
}
