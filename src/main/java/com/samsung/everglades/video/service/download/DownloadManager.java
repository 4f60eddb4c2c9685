package com.samsung.everglades.video.service.download;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.samsung.everglades.video.dialog.ShowChargeDialog;

import java.util.ArrayList;

/**
 * The app's client of DownloadService: binds to it (with the application context), hands it
 * download requests (kept until the binding is up) and asks it about its queue. While bound it
 * starts ShowChargeDialog when the service asks for the mobile-data charge prompt (and closes it
 * when the service no longer needs it), and passes the user's answer back to the service.
 */
public class DownloadManager {

    private static DownloadManager instance;

    private Context context;
    private DownloadServiceCallback service;
    private boolean bound;
    private final ArrayList<Object[]> waiting = new ArrayList<Object[]>();

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = (DownloadServiceCallback) binder;
            if (service != null) {
                for (Object[] request : waiting) {
                    service.requestDownload((DownloadInfo) request[0], (Boolean) request[1]);
                }
                waiting.clear();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    private final BroadcastReceiver chargeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if ("dismiss_download_request_charge_dialog".equals(intent.getAction())) {
                ShowChargeDialog.dismiss();
                return;
            }
            Intent dialog = new Intent(context, ShowChargeDialog.class);
            dialog.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(dialog);
        }
    };

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /** The manager, bound to DownloadService. */
    public static DownloadManager getInstance(Context context) {
        DownloadManager manager = getInstance();
        Context app = context.getApplicationContext();
        if (manager.context != app) {
            manager.context = app;
            manager.bound = false;
            manager.service = null;
        }
        manager.initialize();
        return manager;
    }

    Context getContext() {
        return context;
    }

    /** Binds to DownloadService if the manager knows a context and is not bound yet. */
    public void initialize() {
        if (context != null && !bound) {
            bound = context.bindService(new Intent(context, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
            if (bound) {
                IntentFilter filter = new IntentFilter("download_request_charge_dialog");
                filter.addAction("dismiss_download_request_charge_dialog");
                context.registerReceiver(chargeReceiver, filter);
            }
        }
    }

    /** Unbinds from DownloadService (which stops when no one else is bound). */
    public void release() {
        if (bound) {
            context.unregisterReceiver(chargeReceiver);
            context.unbindService(connection);
            bound = false;
        }
        service = null;
        waiting.clear();
    }

    /** Queues a download; 1 when accepted, -1 when refused, 0 while waiting for the binding. */
    public long enqueue(DownloadInfo info, boolean isWifiOnly) {
        if (service == null) {
            waiting.add(new Object[] { info, isWifiOnly });
            return 0;
        }
        return service.requestDownload(info, isWifiOnly);
    }

    public boolean hasActiveDownloads() {
        return service != null && service.isDownloading();
    }

    /** Whether the product's download in this quality is queued. */
    public boolean isInQueue(int productId, String quality) {
        return service != null && service.hasPendingInfo(productId, quality);
    }

    public boolean hasPending() {
        return getPending() != null;
    }

    /** The download being served first, or null. */
    public DownloadInfo getPending() {
        return service == null ? null : service.getFirstPendingInfo();
    }

    /** The answer of ShowChargeDialog: 0 cancel, 1 go on. */
    public void handleChargeResult(int result) {
        if (service != null) {
            service.onChargeDialogResult(result);
        }
    }

    DownloadServiceCallback getService() {
        return service;
    }
}
