// Stand-in for com.samsung.android.allshare.ServiceConnector of the Samsung AllShare SDK: connects
// to the AllShare service. Here the service is always there: the new provider is reported ENABLED
// on the main thread, as the service's answer would come.
package com.samsung.android.allshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.samsung.android.allshare.media.MediaServiceProvider;

public class ServiceConnector {
    public enum ServiceState {
        ENABLED
    }

    public interface IServiceConnectEventListener {
        void onCreated(ServiceProvider provider, ServiceState state);

        void onDeleted(ServiceProvider provider);
    }

    public static void createServiceProvider(Context context, final IServiceConnectEventListener listener,
            String serviceType) {
        final ServiceProvider provider = new MediaServiceProvider(context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCreated(provider, ServiceState.ENABLED);
            }
        });
    }

    public static void deleteServiceProvider(ServiceProvider provider) {
        // The stand-in's provider holds no connection to release.
    }
}
