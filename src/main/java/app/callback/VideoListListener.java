/*
 * Callback contract that delivers a count together with a Vector of VideoInfo entries.
 */
package app.callback;

import com.talleto.p2p.entity.VideoInfo;

import java.util.Vector;

public interface VideoListListener {
    void onVideoList(int count, Vector<VideoInfo> videoInfoVector);
}
