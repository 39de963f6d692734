// Stand-in for the Pili player's (com.pili.pldroid.player) PLOnErrorListener; called by PLMediaPlayer.
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    boolean onError(int errorCode);
}
