package com.cysanix.tcloud.agent.util;

import android.content.Context;

import java.io.File;

/** The agent's directory (in the app's files): downloads in "download", cached images in "cache". */
public class Util {

	public static File getAgentDirectory(Context context) {
		return new File(context.getFilesDir(), "tcloud");
	}

	public static void makeAgentDirectory(Context context) {
		File dir = getAgentDirectory(context);
		new File(dir, "download").mkdirs();
		new File(dir, "cache").mkdirs();
	}
}
