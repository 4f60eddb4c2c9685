/*
 * An ImageView that plays one video-wall stream by asking HandleVWLib.MscEngine_render for frames
 * into its own bitmap and drawing them centred. It keeps redrawing itself through invalidate while
 * LiveThumbnail.isVideoWallOn() is true. It paces engine calls to the frame interval set by
 * setView. setView must come before setBitmapView, which picks the stream and starts playback.
 */
package com.samsung.everglades.video.myvideo.videowall;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ListView extends ImageView {

    private int res;
    private int fps, wd, ht;
    private int interval;

    public Bitmap mBitmap = null;
    public Bitmap prebitmap = null;
    private int ptX, ptY;

    /**
     * Decides whether the next onDraw asks the engine for a new frame or just redraws the current
     * bitmap.
     */
    private boolean nextFrame = true;
    private boolean setVideo = false;

    /**
     * Counts onDraw calls since setBitmapView. A value of 0 marks the first draw, which sets the
     * offsets and starts the clock.
     */
    private long count = 0;
    /**
     * Counts render attempts. No frame is drawn while this is still 0.
     */
    private long vcount = 0;

    private long pretime = 0;
    private long nowTime = 0;
    private long delayTime = 0;

    private int movieindex = -1;

    public ListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
        }
    }

    public void setView(int width, int height, int factor) {
        fps = factor;
        wd = width;
        ht = height;

        // Example: fps 25 gives 40 ms between frames, and fps 30 gives 33 by integer division.
        // Zero or negative fps falls back to 200 ms.
        interval = (fps > 0) ? 1000 / fps : 200;
    }

    /**
     * Reuses the existing bitmap unless it is missing or was recycled, for example by
     * onDetachedFromWindow. It is created from wd and ht, so setView must run first.
     */
    public void setBitmapView(int index) {
        movieindex = index;
        setVideo = true;
        nextFrame = true;
        vcount = 0;
        count = 0;
        if (mBitmap == null || mBitmap.isRecycled())
            mBitmap = Bitmap.createBitmap(wd, ht, Bitmap.Config.RGB_565);
        if (LiveThumbnail.isVideoWallOn())
            invalidate();
    }

    /**
     * Stops rendering and drawing frames, but onDraw still invalidates while the video wall is on.
     */
    public void pauseView() {
        setVideo = false;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (count == 0) {
            pretime = System.currentTimeMillis();
            // Centres the frame in the view, recomputed only on the first draw after
            // setBitmapView. Example: view width 300 and wd 200 give ptX 50.
            ptX = (getWidth() - wd) / 2;
            ptY = (getHeight() - ht) / 2;
        }
        if (setVideo == true) {
            if ((nextFrame == true) && LiveThumbnail.isVideoWallOn()) {
                if (mBitmap != null)
                    prebitmap = mBitmap;
                res = HandleVWLib.MscEngine_render(mBitmap, movieindex);
                // When the first render returns 0, the same frame is rendered a second time into
                // the same bitmap.
                if (res == 0)
                    HandleVWLib.MscEngine_render(mBitmap, movieindex);

                vcount += 1;
            }

            // Uses the delay from the previous draw: after a stall over 500 ms the clock restarts
            // instead of carrying the overshoot forward.
            if (delayTime > 500)
                pretime = System.currentTimeMillis();

            nowTime = System.currentTimeMillis();
            delayTime = (nowTime - pretime);

            if (vcount > 0) {
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    canvas.drawBitmap(mBitmap, ptX, ptY, null);
                }

                // Example: interval 40 and delay 55 request a new frame and set pretime 15 ms
                // back, so the next frame is due after 25 ms.
                if (delayTime < interval) {
                    nextFrame = false;
                } else {
                    nextFrame = true;
                    long timeover = delayTime - interval;
                    pretime = System.currentTimeMillis() - timeover;
                }
            } else {
                pretime = System.currentTimeMillis();
            }
        }

        count += 1;
        if (LiveThumbnail.isVideoWallOn())
            invalidate();
    }
}
