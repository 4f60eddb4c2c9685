package com.samsung.everglades.video;

import android.app.Activity;

import com.samsung.everglades.video.service.download.DownloadService;

import org.robolectric.android.controller.ActivityController;

/**
 * The state in which the store's list screens are opened: the store home launched with the store
 * loaded (the hub's answer points at the store server), and the download service ready to be
 * bound, which a store screen binds once the store is loaded.
 */
public class StoreScreens {

    public static ActivityController<? extends Activity> openStore() throws Exception {
        ActivityController<? extends Activity> home = StoreHost.launch();
        StoreHost.makeServiceBindable(DownloadService.class);
        StoreHost.answerCountryCode(home.get());
        StoreHost.waitFor(() -> BaseActivity2.appState == 5, 20000);
        return home;
    }
}
