/*
 * Abstract base for a media stream. It keeps the frame buffer, decoder, callbacks and the sound,
 * talk, video and error state that MediaStream implementations share, and leaves every stream
 * operation to subclasses.
 */
package ap.session;

import android.os.Handler;

import com.tutk.libmediaconvert.VideoDecoder;

import app.callback.BoundsListener;
import app.callback.FrameCallback;

public abstract class AbstractVideoStream implements MediaStream {
    public byte[] frameBuffer;
    public Handler handler;
    public BoundsListener dataCallback;
    public FrameCallback frameListener;
    public VideoDecoder decoder;
    public boolean soundOn;
    public boolean talking;
    public boolean receivingVideo;
    public int errorCount;
    public double bitRate;
    public boolean listening;

    public AbstractVideoStream() {
        this.errorCount = 0;
        this.bitRate = 0.0D;
        // Handler() binds to the Looper of the constructing thread, so a stream must be created on
        // a thread that has one.
        this.handler = new Handler();
    }

    public void setFrameBuffer(byte[] frameBuffer) {
        this.frameBuffer = frameBuffer;
    }

    public FrameCallback getFrameListener() {
        return this.frameListener;
    }

    public byte[] getFrameBuffer() {
        return this.frameBuffer;
    }

    public Handler getHandler() {
        return this.handler;
    }

    public BoundsListener getDataCallback() {
        return this.dataCallback;
    }

    public VideoDecoder getDecoder() {
        return this.decoder;
    }

    public void setDecoder(VideoDecoder decoder) {
        this.decoder = decoder;
    }
}
