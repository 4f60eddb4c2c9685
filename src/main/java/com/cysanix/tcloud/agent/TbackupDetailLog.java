/*
 * Appends one line to tbackup.log in the agent directory for each use it records: a 14-digit local
 * time stamp, the code and the two details, separated by spaces.
 */
package com.cysanix.tcloud.agent;

import android.content.Context;

import com.cysanix.tcloud.agent.assist.Trace;
import com.cysanix.tcloud.agent.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The agent's usage log: one line per use (time, code, two details) in tbackup.log of its directory. */
public class TbackupDetailLog {

	public static void tbackupDetailLogCall(Context context, String code, String detail1, String detail2) {
		File dir = Util.getAgentDirectory(context);
		// Creates the directory first, so the FileWriter can create the log on its first use.
		dir.mkdirs();
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		// Append mode keeps the earlier lines, and try-with-resources closes the writer each time.
		try (FileWriter out = new FileWriter(new File(dir, "tbackup.log"), true)) {
			out.write(time + " " + code + " " + detail1 + " " + detail2 + "\n");
		} catch (IOException e) {
			// A failed write is only traced, and the caller is not told.
			Trace.Debug("tbackup log not written: " + e);
		}
	}
}
