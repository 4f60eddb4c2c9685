/*
 * Animates the checkbox column of a TwGridView's visible children when selection mode is shown or
 * hidden. Each public method waits for the next pre-draw pass and removes its listener so it runs
 * only once. It then runs a 500 ms ValueAnimator from 0 to 1 with the SineInOut70 curve, whose
 * fraction drives checkbox alpha and the translation of rows, checkboxes or the whole view.
 * Non-grid lists are disabled while animating and re-enabled in onAnimationEnd. getChbTransX gives
 * the slide distance. mIsAnimationUpdating is true only while the show animation is running.
 */
package com.samsung.everglades.video.myvideo.list;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;
import android.view.animation.interpolator.SineInOut70;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.sec.android.touchwiz.widget.TwGridView;

public class SelectionAnimator {
	/**
	 * Animation length in milliseconds, shared by show and hide.
	 */
	private int CHECKBOX_FLOATING_DEFAULT_DURATION = 500;
	private Interpolator SINE_IN_OUT_70 = new SineInOut70();
	private Context mContext;
	private ListType mListType;
	private TwGridView mView;
	private boolean mIsAnimationUpdating;

	public SelectionAnimator(Context c, TwGridView v, ListType t) {
		mContext = c;
		mView = v;
		mListType = t;
	}

	public void ShowCheckBox() {
		if (mView != null) {
			// The invalidate forces a draw pass, so the pre-draw listener below fires soon.
			mView.invalidate();
			mView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// The child count is read once, so only the children visible at this
							// pass are animated.
							final int childCount = mView.getChildCount();
							mView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							if (!mListType.isGrid()) {
								mView.setEnabled(false);
							}
							for (int i = 0; i < childCount; i++) {
								View cb = mView.getChildAt(i).findViewById(
										R.id.listcheckbox);
								if (cb != null) {
									// Checkboxes start fully transparent before the first frame
									// and fade in as the fraction rises.
									cb.setAlpha(0f);
								}
							}

							// The offset is negative, so rows start shifted left by the checkbox's
							// width plus its left margin.
							final int chbTranslationX = getChbTransX();

							ValueAnimator animator = ValueAnimator.ofFloat(0,
									1);
							animator.setDuration(
									CHECKBOX_FLOATING_DEFAULT_DURATION)
									.setInterpolator(SINE_IN_OUT_70);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {
									if (mView == null) {
										return;
									}
									mIsAnimationUpdating = true;
									float scale = animation
											.getAnimatedFraction();

									for (int i = 0; i < childCount; i++) {
										if (mListType.isListOrFolder()
												&& mView != null
												&& mView.getChildAt(i) != null) {
											View row = mView.getChildAt(i)
													.findViewById(
															R.id.row_inner_main_layout);
											if (row != null) {
												// For list and folder types, rows slide from the
												// offset back to 0. For example, with an offset of
												// -48, a fraction of 0.5 gives -24 and 1 gives 0.
												row.setTranslationX(chbTranslationX
														* (1 - scale));
											}
										}
										if (mView.getChildAt(i) != null) {
											View cb = mView.getChildAt(i)
													.findViewById(
															R.id.listcheckbox);
											if (cb != null) {
												cb.setAlpha(scale);
											}
										}
									}
								}
							});
							animator.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									mIsAnimationUpdating = false;
									// The parent is asked to lay out again once the rows have
									// settled.
									if ((ViewGroup) mView.getParent() != null) {
										((ViewGroup) mView.getParent())
												.requestLayout();
									}
									if (mView != null && !mListType.isGrid()) {
										mView.setEnabled(true);
									}
								}
							});
							animator.start();
							// Returning false cancels this draw, so the next frame is drawn with
							// the transparent checkboxes already applied.
							return false;
						}
					});
		}
	}

	public void hideCheckBox() {
		if (mView != null) {
			mView.getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							final int childCount = mView.getChildCount();
							mView.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							if (!mListType.isGrid()) {
								mView.setEnabled(false);
							}
							// The whole view's translation is reset first, then animated from
							// list_menu_margin down to 0 for list and folder types.
							mView.setTranslationX(0f);

							for (int i = 0; i < childCount; i++) {
								View cb = mView.getChildAt(i).findViewById(
										R.id.listcheckbox);
								if (cb != null) {
									// At fraction 0 the update listener sets these checkboxes back
									// to alpha 1, and then fades them to 0.
									cb.setAlpha(0f);
								}
							}

							final int chbTranslationToX = getChbTransX();

							ValueAnimator animator = ValueAnimator.ofFloat(0,
									1);
							animator.setDuration(
									CHECKBOX_FLOATING_DEFAULT_DURATION)
									.setInterpolator(SINE_IN_OUT_70);
							animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
								@Override
								public void onAnimationUpdate(
										ValueAnimator animation) {
									float scale = animation
											.getAnimatedFraction();
									if (mListType.isListOrFolder()) {
										float list_menu_margin = mContext
												.getResources()
												.getDimension(
														R.dimen.list_menu_margin);
										mView.setTranslationX(list_menu_margin
												* (1 - scale));
									}
									for (int i = 0; i < childCount; i++) {
										if (mView == null) {
											continue;
										}
										View child = mView.getChildAt(i);
										if (child == null) {
											continue;
										}
										View cb = child
												.findViewById(R.id.listcheckbox);
										if (cb != null) {
											// Grid checkboxes are only made visible and faded,
											// while list checkboxes also slide toward the negative
											// offset, moving left as they fade.
											if (mListType.isGrid()) {
												cb.setVisibility(View.VISIBLE);
											} else {
												cb.setTranslationX((float) chbTranslationToX
														* (scale));
											}
											cb.setAlpha(1 - scale);
										}
									}
								}
							});
							animator.addListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									// At the end each checkbox is reset to alpha 1 and set to
									// GONE, so a later show starts from a known alpha and the
									// hidden boxes take no space.
									for (int i = 0; i < childCount; i++) {
										if (mView == null
												|| mView.getChildAt(i) == null) {
											continue;
										}
										View cb = mView.getChildAt(i)
												.findViewById(R.id.listcheckbox);
										if (cb != null) {
											cb.setAlpha(1f);
											cb.setVisibility(View.GONE);
										}
									}
									if (mView != null && !mListType.isGrid()) {
										mView.setEnabled(true);
									}
								}
							});
							animator.start();
							return false;
						}
					});
		}
	}

	/**
	 * Measures only the first visible child's checkbox. It returns 0 when there is no child or no
	 * checkbox, and the checkbox's layout params must be MarginLayoutParams.
	 */
	private int getChbTransX() {
		int val = 0;

		View chb = null;

		if (mView != null && mView.getChildAt(0) != null) {
			chb = mView.getChildAt(0).findViewById(R.id.listcheckbox);
		}

		if (chb != null) {
			ViewGroup.MarginLayoutParams chklayoutparams = (ViewGroup.MarginLayoutParams) chb
					.getLayoutParams();
			val = -chb.getWidth() - chklayoutparams.leftMargin;
		}
		return val;
	}

	public boolean isAnimationUpdating() {
		// Every query is logged before the flag is returned.
		Utils.log("isAnimationUpdating() : " + mIsAnimationUpdating);
		return mIsAnimationUpdating;
	}
}
