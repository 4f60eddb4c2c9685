package com.samsung.everglades.video.myvideo;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;

import com.sec.android.app.videoplayer.VideoPlayerProvider;
import com.sec.android.cloudagent.CloudAgentProvider;
import com.sec.android.cloudagent.CloudStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import slinkplatform.SlinkPlatformProvider;

/**
 * The hosts' part around the library's devices tab under Robolectric: installs the host apps the
 * code looks for (Samsung Link platform, nearby media server, cloud agent), puts the test's data
 * into their stand-ins (stubs/) and registers their providers.
 */
public class DevicesHost {

    /** The Samsung Link platform (version 1000) with this data (see SlinkPlatformProvider). */
    public static void slinkPlatform(String json) throws Exception {
        System.setProperty(SlinkPlatformProvider.PROPERTY, dataFile("slink", json).getPath());
        install("com.samsung.android.sdk.samsunglink", 1000, SlinkPlatformProvider.AUTHORITY);
        Robolectric.setupContentProvider(SlinkPlatformProvider.class, SlinkPlatformProvider.AUTHORITY);
    }

    /** A Samsung account on the device. */
    public static void samsungAccount() {
        shadowOf(AccountManager.get(context())).addAccount(new Account("user@example.com", "com.osp.app.signin"));
    }

    /** The nearby media server with these AllShare devices (see the AllShare stand-in's DataFile). */
    public static void nearbyDevices(String json) throws Exception {
        System.setProperty("allshare.devices", dataFile("allshare", json).getPath());
        install("com.samsung.android.nearby.mediaserver", 1);
        install("com.sec.android.app.videoplayer", 1, VideoPlayerProvider.AUTHORITY);
        Robolectric.setupContentProvider(VideoPlayerProvider.class, VideoPlayerProvider.AUTHORITY);
    }

    /** The cloud agent with this account data (see CloudAgentProvider). */
    public static void cloudAgent(String json) throws Exception {
        System.setProperty(CloudAgentProvider.PROPERTY, dataFile("cloudagent", json).getPath());
        install("com.sec.android.cloudagent", 1, CloudStore.AUTHORITY);
        Robolectric.setupContentProvider(CloudAgentProvider.class, CloudStore.AUTHORITY);
    }

    /** A PNG file of this size. */
    public static File png(int width, int height) throws Exception {
        File file = File.createTempFile("thumb", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /** A package of another app on the device, with the providers of these authorities. */
    public static void install(String packageName, int versionCode, String... authorities) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        info.providers = new ProviderInfo[authorities.length];
        for (int i = 0; i < authorities.length; i++) {
            info.providers[i] = new ProviderInfo();
            info.providers[i].authority = authorities[i];
            info.providers[i].packageName = packageName;
            info.providers[i].name = packageName + ".Provider" + i;
            info.providers[i].applicationInfo = info.applicationInfo;
        }
        shadowOf(context().getPackageManager()).installPackage(info);
    }

    private static File dataFile(String name, String json) throws Exception {
        File file = File.createTempFile(name, ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
