package frame;

/**
 * The 16-byte frame info that comes with each video frame: byte 2 holds the frame flags, bit 0 = key frame.
 */
public class FrameHeader {
    private final byte flags;

    public FrameHeader(byte[] info) {
        flags = info[2];
    }

    public boolean isKeyFrame() {
        return (flags & 1) != 0;
    }
}
