package ap.session;

import app.callback.BoundsListener;
import app.callback.LoginListener;
import app.callback.ProgressListener;

public interface MediaStream {
    public abstract void close();

    public abstract void connect(String ip, String code, LoginListener listener);

    public abstract int getProgress();

    public abstract int getSessionId();

    public abstract boolean isRunning();

    public abstract void open();

    public abstract void reset();

    public abstract void setDataCallback(BoundsListener listener);

    public abstract void setErrorCallback(ProgressListener listener);

    public abstract void setStateCallback(ProgressListener listener);
}
