/*
 * The user's coupons (Coupon): asks the screen for request 403 and shows each coupon of the answer
 * as a CouponView (tap to open its details); with none, the no-coupon text.
 */
package com.samsung.everglades.video.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.customview.CouponView;

public class PaymentMethodFragment extends ContentFragment {
	public static final String TAG = "PaymentMethodFragment";

	/**
	 * Set only by newInstance; it carries request 403 to the screen.
	 */
	private ContentListener listener;
	private ScrollView scrollView;
	private LinearLayout couponList;
	private View noCoupon;

	public static PaymentMethodFragment newInstance(Bundle data, ContentListener listener) {
		PaymentMethodFragment fragment = new PaymentMethodFragment();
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
		View view = inflater.inflate(R.layout.video_store_payment_method, container, false);
		setUpUserActionBar(view, getString(R.string.coupons));
		scrollView = (ScrollView) view.findViewById(R.id.sv_coupon);
		couponList = (LinearLayout) view.findViewById(R.id.ll_coupon_list);
		noCoupon = view.findViewById(R.id.rl_no_coupon);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Asked once the views are bound, so showContent can fill couponList when the answer
		// arrives.
		listener.onRequest(403, null);
	}

	public void showContent(CommonStructure.HistoryInfo info, int state) {
		// A null answer, or one that arrives without a view, leaves the current rows as they are.
		if (info == null || getView() == null) {
			return;
		}
		// The rows are rebuilt from scratch on each answer, so a repeated answer does not
		// duplicate coupons.
		couponList.removeAllViews();
		for (CommonStructure.PlayInfo item : info.items) {
			CouponView row = new CouponView(getActivity());
			row.setCouponViewData(item);
			row.setOnScrollChangeListener(new CouponView.OnScrollChangeListener() {
				@Override
				public void onScrollChange(CouponView view) {
					// When a coupon row reports a scroll change, the scroll view is asked to bring
					// that row into view.
					scrollView.requestChildFocus(view, view);
				}
			});
			couponList.addView(row);
		}
		// An empty answer maps to state 3 and any other to 0, so the no-coupon text and the list
		// share one switch.
		showStatus(info.items.isEmpty() ? 3 : 0);
	}

	/**
	 * 3: no coupons; else the list.
	 */
	public void showStatus(int state) {
		if (getView() == null) {
			return;
		}
		// The two views are exclusive: state 3 shows only the no-coupon text, and any other state
		// shows only the list.
		noCoupon.setVisibility(state == 3 ? View.VISIBLE : View.GONE);
		scrollView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
	}
}
