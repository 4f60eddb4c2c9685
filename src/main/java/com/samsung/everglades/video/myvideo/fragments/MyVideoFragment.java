/*
 * Builds a video home screen that shows either a tabbed layout or a single list under a custom
 * action bar, with a poster fragment placed beside them. The choice comes from two cached flags:
 * nearbyFound, set from the video library's remote device list, and contentFound, set by
 * ProviderWatcher's onContentChanged callback. Both flags feed refreshContentArea, which rebuilds the
 * area. Layout sizes are corrected through MSG_REFRESH_LAYOUT, which is posted after decor size
 * changes, orientation changes, and once the action bar first reports a height. The selected tab
 * is persisted in Pref under "lastTab" and mapped to a list type that is handed to ContentChanger.
 */
package com.samsung.everglades.video.myvideo.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.myvideo.activities.SearchList;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.ASFUtil;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.HubUtil;
import com.samsung.everglades.video.myvideo.common.ImageCache;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.list.ContentChanger;
import com.samsung.everglades.video.myvideo.list.MultiSelector;
import com.samsung.everglades.video.myvideo.list.ProviderWatcher;
import com.samsung.everglades.video.myvideo.view.CustomActionBar;
import com.samsung.everglades.video.myvideo.view.TouchTabHost;
import com.sec.android.mmapp.framework.video.VideoComLibrary;

public class MyVideoFragment extends Fragment implements ProviderWatcher.OnHasContentListener, VideoComLibrary.OnStateChangedObserver {

	/**
	 * Set only by setupTabStyle and never cleared, so it can outlive the tab layout;
	 * refreshNearby returns early when tabHost is null.
	 */
	private CustomTabChangeListener tabListener = null;
	private TouchTabHost tabHost = null;
	private CustomActionBar actionBar;
	/**
	 * Non-null only in list-only style; the handler uses that to decide whether to recompute the
	 * list height.
	 */
	private LinearLayout listContainer;
	private View rootView;
	private VideoComLibrary videoLibrary = null;
	/**
	 * Defaults to true when no "is_support_hub" argument is given; it controls the download tab,
	 * the nearby tab index and the back button.
	 */
	private boolean supportsHub = true;
	private boolean contentFound = false;
	/**
	 * Created by the MSG_CREATE_ASF_INSTANCE message about 3 s after the view is created, and
	 * stays null until then.
	 */
	private ASFUtil asfUtil = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Utils.log("MyvideoFragment - onCreate() enter");

		Bundle args = getArguments();
		if (args != null) {
			supportsHub = args.getBoolean("is_support_hub", true);
		}
		// Runs even without arguments, so the default true is also passed to Utils.
		Utils.setSupportHub(supportsHub);

		Utils.log("MyvideoFragment - onCreate() end");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Utils.log("MyvideoFragment - onCreateView() enter");

		this.rootView = inflater.inflate(R.layout.home, container, false);

		// rootView must be assigned first: checkContent in setupViews may reach
		// refreshContentArea, and the style setup methods read rootView directly.
		setupViews(rootView);

		Utils.log("MyvideoFragment - onCreateView() end");

		return this.rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Utils.log("MyvideoFragment - onViewCreate() enter");

		initVideoLibrary();

		Utils.log("MyvideoFragment - onViewCreate() end");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ImageCache.setContext(getActivity());
	}

	@Override
	public void onResume() {
		super.onResume();
		Utils.log("MyvideoFragment - onResume() enter");

		// Records the current orientation so onConfigurationChanged refreshes only on a real
		// change.
		updateOrientation();

		// Passing 0 for both animations turns off the activity transition.
		getActivity().overridePendingTransition(0, 0);
		waitForActionBarHeight();

		ProviderWatcher.getInstance(this.getActivity()).registerObservers();

		Utils.log("MyvideoFragment - onResume() end");
	}

	@Override
	public void onPause() {
		super.onPause();

		// A creation still pending when pausing within the first 3 s is dropped, and onResume does
		// not post it again.
		if (handler.hasMessages(MSG_CREATE_ASF_INSTANCE))
			handler.removeMessages(MSG_CREATE_ASF_INSTANCE);

		ProviderWatcher.getInstance(this.getActivity()).unregisterObservers();
	}

	@Override
	public void onStop() {
		super.onStop();
		ContentChanger.reset();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Runs while still attached, because releaseResources calls getActivity().
		releaseResources();
		handler.removeMessages(MSG_REFRESH_LAYOUT);

		Executor.release();
		MultiSelector.destroyInstance();
		CloudUtil.destroyInstance();
		HubUtil.resetInstance();

		ProviderWatcher.reset();

		rootView = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Portrait to landscape differs from the stored value, so the new value is stored and one
		// refresh fires 200 ms later; a repeat of the same orientation is ignored.
		if (newConfig.orientation != orientation) {
			orientation = newConfig.orientation;
			scheduleRefresh();
		}
	}

	private int orientation;

	private void updateOrientation() {
		orientation = getResources().getConfiguration().orientation;
	}

	private void scheduleRefresh() {
		// Earlier refreshes are not removed, so several calls queue several refresh messages.
		handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_LAYOUT), 200);
	}

	/**
	 * Always returns 3, whether or not the key opened search.
	 */
	public int handleKey(final int keyCode, final KeyEvent event) {
		if (isSearchKey(keyCode, event)) {
			openSearch();
		}

		return 3;
	}

	private boolean isSearchKey(final int keyCode, final KeyEvent event) {
		// Search opens on a long press of MENU or on any SEARCH key event.
		return (keyCode == KeyEvent.KEYCODE_MENU && event.isLongPress()) || keyCode == KeyEvent.KEYCODE_SEARCH;
	}

	private void openSearch() {
		try {

			Intent searchIntent = new Intent(getActivity(), SearchList.class);
			// SINGLE_TOP with CLEAR_TOP reuses an existing SearchList on the task stack and closes
			// the activities above it.
			searchIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivity(searchIntent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void OnStateChanged(int status, int deviceType) {

		// Ignored while not resumed; status 9 is the only one handled.
		if (isResumed()) {
			Utils.log("MyVideoFragment - OnStateChanged E");

			// 9: remote device list changed
			if (status == 9) {
				// May rebuild the content area first; refreshNearby then adds or removes the
				// nearby tab.
				updateNearbyDevices();
				if (tabListener != null) {
					tabListener.refreshNearby();
				}
			}
		}
	}

	// PRIVATE METHODS
	// ----------------------------------------------------------------------------

	private void setupViews(final View root) {
		setupActionBar(root);

		getActivity().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		// commit() is asynchronous, so the poster fragment is attached on a later main-thread
		// pass.
		getFragmentManager().beginTransaction().replace(R.id.poster_fragment, new PosterFragment()).commit();
		ProviderWatcher.getInstance(this.getActivity()).setListener(this);
		// The answer arrives through onContentChanged, which stores the flag and rebuilds the content
		// area.
		ProviderWatcher.getInstance(this.getActivity()).requestCheckContents();
	}

	@Override
	public void onContentChanged(boolean hasSomething) {
		Utils.log("MyVideoFragment - hasContents() hasSomething :" + hasSomething);
		contentFound = hasSomething;
		// Rebuilds every time, even when the flag has not changed.
		refreshContentArea();
		if (tabListener != null) {
			tabListener.refreshNearby();
		}
	}

	private boolean hasContents() {
		return contentFound;
	}

	private static final int MSG_REFRESH_LAYOUT = 100;
	private static final int MSG_CREATE_ASF_INSTANCE = 200;
	/**
	 * Tracks the decor view size and checks width before height. For example, a change from
	 * 1080x1920 to 1920x1080 stores only the width and schedules one refresh; the next layout pass
	 * sees the same width and different height, so a second refresh follows.
	 */
	private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		private int lastWidth, lastHeight;

		@Override
		public void onGlobalLayout() {
			// A value of -1 means the size could not be read, for example after getActivity()
			// returned null, so no refresh is scheduled.
			int width = -1;
			int height = -1;
			try {
				// cause of possible nullpointer
				width = getActivity().getWindow().getDecorView().getWidth();
				height = getActivity().getWindow().getDecorView().getHeight();
			} catch (Exception e) {
			}
			if (width != -1 && lastWidth != width) {
				lastWidth = width;
				scheduleRefresh();
			} else if (height != -1 && lastHeight != height) {
				lastHeight = height;
				scheduleRefresh();
			}
		}
	};

	private void setupActionBar(final View root) {
		actionBar = (CustomActionBar) root.findViewById(R.id.action_bar);
		actionBar.setOnSearchClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				openSearch();
			}
		});

		// Without hub support the back button is hidden; with it, up starts the activity for the
		// "allstore" action with from_where set to 1118.
		if (supportsHub == false) {
			actionBar.hideBackButton();
		} else {
			actionBar.setOnUpListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					try {
						Intent intent = new Intent("com.sec.everglades.main.allstore.request");
						intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
						intent.putExtra("from_where", 1118);

						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	// tabs - list
	// ----------------------------------------------------------------------------

	private boolean nearbyFound = false;

	private void refreshContentArea() {
		Utils.log("MyvideoFragment - changeContentArea() enter");
		// Falls back to getView() once onDestroy has cleared rootView; nothing happens when both
		// are null.
		final View root = (this.rootView == null) ? getView() : this.rootView;

		if (root != null) {
			if (useTabStyle()) {
				setupTabStyle();
			} else {
				setupListOnlyStyle();
			}

			Utils.log("MyvideoFragment - changeContentArea() end");
		}
	}

	/**
	 * Nearby devices always force tabs. Otherwise tabs are used only when the hub is supported and
	 * content exists; for example, without hub support and with no nearby devices the list is
	 * shown even when content exists.
	 */
	private boolean useTabStyle() {
		if (hasNearbyDevices()) {
			return true;
		}

		if (supportsHub) {
			return hasContents();
		} else
			return false;

	}

	private void setupTabStyle() {
		// Hides and removes the list-only fragment so only the tab area remains.
		View videoListFragment = rootView.findViewById(R.id.video_list_fragment);
		if (videoListFragment != null) {
			videoListFragment.setVisibility(View.GONE);
			listContainer = null;
		}

		Fragment videoFragment = getFragmentManager().findFragmentById(R.id.video_list_fragment);
		if (videoFragment != null) {
			Utils.log("MyVideoFragment - setupTabStyle() remove video_list_fragment fragment");
			getFragmentManager().beginTransaction().remove(videoFragment).commit();
		}

		tabHost = (TouchTabHost) rootView.findViewById(android.R.id.tabhost);
		tabHost.setVisibility(View.VISIBLE);

		// Tabs are cleared only when a widget exists, since the setup call inside
		// CustomTabChangeListener builds them from scratch.
		if (tabHost.getTabWidget() != null) {
			tabHost.clearAllTabs();
		}

		// A new listener reads "lastTab" again and selects the saved tab.
		tabListener = new CustomTabChangeListener();
		tabListener.setup();
		// The action bar height may still be 0 here; a later MSG_REFRESH_LAYOUT sets it again.
		tabHost.setInitialHeight(actionBar.getHeight());
	}

	private void setupListOnlyStyle() {
		// Mirror of setupTabStyle: hides the tab host and drops the tab content fragment.
		View tabHostView = rootView.findViewById(android.R.id.tabhost);
		if (tabHostView != null) {
			tabHostView.setVisibility(View.GONE);
			tabHost = null;
		}

		Fragment realtabcontentFragment = getFragmentManager().findFragmentById(R.id.realtabcontent);
		if (realtabcontentFragment != null) {
			Utils.log("MyVideoFragment - setupListOnlyStyle() setupListOnlyStyle remove realtabcontent fragment");
			getFragmentManager().beginTransaction().remove(realtabcontentFragment).commit();
			// ContentChanger is reset because the fragment it filled has been removed.
			ContentChanger.reset();
		}

		listContainer = (LinearLayout) rootView.findViewById(R.id.video_list_fragment);
		listContainer.setVisibility(View.VISIBLE);
		// commitAllowingStateLoss keeps this from throwing when called from a callback after the
		// activity saved its state.
		getFragmentManager().beginTransaction().replace(R.id.video_list_fragment, createVideoListFragment()).commitAllowingStateLoss();

		updateListHeight();
	}

	private void updateListHeight() {
		// The list fills the fragment height minus the action bar, e.g. 1800 - 150 = 1650. When
		// getView() is null, the params are reapplied unchanged.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) listContainer.getLayoutParams();
		if (getView() != null && actionBar != null) {
			params.height = getView().getHeight() - actionBar.getHeight();
		}
		listContainer.setLayoutParams(params);
	}

	private Fragment createVideoListFragment() {
		Bundle args = new Bundle();
		// Uses the same "lastViewAs" preference as the personal tab, defaulting to 0.
		args.putInt("list_type", Pref.get(getActivity()).loadInt("lastViewAs", 0));
		args.putBoolean("is_support_hub", supportsHub);
		args.putBoolean("list_only_mode", true);

		VideoListFragment videoList = new VideoListFragment();
		videoList.setArguments(args);

		return videoList;
	}

	private boolean hasNearbyDevices() {
		return nearbyFound;
	}

	private void updateNearbyDevices() {
		// Requires videoLibrary, which is set in onViewCreated before any caller can run.
		int deviceCnt = videoLibrary.getRemoteDeviceList().size();
		Utils.log("MyVideoFragment - updateNearbyDevices. deviceCnt : " + deviceCnt);
		boolean nearbyAvailable = (deviceCnt > 0) ? true : false;
		// Rebuilds only when availability flips, e.g. from 0 devices to 2; a change from 2 to 3
		// devices does nothing here.
		if (nearbyFound != nearbyAvailable) {
			nearbyFound = nearbyAvailable;
			refreshContentArea();
		}
	}

	private class CustomTabChangeListener implements TabHost.OnTabChangeListener {

		/**
		 * Index 0 is personal, 1 is download and 2 is nearby. The value comes from the tab tag, so
		 * nearby stays 2 even when it sits at widget index 1 without hub support.
		 */
		private int selectedTab = -1;

		public void setup() {
			// The listener is detached while tabs are added and the current tab is set, so those
			// steps cannot fire onTabChanged and overwrite "lastTab".
			tabHost.setOnTabChangedListener(null);

			addTabs();
			styleTabs();

			selectedTab = Pref.get(getActivity()).loadInt("lastTab", 0);

			// setup never adds the nearby tab itself, so a saved 2 always falls back to 0 here,
			// and the new value is persisted.
			if (selectedTab == 2 && isNearbyTabMissing()) {
				selectedTab = 0;
				Pref.get(getActivity()).saveState("lastTab", selectedTab);
			}
			tabHost.setCurrentTab(selectedTab);
			tabHost.setOnTabChangedListener(this);

			// Called directly because the listener was detached while the current tab was set.
			updateContentForTab();
		}

		private void addTabs() {
			tabHost.setup();
			tabHost.addTab(createTabSpec("personal", R.string.personal));

			if (supportsHub) {
				tabHost.addTab(createTabSpec("download", R.string.download));
			}
		}

		private TabHost.TabSpec createTabSpec(final String tag, final int labelResId) {
			// Tab content is an empty placeholder; the real list is placed by ContentChanger.
			return tabHost.newTabSpec(tag).setIndicator(getActivity().getText(labelResId)).setContent(new DummyTabFactory());
		}

		/*
		 * On Tab changed
		 */
		@Override
		public void onTabChanged(final String tabId) {
			// Unknown tags leave the previous selection unchanged.
			if ("personal".equals(tabId)) {
				selectedTab = 0;
			}
			if ("download".equals(tabId)) {
				selectedTab = 1;
			}
			if ("nearby".equals(tabId)) {
				selectedTab = 2;
			}

			Pref.get(getActivity()).saveState("lastTab", selectedTab);

			updateContentForTab();
		}

		private void updateContentForTab() {
			// Falls back to 0 if selectedTab is outside 0..2. Download defaults to 15, and nearby
			// uses 10, the same type whose tag refreshNearby looks up.
			int listType = 0;
			switch (selectedTab) {
			case 0:
				listType = Pref.get(getActivity()).loadInt("lastViewAs", 0);
				break;

			case 1:
				listType = Pref.get(getActivity()).loadInt("lastHubViewAs", 15);
				break;
			case 2:
				listType = ListType.Type.DEVICES;
				break;
			}

			ContentChanger.getInstance(getActivity()).setContentFragment(listType);

		}

		private class DummyTabFactory implements TabHost.TabContentFactory {

			@Override
			public View createTabContent(final String tag) {
				// A zero-minimum placeholder view, so the tab body takes no space.
				View view = new View(getActivity());
				view.setMinimumWidth(0);
				view.setMinimumHeight(0);
				return view;
			}
		}

		/*
		 * CALLBACK
		 */

		private void refreshNearby() {

			if (isResumed() == false || tabHost == null) {
				return;
			}

			int deviceCount = videoLibrary.getRemoteDeviceList().size();
			Utils.log("MyVideoFragment - refresh. deviceCnt : " + deviceCount);

			if (deviceCount > 0) {
				// The nearby tab is appended after the others, landing at index 2 with the hub or
				// 1 without it.
				if (isNearbyTabMissing()) {
					tabHost.addTab(createTabSpec("nearby", R.string.nearby_device));
				}
				String tag = ListType.tagFor(10);
				Fragment f = getFragmentManager().findFragmentByTag(tag);
				// An existing nearby list is refreshed in place rather than recreated.
				if (f != null) {
					((DeviceListFragment) f).refresh();
				}
			} else {
				// When devices are gone and a nearby tab exists, all tabs are rebuilt through
				// setup; this drops nearby and may reset "lastTab" from 2 to 0.
				int nearbyIndex = 2;
				if (supportsHub == false) {
					nearbyIndex--;
				}
				if (tabHost.getTabWidget().getChildAt(nearbyIndex) != null) {
					tabHost.clearAllTabs();
					setup();
				}
			}

			// A newly added tab has no styling yet, so all tabs are restyled.
			styleTabs();
		}

		private void styleTabs() {
			final TabWidget tabWidget = tabHost.getTabWidget();

			tabWidget.setDividerDrawable(R.drawable.icon_bar);

			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				View view = tabWidget.getChildAt(i);
				view.setBackground(getResources().getDrawable(R.drawable.selector_bottom_tap));

				TextView tabTitle = (TextView) view.findViewById(android.R.id.title);
				tabTitle.setShadowLayer(0f, 0f, 0f, R.color.transparent);
				tabTitle.setTextColor(getResources().getColor(R.color.normal_text));

				Typeface typeface = CommonUtils.getTypeface(getActivity(), -1);
				if (typeface != null) {
					tabTitle.setTypeface(typeface);
				}
				tabTitle.setPadding(20, 0, 20, 0);

				// The accessibility description is the tab title followed by the talkback string.
				tabTitle.setContentDescription(tabTitle.getText() + getResources().getString(R.string.talkback_tap));
			}
		}

		private boolean isNearbyTabMissing() {
			int nearByIndex = 2;
			if (supportsHub == false) {
				nearByIndex--;
			}
			// The nearby tab is missing when no child exists at its expected index.
			return tabHost.getTabWidget().getChildAt(nearByIndex) == null;
		}

	}

	/**
	 * Created without an explicit Looper, so it runs on the thread that constructed the fragment;
	 * this lets the polling thread hand view work back to that thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case MSG_REFRESH_LAYOUT:
				if (tabHost != null) {
					// Assumes actionBar is set, which setupActionBar does during onCreateView.
					tabHost.setInitialHeight(actionBar.getHeight());
				}
				if (listContainer != null) {
					updateListHeight();
				}

				updateNearbyDevices();
				if (tabListener != null) {
					tabListener.refreshNearby();
				}
				break;
			case MSG_CREATE_ASF_INSTANCE:
				// The activity may be gone by the time the 3 s delay ends; in that case nothing is
				// created.
				final Activity activity = getActivity();
				if (activity != null) {
					asfUtil = ASFUtil.getInstance(activity.getApplicationContext());
					asfUtil.createASFRemoteServiceProvider();
				}
				break;
			}
		};
	};

	/**
	 * Polls the action bar height every 10 ms from a background thread until it is non-zero, then
	 * posts one refresh and exits. For example, five zero readings followed by 150 produce a
	 * single message after about 50 ms. While the height stays 0, polling continues.
	 */
	private void waitForActionBarHeight() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				int height = 0;
				do {
					if (actionBar != null) {
						height = actionBar.getHeight();
					}
					if (height > 0) {
						handler.sendMessage(handler.obtainMessage(MSG_REFRESH_LAYOUT));
					}
					try {
						Thread.sleep(10L);
					} catch (InterruptedException e) {
					}
				} while (height == 0);
			}
		}).start();
	}

	private void initVideoLibrary() {
		videoLibrary = VideoComLibrary.createInstance(getActivity().getApplicationContext());
		videoLibrary.setStateChangeListener(this);

		// Clears any earlier pending request, so a recreated view leaves only one creation queued.
		if (handler.hasMessages(MSG_CREATE_ASF_INSTANCE)) {
			handler.removeMessages(MSG_CREATE_ASF_INSTANCE);
		}

		handler.sendMessageDelayed(handler.obtainMessage(MSG_CREATE_ASF_INSTANCE), 3000);

	}

	private void releaseResources() {
		getActivity().getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);

		// The remote provider is destroyed only if it was created, i.e. the 3 s message actually
		// ran.
		if (asfUtil != null) {
			asfUtil.destroyASFRemoteServiceProvider();
			asfUtil = null;
		}

		if (videoLibrary != null) {
			// Detaches this fragment as observer so OnStateChanged stops arriving.
			videoLibrary.clearObserver();
			videoLibrary = null;
		}
	}

}
