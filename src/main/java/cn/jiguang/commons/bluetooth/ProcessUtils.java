/*
 * Finds the name of the running process and tells whether it is the app's main process.
 * getProcessName tries Application.getProcessName on API 28+ first, falls back to reading
 * /proc/self/cmdline, and caches the name in a static field. isMainProcess compares that name with
 * the package name once and keeps the answer.
 */
package cn.jiguang.commons.bluetooth;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;

public final class ProcessUtils {
    private static Boolean mainProcessFlag;
    private static String processName;

    /**
     * A cached name is returned only when it is non-empty, so if both sources give an empty name,
     * the next call tries again. Any Throwable returns whatever was cached, which may be null.
     */
    private static String getProcessName() {
        String name;
        String cached = processName;
        if (!TextUtils.isEmpty(cached)) {
            return cached;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                name = Application.getProcessName();
                processName = name;
                if (!TextUtils.isEmpty(name)) {
                    return processName;
                }
            }
            name = readProcessCmdline();
            processName = name;
            return name;
        } catch (Throwable th) {
            return processName;
        }
    }

    // Fallback: reads the process name from /proc/self/cmdline, stopping each chunk at a NUL byte
    private static String readProcessCmdline() {
        StringBuilder sb = new StringBuilder();
        try (FileInputStream fileInputStream = new FileInputStream("/proc/self/cmdline")) {
            byte[] buffer = new byte[256];
            while (true) {
                int read = fileInputStream.read(buffer);
                if (read <= 0) {
                    break;
                }
                for (int i = 0; i < read; i++) {
                    byte b = buffer[i];
                    if (b == 0) {
                        break;
                    }
                    // Each byte is appended as one char, with no charset decoding.
                    sb.append((char) b);
                }
            }
        } catch (IOException e) {
            return "";
        }
        return sb.toString();
    }

    /**
     * The first answer is kept for the life of the process. For package "com.example.app" running
     * as "com.example.app:push", the answer is false.
     */
    public static boolean isMainProcess(Context context) {
        if (mainProcessFlag == null) {
            mainProcessFlag = Boolean.valueOf(context.getPackageName().equals(getProcessName()));
        }
        return mainProcessFlag.booleanValue();
    }
}
