// Stand-in for com.sec.knox.containeragent.ContainerInstallerManager of the Knox 1.x container
// agent: the connection to the container installer and its file relay into the container. The
// container is named by the system property "knox.container": a folder on this machine that stands
// for the container's storage. No property means no container (nothing is bound, file relay is not
// available, relay requests do nothing). A relay request moves each file into that folder, drops
// its media store video row as the platform's scanner would, and reports through the agent's broadcasts
// (FileRelayProgress / Done / Exist / Fail, then FileRelayComplete) to the requesting package.
package com.sec.knox.containeragent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ContainerInstallerManager {
    public static final String PROPERTY = "knox.container";
    private static final String ACTION = "com.sec.knox.container.FileRelay";
    private static final int ERROR_CANCELED = 2;
    private static final int ERROR_SRC_NOT_EXIST = 6;
    private static final int ERROR_FILE_MOVE_FAIL = 8;

    private final Context mContext;
    private final Set<String> mCancelled = new HashSet<String>();

    public ContainerInstallerManager(Context context, final ServiceConnection connection) {
        mContext = context.getApplicationContext();
        if (container() != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    connection.onServiceConnected(
                            new ComponentName(ContainerInstallerManager.class.getPackage().getName(),
                                    ContainerInstallerManager.class.getName()), null);
                }
            });
        }
    }

    private static File container() {
        String folder = System.getProperty(PROPERTY);
        return folder != null ? new File(folder) : null;
    }

    public boolean isKNOXFileRelayAvailable() {
        return container() != null;
    }

    /** Runs on the caller's (worker) thread; the broadcasts reach the app's receiver on its looper. */
    public void KNOXFileRelayRequest(ArrayList<String> paths, String packageName) {
        File container = container();
        if (container == null) {
            return;
        }
        container.mkdirs();
        int success = 0;
        for (int i = 0; i < paths.size(); i++) {
            String path = paths.get(i);
            File src = new File(path);
            File dst = new File(container, src.getName());
            int error = 0;
            synchronized (mCancelled) {
                if (mCancelled.remove(path)) {
                    error = ERROR_CANCELED;
                }
            }
            if (error == 0 && !src.isFile()) {
                error = ERROR_SRC_NOT_EXIST;
            } else if (error == 0 && dst.exists()) {
                mContext.sendBroadcast(send("Exist", packageName));
                continue;
            } else if (error == 0) {
                try {
                    Files.move(src.toPath(), dst.toPath());
                    mContext.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                            MediaStore.Video.Media.DATA + "=?", new String[] { path });
                } catch (IOException e) {
                    error = ERROR_FILE_MOVE_FAIL;
                }
            }
            if (error != 0) {
                mContext.sendBroadcast(send("Fail", packageName).putExtra("ERRORCODE", error));
                continue;
            }
            success++;
            mContext.sendBroadcast(send("Progress", packageName).putExtra("PROGRESS", (i + 1) * 100 / paths.size()));
            mContext.sendBroadcast(send("Done", packageName));
        }
        synchronized (mCancelled) {
            mCancelled.removeAll(paths);
        }
        mContext.sendBroadcast(send("Complete", packageName).putExtra("SUCCESSCNT", success));
    }

    private static Intent send(String what, String packageName) {
        return new Intent(ACTION + what).putExtra("PACKAGENAME", packageName);
    }

    /** Paths not yet moved by a running request are skipped and reported as cancelled. */
    public void KNOXFileRelayCancel(ArrayList<String> paths, String packageName) {
        synchronized (mCancelled) {
            mCancelled.addAll(paths);
        }
    }

    public void unbindContainerManager() {
    }
}
