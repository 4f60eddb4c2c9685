/*
 * All genres of a store (SelectGenre): asks the screen for request 303, whose answer the screen
 * keeps in ContentDataCache, and lists the genres from there (the one given as categoryId
 * checked). Tapping a genre opens its products (GenreList). The action bar's back area is the
 * given entry listener (the store home).
 */
package com.samsung.everglades.video.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.activity.GenreList;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.ContentDataCache;

import java.util.ArrayList;

/**
 * The genre list's views exist only between onCreateView and the end of the view's life; an answer
 * that arrives when getView() is null is dropped in loadGenres.
 */
public class GenreListFragment extends ContentFragment {
	public static final String TAG = "GenreListFragment";

	/**
	 * storeType 1 picks the movies title and any other value the TV title; it is also the key
	 * passed to ContentDataCache.loadGenreList.
	 */
	private int storeType;
	private int categoryOrder;
	private int resultType;
	/**
	 * categoryId takes precedence when choosing the checked row; categoryOrder is used only when
	 * categoryId is null.
	 */
	private String categoryId;
	private ContentListener listener;
	private View.OnClickListener entryListener;

	private ListView listView;
	/**
	 * names backs the adapter made in onCreateView, so it is cleared and refilled in place instead
	 * of being replaced.
	 */
	private final ArrayList<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	/**
	 * Row i of names comes from genres.items.get(i), so a tapped position indexes the same list in
	 * openGenre.
	 */
	private CommonStructure.ListInfo genres;

	public static GenreListFragment newInstance(Bundle data, int storeType, int categoryOrder, int resultType,
			ContentListener listener, String categoryId, View.OnClickListener entryListener) {
		GenreListFragment fragment = new GenreListFragment();
		fragment.setArguments(data);
		fragment.storeType = storeType;
		fragment.categoryOrder = categoryOrder;
		fragment.resultType = resultType;
		fragment.listener = listener;
		fragment.categoryId = categoryId;
		fragment.entryListener = entryListener;
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflateStoreList(inflater, container, getString(storeType == 1 ? R.string.store_movies : R.string.store_tv),
				storeType, entryListener);
		listView = (ListView) view.findViewById(R.id.lv_store_list);
		// Single choice mode is what lets loadGenres mark the current genre with setItemChecked.
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_single_choice, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openGenre(genres.items.get(position));
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The request is made once the view exists, so loadGenres finds getView() non-null when
		// the answer comes back.
		listener.onRequest(303, null);
	}

	/**
	 * Shows the genres of list, or with null those the store's answer left in ContentDataCache.
	 */
	public void loadGenres(CommonStructure.ListInfo list, int state) {
		if (getView() == null) {
			return;
		}
		// A null list falls back to the cached genres of this store, for example
		// ContentDataCache.loadGenreList(2) for the TV store.
		genres = list != null ? list : ContentDataCache.loadGenreList(storeType);
		names.clear();
		// With neither a list nor a cache, the adapter is still notified so rows from an earlier
		// answer disappear.
		if (genres == null) {
			adapter.notifyDataSetChanged();
			return;
		}
		int checked = -1;
		for (int i = 0; i < genres.items.size(); i++) {
			CommonStructure.CategoryList genre = genres.items.get(i);
			names.add(genre.name);
			// For example, with categoryId null and categoryOrder 3, the genre whose index is 3 is
			// checked; categoryOrder 0 checks nothing, and when several genres match, the last one
			// wins.
			if ((categoryId != null && categoryId.equals(genre.id)) || (categoryId == null && categoryOrder > 0 && categoryOrder == genre.index)) {
				checked = i;
			}
		}
		adapter.notifyDataSetChanged();
		// checked stays -1 when nothing matched, which leaves every row unchecked.
		if (checked >= 0) {
			listView.setItemChecked(checked, true);
		}
	}

	private void openGenre(CommonStructure.CategoryList genre) {
		Intent intent = new Intent(getActivity(), GenreList.class);
		intent.putExtra("store_type", storeType);
		intent.putExtra("category_id", genre.id);
		intent.putExtra("category_order", genre.index);
		intent.putExtra("category_title", genre.name);
		startActivity(intent);
	}
}
