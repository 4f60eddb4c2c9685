/*
 * The product page of the Details screen (store 1, movies; TvShowFragment and VideoFragment build
 * on it for the TV store). Details pushes the store's answers through the ProgressListener calls:
 * onResult(ProductInfo, 0) the product (305), (null, 1) the favourite toggled (313), (FilterInfo,
 * 2 / 3) the related lists (315 / 316), (ProductPurchaseRequest, 5) the order of a buy or rent
 * (502), (null, 6 / 7) back from Favorite / Settings; onProgress(request id) an image arrived.
 * The page asks Details for requests through its ContentListener. A buy or rent order goes to the
 * billing client's payment page; whatever the page answers, the product is asked for again, so
 * the page shows what the store holds.
 */
package com.samsung.everglades.video.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.belvolio.billingup.client.UnifiedPaymentPGActivity;
import com.belvolio.billingup.client.requestparam.InicisRequestData;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.activity.ViewStill;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.customview.ContentDetailView;
import com.samsung.everglades.video.customview.ContentStateView;
import com.samsung.everglades.video.customview.CustomActionBar;
import com.samsung.everglades.video.customview.CustomSwitch;
import com.samsung.everglades.video.customview.DetailInfoView;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderClient;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;

/**
 * Fields, init and the helper methods are package-private, so subclasses in this package can use
 * and override them.
 */
public class ProductFragment extends ContentFragment implements CommonStructure.ProgressListener {

    /**
     * The code for the payment activity, matched again in onActivityResult.
     */
    static final int REQUEST_PAYMENT = 21;

    ContentListener contentListener;
    View.OnClickListener backToEntryListener;

    CustomActionBar actionBar;
    ContentDetailView contentDetailView;
    ContentStateView contentStateView;
    DetailInfoView detailInfoView;

    /**
     * Null until the first onResult with count 0; the favourite, thumbnail and requestProduct
     * paths do nothing while it is null.
     */
    CommonStructure.ProductInfo productInfo;

    public static ProductFragment newInstance(Bundle args, ContentListener listener, View.OnClickListener backToEntry) {
        ProductFragment fragment = new ProductFragment();
        // Setup lives in init, not in the constructor, so a subclass factory can set the same
        // arguments and listeners.
        fragment.init(args, listener, backToEntry);
        return fragment;
    }

    void init(Bundle args, ContentListener listener, View.OnClickListener backToEntry) {
        setArguments(args);
        contentListener = listener;
        backToEntryListener = backToEntry;
    }

    @Override
    public String getFragmentTag() {
        return "ProductFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_product_fragment, container, false);
        actionBar = (CustomActionBar) view.findViewById(R.id.cv_action_bar);
        contentDetailView = (ContentDetailView) view.findViewById(R.id.cv_content_detail);
        contentStateView = (ContentStateView) view.findViewById(R.id.cv_content_state);
        detailInfoView = (DetailInfoView) view.findViewById(R.id.cv_detail_info);

        actionBar.setHomeClickListener(backToEntryListener);
        // The quality argument only seeds the detail view; showProduct later fills that view from
        // the product.
        if (getArguments() != null && getArguments().getString("product_quality") != null) {
            // only kept until the product comes: the detail view starts on this quality
            contentDetailView.setQualityChangedData(getArguments().getString("product_quality"));
        }

        contentDetailView.setOnSelectedItem(new ContentDetailView.OnSelectedItem() {
            @Override
            public void onSelectedFavorite(boolean isFavorite) {
                if (productInfo != null) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("product_id", productInfo.product.productId);
                    // isFavorite true sends favorite_method "02" and false sends "01"; Details
                    // answers request 313 with onResult(null, 1).
                    bundle.putString("favorite_method", isFavorite ? "02" : "01");
                    contentListener.onRequest(313, bundle);
                }
            }
        });
        contentDetailView.setOnSwitchChangeListener(new CustomSwitch.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(View buttonView, boolean isChecked) {
                // the switch stands on HD unchecked and on SD checked
                changeQuality(isChecked ? "02" : "01");
            }
        });
        // A tap on the thumbnail opens ViewStill, passing the product parcelable inside a Bundle
        // stored under the extra "product_info".
        view.findViewById(R.id.iv_thumbnail_frame).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (productInfo != null) {
                    Bundle extras = new Bundle();
                    extras.putParcelable("product_info", productInfo.product);
                    Intent intent = new Intent(getActivity(), ViewStill.class);
                    intent.putExtra("product_info", extras);
                    startActivity(intent);
                }
            }
        });
        contentStateView.setOnDetailsButtonListener(new ContentStateView.OnDetailsButtonListener() {
            public void onBuy(String qualityType) {
                // The pricing code follows the quality: "01" (HD) buys as "01" and any other
                // quality buys as "03"; rent gives "02" or "04", and a season pass uses the buy
                // codes.
                requestPurchase(productInfo.product.productId, "01".equals(qualityType) ? "01" : "03");
            }

            public void onRent(String qualityType) {
                requestPurchase(productInfo.product.productId, "01".equals(qualityType) ? "02" : "04");
            }

            public void onSeasonPass(String qualityType) {
                requestPurchase(productInfo.product.productId, "01".equals(qualityType) ? "01" : "03");
            }

            public void onPlay(String qualityType) {
                // The play button and the download controller's play button both send playType
                // "1".
                sendPlayRequest(getActivity(), productInfo.product.productId, qualityType, "1");
            }

            public void onDownload(String qualityType) {
                // Download actions: 0 starts or resumes, 1 pauses, 2 cancels.
                sendDownloadRequest(getActivity(), productInfo.product.productId, qualityType, 0);
            }

            public void onDownloadControllerPlay(String qualityType) {
                sendPlayRequest(getActivity(), productInfo.product.productId, qualityType, "1");
            }

            public void onDownloadControllerCancel(String qualityType) {
                sendDownloadRequest(getActivity(), productInfo.product.productId, qualityType, 2);
            }

            public void onDownloadControllerPause(String qualityType) {
                sendDownloadRequest(getActivity(), productInfo.product.productId, qualityType, 1);
            }

            public void onDownloadControllerResume(String qualityType) {
                sendDownloadRequest(getActivity(), productInfo.product.productId, qualityType, 0);
            }
        });
        detailInfoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both tabs: the ll_overview view selects the overview, and
                // any other clicked view selects the related lists.
                boolean overview = v.getId() == R.id.ll_overview;
                detailInfoView.setTabSelection(overview, !overview);
                detailInfoView.getDetailInfoOverView().setVisibility(overview ? View.VISIBLE : View.GONE);
                detailInfoView.getDetailInfoRelatedView().setVisibility(overview ? View.GONE : View.VISIBLE);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The product may have come before the view existed, because onResult stores it without
        // showing it, so it is shown here.
        if (productInfo != null) {
            showProduct();
        }
    }

    /**
     * Fills the page from productInfo (the views exist).
     */
    void showProduct() {
        // productType "01" sets action bar type 1; any other value sets 2.
        actionBar.setType("01".equals(productInfo.product.productType) ? 1 : 2);
        actionBar.setTitle(productInfo.product.title);
        contentDetailView.setDetailViewData(productInfo);
        // The state view takes the quality the detail view now holds before it is filled, so its
        // buttons match the shown prices.
        contentStateView.setSelectedQualityType(contentDetailView.getSelectedQualityType());
        contentStateView.setContentStateData(productInfo);
        detailInfoView.setDetailOverviewData(productInfo, ContentProviderClient.getInstance(), contentListener);
    }

    /**
     * The HD / SD switch moved: prices, size and the purchase buttons follow the quality.
     */
    void changeQuality(String quality) {
        // Order matters: the detail view switches first, then the state view gets the same quality
        // and is filled again from productInfo.
        contentDetailView.setQualityChangedData(quality);
        contentStateView.setSelectedQualityType(quality);
        contentStateView.setContentStateData(productInfo);
    }

    /**
     * Asks for the order of a buy or rent (502) of a product in a pricing type ("01" HD buy, "02"
     * HD rent, "03" SD buy, "04" SD rent).
     */
    void requestPurchase(int productId, String pricingType) {
        Bundle bundle = new Bundle();
        bundle.putInt("product_id", productId);
        bundle.putString("pricing_type_code", pricingType);
        contentListener.onRequest(502, bundle);
    }

    /**
     * Opens the billing client's payment page on an order.
     */
    void startPayment(CommonStructure.ProductPurchaseRequest order) {
        InicisRequestData request = new InicisRequestData();
        // The request carries the shop id, the order id, the amount as a decimal string
        // (totalPrice 1500 becomes "1500") and the product name.
        request.P_MID = ContentProviderHelper.getInstance(getActivity()).getShopId();
        request.P_OID = order.orderId;
        request.P_AMT = String.valueOf(order.totalPrice);
        request.P_GOODS = order.productName;
        Intent intent = new Intent(getActivity(), UnifiedPaymentPGActivity.class);
        intent.putExtra("UNIFIED_PAYMENT_PG_REQUEST", request.toString());
        // The answer comes back through onActivityResult with REQUEST_PAYMENT.
        startActivityForResult(intent, REQUEST_PAYMENT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAYMENT) {
            // Any result other than RESULT_FIRST_USER shows the payment-not-completed toast; in
            // every case the product is asked for again.
            if (resultCode != Activity.RESULT_FIRST_USER) {
                DialogHelper.showToast(getActivity(), getString(R.string.payment_not_completed), Toast.LENGTH_LONG);
            }
            requestProduct();
        }
    }

    void requestProduct() {
        // Before the first product arrives there is no id to ask with, so nothing is sent.
        if (productInfo != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("product_id", productInfo.product.productId);
            contentListener.onRequest(305, bundle);
        }
    }

    @Override
    public void onResult(Object result, int count) {
        switch (count) {
            case 0:
                // The product is stored even with no view; onViewCreated shows it later.
                productInfo = (CommonStructure.ProductInfo) result;
                if (getView() != null) {
                    showProduct();
                }
                break;
            case 1:
                // The result is not read; the favourite view is set to state 1.
                contentDetailView.setFavoriteState(1);
                break;
            case 2:
                // A null related list is replaced by an empty FilterInfo, so the view always gets
                // an object.
                detailInfoView.setRelatedYData(result != null ? (CommonStructure.FilterInfo) result : new CommonStructure.FilterInfo());
                break;
            case 3:
                detailInfoView.setRelatedNData(result != null ? (CommonStructure.FilterInfo) result : new CommonStructure.FilterInfo());
                break;
            case 5:
                startPayment((CommonStructure.ProductPurchaseRequest) result);
                break;
            case 6:
            case 7:
                // Coming back from Favorite or Settings re-asks for the product, so its state
                // reflects any changes made there.
                requestProduct();
                break;
            default:
                break;
        }
    }

    @Override
    public void onProgress(long requestId) {
        // Images that arrive before the product or without a view are ignored.
        if (getView() != null && productInfo != null) {
            contentDetailView.setDetailImage();
            detailInfoView.updateImage(requestId);
        }
    }

    /**
     * Details calls it once it asked for the product; the page waits for onResult.
     */
    @Override
    public void onFinished() {
    }

    /**
     * Plays a product the user owns through the app's player request; playType "1" play.
     */
    static void sendPlayRequest(Activity activity, int productId, String quality, String playType) {
        Intent intent = new Intent("com.sec.everglades.videos.launch.player");
        // setPackage limits the broadcast to receivers in this app's own package.
        intent.setPackage(activity.getPackageName());
        // The product id is sent as a decimal string, with the quality code and the play type
        // beside it.
        intent.putExtra("launch_player_productid", String.valueOf(productId));
        intent.putExtra("launch_player_attributetype", quality);
        intent.putExtra("launch_player_contenttype", playType);
        activity.sendBroadcast(intent);
    }

    /**
     * Starts (0) or controls (1 pause, 2 cancel) the download of an owned product.
     */
    static void sendDownloadRequest(Activity activity, int productId, String quality, int action) {
        Intent intent = new Intent("com.samsung.videohub.ACTION_VT_DOWNLOAD_REQUEST");
        intent.setPackage(activity.getPackageName());
        // The same action codes as the state view callbacks: 0 start or resume, 1 pause, 2 cancel.
        intent.putExtra("download_action", action);
        intent.putExtra("downloading_product_id", String.valueOf(productId));
        intent.putExtra("downloading_video_attr_type_code", quality);
        activity.sendBroadcast(intent);
    }
}
