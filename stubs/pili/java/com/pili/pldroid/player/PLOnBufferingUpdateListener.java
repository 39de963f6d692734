// Stand-in for the Pili player's (com.pili.pldroid.player) PLOnBufferingUpdateListener; called by PLMediaPlayer.
package com.pili.pldroid.player;

public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
