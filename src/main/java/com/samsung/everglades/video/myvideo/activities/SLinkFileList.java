/*
 * Shows a remote file list and shares downloaded copies of its files. Without the devices
 * permission group the activity finishes at once. Otherwise it takes its title from the launch
 * extras and builds the list through setFragment. A wake lock is held from onResume until onPause.
 * onActivityResult turns the local URIs from a finished download into a share chooser.
 */
package com.samsung.everglades.video.myvideo.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.PermissionUtil;
import com.samsung.everglades.video.myvideo.common.Permissions;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.common.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * SLinkFileList class, display file list from S-Link.
 */

public class SLinkFileList extends AbsItemListActivity {

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Without the permission, the activity closes before any title or fragment is set up.
        if(!PermissionUtil.hasSelfPermission(SLinkFileList.this, Permissions.Group.DEVICES_SLINK_PERMISSION_GROUP)) {
            finish();
        }else {
            // Unlike the other list screens, this one builds a new fragment on every creation,
            // including recreation, and replaces whatever fragment the framework restored.
            setTitle(getTitles());
            setupView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SLinkUtil.getInstance(this).acquireWakeLock(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SLinkUtil.getInstance(this).releaseWakeLock();
    }

    @Override
    protected void setupView() {
        updateContentFragment();
    }

    @Override
    protected void updateContentFragment() {
        Bundle args = getIntent().getExtras();
        // With no extras, no fragment is added, because setFragment reads the folder flag from the
        // bundle.
        if (args != null) {
            setFragment(args);
        }
    }

    // S-Link Titles
    private String getTitles() {
        String title = null;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            title = b.getString("s_link_file_list_title");
        }
        return title;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 100: share-via download request
        if (requestCode == 100) {
            // A null result intent is treated as a canceled download. resultCode is not consulted.
            if (data == null) {
                Utils.log("SLinkFileList - onActivityResult() share via download cancel");
            } else {
                List<Uri> uriList = SLinkUtil.getInstance(this).getLocalUrisFromSuccessfulModalDownloadResult(data);
                ArrayList<Uri> fileUris = new ArrayList<Uri>();
                fileUris.addAll(uriList);

                Intent shareIntent = new Intent();
                // A single URI is sent as one stream. Any other count, including zero, uses the
                // multiple-send action with the whole list.
                if (fileUris.size() == 1) {
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris.get(0));
                } else {
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, fileUris);
                }

                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.menu_ShareVia)));
            }
        }
    }
}
