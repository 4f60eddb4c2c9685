/*
 * The titles of a store category (StoreContentList) in a chosen order: asks the screen for request
 * 304 with the sort key (pages of 32; the screen merges the pages and keeps page 1 in
 * ContentDataCache, which is shown at once when the category is opened again). The "more" footer
 * asks for the next page while the answer says there are more; choosing another order asks for
 * page 1 in that order.
 */
package com.samsung.everglades.video.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.ContentDataCache;
import com.samsung.everglades.video.customview.ContentListAdapter;
import com.samsung.everglades.video.customview.Footer;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps one category's fetched titles in items, which the adapter shows. Pages are asked for
 * through the ContentListener as request 304, and the answers come back through updateContent and
 * refreshContent.
 */
public class StoreContentFragment extends ContentFragment {
	public static final String TAG = "StoreContentFragment";

	private String categoryId;
	private String categoryTitle;
	private String categoryType;
	private int categoryOrder;
	private int storeType;
	private int listType;
	private ContentListener listener;

	private ListView listView;
	private Footer footer;
	private final ArrayList<CommonStructure.ContentsList> items = new ArrayList<CommonStructure.ContentsList>();
	private ContentListAdapter adapter;
	private String sortBy;
	/**
	 * Id from the last requestImages call, and -1 until a list has arrived; onImageUpdated
	 * refreshes the rows only for this id or for -100.
	 */
	private long imageRequestId = -1;

	/**
	 * The category values go into fields, not into the arguments Bundle. An instance made without
	 * this method therefore has them at null or 0.
	 */
	public static StoreContentFragment newInstance(Bundle data, String categoryId, String categoryTitle, String categoryType,
			int categoryOrder, int storeType, int listType, ContentListener listener) {
		StoreContentFragment fragment = new StoreContentFragment();
		fragment.setArguments(data);
		fragment.categoryId = categoryId;
		fragment.categoryTitle = categoryTitle;
		fragment.categoryType = categoryType;
		fragment.categoryOrder = categoryOrder;
		fragment.storeType = storeType;
		fragment.listType = listType;
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateStoreList(inflater, container, categoryTitle, storeType, closeScreenListener());
		listView = (ListView) view.findViewById(R.id.lv_store_list);
		adapter = new ContentListAdapter(getActivity(), R.layout.video_store_item_row, items, 0, listType);
		listView.setAdapter(adapter);

		final String[] codes = getResources().getStringArray(R.array.store_sort_codes);
		// The first code of store_sort_codes is used when the intent carries no "key_sort_by"
		// extra.
		sortBy = getActivity().getIntent().getStringExtra("key_sort_by");
		if (sortBy == null) {
			sortBy = codes[0];
		}
		Spinner sort = (Spinner) view.findViewById(R.id.sp_sort);
		ArrayAdapter<CharSequence> sortNames = ArrayAdapter.createFromResource(getActivity(), R.array.store_sort_names,
				android.R.layout.simple_spinner_item);
		sortNames.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sort.setAdapter(sortNames);
		// indexOf gives -1 for a code that is not in the list, and Math.max turns that into 0. The
		// spinner then shows the first entry while sortBy keeps the intent's value.
		sort.setSelection(Math.max(0, Arrays.asList(codes).indexOf(sortBy)));
		sort.setVisibility(View.VISIBLE);
		sort.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				// A callback reporting the order already in sortBy sends nothing. Only a real
				// change of order asks for page 1 with the loading indicator.
				if (!codes[position].equals(sortBy)) {
					sortBy = codes[position];
					requestPage(1, true);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		footer = setUpMoreFooter(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// items holds every page merged so far, so the next page starts after the last
				// title; with 32 titles shown it asks for 33 to 64.
				requestPage(items.size() + 1, false);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cache is read only for the sort codes "03" and "00". A cached list is shown at once
		// and page 1 is still asked for, but without the loading indicator.
		CommonStructure.QueryInfo cached = ("03".equals(sortBy) || "00".equals(sortBy)) ? ContentDataCache.loadCachedCategory(categoryId) : null;
		if (cached != null) {
			updateContent(cached, 0);
		}
		requestPage(1, cached == null);
	}

	private void requestPage(int start, boolean showLoading) {
		Bundle bundle = new Bundle();
		bundle.putString("key_sort_by", sortBy);
		bundle.putBoolean("show_loading", showLoading);
		bundle.putInt("start_num", start);
		// The range is inclusive and 32 long: a start of 1 gives an end of 32.
		bundle.putInt("end_num", start + 31);
		listener.onRequest(304, bundle);
	}

	/**
	 * The titles of all pages so far.
	 */
	public void updateContent(CommonStructure.QueryInfo info, int state) {
		// The adapter and footer exist only after onCreateView, so an answer that arrives without
		// a view is dropped.
		if (info == null || getView() == null) {
			return;
		}
		// The list is replaced, not appended to, because info carries all pages merged.
		items.clear();
		items.addAll(info.items);
		adapter.notifyDataSetChanged();
		footer.setVisibility(info.moreFlag != 0 ? View.VISIBLE : View.GONE);
		// Thumbnails are asked for all titles at once, and the returned id is kept to match later
		// image updates.
		imageRequestId = ContentProviderClient.getInstance(getActivity()).requestImages(info.items, 1);
	}

	/**
	 * 3: no (more) titles.
	 */
	public void refreshContent(int state) {
		// Only state 3 has an effect here, and it hides the "more" footer; any other state is
		// ignored.
		if (getView() != null && state == 3) {
			footer.setVisibility(View.GONE);
		}
	}

	public void onImageUpdated(long requestId) {
		if (adapter != null && (requestId == imageRequestId || requestId == -100)) {
			adapter.setListUpdateImage();
		}
	}

	/**
	 * The list takes its touches itself.
	 */
	public void handleTouchEvent(MotionEvent event) {
	}

	/**
	 * Key down moves into the list.
	 */
	public void handleKeyEvent(KeyEvent event) {
		// Any key event handed here moves the focus into the list if the list does not hold it
		// already, whatever its key code or action.
		if (listView != null && !listView.hasFocus()) {
			listView.requestFocus();
		}
	}
}
