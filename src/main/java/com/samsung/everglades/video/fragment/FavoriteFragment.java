/*
 * The user's favourites (Favorite): the list of request 314 in pages of 32 (scrolling to the end
 * loads the next page), and deleting: the footer's delete button first shows the check boxes,
 * then deletes the checked titles with request 313 (favorite_method "02"); after a delete the list
 * is loaded again. When the title the screen was opened for (extra product_id) is deleted, the
 * screen's result is 1, so that its details page refreshes. A return from a details page opened
 * here (sOpenedDetail) also loads the list again.
 */
package com.samsung.everglades.video.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.customview.ContentListAdapter;
import com.samsung.everglades.video.customview.CustomActionBar;
import com.samsung.everglades.video.customview.Footer;
import com.samsung.everglades.video.customview.NoItemView;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;

import java.util.ArrayList;
import java.util.Arrays;

public class FavoriteFragment extends ContentFragment {
	public static final String TAG = "FavoriteFragment";

	/**
	 * Set by the list when it opens a details page; the list is loaded again on return.
	 */
	public static boolean sOpenedDetail = false;

	private ContentListener listener;
	private int productId;

	private CustomActionBar actionBar;
	private ListView listView;
	private NoItemView noItemView;
	private Footer footer;

	private final ArrayList<CommonStructure.ContentsList> items = new ArrayList<CommonStructure.ContentsList>();
	private ContentListAdapter adapter;
	private int totalCount = 0;
	private boolean checkMode = false;
	/** True from a request of the first page until its answer. */
	private boolean reloading = false;
	private boolean loadingMore = false;
	private String[] deletedIds;
	private long imageRequestId = -1;

	public static FavoriteFragment newInstance(Bundle data, ContentListener listener) {
		FavoriteFragment fragment = new FavoriteFragment();
		fragment.setArguments(data);
		fragment.listener = listener;
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_store_list, container, false);
		if (getArguments() != null) {
			productId = getArguments().getInt("product_id", 0);
		}
		actionBar = setUpUserActionBar(view, getString(R.string.favourites));
		listView = (ListView) view.findViewById(R.id.lv_store_list);
		noItemView = (NoItemView) view.findViewById(R.id.cv_noitem);
		footer = (Footer) view.findViewById(R.id.cv_footer);

		footer.setLayoutVisibility(false);
		footer.setOnFooterClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeleteClick();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisible, int visibleCount, int count) {
				if (!loadingMore && !reloading && count > 0 && firstVisible + visibleCount >= count && items.size() < totalCount) {
					loadingMore = true;
					Bundle bundle = new Bundle();
					bundle.putBoolean("show_loading", false);
					listener.onRequest(314, bundle);
				}
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		reload();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (sOpenedDetail) {
			sOpenedDetail = false;
			reload();
		}
	}

	private void reload() {
		reloading = true;
		Bundle bundle = new Bundle();
		bundle.putBoolean("show_loading", true);
		listener.onRequest(314, bundle);
	}

	private void onDeleteClick() {
		if (!checkMode) {
			setCheckMode(true);
			return;
		}
		if (adapter == null || adapter.getSelectCount() == 0) {
			setCheckMode(false);
			return;
		}
		deletedIds = adapter.getDeleteID().split(",");
		Bundle bundle = new Bundle();
		bundle.putString("favorite_method", "02");
		bundle.putStringArray("product_id_list", deletedIds);
		bundle.putInt("favorite_delete_count", deletedIds.length);
		bundle.putBoolean("show_loading", true);
		listener.onRequest(313, bundle);
	}

	private void setCheckMode(boolean on) {
		checkMode = on;
		if (adapter != null) {
			if (!on) {
				adapter.setCheckboxAll(false);
			}
			adapter.setItemCheckboxVisible(on);
			adapter.notifyDataSetChanged();
		}
		onSelectionChanged();
	}

	/**
	 * A page of favourites (the first page replaces the list); null after a delete, which loads
	 * the list again.
	 */
	public void updateList(CommonStructure.ChannelInfo info, int state) {
		if (getView() == null) {
			return;
		}
		if (info == null) {
			if (deletedIds != null && productId != 0) {
				for (String id : deletedIds) {
					if (String.valueOf(productId).equals(id)) {
						getActivity().setResult(1);
					}
				}
			}
			deletedIds = null;
			setCheckMode(false);
			reload();
			return;
		}
		if (reloading || info.startNum <= 1) {
			items.clear();
		}
		reloading = false;
		loadingMore = false;
		items.addAll(info.programs);
		totalCount = info.totalCount;
		if (adapter == null) {
			adapter = new ContentListAdapter(getActivity(), this, R.layout.video_store_item_row, items, 0, 5);
			listView.setAdapter(adapter);
		}
		adapter.setItemCheckboxVisible(checkMode);
		// the adapter sizes its check flags once; they grow with the list
		adapter.mDeletePosition = Arrays.copyOf(adapter.mDeletePosition, items.size() + 1);
		adapter.mDeleteProductID = Arrays.copyOf(adapter.mDeleteProductID, items.size() + 1);
		adapter.notifyDataSetChanged();
		showList(!items.isEmpty());
		imageRequestId = ContentProviderClient.getInstance(getActivity()).requestImages(info.programs, 1);
	}

	/**
	 * 3: no (more) favourites.
	 */
	public void updateStatus(int state) {
		if (getView() == null) {
			return;
		}
		if (reloading) {
			items.clear();
			totalCount = 0;
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		reloading = false;
		loadingMore = false;
		showList(!items.isEmpty());
	}

	private void showList(boolean any) {
		listView.setVisibility(any ? View.VISIBLE : View.GONE);
		footer.setVisibility(any ? View.VISIBLE : View.GONE);
		if (!any) {
			noItemView.setChildViewVisble(2);
		}
		noItemView.setVisibility(any ? View.GONE : View.VISIBLE);
	}

	public void updateImage(long requestId) {
		if (adapter != null && (requestId == imageRequestId || requestId == -100)) {
			adapter.setListUpdateImage();
		}
	}

	/**
	 * The check boxes changed: the title counts the checked titles.
	 */
	public void onSelectionChanged() {
		int count = adapter == null ? 0 : adapter.getSelectCount();
		actionBar.setTitle(checkMode && count > 0 ? getString(R.string.favourites) + " (" + count + ")" : getString(R.string.favourites));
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
		if (listView != null && listView.getVisibility() == View.VISIBLE && !listView.hasFocus()) {
			listView.requestFocus();
		}
	}
}
