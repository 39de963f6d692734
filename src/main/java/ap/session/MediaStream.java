/*
 * Contract for a live media stream: starting and stopping video, opening and closing sound,
 * listening, talking, taking snapshots and registering a data callback.
 */
package ap.session;

import app.callback.BoundsListener;
import app.callback.LoginListener;
import app.callback.ProgressListener;

public interface MediaStream {
    public abstract void closeSound();

    public abstract void takeSnapshot(String dir, String fileName, LoginListener listener);

    public abstract int startListening();

    public abstract int stopListening();

    public abstract boolean startStream();

    public abstract void stopStream();

    public abstract void openSound();

    public abstract void setDataCallback(BoundsListener listener);

    public abstract void startTalk(ProgressListener listener);

    public abstract void stopTalk(ProgressListener listener);
}
