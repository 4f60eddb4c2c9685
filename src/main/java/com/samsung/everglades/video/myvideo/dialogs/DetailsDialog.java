/*
 * Builds and shows a read-only details dialog for one video or folder, identified by a content
 * Uri. showDialog first fills mInfoList with one title/value map for each available attribute,
 * choosing folder rows or file rows by the ListType. It then wraps that list in a
 * SimpleAdapter-backed ListView inside an AlertDialog. Row values come from DB queries on the Uri,
 * with CloudUtil and DRMUtil deciding cloud names, dates and forwarding. Rows whose source value
 * is missing are skipped, so the row count varies. On dismissal every field is nulled, so an
 * instance serves a single showDialog call.
 */
package com.samsung.everglades.video.myvideo.dialogs;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.DRMUtil;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Utils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class DetailsDialog {

    private Uri mUri;
    private Context mContext;
    private DB mDB;
    /**
     * Rows shown in the dialog; each map holds the keys MENU_TITLE and MENU_VALUE, which the
     * adapter binds to Details_ID and Details_Value.
     */
    private ArrayList<HashMap<String, String>> mInfoList;

    private ListType mListType;

    public DetailsDialog(Context context, Uri uri, ListType listType) {
        mContext = context;
        mUri = uri;
        mListType = listType;
        // DB comes from a shared getInstance lookup, obtained once here and reused by every setter
        // below.
        mDB = DB.getInstance(mContext);
    }

    /**
     * Order matters: the list must be filled before createDetailsDialog hands it to the adapter.
     */
    public void showDialog() {
        createDataList();
        createDetailsDialog();
    }

    /**
     * SimpleAdapter that binds the two map keys into details_row views and inflates the row itself
     * when no recycled view is passed in.
     */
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

            // Both text views are put in the selected state so that any selected-state behaviour
            // in the row layout, such as marquee scrolling, takes effect.
            menuValue.setSelected(true);
            menuID.setSelected(true);

            // super receives the now non-null convertView, reuses it and fills both TextViews from
            // this position's map.
            return super.getView(position, convertView, parent);
        }
    }

    private void createDetailsDialog() {
        DetailAdapter adapter = new DetailAdapter(mContext, mInfoList, R.layout.details_row, new String[] {
                "MENU_TITLE", "MENU_VALUE"}, new int[] {
                R.id.Details_ID, R.id.Details_Value});
        // Padding is read in pixels from dimension resources, so the list inset follows the device
        // density.
        final int paddingLeftRight = mContext.getResources().getDimensionPixelSize(
                R.dimen.details_listview_leftright_padding);
        final int paddingTop = mContext.getResources().getDimensionPixelSize(R.dimen.details_listview_top_padding);
        final int paddingBottom = mContext.getResources().getDimensionPixelSize(R.dimen.details_listview_bottom_padding);

        ListView listView = new ListView(mContext);
        listView.setAdapter(adapter);
        // Scrollbars are drawn over the padding area instead of narrowing the content.
        listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        listView.setPadding(paddingLeftRight, paddingTop, paddingLeftRight, paddingBottom);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        dialogBuilder.setTitle(R.string.menu_details);
        dialogBuilder.setView(listView);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = dialogBuilder.create();
        // The dismiss listener releases this object's references; it runs for the OK button and
        // for any other way the dialog closes.
        dialog.setOnDismissListener(mOnDismissListener);
        // Lets the dialog window lay out within the entire screen rather than being limited by
        // system decorations.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.show();
    }

    private void createDataList() {
        mInfoList = new ArrayList<HashMap<String, String>>();

        // Folders get up to three rows and files up to eight; the call order is the display order.
        if (mListType.isFolder()) {
            setFolderName();
            setFolderSize();
            setFolderLocation();
        } else {
            setName();
            setFormat();
            setResolution();
            setFileSize();
            setForwarding();
            setAudioChannel();
            setDateAndTime();
            setLocation();
        }
    }

    private void setName() {
        String name;
        CloudUtil cloudUtil = CloudUtil.get(mContext);
        // A missing CloudUtil is treated as local content, so the title comes from DB; cloud items
        // instead turn the stored display name into a title through CloudUtil.
        if (cloudUtil == null || !cloudUtil.isCloudTypeContent(mUri)) {
            name = mDB.getTitleName(mUri);
        } else {
            String displayName = mDB.getDisplayName(mUri);
            name = cloudUtil.getCloudTitle(displayName);
        }

        // A null name adds no row rather than an empty one.
        if (name != null) {
            mInfoList.add(getDetailFieldMap(mContext.getResources().getString(R.string.details_file_name), name));
        }
    }

    private void setFolderName() {
        String name;
        CloudUtil cloudUtil = CloudUtil.get(mContext);
        // Both branches read the folder name from DB; for cloud folders it is then passed through
        // getCloudTitle.
        if (cloudUtil == null || !cloudUtil.isCloudTypeContent(mUri)) {
            name = mDB.getFolderName(mUri);
        } else {
            String displayName = mDB.getFolderName(mUri);
            name = cloudUtil.getCloudTitle(displayName);
        }

        if (name != null) {
            mInfoList.add(getDetailFieldMap(mContext.getResources().getString(R.string.details_folder_name), name));
        }
    }

    private void setFormat() {
        String format;
        format = mDB.getMimeType(mUri);
        if (null != format) {
            mInfoList.add(getDetailFieldMap(mContext.getResources().getString(R.string.details_format), format));
        }
    }

    private void setResolution() {
        String resolution;
        int VideoWidth;
        int VideoHeight;
        resolution = mDB.getResolution(mUri);
        // Expects WIDTHxHEIGHT: "1920x1080" splits into 1920 and 1080 and is rebuilt with the
        // default locale's digits. A blank value adds no row, while a value without an x or with
        // non-numeric parts throws.
        if (null != resolution && !"".equals(resolution.trim())) {
            VideoWidth = Integer.valueOf(resolution.split("x")[0]);
            VideoHeight = Integer.valueOf(resolution.split("x")[1]);
            resolution = String.format(Locale.getDefault(), "%d", VideoWidth) + "x"
                    + String.format(Locale.getDefault(), "%d", VideoHeight);
            mInfoList.add(getDetailFieldMap(mContext.getResources().getString(R.string.details_resolution),
                    resolution));
        }
    }

    private void setFileSize() {
        long fileSize_temp;

        fileSize_temp = mDB.getSize(mUri);

        // -1 from DB means no size is known, so no row is added; any other value, including 0, is
        // turned by Formatter into a unit string such as KB or MB.
        if (fileSize_temp != -1) {
            String fileSize = Formatter.formatFileSize(mContext, fileSize_temp);
            mInfoList.add(getDetailFieldMap(mContext.getResources().getString(R.string.details_file_size), fileSize));
        }
    }

    private void setFolderSize() {
        long fileSize_temp;

        // The folder size is whatever DB totals for the folder, with the same -1 rule as for
        // files.
        fileSize_temp = mDB.getCurrentFolderSizeOnExternalDB(mUri);

        if (fileSize_temp != -1) {
            String fileSize = Formatter.formatFileSize(mContext, fileSize_temp);
            mInfoList.add(getDetailFieldMap(mContext.getResources().getString(R.string.details_folder_size), fileSize));
        }
    }

    private void setForwarding() {
        String filePath = mDB.getFilePath(mUri);
        int res_string_id;
        if (null == filePath || !isSupportForwarding(filePath)) {
            // no forwarding info is shown in this case
            return;
        }

        // DRM-protected files are shown as impossible to forward, all others as possible.
        if (isDrmContent(filePath)) {
            res_string_id = R.string.impossible;
        } else {
            res_string_id = R.string.possible;
        }

        mInfoList.add(getDetailFieldMap(mContext.getResources().getString(R.string.details_forwarding), mContext.getResources()
                .getString(res_string_id)));
    }

    private boolean isSupportForwarding(String filePath) {
        boolean ret = true;

        CloudUtil cloudUtil = CloudUtil.get(mContext);
        // SLink lists, nearby lists and cloud paths count as not supporting forwarding, so
        // setForwarding adds no row for them.
        if (mListType.isSLinkFileList() ||
                mListType.isNearbyFileList() || (cloudUtil != null && cloudUtil.isCloudTypeContent(filePath))) {
            ret = false;
        }

        return ret;
    }

    private boolean isDrmContent(String filePath) {
        boolean delRet = false;

        DRMUtil drmUtil = DRMUtil.getInstance(mContext);
        // Without a DRMUtil instance the file counts as not DRM.
        if (drmUtil != null && drmUtil.isDrmFile(filePath)) {
            delRet = true;
        }

        return delRet;
    }

    private void setAudioChannel() {
        String audioChannelCount;

        // Utils derives the channel text from the file path; a null result hides the row.
        audioChannelCount = Utils.getAudioChannel(mDB.getFilePath(mUri), mContext);
        if (null != audioChannelCount) {
            mInfoList.add(getDetailFieldMap(mContext.getResources().getString(R.string.details_audio_channel),
                    audioChannelCount));
        }
    }

    private void setDateAndTime() {
        String dateText;

        CloudUtil cloudUtil = CloudUtil.get(mContext);

        // The date has three sources: CloudUtil for cloud items, a ready-made DB string for nearby
        // lists, and the DB date-taken value otherwise.
        if (cloudUtil != null && cloudUtil.isCloudTypeContent(mUri)) {
            dateText = cloudUtil.getStringDateTaken(mUri);
            if (dateText != null) {
                // Cloud dates are parsed as epoch milliseconds, so "0" shows the epoch day;
                // non-numeric text throws NumberFormatException.
                Date currentDate = new Date(Long.parseLong(dateText));
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
                dateText = dateFormat.format(currentDate);
            }
        } else {
            // Nearby items already carry a date string from DB, which is shown as is, without
            // reformatting.
            if (mListType.isNearbyFileList()) {
                dateText = mDB.getStringDateTaken(mUri);
            } else {
                ContentResolver cr = mContext.getContentResolver();
                Settings.System.getString(cr, Settings.System.DATE_FORMAT);
                // DB gives seconds, and multiplying by 1000L in long arithmetic gives
                // milliseconds: 1700000000 becomes 1700000000000 without int overflow.
                long currentTime = mDB.getDateTaken(mUri) * 1000L;
                Date date = new Date(currentTime);
                // The user's short date format is used, so only the date is shown, not the time.
                DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
                dateText = dateFormat.format(date);
            }
        }

        if (dateText != null) {
            mInfoList.add(getDetailFieldMap(mContext.getResources().getString(R.string.details_date), dateText));
        }
    }

    private void setLocation() {
        String location;

        // Only isTypical lists show a location row, and it shows the full file path.
        if (mListType.isTypical()) {
            location = mDB.getFilePath(mUri);
            if (location != null)
                mInfoList.add(getDetailFieldMap(mContext.getResources().getString(R.string.location), location));
        }
    }

    private void setFolderLocation() {
        String folderLocation = null;
        CloudUtil cloudUtil = CloudUtil.get(mContext);

        if (mListType.isFolder()) {
            String folderLocation_temp;
            folderLocation_temp = mDB.getFilePath(mUri);
            if (folderLocation_temp != null) {
                // Cloud folders show a provider name string instead of a path; the three providers
                // are checked in this order and a missing CloudUtil falls through to the path.
                if (cloudUtil != null && cloudUtil.isDropboxContent(mUri)) {
                    folderLocation = mContext.getResources().getString(R.string.dropbox);
                } else if (cloudUtil != null && cloudUtil.isSKTCloudContent(mUri)) {
                    folderLocation = mContext.getResources().getString(R.string.tcloud);
                } else if (cloudUtil != null && cloudUtil.isBaiduContent(mUri)) {
                    folderLocation = mContext.getResources().getString(R.string.baidu);
                } else {
                    folderLocation = mDB.getFilePath(mUri);
                    if (folderLocation != null) {
                        // Strips a leading mount prefix and then the last path segment:
                        // "/storage/emulated/0/Movies/a.mp4" becomes "/emulated/0/Movies/a.mp4"
                        // and then "/emulated/0/Movies".
                        if (folderLocation.startsWith("/storage")) {
                            folderLocation = folderLocation.substring("/storage".length());
                        } else if (folderLocation.startsWith("/mnt")) {
                            folderLocation = folderLocation.substring("/mnt".length());
                        }

                        int slashIndex = folderLocation.lastIndexOf('/');
                        if (slashIndex != -1) {
                            folderLocation = folderLocation.substring(0, slashIndex);
                        }
                    }
                }

                mInfoList.add(getDetailFieldMap(mContext.getResources().getString(R.string.location), folderLocation));
            }
        }
    }

    /**
     * These keys must match the from-array passed to the DetailAdapter, or rows render blank.
     */
    private HashMap<String, String> getDetailFieldMap(String id, String value) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("MENU_TITLE", id);
        map.put("MENU_VALUE", value);
        return map;
    }

    private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

        @Override
        public void onDismiss(DialogInterface dialog) {
            // After this runs the instance cannot be shown again, because createDataList would
            // read the nulled mListType.
            mUri = null;
            mContext = null;
            mDB = null;
            mInfoList.clear();
            mInfoList = null;
            mListType = null;
        }
    };
}
