// Stand-in for the Pili player's (com.pili.pldroid.player) PLOnPreparedListener; called by PLMediaPlayer.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
