// Stand-in for the Pili player's (com.pili.pldroid.player) PLOnSeekCompleteListener; called by PLMediaPlayer.
package com.pili.pldroid.player;

public interface PLOnSeekCompleteListener {
    void onSeekComplete();
}
