/*
 * The list of TvSeasonList: the seasons of a TV show, the items of the show's 305 answer, as
 * store rows (ContentListAdapter, whose season rows show the episode count and the season's
 * prices; a tap opens the season's details with its episodes). TvSeasonList hands over the answer
 * (showProduct), the empty state (setState(3)) and the arrival of images (onImageUpdated).
 */
package com.samsung.everglades.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.customview.ContentListAdapter;
import com.samsung.everglades.video.customview.CustomActionBar;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;

import java.util.ArrayList;

public class ProductListFragment extends ContentFragment {

    int storeType;
    int listType;
    String parentTitle;

    CustomActionBar actionBar;
    ListView listView;
    View noItemView;
    ContentListAdapter adapter;
    final ArrayList<CommonStructure.ContentsList> items = new ArrayList<CommonStructure.ContentsList>();

    public static ProductListFragment newInstance(Bundle args, int storeType, int listType, String parentTitle) {
        ProductListFragment fragment = new ProductListFragment();
        fragment.setArguments(args);
        fragment.storeType = storeType;
        fragment.listType = listType;
        fragment.parentTitle = parentTitle;
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return "ProductListFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_product_list_fragment, container, false);
        actionBar = (CustomActionBar) view.findViewById(R.id.cv_action_bar);
        listView = (ListView) view.findViewById(R.id.lv_product_list);
        noItemView = view.findViewById(R.id.tv_no_item);

        actionBar.setType(storeType == 1 ? 1 : 2);
        actionBar.setTitle(parentTitle);
        actionBar.setHomeClickListener(closeScreenListener());
        adapter = new ContentListAdapter(getActivity(), R.layout.video_store_item_row, items, storeType, listType);
        listView.setAdapter(adapter);
        return view;
    }

    /**
     * Shows the items (seasons) of the product.
     */
    public void showProduct(CommonStructure.ProductInfo productInfo, int mode) {
        items.clear();
        items.addAll(productInfo.seriesInfo.items);
        if (parentTitle == null) {
            actionBar.setTitle(productInfo.product.title);
        }
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);
        noItemView.setVisibility(View.GONE);
        ContentProviderClient client = ContentProviderClient.getInstance();
        if (client != null) {
            client.requestImages(items, 1);
        }
    }

    /**
     * 3: the product has no items.
     */
    public void setState(int state) {
        if (state == 3) {
            listView.setVisibility(View.GONE);
            noItemView.setVisibility(View.VISIBLE);
        }
    }

    public void onImageUpdated(long requestId) {
        if (adapter != null) {
            adapter.setListUpdateImage();
        }
    }
}
