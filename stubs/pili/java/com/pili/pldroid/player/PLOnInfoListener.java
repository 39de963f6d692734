// Stand-in for the Pili player's (com.pili.pldroid.player) PLOnInfoListener; called by PLMediaPlayer.
package com.pili.pldroid.player;

public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
