/*
 * Holds one process-wide MediaPlayer behind a lazily created singleton. getPlayer creates the
 * player on first use. release stops and frees it and clears the reference, so the next getPlayer
 * builds a fresh one. isPlaying reports false while no player exists.
 */
package com.torbedor.iReader.app;

import android.media.MediaPlayer;

public class BackgroundPlayer {

	private static BackgroundPlayer instance;

	private MediaPlayer player;

	private BackgroundPlayer() {}

	public static final BackgroundPlayer getInstance() {
		if (instance == null) {
			synchronized (BackgroundPlayer.class) {
				if (instance == null) {
					instance = new BackgroundPlayer();
				}
			}
		}
		return instance;
	}

	public MediaPlayer getPlayer() {
		if (player == null) {
			player = new MediaPlayer();
		}
		return player;
	}

	public boolean isPlaying() {
		return player != null && player.isPlaying();
	}

	public void release() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}
}
