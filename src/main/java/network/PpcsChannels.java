package network;

/**
 * PPCS session channels: commands and their replies, live/playback video, audio, and recorded-file
 * download.
 */
public class PpcsChannels {
    public static final int COMMAND_CHANNEL = 0;
    public static final int VIDEO_CHANNEL = 1;
    public static final int AUDIO_CHANNEL = 2;
    public static final int DOWNLOAD_CHANNEL = 3;
}
