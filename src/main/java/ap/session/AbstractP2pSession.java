/*
 * Base class for P2P device sessions. It holds the session id, token, login values, channel,
 * connection flag and a field for each of many listener types. It is abstract and does not itself
 * implement the commands of P2pSession, so subclasses supply them. Getters expose the device name,
 * uid, username and access code. Setters store the session id, token, channel, connection flag and
 * playback listener. Every field is public, so any of them can also be assigned directly.
 */
package ap.session;

import app.callback.AngleListener;
import app.callback.ByteStatusListener;
import app.callback.ChannelListener;
import app.callback.CameraInfoListener;
import app.callback.CountListener;
import app.callback.DeviceEntryListener;
import app.callback.ErrorListener;
import app.callback.FrameDataListener;
import app.callback.IdListener;
import app.callback.IndexListener;
import app.callback.LevelListener;
import app.callback.ModeListener;
import app.callback.NumberListener;
import app.callback.PageListener;
import app.callback.PairListener;
import app.callback.PlaybackListener;
import app.callback.PositionListener;
import app.callback.QualityListener;
import app.callback.RangeListener;
import app.callback.RectListener;
import app.callback.ResultListener;
import app.callback.SelectionListener;
import app.callback.SizeListener;
import app.callback.SpeedListener;
import app.callback.StatusListener;
import app.callback.StepListener;
import app.callback.TimeListener;
import app.callback.VideoListListener;
import app.callback.VolumeListener;

public abstract class AbstractP2pSession implements P2pSession {
    /**
     * Starts at -1 and changes only through setSid or direct assignment.
     */
    public int sid = -1;
    public String token;
    public String accessCode;
    /**
     * No setter in this class; getDeviceName returns whatever was assigned to the field.
     */
    public String deviceName;
    public String deviceUid;
    public String username;
    public int channel;
    /**
     * Nothing in this class changes it except setConnected.
     */
    public boolean connected;
    /**
     * The only listener with a setter here, setCallback; the other listener fields have none in
     * this class.
     */
    public PlaybackListener playbackListener;
    public CountListener countListener;
    public TimeListener timeListener;
    public VideoListListener videoListListener;
    public SizeListener sizeListener;
    public RectListener rectListener;
    public QualityListener qualityListener;
    public SpeedListener speedListener;
    public PageListener pageListener;
    public LevelListener levelListener;
    public IdListener idListener;
    public FrameDataListener frameDataListener;
    public SelectionListener selectionListener;
    public ChannelListener channelListener;
    public PositionListener positionListener;
    public DeviceEntryListener deviceEntryListener;
    public ModeListener modeListener;
    public StepListener stepListener;
    public NumberListener numberListener;
    public IndexListener indexListener;
    public ErrorListener errorListener;
    public RangeListener rangeListener;
    public PairListener pairListener;
    public StatusListener statusListener;
    public AngleListener angleListener;
    public ByteStatusListener byteStatusListener;
    public ResultListener resultListener;
    public VolumeListener volumeListener;
    public CameraInfoListener cameraInfoListener;

    public String getDeviceName() {
        return deviceName;
    }

    public String getDeviceUid() {
        return deviceUid;
    }

    public String getUsername() {
        return username;
    }

    public String getAccessCode() {
        return accessCode;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public void setCallback(PlaybackListener listener) {
        this.playbackListener = listener;
    }

}
