package com.talleto.newpublicapp.been;

public class StreamConfig {
    public int index;

    public int type;
    public int channel;
    public int bitrate = 50;
    public String label;
    public boolean enabled = true;
    public String path;
    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public int getChannel() {
        return channel;
    }

    public int getType() {
        return type;
    }

    public int getBitrate() {
        return bitrate;
    }

    public String getPath() {
        return path;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public StreamConfig(int type, int channel) {
        this(type, channel, null, 0);
    }

    public StreamConfig(int type, int channel, String path) {
        this(type, channel, path, 0);
    }

    public StreamConfig(int type, int channel, String path, String label) {
        this(type, channel, path, label, true);
    }

    public StreamConfig(int type, int channel, String path, String label, boolean enabled) {
        this(type, channel, path);
        this.label = label;
        this.enabled = enabled;
    }

    public StreamConfig(int type, int channel, String path, int index) {
        this(type, channel, path, index, true);
    }

    public StreamConfig(int type, int channel, String path, int index, boolean enabled) {
        this.channel = channel;
        this.index = index;
        this.path = path;
        this.type = type;
        if (type == 5) {
            bitrate = 1;
        } else if (type == 4) {
            bitrate = 10;
        } else {
            bitrate = 50;
        }
        this.enabled = enabled;
    }

    public static StreamConfig createType5() {
        return new StreamConfig(5, 0);
    }

    public static StreamConfig createType4() {
        return new StreamConfig(4, 0);
    }
}
