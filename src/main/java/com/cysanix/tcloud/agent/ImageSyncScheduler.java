/*
 * Clears the agent's image cache by deleting each file in the "cache" folder of the agent
 * directory, where TcloudAgent.getThumbnail keeps PNGs, so later thumbnails are fetched from the
 * server again.
 */
package com.cysanix.tcloud.agent;

import com.cysanix.tcloud.agent.util.Util;

import java.io.File;

/** The agent's image cache (thumbnails kept by TcloudAgent.getThumbnail). */
public class ImageSyncScheduler {
	private static final ImageSyncScheduler instance = new ImageSyncScheduler();

	public static ImageSyncScheduler getInstance() {
		return instance;
	}

	public void deleteImageCache() {
		// The directory is resolved from MainApplication's context, so SetContext must have run
		// before this call.
		File[] files = new File(Util.getAgentDirectory(MainApplication.getContext()), "cache").listFiles();
		// listFiles gives null when the folder does not exist or cannot be read; then there is
		// nothing to delete.
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
