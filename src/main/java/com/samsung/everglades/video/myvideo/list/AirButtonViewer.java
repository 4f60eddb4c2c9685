/*
 * Attaches a Slook air button popup menu to a list item view and runs the chosen action on one
 * video or folder uri. addAirButton builds the widget once via createMenuWidgetFromView, whose
 * adapter comes from getAdapterMenuList. That method resets the lists, reads the item's DRM,
 * list-type and cloud flags, then fills mItemList and mOptionsList in step. When the user picks an
 * entry, mCallback passes its position to performAction, which maps it through mOptionsList to an
 * action ID and opens share, rename, delete or details. updateInfo retargets the viewer at a new
 * item and rebuilds the widget only when the orientation changes.
 */
package com.samsung.everglades.video.myvideo.list;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.samsung.android.sdk.look.Slook;
import com.samsung.android.sdk.look.airbutton.SlookAirButton;
import com.samsung.android.sdk.look.airbutton.SlookAirButton.ItemSelectListener;
import com.samsung.android.sdk.look.airbutton.SlookAirButtonAdapter;
import com.samsung.android.sdk.look.airbutton.SlookAirButtonAdapter.AirButtonItem;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.DRMUtil;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.dialogs.DetailsDialog;
import com.samsung.everglades.video.myvideo.dialogs.RenameDialog;

import java.util.ArrayList;

public class AirButtonViewer {
	/**
	 * Action IDs double as indexes into STRING_RESOURCES, so ID_DETAILS = 4 picks menu_details;
	 * the menu position of an action is found through mOptionsList, not these values.
	 */
	private static final int ID_SHARE_VIA = 0;
	private static final int ID_RENAME = 1;
	private static final int ID_DELETE = 2;
	private static final int ID_DETAILS = 4;
	private static final int[] STRING_RESOURCES = { R.string.menu_ShareVia, R.string.rename,
			R.string.menu_Delete, R.string.menu_download, R.string.menu_details,
			R.string.menu_more_contents, R.string.menu_more_episodes, R.string.change_quality };

	private Context mContext;
	private ListType mListType;
	private CloudUtil mCloudUtil;
	private DB mDB;
	private Uri mUri;
	private DRMUtil mDrmUtil;
	private ThumbHoverViewer mThumbHoverViewer;

	/**
	 * mItemList holds the visible menu entries and mOptionsList the action ID for each; both are
	 * appended in the same order, so index i in one matches index i in the other.
	 */
	private ArrayList<AirButtonItem> mItemList;
	private ArrayList<Integer> mOptionsList;

	private boolean mDrm = false;
	private boolean mNormal = false;
	private boolean mFolder = false;
	private boolean mSkt = false;
	private boolean mDropbox = false;
	private boolean mBaidu = false;
	private boolean mCloud = false;
	private boolean mSearch = false;

	private SlookAirButton mAirButton = null;
	private int mOrientation = 0;

	public AirButtonViewer(Context context, Uri uri, ListType listType, int orientation) {
		mContext = context;
		mListType = listType;
		mCloudUtil = CloudUtil.get(context);
		mDB = DB.getInstance(mContext);
		mUri = uri;
		mDrmUtil = DRMUtil.getInstance(mContext);
		mOrientation = orientation;
		mThumbHoverViewer = null;
	}

	/**
	 * This constructor leaves mOrientation at 0, so a later updateInfo with a nonzero orientation
	 * rebuilds the button.
	 */
	public AirButtonViewer(Context context, Uri uri, ListType listType, ThumbHoverViewer thViewer) {
		mContext = context;
		mListType = listType;
		mCloudUtil = CloudUtil.get(context);
		mUri = uri;
		mDB = DB.getInstance(mContext);
		mDrmUtil = DRMUtil.getInstance(mContext);
		mThumbHoverViewer = thViewer;
	}

	/**
	 * Menu entries are recomputed only when the orientation differs; otherwise the current widget
	 * and its menu are kept and only the stored target fields change.
	 */
	public void updateInfo(Context context, Uri uri, ListType listType, int orientation, View v) {
		mContext = context;
		mListType = listType;
		mCloudUtil = CloudUtil.get(context);
		mDB = DB.getInstance(mContext);
		mUri = uri;
		mDrmUtil = DRMUtil.getInstance(mContext);
		if (mOrientation != orientation) {
			// The field must be cleared first because addAirButton builds a widget only when
			// mAirButton is null.
			if (mAirButton != null) {
				mAirButton.dismiss();
				mAirButton = null;
			}
			addAirButton(v);
			mOrientation = orientation;
		}
	}

	public void addAirButton(View v) {
		try {
			Slook slook = new Slook();
			// The version check and the NoClassDefFoundError catch let this run where the Slook
			// library is absent; then no widget is made and mAirButton stays null.
			if (slook.getVersionCode() >= 1 && mAirButton == null) {
				mAirButton = createMenuWidgetFromView(v);
			}
		} catch (NoClassDefFoundError e) {
			Utils.log("slook." + "Viewer - NoClassDefFoundError");
		} catch (Exception e) {
			Utils.log("slook." + "Viewer - exception");
		}
	}

	public SlookAirButton createMenuWidgetFromView(View v) {
		SlookAirButton airButtonWidget = new SlookAirButton(v, getAdapterMenuList(), 1);
		airButtonWidget.setItemSelectListener(mCallback);
		airButtonWidget.setGravity(5);
		airButtonWidget.setDirection(-1);
		airButtonWidget.setPosition(0, 0);
		return airButtonWidget;
	}

	public SlookAirButtonAdapter getAdapterMenuList() {
		initLists();
		initBooleans();
		updateOptionsList();
		return new SlookAirButtonAdapter(mItemList);
	}

	private ItemSelectListener mCallback = new ItemSelectListener() {
		@Override
		public void onItemSelected(View view, int position, Object item) {
			performAction(position);
			if (mThumbHoverViewer != null) {
				mThumbHoverViewer.dismissPopupMessage();
				Utils.log("ThumbHoverViewer" + " - " + "onItemSelected() mThumbHoverViewer.dismissPopupMessage()R");
			}
		}

	};

	public boolean mAirButtonIsThere() {
		return mAirButton != null;
	}

	/**
	 * Runs first in getAdapterMenuList so entries from an earlier build never carry into the new
	 * menu.
	 */
	private void initLists() {
		if (mItemList != null) {
			mItemList.clear();
			mItemList = null;
		}
		if (mOptionsList != null) {
			mOptionsList.clear();
			mOptionsList = null;
		}
		mOptionsList = new ArrayList<Integer>();
		mItemList = new ArrayList<AirButtonItem>();
	}

	private void initBooleans() {
		// A null file path counts as not DRM, so the DRM check is skipped for items the database
		// has no path for.
		String path = mDB.getFilePath(mUri);
		mDrm = (path != null) ? mDrmUtil.isDrmFile(path) : false;
		mNormal = mListType.isTypical();
		mFolder = mListType.isFolder();
		mSkt = mCloudUtil.isSKTCloudContent(mUri);
		mDropbox = mCloudUtil.isDropboxContent(mUri);
		mBaidu = mCloudUtil.isBaiduContent(mUri);
		// Any of the three cloud kinds marks the item as cloud content, which hides rename, share
		// and delete.
		mCloud = mSkt || mDropbox || mBaidu;
		mSearch = mListType.isSearch();
	}

	/**
	 * Example: a typical, local, non-DRM video gets rename, share, delete and details, so
	 * mOptionsList is [1, 0, 2, 4]; a DRM video in the same list gets [2, 4]; a cloud video gets
	 * only details, [4].
	 */
	private void updateOptionsList() {
		int count = 0;

		/* rename */
		if ((mNormal || mSearch) && !mCloud && !mDrm) {
			mItemList.add(new AirButtonItem(mContext.getDrawable(R.drawable.ic_rename), mContext.getResources()
					.getString(STRING_RESOURCES[ID_RENAME]), null));
			mOptionsList.add(count++, ID_RENAME);
		}
		/* ShareVia */
		if ((mNormal || mFolder || mSearch) && !mCloud && !mDrm) {
			mItemList.add(new AirButtonItem(mContext.getDrawable(R.drawable.ic_share_via), mContext.getResources()
					.getString(STRING_RESOURCES[ID_SHARE_VIA]), null));
			mOptionsList.add(count++, ID_SHARE_VIA);
		}
		/* Delete */
		if ((mNormal || mDrm || mFolder || mSearch) && (!mCloud)) {
			mItemList.add(new AirButtonItem(mContext.getDrawable(R.drawable.ic_delete), mContext.getResources()
					.getString(STRING_RESOURCES[ID_DELETE]), null));
			mOptionsList.add(count++, ID_DELETE);
		}
		// Details is offered for every non-folder item, cloud and DRM included, and never in
		// folder lists.
		if (!mFolder) {
			mItemList.add(new AirButtonItem(mContext.getDrawable(R.drawable.ic_more_info), mContext.getResources()
					.getString(STRING_RESOURCES[ID_DETAILS]), null));
			mOptionsList.add(count++, ID_DETAILS);
		}
	}

	/**
	 * which is the menu position from the listener, and -1 is ignored; for example position 1 in
	 * [1, 0, 2, 4] maps to ID_SHARE_VIA and shares the video.
	 */
	private void performAction(int which) {
		if (mOptionsList == null) {
			Utils.log("slook." + "Viewer performAction() mOptionsList is null");
		} else if (which != (-1)) {
			Utils.log("slook." + "Viewer:performAction which : " + which + ", mOptionsList.get(which) : "
					+ mOptionsList.get(which));
			int selectedId = mOptionsList.get(which).intValue();
			switch (selectedId) {
			case ID_SHARE_VIA:
				singleShareVia();
				break;
			case ID_RENAME:
				showRenameDialog();
				break;
			case ID_DELETE:
				singleDelete();
				break;
			case ID_DETAILS:
				showDetails();
				break;
			}
		}
	}

	private void singleShareVia() {
		MultiSelector.getInstance(mContext).supportSingleShareVia(mUri, mListType);
	}

	private void singleDelete() {
		MultiSelector.getInstance(mContext).supportSingleDelete(mUri, mListType);
	}

	private void showDetails() {
		(new DetailsDialog(mContext, mUri, mListType)).showDialog();
	}

	private void showRenameDialog() {
		(new RenameDialog(mContext, mUri)).showDialog();
	}

	public boolean isThereAirButton() {
		return mAirButton != null;
	}

	/**
	 * The widget is dismissed but mAirButton keeps its reference, so isThereAirButton still
	 * reports true and addAirButton will not rebuild it.
	 */
	public void dismiss() {
		try {
			if (mAirButton != null)
				mAirButton.dismiss();
		} catch (Exception e) {
			Utils.log("slook." + "Viewer dismiss() Exception");
		}
	}

	/**
	 * A null mime type gives false; true only when the type contains the tested marker.
	 */
	public boolean shouldBlockDownload() {
		String mimeType = mDB.getMimeType(mUri);
		return (mimeType == null) ? false : mimeType.contains("application/x-dtcp1");
	}

}
