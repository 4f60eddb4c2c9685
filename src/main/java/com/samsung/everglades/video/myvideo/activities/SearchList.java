/*
 * Search in my videos: a SearchView (R.id.search_view) over a SearchVideoListFragment. The list
 * type comes from the extra "list_type" (6 my videos, 13 nearby, 14 Samsung Link; 6 when absent),
 * passed on with "s_link_device_id" to the fragment. Each change of the query text searches the
 * titles again; the fragment highlights the matches and plays a tapped result.
 */
package com.samsung.everglades.video.myvideo.activities;

import android.os.Bundle;
import android.widget.SearchView;

import com.samsung.everglades.video.BaseActivity;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.fragments.SearchVideoListFragment;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;

public class SearchList extends BaseActivity implements SearchView.OnQueryTextListener {
    private static final String TAG = SearchList.class.getSimpleName();

    private VideoListFragment mVideoListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_list_main);
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SearchView searchView = (SearchView) findViewById(R.id.search_view);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);

        if (savedInstanceState == null) {
            Bundle args = new Bundle();
            args.putInt("list_type", getIntent().getIntExtra("list_type", ListType.Type.SEARCH));
            args.putInt("s_link_device_id", getIntent().getIntExtra("s_link_device_id", -1));
            mVideoListFragment = new SearchVideoListFragment();
            mVideoListFragment.setArguments(args);
            getFragmentManager().beginTransaction().replace(R.id.search_list, mVideoListFragment, TAG).commit();
        } else {
            mVideoListFragment = (VideoListFragment) getFragmentManager().findFragmentByTag(TAG);
        }
    }

    public VideoListFragment getVideoListFragment() {
        return mVideoListFragment;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        if (mVideoListFragment != null) {
            mVideoListFragment.search(newText);
        }
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }
}
