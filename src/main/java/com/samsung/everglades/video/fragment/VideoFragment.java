/*
 * The product page of the Details screen for the other TV store products (a show "03", a season
 * "04"): the page of ProductFragment and, for a season, its episodes (the items of the 305
 * answer), one EpisodeListAdapter row each with its own buy / rent / download state. While the
 * rows are built the page holds the screen's loading dialog through the LoadingListener.
 */
package com.samsung.everglades.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.activity.Details;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.customview.EpisodeListAdapter;

/**
 * Adds to the shared product page a list of episode rows for a season, and keeps those rows in
 * step with the quality chosen on the page.
 */
public class VideoFragment extends ProductFragment {

    /**
     * onLoadingChanged gets true before the episode rows are built and false after they are built.
     * It is only called for a season that has items.
     */
    public interface LoadingListener {
        void onLoadingChanged(boolean requested);
    }

    /**
     * Stays null until setLoadingListener is called, which is why each use checks it first.
     */
    LoadingListener loadingListener;

    public static VideoFragment newInstance(Bundle args, ContentListener listener, View.OnClickListener backToEntry) {
        VideoFragment fragment = new VideoFragment();
        fragment.init(args, listener, backToEntry);
        return fragment;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    @Override
    public String getFragmentTag() {
        return "VideoFragment";
    }

    @Override
    void showProduct() {
        // The shared product views are drawn first, and the episode list is rebuilt after them.
        super.showProduct();
        LinearLayout episodes = (LinearLayout) getView().findViewById(R.id.ll_episode_list);
        // Rows from an earlier call are removed, so showing the product again does not add them
        // twice.
        episodes.removeAllViews();
        // Only product type "04" with a non-null item list gets rows. Anything else hides the list
        // and leaves the loading listener untouched.
        if (!"04".equals(productInfo.product.productType) || productInfo.seriesInfo.items == null) {
            episodes.setVisibility(View.GONE);
            return;
        }
        if (loadingListener != null) {
            loadingListener.onLoadingChanged(true);
        }
        for (CommonStructure.ContentsList item : productInfo.seriesInfo.items) {
            // Each row starts with the quality selected in the detail view at this moment;
            // changeQuality updates it later.
            EpisodeListAdapter row = new EpisodeListAdapter(getActivity(), productInfo.product.productType,
                    contentDetailView.getSelectedQualityType());
            row.setOnPurchaseButtonListener(episodeListener);
            row.setEpisodeData(item);
            episodes.addView(row);
        }
        episodes.setVisibility(View.VISIBLE);
        if (loadingListener != null) {
            loadingListener.onLoadingChanged(false);
        }
    }

    @Override
    void changeQuality(String quality) {
        super.changeQuality(quality);
        LinearLayout episodes = (LinearLayout) getView().findViewById(R.id.ll_episode_list);
        // showProduct added one row per item in the item list's order, so child i still pairs with
        // items.get(i) here.
        for (int i = 0; i < episodes.getChildCount(); i++) {
            EpisodeListAdapter row = (EpisodeListAdapter) episodes.getChildAt(i);
            row.setSelectedQulaityType(quality);
            row.setEpisodeData(productInfo.seriesInfo.items.get(i));
        }
    }

    /**
     * One listener is shared by all rows, and each callback receives the row's own item and
     * quality.
     */
    final EpisodeListAdapter.OnListItemListener episodeListener = new EpisodeListAdapter.OnListItemListener() {
        public void onItemClicked(CommonStructure.ContentsList item) {
            Intent intent = new Intent(getActivity(), Details.class);
            // Opens a new Details screen for the tapped episode, with store type 2.
            intent.putExtra("store_type", 2);
            intent.putExtra("product_id", item.productId);
            intent.putExtra("product_type", item.productType);
            startActivity(intent);
        }

        public void onBuy(CommonStructure.ContentsList item, String qualityType) {
            // Quality "01" buys with code "01", and any other quality buys with "03".
            requestPurchase(item.productId, "01".equals(qualityType) ? "01" : "03");
        }

        public void onRent(CommonStructure.ContentsList item, String qualityType) {
            // Renting follows the same split: quality "01" gives "02", and any other quality gives
            // "04".
            requestPurchase(item.productId, "01".equals(qualityType) ? "02" : "04");
        }

        public void onDownload(CommonStructure.ContentsList item, String qualityType) {
            // The last argument is 0 for a download and for a resume, 1 for a pause and 2 for a
            // cancel.
            sendDownloadRequest(getActivity(), item.productId, qualityType, 0);
        }

        public void onPlay(CommonStructure.ContentsList item, String qualityType) {
            sendPlayRequest(getActivity(), item.productId, qualityType, "1");
        }

        public void onDownloadControllerPlay(CommonStructure.ContentsList item, String qualityType) {
            // Play from the download controller sends the same request as a plain play.
            sendPlayRequest(getActivity(), item.productId, qualityType, "1");
        }

        public void onDownloadControllerPause(CommonStructure.ContentsList item, String qualityType) {
            sendDownloadRequest(getActivity(), item.productId, qualityType, 1);
        }

        public void onDownloadControllerResume(CommonStructure.ContentsList item, String qualityType) {
            sendDownloadRequest(getActivity(), item.productId, qualityType, 0);
        }

        public void onDownloadControllerCancel(CommonStructure.ContentsList item, String qualityType) {
            sendDownloadRequest(getActivity(), item.productId, qualityType, 2);
        }
    };
}
