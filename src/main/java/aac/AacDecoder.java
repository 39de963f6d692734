/*
 * Decodes compressed audio frames with an Android MediaCodec and passes the raw output to a
 * blocking queue and an optional callback. The constructor picks the format from a codec number.
 * startDecoder builds, configures and starts the codec from that format. decodeFrame then feeds
 * one frame in and drains all output that is ready, once per call. releaseDecoder must run before
 * startDecoder can build a new codec, and resetDecoder calls them in that order.
 */
package aac;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;

import app.callback.FrameCallback;

public class AacDecoder {
    public static final String TAG;
    /**
     * Default codec-specific data. It is sent to the codec only when the format is AAC, and the
     * AAC branch of the constructor replaces it.
     */
    public byte[] codecSpecificData = new byte[]{21, -120};
    public MediaCodec codec;
    /**
     * Counts calls in which the first output poll found nothing ready. Later empty polls in the
     * same call are not counted.
     */
    public int emptyOutputCount = 0;
    public String mimeType;
    /**
     * Stays 8000 unless the constructor takes the AAC branch.
     */
    public int sampleRate = 8000;

    static {
        TAG = "a";
    }

    public AacDecoder(int audioCodec) {
        // Codec number 135 selects AAC at 16000 Hz and 137 selects G.711 mu-law at the default
        // 8000 Hz. Any other value leaves mimeType null.
        if (audioCodec != 135) {
            if (audioCodec != 137) {
                return;
            }
            this.mimeType = "audio/g711-mlaw";
            return;
        }
        this.mimeType = "audio/mp4a-latm"; // AAC
        this.sampleRate = 16000; // 16 kHz
        this.codecSpecificData = new byte[]{0x14, 0x08}; // LC-AAC, 16 kHz
    }

    public void decodeFrame(byte[] audioFrame, int offset, int length, BlockingQueue<byte[]> decodedQueue, FrameCallback callback) {
        ByteBuffer[] inputBuffers = this.codec.getInputBuffers();
        ByteBuffer[] outputBuffers = this.codec.getOutputBuffers();
        try {
            // Enqueue input data
            int inputBufferIndex = this.codec.dequeueInputBuffer(0);
            // Zero timeout: if no input buffer is free, the frame is dropped with no retry.
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                inputBuffer.clear();
                inputBuffer.put(audioFrame, offset, length);
                // Queues length bytes from the start of the buffer with timestamp 0 and no flags.
                // The offset only chose where to read in audioFrame.
                this.codec.queueInputBuffer(inputBufferIndex, 0, length, 0, 0);
            }

            // Dequeue output data
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = this.codec.dequeueOutputBuffer(bufferInfo, 0);
            if (outputBufferIndex < 0) {
                this.emptyOutputCount++;
            }
            // Drains every output buffer that is ready now. A negative index, meaning no output
            // yet or a format or buffer change notice, ends the loop.
            while (outputBufferIndex >= 0) {
                ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
                byte[] outData = new byte[(bufferInfo.size)];
                outputBuffer.get(outData);

                if (callback != null) {
                    // The callback gets its own copy, so it can keep or change the array without
                    // touching the one that was queued.
                    byte[] copyData = new byte[outData.length];
                    System.arraycopy(outData, 0, copyData, 0, outData.length);
                    callback.onData(copyData);
                }

                // Store decoded samples
                decodedQueue.put(outData);
                outputBuffer.clear();
                // The buffer goes back to the codec only after put returns, so a full bounded
                // queue blocks here and holds the buffer.
                this.codec.releaseOutputBuffer(outputBufferIndex, false);
                outputBufferIndex = this.codec.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Exception e) {
            // Any failure, including an interrupted put, is logged and swallowed. The caller sees
            // no error and the frame may be lost.
            Log.e(TAG, e.toString());
        }
    }

    public int getSampleRate() {
        return this.sampleRate;
    }

    public boolean startDecoder() {
        try {
            // Builds and configures only when no codec exists; start below runs on every call.
            if (this.codec == null) {
                this.codec = MediaCodec.createDecoderByType(this.mimeType);
                MediaFormat mediaFormat = new MediaFormat();
                mediaFormat.setString(MediaFormat.KEY_MIME, this.mimeType);
                mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, this.sampleRate);
                if (MediaFormat.MIMETYPE_AUDIO_AAC.equals(this.mimeType)) {
                    // For AAC, the input is declared as ADTS-framed LC audio, with the
                    // codec-specific data passed as csd-0.
                    mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                    mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(codecSpecificData));
                }
                codec.configure(mediaFormat, null, null, 0);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
        if (this.codec == null) {
            return false;
        }
        this.codec.start();
        return true;
    }

    public void resetDecoder() {
        // Order matters: release sets codec to null so that startDecoder builds a fresh one. The
        // boolean result of startDecoder is discarded.
        releaseDecoder();
        startDecoder();
    }

    public void releaseDecoder() {
        try {
            if (this.codec != null) {
                this.codec.stop();
                this.codec.release();
                // Clearing the field is what lets startDecoder create a new codec next time.
                this.codec = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
