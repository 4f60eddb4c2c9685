// Stand-in for com.sec.android.mmapp.framework.video.VideoConstants of the Samsung media framework
// library: the table of nearby-device items, the same provider that ASFUtil.CONTENT_URI names.
package com.sec.android.mmapp.framework.video;

import android.net.Uri;

public final class VideoConstants {
    public static final Uri CONTENT_URI = Uri.parse("content://com.sec.android.app.videoplayer.provider");

    private VideoConstants() {
    }
}
