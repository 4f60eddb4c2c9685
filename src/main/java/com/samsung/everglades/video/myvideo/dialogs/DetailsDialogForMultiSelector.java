/*
 * Shows a details dialog summarizing the current multi-selection: how many videos or folders are
 * selected and their total size. The constructor registers a listener with MultiSelector that may
 * deliver the total size later; until then mTotalSize is 0 and the dialog shows that. Each update
 * overwrites the size row and refreshes the adapter, so an open dialog follows the size as it
 * arrives. Dismissal unregisters the listener and clears the context, list type and totals.
 */
package com.samsung.everglades.video.myvideo.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemProperties;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

import java.util.ArrayList;
import java.util.HashMap;

public class DetailsDialogForMultiSelector {
    private Context mContext;
    private ListType mListType;
    private int mSelectedItemCount;
    /**
     * Last total reported by MultiSelector; it starts at 0, so a dialog shown before any update
     * displays a zero size.
     */
    private long mTotalSize = 0;
    /**
     * Fixed row positions: row 0 holds the count and row 1 the size. onUpdate and the adapter's
     * position-0 rule both depend on this order.
     */
    private final int INDEX_TOTAL_ITEMS = 0;
    private final int INDEX_TOTAL_SIZE = 1;
    private ArrayList<HashMap<String, String>> mInfoList;
    private DetailAdapter mAdapter;

    public DetailsDialogForMultiSelector(Context context, ListType listType) {
        super();
        mContext = context;
        mListType = listType;
        // Registered before showDialog, so a size reported in the meantime is already stored in
        // mTotalSize when the list is built.
        MultiSelector.setOnUpdateTotalSizeListener(mUpdateTotalSizeListener);
    }

    public void showDialog() {
        // The list must exist before the adapter is built; mAdapter is kept so onUpdate can
        // refresh the visible rows.
        createInfoList();
        mAdapter = new DetailAdapter(mContext, mInfoList, R.layout.details_row, new String[]{
                "MENU_TITLE", "MENU_VALUE"}, new int[]{
                R.id.Details_ID, R.id.Details_Value});
        final int paddingLeftRight = mContext.getResources().getDimensionPixelSize(R.dimen.details_listview_leftright_padding);
        final int paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.details_listview_top_padding);
        final int paddingBottom = mContext.getResources().getDimensionPixelSize(R.dimen.details_listview_bottom_padding);

        ListView listView = new ListView(mContext);
        listView.setAdapter(mAdapter);
        listView.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext)
                .setTitle(R.string.menu_details)
                .setView(listView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        AlertDialog dialog = dialogBuilder.create();
        dialog.setOnDismissListener(mOnDismissListener);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.show();
    }

    private void createInfoList() {
        mInfoList = new ArrayList<HashMap<String, String>>();
        String totalItems = null;
        String totalSize = null;

        mSelectedItemCount = MultiSelector.getInstance(mContext).getSelectedItemCount();

        if (mListType.isFolder()) {
            // The count is substituted into a format string resource, with different texts for
            // folder lists and video lists.
            totalItems = mContext.getResources().getString(R.string.folders_selected, mSelectedItemCount);
        } else {
            totalItems = mContext.getResources().getString(R.string.videos_selected, mSelectedItemCount);
        }

        // The value is empty because the count sits in the title; the adapter hides the value view
        // for this row.
        mInfoList.add(INDEX_TOTAL_ITEMS, getDetailFieldMap(totalItems, ""));

        totalSize = Formatter.formatFileSize(mContext, mTotalSize);

        mInfoList.add(INDEX_TOTAL_SIZE,
                getDetailFieldMap(mContext.getResources().getString(R.string.total_file_size), totalSize));
    }

    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // Unregistering first stops later updates from reaching onUpdate, which would use the
            // nulled mContext.
            MultiSelector.setOnUpdateTotalSizeListener(null);
            mContext = null;
            mListType = null;
            mSelectedItemCount = 0;
            mTotalSize = 0;
        }
    };

    MultiSelector.OnUpdateTotalSizeListener mUpdateTotalSizeListener = new MultiSelector.OnUpdateTotalSizeListener() {

        @Override
        public void onUpdate(long totalsize) {
            mTotalSize = totalsize;
            // Guards against updates that arrive before showDialog has built the list; size > 1
            // ensures the size row exists before set replaces it.
            if (mInfoList != null && mInfoList.size() > 1) {
                String totalSize = Formatter.formatFileSize(mContext, mTotalSize);
                mInfoList.set(INDEX_TOTAL_SIZE,
                        getDetailFieldMap(mContext.getResources().getString(R.string.total_file_size), totalSize));
            }
            // mAdapter is null until showDialog runs, so early updates only store the total.
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    private HashMap<String, String> getDetailFieldMap(String id, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("MENU_TITLE", id);
        map.put("MENU_VALUE", value);
        return map;
    }

    private static class DetailAdapter extends SimpleAdapter {

        private Context mContext;

        public DetailAdapter(Context context, ArrayList<HashMap<String, String>> data, int resource, String[] key,
                             int[] values) {
            super(context, data, resource, key, values);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(R.layout.details_row, parent, false);
            }

            TextView menuValue = (TextView) convertView.findViewById(R.id.Details_Value);
            TextView menuID = (TextView) convertView.findViewById(R.id.Details_ID);

            menuValue.setSelected(true);
            menuID.setSelected(true);

            // Row 0 has an empty value, so its value view is hidden and the count title stands
            // alone; the VISIBLE branch restores recycled views used for later rows.
            if (position == 0) {
                menuValue.setVisibility(View.GONE);
            } else {
                menuValue.setVisibility(View.VISIBLE);
            }

            ViewGroup.LayoutParams viewParams = menuID.getLayoutParams();
            // Assumes Details_ID sits in a LinearLayout; any other parent would throw
            // ClassCastException here.
            LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) viewParams;

            // For the right-to-left language codes iw (Hebrew), ur (Urdu) and ar (Arabic), both
            // texts are right-aligned, otherwise left-aligned; the property is read again on every
            // row bind.
            if (SystemProperties.get("persist.sys.language").equals("iw") ||
                    SystemProperties.get("persist.sys.language").equals("ur") ||
                    SystemProperties.get("persist.sys.language").equals("ar")) {
                menuValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
                menuID.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
            } else {
                menuValue.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                menuID.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            }
            // The title column is forced to wrap its text, overriding whatever width the row
            // layout gave it.
            llp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            menuID.setLayoutParams(llp);

            return super.getView(position, convertView, parent);
        }
    }
}
