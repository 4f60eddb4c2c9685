// Stand-in for com.samsung.android.allshare.media.MediaServiceProvider of the Samsung AllShare SDK:
// the service provider of the "com.samsung.android.allshare.media" service.
package com.samsung.android.allshare.media;

import android.content.Context;

import com.samsung.android.allshare.ServiceProvider;

public class MediaServiceProvider extends ServiceProvider {
    public MediaServiceProvider(Context context) {
        super(context);
    }
}
