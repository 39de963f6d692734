// Stand-in for the Pili player's (com.pili.pldroid.player) PLOnCompletionListener; called by PLMediaPlayer.
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
