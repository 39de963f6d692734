/*
 * Stores text and JSON files in the app's files directory, passing every character through a
 * symmetric XOR (xorChars) on both write and read. Text writes go to a temp file that is renamed
 * over the target, with a channel copy as fallback. Raw bytes have their own synced
 * temp-and-rename write. Other helpers read, copy, check and recursively delete files. Most
 * failures are logged or swallowed, and the caller gets null or false instead of an exception.
 */
package cn.jiguang.commons.bluetooth;

import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.file.Path;

import org.json.JSONObject;

public final class FileUtils {

    private static volatile String cachePrefix;
    private static final Object lock = new Object();

    /**
     * Appends 4567 + index and ".cache" to CacheConfig.prefix, so index 3 gives the prefix
     * followed by "4570.cache".
     */
    public static String cacheFileName(int index) {
        StringBuilder builder = new StringBuilder();
        builder.append(CacheConfig.prefix);
        builder.append(4567 + index);
        builder.append(".cache");
        return builder.toString();
    }

    /**
     * The name is resolved inside the files directory, and the text comes back already
     * XOR-decoded.
     */
    public static String readCacheFile(String name) {
        return readFileText(getFilesDirFile(name));
    }

    public static JSONObject readJsonFile(String name) {
        // Returns null for an empty name, for a missing or empty file, and for text that does not
        // parse. Parse failures are logged at debug level, not thrown.
        try {
            if (TextUtils.isEmpty(name)) {
                return null;
            }
            String text = readFileText(getFilesDirFile(name));
            if (TextUtils.isEmpty(text)) {
                return null;
            }
            return new JSONObject(text.trim());
        } catch (Throwable th) {
            StringBuilder builder = new StringBuilder();
            builder.append("Cannot build ");
            builder.append(name);
            builder.append(" into JSONObject, give up read: ");
            builder.append(th.getMessage());
            CommonLogger.logDebugDetailed("FileUtils", builder.toString());
            return null;
        }
    }

    // Returns "" for an empty file, null when missing or unreadable.
    private static String readFileText(File file) {
        // A missing path, a directory, or a null from getFilesDirFile when the files directory is
        // unavailable all end here with null.
        if (file != null && file.exists() && !file.isDirectory()) {
            RandomAccessFile reader = null;
            try {
                String xorChars;
                reader = new RandomAccessFile(file, "r");
                long size = reader.length();
                if (size == 0) {
                    return "";
                }
                // Files over 655360 bytes are read with a fixed 4096-byte buffer. Smaller files
                // use a quarter of their length, clamped to 4096..65536: 100000 bytes read in
                // 25000-byte chunks, 8000 bytes in 4096-byte chunks, and 400000 bytes in
                // 65536-byte chunks.
                if (size > 655360) {
                    ByteArrayOutputStream whole = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    while (true) {
                        int readed = reader.read(buffer);
                        if (readed == -1) {
                            break;
                        }
                        whole.write(buffer, 0, readed);
                    }
                    // The bytes are decoded as UTF-8 before the XOR because writeStringAtomically
                    // XORs the characters first and then encodes them as UTF-8.
                    xorChars = xorChars(new String(whole.toByteArray(), "UTF-8"));
                    IoUtils.closeQuietly(reader);
                    return xorChars;
                }
                ByteArrayOutputStream whole = new ByteArrayOutputStream();
                int chunk = (int) Math.min(Math.max(4096, reader.length() / 4), 65536L);
                byte[] buffer = new byte[chunk];
                while (true) {
                    int readed = reader.read(buffer, 0, chunk);
                    if (readed == -1) {
                        break;
                    }
                    whole.write(buffer, 0, readed);
                }
                xorChars = xorChars(new String(whole.toByteArray(), "UTF-8"));
                IoUtils.closeQuietly(reader);
                return xorChars;
            } catch (Throwable th) {
                // After a read error the method falls through to return null once the finally
                // block has closed the file.
                CommonLogger.logWarn("FileUtils", "Read failed: " + th.getMessage());
            } finally {
                IoUtils.closeQuietly(reader);
            }
            return null;
        }
        return null;
    }

    /**
     * Unlike the other readers, the name here is a full path, not a name inside the files
     * directory. hasContent has already rejected empty names, missing files and zero-length files.
     */
    public static String readEncodedFile(String name) {
        if (!hasContent(name)) {
            return null;
        }
        FileInputStream fileInputStream = null;
        String result = null;
        try {
            fileInputStream = new FileInputStream(name);
            byte[] buffer = new byte[8192];
            ByteArrayOutputStream tmp = new ByteArrayOutputStream();
            while (true) {
                int readed = fileInputStream.read(buffer);
                if (readed != -1) {
                    tmp.write(buffer, 0, readed);
                } else {
                    result = ByteEncoder.toStringValue(tmp.toByteArray());
                    IoUtils.closeQuietly(fileInputStream);
                    return result;
                }
            }
        } catch (Throwable th) {
            // result is assigned only after the whole stream has been read, so a failure during
            // reading returns null.
            IoUtils.closeQuietly(fileInputStream);
            return result;
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }
    }

    /**
     * Returns null when the context has no files directory. Callers must cope with that null.
     */
    private static File getFilesDirFile(String name) {
        File dir = AppContext.getInstance().getFilesDir();
        if (dir != null) {
            return new File(dir, name);
        }
        return null;
    }

    // Symmetric XOR applied to stored text; the same call encodes and decodes. Surrogates are kept
    // as they are, so supplementary characters stay valid pairs for UTF-8.
    private static String xorChars(String input) {
        // A null or empty string is returned as it is.
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        char[] chars = input.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (!Character.isSurrogate(chars[i])) {
                // 2000 is 0x7D0, which touches only bits below bit 11. A non-surrogate therefore
                // never becomes a surrogate, and applying the XOR twice restores the text. For
                // example, 'A' (65) becomes 1937, which UTF-8 encodes in two bytes.
                chars[i] = (char) (chars[i] ^ 2000);
            }
        }
        return new String(chars);
    }

    /**
     * Creates missing parent directories, then an empty file. An IOException from creation is
     * ignored, so later steps may still fail to open the file.
     */
    private static void ensureFileExists(File file) {
        if (file != null && !file.exists()) {
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Copies the raw bytes without XOR decoding, and truncates any existing target. A missing
     * source does nothing. A null from getFilesDirFile, or any I/O error, ends in a catch block
     * and is dropped silently.
     */
    public static void copyCacheFile(String fromName, String toName) {
        try {
            File source = getFilesDirFile(fromName);
            if (source.exists()) {
                File target = getFilesDirFile(toName);
                ensureFileExists(target);
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = new FileInputStream(source);
                    out = new FileOutputStream(target);
                    byte[] buf = new byte[4096];
                    while (true) {
                        int b = in.read(buf);
                        if (b != -1) {
                            out.write(buf, 0, b);
                        } else {
                            IoUtils.closeQuietly(out);
                            IoUtils.closeQuietly(in);
                            return;
                        }
                    }
                } catch (Throwable th) {
                } finally {
                    IoUtils.closeQuietly(out);
                    IoUtils.closeQuietly(in);
                }
            }
        } catch (Throwable th2) {
        }
    }

    public static void writeInternalFile(String name, String content) {
        // The stored name gets ".l" appended. Mode 0 is private mode, which overwrites the file.
        // The content is written in the platform default charset without the XOR applied to other
        // text files.
        String fileName = name + ".l";
        FileOutputStream fos = null;
        try {
            fos = AppContext.getInstance().openFileOutput(fileName, 0);
            fos.write(content.getBytes());
        } catch (Throwable th) {
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * The name is treated as a path. It is false for an empty name, a missing file, or a
     * zero-length file.
     */
    public static boolean hasContent(String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        File file = new File(name);
        if (!file.exists() || file.length() <= 0) {
            return false;
        }
        return true;
    }

    public static void deleteCacheFile(String name) {
        deleteRecursively(getFilesDirFile(name));
    }

    /**
     * Deletes depth-first and returns false at the first entry that cannot be deleted. That can
     * leave a directory partly emptied. A symbolic link to a directory is deleted as a link, not
     * followed. Returns false for null or a missing file.
     */
    private static boolean deleteRecursively(File file) {
        if (file != null && file.exists()) {
            if (file.isDirectory() && !isSymbolicLink(file)) {
                File[] files = file.listFiles();
                if (files != null) {
                    for (File one : files) {
                        if (!deleteRecursively(one)) {
                            return false;
                        }
                    }
                }
            }
            if (!file.delete()) {
                return false;
            }
            return true;
        }
        return false;
    }

    // Uses reflection so the check degrades to false where java.nio.file is unavailable.
    private static boolean isSymbolicLink(File file) {
        if (file != null && file.exists()) {
            try {
                // Calls Files.isSymbolicLink(file.toPath()) through reflection. A missing class or
                // method, or any error, makes the result false, so the link is then treated as a
                // normal directory.
                return ((Boolean) Class.forName("java.nio.file.Files").getMethod("isSymbolicLink", new Class[]{Path.class}).invoke(null, new Object[]{file.getClass().getMethod("toPath", new Class[0]).invoke(file, new Object[0])})).booleanValue();
            } catch (Throwable th) {
            }
        }
        return false;
    }

    /**
     * Creates the destination's parent directories if needed, then copies with a single
     * FileChannel.transferTo call. A missing source or an uncreatable directory is logged and
     * returns false.
     */
    private static boolean copyFileSafely(File source, File dest) {
        try {
            if (!source.exists()) {
                CommonLogger.logWarn("FileUtils", "copy failed: source file not exists: " + source.getAbsolutePath());
                return false;
            }
            File parentDir = dest.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                if (!parentDir.mkdirs()) {
                    CommonLogger.logWarn("FileUtils", "copy failed: cannot create dest directory: " + parentDir.getAbsolutePath());
                    return false;
                }
            }
            FileChannel sourceChannel = null;
            FileChannel destChannel = null;
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(source);
                fos = new FileOutputStream(dest);
                sourceChannel = fis.getChannel();
                destChannel = fos.getChannel();
                sourceChannel.transferTo(0, sourceChannel.size(), destChannel);
                return true;
            } catch (Throwable th) {
                return false;
            } finally {
                // The channels are closed before the streams that produced them. Each close is
                // quiet, so one failure does not skip the rest.
                IoUtils.closeQuietly(destChannel);
                IoUtils.closeQuietly(sourceChannel);
                IoUtils.closeQuietly(fos);
                IoUtils.closeQuietly(fis);
            }
        } catch (Throwable th) {
            StringBuilder builder = new StringBuilder();
            builder.append("copy failed: ");
            builder.append(source.getAbsolutePath());
            builder.append(" -> ");
            builder.append(dest.getAbsolutePath());
            builder.append(", error: ");
            builder.append(th.getMessage());
            CommonLogger.logWarn("FileUtils", builder.toString());
            return false;
        }
    }

    // Writes to a temp file first, then renames it over the target; empty data deletes the target.
    private static boolean writeStringAtomically(File target, String data) {
        if (TextUtils.isEmpty(data)) {
            // In this case the result is the delete result, so saving empty text over a file that
            // is already missing returns false.
            return deleteRecursively(target);
        }
        // Creating the target first also creates its parent directory, so the temp file beside it
        // can be opened.
        ensureFileExists(target);
        // The temp name adds the thread id and the current millisecond to the target name. This
        // keeps writers on different threads apart in the same directory.
        String tempName = target.getName() + ".tmp." + Thread.currentThread().getId() + "." + System.currentTimeMillis();
        File tempFile = new File(target.getParent(), tempName);
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(tempFile));
            // The XOR is applied before UTF-8 encoding, which is the reverse of the order in
            // readFileText.
            String xorData = xorChars(data);
            int offset = 0;
            while (offset < xorData.length()) {
                int end = Math.min(xorData.length(), 65536 + offset);
                // Writes 65536-character slices, moving the end back by one when it would split a
                // surrogate pair. If char 65535 is a high surrogate, the first slice ends before
                // it and the next slice starts with it, so each slice is valid UTF-8. xorChars
                // leaves surrogates untouched, so the pairs are intact here.
                if (end < xorData.length() && Character.isHighSurrogate(xorData.charAt(end - 1))) {
                    end--;
                }
                out.write(xorData.substring(offset, end).getBytes("UTF-8"));
                out.flush();
                offset = end;
            }
            out.flush();
            // If the rename fails, the content is copied over the target instead, and the copy's
            // result is returned.
            boolean success = tempFile.renameTo(target);
            if (!success) {
                StringBuilder builder = new StringBuilder();
                builder.append("rename failed, trying safe copy: ");
                builder.append(tempFile.getAbsolutePath());
                builder.append(" -> ");
                builder.append(target.getAbsolutePath());
                CommonLogger.logDebugDetailed("FileUtils", builder.toString());
                success = copyFileSafely(tempFile, target);
            }
            return success;
        } catch (Throwable th) {
            StringBuilder builder = new StringBuilder();
            builder.append("save failed: ");
            builder.append(target.getAbsolutePath());
            builder.append(", error: ");
            builder.append(th.getMessage());
            CommonLogger.logWarn("FileUtils", builder.toString());
            return false;
        } finally {
            IoUtils.closeQuietly(out);
            // The temp file is removed whatever happened. After a successful rename it no longer
            // exists, so only a failed rename or a failed write leaves one to delete.
            if (tempFile.exists() && !tempFile.delete()) {
                StringBuilder builder = new StringBuilder();
                builder.append("failed to delete temp file: ");
                builder.append(tempFile.getAbsolutePath());
                CommonLogger.logDebugDetailed("FileUtils", builder.toString());
            }
        }
    }

    /**
     * Writes raw bytes with no XOR. Null data or a parent directory that cannot be created returns
     * false. The temp file sits in the target's directory, named by process id and thread id, so
     * the rename stays within one filesystem. There is no copy fallback, so the rename result is
     * returned.
     */
    public static boolean writeBytesAtomically(File target, byte[] data) {
        if (data == null) {
            return false;
        }
        File parent = target.getParentFile();
        boolean parentOk = true;
        if (parent != null && !parent.exists()) {
            parentOk = parent.mkdirs();
        }
        if (!parentOk) {
            return false;
        }
        File temp = null;
        FileOutputStream out = null;
        try {
            temp = new File(parent, ".tmp." + Process.myPid() + "." + Thread.currentThread().getId());
            out = new FileOutputStream(temp);
            out.write(data);
            out.flush();
            // Syncs to the storage device before the rename, so the target never points at data
            // that is still only buffered.
            out.getFD().sync();
            // The stream is closed before the rename and set to null, so the catch block does not
            // close it a second time.
            IoUtils.closeQuietly(out);
            out = null;
            boolean result = temp.renameTo(target);
            if (temp.exists()) {
                temp.delete();
            }
            return result;
        } catch (Throwable th) {
            IoUtils.closeQuietly(out);
            if (temp != null && temp.exists()) {
                temp.delete();
            }
            return false;
        }
    }

    public static boolean saveTextFile(String name, String content) {
        // Empty or null content deletes the stored file instead of writing it.
        return writeStringAtomically(getFilesDirFile(name), content);
    }

    public static boolean saveJsonFile(String name, JSONObject json) {
        // A null JSONObject becomes null content, which deletes the stored file.
        return saveTextFile(name, json != null ? json.toString() : null);
    }
}
