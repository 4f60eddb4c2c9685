/*
 * The titles of one genre (GenreList): asks the screen for request 309, one page of 32 at a time
 * (the screen moves the window on each ask); each answered page is added to the list, and while
 * a page comes back full the "more" footer asks for the next one. The title is the genre's name
 * from the cached genre list (the store's name when it is not cached); the action bar's back area
 * is the given entry listener (the store home).
 */
package com.samsung.everglades.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.ContentDataCache;
import com.samsung.everglades.video.customview.ContentListAdapter;
import com.samsung.everglades.video.customview.Footer;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;

import java.util.ArrayList;

public class ListFragment extends ContentFragment {
	public static final String TAG = "ListFragment";
	private static final int PAGE = 32;

	private String categoryId;
	private int storeType;
	private int categoryOrder;
	private ContentListener listener;
	private View.OnClickListener entryListener;

	private ListView listView;
	private Footer footer;
	private final ArrayList<CommonStructure.ContentsList> items = new ArrayList<CommonStructure.ContentsList>();
	private ContentListAdapter adapter;
	private final ArrayList<Long> imageRequestIds = new ArrayList<Long>();

	public static ListFragment newInstance(Bundle data, String categoryId, int storeType, int categoryOrder,
			ContentListener listener, View.OnClickListener entryListener) {
		ListFragment fragment = new ListFragment();
		fragment.setArguments(data);
		fragment.categoryId = categoryId;
		fragment.storeType = storeType;
		fragment.categoryOrder = categoryOrder;
		fragment.listener = listener;
		fragment.entryListener = entryListener;
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateStoreList(inflater, container, title(), storeType, entryListener);
		listView = (ListView) view.findViewById(R.id.lv_store_list);
		adapter = new ContentListAdapter(getActivity(), R.layout.video_store_item_row, items, 0, 2);
		listView.setAdapter(adapter);
		footer = setUpMoreFooter(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onRequest(309, null);
			}
		});
		return view;
	}

	private String title() {
		CommonStructure.ListInfo genres = ContentDataCache.loadGenreList(storeType);
		if (genres != null) {
			for (CommonStructure.CategoryList genre : genres.items) {
				if (genre.id != null && genre.id.equals(categoryId)) {
					return genre.name;
				}
			}
		}
		return getString(storeType == 1 ? R.string.store_movies : R.string.store_tv);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listener.onRequest(309, null);
	}

	/**
	 * One more page of the genre's titles.
	 */
	public void setData(CommonStructure.SeasonInfo info, int state) {
		if (info == null || getView() == null) {
			return;
		}
		items.addAll(info.items);
		adapter.notifyDataSetChanged();
		footer.setVisibility(info.items.size() >= PAGE ? View.VISIBLE : View.GONE);
		imageRequestIds.add(ContentProviderClient.getInstance(getActivity()).requestImages(info.items, 1));
	}

	/**
	 * 3: no (more) titles.
	 */
	public void setDataState(int state) {
		if (getView() == null) {
			return;
		}
		if (state == 3) {
			footer.setVisibility(View.GONE);
		}
	}

	/**
	 * An image arrived (-100: a batch ended).
	 */
	public void onImageUpdated(long requestId) {
		if (adapter != null && (requestId == -100 || imageRequestIds.contains(requestId))) {
			adapter.setListUpdateImage();
		}
	}
}
