/*
 * Dispatches a selected options-menu item to the matching action on the current video list. Each
 * execute call stores the activity, list type, cloud helper and a fresh progress dialog in
 * instance fields, then picks a handler by menu id. Most handlers either pass a command constant
 * to the shared MultiSelector, open a single-choice dialog whose choice is saved through Pref and
 * then broadcast or applied, or start another activity. Because one shared instance holds these
 * fields, handlers and their dialog listeners read whatever the latest execute stored, so execute
 * must run before any handler that uses mContext, mActivity or mListType.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoMain;
import com.samsung.everglades.video.myvideo.activities.SLinkRegister;
import com.samsung.everglades.video.myvideo.activities.SearchList;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.Features;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Pref;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.common.VZCloudUtils;
import com.samsung.everglades.video.myvideo.dialogs.RenameDialog;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;
import com.samsung.everglades.video.myvideo.list.ContentChanger;
import com.samsung.everglades.video.myvideo.list.MultiSelector;

/**
 * Singleton command whose fields are overwritten on every execute, so it keeps no state per screen
 * beyond the last call; dialog listeners created earlier see the newer values.
 */
public class MenuOptionsItemSelectedCmd implements ICommand {
	/**
	 * execute sets mActivity and mContext to the same activity; viewByMenu, sortByMenu and
	 * viewOptionMenu set mContext again from their own args.
	 */
	private Activity mActivity;
	private Context mContext;
	private ListType mListType;

	/**
	 * Created eagerly when the class loads; getInstance always returns this object.
	 */
	private static MenuOptionsItemSelectedCmd uniqueInstance = new MenuOptionsItemSelectedCmd();

	// S-Link progress dialog
	private ProgressDialog mProgressDialog;
	/**
	 * Holds the most recent edit popup or deregister dialog; each new one replaces the reference.
	 */
	private AlertDialog mDialog;

	/**
	 * Any message reaching mHandler dismisses the progress dialog; the delay is 1000 * 4 = 4000
	 * ms.
	 */
	private static final int HANDLE_DISSMISS_PROGRESS_DIALOG = 0;
	private static final int DELAY_DISSMISS_PROGRESS_DIALOG = 1000 * 4;
	private CloudUtil mCloudUtil;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first initializes this class,
	 * which therefore needs one. handleMessage ignores msg.what and always dismisses the progress
	 * dialog.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			super.handleMessage(msg);
		}
	};

	/**
	 * Private so uniqueInstance stays the only instance.
	 */
	private MenuOptionsItemSelectedCmd() { }

	public static MenuOptionsItemSelectedCmd getInstance() {
		return uniqueInstance;
	}

	/**
	 * Fields are refreshed before dispatch so every handler below works on this call's activity
	 * and list type. Menu ids that match no branch are ignored.
	 */
	@Override
	public void execute(Args args) {
		mActivity = args.getActivity();
		mContext = args.getActivity();
		mListType = args.getListType();
		mCloudUtil = CloudUtil.get(mActivity);

		// A new ProgressDialog is built on each call for the current activity; with a null context
		// the previous dialog stays in mProgressDialog.
		if (mContext != null) {
			mProgressDialog = new ProgressDialog(mContext);
		}

		int menuId = args.getMenuItemId();

		if (menuId == R.id.action_search) {
			searchMenu(args);
		} else if (menuId == R.id.action_autoplay_settings) {
			autoPlayMenu(args);
		} else if (menuId == R.id.action_video_editor) {
			callVideoEditorMenu();
		} else if (menuId == R.id.action_delete_done) {
			deleteMenu(args);
		} else if (menuId == R.id.action_delete) {
			openDeleteListMenu(args);
		} else if (menuId == R.id.action_download) {
			openFileDownloadListMenu(args);
		} else if (menuId == R.id.action_move_to_knox) {
			// Direction 0 moves the selection in, 1 removes it; the same convention is used for
			// movePrivateMenu.
			moveKnoxMenu(args, 0);
		} else if (menuId == R.id.action_remove_from_knox) {
			moveKnoxMenu(args, 1);
		} else if (menuId == R.id.action_move_to_private) {
			movePrivateMenu(args, 0);
		} else if (menuId == R.id.action_remove_from_private) {
			movePrivateMenu(args, 1);
		} else if (menuId == R.id.action_share) {
			shareViaMenu(args);
		} else if (menuId == R.id.select_all_checkbox) {
			selectAllMenu(args);
		} else if (menuId == R.id.action_select) {
			selectMenu(args);
		} else if (menuId == R.id.action_viewby) {
			viewByMenu(args);
		} else if (menuId == R.id.action_sortby) {
			sortByMenu(args);
		} else if (menuId == R.id.action_cloud_view_option) {
			viewOptionMenu(args);
		} else if (menuId == R.id.action_details) {
			detailsMenu(args);
		} else if (menuId == R.id.action_rename) {
			renameMenu(args);
		}  else if (menuId == R.id.menu_vzcloud) {
			VZCloudUtils.launchVZCloud(mActivity, "com.vcast.mediamanager.ACTION_VIDEOS");
		}  else if (menuId == R.id.action_studio) {
			MultiSelector.getInstance(mContext).perform(MultiSelector.STUDIO_CMD, mListType);
		} else if (menuId == R.id.action_edit) {
			editMenu(args);
		} else if (menuId == R.id.action_sendto_another_device) {
			sendToAnotherDeviceMenu();
		} else if (menuId == R.id.action_deregisterd_device) {
			// Any exception while opening the registration screen is printed rather than thrown,
			// so the menu press cannot crash the activity.
			try {
				Intent intent = new Intent(mContext, SLinkRegister.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mActivity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the search list type from the kind of list being shown. Only device file lists pass a
	 * real device id; the other cases send -1. With a null list type no search is started.
	 */
	public void searchMenu(Args args) {
		ListType listtype = args.getListType();
		int type;
		int slink_id = -1;
		
		if (listtype != null) {
			if (listtype.isNearbyFileList()) {
				type = ListType.Type.ALLSHARE_SEARCH_FILE_LIST;
			} else if (listtype.isSLinkFileList()) {
				type = ListType.Type.SLINK_SEARCH_FILE_LIST;
				slink_id = args.getSLinkDeviceId();
			} else {
				type = ListType.Type.SEARCH;
			}

			try {
				Intent intent = new Intent(mContext, SearchList.class);
				intent.putExtra("list_type", type);
				intent.putExtra("s_link_device_id", slink_id);
				// CLEAR_TOP with SINGLE_TOP reuses a SearchList already on top of the stack
				// instead of stacking another one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				mActivity.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Index 0 of the choice list means on and 1 means off, the inverse of the stored boolean: a
	 * stored true checks item 0, and the default false checks item 1.
	 */
	public void autoPlayMenu(Args args) {
		boolean isOn = Pref.get(mActivity).loadBoolean("autoPlay", false);
		int setValue = 0;
		if (isOn) {
			setValue = 0;
		} else {
			setValue = 1;
		}
		AlertDialog.Builder popup = new AlertDialog.Builder(mActivity);
		popup.setTitle(R.string.autoplaysettingtitle);
		popup.setSingleChoiceItems(R.array.video_auto_off_option, setValue,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						// Each choice writes a different value under the same log key; the null
						// check keeps a cleared activity from reaching the logger.
						case 0:
							updateAutoPlay(true);
							if(mActivity != null){
								Utils.insertLog(mActivity, "VPAP", 1000);
							}
							break;
						case 1:
							updateAutoPlay(false);
							if(mActivity != null){
								Utils.insertLog(mActivity, "VPAP", 0);
							}
							break;
						default:
							break;
						}
						dialog.dismiss();
					}
				}
		);

		popup.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}
		);

		popup.show();
	}

	/**
	 * Picks the on or off toast text for the given state.
	 */
	private String getAutoStateString(Context context, boolean isOn) {
		return isOn ? context.getString(R.string.autoplayontoast) : context.getString(R.string.autoplayofftoast);
	}

	/**
	 * Saves the setting first, then shows a toast in the form "title : state", then broadcasts the
	 * new value so receivers outside this list can follow it.
	 */
	private void updateAutoPlay(boolean isOn) {
		Pref.get(mActivity).saveState("autoPlay", isOn);
		Toast.makeText(mActivity , mActivity.getString(R.string.autoplaysettingtitle) + " : " + getAutoStateString(mActivity, isOn), Toast.LENGTH_SHORT).show();

		Intent i = new Intent("com.sec.android.app.videoplayer.AUTO_PLAY_NEXT");
		i.putExtra("autoplay", isOn);
		mActivity.sendBroadcast(i);
	}

	/**
	 * When neither editor package is installed, the dialog offers the editor's store page if the
	 * store app exists, or else the store's install page. cancelSelectionMode runs on every path,
	 * so selection mode ends even while a download dialog is still open.
	 */
	public void callVideoEditorMenu() {
		// if slow fast item selected then handleSlowFastEditorCase called.
		MultiSelector selector = MultiSelector.getInstance(mContext);
		// Slow-fast items take precedence over the installed-editor check. SLOW_FAST_EDITOR_CMD is
		// used even when no editor package is present.
		if (selector.getSlowFastItemCount() != 0) {
			handleSlowFastEditorCase();
		} else if (Utils.isPackageAvailable(mContext, "com.sec.android.app.ve")
				|| Utils.isPackageAvailable(mContext, "com.sec.android.app.vefull")) {
			handleVideoEditorCase();
		} else {
			// check whether SamsungApps is installed or not
			if (Utils.isPackageAvailable(mContext, "com.sec.android.app.samsungapps")) {
				showVideoEditorDownloadDialog();
			} else {
				showSamsungAppsDownloadDialog();
			}
		}

		cancelSelectionMode();
	}

	/**
	 * Lets MultiSelector open the editor for the current selection using the stored list type.
	 */
	private void handleVideoEditorCase() {
		MultiSelector.getInstance(mContext).perform(MultiSelector.VIDEO_EDITOR_CMD,
				mListType);
	}

	// only for slowfast item 
	private void handleSlowFastEditorCase() {
		MultiSelector.getInstance(mContext).perform(MultiSelector.SLOW_FAST_EDITOR_CMD,
				mListType);
	}

	/**
	 * The positive button opens the editor's store page; any exception from that is caught and
	 * dropped, and cancel just closes the dialog.
	 */
	private void showVideoEditorDownloadDialog() {
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setTitle(R.string.download_popup_title)
				.setMessage(R.string.video_editor_download_message)
				.setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							openVideoEditorDownloadPageOnSamsungApps();
						} catch (Exception e) {
						}
					}})
				.setNegativeButton(R.string.cancel, null).create();
		dialog.show();
	}

	/**
	 * Shows nothing when there is no context; otherwise OK opens the install page.
	 */
	private void showSamsungAppsDownloadDialog() {
		if (mContext != null) {
			AlertDialog dialog = new AlertDialog.Builder(mContext)
					.setTitle(R.string.download_popup_title)
					.setMessage(R.string.samsung_apps_download_message)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								openSamsungAppsInstallPage();
							} catch (Exception e) {
							}
						}})
					.setNegativeButton(R.string.cancel, null).create();
			dialog.show();
		}
	}

	/**
	 * The product page is chosen by Features.VIDEO_EDITOR_FULL, not by which editor package the
	 * caller checked. FLAG_ACTIVITY_NEW_TASK lets the start work from any Context. If no activity
	 * handles the URI, the error is logged and a toast is shown.
	 */
	private void openVideoEditorDownloadPageOnSamsungApps() {
		Intent i = new Intent();
		if (Features.VIDEO_EDITOR_FULL) {
			i.setData(Uri.parse("samsungapps://ProductDetail/com.sec.android.app.vefull"));
		} else {
			i.setData(Uri.parse("samsungapps://ProductDetail/com.sec.android.app.ve"));
		}
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			mContext.startActivity(i);
		} catch (ActivityNotFoundException e) {
			Utils.log("Activity Not found!!!");
			e.printStackTrace();
			Toast.makeText(mContext, "Target Activity Not Found",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Opens a web page through ACTION_VIEW; when no app can handle it, a toast is shown instead of
	 * throwing.
	 */
	private void openSamsungAppsInstallPage() {
		if (mContext != null) {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("http://apps.samsung.com/mw/apps311.as"));
			try {
				mContext.startActivity(i);
			} catch (ActivityNotFoundException e) {
				Utils.log("Activity Not found!!!");
				e.printStackTrace();
				Toast.makeText(mContext, "Target Activity Not Found",
						Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Finishes the activity carried in args; it does not touch the stored fields.
	 */
	public void cancelMenu(Args args) {
		Activity activity = args.getActivity();
		activity.finish();
	}

	/**
	 * Takes the context from args but the list type stored by execute.
	 */
	public void deleteMenu(Args args) {
		Context context = args.getActivity();
		MultiSelector.getInstance(context).perform(MultiSelector.DELETE_CMD,
				mListType);
	}

	/**
	 * Uses the list type from args rather than mListType. The share, editor and cloud commands
	 * receive the list type; the nearby, move, remove and device download commands use the perform
	 * overload that takes only the command.
	 */
	public void doneMenu(Args args) {
		Context context = args.getActivity();
		ListType listType = args.getListType();
		// Only the first matching attribute runs. If none matches, nothing happens. The
		// VIDEO_EDITOR_CMD used for the video editor branch is the same code as
		// handleVideoEditorCase.
		if (listType.isShareViaAttr()) {
			MultiSelector.getInstance(context).perform(MultiSelector.SHARE_VIA_CMD,
					listType);
		} else if (listType.isVideoEditorAttr()) {
			MultiSelector.getInstance(context).perform(MultiSelector.VIDEO_EDITOR_CMD,
					listType);
		} else if (listType.isCloudDownloadAttr()) {
			MultiSelector.getInstance(context).perform(MultiSelector.CLOUD_DOWNLOAD_CMD, listType);
		} else if (listType.isNearbyDownloadAttr()) {
			MultiSelector.getInstance(context).perform(MultiSelector.NEARBY_FILE_DOWNLOAD_CMD);
		} else if (listType.isMoveKNOXAttr()) {
			MultiSelector.getInstance(context).perform(MultiSelector.MOVE_TO_KNOX_CMD);
		} else if (listType.isRemoveKNOXAttr()) {
			MultiSelector.getInstance(context).perform(MultiSelector.REMOVE_FROM_KNOX_CMD);
		} else if (listType.isSLinkDownloadAttr()) {
			MultiSelector.getInstance(context).perform(MultiSelector.SLINK_DOWNLOAD_CMD);
		}
	}

	/**
	 * Only switches the current fragment into delete selection mode; the delete itself runs
	 * through deleteMenu when action_delete_done is chosen. Without a current fragment nothing
	 * happens.
	 */
	public void openDeleteListMenu(Args args) {
		VideoListFragment f = Utils.getCurrentVideoListFragment(mActivity);
		if (f != null) {
			f.setSelectionModeforDelete();
		}
	}

	/**
	 * Nearby and device file lists go through perform; every other list uses
	 * performCloudContentDownload and returns early, so the -1 start value is always replaced
	 * before use.
	 */
	public void openFileDownloadListMenu(Args args) {
		int downloadCmd = -1;
		if (mListType.isNearbyFileList()) {
			downloadCmd = MultiSelector.NEARBY_FILE_DOWNLOAD_CMD;
		} else if (mListType.isSLinkFileList()) {
			downloadCmd = MultiSelector.SLINK_DOWNLOAD_CMD;
		} else {
			downloadCmd = MultiSelector.CLOUD_DOWNLOAD_CMD;
			MultiSelector.getInstance(mContext).performCloudContentDownload(downloadCmd, mListType);
			return;
		}
		MultiSelector.getInstance(mContext).perform(downloadCmd, mListType);
	}

	/**
	 * The selected count comes from args; a count of zero or less does nothing and keeps selection
	 * mode. With a positive count, selection mode ends even if the direction is neither 0 nor 1.
	 */
	public void moveKnoxMenu(Args args, int moveDirection) {
		Context context = args.getActivity();
		int count = args.getCount();

		if (count > 0) {
			if (moveDirection == 0) {
				MultiSelector.getInstance(context).perform(MultiSelector.MOVE_TO_KNOX_CMD);
			} else if (moveDirection == 1) {
				MultiSelector.getInstance(context).perform(MultiSelector.REMOVE_FROM_KNOX_CMD);
			}

			cancelSelectionMode();
		}
	}

	/**
	 * Unlike moveKnoxMenu, there is no count check. Folder lists use the folder variants of each
	 * command, and selection mode always ends afterwards.
	 */
	public void movePrivateMenu(Args args, int moveDirection) {
		Context context = args.getActivity();

		if (moveDirection == 0) {
			if (mListType.isFolder()) {
				MultiSelector.getInstance(context).perform(MultiSelector.MOVE_TO_PRIVATE_FOLDER_CMD);
			} else {
				MultiSelector.getInstance(context).perform(MultiSelector.MOVE_TO_PRIVATE_CMD);
			}
		} else if (moveDirection == 1) {
			if (mListType.isFolder()) {
				MultiSelector.getInstance(context).perform(MultiSelector.REMOVE_FROM_PRIVATE_FOLDER_CMD);
			} else {
				MultiSelector.getInstance(context).perform(MultiSelector.REMOVE_FROM_PRIVATE_CMD);
			}
		}

		cancelSelectionMode();
	}

    /**
     * Device file lists build a share intent and start it for a result; a null intent is only
     * logged. Other lists delegate to SHARE_VIA_CMD, and only the device branch ends selection
     * mode here.
     */
    public void shareViaMenu(Args args) {
        MultiSelector ms = MultiSelector.getInstance(mContext);
        if (ms != null) {
            if (mListType.isSLinkFileList()) {
                Intent intent = ms.performSlinkShareVia();
                if (intent != null) {
                	try {
                		mActivity.startActivityForResult(intent, 100);
                	} catch (ActivityNotFoundException e) {
            			Utils.log("Activity Not found!!!");
            			e.printStackTrace();
            			Toast.makeText(mContext, "Target Activity Not Found",
            					Toast.LENGTH_LONG).show();
            		}
                } else {
                    Utils.log("fail to slink share via");
                }
                cancelSelectionMode();
            } else {
                ms.perform(MultiSelector.SHARE_VIA_CMD, mListType);
            }
        }
    }
    /**
     * Builds an install-shortcut broadcast whose target is a main-action intent for VideoMain,
     * with a fixed label and the app mipmap icon. It uses the activity from args and none of the
     * stored fields.
     */
    public void shortcutToPopupMenu(Args args) {
        Activity activity = args.getActivity();
        Intent shortcutIntent =
                new Intent(activity, VideoMain.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);

        Intent addIntent = new Intent();
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "Video");
        addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity,
                        R.mipmap.video));

        addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        activity.sendBroadcast(addIntent);
    }

	/**
	 * A checked box selects every row using the cursor and adapter from args; an unchecked box
	 * clears the whole selection.
	 */
	public void selectAllMenu(Args args) {
		Context context = args.getActivity();
		boolean isChecked = args.getIsChecked();
		Cursor c = args.getCursor();
		BaseAdapter adapter = args.getAdapter();
		if (isChecked) {
			MultiSelector.getInstance(context).selectAll(c, mListType, adapter);
		} else {
			MultiSelector.getInstance(context).deSelectAll();
		}
	}

	/**
	 * Turns on selection view mode in the current fragment, if there is one.
	 */
	private void selectMenu(Args args) {
		VideoListFragment f = Utils.getCurrentVideoListFragment(mActivity);
		if (f != null) {
			f.setSelectContentViewMode(true);
		}
	}

	/**
	 * The stored lastViewAs value is passed as the checked index. The log records the label at the
	 * chosen index from the same array that fills the dialog.
	 */
	public void viewByMenu(Args args) {
		mContext = args.getActivity();

		int viewValue = Pref.get(mContext).loadInt("lastViewAs", 0);
		AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
		popup.setTitle(mContext.getString(R.string.menu_view_by));
		popup.setSingleChoiceItems(R.array.video_view_by_option, viewValue,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						viewBy(which);
						if (mActivity != null) {
							String[] res = mContext.getResources().getStringArray(R.array.video_view_by_option);
							Utils.insertLog(mActivity, "VPVA", -1, res[which]);
						}
						dialog.dismiss();
					}
				}
		);
		popup.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			}
		);

		popup.show();
	}

	/**
	 * 0 maps to GRID, 1 to LIST and any other index to FOLDER. The type is saved and then
	 * ContentChanger swaps the shown fragment to match.
	 */
	private void viewBy(int which) {
		int listType;
		if (which == 0) {
			listType = ListType.Type.GRID;
		} else if (which == 1) {
			listType = ListType.Type.LIST;
		} else {
			listType = ListType.Type.FOLDER;
    	}

		if(listType != -1){
			Pref.get(mContext).saveState("lastViewAs", listType);
			ContentChanger.getInstance(mActivity)
					.setContentFragment(listType);
		}
	}

	/**
	 * Each list kind has its own preference key. The nearby value loses its offset for display: a
	 * stored 3 checks index 1, and values below 2 are used as they are.
	 */
	public void sortByMenu(Args args) {
		mContext = args.getActivity();
		int sortValue;
		if (mListType.isNearbyFileList() || mListType.isNearbyDownloadAttr()) {
			// nearby sort orders are stored with an offset of 2
			sortValue = Pref.get(mContext).loadInt("allsharesortorder", 0);
			if (sortValue >= 2) {
				sortValue -= 2;
			}
		} else if (mListType.isSLinkFileList()) {
			sortValue = Pref.get(mContext).loadInt("slinksortorder", 0);
		} else {
			sortValue = Pref.get(mContext).loadInt("sortorder", 0);
		}
		AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
		popup.setTitle(mContext.getString(R.string.sortyby));

		popup = createPersonalPopup(popup, sortValue);

		popup.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		popup.show();
	}


	/**
	 * Nearby lists use their own label array. On click, nearby lists add the offset of 2 back
	 * before saving, so picking index 1 stores 3, matching the subtraction in sortByMenu. When
	 * mActivity is null, the choice is not saved; the dialog is only closed.
	 */
	private AlertDialog.Builder createPersonalPopup(AlertDialog.Builder popup, int sortValue) {
		int sortOption;
		if (mListType.isNearbyFileList() || mListType.isNearbyDownloadAttr()) {
			sortOption = R.array.video_allshare_sort_option;
		} else {
			sortOption = R.array.video_personal_sort_option;
		}
		popup.setSingleChoiceItems(sortOption, sortValue,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (mActivity != null) {
							String[] res;
							Resources re = mContext.getResources();
							if (mListType.isNearbyFileList() || mListType.isNearbyDownloadAttr()) {
								sortBy(which + 2);
								res = re.getStringArray(R.array.video_allshare_sort_option);
							} else {
								sortBy(which);
								res = re.getStringArray(R.array.video_personal_sort_option);
							}
							Utils.insertLog(mActivity, "VPSB",
									-1, res[which]);
						}
						dialog.dismiss();
					}
				}
		);
		return popup;
	}

	/**
	 * Nearby lists write only allsharesortorder and device lists only slinksortorder; every other
	 * list writes both slinksortorder and sortorder. After saving, listeners are notified, and
	 * then either the fragment re-sorts its grid or a broadcast carries the new value.
	 */
	private void sortBy(int which) {
		if (mListType.isNearbyFileList() || mListType.isNearbyDownloadAttr()) {
			Pref.get(mContext).saveState("allsharesortorder", which);
		} else if (mListType.isSLinkFileList()) {
			Pref.get(mContext).saveState("slinksortorder", which);
		} else {
			Pref.get(mContext).saveState("slinksortorder", which);
			Pref.get(mContext).saveState("sortorder", which);
		}
		Utils.callOptionChanged();

		if (Features.FLAG_SUPPORT_ANIMATION) {
			// The cast needs mContext to be an Activity, which holds because it always comes from
			// args.getActivity().
			VideoListFragment f = Utils.getCurrentVideoListFragment((Activity) mContext);
			if (f != null) {
				f.setGridSort();
			}
		} else {
			Intent i = new Intent("com.sec.android.app.videoplayer.SORT_BY");
			i.putExtra("sortby", which);
			mContext.sendBroadcast(i);
		}
	}

	/**
	 * Checks the stored lastCloudViewOption and lets createPersonalViewOptionPopup fill in the
	 * choices.
	 */
	public void viewOptionMenu(Args args) {
		mContext = args.getActivity();
		AlertDialog.Builder popup = new AlertDialog.Builder(mContext);
		popup.setTitle(R.string.menu_content_to_display);

		int optionValue = Pref.get(mContext).loadInt("lastCloudViewOption", 0);
		popup = createPersonalViewOptionPopup(popup, optionValue);

		popup.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		popup.show();
	}

	/**
	 * The label array depends on model checks; the second check also uses mCloudUtil, which
	 * execute sets. The parameter is the view option to check, not a sort order.
	 */
	private AlertDialog.Builder createPersonalViewOptionPopup(AlertDialog.Builder popup,
			int sortValue) {
		int rsid;
		if (Utils.isChinaModel()) {
			rsid = R.array.video_personal_view_option_chn;
		} else if (Utils.isKorSKTModel() && mCloudUtil.isTcloudVideoAvailable()) {
			rsid = R.array.video_personal_view_option_tcloud;
		} else {
			rsid = R.array.video_personal_view_option;
		}
		popup.setSingleChoiceItems(rsid, sortValue,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        viewAsCloudOption(which);
						dialog.dismiss();
					}

				}
		);
		return popup;
	}

    /**
     * Saves the choice first, then broadcasts it, then notifies option listeners, so receivers
     * reading the preference see the new value.
     */
    private void viewAsCloudOption(int which) {
        Pref.get(mContext).saveState("lastCloudViewOption", which);
        Intent i = new Intent("com.sec.android.app.videoplayer.CLOUD_OPTION");
        i.putExtra("cloud_option", which);
        mContext.sendBroadcast(i);
        Utils.callOptionChanged();
    }
    
    /**
     * Shows details for the current selection through MultiSelector, using the stored list type.
     */
    private void detailsMenu(Args args) {
		Context context = args.getActivity();
		MultiSelector.getInstance(context).performDetails(mListType);
    }
    
    /**
     * Renames only the first selected item, identified by the Uri that MultiSelector returns.
     */
    private void renameMenu(Args args) {
    	Uri uri = MultiSelector.getInstance(mContext).getFirstItem();
		RenameDialog rNameDialog = new RenameDialog(mContext, uri);
		rNameDialog.showDialog();
    }
    
    /**
     * Ends the fragment's action mode; with no current fragment it does nothing.
     */
    private void cancelSelectionMode() {
		VideoListFragment f = Utils.getCurrentVideoListFragment(mActivity);
		if (f != null) {
			f.stopActionMode();
		}
    }
    
    /**
     * Folder lists count the items inside the selected folders instead of the folders. With the
     * clip package installed, counts from 1 to 15 get the full edit popup, and anything else gets
     * the editor-only popup: 16 items show editor only. Without it, only exactly 1 item gets the
     * full popup, so 3 items show editor only.
     */
    public void editMenu(Args args) {
		MultiSelector ms  = MultiSelector.getInstance(mContext);
		boolean isAvailableVideoClip = Utils.isPackageAvailable(mActivity, "com.sec.android.app.storycam");
		if (ms != null) {
			int selectedItemsCount = ms.getSelectedItemCount();
			if (mListType.isFolder()) {
				selectedItemsCount = ms.getNumberOfItemFromFolers();
			}
			Utils.log(true, "editMenu() : isAvailableVideoClip = " + isAvailableVideoClip + " selectedItemsCount = " + selectedItemsCount);
			if (isAvailableVideoClip) {
				if (selectedItemsCount > 0 && selectedItemsCount <= 15) {
					showEditPopup();
				} else {
					showVideoEditorPopup();
				}
			} else {
				if (selectedItemsCount == 1)
					showEditPopup();
				else
					showVideoEditorPopup();
			}
		}
	}
    
    /**
     * Item 0 runs the studio command and item 1 goes through callVideoEditorMenu. The dialog is
     * kept in mDialog and closes on a touch outside it.
     */
    private void showEditPopup() {
    	AlertDialog.Builder popup = new AlertDialog.Builder(mContext).setTitle(R.string.menu_edit);

    	popup.setItems(R.array.edit, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					MultiSelector.getInstance(mContext).perform(
							MultiSelector.STUDIO_CMD, mListType);
					break;
				case 1:
					callVideoEditorMenu();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
        mDialog = popup.create();
        mDialog.setCanceledOnTouchOutside(true);
    	mDialog.show();
    }
    
    /**
     * The only item routes to callVideoEditorMenu; any other index only closes the dialog.
     */
    private void showVideoEditorPopup() {
    	AlertDialog.Builder popup = new AlertDialog.Builder(mContext).setTitle(R.string.menu_edit);

    	popup.setItems(R.array.edit_without_studio, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch(which){
				case 0:
					callVideoEditorMenu();
					break;
				default:
					break;
				}
				dialog.dismiss();
			}
		});
    	popup.show();
    }
    
    /**
     * A null intent is only logged. Selection mode ends on every path, even when the selector is
     * null or the start fails.
     */
    private void sendToAnotherDeviceMenu() {
		MultiSelector ms = MultiSelector.getInstance(mContext);
		if (ms != null) {
			Intent intent = ms.performSendToAnotherDevice(mListType);
			if (intent != null) {
				try {
					mActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
	    			Utils.log("Activity Not found!!!");
	    			e.printStackTrace();
	    			Toast.makeText(mContext, "Target Activity Not Found",
	    					Toast.LENGTH_LONG).show();
	    		}
			} else {
				Utils.log("fail to send to another device");
			}
		}
		cancelSelectionMode();
    }
    
    /**
     * The confirm button shows the progress dialog, then runs the deregister and refresh calls on
     * a new thread so they stay off the UI thread. The helper is final so that thread can use it.
     */
    public void showPopupDeregistered(){
    	AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
        final SLinkUtil mSLinkUtil = SLinkUtil.getInstance(mContext);

        dialogBuilder.setTitle(R.string.registerd_device);
        dialogBuilder.setMessage(R.string.deregisterd_device_message);
        dialogBuilder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}
		);

        dialogBuilder.setPositiveButton(mContext.getString(R.string.deregisterd_device), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showProgressDialog();
				new Thread(new Runnable() {
		            @Override
		            public void run() {
		                try {
		                    if (mSLinkUtil != null){
		                        mSLinkUtil.deregisterDevice(1);
		                        mSLinkUtil.requestRefresh();
		                    }
		                    // This sleep only delays the end of the worker thread; the progress
		                    // dialog is closed by mHandler's delayed message.
		                    Thread.sleep(1500);
		                } catch (InterruptedException e) {
		                    e.printStackTrace();
		                }
		            }
		        }).start();

				dialog.dismiss();
			}
		});

        mDialog = dialogBuilder.create();
        mDialog.show();

    }
    
    /**
     * The dialog is indeterminate and cannot be cancelled by the user. The delayed message closes
     * it after 4000 ms, whether or not the worker has finished.
     */
    private void showProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.setMessage(mContext.getString(R.string.deregistered_progress_message));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
        if(mHandler != null){
            mHandler.sendEmptyMessageDelayed(HANDLE_DISSMISS_PROGRESS_DIALOG, DELAY_DISSMISS_PROGRESS_DIALOG);
        }
    }

    /**
     * Does nothing when the dialog is missing or already closed, so the handler may call it more
     * than once.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
}
