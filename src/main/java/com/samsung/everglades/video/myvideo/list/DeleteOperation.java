/*
 * Confirms and carries out deletion of video files or folders given as uris. Folders are deleted
 * on the calling thread right after the confirm dialog's Delete button. Files are deleted on a
 * DeleteFilesThread, which reports back through mHandler with message codes for progress, finish,
 * abort and keeping the screen on. When the animation feature flag is set, confirming only shows
 * progress and marks list rows as pending, starting no thread in this class. The static
 * popupCreated flag keeps a second confirm dialog from opening while one is up, and
 * OnDeleteFinishedListener is told when a run ends.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.Features;
import com.samsung.everglades.video.myvideo.common.SLinkUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public class DeleteOperation {
	private static final int SHOW_DELETE_PROGRESS = 0;
	private static final int FINISH_DELETE_PROGRESS = 1;
	private static final int ABORT_DELETE_PROGRESS = 2;
	private static final int SET_KEEP_SCREEN_ON = 3;
	private static final int CLEAR_KEEP_SCREEN_ON = 4;

	private ArrayList<Uri> mArrayList;
	private Context mContext;

	private AlertDialog mDeleteFilesDialog;
	private DeleteFilesThread mDeleteFilesThread;
	private OnDeleteFinishedListener mOnDeleteFinishedListener;
	private ProgressDialog mProgressDialog;
	/**
	 * Static, so it spans every DeleteOperation; set when a confirm dialog shows and cleared by
	 * its buttons, its dismiss listener or dismissConfirmDeleteFiles.
	 */
	public static boolean popupCreated = false;

	/**
	 * The listener reaches this operation only through a weak reference, so registering it with
	 * VideoListFragment does not keep the operation alive; on a content update it closes an open
	 * file confirm dialog.
	 */
	VideoListFragment.OnContentChangedListener mOnContentChangedListener = newContentChangedListener(
			new WeakReference<DeleteOperation>(this));

	private static VideoListFragment.OnContentChangedListener newContentChangedListener(
			final WeakReference<DeleteOperation> operationRef) {
		return new VideoListFragment.OnContentChangedListener() {
			@Override
			public void onUpdate() {
				DeleteOperation operation = operationRef.get();
				if (operation != null)
					operation.dismissConfirmDeleteFiles();
			}
		};
	}

	/**
	 * Construct on a thread with a Looper: mHandler is created among the field initializers and
	 * binds to the constructing thread.
	 */
	public DeleteOperation(Context context) {
		mContext = context;
		VideoListFragment.setOnContentChangedListener(mOnContentChangedListener);
	}

	/****************************************************************************/
	/******************************* Folder Related *****************************/
	/****************************************************************************/
	public void deleteFolders(ArrayList<Uri> arrayList, boolean all) {
		if (arrayList != null) {
			int nArrayList = arrayList.size();
			// One folder or an empty list gets the single-folder text; two or more get the count,
			// e.g. 3 folders format delete_folder_popup_nitems with 3.
			String message = mContext.getString(R.string.delete_folder_popup_text);
			if (nArrayList > 1)
				message = mContext.getString(R.string.delete_folder_popup_nitems, nArrayList);
			mArrayList = arrayList;
			showConfirmDeleteFolders(message);
		}
	}

	private void showConfirmDeleteFolders(String message) {
		// When a confirm dialog is already up nothing is shown, but mArrayList has already been
		// replaced by the caller.
		if (!popupCreated) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.menu_Delete)
					.setMessage(message)
					.setPositiveButton(R.string.menu_Delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							performDeleteFolders();
							popupCreated = false;
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							popupCreated = false;
						}
					}).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							popupCreated = false;
						}
					});
			AlertDialog dialog = builder.create();
			dialog.getWindow().setFlags(256, 256);
			dialog.show();
			popupCreated = true;
		}
	}

	/**
	 * Runs on the UI thread inside the click handler with no progress dialog; each uri's bucket ID
	 * names the folder, cloud folders go to CloudUtil and the rest to the local DB, and the
	 * listener fires once after the loop.
	 */
	private void performDeleteFolders() {
		if (mArrayList != null && !mArrayList.isEmpty()) {
			Iterator<Uri> i = mArrayList.iterator();
			DB db = DB.getInstance(mContext);
			CloudUtil cloudUtil = CloudUtil.get(mContext);
			while (i.hasNext()) {
				Uri uri = i.next();
				int id = db.getBucketID(uri);
				if (cloudUtil.isCloudTypeContent(uri)) {
					cloudUtil.deleteCloudFolder(id);
				} else {
					db.deleteLocalFolder(id);
				}
			}
			if (mOnDeleteFinishedListener != null)
				mOnDeleteFinishedListener.onDeleteFinished();
		}
	}

	/****************************************************************************/
	/******************************* File Related *******************************/
	/****************************************************************************/
	public void deleteFiles(ArrayList<Uri> arrayList) {
		if (arrayList != null && mContext != null) {
			int nArrayList = arrayList.size();
			// One uri uses delete_popup_text, two or more format delete_popup_multi with the
			// count, and an empty list keeps delete_popup_multi unformatted.
			String message = mContext.getString(R.string.delete_popup_multi);
			if (nArrayList == 1)
				message = mContext.getString(R.string.delete_popup_text);
			else if (nArrayList > 1)
				message = mContext.getString(R.string.delete_popup_multi, nArrayList);
			mArrayList = arrayList;
			showConfirmDeleteFiles(message);
		}
	}

	public DeleteFilesThread getDeleteFilesThread() {
		// Returns an unstarted thread, or null for an empty list. It is stored in
		// mDeleteFilesThread, so cancelling the progress dialog can abort it.
		mDeleteFilesThread = ((mArrayList != null) && (!mArrayList.isEmpty())) ? new DeleteFilesThread(mArrayList.iterator(),
				mHandler, mContext) : null;
		return mDeleteFilesThread;
	}

	private void showConfirmDeleteFiles(String message) {
		if (!popupCreated) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(R.string.menu_Delete)
					.setMessage(message)
					.setPositiveButton(R.string.menu_Delete, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							if ((mArrayList != null) && (!mArrayList.isEmpty())) {
								mHandler.sendEmptyMessage(SHOW_DELETE_PROGRESS);
								// In this branch no delete thread is started; checked positions
								// are used when any exist, otherwise the positions of the uris in
								// mArrayList.
								if (Features.FLAG_SUPPORT_ANIMATION) {
									VideoListFragment videoListFragment = Utils
											.getCurrentVideoListFragment((Activity) mContext);
									if (videoListFragment != null) {
										if (videoListFragment.getCheckedItemPositions() == null
												|| videoListFragment.getCheckedItemPositions().size() == 0) {
											videoListFragment.setDeletePending(videoListFragment
													.getItemPositions(mArrayList));
										} else {
											videoListFragment.setDeletePending(videoListFragment
													.getCheckedItemPositions());
										}
									}
								} else {
									mDeleteFilesThread = new DeleteFilesThread(mArrayList.iterator(), mHandler,
											mContext);
									mDeleteFilesThread.start();
								}
								popupCreated = false;
							}
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
							popupCreated = false;
						}
					}).setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Clearing the field keeps dismissConfirmDeleteFiles from dismissing a
							// dialog that is already gone.
							mDeleteFilesDialog = null;
							popupCreated = false;
						}
					});
			mDeleteFilesDialog = builder.create();
			mDeleteFilesDialog.getWindow().setFlags(256, 256);
			mDeleteFilesDialog.show();
			popupCreated = true;
		}
	}

	public void dismissConfirmDeleteFiles() {
		// Acts only on the file confirm dialog; a folder confirm dialog is not kept in a field and
		// is not closed here.
		if (popupCreated && (mDeleteFilesDialog != null)) {
			mDeleteFilesDialog.dismiss();
			mDeleteFilesDialog = null;
			popupCreated = false;
		}
	}

	/**************************************************************************/
	/******************************* Handler Related **************************/
	/**************************************************************************/
	private final Handler mHandler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {

			switch (msg.what) {
			case SHOW_DELETE_PROGRESS:
				// An existing dialog is reused. Cancelling it aborts the most recently created
				// delete thread.
				if (mProgressDialog == null)
					mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage(mContext.getResources().getString(R.string.processing_popup));
				mProgressDialog.setIndeterminate(true);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mDeleteFilesThread != null)
							mDeleteFilesThread.setAbortOperation(true);
					}
				});
				mProgressDialog.show();
				break;
			case FINISH_DELETE_PROGRESS:
				closeProgressDialog();
				if (mOnDeleteFinishedListener != null)
					mOnDeleteFinishedListener.onDeleteFinished();
				break;
			// After an exception the thread sends this now and FINISH 500 ms later, so the toast
			// shows once and the listener is called twice.
			case ABORT_DELETE_PROGRESS:
				String message = mContext.getResources().getString(R.string.delete_fail);
				if (message != null)
					Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
				closeProgressDialog();
				if (mOnDeleteFinishedListener != null)
					mOnDeleteFinishedListener.onDeleteFinished();
				break;
			case SET_KEEP_SCREEN_ON:
				setKeepScreenOn();
				break;
			case CLEAR_KEEP_SCREEN_ON:
				clearKeepScreenOn();
				break;
			}
		}
	};

	/**
	 * Casts mContext, so it must be an Activity; when the dialog is not showing or the activity is
	 * finishing it is kept, and the next SHOW_DELETE_PROGRESS reuses it.
	 */
	private synchronized void closeProgressDialog() {
		if (mContext != null && !((Activity) mContext).isFinishing() && mProgressDialog != null
				&& mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private synchronized void setKeepScreenOn() {
		if (mContext != null) {
			((Activity) mContext).getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private synchronized void clearKeepScreenOn() {
		if (mContext != null) {
			((Activity) mContext).getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public void setOnDeleteFinishedListener(OnDeleteFinishedListener l) {
		mOnDeleteFinishedListener = l;
	}

	public interface OnDeleteFinishedListener {
		public void onDeleteFinished();
	}

	/**
	 * Deletes each uri from the iterator in order and reports through the handler; the abort flag
	 * is checked before each uri, so a cancel stops after the current delete finishes.
	 */
	public static class DeleteFilesThread extends Thread {
		private Iterator<Uri> mIterator = null;
		private Handler mHandler;
		private volatile boolean abortOpertion = false;
		private Context mContext;
		private DB mDB = null;
		private CloudUtil mCloudUtil;
		private SLinkUtil mSLinkUtil = null;

		public DeleteFilesThread(Iterator<Uri> iterator, Handler handler, Context context) {
			mIterator = iterator;
			mHandler = handler;
			mContext = context;
			mCloudUtil = CloudUtil.get(mContext);
			mDB = DB.getInstance(mContext);
			mSLinkUtil = SLinkUtil.getInstance(mContext);
		}

		public synchronized void setAbortOperation(boolean flag) {
			abortOpertion = flag;
		}

		@Override
		public void run() {
			try {
				mHandler.sendEmptyMessage(SET_KEEP_SCREEN_ON);
				deleteFiles(mIterator);
			} finally {
				// These run whether the loop finished, was cancelled or threw; FINISH is delayed
				// 500 ms so the progress dialog stays up briefly.
				mHandler.sendEmptyMessageDelayed(FINISH_DELETE_PROGRESS, 500);
				mHandler.sendEmptyMessage(CLEAR_KEEP_SCREEN_ON);
				abortOpertion = false;
			}
		}

		private void deleteFiles(Iterator<Uri> i) {
			// A cancel before the run starts skips every delete; a user cancel sends no ABORT,
			// only the FINISH from run.
			if (i != null && !abortOpertion) {
				try {
					while (i.hasNext() && !abortOpertion) {
						Uri uri = i.next();
						// Order matters: the cloud check runs first, then the authority test, then
						// secret content, and anything else is deleted as a normal video. A uri
						// with no authority makes getAuthority return null and contains throw,
						// which the catch turns into an abort.
						if (mCloudUtil.isDropboxContent(uri))
							mCloudUtil.deleteContent(uri);
						else if (uri.getAuthority().contains("SLinkMedia")) {
							mSLinkUtil.deleteFile(uri);
						} else if (mDB.isSecretContent(uri)) {
							mDB.deleteSecretContent(uri);
						} else
							mDB.deleteVideo(uri);
					}
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(ABORT_DELETE_PROGRESS);
				}
			}
		}
	}
}
