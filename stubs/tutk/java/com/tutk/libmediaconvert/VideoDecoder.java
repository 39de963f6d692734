// Stand-in for TUTK's libmediaconvert VideoDecoder (native frame decoder): decodes an H.264 Annex-B frame
// to RGB565 with jcodec; H.265 (codec 80) is not decoded (decode returns false).
package com.tutk.libmediaconvert;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.scale.ColorUtil;

import java.nio.ByteBuffer;

public class VideoDecoder {

    public enum VideoCodec {
        H264(78), HEVC(80);

        private final int id;

        VideoCodec(int id) {
            this.id = id;
        }

        /** Codec for a frame-info codec id, null when unknown. */
        public static VideoCodec getVideoCodec(int id) {
            for (VideoCodec c : values()) {
                if (c.id == id) return c;
            }
            return null;
        }
    }

    private H264Decoder decoder;

    public synchronized void create(VideoCodec codec) {
        decoder = codec == VideoCodec.H264 ? new H264Decoder() : null;
    }

    public synchronized void release() {
        decoder = null;
    }

    /** Decodes in[0,len) (SPS/PPS + IDR) into out as RGB565 little-endian rows; wh = {width, height}. */
    public synchronized boolean decode(byte[] in, int len, byte[] out, int[] wh, int outLen) {
        if (decoder == null) return false;
        try {
            ByteBuffer data = ByteBuffer.wrap(in, 0, len);
            Size size = decoder.getCodecMeta(data.duplicate()).getSize();
            Picture buf = Picture.create((size.getWidth() + 15) & ~15, (size.getHeight() + 15) & ~15, ColorSpace.YUV420J);
            Picture yuv = decoder.decodeFrame(data, buf.getData());
            if (yuv == null) return false;
            int w = yuv.getCroppedWidth(), h = yuv.getCroppedHeight();
            if (w * h * 2 > Math.min(outLen, out.length)) return false;
            Picture rgb = Picture.create(yuv.getWidth(), yuv.getHeight(), ColorSpace.RGB);
            ColorUtil.getTransform(yuv.getColor(), ColorSpace.RGB).transform(yuv, rgb);
            byte[] px = rgb.getPlaneData(0);
            int o = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0, i = ((y + yuv.getStartY()) * rgb.getWidth() + yuv.getStartX()) * 3; x < w; x++, i += 3) {
                    int r = px[i] + 128, g = px[i + 1] + 128, b = px[i + 2] + 128;
                    int pixel = ((r & 0xf8) << 8) | ((g & 0xfc) << 3) | (b >> 3);
                    out[o++] = (byte) pixel;
                    out[o++] = (byte) (pixel >> 8);
                }
            }
            wh[0] = w;
            wh[1] = h;
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
