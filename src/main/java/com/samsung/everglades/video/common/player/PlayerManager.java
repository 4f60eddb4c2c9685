/*
 * Lifetime of the store's player side, tied to ContentProviderService: the service initializes it
 * when it starts and shuts it down when it stops. Nothing else of the app calls it, and the
 * playback state itself lives in PlaybackLauncher, so it only keeps whether the player side is up.
 */
package com.samsung.everglades.video.common.player;

public class PlayerManager {

	private static PlayerManager instance;

	private boolean initialized = false;

	private PlayerManager() {
	}

	public static synchronized PlayerManager getInstance() {
		if (instance == null) {
			instance = new PlayerManager();
		}
		return instance;
	}

	public synchronized void initialize() {
		initialized = true;
	}

	public synchronized void shutdown() {
		initialized = false;
	}
}
