package app.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Byte helpers for the device protocols. Multi-byte fields of the IOCtrl structs are
 * little-endian; the 2-byte PPCS command code at the head of a frame is big-endian.
 */
public class ByteUtils {

    public static byte[] intToBytes(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** Little-endian value of all bytes of b (2 or 4). */
    public static int bytesToInt(byte[] b) {
        int v = 0;
        for (int i = b.length - 1; i >= 0; i--) v = (v << 8) | (b[i] & 0xff);
        return v;
    }

    public static int bytesToIntBigEndian(byte[] b) {
        int v = 0;
        for (byte x : b) v = (v << 8) | (x & 0xff);
        return v;
    }

    /** Little-endian 4-byte value at off. */
    public static int readUnsignedInt(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
    }

    /** Unsigned 16-bit value, high byte first (PPCS command code). */
    public static int bytesToShort(byte high, byte low) {
        return (high & 0xff) << 8 | (low & 0xff);
    }

    public static int toUnsigned(byte b) {
        return b & 0xff;
    }

    /** Text up to the first NUL byte. */
    public static String bytesToString(byte[] b) {
        int n = 0;
        while (n < b.length && b[n] != 0) n++;
        return new String(b, 0, n, StandardCharsets.UTF_8);
    }

    public static String toHexString(byte[] b, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) sb.append(separator);
            sb.append(String.format("%02X", b[i] & 0xff));
        }
        return sb.toString();
    }

    public static String bytesToHex(byte[] b) {
        return toHexString(b, "");
    }

    public static void dump(byte[] b) {
        Log.d("ByteUtils", b.length + ": " + toHexString(b, " "));
    }

    public static byte[] reverseBytes(byte[] b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++) r[i] = b[b.length - 1 - i];
        return r;
    }

    /** Each byte as a decimal followed by '.', e.g. {1, 2} gives "1.2."; callers cut the last dot. */
    public static String toVersionString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(x & 0xff).append('.');
        return sb.toString();
    }

    /** Compile time sent as little-endian unix seconds. */
    public static String toCompileTime(byte[] b) {
        return formatDate(String.valueOf(bytesToInt(b) & 0xffffffffL), null, TimeZone.getDefault());
    }

    public static String padLeft(String s, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) sb.append('0');
        return sb.append(s).toString();
    }

    /** Unix seconds as text, formatted in zone; pattern null means "yyyy-MM-dd HH:mm:ss". */
    public static String formatDate(String seconds, String pattern, TimeZone zone) {
        SimpleDateFormat f = new SimpleDateFormat(pattern == null ? "yyyy-MM-dd HH:mm:ss" : pattern, Locale.US);
        f.setTimeZone(zone);
        return f.format(new Date(Long.parseLong(seconds) * 1000));
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" as the 8-byte time struct: year (2 bytes; little-endian for
     * order 1, big-endian for order 2), month, day, weekday (0 = Sunday), hour, minute, second.
     */
    public static byte[] stringToBytes(String date, int order) {
        String[] f = date.trim().split("\\D+");
        int y = Integer.parseInt(f[0]);
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        c.clear();
        c.set(y, Integer.parseInt(f[1]) - 1, Integer.parseInt(f[2]));
        byte[] r = new byte[]{(byte) y, (byte) (y >> 8), (byte) Integer.parseInt(f[1]), (byte) Integer.parseInt(f[2]),
                (byte) (c.get(Calendar.DAY_OF_WEEK) - 1), (byte) Integer.parseInt(f[3]), (byte) Integer.parseInt(f[4]), (byte) Integer.parseInt(f[5])};
        if (order == 2) {
            r[0] = (byte) (y >> 8);
            r[1] = (byte) y;
        }
        return r;
    }

    /**
     * PPCS frame: 0x7E, payload plus a checksum byte making the byte sum 0, with 0x7D/0x7E/0x7F
     * escaped as 0x7D, b ^ 0x20, then 0x7F. Inverse of PacketReader.unescapeFrame.
     */
    public static byte[] encode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 4);
        out.write(0x7E);
        byte sum = 0;
        for (int i = 0; i <= data.length; i++) {
            byte b = i < data.length ? data[i] : (byte) -sum;
            sum += b;
            if (b >= 0x7D && b <= 0x7F) {
                out.write(0x7D);
                b ^= 0x20;
            }
            out.write(b);
        }
        out.write(0x7F);
        return out.toByteArray();
    }
}
