/*
 * Streams a purchased video and its subtitle to disk on its own thread and reports how it ended.
 * The service sets the handler, DownloadInfo, folder and file names through the setters, then
 * starts the thread; run reads them without checks, so they must be in place first. run calls
 * fetch once for the subtitle and once for the content. fetch calls onProgress after each buffer
 * of content, and onProgress only writes the DB, broadcasts and updates the notification when the
 * whole percent changes. The canceled flag, set from another thread, is checked between reads.
 * Once run has ended, the getters expose the files, progress and whether any byte arrived.
 */
package com.samsung.everglades.video.service.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.activity.NotificationDummy;
import com.samsung.everglades.video.common.db.AccountStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one purchased video (contentUrl of the 503 answer) and its subtitle (subtitleUrl)
 * into filePath, resuming a partial file with an HTTP Range request. Download type 2 fetches the
 * subtitle only (the content plays from its URL). While it runs it keeps current_download_size in
 * the DB, broadcasts "update_downloading" and shows a progress notification; a done notification
 * follows. Both open NotificationDummy. The result goes to the service's handler: what 0 done,
 * 1 canceled (obj = error text, null when the service canceled it), 2 interrupted (retry),
 * 3 not enough space; arg1 = product id, arg2 = quality code as a number. A subtitle-only run
 * reports nothing: the service drops it as soon as the player starts.
 */
public class DownloadThread extends Thread {

    /**
     * Bytes per read; canceled is checked before each read, so a cancel takes effect after at most
     * one more buffer.
     */
    private static final int BUFFER_SIZE = 64 * 1024;

    private final Context context;
    private DownloadInfo info;
    private Handler handler;
    private String filePath;
    private int fileLocation;
    private String fileName;
    private String subtitleFileName;
    private volatile boolean canceled;
    /**
     * -1 until the service sets a cause; run never reads it, it is only stored for the service.
     */
    private volatile int cancelCause = -1;
    /**
     * True once any byte of subtitle or content has been written, so the service can tell a run
     * that got nothing.
     */
    private volatile boolean receivedData;
    /**
     * Last whole percent passed to onProgress; volatile because getProgress reads it from another
     * thread.
     */
    private volatile long progress;
    private File contentFile;
    private File subtitleFile;

    public DownloadThread(Context context, DownloadInfo info) {
        this.context = context;
        this.info = info;
    }

    /** Clears the state of an earlier run. */
    public void prepare() {
        // cancelCause, contentFile and subtitleFile keep the values of the earlier run.
        canceled = false;
        receivedData = false;
        progress = 0;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setDownloadInfo(DownloadInfo info) {
        this.info = info;
    }

    public DownloadInfo getDownloadInfo() {
        return info;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileLocation(int fileLocation) {
        this.fileLocation = fileLocation;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setSubtitleFileName(String subtitleFileName) {
        this.subtitleFileName = subtitleFileName;
    }

    public void setCancelCause(int cause) {
        cancelCause = cause;
    }

    public int getCancelCause() {
        return cancelCause;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public int getProductId() {
        return info.productId;
    }

    public String getVideoAttrType() {
        return info.videoAttrType;
    }

    public int getContentId() {
        return info.contentId;
    }

    public boolean hasReceivedData() {
        return receivedData;
    }

    /** Percent of the content downloaded. */
    public long getProgress() {
        return progress;
    }

    public File getContentFile() {
        return contentFile;
    }

    public File getSubtitleFile() {
        return subtitleFile;
    }

    /**
     * Joins the product id's digits with the quality code, e.g. product 123 with "02" gives 12302.
     * The same id serves the progress notification, the done notification that replaces it, and
     * the PendingIntent request code. A non-numeric code or a result past int range throws
     * NumberFormatException.
     */
    private int notificationId() {
        return Integer.parseInt(String.format("%d%s", info.productId, info.videoAttrType));
    }

    @Override
    public void run() {
        int what;
        String error = null;
        try {
            File dir = new File(filePath);
            // The result is ignored; a folder that cannot be made makes FileOutputStream throw
            // FileNotFoundException, which ends as what 1.
            dir.mkdirs();
            if (subtitleFileName != null && info.subtitleUrl != null && info.subtitleUrl.length() > 0) {
                subtitleFile = new File(dir, subtitleFileName);
                // Fetched first and never resumed; an exception here skips the content download.
                fetch(info.subtitleUrl, subtitleFile, false);
            }
            if (info.downloadType != 2) {
                contentFile = new File(dir, fileName);
                long have = contentFile.length();
                // Only the missing part must fit: fileSize 500 MB with 200 MB already on disk
                // needs 300 MB usable. A fileSize of 0 or less skips the check.
                if (info.fileSize > 0 && dir.getUsableSpace() < info.fileSize - have) {
                    // Ends before any notification is touched.
                    send(3, null);
                    return;
                }
                fetch(info.contentUrl, contentFile, true);
            }
            // A cancel ends fetch's loop normally rather than by exception, so the flag decides
            // between 1 and 0.
            what = canceled ? 1 : 0;
        } catch (FileNotFoundException e) {
            what = 1;
            error = "DownloadFileNotExistException";
        } catch (IOException e) {
            // Any other I/O failure means retry unless the service canceled the download.
            what = canceled ? 1 : 2;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes the progress notification on every outcome that gets this far.
        manager.cancel(notificationId());
        if (info.downloadType == 2) {
            // the service let go of a subtitle-only download when it started the player
            return;
        }
        if (what == 0) {
            manager.notify(notificationId(), notification(1, android.R.drawable.stat_sys_download_done,
                    context.getString(R.string.notification_download_complete), 100));
        }
        send(what, error);
    }

    private void send(int what, String error) {
        if (handler != null) {
            // arg2 is the quality code parsed as a number, e.g. "02" becomes 2.
            handler.sendMessage(handler.obtainMessage(what, info.productId, Integer.parseInt(info.videoAttrType), error));
        }
    }

    /** GETs url into file; content downloads resume what the file holds already. */
    private void fetch(String url, File file, boolean content) throws IOException {
        // A subtitle always starts at byte 0; only content resumes from the file's length.
        long have = content ? file.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (have > 0) {
            connection.setRequestProperty("Range", "bytes=" + have + "-");
        }
        int code = connection.getResponseCode();
        if (code == HttpURLConnection.HTTP_NOT_FOUND) {
            connection.disconnect();
            throw new FileNotFoundException();
        } else if (code == 416) {
            connection.disconnect();
            return;
        } else if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
            connection.disconnect();
            throw new IOException("HTTP " + code);
        }
        // A 200 answer to a Range request means the server sent the whole file, so it is rewritten
        // from the start and the count restarts at 0.
        boolean append = code == HttpURLConnection.HTTP_PARTIAL;
        long done = append ? have : 0;
        // With 1000 bytes held and 9000 remaining, total is 10000. An unknown length (-1) on a
        // fresh download gives total -1, so onProgress reports 0.
        long total = done + connection.getContentLengthLong();
        InputStream in = connection.getInputStream();
        FileOutputStream out;
        try {
            out = new FileOutputStream(file, append);
        } catch (IOException e) {
            in.close();
            connection.disconnect();
            throw e;
        }
        try {
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while (!canceled && (read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
                receivedData = true;
                done += read;
                if (content) {
                    onProgress(done, total);
                }
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
    }

    private void onProgress(long current, long total) {
        // 2500 of 10000 gives 25; an unchanged percent returns early, skipping the DB write,
        // broadcast and notification.
        long percent = total > 0 ? current * 100 / total : 0;
        if (percent == progress) {
            return;
        }
        progress = percent;
        ContentValues values = new ContentValues();
        values.put("current_download_size", current);
        // Quality "02" is stored under "02", and every other code under "01".
        AccountStore.getInstance(context).update(String.valueOf(info.productId),
                "02".equals(info.videoAttrType) ? "02" : "01", values);

        Intent intent = new Intent("update_downloading");
        intent.putExtra("order_id", info.orderId);
        intent.putExtra("total", total);
        intent.putExtra("current", current);
        context.sendBroadcast(intent);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId(), notification(0, android.R.drawable.stat_sys_download,
                context.getString(R.string.notification_downloading), (int) percent));
    }

    /** status 0 = downloading (tap opens the download list), 1 = done (tap plays). */
    private Notification notification(int status, int icon, String text, int percent) {
        Intent tap = new Intent(context, NotificationDummy.class);
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tap.putExtra("download_status_notification", status);
        tap.putExtra("product_id", info.productId);
        tap.putExtra("product_title", info.title);
        tap.putExtra("video_attr_type_code", info.videoAttrType);
        tap.putExtra("order_id", info.orderId);
        tap.putExtra("order_item_id", info.orderItemId);
        // FLAG_UPDATE_CURRENT replaces the extras of the earlier intent with this id, so the done
        // notification's status 1 overrides status 0.
        PendingIntent pending = PendingIntent.getActivity(context, notificationId(), tap, PendingIntent.FLAG_UPDATE_CURRENT);
        // For the done notification the progress maximum is 0, which removes the bar, and it is no
        // longer ongoing and closes when tapped.
        return new Notification.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(info.title)
                .setContentText(text)
                .setProgress(status == 0 ? 100 : 0, percent, false)
                .setOngoing(status == 0)
                .setAutoCancel(status != 0)
                .setContentIntent(pending)
                .build();
    }
}
