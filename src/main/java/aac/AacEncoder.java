/*
 * Encodes raw audio into AAC with an Android MediaCodec and returns each call's output as ADTS
 * frames. configure must run first: it creates and starts the encoder at 8000 Hz mono, LC profile,
 * 16 kbps, and caches the buffer arrays and BufferInfo that encodeFrame relies on. encodeFrame
 * queues one input block and drains all ready output. It puts a 7-byte ADTS header in front of
 * each packet and gathers the packets in a shared stream that is reset on every call. release
 * stops the codec and closes that stream.
 */
package aac;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class AacEncoder {
    public MediaCodec.BufferInfo bufferInfo;
    public MediaCodec codec;
    public ByteBuffer[] inputBuffers = null;
    public ByteBuffer[] outputBuffers = null;
    public ByteArrayOutputStream output = new ByteArrayOutputStream();
    /**
     * Counts queued input blocks; each block advances the presentation time given to the codec.
     */
    public long sampleIndex = 0;

    public final void writeAdtsHeader(byte[] stream_out, int framelen) {
        byte syncHigh = -1;
        byte syncLow = -15;
        byte profileAndRate = 108;
        byte channelConfig = 64;
        byte fullnessHigh = 31;
        byte fullnessLow = -4;
        // The 13-bit frame length is split three ways: the top 2 bits go into byte 3, the middle 8
        // bits into byte 4, and the low 3 bits into the top of byte 5. Adding works like OR here
        // because those bits do not overlap the constants while framelen is below 8192. Example:
        // framelen 207 gives 0, 25 and 224, so bytes 3 to 5 become 64, 25 and 255 (stored as -1).
        byte lengthHigh = (byte) (framelen >> 11);
        byte lengthMiddle = (byte) ((framelen & 0x7ff) >> 3);
        byte lengthLow = (byte) ((framelen & 7) << 5);
        stream_out[0] = syncHigh; // 1111 1111
        stream_out[1] = syncLow; // 1111 0001
        stream_out[2] = profileAndRate; // 0110 1100
        stream_out[3] = (byte) (channelConfig + lengthHigh);
        stream_out[4] = lengthMiddle;
        stream_out[5] = (byte) (fullnessHigh + lengthLow);
        stream_out[6] = fullnessLow;
    }

    public void release() {
        try {
            this.codec.stop();
            this.codec.release();
            this.output.flush();
            this.output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final long toPresentationTime(long count) {
        // Multiplies before dividing to keep precision under integer division: count 1 gives
        // 92160000 / 44100 = 2089, and count 2 gives 4179.
        return count * 92160000L / 44100;
    }

    public byte[] encodeFrame(byte[] data, int offset, int length) throws IOException {
        // A timeout of -1 blocks until an input buffer is free, so this call can wait on the
        // codec.
        int numInputBufId = this.codec.dequeueInputBuffer(-1L);
        if (numInputBufId >= 0) {
            ByteBuffer inputBuffer = this.inputBuffers[numInputBufId];
            inputBuffer.clear();
            inputBuffer.put(data);
            inputBuffer.limit(data.length);
            long stamp = this.toPresentationTime(this.sampleIndex++);
            this.codec.queueInputBuffer(numInputBufId, offset, length, stamp, 0);
        }

        int numOutputBufId = this.codec.dequeueOutputBuffer(this.bufferInfo, 0);

        while (numOutputBufId >= 0) {
            int outBitsSize = this.bufferInfo.size;
            // The header length counts the header itself, so a 200-byte packet is written out as
            // 207 bytes.
            int outPacketSize = outBitsSize + 7; // 7 is ADTS size
            ByteBuffer outBuf = this.outputBuffers[numOutputBufId];
            // Position and limit select exactly this packet's bytes, which are then copied in
            // after the 7 header bytes.
            outBuf.position(this.bufferInfo.offset);
            outBuf.limit(bufferInfo.offset + outBitsSize);
            byte[] data_out = new byte[outPacketSize];
            this.writeAdtsHeader(data_out, outPacketSize); //ADTS 헤더 붙임
            outBuf.get(data_out, 7, outBitsSize);
            outBuf.position(this.bufferInfo.offset);
            this.output.write(data_out);

            codec.releaseOutputBuffer(numOutputBufId, false);
            numOutputBufId = codec.dequeueOutputBuffer(bufferInfo, 0/* timeoutUs */);

        }
        // Holds only the packets drained during this call, and reset empties the stream for the
        // next call. An empty array means no output was ready yet.
        byte[] result = this.output.toByteArray();
        this.output.flush();
        this.output.reset();

        return result;
    }

    public void configure() {

        String aacMimeType = MediaFormat.MIMETYPE_AUDIO_AAC;
        try {
            // If creation fails, the method returns early and leaves codec, the buffer arrays and
            // bufferInfo unset.
            this.codec = MediaCodec.createEncoderByType(aacMimeType);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        MediaFormat mediaFormat = MediaFormat.createAudioFormat(aacMimeType,
                8000,
                1/* channelCount */);
        mediaFormat.setString(MediaFormat.KEY_MIME, aacMimeType);
        mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 16000 /* 16 kbps */);
        mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 4096);
        codec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        codec.start();
        // The buffer arrays are read once after start and indexed by the ids that dequeue returns
        // in encodeFrame.
        inputBuffers = codec.getInputBuffers();
        outputBuffers = codec.getOutputBuffers();
        bufferInfo = new MediaCodec.BufferInfo();
    }
}
