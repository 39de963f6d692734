// Stand-in for the Pili player's (com.pili.pldroid.player) PLMediaPlayer, handing on to android.media.MediaPlayer.
// pause() holds the position for start(); after stop() start() plays nothing until a new prepare.
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.util.HashMap;

public class PLMediaPlayer {
    private final MediaPlayer mp = new MediaPlayer();
    private final AVOptions options;
    private final HashMap<String, String> metadata = new HashMap<>();
    private PLOnPreparedListener preparedListener;
    private PLOnErrorListener errorListener;
    private boolean prepared;

    public PLMediaPlayer(Context context, AVOptions options) {
        this.options = options;
    }

    public void setDataSource(String path) throws IOException {
        mp.setDataSource(path);
        MediaMetadataRetriever r = new MediaMetadataRetriever();
        try {
            r.setDataSource(path);
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_DURATION, MediaMetadataRetriever.METADATA_KEY_BITRATE,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT,
                    MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, MediaMetadataRetriever.METADATA_KEY_MIMETYPE};
            String[] names = {"duration", "bitrate", "width", "height", "frames", "mime"};
            for (int i = 0; i < keys.length; i++) {
                String v = r.extractMetadata(keys[i]);
                if (v != null) metadata.put(names[i], v);
            }
        } catch (RuntimeException e) {
            // not a readable media file: the player reports it through onError
        } finally {
            r.release();
        }
    }

    public void setDisplay(SurfaceHolder holder) {
        mp.setDisplay(holder);
    }

    public void setLooping(boolean looping) {
        mp.setLooping(looping);
    }

    public void setWakeMode(Context context, int mode) {
        mp.setWakeMode(context, mode);
    }

    public void setOnPreparedListener(PLOnPreparedListener l) {
        preparedListener = l;
    }

    public void setOnCompletionListener(PLOnCompletionListener l) {
        mp.setOnCompletionListener(m -> l.onCompletion());
    }

    public void setOnErrorListener(PLOnErrorListener l) {
        errorListener = l;
        mp.setOnErrorListener((m, what, extra) -> l.onError(extra == MediaPlayer.MEDIA_ERROR_IO ? -3 : what));
    }

    public void setOnInfoListener(PLOnInfoListener l) {
        mp.setOnInfoListener((m, what, extra) -> {
            l.onInfo(what, extra);
            return true;
        });
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener l) {
        mp.setOnBufferingUpdateListener((m, percent) -> l.onBufferingUpdate(percent));
    }

    public void setOnSeekCompleteListener(PLOnSeekCompleteListener l) {
        mp.setOnSeekCompleteListener(m -> l.onSeekComplete());
    }

    /** Prepares in the background; onPrepared gets the time it took in ms, onError(-2) comes when "timeout" ms pass first. */
    public void prepareAsync() {
        final long begin = System.currentTimeMillis();
        mp.setOnPreparedListener(m -> {
            prepared = true;
            if (preparedListener != null) preparedListener.onPrepared((int) (System.currentTimeMillis() - begin));
        });
        mp.prepareAsync();
        Object timeout = options.values.get("timeout");
        if (timeout instanceof Integer) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!prepared && errorListener != null) errorListener.onError(-2);
            }, (Integer) timeout);
        }
    }

    public void start() {
        if (prepared) mp.start();
    }

    public void pause() {
        if (prepared && mp.isPlaying()) mp.pause();
    }

    public void stop() {
        if (prepared) mp.stop();
    }

    public void release() {
        prepared = false;
        mp.release();
    }

    public long getDuration() {
        return prepared ? mp.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return prepared ? mp.getCurrentPosition() : 0;
    }

    public void seekTo(long ms) {
        if (prepared) mp.seekTo((int) ms);
    }

    public void setPlaySpeed(float speed) {
        if (prepared) mp.setPlaybackParams(mp.getPlaybackParams().setSpeed(speed));
    }

    /** Bits per second, from the file's metadata (0 when unknown). */
    public long getVideoBitrate() {
        String v = metadata.get("bitrate");
        return v == null ? 0 : Long.parseLong(v);
    }

    /** Frames per second: frame count over duration (0 when unknown). */
    public int getVideoFps() {
        String frames = metadata.get("frames"), ms = metadata.get("duration");
        if (frames == null || ms == null || Long.parseLong(ms) == 0) return 0;
        return (int) (Long.parseLong(frames) * 1000 / Long.parseLong(ms));
    }

    public HashMap<String, String> getMetadata() {
        return metadata;
    }
}
