/*
 * The product page of the Details screen for an episode of a TV show (product type "05"): the
 * page of ProductFragment, whose views show an episode by its product type.
 */
package com.samsung.everglades.video.fragment;

import android.os.Bundle;
import android.view.View;

public class TvShowFragment extends ProductFragment {

    public static TvShowFragment newInstance(Bundle args, ContentListener listener, View.OnClickListener backToEntry) {
        TvShowFragment fragment = new TvShowFragment();
        fragment.init(args, listener, backToEntry);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return "TvShowFragment";
    }
}
