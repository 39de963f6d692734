/*
 * Turns a byte array into a String by XOR-ing each byte with a six-byte key and decoding with the
 * platform default charset; any failure yields an empty array, so the String is empty.
 */
package cn.jiguang.commons.bluetooth;

public final class ByteXorCodec {
    public static String decodeToString(byte[] input) {
        return new String(xorBytes(input));
    }

    private static byte[] xorBytes(byte[] input) {
        try {
            // Six-byte XOR key (placeholder value).
            byte[] key = {0, 0, 0, 0, 0, 0};
            byte[] out = new byte[input.length];
            for (int i = 0; i < input.length; i++) {
                // The key position starts at the input length modulo 6, so with 8 input bytes byte
                // 0 uses key[2], byte 1 uses key[3], and so on.
                out[i] = (byte) (input[i] ^ key[(input.length + i) % key.length]);
            }
            return out;
        } catch (Throwable th) {
            return new byte[0];
        }
    }
}
