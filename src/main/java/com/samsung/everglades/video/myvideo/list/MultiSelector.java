/*
 * Keeps one process-wide selection of video or folder URIs and runs commands on it. The selection
 * lives in a static insertion-ordered map, and counts of cloud, private-folder, DRM and slow/fast
 * items in it are kept in step by put and remove. Callers reach the singleton through getInstance,
 * which rebinds the context each time. The put, remove and selectAll methods change the selection
 * and tell a static listener when it reaches, or falls one below, the list total. perform routes a
 * command ID to a handler that builds an intent or starts a delete, private, KNOX or download
 * operation, first expanding selected folders into item URIs when needed. Many handlers then call
 * finishAfterCommand, which clears the selection and ends the action mode; delete and KNOX moves
 * reach it through their completion callbacks.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.AFWUtil;
import com.samsung.everglades.video.myvideo.common.ASFUtil;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.DRMUtil;
import com.samsung.everglades.video.myvideo.common.Features;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.NfcBeamMgr;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.dialogs.DetailsDialog;
import com.samsung.everglades.video.myvideo.dialogs.DetailsDialogForMultiSelector;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;
import com.samsung.everglades.video.myvideo.videowall.LiveThumbnail;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.NoSuchElementException;

public class MultiSelector implements DeleteOperation.OnDeleteFinishedListener, MoveKNOXOperation.OnMoveKNOXFinishedListener{

	/**
	 * Command IDs are offsets from 100, so DELETE_CMD is 101 and SLOW_FAST_EDITOR_CMD is 121; no
	 * constant here takes offset 3.
	 */
	private static final int MULTISELECTOR_CMD_START = 100;
	/**
	 * Several commands come in file and folder pairs; perform(int, ListType) swaps a file ID for
	 * its folder partner when the list shows folders.
	 */
	public static final int DELETE_CMD = MULTISELECTOR_CMD_START + 1;
	public static final int DELETE_FOLDER_CMD = MULTISELECTOR_CMD_START + 2;
	public static final int SHARE_VIA_CMD = MULTISELECTOR_CMD_START + 4;
	public static final int SHARE_VIA_FOLDER_CMD = MULTISELECTOR_CMD_START + 5;
	public static final int NEARBY_FILE_DOWNLOAD_CMD = MULTISELECTOR_CMD_START + 6;
    public static final int VIDEO_EDITOR_CMD = MULTISELECTOR_CMD_START + 7;
    public static final int VIDEO_EDITOR_FOLDER_CMD = MULTISELECTOR_CMD_START + 8;
    public static final int CLOUD_DOWNLOAD_CMD = MULTISELECTOR_CMD_START + 9;
    public static final int CLOUD_DOWNLOAD_FOLDER_CMD = MULTISELECTOR_CMD_START + 10;
    public static final int MOVE_TO_PRIVATE_CMD = MULTISELECTOR_CMD_START + 11;
    public static final int MOVE_TO_PRIVATE_FOLDER_CMD = MULTISELECTOR_CMD_START + 12;
    public static final int REMOVE_FROM_PRIVATE_CMD = MULTISELECTOR_CMD_START + 13;
    public static final int REMOVE_FROM_PRIVATE_FOLDER_CMD = MULTISELECTOR_CMD_START + 14;
    public static final int MOVE_TO_KNOX_CMD = MULTISELECTOR_CMD_START + 15;
    public static final int REMOVE_FROM_KNOX_CMD = MULTISELECTOR_CMD_START + 16;
    public static final int SLINK_DOWNLOAD_CMD = MULTISELECTOR_CMD_START + 17;
    public static final int BEZEL_SCONNECT_CMD = MULTISELECTOR_CMD_START + 18;
    public static final int STUDIO_CMD = MULTISELECTOR_CMD_START + 19;
    public static final int STUDIO_FOLDER_CMD = MULTISELECTOR_CMD_START + 20;
    public static final int SLOW_FAST_EDITOR_CMD = MULTISELECTOR_CMD_START + 21;
	// put new command ID at MULTISELECTOR_CMD_START + num format.

    private static final int OVER_CAPACITY_LIMIT = 50;

	/**
	 * The instance is replaceable, but the selection map and both listeners are static, so they
	 * are shared by every instance until destroyInstance drops the map.
	 */
	private static MultiSelector mUniqueInstance = null;
	public static int mSelectMode=0;
	/**
	 * Rebound by every getInstance call, so toasts, dialogs and intents use the latest caller's
	 * context; finishAfterCommand, performStudio and performSlinkShareVia cast it to Activity.
	 */
	private Context mContext;

	/**
	 * Holds only the operation made for a file delete (multi or single); folder deletes create an
	 * operation that is not kept.
	 */
	private DeleteOperation mMultiDelete;

	private CloudUtil mCloudUtil;
	private DB mDB;
    /**
     * These category counters rise in put and fall in remove, and reset zeroes them; one item may
     * count in several categories at once.
     */
    private int mPrivateItemCount;
    private int mCloudItemCount;
    private int mDrmItemCount;
    /**
     * Size of the list on screen, set from a cursor by selectAll or directly by the setters; it is
     * compared with the map size to decide whether everything is selected.
     */
    private int mTotalItemsCountInList;
    private int mSlowFastItemCount;

    /**
     * Extra key for the share chooser's theme; performShareVia sends 2 when Features.LIGHT_THEME
     * is set and 1 otherwise.
     */
    public static final String THEME_CHOOSER = "theme";
    public static final int THEME_DEVICE_DEFAULT_LIGHT = 2;
    public static final int THEME_DEVICE_DEFAULT_DARK = 1;

	/**
	 * reset creates the static map if none exists, or clears the existing one, so a new instance
	 * always starts with an empty selection and zero counters; mContext is set by getInstance
	 * right after.
	 */
	private MultiSelector(Context context) {

		reset();

        mCloudUtil = CloudUtil.get(context);
        mDB = DB.getInstance(context);
	}

	/**
	 * Creates the instance lazily on first use, but replaces the stored context on every call,
	 * including the first.
	 */
	public static MultiSelector getInstance(Context context) {
		if (mUniqueInstance == null) {
			mUniqueInstance = new MultiSelector(context);
		}
		mUniqueInstance.mContext = context;

		return mUniqueInstance;
	}

	/**
	 * After this, and until the next getInstance builds a new instance, put returns false, get
	 * returns null and getSelectedItemCount returns 0 because the map is null.
	 */
	public static void destroyInstance() {
		if(mHashMap != null) {
			mHashMap.clear();
			mHashMap = null;
		}
		mUniqueInstance = null;
	}

	/**
	 * Gives a fresh instance with a new empty map and zeroed counters; the static listeners set
	 * earlier are kept.
	 */
	public static MultiSelector getAfterReset(Context context) {
		destroyInstance();
		return getInstance(context);
	}
    /**
     * When the reloaded list is smaller than the selection, for example 5 selected and the list
     * now holds 3, the selected URIs are checked against the content provider and missing ones are
     * dropped.
     */
    public void updateTotalCountByCursorReloaded(int total) {
    	mTotalItemsCountInList = total;
    	if(mHashMap != null && mHashMap.size() > mTotalItemsCountInList) {
    		syncByContentChanged();
    	}
    }

	public int getSelectedItemCount() {
		return mHashMap != null ? mHashMap.size() : 0;
	}

	public int getCloudSelectedItemCount() {
		return mCloudItemCount;
	}

	/**
	 * LinkedHashMap keeps insertion order, so this is the earliest selected URI still present; an
	 * empty map throws NoSuchElementException, which is caught and leaves the result null.
	 */
	public Uri getFirstItem() {
        Uri uri = null;

        if (mHashMap != null) {
            try {
                uri = mHashMap.values().iterator().next();
            } catch (NoSuchElementException e) {
                e.printStackTrace();
            }
        }

        return uri;
	}

    public boolean isCloudItemSelected() {
        return (mCloudItemCount > 0);
    }

    public int getPrivateItemCount() {
        return mPrivateItemCount;
    }

    public int getDrmItemCount() {
        return mDrmItemCount;
    }

    public int getSlowFastItemCount() {
        return mSlowFastItemCount;
    }

    /**
     * A plain equality test, so an empty list with an empty selection (0 == 0) counts as all
     * selected.
     */
    public boolean isAllItemSelected() {
    	return (mTotalItemsCountInList == getSelectedItemCount());
    }


    public void setTotalItemsCountInList(int total) {
    	mTotalItemsCountInList = total;
    }
    public void updateContentChanged() {
    	syncByContentChanged();
    }
    // drops selected items whose content no longer exists
    private void syncByContentChanged() {
    	// Each selected URI is queried on the calling thread, and a null or empty cursor marks it
    	// gone. Removals are gathered first and applied after the loop, because removing from the
    	// map while iterating its values view would throw ConcurrentModificationException.
    	ArrayList<Uri> removeItem = new ArrayList<Uri>();
    	Uri uri;
    	for(Iterator<Uri> iter = mHashMap.values().iterator(); iter.hasNext();) {
    		uri = iter.next();
    		Cursor cur = mContext.getContentResolver().query(uri, null, null, null, null);
    		if(cur == null || cur.getCount() == 0) {
    			removeItem.add(uri);
    		}
    		if(cur != null) {
    			cur.close();
    			cur = null;
	    	}
    	}
    	for(int i = 0; i < removeItem.size(); i++) {
    		mHashMap.remove(removeItem.get(i));
    	}
    }
	/**
	 * Returns false only when the map is null; a null URI returns true and changes nothing. The
	 * key and value are the same URI, so the map acts as an ordered set.
	 */
	public boolean put(Uri uri, String filePath) {

	    boolean result = true;
		if(mHashMap == null) {
		    return false;
		}

		if(uri == null) {
			return result;
		}

		updateCloudItemCount(uri, true);
		updatePrivateItemCount(filePath, true);
		updateDrmItemCount(filePath, true);
		updateSlowFastItemCount(uri, true);

		mHashMap.put(uri, uri);
		// selectAll raises this flag so that only its final put can fire the select-all listener.
		if(mBlockUpdateUi)
			return result;
		int selectedItemCount = mHashMap.size();

		// Fires only on exact equality: with a total of 10, the put that makes the tenth entry
		// sends true.
		if((selectedItemCount == mTotalItemsCountInList) && (mOnSelectAllCheckedStateUpdateListener != null))
			mOnSelectAllCheckedStateUpdateListener.onUpdate(true);

	    return result;
	}

	/**
	 * Expands the selected folders and returns how many items they hold, or -1 when the expansion
	 * went over the 50-item limit and showed the notice.
	 */
	public int getNumberOfItemFromFolers () {
		int mItemFromFoldersCount = -1;
		ArrayList<Uri> arrayList = new ArrayList<Uri>(mHashMap.values());
		if(arrayList != null) {
			ArrayList<Uri> tempList = getLocalItemsListFromFolders(arrayList);
			if(tempList != null)
				mItemFromFoldersCount = getLocalItemsListFromFolders(arrayList).size();
	    }
		return mItemFromFoldersCount;
	}

	/**
	 * Returns a copy in selection order, so callers may change it without touching the selection;
	 * returns null, not an empty list, when nothing is selected.
	 */
	public ArrayList<Uri> get() {
		if (mHashMap == null || mHashMap.isEmpty())
			return null;
		return new ArrayList<Uri>(mHashMap.values());
	}

    /**
     * Caps selection through this path at 50: with 49 selected the URI is added, making 50, and
     * the next call only shows the over-capacity toast and returns false.
     */
    public boolean putBeforCheckCapacity(Uri uri, String filePath) {
        boolean result = false;

		if(mHashMap != null) {
            if (mHashMap.size() >= OVER_CAPACITY_LIMIT) {
                showOverCapacityNotice();
            } else {
                put(uri, filePath);
                result = true;
            }
        }

        return result;
    }

	/**
	 * Counters are decreased only when the URI was actually in the map, so removing an unselected
	 * URI changes nothing.
	 */
	public void remove(Uri uri, String filePath) {
		if (mHashMap == null || mHashMap.remove(uri) == null)
			return;
		updateCloudItemCount(uri, false);
		updatePrivateItemCount(filePath, false);
		updateDrmItemCount(filePath, false);
		updateSlowFastItemCount(uri, false);

		int selectedItemCount = mHashMap.size();
		// Fires false only when leaving the full state: with a total of 10, going from 10 selected
		// to 9.
		if(selectedItemCount == (mTotalItemsCountInList-1))
		    if(mOnSelectAllCheckedStateUpdateListener != null)
				mOnSelectAllCheckedStateUpdateListener.onUpdate(false);
	}

	public boolean has(Uri uri) {
		return mHashMap != null ? mHashMap.containsKey(uri) : false;
	}

	/**
	 * Keeps the same map object when one exists, and clears the UI-block flag; the list total and
	 * the listeners are left as they are.
	 */
	private void reset() {
	    if(mHashMap != null)
		    mHashMap.clear();
	    else
	        mHashMap = new LinkedHashMap<Uri, Uri>();
        mCloudItemCount = 0;
        mPrivateItemCount = 0;
        mDrmItemCount = 0;
        mSlowFastItemCount = 0;
        mBlockUpdateUi = false;
	}

    /**
     * An item counts as cloud content when its URI authority contains "cloud", and only when a
     * CloudUtil was obtained.
     */
    private void updateCloudItemCount(Uri uri, boolean addOrRemove) {
        if (mCloudUtil != null && uri.getAuthority().contains("cloud"))
            if (addOrRemove)
                mCloudItemCount++;
            else
                mCloudItemCount--;
    }

    /**
     * An item counts as private when its file path starts with the directory from
     * Utils.getPrivateDir; a null path or a null directory leaves the count unchanged.
     */
    private void updatePrivateItemCount(String dataPath, boolean addOrRemove) {
        if (dataPath != null) {
            String secretDir =  Utils.getPrivateDir(mContext);
            if (secretDir != null && dataPath.startsWith(secretDir))
                if (addOrRemove)
                    mPrivateItemCount++;
                else
                    mPrivateItemCount--;
        }
    }

    /**
     * Any result other than -1 from checkDrmFile counts the file as DRM.
     */
    private void updateDrmItemCount(String fileFullPath, boolean addOrRemove){
        if (fileFullPath != null) {
            DRMUtil drmUtil = DRMUtil.getInstance(mContext);
            if (drmUtil.checkDrmFile(fileFullPath) != -1) {
                if (addOrRemove)
                    mDrmItemCount++;
                else
                    mDrmItemCount--;
            }
        }
    }

    /**
     * Reads recording_mode from the DB for each put and remove, so selecting a large list costs
     * one lookup per row.
     */
    private void updateSlowFastItemCount(Uri uri, boolean addOrRemove) {
        boolean isSlowFastFile = false;
        if (uri != null) {
            int recordingMode = mDB.fetchInt(uri, "recording_mode");
            // recording modes 1 and 2 are slow and fast motion
            if (recordingMode == 1 || recordingMode == 2)
                isSlowFastFile = true;
            if (isSlowFastFile) {
                if(addOrRemove == true)
                    mSlowFastItemCount++;
                else
                    mSlowFastItemCount--;
            }
        }
    }

	/**
	 * True only while selectAll walks its cursor; it stops put from firing the select-all listener
	 * for each row.
	 */
	private boolean mBlockUpdateUi;

    /**
     * In share-via lists with more than 50 rows nothing is selected: the notice shows, the
     * listener gets false, and the current selection is kept. Otherwise the selection is rebuilt
     * from the first row. With 20 rows, rows 1 to 19 are added silently, and the flag is cleared
     * before row 20, so that put brings the size to 20 and the listener gets true.
     */
    public void selectAll(Cursor cursor, ListType listType, BaseAdapter adapter) {

        if(cursor != null )
        	mTotalItemsCountInList = cursor.getCount();

        if(listType.isShareViaAttr() && (mTotalItemsCountInList > OVER_CAPACITY_LIMIT)) {

            showOverCapacityNotice();
            if(mOnSelectAllCheckedStateUpdateListener != null)
                mOnSelectAllCheckedStateUpdateListener.onUpdate(false);
            return;
        }

		reset();

        if(cursor != null) {
            mBlockUpdateUi = true;
        	cursor.moveToFirst();

        	while(cursor.isAfterLast() == false) {
				Uri uri = DB.getUri(mContext, cursor, listType);
        		// The file path feeds the private and DRM counters in put.
        		String filePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA));
        		if(cursor.isLast())
        			mBlockUpdateUi = false;
        		put(uri, filePath);
        		cursor.moveToNext();
        	}
        	// Clears the flag again in case the cursor had no rows and the loop never ran.
        	mBlockUpdateUi = false;
        }
    }

	/**
	 * Clears the selection without notifying the select-all listener.
	 */
	public void deSelectAll() {
        reset();
	}

	/**
	 * Only folder lists are rewritten; IDs without a folder partner, such as CLOUD_DOWNLOAD_CMD,
	 * pass through unchanged.
	 */
	public void perform(int cmdId, ListType listType) {

        if(listType.isFolder()) {
            switch(cmdId) {
                case DELETE_CMD:
                    cmdId = DELETE_FOLDER_CMD;
                    break;

                case SHARE_VIA_CMD:
                    cmdId = SHARE_VIA_FOLDER_CMD;
                    break;

                case VIDEO_EDITOR_CMD:
                    cmdId = VIDEO_EDITOR_FOLDER_CMD;
                    break;

                case MOVE_TO_PRIVATE_CMD:
                    cmdId = MOVE_TO_PRIVATE_FOLDER_CMD;
                    break;
                case REMOVE_FROM_PRIVATE_CMD:
                    cmdId = REMOVE_FROM_PRIVATE_FOLDER_CMD;
                    break;
                case STUDIO_CMD:
                    cmdId = STUDIO_FOLDER_CMD;
            }
        }

        perform(cmdId);
	}

	/**
	 * Handlers get a copy of the selection in selection order, so clearing the selection
	 * afterwards does not empty the list they hold.
	 */
	public void perform(int cmdId) {
		ArrayList<Uri> arrayList =null;
		// With nothing selected every command is ignored, except BEZEL_SCONNECT_CMD, which still
		// launches its activity without a URI list.
		if(mHashMap ==null || mHashMap.isEmpty()) {
			if(cmdId==BEZEL_SCONNECT_CMD)
				performBezelSconnectHandle(null);
			return;
		}
		arrayList = new ArrayList<Uri>(mHashMap.values());

		switch (cmdId) {
		case DELETE_CMD:
			// The selection is cleared later, when the operation calls back onDeleteFinished.
			mMultiDelete = performDelete(arrayList);
			break;

		case DELETE_FOLDER_CMD:
 			performDeleteFolders(arrayList);
			break;

		// These commands clear the selection and stop the action mode as soon as their handler
		// returns.
		case SHARE_VIA_FOLDER_CMD :
			performShareViaFolders(arrayList);
			finishAfterCommand();
			break;

		case SHARE_VIA_CMD :
			performShareVia(arrayList);
			finishAfterCommand();
			break;

        case NEARBY_FILE_DOWNLOAD_CMD :
            performNearbyFileDownload(arrayList);
            finishAfterCommand();
            break;

        case VIDEO_EDITOR_CMD :
            performCallVideoEditor(arrayList);
            finishAfterCommand();
            break;

        case VIDEO_EDITOR_FOLDER_CMD :
            performCallVideoEditorFolders(arrayList);
            finishAfterCommand();
            break;

        case CLOUD_DOWNLOAD_CMD :
            performCloudDownload(arrayList);
            finishAfterCommand();
            break;

        case CLOUD_DOWNLOAD_FOLDER_CMD :
            performCloudDownloadFolders(arrayList);
            finishAfterCommand();
            break;

        // The private move and remove commands do not call finishAfterCommand here, so the
        // selection stays until the caller clears it.
        case MOVE_TO_PRIVATE_CMD :
            performMoveToPrivate(arrayList);
            break;

        case MOVE_TO_PRIVATE_FOLDER_CMD :
            performMoveToPrivateFolders(arrayList);
            break;

        case REMOVE_FROM_PRIVATE_CMD :
            performRemoveFromPrivate(arrayList);
            break;

        case REMOVE_FROM_PRIVATE_FOLDER_CMD :
            performRemoveFromPrivateFolders(arrayList);
            break;

		// The KNOX commands finish through onMoveKNOXFinished, which this object receives as the
		// operation's listener.
		case MOVE_TO_KNOX_CMD :
			performMoveToKNOX(arrayList);
			break;

		case REMOVE_FROM_KNOX_CMD :
			performRemoveFromKNOX(arrayList);
			break;

        case SLINK_DOWNLOAD_CMD :
            performSLinkFileDownload(arrayList);
            finishAfterCommand();
            break;
        case BEZEL_SCONNECT_CMD :
        	performBezelSconnectHandle(arrayList);
        	break;
        case STUDIO_FOLDER_CMD:
            performStudioFolders(arrayList);
            finishAfterCommand();
            break;
        case STUDIO_CMD:
            performStudio(arrayList);
            finishAfterCommand();
            break;
        case SLOW_FAST_EDITOR_CMD:
            // The slow/fast editor gets only the first selected URI; any others are ignored.
            performCallSlowFastEditor(arrayList.get(0));
            break;
        default :
        	break;
		}
	}

    /**
     * The title comes from the first item and is shown only when exactly one item is selected;
     * with more items the dialog gets a null title.
     */
    public void performCloudContentDownload(int cmdId, ListType listType) {
        ArrayList<Uri> arrayList = null;
        if(mHashMap ==null || mHashMap.isEmpty())
            return;

        arrayList = new ArrayList<Uri>(mHashMap.values());
        String oneEP = getTitle(arrayList);
        if(arrayList.size() > 1)
            showCloudDonwloadDialog(arrayList, listType, null);
        else if (arrayList.size() == 1)
            showCloudDonwloadDialog(arrayList, listType, oneEP);
        // Runs right after the dialog is shown, before the user answers; the dialog holds its own
        // copy of the list, so pressing OK still downloads every item.
        finishAfterCommand();
    }

    /**
     * Returns null unless the first URI is cloud content; it then looks up the display name and
     * passes it to getCloudTitle.
     */
    private String getTitle(ArrayList<Uri> arrayList) {
        String titil = null;
        if (mCloudUtil != null && mCloudUtil.isCloudTypeContent(arrayList.get(0))) {
            Uri fileuri = arrayList.get(0);
            titil = mCloudUtil.getCloudTitle(mDB.getDisplayName(fileuri));
        }
        return titil;
    }

	/**
	 * Returns null when there is no context, and then nothing is deleted.
	 */
	private DeleteOperation performDelete(ArrayList<Uri> arrayList) {

		DeleteOperation multiDelete = null;
		if (mContext != null) {

			multiDelete = new DeleteOperation(mContext);
			multiDelete.setOnDeleteFinishedListener(this);
			multiDelete.deleteFiles(arrayList);
		}
		return multiDelete;
	}

	private void performDeleteFolders(ArrayList<Uri> arrayList) {

		if (mContext != null) {

			DeleteOperation multiDelete = new DeleteOperation(mContext);
			multiDelete.setOnDeleteFinishedListener(this);
			// The second argument is true only when every listed item is selected, for example 4
			// of 4 folders.
			multiDelete.deleteFolders(arrayList, (arrayList.size() == mTotalItemsCountInList)?true:false);
		}
	}

	/**
	 * Over 50 URIs, the passed list is emptied and only the notice shows. Otherwise one URI goes
	 * out as ACTION_SEND with a single stream extra, and several as ACTION_SEND_MULTIPLE, through
	 * a chooser titled from resources.
	 */
	private void performShareVia(ArrayList<Uri> arrayList) {
		if (arrayList.size() > OVER_CAPACITY_LIMIT) {
			showOverCapacityNotice();
			arrayList.clear();
		} else {
			// The video wall is switched off and the URIs are handed to NfcBeamMgr before the
			// chooser opens.
			LiveThumbnail.setVideoWallOn(false);
			NfcBeamMgr.getInstance().setUriList(arrayList);
             Intent i = new Intent();
             // The count decides the action: a list of 1 uses ACTION_SEND, a list of 2 or more
             // uses ACTION_SEND_MULTIPLE.
             if(arrayList.size() == 1) {
                 i.setAction(android.content.Intent.ACTION_SEND);
                 i.setType("video/*");
                 i.putExtra(Intent.EXTRA_STREAM, arrayList.get(0));
             } else {
                 i.setAction(Intent.ACTION_SEND_MULTIPLE);
                 i.setType("video/*");
                 i.putExtra(Intent.EXTRA_STREAM, arrayList);
             }

             i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

             if(Features.LIGHT_THEME)
                 i.putExtra(THEME_CHOOSER, THEME_DEVICE_DEFAULT_LIGHT);
             else
                 i.putExtra(THEME_CHOOSER, THEME_DEVICE_DEFAULT_DARK);

            if (mContext != null)
            	mContext.startActivity(Intent.createChooser(i, mContext.getResources().getString(R.string.menu_ShareVia)));
		}
	}

	/**
	 * A null expansion means the folders held more than 50 items; the notice has already been
	 * shown and nothing is shared.
	 */
	private void performShareViaFolders(ArrayList<Uri> arrayList) {

		ArrayList<Uri> tempList = getLocalItemsListFromFolders(arrayList);
		if(tempList != null) {
			performShareVia(tempList);
		}
	}

	/**
	 * The remote download helper gets the application context, not the screen's context.
	 */
	private void performNearbyFileDownload(ArrayList<Uri> arrayList) {
		if(arrayList != null) {
			ASFUtil.getInstance(mContext.getApplicationContext()).downloadRemoteFiles(arrayList);
		}
	}

	private void performSLinkFileDownload(ArrayList<Uri> arrayList) {
		if(arrayList != null) {
			SLinkUtil.getInstance(mContext).requestDownload(arrayList);
		}
	}

    /**
     * Sends all URIs as one ACTION_EDIT with type video/mp4; when no activity handles it, the
     * error is logged and a toast is shown.
     */
    private void performCallVideoEditor(ArrayList<Uri> arrayList) {
        Intent i = new Intent(Intent.ACTION_EDIT);
        i.setType("video/mp4");
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
        try {
            mContext.startActivity(i);
        } catch (ActivityNotFoundException e) {
            Utils.log("Activity Not found!!!");
            e.printStackTrace();
            Toast toast = Toast.makeText(mContext, "Target Activity Not Found", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Starts an explicit component, passing the file path under the "uri" extra and the recording
     * mode as a string; a missing activity is only logged.
     */
    private void performCallSlowFastEditor(Uri uri) {
        Utils.log(true, "execute" + uri);
        try {
            if (uri != null) {
               String fullPathName = mDB.getFilePath(uri);
               Intent VideoPlayIntent = new Intent(Intent.ACTION_VIEW);
               VideoPlayIntent.setClassName("com.samsung.app.slowmotion", "com.samsung.app.slowmotion.slowmotionactivity.SlowMotionActivity");
               VideoPlayIntent.putExtra("uri", fullPathName);
               VideoPlayIntent.putExtra("key_recorded_mode", String.valueOf(mDB.fetchInt(uri, "recording_mode")));
               mContext.startActivity(VideoPlayIntent);
            }
        } catch (ActivityNotFoundException e) {
            Utils.log("Can not export Slow/Fast motion : " + uri);
        }
    }

	private void performCallVideoEditorFolders(ArrayList<Uri> arrayList) {

		ArrayList<Uri> tempList = getLocalItemsListFromFolders(arrayList);
		if(tempList != null) {
			performCallVideoEditor(tempList);
		}
	}

    private void performCloudDownloadFolders(ArrayList<Uri> arrayList) {

        ArrayList<Uri> tempList = getLocalItemsListFromFolders(arrayList);
        if(tempList != null) {
            performCloudDownload(tempList);
        }
    }

    /**
     * Readiness is checked on the first URI only; when it is not ready, a network-required toast
     * shows (with a separate string when Utils.isChinaModel is true) and nothing downloads.
     */
    private void performCloudDownload(ArrayList<Uri> arrayList) {
        if (arrayList != null) {
            CloudUtil util = CloudUtil.get(mContext);
            // When the content is ready the whole list downloads in one downloadCloudFile call.
            if (util != null && !mCloudUtil.isContentReady(arrayList.get(0))) {
                if (Utils.isChinaModel())
                    Toast.makeText(mContext, mContext.getString(R.string.wlan_connection_required_for_chn), Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(mContext, mContext.getString(R.string.WiFi_connection_required), Toast.LENGTH_SHORT).show();
            } else {
                util.downloadCloudFile(arrayList);
            }

        }
    }

    /**
     * The boolean passed to MoveFilesToPrivate and RemoveFilesFromPrivate tells the operation
     * whether the URIs are files (false) or folders (true).
     */
    private void performMoveToPrivate(ArrayList<Uri> arrayList) {
        MovePrivateOperation movePrivate = new MovePrivateOperation(mContext);
        movePrivate.MoveFilesToPrivate(arrayList, false); // call MovetoPrivate function for files
    }

    private void performMoveToPrivateFolders(ArrayList<Uri> arrayList) {
        MovePrivateOperation movePrivate = new MovePrivateOperation(mContext);
        movePrivate.MoveFilesToPrivate(arrayList, true); // call MovetoPrivate function for folders
    }

    private void performRemoveFromPrivate(ArrayList<Uri> arrayList) {
        MovePrivateOperation movePrivate = new MovePrivateOperation(mContext);
        movePrivate.RemoveFilesFromPrivate(arrayList, false); // call removeFilesfromPrivate function for files
    }

    private void performRemoveFromPrivateFolders(ArrayList<Uri> arrayList) {
        MovePrivateOperation movePrivate = new MovePrivateOperation(mContext);
        movePrivate.RemoveFilesFromPrivate(arrayList, true); // call removeFilesfromPrivate function for folders
    }

	/**
	 * As with folder deletes, the second argument is true only when the whole list on screen is
	 * selected.
	 */
	private void performMoveToKNOX(ArrayList<Uri> arrayList) {

		MoveKNOXOperation multiMove = new MoveKNOXOperation(mContext);
		multiMove.setOnMoveKNOXFinishedListener(this);
		multiMove.moveKNOXFiles(arrayList, (arrayList.size() == mTotalItemsCountInList)?true:false);
	}

	private void performRemoveFromKNOX(ArrayList<Uri> arrayList) {

		MoveKNOXOperation multiMove = new MoveKNOXOperation(mContext);
		multiMove.setOnMoveKNOXFinishedListener(this);
		multiMove.removeKNOXFiles(arrayList, (arrayList.size() == mTotalItemsCountInList)?true:false);
	}

	/**
	 * Launches by action only, adding EXTRA_STREAM when a list is given; if no activity answers,
	 * the toast depends on AFWUtil.isAFWForBYOD.
	 */
	private void performBezelSconnectHandle(ArrayList<Uri> arrayList) {
	    Intent intent = new Intent()
	    .setAction(ACTION_START_SCONNECT_BEZEL);
	    if(arrayList != null)
	    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, arrayList);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utils.log("Activity Not found!!!");
            if(AFWUtil.isAFWForBYOD(mContext)) {
                Toast.makeText(mContext, R.string.IDS_CMV_TPOP_SECURITY_POLICY_PREVENTS_USE_OF_QUICK_CONNECT, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.IDS_CMV_TPOP_FAILED_TO_ENABLE_QUICK_CONNECT, Toast.LENGTH_SHORT).show();
            }
        }
	}
	private static final String ACTION_START_SCONNECT_BEZEL = "com.samsung.android.sconnect.START";

	// expands the selected folders into their item URIs; null when over the capacity limit
	private ArrayList<Uri> getLocalItemsListFromFolders(ArrayList<Uri> arrayList) {
		// Each selected URI stands for its folder: its bucket ID builds a where clause and only
		// _ID is fetched. Cloud URIs query their own provider; others query the external media DB.
		final String[] col = new String[] { BaseColumns._ID };

		Uri uri;
		long bucketId;
		String where;
		ArrayList<Uri> tempList = new ArrayList<Uri>();
		for(Iterator<Uri> iterator = arrayList.iterator(); iterator.hasNext(); ) {
			uri = iterator.next();
	      	bucketId = mDB.getBucketID(uri);
        	where = MediaStore.Video.Media.BUCKET_ID + " = " + bucketId;

            Uri providerUri;

            if (mCloudUtil.isCloudTypeContent(uri))
                providerUri = mCloudUtil.getProviderUri(uri);
            else
                providerUri = DB.EXTERNAL_MEDIA_DB_URI;

            // The provider URI is matched by reference; for that provider, item URIs carry the ID
            // as an "id" query parameter, not as an appended path segment.
            boolean isTcloud = (providerUri == CloudUtil.SKTCLOUD_URI) ? true : false;

            Cursor c = mContext.getContentResolver().query(providerUri, col, where, null, null);
        	if (c != null) {
        		c.moveToFirst();
        		while (c.isAfterLast() == false) {
        		    if (isTcloud && CloudUtil.SKTCLOUD_URI != null) {
        		        tempList.add(CloudUtil.SKTCLOUD_URI.buildUpon()
                            .appendQueryParameter("id", String.valueOf(c.getLong(0))).build());
        		    } else
				        tempList.add(ContentUris.withAppendedId(providerUri, c.getLong(0)));
        			c.moveToNext();
        		}
        		c.close();
	            c=null;
        	}
			// The limit applies to the running total across folders: folders of 30 and 25 items
			// reach 55 after the second, so the notice shows, null is returned and later folders
			// are not queried; exactly 50 passes.
			if (tempList.size() > OVER_CAPACITY_LIMIT) {
				showOverCapacityNotice();
				tempList.clear();
				tempList = null;
	            break;
			}
		}

    return tempList;
	 }

	/**
	 * Clears the selection, then stops the action mode of the current video list fragment and
	 * notifies the finish listener; mContext must be an Activity for the fragment lookup.
	 */
	public void finishAfterCommand() {
	    reset();
		VideoListFragment f = Utils.getCurrentVideoListFragment((Activity)mContext);
		if( f != null) {
			f.stopActionMode();
		}
		if (mFinishListener != null) {
			mFinishListener.onFinished();
		}
	}

	/**
	 * Told when a command on the selection has run (the pick-list screens close then).
	 */
	public interface OnFinishListener {
		void onFinished();
	}

	/**
	 * Only one finish listener is kept; setting a new one replaces the old.
	 */
	private OnFinishListener mFinishListener;

	public void setFinishListener(OnFinishListener listener) {
		mFinishListener = listener;
	}


	/**
	 * Formats the over_capacity string with the limit of 50; does nothing without a context.
	 */
	private void showOverCapacityNotice() {
		if(mContext == null)
			return;
    	String overCapacity = mContext.getResources().getString(R.string.over_capacity, OVER_CAPACITY_LIMIT);
    	Toast.makeText(mContext, overCapacity, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called when a DeleteOperation created here reports completion, whether the delete came from
	 * the selection or from supportSingleDelete.
	 */
	@Override
	public void onDeleteFinished() {
		finishAfterCommand();
	}

	/**
	 * The supportSingle methods wrap one URI in a list and reuse the same handlers without reading
	 * the selection. Delete still ends in finishAfterCommand through the callback, so any current
	 * selection is cleared too.
	 */
	public void supportSingleDelete(Uri uri, ListType listType) {
	    ArrayList<Uri> arrayList = new ArrayList<Uri>();
        arrayList.add(uri);

        if(listType.isFolder()) {
            performDeleteFolders(arrayList);
        } else {
            mMultiDelete = performDelete(arrayList);
        }
	}

	/**
	 * Single share picks the folder expansion, the SLink path or a plain share from the list type.
	 */
	public void supportSingleShareVia(Uri uri, ListType listType) {
	    ArrayList<Uri> arrayList = new ArrayList<Uri>();
        arrayList.add(uri);

		if(listType.isFolder()) {
		    performShareViaFolders(arrayList);
		} else if(listType.isSLinkFileList()) {
		    performSlinkShareVia(arrayList);
		} else {
		    performShareVia(arrayList);
		}
	}

	public void supportSingleDLNADownload(Uri uri) {
	    ArrayList<Uri> arrayList = new ArrayList<Uri>();
        arrayList.add(uri);

		performNearbyFileDownload(arrayList);
	}

	public void supportSingleSlinkDownload(Uri uri) {
	    ArrayList<Uri> arrayList = new ArrayList<Uri>();
        arrayList.add(uri);

		performSLinkFileDownload(arrayList);
	}

    /**
     * Shows the confirmation dialog for one URI, using the caller's title in the message.
     */
    public void supportSingleCloudDownload(Uri uri, ListType listType, String epName) {
        ArrayList<Uri> arrayList = new ArrayList<Uri>();
        arrayList.add(uri);
        showCloudDonwloadDialog(arrayList, listType, epName);
    }

    /**
     * OK downloads the list, expanding folders first for folder lists; Cancel just dismisses.
     */
    public void showCloudDonwloadDialog(final ArrayList<Uri> arrayList, final ListType listType, String title) {

        AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
        popup.setTitle(R.string.menu_download);
        if (arrayList != null) {
            // One item uses the single-item message with the title; more than one uses the
            // multi-item message; an empty list leaves the dialog with no message.
            if (arrayList.size() == 1) {
                popup.setMessage(mContext.getResources().getString(R.string.start_contents_download, title));
            } else if (arrayList.size() > 1) {
                popup.setMessage(mContext.getResources().getString(R.string.dropbox_selected_content_download, title));
            }
        }

        // The listener reads the list when it runs, so it acts on the URIs as they are when OK is
        // pressed.
        popup.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (listType.isFolder()) {
                    performCloudDownloadFolders(arrayList);
                } else {
                    performCloudDownload(arrayList);
                }
            }
        });

        popup.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });

        popup.show();
    }

    /**
     * The single private and KNOX methods run the file variants, never the folder ones.
     */
    public void supportSingleMoveToPrivate(Uri uri) {
        ArrayList<Uri> arrayList = new ArrayList<Uri>();
        arrayList.add(uri);
        performMoveToPrivate(arrayList);
   }

    public void supportSingleRemoveFromPrivate(Uri uri) {
        ArrayList<Uri> arrayList = new ArrayList<Uri>();
        arrayList.add(uri);
        performRemoveFromPrivate(arrayList);
    }

	public void supportSingleMoveToKNOX(Uri uri) {
		ArrayList<Uri> arrayList = new ArrayList<Uri>();
		arrayList.add(uri);
		performMoveToKNOX(arrayList);
	}

	public void supportSingleRemoveFromKNOX(Uri uri) {
		ArrayList<Uri> arrayList = new ArrayList<Uri>();
		arrayList.add(uri);
		performRemoveFromKNOX(arrayList);
	}

	/**
	 * Returns the intent from SLinkUtil without starting it; the caller launches it.
	 */
	public Intent supportSingleSendToAnotherDevice(Uri uri) {
		ArrayList<Uri> arrayList = new ArrayList<Uri>();
		arrayList.add(uri);
		return SLinkUtil.getInstance(mContext).sendToAnotherDevice(arrayList);
	}

	@Override
	public void onMoveKNOXFinished() {
		finishAfterCommand();
	}

	/**
	 * Receives true when the selection reaches the list total and false when it drops one below it
	 * or selectAll refuses an over-limit list.
	 */
	public interface OnSelectAllCheckedStateUpdateListener {
		public void onUpdate(boolean selectedAll);
	}

	/**
	 * Static, so the listener serves every instance and outlives destroyInstance.
	 */
	public static void setOnSelectAllCheckedStateUpdateListener(OnSelectAllCheckedStateUpdateListener listener) {
		mOnSelectAllCheckedStateUpdateListener = listener;
	}
    private static OnSelectAllCheckedStateUpdateListener mOnSelectAllCheckedStateUpdateListener;

    /**
     * Static selection store. Key and value are the same URI, and insertion order gives the order
     * returned by get and getFirstItem. It is null only after destroyInstance until a new instance
     * is built.
     */
    private static LinkedHashMap<Uri, Uri> mHashMap;

    /**
     * Opens the studio with the URIs and their count, granting read permission on the URIs.
     */
    private void performStudio(ArrayList<Uri> arrayList) {

        // An empty list, which can come from folders with no items, sends a count of -1 and a null
        // list.
        int selectedCount = arrayList.isEmpty() ? -1 : arrayList.size();

        // Launch the application
        Intent startSstudioIntent = new Intent("com.sec.android.mimage.sstudio");
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedItems", selectedCount == -1 ? null : arrayList);
        startSstudioIntent.putExtras(bundle);
        startSstudioIntent.putExtra("selectedCount", selectedCount);
        startSstudioIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startSstudioIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        try {
            ((Activity)mContext).startActivity(startSstudioIntent);
        } catch (ActivityNotFoundException e) {
            Utils.log("Activity Not found!!!");
            e.printStackTrace();
            Toast toast = Toast.makeText(mContext, "Target Activity Not Found", Toast.LENGTH_LONG);
            toast.show();
        }
    }

    private void performStudioFolders(ArrayList<Uri> arrayList) {
        ArrayList<Uri> tempList = getLocalItemsListFromFolders(arrayList);
        if(tempList != null) {
            performStudio(tempList);
        }
    }


    /**
     * Static, like the select-all listener, so it is shared by all instances.
     */
    public static void setOnUpdateTotalSizeListener(OnUpdateTotalSizeListener listener) {
        mOnUpdateTotalSizeListener = listener;
    }
    private static OnUpdateTotalSizeListener mOnUpdateTotalSizeListener;
    public static interface OnUpdateTotalSizeListener {
        public void onUpdate(long value);
    }
	/**
	 * Message code for the running total of sizes posted by performDetails.
	 */
	public static final int UPDATE_TOTAL_SIZE = 0;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the instance; the size listener is called there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
            if (msg != null) {
                switch (msg.what) {
                    case UPDATE_TOTAL_SIZE:
                        long totalSize = ((Bundle)msg.obj).getLong("size");
                        if (mOnUpdateTotalSizeListener != null)
                            mOnUpdateTotalSizeListener.onUpdate(totalSize);
                        break;
                }
            }
       }
    };

    /**
     * With two or more items, a background thread sums sizes while the multi-item dialog opens. A
     * single item gets the plain details dialog and no thread, and an empty selection shows
     * nothing.
     */
    public void performDetails(final ListType listType) {
        Thread UpdateTotalSize = null;
         Runnable UpdateSize = new Runnable() {

            @Override
            public void run() {
                long totalSize = 0;
                long sizefile = 0;
                Bundle bundle = new Bundle();
                Uri uri;
                 try
                 {
                     // The thread reads the live static map. A change to the selection during the
                     // walk throws ConcurrentModificationException, which is caught and ends the
                     // sum early.
                     for(final Iterator<Uri> iter = mHashMap.values().iterator(); iter.hasNext();) {
                            uri = iter.next();
                            if (listType.isFolder()) {
                                sizefile = mDB.getCurrentFolderSizeOnExternalDB(uri);
                            } else {
                                sizefile = mDB.getSize(uri);
                            }
                            totalSize += sizefile;
                            bundle.putLong("size", totalSize);
                            mHandler.sendMessage(Message.obtain(mHandler, UPDATE_TOTAL_SIZE, bundle));
                    }
                 }
                 catch(ConcurrentModificationException e) {
                     e.printStackTrace();
                 }
            }
        };
        if(mHashMap ==null || mHashMap.isEmpty())
            return;

        ArrayList<Uri> arrayList= new ArrayList<Uri>(mHashMap.values());

        // A running total is posted after each item: sizes 10, 20 and 30 post 10, 30 and 60.
        // Folder lists use the folder's size on the external DB.
        if(arrayList.size() > 1) {
            UpdateTotalSize = new Thread(UpdateSize);
            UpdateTotalSize.start();
            DetailsDialogForMultiSelector dlg = new DetailsDialogForMultiSelector(mContext, listType);
            dlg.showDialog();
        }
        else if(arrayList.size() == 1) {
                DetailsDialog dlg = new DetailsDialog(mContext, arrayList.get(0), listType);
                dlg.showDialog();
        }
    }

    /**
     * Returns null when nothing is selected or when the selected folders hold more than 50 items;
     * otherwise returns an intent for the caller to start.
     */
    public Intent performSendToAnotherDevice(ListType listType) {
        Intent intent = null;
        if (mHashMap == null || mHashMap.isEmpty())
            return intent;

        ArrayList<Uri> arrayList = new ArrayList<Uri>(mHashMap.values());
        if(arrayList != null) {
            if (listType.isFolder()) {
                ArrayList<Uri> tempList = getLocalItemsListFromFolders(arrayList);
                if (tempList != null) {
                    intent = SLinkUtil.getInstance(mContext).sendToAnotherDevice(tempList);
                }
            } else {
                intent = SLinkUtil.getInstance(mContext).sendToAnotherDevice(arrayList);
            }
        }
        return intent;
    }

    /**
     * Builds the share intent for the whole selection and returns it unstarted; null when nothing
     * is selected.
     */
    public Intent performSlinkShareVia() {
        Intent intent = null;
        if (mHashMap == null || mHashMap.isEmpty())
            return intent;

        ArrayList<Uri> arrayList = new ArrayList<Uri>(mHashMap.values());
        if(arrayList != null)
            intent = SLinkUtil.getInstance(mContext).requestShareVia(arrayList);
        return intent;
    }

    /**
     * Starts the share intent for result with request code 100, which needs mContext to be an
     * Activity; a null intent is only logged.
     */
    public void performSlinkShareVia(ArrayList<Uri> arrayList) {
        if(arrayList != null) {
          Intent intent = SLinkUtil.getInstance(mContext).requestShareVia(arrayList);
            if(intent != null) {
                Utils.log("performSlinkShareVia : (Activity)mContext - " + ((Activity)mContext).toString());
                try {
                    ((Activity)mContext).startActivityForResult(intent, 100);
                } catch (ActivityNotFoundException e) {
                      Utils.log("Activity Not found!!!");
                      e.printStackTrace();
                      Toast toast = Toast.makeText(mContext, "Target Activity Not Found", Toast.LENGTH_LONG);
                      toast.show();
                }
            }
            else
                Utils.log("fail to slink share via");
       }
    }

    /**
     * Exposes the DeleteOperation kept by the last file delete, or null if none has run.
     */
    public DeleteOperation getMultiDelete() {
    	return mMultiDelete;
    }

}
