/*
 * Lists files from the remote provider selected in the ASFUtil singleton and uses that provider's
 * name as the title. onCreate registers this activity as the UI context and as the device-state
 * observer, and closes at once when no provider is selected. onDestroy undoes both registrations.
 * A state change with error 15 shows an error dialog, and when that dialog notifies this activity
 * the activity finishes; other changes go to the video list.
 */
package com.samsung.everglades.video.myvideo.activities;

import android.os.Bundle;

import com.samsung.android.allshare.media.Provider;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ASFUtil;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.dialogs.AsfErrorDialog;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;

import java.util.Observable;
import java.util.Observer;

public class NearbyFileList extends AbsItemListActivity implements Observer, ASFUtil.OnAllShareDeviceChangedObserver {
    private AsfErrorDialog mAsfErrorDialog;
    /**
     * Set by getDeviceTitle and reused as the name shown in the error dialog.
     */
    private String mDmsName;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        ASFUtil asfUtil = ASFUtil.getInstance(getApplicationContext());
        asfUtil.setContextForUI(this);
        Provider selectedDevice = asfUtil.getSelectedRemoteProvider();
        if (selectedDevice != null) {
            asfUtil.setOnAllShareDeviceChangedObserver(this);
            setTitle(getDeviceTitle(selectedDevice));
            if (b == null) {
                setupView();
            } else if (getFragmentManager().findFragmentById(R.id.content_area) instanceof VideoListFragment) {
                mVideoListFragment = (VideoListFragment) getFragmentManager().findFragmentById(R.id.content_area);
            }
        } else {
            // With no selected provider the activity closes without registering the observer or
            // building a view.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        ASFUtil asfUtil = ASFUtil.getInstance(getApplicationContext());
        asfUtil.removeObserver(this);
        asfUtil.setContextForUI(null);
        super.onDestroy();
    }

    @Override
    protected void setupView() {
        updateContentFragment();
    }

    @Override
    protected void updateContentFragment() {
        Bundle args = getIntent().getExtras();

        if (args == null) {
            args = new Bundle();
        }
        // The list type is always set to the remote file list. setFragment then picks a folder or
        // video list from "list_additional_infos". For a folder list mVideoListFragment stays
        // null, so state changes are not forwarded.
        args.putInt("list_type", ListType.Type.ALLSHARE_FILE_LIST);
        setFragment(args);
    }

    private String getDeviceTitle(Provider device) {
        if (device != null) {
            mDmsName = device.getName();
        }
        return mDmsName;
    }

    @Override
    public void update(Observable o, Object data) {
        if (mAsfErrorDialog != null) {
            mAsfErrorDialog.deleteObserver(this);
            mAsfErrorDialog = null;
        }
        finish();
    }

    @Override
    public void OnAllShareStateChanged(int error, int state) {
        // Only error code 15 opens the dialog. Every other code is passed to the video list
        // fragment when one exists.
        if (error == 15) {
            mAsfErrorDialog = AsfErrorDialog.get(this);
            mAsfErrorDialog.addObserver(this);
            mAsfErrorDialog.show(mDmsName);
        } else {
            if(mVideoListFragment!=null)
                mVideoListFragment.notifyChanged(error);
        }
    }

}
