// Stand-in for TUTK's AudioProcess (audio codec helper of the camera SDK): only the encoder the talk path calls,
// 16-bit little-endian PCM -> G.711 µ-law (codec 137).
package com.tutk.IOTC;

public class AudioProcess {
    public static final int CODEC_G711U = 137;

    public final Encoder mEncode = new Encoder();

    public static class Encoder {
        private int codec = -1;
        private int pcmSize = Integer.MAX_VALUE;

        /** Largest PCM input (bytes) taken per encode call. */
        public void setAudioSizePCM(int pcmSize, int outSize) {
            this.pcmSize = pcmSize;
        }

        public int init(int codec, int sampleRate, int channels, int flag) {
            this.codec = codec;
            return codec == CODEC_G711U ? 0 : -1;
        }

        /** Encodes len bytes of PCM into out (one byte per sample); returns the encoded length, -1 when not set up. */
        public int encode(byte[] pcm, int len, byte[] out) {
            if (codec != CODEC_G711U) return -1;
            int n = Math.min(Math.min(len, pcmSize) / 2, out.length);
            for (int i = 0; i < n; i++) {
                out[i] = ulaw((short) ((pcm[2 * i] & 0xff) | (pcm[2 * i + 1] << 8)));
            }
            return n;
        }

        public void UnInit() {
            codec = -1;
        }

        private static byte ulaw(int s) {
            int sign = s < 0 ? 0x80 : 0;
            s = Math.min(Math.abs(s), 32635) + 0x84;
            int exp = 7;
            for (int mask = 0x4000; (s & mask) == 0 && exp > 0; mask >>= 1) exp--;
            return (byte) ~(sign | (exp << 4) | ((s >> (exp + 3)) & 0x0f));
        }
    }
}
