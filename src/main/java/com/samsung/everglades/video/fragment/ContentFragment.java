/*
 * Base of the store fragments that the store screens add to R.id.video_container. Each fragment
 * is added under its own tag and asks its screen for server data through a ContentListener: the
 * request type (303, 304, 308, 313, ...) and the request's parameters.
 */
package com.samsung.everglades.video.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.customview.CustomActionBar;
import com.samsung.everglades.video.customview.Footer;

public abstract class ContentFragment extends Fragment {

	/**
	 * How a fragment asks its screen for a request: requestCode is the request type (or a
	 * screen-defined action), parameter its arguments (may be null).
	 */
	public interface ContentListener {
		void onRequest(int requestCode, Bundle parameter);
	}

	/**
	 * The tag the fragment is added under.
	 */
	public abstract String getFragmentTag();

	/**
	 * The store list layout (video_store_list), its action bar showing title for the store
	 * storeType, with homeClickListener as its back area.
	 */
	protected View inflateStoreList(LayoutInflater inflater, ViewGroup container, String title, int storeType,
			View.OnClickListener homeClickListener) {
		View view = inflater.inflate(R.layout.video_store_list, container, false);
		setUpActionBar(view, title, homeClickListener).setType(storeType);
		return view;
	}

	/**
	 * The action bar of view (R.id.cv_action_bar) with title, homeClickListener as its back area.
	 */
	protected CustomActionBar setUpActionBar(View view, String title, View.OnClickListener homeClickListener) {
		CustomActionBar actionBar = (CustomActionBar) view.findViewById(R.id.cv_action_bar);
		actionBar.setTitle(title);
		actionBar.setHomeClickListener(homeClickListener);
		return actionBar;
	}

	/**
	 * The action bar of a screen of the user's own (favourites, coupons, settings): title, no
	 * search, and the back area closes the screen.
	 */
	protected CustomActionBar setUpUserActionBar(View view, String title) {
		CustomActionBar actionBar = setUpActionBar(view, title, closeScreenListener());
		actionBar.setSearchMenuVisibility(View.GONE);
		return actionBar;
	}

	/**
	 * A back area that closes the screen.
	 */
	protected View.OnClickListener closeScreenListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		};
	}

	/**
	 * The "more" footer of view (R.id.cv_footer), shown, asking for the next page with moreListener.
	 */
	protected Footer setUpMoreFooter(View view, View.OnClickListener moreListener) {
		Footer footer = (Footer) view.findViewById(R.id.cv_footer);
		footer.setLayoutVisibility(true);
		footer.setFooterText(getString(R.string.sv_more));
		footer.setOnListFooterClickListener(moreListener);
		return footer;
	}
}
