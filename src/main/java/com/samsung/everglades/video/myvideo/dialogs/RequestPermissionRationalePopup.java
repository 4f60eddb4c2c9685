/*
 * Builds and shows a dialog that lists the permission groups behind a set of requested permissions
 * and offers a way to the app's permission settings. Callers chain setContext, setPermissions and
 * optionally setRequestCode, then call create() before show(). create() resolves each permission
 * to its group, fills a list from those groups, sets a message with the app name in bold, and
 * wires the buttons and listeners. Settings hands the context and request code to
 * ManageAppPermissionsCmd, while Cancel applies handleCancel's rule for the request code. Every
 * dismissal clears the dialog reference, so create() must run again before the popup can be shown
 * a second time.
 */
package com.samsung.everglades.video.myvideo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoMain;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.ManageAppPermissionsCmd;
import com.samsung.everglades.video.myvideo.common.PermissionUtil;
import com.samsung.everglades.video.myvideo.common.Permissions;
import com.samsung.everglades.video.myvideo.common.Utils;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionRationalePopup {
    private static final String TAG = RequestPermissionRationalePopup.class.getSimpleName();

    /**
     * Null until create(), and set back to null by deletePopup on each dismissal, which turns
     * show() and dismiss() into no-ops.
     */
    private AlertDialog mDialog = null;

    private View mPermissionRationaleView;

    private ArrayList<String> mPermissions;
    /**
     * Group infos whose names appear in mRequestList, kept in the order getAllPermissionGroups
     * returns them; each row reads its icon and label from here by position.
     */
    private List<PermissionGroupInfo> mPermissionInfos;
    /**
     * Distinct permission group names; its size sets the adapter's row count.
     */
    private ArrayList<String> mRequestList;

    private Context mContext = null;
    /**
     * Defaults to the personal-tab code, so a caller that never sets one gets the finish-activity
     * behavior on Cancel.
     */
    private int mRequestCode = Permissions.RequestCode.PERSONAL_TAB_LOAD_PERMISSION_HANDLE;

    public RequestPermissionRationalePopup setPermissions(ArrayList<String> permissions) {
        mPermissions = permissions;
        return this;
    }

    public RequestPermissionRationalePopup setRequestCode(int requestCode) {
        mRequestCode = requestCode;
        return this;
    }

    public RequestPermissionRationalePopup setContext(Context c) {
        mContext = c;
        return this;
    }

    /**
     * Needs mContext and mPermissions set first. The three init steps must run in this order
     * because the list adapter needs mRequestList and the text step needs the inflated view.
     */
    public RequestPermissionRationalePopup create() {
        initPermissionInfo();
        initRequestPermissionRationale();
        initPopupText();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(mPermissionRationaleView);
        builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();

                Args args = new Args();
                args.setContext(mContext);
                args.setRequestCode(mRequestCode);
                new ManageAppPermissionsCmd().execute(args);
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                // Only Cancel triggers the request-code-specific exit handling; closing through
                // Settings does not.
                handleCancel();
            }
        });
        mDialog = builder.create();
        mDialog.setOnDismissListener(mOnDismissListener);
        mDialog.setOnKeyListener(mOnKeyListener);
        // Together with the key listener, this leaves the two buttons as the only way to close the
        // popup.
        mDialog.setCanceledOnTouchOutside(false);
        return this;
    }

    private void initPermissionInfo() {
        PackageManager packageManager = mContext.getPackageManager();
        if (packageManager == null) {
            Log.d(TAG, "initPermissionInfos(), packageManager is null");
        } else {
            // Fetched once up front; the later loop filters these by name instead of querying each
            // group separately.
            List<PermissionGroupInfo> groupInfo = packageManager
                    .getAllPermissionGroups(PackageManager.GET_PERMISSIONS);
            mPermissionInfos = new ArrayList<PermissionGroupInfo>();
            mRequestList = new ArrayList<String>();

            try {
                // Maps each permission to its group and skips repeats, so two permissions in one
                // group give a single row; an unknown permission throws out of the loop and leaves
                // the permissions after it unmapped.
                for (String permission : mPermissions) {
                    PermissionInfo info = packageManager.getPermissionInfo(permission,
                            PackageManager.GET_META_DATA);
                    if (!mRequestList.contains(info.group)) {
                        mRequestList.add(info.group);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.d(TAG, "PackageManager NameNotFoundException ", e);
                e.printStackTrace();
            }

            if (!mRequestList.isEmpty()) {
                for (PermissionGroupInfo info : groupInfo) {
                    if (mRequestList.contains(info.name)) {
                        mPermissionInfos.add(info);
                    }
                }
            }
        }
    }

    private void initRequestPermissionRationale() {
        mPermissionRationaleView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.request_permission_rationale_popup, null);
        final ListView listView = (ListView) mPermissionRationaleView
                .findViewById(R.id.request_permission_rationale_list);
        // The adapter takes its row count from mRequestList, while getView fills each row from
        // mPermissionInfos at the same position.
        listView.setAdapter(new RequestPermissionListAdapter(mContext,
                R.layout.request_permission_rationale_row, mRequestList));
        // Removes row dividers and keeps the list itself out of key focus.
        listView.setDivider(null);
        listView.setFocusable(false);
    }

    private void initPopupText() {
        TextView textView = (TextView) mPermissionRationaleView.findViewById(R.id.request_permission_rationale_title);
        String permissionAppName = mContext.getResources().getString(
                R.string.video_player);

        String requestPermissionText = mContext.getResources().getString(
                R.string.IDS_IDLE_POP_UNABLE_TO_OPEN_PS_TAP_SETTINGS_GO_TO_APP_INFO_PERMISSIONS_THEN_ALLOW_MSG,
                permissionAppName);

        // Bolds only the first occurrence of the app name inside the formatted message; the span
        // covers exactly the name's length.
        SpannableStringBuilder sp = new SpannableStringBuilder(requestPermissionText);
        sp.setSpan(
                new StyleSpan(Typeface.BOLD),
                requestPermissionText.indexOf(permissionAppName),
                requestPermissionText.indexOf(permissionAppName) + permissionAppName.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(sp);
    }

    public void show() {
        if (mDialog != null) {
            mDialog.show();
        }
    }

    /**
     * Also called from the dismiss listener, so after any dismissal this object holds no dialog.
     */
    public void deletePopup() {
        dismiss();
        mDialog = null;
    }

    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * The personal-tab code finishes the activity. The devices-tab code switches VideoMain to tab
     * 0 when the personal group is already granted and finishes otherwise. Any other code does
     * nothing.
     */
    public void handleCancel() {
        switch (mRequestCode) {
            case Permissions.RequestCode.PERSONAL_TAB_LOAD_PERMISSION_HANDLE:
                if (mContext instanceof Activity) {
                    ((Activity) mContext).finish();
                }
                break;
            case Permissions.RequestCode.DEVICES_TAB_LOAD_PERMISSION_HANDLE:
                if (PermissionUtil.hasSelfPermission(mContext, Permissions.Group.PERSONAL_PERMISSION_GROUP)) {
                    if (mContext instanceof VideoMain) {
                        ((VideoMain) mContext).setCurrentTab(0);
                    }
                } else {
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).finish();
                    }

                }
                break;
            default:
                break;
        }
    }

    private class RequestPermissionListAdapter extends ArrayAdapter<String> {
        private Context mContext;

        public RequestPermissionListAdapter(Context mContext, int resource,
                ArrayList<String> permissions) {
            super(mContext, resource, permissions);
            this.mContext = mContext;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Padding is set only when a row is freshly inflated; recycled rows keep the padding
            // from their first inflation.
            if (view == null) {
                LayoutInflater inflate = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                int bottomPadding = getContext()
                        .getResources()
                        .getDimensionPixelSize(
                                R.dimen.request_permission_rationale_popup_listview_row_text_bottom_padding);

                view = inflate.inflate(R.layout.request_permission_rationale_row, null);

                view.setPadding(0, 0, 0, bottomPadding);
            }

            if (getCount() == 0) {
                Utils.log(true, "requestPermissionAdapter : getView() - getCount() is 0");
            } else if (position >= getCount() || position >= mPermissionInfos.size() || position < 0) {
                Utils.log(true, "requestPermissionAdapter : getView() - position() is wrong");
            } else {
                PermissionGroupInfo groupInfo = mPermissionInfos.get(position);
                ImageView icon = (ImageView) view.findViewById(R.id.request_permission_rationale_image);
                TextView textView = (TextView) view.findViewById(R.id.request_permission_rationale_text);

                icon.setImageDrawable(loadItemInfoIcon(groupInfo));
                textView.setText(groupInfo.loadLabel(getContext().getPackageManager()));
            }
            return view;
        }

    }

    /**
     * A positive icon field means the group declares its own icon resource, which is loaded from
     * the declaring package; otherwise a bundled fallback drawable is used. A null item yields
     * null.
     */
    private Drawable loadItemInfoIcon(PackageItemInfo itemInfo) {
        Drawable drawable = null;
        if (itemInfo == null) {
            Log.d(TAG, "loadItemInfoIcon(), PackageItemInfo is null");
        } else {
            if (itemInfo.icon > 0) {
                drawable = loadDrawable(mContext.getPackageManager(), itemInfo.packageName, itemInfo.icon);
            } else {
                drawable = mContext.getDrawable(R.drawable.ic_widi_input_device);
            }
        }

        return drawable;
    }

    /**
     * Resolves the resource in the named package's own resources rather than this app's, returning
     * null when no PackageManager is given or the package or resource is missing.
     */
    private Drawable loadDrawable(PackageManager pakagemanager, String pkg, int resId) {
        Drawable drawable = null;
        if (pakagemanager != null) {
            try {
                drawable = pakagemanager.getResourcesForApplication(pkg).getDrawable(resId, null);
            } catch (Resources.NotFoundException | PackageManager.NameNotFoundException e) {
                Log.d(TAG, "Couldn't get resource", e);
            }
        }
        return drawable;
    }

    // OnDismissListener
    private final transient DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Clears mDialog after each dismissal, whichever button or call caused it.
            deletePopup();
        }
    };

    private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Consumes every key except the DPAD moves, center, space and enter, so Back and other
            // keys never close the dialog, while button navigation still works.
            boolean isHandled = true;

            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_LEFT:
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                case KeyEvent.KEYCODE_DPAD_UP:
                case KeyEvent.KEYCODE_DPAD_DOWN:
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_SPACE:
                case KeyEvent.KEYCODE_ENTER:
                    isHandled = false;
                    break;
                default:
                    break;
            }
            return isHandled;
        }
    };
}
