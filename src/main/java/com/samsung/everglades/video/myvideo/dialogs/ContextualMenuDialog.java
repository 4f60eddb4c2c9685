/*
 * Builds and shows a long-press option list for one video entry. The constructor resolves the
 * entry's Uri from the cursor and derives flags: DRM, cloud source, nearby or linked-device list,
 * slow/fast recording, and whether the private-area, Knox and send-to-device actions apply. It
 * turns those flags into one boolean per option id and a compact list of the enabled ids.
 * showDialog turns that list into titles, and performAction maps a tapped row back through the
 * same list to an id, handing most actions to MultiSelector. Dismissing the dialog clears the
 * context, cursor, Uri and helper references.
 */
package com.samsung.everglades.video.myvideo.dialogs;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.MediaColumns;
import android.util.SparseBooleanArray;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.activities.SearchList;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.MenuOptionsItemSelectedCmd;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.DRMUtil;
import com.samsung.everglades.video.myvideo.common.KnoxUtil;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

import java.io.File;
import java.util.ArrayList;

public class ContextualMenuDialog {

	private AlertDialog mDialog;

	private Context mContext;

	private Cursor mCursor;
	private ListType mListType;
	private CloudUtil mCloudUtil;
	private SLinkUtil mSLinkUtil;

	/**
	 * Source flags read from the file path and the cloud helper for mUri.
	 */
	private boolean mDrm = false;
	private boolean mSkt = false;
	private boolean mDropbox = false;
	private boolean mBaidu = false;

	/**
	 * Derived flags: mCloud is any of the three providers, and mDevice is a nearby or
	 * linked-device list.
	 */
	private boolean mCloud = false;
	private boolean mNearby = false;
	private boolean mSlink = false;
	private boolean mDevice = false;

	/**
	 * Availability flags for actions, set by the init* helpers and read by updateOptionsList.
	 */
	private boolean mMoveToPrivate = false;
	private boolean mRemoveFromPrivate = false;
	private boolean mMoveToKnox = false;
	private boolean mRemoveFromKnox = false;
	private boolean mSendtoAnotherDevice = false;
	private boolean mSlowFastVideo = false;

	private DB mDB;
	private Uri mUri;
	private DRMUtil mDrmUtil;

	/**
	 * Each id is both an index into STRING_RESOURCES and a display position key. MAX is the id
	 * count, so a new option needs an id below MAX and a string at the same index.
	 */
	private static final int ID_DELETE = 0;
	private static final int ID_SHARE_VIA = 1;
	private static final int ID_EDIT = 2;
	private static final int ID_EDIT_STUDIO = 3;
	private static final int ID_EDIT_VIDEOEDITOR = 4;
	private static final int ID_MOVETOPRIVATE = 5;
	private static final int ID_REMOVEFROMPRIVATE = 6;
	private static final int ID_MOVETOKNOX = 7;
	private static final int ID_REMOVEFROMKNOX = 8;
	private static final int ID_SENDTOANOTHERDEVICE = 9;
	private static final int ID_RENAME = 10;
	private static final int ID_DOWNLOAD = 11;
	private static final int ID_DETAILS = 12;
	private static final int MAX = 13;

	/**
	 * Indexed by option id, so its order must follow the ID_ constants exactly.
	 */
	private static final int[] STRING_RESOURCES = new int[] { R.string.menu_Delete, R.string.menu_ShareVia, R.string.menu_edit, R.string.menu_studio, R.string.menu_video_editor, R.string.move_to_private, R.string.remove_from_private,
			R.string.move_to_knox, R.string.remove_from_knox, R.string.menu_sendto_another_device, R.string.rename, R.string.menu_download, R.string.menu_details };

	/**
	 * Enabled option ids in ascending order; row i of the shown menu is mOptionsList.get(i).
	 */
	private ArrayList<Integer> mOptionsList;

	/**
	 * Holds one flag per id from 0 to MAX-1, set to true by updateOptionsList when that option
	 * applies.
	 */
	private SparseBooleanArray mBaseList;

	public ContextualMenuDialog(Context context, Cursor cursor, ListType type) {
		mContext = context;
		mCursor = cursor;
		mListType = type;
		mCloudUtil = CloudUtil.get(context);
		mSLinkUtil = SLinkUtil.getInstance(context);
		// mUri is resolved before initBooleans, which reads the path, DRM and cloud state through
		// it.
		mUri = DB.getUri(mContext, mCursor, mListType);
		mDB = DB.getInstance(context);
		mDrmUtil = DRMUtil.getInstance(context);

		// Order matters: the lists must exist and the flags must be computed before
		// updateOptionsList reads both.
		initLists();
		initBooleans();
		updateOptionsList();
	}

	public void showDialog() {
		CharSequence[] menuArray = getMenuArray();
		// getMenuArray returns null only when mOptionsList is null.
		if (menuArray == null) {
			Utils.log("ContextualMenuDialog - showDialog() menuArray is null!!!");
		} else {
			mDialog = new AlertDialog.Builder(mContext).setItems(menuArray, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					performAction(which);
				}
			}).setTitle(getTitle()).create();

			mDialog.setOnDismissListener(mOnDismissListener);
			// Tapping outside cancels the dialog, which also runs mOnDismissListener and clears
			// the stored references.
			mDialog.setCanceledOnTouchOutside(true);
			mDialog.show();
		}
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			Utils.log("ContextualMenuDialog - dismissDialog()");
			mDialog.dismiss();
		}
	}

	private void initLists() {

		// Discards any earlier lists so that a rerun starts from all options disabled.
		if (mBaseList != null) {
			mBaseList.clear();
			mBaseList = null;
		}

		if (mOptionsList != null) {
			mOptionsList.clear();
			mOptionsList = null;
		}

		mBaseList = new SparseBooleanArray();
		mOptionsList = new ArrayList<Integer>();

		// Fills every id with an explicit false, so later get(i) calls read a stored entry.
		for (int i = 0; i < MAX; i++) {
			mBaseList.put(i, false);
		}
	}

	private void initBooleans() {

		String path = mDB.getFilePath(mUri);
		// The DRM check is skipped when the entry has no local path.
		mDrm = path != null && mDrmUtil.isDrmFile(path);
		mSkt = mCloudUtil.isSKTCloudContent(mUri);
		mDropbox = mCloudUtil.isDropboxContent(mUri);
		mBaidu = mCloudUtil.isBaiduContent(mUri);

		mCloud = mSkt || mDropbox || mBaidu;
		mNearby = mListType.isNearbyFileList();
		mSlink = mListType.isSLinkFileList();
		mDevice = mNearby || mSlink;

		// This must run after mDB is set, because it reads the recording mode through the
		// database.
		mSlowFastVideo = isSlowFastUri(mUri);

		// These helpers read mCloud, mDevice, mDrm and mNearby, so they must run after those flags
		// are set above.
		initPrivateMode(path);
		initKnoxBoolean();
		initSlinkBoolean();
	}

	private boolean isSlowFastUri(Uri uri) {
		boolean bSlowFastUri = false;
		// A null uri, or any mode other than 1 or 2, gives false.
		if (uri != null) {
			// recording mode 1 and 2 mark slow and fast motion recordings
			int videoRecordingMode = mDB.fetchInt(uri, "recording_mode");
			if (videoRecordingMode == 1) {
				bSlowFastUri = true;
			} else if (videoRecordingMode == 2) {
				bSlowFastUri = true;
			}
		}
		return bSlowFastUri;
	}

	private void initPrivateMode(String path) {
		// With a null path, both private flags keep their false defaults.
		if (path != null) {
			if (mCloud || mDevice) {
				mMoveToPrivate = false;
				mRemoveFromPrivate = false;
			} else {
				boolean isPrivateMount = Utils.isPrivateMounted(mContext);
				// When the private area is mounted, exactly one flag is true. For example, a path
				// under the private dir offers only removal, and any other path offers only the
				// move.
				if (isPrivateMount) {
					mMoveToPrivate = isPrivateMount && !path.startsWith(Utils.getPrivateDir(mContext));
					mRemoveFromPrivate = isPrivateMount && path.startsWith(Utils.getPrivateDir(mContext));
				} else {
					// When the area is not mounted, only the move can be offered, and only if
					// Utils.isPrivateReady reports true.
					if (Utils.isPrivateReady(mContext)) {
						mMoveToPrivate = true;
					} else {
						mMoveToPrivate = false;
					}
					mRemoveFromPrivate = false;
				}
			}
		}
	}

	private void initKnoxBoolean() {
		if (mCloud || mDevice) {
			mMoveToKnox = false;
			mRemoveFromKnox = false;
		} else if (KnoxUtil.isKnoxFileRelayAvailable(mContext) && KnoxUtil.isKnox2(mContext)) {
			if (KnoxUtil.isSupportMoveTo(mContext)) {
				// Inside Knox mode only removal is offered; outside it, only the move is offered.
				if (KnoxUtil.isKnoxMode(mContext)) {
					mMoveToKnox = false;
					mRemoveFromKnox = true;
				} else {
					mMoveToKnox = true;
					mRemoveFromKnox = false;
				}
			} else {
				mMoveToKnox = false;
				mRemoveFromKnox = false;
			}

		}
	}

	private void initSlinkBoolean() {
		// Cloud, DRM and nearby items are never offered for sending.
		if (mCloud || mDrm || mNearby) {
			mSendtoAnotherDevice = false;
		} else if (mSLinkUtil.isSLinkProviderAvailable() && mSLinkUtil.isSignedIn()) {
			Cursor cursor = mSLinkUtil.getDevicesCursor();
			// The flag becomes true at the first device whose network mode is not "OFF". For
			// example, modes OFF, OFF, then any other value set it at the third device and stop
			// the loop.
			if (cursor != null && cursor.getCount() > 0) {
				mSendtoAnotherDevice = false;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String networkMode = mSLinkUtil.getNetworkModeByCursor(cursor);
					if (!"OFF".equals(networkMode)) {
						mSendtoAnotherDevice = true;
						break;
					}
					cursor.moveToNext();
				}
			} else {
				mSendtoAnotherDevice = false;
			}
			// The device cursor is closed whether or not it had rows.
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		} else {
			mSendtoAnotherDevice = false;
		}
	}

	private void updateOptionsList() {

		// Details is the one option enabled for every entry.
		mBaseList.put(ID_DETAILS, true);

		// Download is offered only for remote items, and not when the mime type contains
		// "application/x-dtcp1".
		if ((mCloud || mDevice) && !shouldBlockDownload()) {
			mBaseList.put(ID_DOWNLOAD, true);
		}

		// Local items get rename and delete; non-DRM ones also get an edit entry and share.
		if (!mCloud && !mDevice) {
			mBaseList.put(ID_RENAME, true);
			mBaseList.put(ID_DELETE, true);
			if (!mDrm) {
				// Slow/fast recordings force the edit entry when the slow-motion package is
				// installed and the studio entry otherwise. Other videos use the stored edit-menu
				// state.
				if (mSlowFastVideo) {
					if (Utils.isPackageAvailable(mContext, "com.samsung.app.slowmotion")) {
						updateEditMenu(ID_EDIT);
					} else {
						updateEditMenu(ID_EDIT_STUDIO);
					}
				} else {
					updateEditMenu(-1);
				}
				mBaseList.put(ID_SHARE_VIA, true);
			}
		}

		// Linked-device items get delete and share, although the block above excluded all device
		// items.
		if (mSlink) {
			mBaseList.put(ID_DELETE, true);
			mBaseList.put(ID_SHARE_VIA, true);
		}

		if (mSendtoAnotherDevice) {
			mBaseList.put(ID_SENDTOANOTHERDEVICE, true);
		}
		// The else-if keeps move and remove mutually exclusive for Knox, and likewise for the
		// private area below.
		if (mMoveToKnox) {
			mBaseList.put(ID_MOVETOKNOX, true);
		} else if (mRemoveFromKnox) {
			mBaseList.put(ID_REMOVEFROMKNOX, true);
		}

		if (mMoveToPrivate) {
			mBaseList.put(ID_MOVETOPRIVATE, true);
		} else if (mRemoveFromPrivate) {
			mBaseList.put(ID_REMOVEFROMPRIVATE, true);
		}

		// Collects enabled ids in ascending order, which becomes display order. For example,
		// details (12), delete (0) and share (1) give [0, 1, 12], shown as Delete, Share, Details.
		for (int i = 0; i < MAX; i++) {
			if (mBaseList.get(i)) {
				mOptionsList.add(i);
			}
		}
	}

	private void updateEditMenu(int value) {
		// Refreshes Utils.EDIT_MENU_STATE before it is read below.
		Utils.checkEditMenu(mContext);
		int editMenuValue;
		// -1 means "use the stored state"; any other value picks the entry directly.
		if (value != -1) {
			editMenuValue = value;
		} else {
			editMenuValue = Utils.EDIT_MENU_STATE;
		}

		// edit menu state: 0 edit, 1 studio, 2 video editor
		switch (editMenuValue) {
		case 0:
			mBaseList.put(ID_EDIT, true);
			break;
		case 1:
			mBaseList.put(ID_EDIT_STUDIO, true);
			break;
		case 2:
			mBaseList.put(ID_EDIT_VIDEOEDITOR, true);
			break;
		// Any other state adds no edit entry.
		default:
			break;
		}
	}

	private CharSequence[] getMenuArray() {
		ArrayList<String> list = new ArrayList<String>();

		String title = null;

		if (mOptionsList != null) {
			// Titles are added in list order, so each row position matches the lookup in
			// performAction.
			for (int id : mOptionsList) {
				int stringRes = STRING_RESOURCES[id];
				title = mContext.getResources().getString(stringRes);

				list.add(title);
			}
		}

		CharSequence[] sequences = null;
		if (mOptionsList != null) {
			sequences = list.toArray(new CharSequence[list.size()]);
		}
		return sequences;
	}

	private void performAction(int which) {

		if (mOptionsList == null) {
			Utils.log("ContextualMenuDialog - performAction() mOptionsList is null");
		} else {
			// which is the tapped row position, translated back to its option id through the same
			// list.
			int selectedId = mOptionsList.get(which);

			switch (selectedId) {
			case ID_EDIT:
				performEdit(ID_EDIT);
				break;
			case ID_EDIT_STUDIO:
				performEdit(ID_EDIT_STUDIO);
				break;
			case ID_EDIT_VIDEOEDITOR:
				performEdit(ID_EDIT_VIDEOEDITOR);
				break;
			case ID_SHARE_VIA:
				singleShareVia();
				break;
			case ID_DELETE:
				singleDelete();
				break;
			case ID_MOVETOPRIVATE:
				singleMoveToPrivate();
				break;
			case ID_REMOVEFROMPRIVATE:
				singleRemoveFromPrivate();
				break;
			case ID_MOVETOKNOX:
				singleMoveToKnox();
				break;
			case ID_REMOVEFROMKNOX:
				singleRemoveFromKnox();
				break;
			case ID_SENDTOANOTHERDEVICE:
				singleSendToAnotherDevice();
				break;
			case ID_DETAILS:
				showDetails();
				break;
			case ID_RENAME:
				showRenameDialog();
				break;
			case ID_DOWNLOAD:
				// Download is routed by source: nearby first, then linked device, otherwise cloud.
				if (mNearby) {
					nearbyDownload();
				} else if (mSlink) {
					slinkDownload();
				} else {
					cloudDownload();
				}
				break;
			default:
				break;
			}
		}
	}

	private void performEdit(int value) {
		// Replaces the shared selection with just this item, so the menu command acts on it alone.
		MultiSelector.getInstance(mContext).deSelectAll();
		MultiSelector.getInstance(mContext).put(mUri, mDB.getFilePath(mUri));

		Args args = new Args();
		args.setListType(mListType);
		// The activity is passed only when the context is a SearchList.
		if (mContext instanceof SearchList) {
			args.setActivity((SearchList) mContext);
		}
		if (value == ID_EDIT) {
			args.setMenuItemId(R.id.action_edit);
		} else if (value == ID_EDIT_STUDIO) {
			args.setMenuItemId(R.id.action_studio);
		} else {
			args.setMenuItemId(R.id.action_video_editor);
		}
		MenuOptionsItemSelectedCmd command = MenuOptionsItemSelectedCmd.getInstance();
		command.execute(args);
	}

	private void singleShareVia() {
		MultiSelector.getInstance(mContext).supportSingleShareVia(mUri, mListType);
	}

	private void singleDelete() {
		MultiSelector.getInstance(mContext).supportSingleDelete(mUri, mListType);
	}

	private void nearbyDownload() {
		MultiSelector.getInstance(mContext).supportSingleDLNADownload(mUri);
	}

	private void slinkDownload() {
		MultiSelector.getInstance(mContext).supportSingleSlinkDownload(mUri);
	}

	private void cloudDownload() {
		// The cloud download also receives the entry's title, read from the cursor's current row.
		MultiSelector.getInstance(mContext).supportSingleCloudDownload(mUri, mListType, getTitle());
	}

	private void showDetails() {
		new DetailsDialog(mContext, mUri, mListType).showDialog();
	}

	private void showRenameDialog() {
		RenameDialog renameDialog = new RenameDialog(mContext, mUri);
		renameDialog.showDialog();
	}

	private void singleMoveToPrivate() {
		MultiSelector.getInstance(mContext).supportSingleMoveToPrivate(mUri);
	}

	private void singleRemoveFromPrivate() {
		MultiSelector.getInstance(mContext).supportSingleRemoveFromPrivate(mUri);
	}

	private void singleMoveToKnox() {
		MultiSelector.getInstance(mContext).supportSingleMoveToKNOX(mUri);
	}

	private void singleRemoveFromKnox() {
		MultiSelector.getInstance(mContext).supportSingleRemoveFromKNOX(mUri);
	}

	private void singleSendToAnotherDevice() {
		Intent intent = MultiSelector.getInstance(mContext).supportSingleSendToAnotherDevice(mUri);
		// When MultiSelector returns no intent, the method only logs.
		if (intent != null) {
			try {
				mContext.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Utils.log("Activity Not found!!!");
				e.printStackTrace();
				Toast.makeText(mContext, "Target Activity Not Found", Toast.LENGTH_LONG).show();
			}
		} else {
			Utils.log("fail to send to another device");
		}
	}

	private String getTitle() {

		String title = null;

		// Server-only cloud content takes its title from DISPLAY_NAME passed through
		// getCloudTitle; other entries use the TITLE column.
		if (mCloudUtil.isCloudServerOnlyContent(mCursor)) {
			String cloudTitle = mCursor.getString(mCursor.getColumnIndex(MediaColumns.DISPLAY_NAME));
			title = mCloudUtil.getCloudTitle(cloudTitle);
		} else {
			title = mCursor.getString(mCursor.getColumnIndex(MediaColumns.TITLE));
		}
		return title;
	}

	public boolean shouldBlockDownload() {
		String mimeType = mDB.getMimeType(mUri);
		// This is a substring test, so any mime type containing that text blocks download; a null
		// type does not.
		if (mimeType != null && mimeType.contains("application/x-dtcp1")) {
			return true;
		}
		return false;
	}

	/**
	 * Clears context, cursor, Uri, helpers and the dialog. mDB, mDrmUtil and the boolean flags are
	 * kept, and isCurFileExist still reads them.
	 */
	private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {
			mUri = null;
			mContext = null;
			mCursor = null;
			mCloudUtil = null;
			mSLinkUtil = null;
			mListType = null;
			mDialog = null;
		}
	};

	public boolean isCurFileExist() {
		boolean bExist = false;

		// Cloud and device items are reported as existing without any file check.
		if (mCloud || mDevice) {
			bExist = true;
			Utils.log("ContextualMenuDialog - isCurFileExist() mCloud or mDevice");
		} else {

			if (mUri != null && mDB != null) {
				String path = mDB.getFilePath(mUri);

				// A null or empty local path counts as missing.
				if (path == null || path.isEmpty()) {
					return bExist;
				} else {
					File file = new File(path);
					if (file.exists()) {
						bExist = true;
					}
				}
			} else {
				// A null Uri or database, as after dismissal clears mUri, is reported as existing.
				bExist = true;
			}
		}

		return bExist;
	}
}
