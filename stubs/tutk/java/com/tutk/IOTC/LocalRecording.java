// Stand-in for TUTK's LocalRecording (local video recorder of the camera SDK), plainest form:
// the frames it is given are appended as raw bytes to the file it is given (no container).
package com.tutk.IOTC;

import java.io.FileOutputStream;
import java.io.IOException;

public class LocalRecording {
    private FileOutputStream out;
    private boolean withAudio;
    private byte[] keyFrame;

    /** Opens path; starts with the last key frame handed to setParserBuffer, so the file begins decodable. */
    public synchronized boolean startRecording(int codec, String path, boolean withAudio) {
        if (out != null) return false;
        try {
            out = new FileOutputStream(path);
            this.withAudio = withAudio;
            return keyFrame == null || write(keyFrame, keyFrame.length);
        } catch (IOException e) {
            return false;
        }
    }

    public synchronized boolean stopRecording() {
        if (out == null) return false;
        try {
            out.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            out = null;
        }
    }

    public synchronized boolean isRecording() {
        return out != null;
    }

    public synchronized boolean recordVideoFrame(byte[] frame, int len, boolean keyFrame) {
        return write(frame, len);
    }

    public synchronized boolean recodeAudioFrame(byte[] data, int len, int durationMs) {
        return withAudio && write(data, len);
    }

    public synchronized void setParserBuffer(byte[] keyFrame) {
        this.keyFrame = keyFrame;
    }

    /** Raw file: there is no audio header to fill in. */
    public void setAudioEnvironment(int sampleRate, int channels, int bitsPerSample) {
    }

    private boolean write(byte[] data, int len) {
        if (out == null) return false;
        try {
            out.write(data, 0, len);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
