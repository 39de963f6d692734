/*
 * Picks one of two P2P backends by whether the uid contains protocolMarker, building the session
 * and then the matching video client. Both methods must get the same uid, so the cast in
 * createClient matches the session it was given.
 */
package app.util;

import ap.session.AbstractP2pSession;
import ap.session.AbstractVideoStream;
import app.callback.FrameCallback;
import app.p2p.CameraStreamer;
import app.p2p.P2PLink;
import p2p.session.ApDeviceSearcher;
import p2p.session.PpcsClient;

public class CameraConnectionFactory {

    /**
     * Matched with contains, so the marker may appear anywhere in the uid.
     */
    public static String protocolMarker = "PPCS";

    public static AbstractP2pSession createSession(String uid, String user, String pwd, String deviceName) {
        if (uid.contains(protocolMarker)) {
            return ApDeviceSearcher.create(uid, user, pwd, deviceName);
        }
        return P2PLink.create(uid, user, pwd, deviceName);
    }

    public static AbstractVideoStream createClient(String uid, AbstractP2pSession session, FrameCallback callback) {
        if (uid.contains(protocolMarker)) {
            return new PpcsClient((ApDeviceSearcher) session, callback);
        }
        return new CameraStreamer((P2PLink) session, callback);
    }

}
