/*
 * Shows a poster for the last played video and launches it when clicked. The item's path is read
 * from preferences under "lastPlayedItem", which the broadcast receiver also writes. refreshPoster
 * picks one of three stub layouts: a local poster (which also covers cloud items), a remote
 * poster, or an empty view. It then calls loadPoster, which sets the progress bar and gets a
 * bitmap from the image cache or from a BitmapWorkerTask. The task stores the bitmap in a shared
 * field and signals the main-thread handler. Media broadcasts, content-provider changes and
 * onResume all lead back to refreshPoster.
 */
package com.samsung.everglades.video.myvideo.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.PlatformCompat;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.HubUtil;
import com.samsung.everglades.video.myvideo.common.ImageCache;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.list.PosterPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Receivers and the content observer are paired with lifecycle callbacks. The filename receiver
 * lives from onCreate to onDestroy; the media receiver and observer live from onResume to onPause.
 */
public class PosterFragment extends Fragment {
    private DB db;
    private CloudUtil cloudUtil;

    private ImageView posterImage;
    private ProgressBar progressBar;
    private LinearLayout emptyLayout;

    private FrameLayout awayPosterFrame;
    private FrameLayout localPosterFrame;
    private FrameLayout mainFrame;

    /**
     * Written by BitmapWorkerTask on its background thread and read by the handler when message 10
     * arrives; only the most recent load's bitmap is kept.
     */
    private Bitmap posterBitmap;


    /**
     * Any storage mount, unmount, removal or scan-finished event re-evaluates the poster, because
     * the last played file may have appeared or vanished.
     */
    private final BroadcastReceiver mediaStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshPoster();
        }
    };

    /**
     * Records the path of a file reported as played under the same key that getLastPlayedItem
     * reads, so the next refresh shows that item. Null or empty paths are ignored so a previous
     * valid entry is not overwritten.
     */
    private final BroadcastReceiver lastFileReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.samsung.everglades.video.myvideo.LAST_FILE_NAME")) {
                String fileName = intent.getStringExtra("filepath");
                if (fileName != null && !fileName.isEmpty()) {
                    Pref.get(getActivity()).saveState("lastPlayedItem", fileName);
                }
            }
        }
    };

    /**
     * Shared by the main frame and both inflated poster frames, so a click anywhere on the poster
     * behaves the same.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onPosterClicked();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Utils.log("PosterFragment - onCreateView() enter");
        View view = inflater.inflate(R.layout.poster_view,container, false);
        mainFrame = (FrameLayout) view.findViewById(R.id.poster_main_framelayout);
        progressBar = (ProgressBar) view.findViewById(R.id.poster_progress_bar);
        Utils.log("PosterFragment - onCreateView() end");
        return view;
    }

    /**
     * mainFrame must already exist from onCreateView before bindListeners runs, and db and
     * cloudUtil are set here before onResume calls refreshPoster, which depends on both.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Utils.log("PosterFragment - onActivityCreated() enter");
        bindListeners();
        db = DB.getInstance(getActivity());
        cloudUtil = CloudUtil.get(getActivity());
        Utils.log("PosterFragment - onActivityCreated() end");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.log("PosterFragment - onCreate() enter");
        registerFileNameReceiver();
        Utils.log("PosterFragment - onCreate() end");
    }

    /**
     * The observer is registered before the first refresh so content changes during the refresh
     * still schedule another one.
     */
    @Override
    public void onResume() {
        super.onResume();
        Utils.log("PosterFragment - onResume() enter");
        registerObserver();
        refreshPoster();
        registerMediaReceiver();
        Utils.log("PosterFragment - onResume() end");
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterObserver();
        if (mediaStateReceiver != null) {
            getActivity().unregisterReceiver(mediaStateReceiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (lastFileReceiver != null) {
            getActivity().unregisterReceiver(lastFileReceiver);
        }
    }

    /**
     * Shows the focus overlay that sits inside the focused view and brings it to the front so it
     * draws above the poster image; it is hidden again on focus loss.
     */
    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            View focusConv = view.findViewById(R.id.poster_focused);
            if (focusConv != null) {
                if (hasFocus) {
                    focusConv.bringToFront();
                    focusConv.setVisibility(View.VISIBLE);
                } else {
                    focusConv.setVisibility(View.INVISIBLE);
                }
            }
        }
    };
    /**
     * A ViewStub can only be inflated once and is removed from the hierarchy afterwards, so the
     * inflated frame is cached and the stub lookup only runs on first use. PosterPlayer is
     * initialised here because it needs the inflated local layout.
     */
    private FrameLayout inflateLocalPoster() {
        if (localPosterFrame == null) {
            localPosterFrame = (FrameLayout) ((ViewStub)getView().findViewById(R.id.stub_poster_local)).inflate();
            localPosterFrame.setOnClickListener(clickListener);
            localPosterFrame.setOnHoverListener(PosterPlayer.getInstance().getHoverListener());
            PosterPlayer.getInstance().init(getActivity(), getView());
        }
        return localPosterFrame;
    }

    /**
     * Same lazy single inflation as the local poster, but without the hover player.
     */
    private FrameLayout inflateAwayPoster() {
        if (awayPosterFrame == null) {
            awayPosterFrame = (FrameLayout) ((ViewStub)getView().findViewById(R.id.stub_poster_away)).inflate();
            awayPosterFrame.setOnClickListener(clickListener);
        }
        return awayPosterFrame;
    }

    /**
     * Inflated at most once; later calls return the cached layout.
     */
    private LinearLayout inflateEmptyView() {
        if (emptyLayout == null)
            emptyLayout = (LinearLayout) ((ViewStub)getView().findViewById(R.id.stub_poster_empty)).inflate();
        return emptyLayout;
    }

    /**
     * The "file" data scheme is required because these storage broadcasts carry a file URI;
     * without it the filter would not match them.
     */
    private void registerMediaReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        filter.addDataScheme("file");
        getActivity().registerReceiver(mediaStateReceiver, filter);
    }
    public void registerFileNameReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.everglades.video.myvideo.LAST_FILE_NAME");
        getActivity().registerReceiver(lastFileReceiver, filter);
    }
    private void bindListeners() {
        mainFrame.setOnFocusChangeListener(focusListener);
        mainFrame.setOnClickListener(clickListener);
    }
    /**
     * Both paths use the stored item path. Local and cloud items run command 1, other items run
     * command 2. Nothing happens when hasPlayableItem is false.
     */
    private void onPosterClicked() {
            if (hasPlayableItem()) {
                Args args = new Args();
                args.setContext(getActivity()).setPath(getLastPlayedItem());
                if (isLocalItem()) {
                    Executor.execute(1, args);
                } else {
                    Executor.execute(2, args);
                }
            }
    }
    /**
     * Only one of the three layouts is left visible. posterImage is looked up again on each
     * refresh because the local and remote layouts use different image ids.
     */
    private void refreshPoster() {
            if (!hasPlayableItem()) {
                showEmptyState();
            } else {
                if (isLocalItem()){
                    inflateLocalPoster().setVisibility(View.VISIBLE);
                    if (awayPosterFrame != null) {
                        awayPosterFrame.setVisibility(View.INVISIBLE);
                    }
                    posterImage = (ImageView) getView().findViewById(R.id.poster_image);
                }
                else {
                    inflateAwayPoster().setVisibility(View.VISIBLE);
                    if (localPosterFrame != null) {
                        localPosterFrame.setVisibility(View.INVISIBLE);
                    }
                    posterImage = (ImageView) getView().findViewById(R.id.poster_image_away);
                }
                if (emptyLayout != null) {
                    emptyLayout.setVisibility(View.INVISIBLE);
                }
                loadPoster();
            }
    }

    /**
     * The progress bar and PosterPlayer always get the item path itself. For a remote item,
     * though, the image source is swapped for the stored thumbnail URL. If no thumbnail URL is
     * stored, the old image stays. A cache hit is shown directly, skipping the background task.
     */
    private void loadPoster() {
        String posterSrc = getLastPlayedItem();
        updateProgress(posterSrc);
        PosterPlayer.getInstance().setPath(posterSrc);
        if (!isLocalItem()) {
            posterSrc = Pref.get(getActivity()).loadString("lastPlayedHubThumbPath");
            if (posterSrc == null) {
                return;
            }
            if (ImageCache.getBitmap(posterSrc) != null) {
                showPosterBitmap(ImageCache.getBitmap(posterSrc));
                return;
            }
        }
        new BitmapWorkerTask().execute(posterSrc);
    }
    /**
     * Shows how much of the video was watched as a percentage. For example, a duration of 120000
     * and a resume position of 30000 give 0.25, so the progress is 25. If either value cannot be
     * read, it stays -1, the bar is hidden and the progress is reset to 0.
     */
    private void updateProgress(String filePath) {
        if (progressBar != null) {
            //check for duration of media
            MediaMetadataRetriever metaRetr = new MediaMetadataRetriever();
            long duration = -1L;
            try {
                metaRetr.setDataSource(filePath);
                duration = Long.parseLong(metaRetr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            } catch (Exception e) {
            }
            finally {
                try {
                    metaRetr.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            //check for current progress
            long progressDuration = -1L;
            try {
                progressDuration = db.getResumePosition(db.getUriByPath(filePath));
            } catch (Exception e) {
            }

            //set video progress
            int newProgress = 0;
            if (duration != -1L && progressDuration != -1L) {
                float videoProgress = progressDuration / (float)duration;
                newProgress = (int) (videoProgress * 100);
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }

            progressBar.setProgress(newProgress);
        }
    }

    /**
     * Results that arrive after the fragment has paused are dropped. A null bitmap, for example
     * from a failed download or frame grab, switches to the empty view.
     */
    private void showPosterBitmap(Bitmap bitmap) {
        if (posterImage == null || !isResumed()) {
            return;
        }
        if (bitmap != null) {
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            posterImage.setImageDrawable(drawable);
        } else {
            showEmptyState();
        }
    }
    /**
     * isShown also checks ancestor visibility. The hide steps therefore run only when the empty
     * view is not actually on screen, which avoids redundant visibility changes on repeated
     * refreshes.
     */
    private void showEmptyState() {
            if (!inflateEmptyView().isShown()) {
                inflateEmptyView().setVisibility(View.VISIBLE);
                if (localPosterFrame != null) {
                    localPosterFrame.setVisibility(View.INVISIBLE);
                }
                if (awayPosterFrame != null) {
                    awayPosterFrame.setVisibility(View.INVISIBLE);
                }
                progressBar.setVisibility(View.INVISIBLE);
            }
    }
    private String getLastPlayedItem() {
        return Pref.get(getActivity()).loadString("lastPlayedItem");
    }

    /**
     * Cloud items count as playable without further checks. Local items need the file to exist on
     * disk. Any other path must resolve to a hub id, where -1 means no match. A missing preference
     * gives false.
     */
    private boolean hasPlayableItem() {
        String lastItem = getLastPlayedItem();
        boolean result = false;
        if (lastItem != null) {
            if (cloudUtil.isCloudTypeContent(lastItem)) {
                return true;
            }
            if (db.isLocalContent(lastItem)) {
                result = localFileExists();
            } else {
                long hubId = HubUtil.getInstance(getActivity()).getHubIdByPath(lastItem);
                result = hubId != -1;
            }
        }
        return result;
    }

    /**
     * Cloud content is grouped with local content here, so it uses the local poster layout and
     * command 1 on click.
     */
    private boolean isLocalItem() {
        String lastItem = getLastPlayedItem();
        return lastItem != null && (db.isLocalContent(lastItem) || cloudUtil.isCloudTypeContent(lastItem));
    }

    private boolean localFileExists() {
        String itemPath = getLastPlayedItem();
        return itemPath != null ? new File(itemPath).exists() : false;
    }

    private void registerObserver() {
        getActivity().getContentResolver().registerContentObserver(DB.EXTERNAL_MEDIA_DB_URI, true, contentObserver);
    }

    private void unregisterObserver() {
        getActivity().getContentResolver().unregisterContentObserver(contentObserver);
    }

    // 10: poster bitmap is ready, 20: content changed and the poster must be refreshed
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                showPosterBitmap(posterBitmap);
            } else if (msg.what == 20) {
                refreshPoster();
            }
        }
    };

    /**
     * Runs on the handler's thread. Removing any pending refresh before posting a new one
     * collapses a burst of media database changes into a single refreshPoster call.
     */
    private ContentObserver contentObserver = new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            if (handler == null) {
                return;
            }
            if (handler.hasMessages(20)) {
                handler.removeMessages(20);
            }
            handler.sendMessage(handler.obtainMessage(20));
        }
    };

    /**
     * Each execute call starts a new task. The task picks its source the same way the UI does, by
     * checking isLocalItem again in the background: a cloud thumbnail, a frame from a local file,
     * or an HTTP download.
     */
    private class BitmapWorkerTask extends AsyncTask<String, Integer, Void> {
        private int targetWidth;
        private int targetHeight;

        protected Void doInBackground(String... params) {
            String posterPath = params[0];
            if (posterPath == null) {
                return null;
            }
            if (isLocalItem()) {
                if (cloudUtil.isCloudTypeContent(posterPath)) {
                    posterBitmap = loadCloudBitmap(posterPath);
                } else {
                    posterBitmap = extractFrame(posterPath);
                }
            } else {
                posterBitmap = downloadBitmap(posterPath);
            }
            // The bitmap is not returned through onPostExecute. Message 10 makes the handler read
            // posterBitmap on the main thread instead.
            handler.sendMessage(handler.obtainMessage(10));
            return null;
        }


        /**
         * Grabs the frame at the saved resume position, scaled to the computed target size.
         * getFrameAtTime takes microseconds, so the stored position is multiplied by 1000. Any
         * runtime failure, including bad metadata in computeVideoSize, is logged and gives null.
         * The retriever is released in every case.
         */
        private Bitmap extractFrame(final String videoPath) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoPath);
                computeVideoSize(retriever);
                PlatformCompat.setVideoSize(retriever, targetWidth, targetHeight, true, true);
                long frame = 1000 * db.getResumePosition(db.getUriByPath(videoPath));
                return retriever.getFrameAtTime(frame);
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        /**
         * Landscape, unrotated videos are capped at 500 pixels wide, and the height keeps the
         * aspect ratio. For example, 1920x1080 gives width 500 and height 1080 / 3.84 = 281, while
         * 400x300 keeps 400x300. Portrait or rotated videos get a fixed 166x500 box.
         */
        private void computeVideoSize(MediaMetadataRetriever retriever) {
            int videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            boolean isRotated = isRotated(retriever);

            int width = 166;
            int height = 500;
            if (!isRotated) {
                if (videoWidth > videoHeight) {
                    width = (videoWidth <= 500) ? videoWidth : 500;
                    height = (int)((float)videoHeight / ((float)videoWidth / (float)width));
                } else {
                    width = 166;
                    height = 500;
                }
            }

            targetWidth = width;
            targetHeight = height;
        }

        /**
         * A missing rotation tag is treated as 0. Only 90 and 270 count as rotated, since those
         * swap the displayed width and height. Any other angle is treated as unrotated.
         */
        private boolean isRotated(MediaMetadataRetriever retriever) {
            String rotation = "0";
            String rotationMetadata = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (rotationMetadata != null) {
                rotation = rotationMetadata;
            }
            switch (Integer.valueOf(rotation)) {
                case 0:
                case 180:
                    return false;
                case 90:
                case 270:
                    return true;
                default:
                    return false;
            }
        }

        private Bitmap loadCloudBitmap(String cloudPath) {
            return cloudUtil.requestThumbnail(cloudPath);
        }

        /**
         * Only a 200 response is decoded. Any other status gives null. The stream is closed and
         * the entity consumed even if decoding fails. Any exception aborts the request and leaves
         * the result null. The client is always closed.
         */
        private Bitmap downloadBitmap(String urlStr) {
            Bitmap bitmap = null;
            AndroidHttpClient client = null;
            HttpGet getRequest = null;
            try {
                getRequest = new HttpGet(urlStr);
                client = AndroidHttpClient.newInstance("AllShare Sample 1/1");
                HttpResponse response = client.execute(getRequest);

                int statusCode = response.getStatusLine().getStatusCode();
                if (statusCode != 200) {
                    return null;
                }

                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    InputStream stream = null;
                    try {
                        stream = entity.getContent();
                        bitmap = BitmapFactory.decodeStream(stream);
                    } finally {
                        if (stream != null) {
                            stream.close();
                        }
                        entity.consumeContent();
                    }
                }
            } catch (Exception e) {
                if (getRequest != null) {
                    getRequest.abort();
                }
            } finally {
                if (client != null) {
                    client.close();
                }
            }
            return bitmap;
        }
    }

}
