/*
 * Toggles one list row in multi-select mode. The current checkbox state decides whether the row's
 * uri is removed from or added to the shared MultiSelector, and the checkbox is then set to match.
 * An accessibility click event follows, so the change is announced.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.CheckBox;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

public class SingleSelectCmd implements ICommand {

    @Override
    public void execute(Args args) {
        Activity ctx = args.getActivity();
        Cursor cursor = args.getCursor();
        ListType listType = args.getListType();
        View layout = args.getView();

        CheckBox checkBox = (CheckBox) layout
                .findViewById(R.id.listcheckbox);
        Uri uri = DB.getUri(ctx, cursor, listType);

        // A layout without the checkbox is ignored entirely, and no event is sent for it.
        if (checkBox != null) {
            if (checkBox.isChecked())
                deselectItem(ctx, checkBox, uri);
            else
                selectItem(ctx, listType, checkBox, uri);
            checkBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
        }
    }

    private void deselectItem(Context ctx, CheckBox checkBox, Uri uri) {
        // Unticking always succeeds; the selector removal's outcome does not affect the checkbox.
        checkBox.setChecked(false);
        MultiSelector.getInstance(ctx).remove(uri, DB.getInstance(ctx).getFilePath(uri));
    }

    private void selectItem(Context ctx, ListType listType, CheckBox checkBox,
                            Uri uri) {
        boolean result = false;

        // Share-via lists use the limited add. In both branches the box is ticked only when the
        // selector accepts the uri, so a rejected add leaves it unchecked.
        if (listType.isShareViaAttr()) {
            result = MultiSelector.getInstance(ctx).putBeforCheckCapacity(
                    uri, DB.getInstance(ctx).getFilePath(uri));
        } else {
            result = MultiSelector.getInstance(ctx).put(uri, DB.getInstance(ctx).getFilePath(uri));
        }

        if (result) {
            checkBox.setChecked(true);
        }
    }
}
