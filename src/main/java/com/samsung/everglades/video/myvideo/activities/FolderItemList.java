/*
 * Shows the videos of one folder, titled from the "bucket_display_name" extra. On first creation
 * it builds a video list fragment from the launch extras and tags it with the class name. On
 * recreation it picks up the fragment the framework restored instead of adding a new one.
 */
package com.samsung.everglades.video.myvideo.activities;

import android.os.Bundle;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;

public class FolderItemList extends AbsItemListActivity{

    private static final String TAG = FolderItemList.class.getSimpleName();

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // The title can be null when there are no extras or no "bucket_display_name".
        setTitle(getFolderName());
        // On recreation the fragment manager restores the fragment, so it is looked up again here.
        if (b == null) {
            setupView();
        } else if (getFragmentManager().findFragmentById(R.id.content_area) instanceof VideoListFragment) {
            mVideoListFragment = (VideoListFragment) getFragmentManager().findFragmentById(R.id.content_area);
        }
    }

    private String getFolderName() {
        String label = null;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            label = b.getString("bucket_display_name");
        }
        return label;
    }

    @Override
    protected void updateContentFragment() {
        // Without extras an empty bundle is used, so the fragment receives only the list type.
        Bundle args = getIntent().getExtras();
        if (args == null) {
            args = new Bundle();
        }
        // This path does not go through setFragment, so mIsFolderContent keeps its default of
        // false and the list is always a video list.
        args.putInt("list_type", ListType.Type.LIST);
        mVideoListFragment = new VideoListFragment();
        mVideoListFragment.setArguments(args);
        getFragmentManager().beginTransaction().replace(R.id.content_area, mVideoListFragment, TAG).commitAllowingStateLoss();
    }
}
