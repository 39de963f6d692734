/*
 * Holds stream helpers: a close that ignores null and swallows errors, and in-memory gunzip of a
 * byte array.
 */
package cn.jiguang.commons.bluetooth;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

public final class IoUtils {
    public static void closeQuietly(Closeable target) {
        if (target != null) {
            try {
                target.close();
            } catch (Throwable th) {
            }
        }
    }

    // Returns the input unchanged when it is null or empty.
    public static byte[] gunzip(byte[] input) throws IOException {
        ByteArrayOutputStream output = null;
        if (input != null && input.length != 0) {
            output = new ByteArrayOutputStream();
            ByteArrayInputStream bIn = new ByteArrayInputStream(input);
            GZIPInputStream gIn = null;
            try {
                // The GZIPInputStream constructor reads the gzip header, so input that is not gzip
                // throws IOException to the caller. The finally block still closes all three
                // streams.
                gIn = new GZIPInputStream(bIn);
                byte[] buffer = new byte[256];
                while (true) {
                    int offset = gIn.read(buffer);
                    if (offset < 0) {
                        break;
                    }
                    // The output grows in reads of up to 256 bytes until read returns -1 at the
                    // end of the compressed data.
                    output.write(buffer, 0, offset);
                }
                return output.toByteArray();
            } finally {
                closeQuietly(output);
                closeQuietly(bIn);
                closeQuietly(gIn);
            }
        }
        return input;
    }
}
