/*
 * Holds the one active device session. start stops any previous session before creating, wiring
 * and starting a new one with the user name admin, and stop clears the listener before stopping.
 */
package app.util;

import ap.session.AbstractP2pSession;
import app.callback.StringIntListener;

public class SdkHolder {
    public static AbstractP2pSession session;

    public static void start(String uid, String pwd, String deviceName, StringIntListener listener) {
        if (session != null) {
            session.stop();
            session = null;
        }
        // A null uid leaves no session at all.
        if (uid != null) {
            session = CameraConnectionFactory.createSession(uid, "admin", pwd, deviceName);
            session.setConnectListener(listener);
            session.start();
        }
    }

    public static void stop() {
        if (session != null) {
            session.setConnectListener(null);
            session.stop();
            session = null;
        }
    }
}
