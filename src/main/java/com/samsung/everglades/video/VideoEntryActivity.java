/*
 * The store home, the app's MAIN / LAUNCHER activity. It shows one page per store (movies, then TV
 * shows while the preference tv_show_yn is "Y") in a CustomViewPager with a SwipeQueue marking the
 * page; extra launch_page picks it: 10 movies, 11 TV shows, 20 the user's own videos (VideoMain,
 * opened over the home, as the download notification asks).
 *
 * Without store info the home asks the hub app for it (country-code request 7, answered with
 * intent_result_storeinfo) and hands the answer to BaseActivity2.parseStoreResult, which loads the
 * store data. Once the store data is there, a page loads its genres (request 303) and, per genre,
 * the best rated titles (request 304); each genre becomes a StoreBannerView row whose "more" opens
 * StoreContentList for that genre, and the first title of each row becomes a promotion of the
 * page's PromotionAreaView. The footer opens all genres (SelectGenre). With no network, or in a
 * country the store does not serve, a StoreStateView covers the pages; its retry starts again.
 *
 * getInstance() is the living home, or null; the other store screens keep the shared services
 * running while it lives.
 */
package com.samsung.everglades.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.samsung.everglades.video.activity.Details;
import com.samsung.everglades.video.activity.SelectGenre;
import com.samsung.everglades.video.activity.StoreContentList;
import com.samsung.everglades.video.activity.TvSeasonList;
import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.customview.AttachableScrollView;
import com.samsung.everglades.video.customview.CustomActionBar;
import com.samsung.everglades.video.customview.Footer;
import com.samsung.everglades.video.customview.PromotionAreaView;
import com.samsung.everglades.video.customview.StoreBannerView;
import com.samsung.everglades.video.customview.StoreStateView;
import com.samsung.everglades.video.customview.SwipeQueue;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.fragment.viewpager.CustomViewPager;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderService;
import com.samsung.everglades.video.service.contentprovider.RequestMessage;
import com.samsung.everglades.video.service.contentprovider.ResponseDispatcher;
import com.samsung.everglades.video.service.contentprovider.ResponseParser;
import com.samsung.everglades.video.service.download.DownloadService;
import com.sec.everglades.launch.LaunchHelper;

import java.util.ArrayList;

public class VideoEntryActivity extends BaseActivity2 {

    /**
     * Set in onCreate and cleared in onDestroy only while it still points to this activity, so a
     * newer home that was created before an older one is destroyed keeps its entry.
     */
    private static VideoEntryActivity instance;

    /**
     * Titles of a banner row; the row shows up to four.
     */
    private static final int ROW_SIZE = 4;

    private CustomActionBar actionBar;
    private CustomViewPager viewPager;
    private SwipeQueue swipeQueue;
    private StoreStateView storeStateView;
    private View tabBar;
    /**
     * Always holds two pages, movies (store type 1) and TV shows (store type 2), built once in
     * onCreate. pageCount decides how many the pager shows, so with one page the TV page still
     * exists and still gets image updates, but it is never displayed.
     */
    private StorePage[] pages;
    private int pageCount;
    private int currentPage = 0;
    /**
     * The store data is loaded: the pages may send their requests.
     */
    private boolean storeReady = false;

    /**
     * One store page: its views, its genres and the rows built from them.
     */
    private class StorePage {
        /**
         * 1 asks the genre request for product type "01"; any other value asks for "02".
         */
        final int storeType;
        final View view;
        final PromotionAreaView promotionArea;
        final LinearLayout rows;
        /**
         * -1 means no genre request was sent, which lets load go ahead. The responseReceiver
         * matches an answer to this page through this id.
         */
        long genreRequestId = -1;
        CommonStructure.ListInfo genres;
        final ArrayList<StoreBannerView> banners = new ArrayList<StoreBannerView>();
        /**
         * rowRequestIds, rowData and banners run in parallel, one entry per genre in answer order.
         * A row's index in rowRequestIds is the index showRow uses, and a null in rowData marks a
         * row whose answer has not come in.
         */
        final ArrayList<Long> rowRequestIds = new ArrayList<Long>();
        final ArrayList<CommonStructure.QueryInfo> rowData = new ArrayList<CommonStructure.QueryInfo>();

        StorePage(int storeType) {
            this.storeType = storeType;
            view = getLayoutInflater().inflate(R.layout.video_entry_page, null);
            rows = (LinearLayout) view.findViewById(R.id.ll_store_rows);
            promotionArea = (PromotionAreaView) view.findViewById(R.id.cv_promotion);
            // A click on a promotion opens that title the same way a banner click does
            // (openProduct).
            promotionArea.setDefaultPromotionImage(0);
            promotionArea.setOnPromotionClickListener(new PromotionAreaView.OnPromotionClickListener() {
                @Override
                public void onPromotionClick(CommonStructure.ContentsList contents) {
                    openProduct(contents.id, contents.type, contents.title);
                }
            });

            // Once the promotions are scrolled away, the store tabs are marked as attached.
            final AttachableScrollView scrollView = (AttachableScrollView) view.findViewById(R.id.sv_store_page);
            scrollView.setAttachableStateListener(new AttachableScrollView.OnAttachableStateListener() {
                @Override
                public void onAttachableState(View attachable, boolean attach, float yGap) {
                    attachable.setSelected(attach);
                }
            });
            // Gives the scroll view an empty list to start with; the real pair is set only after
            // the promotion area's first layout.
            scrollView.setAttacableViews(new ArrayList());
            promotionArea.setOnLayouteListener(new PromotionAreaView.OnLayoutListener() {
                @Override
                public void onLayout(boolean changed, int l, int t, int r, int b) {
                    // Rebuilt on every layout of the promotion area. The promotion area is paired
                    // with the activity's tab bar at its bottom edge b, so the attachable state
                    // follows the promotion area's current height.
                    ArrayList pairs = new ArrayList();
                    pairs.add(new CommonStructure.ViewPair(promotionArea, tabBar, b));
                    scrollView.setAttacableViews(pairs);
                }
            });

            Footer footer = (Footer) view.findViewById(R.id.cv_footer);
            footer.setLayoutVisibility(true);
            footer.setFooterText(getString(R.string.all_genres));
            footer.setSeeAllListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(VideoEntryActivity.this, SelectGenre.class);
                    // StorePage.this.storeType sends the genre picker to the store of the page
                    // whose footer was tapped.
                    intent.putExtra("store_type", StorePage.this.storeType);
                    intent.putExtra("result_type", 1);
                    startActivity(intent);
                }
            });
        }

        /**
         * Asks for the genres of this store once; the rows follow from the answer.
         */
        void load() {
            // Nothing goes out until onStoreDataReceived has set storeReady, or a second time
            // while a genre request is pending or answered. Only reset clears genreRequestId, so
            // only after a reset can load ask again.
            if (!storeReady || genreRequestId != -1) {
                return;
            }
            Bundle data = new Bundle();
            data.putString("product_Type_Code", storeType == 1 ? "01" : "02");
            // The id is kept so the responseReceiver can tell this page's genre answer from the
            // other page's.
            genreRequestId = contentProviderClient.sendRequest(303, data);
        }

        /**
         * Drops what was loaded, so that load starts again.
         */
        void reset() {
            // Clearing the ids first means late answers to old requests no longer match this page
            // and are dropped by the receiver. Each banner is finished before the rows are
            // emptied.
            genreRequestId = -1;
            rowRequestIds.clear();
            rowData.clear();
            for (StoreBannerView banner : banners) {
                banner.finish();
            }
            banners.clear();
            rows.removeAllViews();
        }

        /**
         * For each genre, in order, this adds a banner, a null placeholder and a request for
         * titles 1 to ROW_SIZE sorted by "03". Keeping the three lists in step makes list index i
         * mean genre i in showRow. With an empty genre list no row request goes out, showRow never
         * runs, and the promotion area is never filled.
         */
        void showGenres(CommonStructure.ListInfo list) {
            genres = list;
            for (int i = 0; i < list.items.size(); i++) {
                final CommonStructure.CategoryList genre = list.items.get(i);
                StoreBannerView banner = new StoreBannerView(VideoEntryActivity.this, StoreBannerView.PRODUCT_ALL_LIST);
                banner.setBannerData(genre.name);
                banner.setOnBannerClickListener(new StoreBannerView.OnBannerClickListener() {
                    @Override
                    public void onBannerClick(int id, String type, String title) {
                        openProduct(id, type, title);
                    }

                    @Override
                    public void onMoreClick(String categoryId, String type, int typeList, String title) {
                        Intent intent = new Intent();
                        intent.setClass(VideoEntryActivity.this, StoreContentList.class);
                        intent.putExtra("store_type", storeType);
                        intent.putExtra("list_type", typeList);
                        intent.putExtra("category_id", categoryId);
                        intent.putExtra("category_type", type);
                        intent.putExtra("category_title", title);
                        // genre.index is passed on as the category's position, so the content list
                        // opens with the same genre order.
                        intent.putExtra("category_order", genre.index);
                        intent.putExtra("key_sort_by", "03");
                        startActivity(intent);
                    }
                });
                banners.add(banner);
                rows.addView(banner);
                rowData.add(null);

                CommonStructure.ProductsRequestInfo request = new CommonStructure.ProductsRequestInfo();
                request.startIndex = 1;
                request.endIndex = ROW_SIZE;
                request.sortType = "03";
                request.categoryId = genre.id;
                request.categoryType = genre.type;
                Bundle data = new Bundle();
                data.putParcelable("productsRequest_info", request);
                rowRequestIds.add(contentProviderClient.sendRequest(304, data));
            }
        }

        /**
         * Fills the row of a genre; once every row is in, the first title of each row becomes a
         * promotion.
         */
        void showRow(int index, CommonStructure.QueryInfo contents) {
            // index comes from rowRequestIds.indexOf in the receiver, so it points at the genre
            // whose request this answer belongs to.
            CommonStructure.CategoryList genre = genres.items.get(index);
            StoreBannerView banner = banners.get(index);
            rowData.set(index, contents);
            // A failed or empty answer hides its row but is still stored in rowData. It then
            // counts as answered, and the promotion step is not held up by it.
            if (contents.resultCode != 0 || contents.items.isEmpty()) {
                banner.setVisibility(View.GONE);
            } else {
                CommonStructure.RatingInfo row = new CommonStructure.RatingInfo();
                row.categoryId = genre.id;
                row.categoryTitle = genre.name;
                row.categoryType = genre.type;
                row.contents = contents.items;
                banner.setBannerViewData(VideoEntryActivity.this, row, StoreBannerView.PRODUCT_ALL_LIST, storeType);
            }
            // The promotion step waits until every row has answered. For example, with three
            // genres and answers for rows 0 and 2, rowData is [q, null, q] and the method returns
            // here. The answer for row 1 fills the last slot and lets it go on.
            if (rowData.contains(null)) {
                return;
            }
            CommonStructure.QueryInfo promotions = new CommonStructure.QueryInfo();
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for (CommonStructure.QueryInfo data : rowData) {
                // Only rows with titles give a promotion, in genre order. A title that already
                // leads an earlier row is skipped: if rows 0 and 1 both start with id 42, only row
                // 0's copy is added. When every row failed, the promotion list is empty.
                if (data.resultCode == 0 && !data.items.isEmpty() && !ids.contains(data.items.get(0).id)) {
                    ids.add(data.items.get(0).id);
                    promotions.items.add(data.items.get(0));
                }
            }
            promotionArea.setPromotionData(VideoEntryActivity.this, promotions, 0);
        }

        /**
         * The id of a freshly cached image goes to the promotion area and to every row of this
         * page.
         */
        void updateImage(long requestId) {
            promotionArea.setPromotionImage(requestId);
            for (StoreBannerView banner : banners) {
                banner.setBannerImage(requestId);
            }
        }
    }

    /**
     * Pages come from the prebuilt pages array instead of being inflated here, so swiping away and
     * back keeps a page's rows and loaded state. getCount follows pageCount, so a single page
     * hides the TV store.
     */
    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages[position].view);
            return pages[position].view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    };

    /**
     * Handed to the error dialog in onActivityResult; any message it receives finishes the home.
     */
    private final Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            finish();
        }
    };

    private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Broadcasts are dropped before the pages exist and after onDestroy has released and
            // cleared contentProviderClient.
            if (bundle == null || contentProviderClient == null || pages == null) {
                return;
            }
            // Image updates carry only a request id, so they go to both pages, and every view is
            // offered the id.
            if ("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED".equals(intent.getAction())) {
                for (StorePage page : pages) {
                    page.updateImage(bundle.getLong("request_id"));
                }
                return;
            }
            RequestMessage message = contentProviderClient.parseMessage(bundle);
            // Each page checks whether the answer is its genre request or one of its row requests.
            // The first page that matches handles it, and the method returns. An answer no page
            // owns is ignored.
            for (StorePage page : pages) {
                boolean genres = contentProviderClient.matchesRequest(message, page.genreRequestId);
                int row = message == null ? -1 : page.rowRequestIds.indexOf(message.requestId);
                if (!genres && row < 0) {
                    continue;
                }
                // Any failed request, whether for genres or a row, resets the whole page through
                // onRequestFailed.
                if (!bundle.getBoolean("response_msg")) {
                    onRequestFailed(page, bundle.getInt("error_code"), bundle.getString("error_msg"));
                } else if (genres) {
                    CommonStructure.ListInfo list = (CommonStructure.ListInfo) ResponseParser.parse(message.requestId);
                    // An answer that cannot be parsed gets the generic unstable-network text. A
                    // result code other than 0 gets the text CommonUtils maps from the code or the
                    // server message.
                    if (list == null || list.resultCode != 0) {
                        DialogHelper.showErrorDialog(VideoEntryActivity.this, getText(R.string.alert_attention),
                                list == null ? getString(R.string.network_or_server_unstable)
                                        : CommonUtils.getErrorMessage(context, list.resultMessage, list.resultCode), null);
                    } else {
                        page.showGenres(list);
                    }
                } else {
                    CommonStructure.QueryInfo contents = (CommonStructure.QueryInfo) ResponseParser.parse(message.requestId);
                    // An answer that cannot be parsed becomes result code 9001. showRow then hides
                    // the row and still counts it as answered.
                    if (contents == null) {
                        contents = new CommonStructure.QueryInfo();
                        contents.resultCode = 9001;
                    }
                    page.showRow(row, contents);
                }
                return;
            }
        }
    };

    /**
     * VideoSupport's refresh: main_refresh 1 after tv_show_yn changed, 2 when the store turned
     * out not to serve the user's country.
     */
    private final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Value 2 sets serverState to 1, and showStoreState then covers the pages with state
            // 3. Any other value re-reads tv_show_yn.
            if (intent.getIntExtra("main_refresh", 0) == 2) {
                serverState = 1;
                showStoreState();
            } else {
                // The current page is clamped to the new count. For example, when the user is on
                // the TV page (1) and tv_show_yn becomes something other than "Y", pageCount drops
                // to 1 and selectPage(min(1, 0)) moves to the movies page.
                pageCount = "Y".equals(CommonUtils.getPreference(VideoEntryActivity.this, "tv_show_yn")) ? 2 : 1;
                pagerAdapter.notifyDataSetChanged();
                swipeQueue.setMaxNum(pageCount);
                selectPage(Math.min(currentPage, pageCount - 1));
            }
        }
    };

    public static VideoEntryActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before any view work, so getInstance already returns this home while onCreate goes
        // on.
        instance = this;
        setContentView(R.layout.video_entry);

        actionBar = (CustomActionBar) findViewById(R.id.cv_action_bar);
        actionBar.setTitle(getString(R.string.app_name));
        actionBar.setHomeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabBar = findViewById(R.id.ll_store_tabs);
        swipeQueue = (SwipeQueue) findViewById(R.id.sq_store_tabs);
        storeStateView = (StoreStateView) findViewById(R.id.cv_store_state);
        storeStateView.setOnTryAgainClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryStore();
            }
        });

        // Both pages are built here, after tabBar is found, because their layout listeners pair
        // the promotion area with tabBar.
        pages = new StorePage[] { new StorePage(1), new StorePage(2) };
        pageCount = "Y".equals(CommonUtils.getPreference(this, "tv_show_yn")) ? 2 : 1;
        swipeQueue.setMaxNum(pageCount);
        viewPager = (CustomViewPager) findViewById(R.id.vp_store_pages);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                swipeQueue.setPositionOffset(position, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        findViewById(R.id.tv_tab_movies).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        findViewById(R.id.tv_tab_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The TV tab goes to the last page, so with only one page shown it opens the
                // movies page.
                viewPager.setCurrentItem(pageCount - 1);
            }
        });

        IntentFilter filter = new IntentFilter("com.samsung.everglades.video.contentProvider.RESPONSE");
        filter.addAction("com.samsung.everglades.video.contentProvider.RESPONSE_IMAGE_UPDATED");
        IntentFilter refreshFilter = new IntentFilter("com.samsung.everglades.video.ACTION_MAIN_SCREEN_REFRESH");
        CommonUtils.registerOwnReceiver(this, responseReceiver, filter);
        CommonUtils.registerOwnReceiver(this, refreshReceiver, refreshFilter);

        // Runs before the state checks. When the page it picks loads, load returns at once,
        // because storeReady is still false until the store data arrives.
        openLaunchPage(getIntent());
        // With serverState 3 the home closes at once. Otherwise, when the state view is hidden and
        // serverState is still 0, handleServerError takes over.
        if (serverState == 3) {
            finish();
        } else if (showStoreState() && serverState == 0) {
            handleServerError();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new launch extras. The page is then picked
        // again, or the user's videos are opened.
        setIntent(intent);
        openLaunchPage(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers were registered in onCreate and are always unregistered here. Each page's
        // promotion area is finished and its rows are dropped.
        unregisterReceiver(responseReceiver);
        unregisterReceiver(refreshReceiver);
        for (StorePage page : pages) {
            page.promotionArea.finish();
            page.reset();
        }
        if (instance == this) {
            instance = null;
        }
        // While pendingCount is above zero, the client, the services, the helper and the parser
        // cache are left in place. They are released only at zero.
        if (pendingCount > 0) {
            return;
        }
        // The last store screen is gone: stop the shared services.
        if (contentProviderClient != null) {
            contentProviderClient.release();
            contentProviderClient = null;
            stopService(new Intent(this, ContentProviderService.class));
        }
        // The download service is stopped only when no download is active, so running downloads
        // keep it alive.
        if (downloadManager != null && !downloadManager.hasActiveDownloads()) {
            downloadManager.release();
            stopService(new Intent(this, DownloadService.class));
        }
        ContentProviderHelper.shutdown();
        ResponseParser.clear();
        releaseResources();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 7 is the hub's country-code answer. A null data skips the parsing, but still
        // reaches the store-info check and the error dialog.
        if (requestCode == 7) {
            if (data != null) {
                if (LaunchHelper.isEnabled()) {
                    LaunchHelper.applyIndexer(this, data.getIntExtra("intent_result_indexer", -1));
                }
                parseStoreResult("COUNTRYCODE_REQUEST", data);
            }
            // No store info means the error dialog is shown, with the no-network text when the hub
            // reported offline mode. Its finishHandler then ends the home.
            if (getStoreInfo() == null) {
                DialogHelper.showErrorDialog(this, getText(R.string.alert_attention),
                        getString(data != null && data.getBooleanExtra("intent_result_offlinemode", false)
                                ? R.string.no_network_connection : R.string.not_enough_main_info), finishHandler);
                return;
            }
            serverState = 4;
        } else if (requestCode == 4) {
            // Reloads the current page after request 4. load sends only if the store data is ready
            // and the page has no genre request yet.
            pages[currentPage].load();
        }
    }

    /**
     * The store data is loaded (state 1: the sign-in runs first and its result loads the page).
     */
    @Override
    public void onStoreDataReceived(int state) {
        // storeReady is set even when the load is skipped, so a later selectPage or retry can
        // still send the request.
        storeReady = true;
        // State 1 and any network state other than 0 leave the load to a later selectPage, retry
        // or request 4 result.
        if (state != 1 && networkState == 0) {
            pages[currentPage].load();
        }
    }

    /**
     * Covers the pages with the state view when there is no network (state 1) or the store does
     * not serve the country (state 3); true when the store can be shown.
     */
    private boolean showStoreState() {
        // Network states 1 and 2 show the no-network state (1). serverState 1, network state 3 or
        // a locked store shows state 3. Only when none of these holds is the view hidden and true
        // returned.
        if (networkState == 1 || networkState == 2) {
            storeStateView.setState(1);
        } else if (serverState == 1 || networkState == 3 || CommonUtils.isStoreLocked()) {
            storeStateView.setState(3);
        } else {
            storeStateView.setVisibility(View.GONE);
            return true;
        }
        storeStateView.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Retry of the state view: with the network back, the store starts where it stopped.
     */
    private void retryStore() {
        // With no network nothing changes. Otherwise networkState is reset to 0, but a country
        // refusal (state 3) can still keep the pages covered.
        if (!CommonUtils.isNetworkAvailable(this)) {
            return;
        }
        networkState = 0;
        if (!showStoreState()) {
            return;
        }
        // A retry resumes at the step that failed. With appState 0 the server error handling runs
        // again. Without store data the pending store request is sent again. Once the data is
        // there, only the current page is cleared and reloaded.
        if (appState == 0) {
            handleServerError();
        } else if (!storeReady) {
            retryRequest();
        } else {
            pages[currentPage].reset();
            pages[currentPage].load();
        }
    }

    private void onRequestFailed(StorePage page, int errorCode, String errorMessage) {
        // The page is reset first, so a later load, for example from retryStore, can send its
        // genre request again.
        page.reset();
        if (errorCode == 1) {
            networkState = 1;
            showStoreState();
        } else if (errorCode == 20) {
            // Code 20 is stored as the last error, which makes CommonUtils.isStoreLocked true, so
            // showStoreState then shows state 3.
            CommonUtils.setLastError(this, 20);
            showStoreState();
        } else {
            ResponseDispatcher.dispatchError(this, requestTag, errorCode, errorMessage, null);
        }
    }

    private void openLaunchPage(Intent intent) {
        // An intent without the extra gets 10, the movies page. 11 picks the last page, which is
        // TV shows only while two pages are shown. 20 opens VideoMain over the home without
        // changing the page.
        int launchPage = intent.getIntExtra("launch_page", 10);
        if (launchPage == 20) {
            Intent library = new Intent();
            library.setClass(this, VideoMain.class);
            startActivity(library);
        } else {
            selectPage(launchPage == 11 ? pageCount - 1 : 0);
        }
    }

    /**
     * This is called by the pager listener as well. The current-item check keeps setCurrentItem
     * from being repeated for a page the pager already shows. Every call also runs the page's
     * load, which sends only once.
     */
    private void selectPage(int position) {
        currentPage = position;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position);
        }
        swipeQueue.setPosition(position);
        actionBar.setType(pages[position].storeType);
        pages[position].load();
    }

    /**
     * Opens a title: a TV show its seasons, anything else its details.
     */
    private void openProduct(int productId, String productType, String title) {
        Intent intent = new Intent();
        // Product type "03" opens the season list as list type 3. Every other type opens the
        // details screen. Both get store_type 0.
        if ("03".equals(productType)) {
            intent.setClass(this, TvSeasonList.class);
            intent.putExtra("list_type", 3);
            intent.putExtra("parent_product_title", title);
        } else {
            intent.setClass(this, Details.class);
            intent.putExtra("product_type", productType);
        }
        intent.putExtra("store_type", 0);
        intent.putExtra("product_id", productId);
        startActivity(intent);
    }
}
