package p2p.session;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import ap.session.AbstractVideoStream;
import app.callback.BoundsListener;
import app.callback.FrameCallback;
import app.callback.LoginListener;
import app.callback.ProgressListener;

/**
 * PPCS twin of app.p2p.CameraStreamer. The session's VideoWorker and AudioWorker read the video and
 * audio channels while the run flags here are set (ApDeviceSearcher.startMedia sets them,
 * pause clears them); the audio output flag switches listening.
 */
public class PpcsClient extends AbstractVideoStream {
    public ApDeviceSearcher session;
    public boolean videoRunning;
    public boolean audioRunning;
    public boolean audioOutputRunning;

    public PpcsClient(ApDeviceSearcher session, FrameCallback callback) {
        this.session = session;
        frameListener = callback;
    }

    public void setVideoRunning(boolean running) {
        videoRunning = running;
    }

    public void setAudioRunning(boolean running) {
        audioRunning = running;
    }

    public void setAudioOutputRunning(boolean running) {
        audioOutputRunning = running;
    }

    /** Starts live video and audio. */
    @Override
    public boolean startStream() {
        if (session.getHandle() < 0) {
            return false;
        }
        session.startMedia(this, frameListener);
        return true;
    }

    /** Stops video and audio. */
    @Override
    public void stopStream() {
        session.pause();
    }

    /** Starts listening. */
    @Override
    public int startListening() {
        audioOutputRunning = true;
        return 0;
    }

    /** Stops listening. */
    @Override
    public int stopListening() {
        audioOutputRunning = false;
        return 0;
    }

    @Override
    public void closeSound() {
        audioOutputRunning = false;
    }

    @Override
    public void openSound() {
        audioOutputRunning = true;
    }

    @Override
    public void setDataCallback(BoundsListener callback) {
        dataCallback = callback;
    }

    /** Talk: the PPCS command set has no talk command, so it is refused. */
    @Override
    public void startTalk(ProgressListener listener) {
        listener.onProgress(-1);
    }

    @Override
    public void stopTalk(ProgressListener listener) {
    }

    /** Snapshot of the last SPS/VPS frame as a JPEG, as CameraStreamer.takeSnapshot does. */
    @Override
    public void takeSnapshot(String dir, String fileName, LoginListener listener) {
        if (frameBuffer == null || decoder == null || listener == null) {
            return;
        }
        File file = new File(dir, fileName);
        file.getParentFile().mkdirs();
        byte[] bmp = new byte[4177920];
        int[] bounds = new int[2]; // w:h
        boolean ok = decoder.decode(frameBuffer, frameBuffer.length, bmp, bounds, bmp.length);
        if (ok && bounds[0] > 0 && bounds[1] > 0) {
            Bitmap bitmap = Bitmap.createBitmap(bounds[0], bounds[1], Bitmap.Config.RGB_565);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bmp));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                ok = false;
            }
        }
        listener.onLogin(ok, file.getPath(), fileName);
    }
}
