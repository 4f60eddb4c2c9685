/*
 * The page of ViewStill: the pictures of a product, its poster and its still image, each shown
 * from the image cache as soon as it is there. setProduct (ViewStill calls it at start and on
 * every image that arrives) fills both from the cache; a picture not cached yet is asked for once
 * from the store's image loader (ResponseWorker), whose arrival calls setProduct again.
 */
package com.samsung.everglades.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.customview.CustomActionBar;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;

import java.util.HashSet;

public class StillFragment extends ContentFragment {

    CommonStructure.Product product;
    CustomActionBar actionBar;
    ImageView posterView;
    ImageView stillView;
    /** Urls asked for already. */
    final HashSet<String> requested = new HashSet<String>();

    public static StillFragment newInstance(Bundle args) {
        StillFragment fragment = new StillFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return "StillFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_still_fragment, container, false);
        actionBar = (CustomActionBar) view.findViewById(R.id.cv_action_bar);
        posterView = (ImageView) view.findViewById(R.id.iv_still_poster);
        stillView = (ImageView) view.findViewById(R.id.iv_still);
        actionBar.setHomeClickListener(closeScreenListener());
        if (product != null) {
            showImages();
        }
        return view;
    }

    public void setProduct(CommonStructure.Product product) {
        this.product = product;
        if (getView() != null && product != null) {
            showImages();
        }
    }

    private void showImages() {
        actionBar.setTitle(product.name);
        showImage(posterView, product.thumbnail);
        showImage(stillView, product.imageUrl);
    }

    private void showImage(ImageView view, String url) {
        if (!CommonUtils.loadCachedImage(getActivity(), view, url, 1, 4) && url != null && requested.add(url)) {
            ContentProviderClient client = ContentProviderClient.getInstance();
            if (client == null || client.requestImage(new Picture(url), 1) < 0) {
                requested.remove(url);
            }
        }
    }

    /** A picture of the product for the image loader, which fetches an item's thumbnail url. */
    static class Picture implements CommonStructure.Labelled {
        final String url;

        Picture(String url) {
            this.url = url;
        }

        public String getLabel() {
            return null;
        }

        public String getThumbnail() {
            return url;
        }

        public String getDescription() {
            return null;
        }
    }
}
