/*
 * Callback contract that hands one CameraInfo object to its implementer.
 */
package app.callback;

import com.talleto.p2p.entity.CameraInfo;

public interface CameraInfoListener {
    void onCameraInfo(CameraInfo cameraInfo);
}
