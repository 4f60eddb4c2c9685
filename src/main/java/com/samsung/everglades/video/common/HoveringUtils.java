/*
 * Sets up a hover popup on a view that shows a content's title, a sub-information line and buy and
 * rent prices. The two wrappers unpack a list item or a stream detail into showHoverPopup. When
 * the device reports the hovering feature, showHoverPopup installs a content listener that fills
 * the popup from the captured arguments, sets the popup's placement and animation, and adds a
 * hover listener for optional sound and haptic feedback. getPriceLabel turns the pricing list into
 * the price text for one pricing type.
 */
package com.samsung.everglades.video.common;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HoverPopupWindow;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.customview.EgTextView;

import java.util.ArrayList;

public class HoveringUtils {
    /**
     * True only when the package manager reports the "com.sec.feature.hovering_ui" system feature;
     * on other devices showHoverPopup changes nothing.
     */
    public static boolean isSupportHovering(Context context) {
        return context.getPackageManager().hasSystemFeature("com.sec.feature.hovering_ui");
    }

    /**
     * Both wrappers just pass the title, years, resolution list and pricing list of their model
     * object into showHoverPopup.
     */
    public static void showHoverPopupForList(Context context, View view, CommonStructure.ContentsList contentsList) {
        HoveringUtils.showHoverPopup(context, view, contentsList.title, contentsList.year, contentsList.originYear,
                contentsList.resolutionList, contentsList.pricingList);
    }

    public static void showHoverPopupForDetail(Context context, View view, CommonStructure.StreamInfo streamInfo) {
        HoveringUtils.showHoverPopup(context, view, streamInfo.name, streamInfo.releaseYear, streamInfo.originYear,
                streamInfo.resolutionList, streamInfo.pricingTypeList);
    }

    public static void showHoverPopup(Context context, View anchor, String title, String releaseYear,
            String originYear, ArrayList resolution, ArrayList priceList) {
        // A null context or anchor returns without touching the view.
        if (context == null || anchor == null) {
            return;
        }
        if (HoveringUtils.isSupportHovering(context)) {
            PlatformCompat.setHoverPopupType(anchor, 3);
            // The listener runs whenever the popup sets its content, so the texts are rebuilt from
            // the captured arguments each time, while the layout itself is inflated only on the
            // first call and reused after that.
            PlatformCompat.getHoverPopupWindow(anchor).setHoverPopupListener(new HoverPopupWindow.HoverPopupListener() {
                @Override
                public boolean onSetContentView(View anchor, HoverPopupWindow popup) {
                    if (popup.getContent() == null) {
                        LayoutInflater inflater = LayoutInflater.from(anchor.getContext());
                        View popupView = inflater.inflate(R.layout.video_hovering_contents_detail_info,
                                null);
                        popup.setContent(popupView);
                    }
                    StringBuilder info = null;
                    String buyInfo = null;
                    String rentInfo = null;

                    /* title */
                    EgTextView tvTitle = (EgTextView) popup.getContent().findViewById(R.id.tv_hovering_title);
                    tvTitle.setVisibility(View.VISIBLE);
                    tvTitle.setText(title);
                    /* sub-information */
                    EgTextView tvTitleInfo = (EgTextView) popup.getContent().findViewById(
                            R.id.tv_hovering_sub_information);
                    info = new StringBuilder();
                    // Sub-information joins the present parts with " / ": release year, origin
                    // year, then a quality tag. For example releaseYear "2012", originYear "2010"
                    // and resolution type 3 give "2012 / 2010 / SD", while only originYear with
                    // type 1 gives "2010 / HD".
                    if (!CommonUtils.isEmpty(releaseYear)) {
                        info.append(releaseYear);
                    }
                    if (!CommonUtils.isEmpty(originYear)) {
                        if (!CommonUtils.isEmpty(info.toString())) {
                            info.append(" / ").append(originYear);
                        } else {
                            info.append(originYear);
                        }
                    }

                    // Resolution types 1 and 2 both show HD and type 3 shows SD; any other value
                    // adds no tag.
                    switch (CommonUtils.getResolutionType(resolution)) {
                        case 1:
                        case 2:
                            if (!CommonUtils.isEmpty(info.toString())) {
                                info.append(" / ").append("HD");
                            } else {
                                info.append("HD");
                            }
                            break;
                        case 3:
                            if (!CommonUtils.isEmpty(info.toString())) {
                                info.append(" / ").append("SD");
                            } else {
                                info.append("SD");
                            }
                            break;
                    }

                    // If every part is empty, the sub-information line is hidden instead of shown
                    // blank.
                    if (!CommonUtils.isEmpty(info.toString())) {
                        tvTitleInfo.setVisibility(View.VISIBLE);
                        tvTitleInfo.setText(info.toString());
                    } else {
                        tvTitleInfo.setVisibility(View.GONE);
                    }

                    /* buy price */
                    EgTextView tvBuyPrice = (EgTextView) popup.getContent().findViewById(
                            R.id.tv_hovering_buy_price_information);
                    // The buy price uses pricing type "01" and falls back to "03" only when "01"
                    // yields no label; a found label shows as the sv_buy text, " : " and the
                    // label.
                    buyInfo = getPriceLabel(context, priceList, "01");
                    if (CommonUtils.isEmpty(buyInfo)) {
                        buyInfo = getPriceLabel(context, priceList, "03");
                    }
                    if (!CommonUtils.isEmpty(buyInfo)) {
                        tvBuyPrice.setVisibility(View.VISIBLE);
                        tvBuyPrice.setText(context.getText(R.string.sv_buy) + " : " + buyInfo);
                    } else {
                        tvBuyPrice.setVisibility(View.GONE);
                    }

                    /* rent price */
                    EgTextView tvRentPrice = (EgTextView) popup.getContent().findViewById(
                            R.id.tv_hovering_rent_price_information);
                    // The rent price follows the same pattern, with "02" first and "04" as the
                    // fallback.
                    rentInfo = getPriceLabel(context, priceList, "02");
                    if (CommonUtils.isEmpty(rentInfo)) {
                        rentInfo = getPriceLabel(context, priceList, "04");
                    }
                    if (!CommonUtils.isEmpty(rentInfo)) {
                        tvRentPrice.setVisibility(View.VISIBLE);
                        tvRentPrice.setText(context.getText(R.string.sv_rent) + " : " + rentInfo);
                    } else {
                        tvRentPrice.setVisibility(View.GONE);
                    }
                    return true;
                }
            });
            PlatformCompat.getHoverPopupWindow(anchor).setPopupPosOffset(0, 0);
            PlatformCompat.getHoverPopupWindow(anchor).setPopupGravity(12337);
            PlatformCompat.getHoverPopupWindow(anchor).setAnimationStyle(android.R.style.Animation_Toast);
            PlatformCompat.getHoverPopupWindow(anchor).setFHGuideLineEnabled(true);

            // The hover listener only adds sound and haptic feedback on hover enter; it then
            // forwards every event to the view's own onHoverEvent and returns false, so normal
            // hover handling continues.
            anchor.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER:
                            final int FINGER_AIR_VIEW_SOUND_AND_HAPTIC_FEEDBACK = 0;
                            // The setting defaults to 0 when absent, so feedback plays only when
                            // it is explicitly 1.
                            int fingerHoveringOption = Settings.System.getInt(context.getContentResolver(),
                                    "finger_air_view_sound_and_haptic_feedback", FINGER_AIR_VIEW_SOUND_AND_HAPTIC_FEEDBACK);
                            if (fingerHoveringOption == 1) {
                                final AudioManager audioManager = (AudioManager) context.getSystemService(
                                        Context.AUDIO_SERVICE);
                                audioManager.playSoundEffect(12);
                                v.performHapticFeedback(9);
                            }
                            break;
                        default:
                            break;
                    }
                    v.onHoverEvent(event);
                    return false;
                }
            });
            // setFHAnimationEnabled may be missing from the running framework; the
            // NoSuchMethodError is caught and logged, so the popup setup above stays in effect.
            try {
                PlatformCompat.getHoverPopupWindow(anchor).setFHAnimationEnabled(false);
            } catch (NoSuchMethodError e) {
                CommonUtils.logError("EGVideoAPP", "setFHAnimationEnabled Error");
            }
        }
    }

    /**
     * Scans the whole list and keeps the last entry whose pricingType equals targetId, returning
     * null when none matches. A price of 0 yields the sv_free string; otherwise the entry's
     * priceText is used. For example, entries "01" with price 0 and "02" with priceText
     * "3.99" give the free label for "01" and "3.99" for "02".
     */
    @SuppressWarnings("unchecked")
    private static String getPriceLabel(Context context, ArrayList priceList, String targetId) {
        String result = null;
        for (CommonStructure.PricingTypeList list : (ArrayList<CommonStructure.PricingTypeList>) priceList) {
            if (list.pricingType.equals(targetId)) {
                result = (list.price == 0) ? context.getString(R.string.sv_free) :
                    list.priceText;
            }
        }
        return result;
    }
}
