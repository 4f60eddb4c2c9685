/*
 * The store search (StoreSearch): a search field, the keyword suggestions while typing, the
 * results and a "more" footer. A query asks the screen for request 308 (pages of 32, the screen
 * merges them), typing asks for the suggestions of request 317 (keywords). An empty answer shows
 * the "no results" state. The screen hands the answers back through setResults, setCategory and
 * setState, and image updates through onImageUpdated.
 */
package com.samsung.everglades.video.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.customview.ContentListAdapter;
import com.samsung.everglades.video.customview.CustomSearchView;
import com.samsung.everglades.video.customview.Footer;
import com.samsung.everglades.video.customview.NoItemView;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;

import java.util.ArrayList;

public class SearchFragment extends ContentFragment {
	public static final String TAG = "SearchFragment";

	/**
	 * Tells the screen how to lay out its window: 2 while the suggestions are shown, 0 otherwise.
	 */
	public interface SearchFragmentListener {
		/**
		 * Called from showKeywords on every show or hide, including the hides at the start of each
		 * search.
		 */
		void onLayoutModeChanged(int mode);
	}

	/**
	 * Passed to the search field's setHintText only.
	 */
	private int displayType;
	private String keyword;
	private String searchType;
	private ContentListener listener;
	private SearchFragmentListener fragmentListener;

	private CustomSearchView searchView;
	private ListView keywordList;
	private ListView resultList;
	private NoItemView noItemView;
	private Footer footer;

	private final ArrayList<String> keywords = new ArrayList<String>();
	private ArrayAdapter<String> keywordAdapter;
	private final ArrayList<CommonStructure.ContentsList> results = new ArrayList<CommonStructure.ContentsList>();
	private ContentListAdapter resultAdapter;
	/**
	 * Reset to null at each new search and set by each setResults answer.
	 */
	private CommonStructure.QueryInfo lastResult;
	/**
	 * -1 until the first results; onImageUpdated reacts only to this id or to -100.
	 */
	private long imageRequestId = -1;

	public static SearchFragment newInstance(Bundle data, int displayType, String keyword, String searchType,
			ContentListener listener, SearchFragmentListener fragmentListener) {
		SearchFragment fragment = new SearchFragment();
		fragment.setArguments(data);
		fragment.displayType = displayType;
		fragment.keyword = keyword;
		fragment.searchType = searchType;
		fragment.listener = listener;
		fragment.fragmentListener = fragmentListener;
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_store_search, container, false);
		searchView = (CustomSearchView) view.findViewById(R.id.cv_search);
		keywordList = (ListView) view.findViewById(R.id.lv_keyword);
		resultList = (ListView) view.findViewById(R.id.lv_store_list);
		noItemView = (NoItemView) view.findViewById(R.id.cv_noitem);

		searchView.setHintText(displayType);
		if (keyword != null) {
			searchView.setQuery(keyword);
		}
		searchView.setOnSearchActionListener(new CustomSearchView.OnSearchActionListener() {
			@Override
			public void onClose() {
				showKeywords(false);
			}

			@Override
			public void onQuery(String query) {
				search(query, "keyword");
			}

			@Override
			public void onTextChange(String text) {
				// Blank text, or text equal to the keyword last searched, hides the suggestions
				// and sends no 317 request.
				if (text == null || text.trim().length() == 0 || text.equals(keyword)) {
					showKeywords(false);
					return;
				}
				Bundle bundle = new Bundle();
				bundle.putString("auto_keyword", text);
				listener.onRequest(317, bundle);
			}
		});

		keywordAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, keywords);
		keywordList.setAdapter(keywordAdapter);
		keywordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String picked = keywords.get(position);
				// keyword is set before setQuery, so if setting the query reports a text change,
				// onTextChange sees text equal to keyword and asks for no suggestions.
				keyword = picked;
				searchView.setQuery(picked);
				searchView.clearKeypad();
				search(picked, "keyword");
			}
		});

		// The adapter gets the keyword known at creation, or an empty string when there is none.
		resultAdapter = new ContentListAdapter(getActivity(), R.layout.video_store_item_row, results, 0, 4,
				keyword == null ? "" : keyword);
		resultList.setAdapter(resultAdapter);

		footer = setUpMoreFooter(view, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The next page starts right after the rows already held: with 32 results it asks
				// for 33 to 64.
				requestPage(results.size() + 1, false);
			}
		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A non-blank starting keyword is searched at once with the given searchType, or "keyword"
		// when that is null; otherwise the keypad opens.
		if (keyword != null && keyword.trim().length() > 0) {
			search(keyword, searchType == null ? "keyword" : searchType);
		} else {
			searchView.showKeypad();
		}
	}

	private void search(String query, String type) {
		// Each new search clears the rows and lastResult before asking for the first page with the
		// loading indicator.
		keyword = query;
		searchType = type;
		showKeywords(false);
		results.clear();
		lastResult = null;
		resultAdapter.notifyDataSetChanged();
		requestPage(1, true);
	}

	private void requestPage(int start, boolean showLoading) {
		Bundle bundle = new Bundle();
		bundle.putString("keyword", keyword);
		bundle.putString("search_type", searchType);
		bundle.putBoolean("show_loading", showLoading);
		bundle.putInt("start_num", start);
		// A window of 32 rows: start 1 ends at 32, and start 33 ends at 64.
		bundle.putInt("end_num", start + 31);
		listener.onRequest(308, bundle);
	}

	private void showKeywords(boolean show) {
		keywordList.setVisibility(show ? View.VISIBLE : View.GONE);
		if (fragmentListener != null) {
			fragmentListener.onLayoutModeChanged(show ? 2 : 0);
		}
	}

	/**
	 * State 2: the results (all pages so far, merged by the screen).
	 */
	public void setResults(CommonStructure.QueryInfo info, int state) {
		if (info == null || getView() == null) {
			return;
		}
		lastResult = info;
		// The screen sends every page merged so far, so the rows are replaced rather than
		// appended.
		results.clear();
		results.addAll(info.items);
		noItemView.setVisibility(View.GONE);
		resultList.setVisibility(View.VISIBLE);
		resultAdapter.notifyDataSetChanged();
		// The footer shows while moreFlag is non-zero or fewer rows than total are held: 32 of 50
		// shows it, while 50 of 50 with moreFlag 0 hides it.
		footer.setVisibility(info.moreFlag != 0 || results.size() < info.total ? View.VISIBLE : View.GONE);
		// Only the latest image request id is kept, so updates for earlier pages match only
		// through -100.
		imageRequestId = ContentProviderClient.getInstance(getActivity()).requestImages(info.items, 1);
	}

	/**
	 * State 1: the suggestions of the text typed.
	 */
	public void setCategory(CommonStructure.CategoryItem item, int state) {
		if (item == null || getView() == null) {
			return;
		}
		keywords.clear();
		for (CommonStructure.KeywordInfo info : item.items) {
			keywords.add(info.keyword);
		}
		keywordAdapter.notifyDataSetChanged();
		// Suggestions open only when there are some and the field still has text, so an answer
		// that arrives after the field was cleared keeps them closed.
		showKeywords(!keywords.isEmpty() && searchView.getQuery().length() > 0);
	}

	/**
	 * 0 an error ended the request, 1 no suggestions, 2 no results.
	 */
	public void setState(int state) {
		if (getView() == null) {
			return;
		}
		// State 0 and any other value change nothing on screen.
		switch (state) {
			case 1:
				showKeywords(false);
				break;
			case 2:
				results.clear();
				resultAdapter.notifyDataSetChanged();
				resultList.setVisibility(View.GONE);
				footer.setVisibility(View.GONE);
				// The no-results view shows the keyword that found nothing.
				noItemView.setSearchString(keyword);
				noItemView.setChildViewVisble(0);
				noItemView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}

	public void onImageUpdated(long requestId) {
		// -100 refreshes the images whatever request they came from.
		if (resultAdapter != null && (requestId == imageRequestId || requestId == -100)) {
			resultAdapter.setListUpdateImage();
		}
	}

	/**
	 * A touch outside the search field closes the keypad and the suggestions.
	 */
	public void handleTouch(MotionEvent event) {
		if (searchView == null || event.getAction() != MotionEvent.ACTION_DOWN) {
			return;
		}
		Rect rect = new Rect();
		// The keypad closes only for a touch outside the field's on-screen rectangle, compared in
		// raw screen coordinates, and only while the suggestions are hidden.
		if (searchView.getGlobalVisibleRect(rect) && !rect.contains((int) event.getRawX(), (int) event.getRawY())
				&& keywordList.getVisibility() != View.VISIBLE) {
			searchView.clearKeypad();
		}
	}

	/**
	 * Key down moves from the search field into the results.
	 */
	public void handleKey(KeyEvent event) {
		// The key itself is not checked: any key passed in moves focus to visible results that do
		// not already have it.
		if (resultList != null && resultList.getVisibility() == View.VISIBLE && !resultList.hasFocus()) {
			resultList.requestFocus();
		}
	}
}
