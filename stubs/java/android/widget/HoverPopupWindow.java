// Stand-in for android.widget.HoverPopupWindow of the Samsung framework: the popup a view shows
// while a finger or pen hovers over it. The platform here has no hover popups (views hand out
// none, see PlatformCompat.getHoverPopupWindow), so the settings below change nothing; only the
// content view is kept.
package android.widget;

import android.view.View;

public class HoverPopupWindow {
    /** The popup shows the view's content description; ThumbHoverViewer sets type 1 with the same popup settings. */
    public static final int TYPE_TOOLTIP = 1;

    public interface HoverPopupListener {
        boolean onSetContentView(View anchor, HoverPopupWindow popup);
    }

    private View mContent;

    public View getContent() {
        return mContent;
    }

    public void setContent(View content) {
        mContent = content;
    }

    public void setHoverPopupListener(HoverPopupListener listener) {
    }

    public void setHoverDetectTime(int ms) {
    }

    public void setPopupGravity(int gravity) {
    }

    public void setPopupPosOffset(int x, int y) {
    }

    public void setAnimationStyle(int style) {
    }

    public void setFHGuideLineEnabled(boolean enabled) {
    }

    public void setFHAnimationEnabled(boolean enabled) {
    }
}
