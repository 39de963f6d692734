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
    public int state = -1;
    public String token;
    public String accessCode;
    public String hostAddress;
    public String deviceUid;
    public String username;
    public int mode;
    public boolean connected;
    public PlaybackListener callback;
    public CountListener dataListener;
    public TimeListener ioListener;
    public VideoListListener ptzControl;
    public SizeListener audioControl;
    public RectListener alarmConfig;
    public QualityListener timeConfig;
    public SpeedListener wifiConfig;
    public PageListener motionConfig;
    public LevelListener configHandler;
    public IdListener talkHandler;
    public FrameDataListener networkConfig;
    public SelectionListener recordConfig;
    public ChannelListener storageConfig;
    public PositionListener eventListener;
    public DeviceEntryListener alarmListener;
    public ModeListener statusListener;
    public StepListener speechHandler;
    public NumberListener ptzHandler;
    public IndexListener zoomHandler;
    public ErrorListener commandHandler;
    public RangeListener recordHandler;
    public PairListener audioListener;
    public StatusListener streamListener;
    public AngleListener dataHandler;
    public ByteStatusListener videoListener;
    public ResultListener pictureHandler;
    public VolumeListener frameListener;
    public CameraInfoListener sessionListener;

    public String getHostAddress() {
        return hostAddress;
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

    public int getState() {
        return state;
    }

    public void setState(int state_in) {
        this.state = state_in;
    }

    public void setToken(String token_in) {
        this.token = token_in;
    }

    public void setMode(int mode_in) {
        this.mode = mode_in;
    }

    public void setConnected(boolean connected_in) {
        this.connected = connected_in;
    }

    public void setCallback(PlaybackListener callback_in) {
        this.callback = callback_in;
    }

}
