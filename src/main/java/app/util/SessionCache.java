package app.util;

/**
 * 会话级缓存值：应用启动时清空
 */
public class SessionCache {
    public static String primaryValue;
    public static String secondaryValue;
}
