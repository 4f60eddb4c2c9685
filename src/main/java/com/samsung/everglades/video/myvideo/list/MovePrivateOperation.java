/*
 * Moves selected videos, or whole folders of videos, into the private storage directory or back
 * out to a public folder. It copies each file in chunks on a worker thread, then drops the
 * source's database record. MoveFilesToPrivate and RemoveFilesFromPrivate store the selection and
 * settle the destination, either at once, after the private-mode manager reports a mount, or after
 * the user picks a folder. They then call startMoveFiles, which checks free space and starts
 * MoveFilesThread. The thread reports only through messages to mHandler, which runs the progress
 * dialog and toasts. Cancellation is the shared volatile mCancellation flag, which the thread
 * polls between files and between buffers. On a name clash the worker blocks in showRenamePopup
 * until a UI-thread dialog sets the rename flags and notifies it.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.privatemode.PrivateModeListener;
import com.samsung.android.privatemode.PrivateModeManager;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.ImageCache;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class MovePrivateOperation {

	/**
	 * Message codes for mHandler. START carries the total in arg2, UPDATE a 0–100 percentage in
	 * arg1, and COMPLETE the running item count in arg1.
	 */
	public static final int START_MOVE_PROGRESS = 0;
	public static final int UPDATE_MOVE_PROGRESS = 1;
	public static final int COMPLETE_MOVE_PROGRESS = 2;
	public static final int FINISH_MOVE_PROGRESS = 3;
	public static final int ABORT_MOVE_PROGRESS = 4;
	public static final int SHOW_ERROR_MESSAGE = 5;
	public static final int NOT_ENOUGH_MEMORY = 6;
	private static final int SET_KEEP_SCREEN_ON = 7;
	private static final int CLEAR_KEEP_SCREEN_ON = 8;
	private Toast mToast = null;
	protected MoveFilesThread mMoveFilesThread;
	private Dialog mProgressDialog;
	private Dialog mFolderPickerPopup;
	private TextView mPercentage;
	private TextView mCountText;
	private ProgressBar mProgressBar;
	/**
	 * Selected content URIs: one per video, or one per folder when mIsFolder is set. The worker
	 * reads it both through an iterator and by index.
	 */
	ArrayList<Uri> mArrayList;
	private boolean mIsFolder;
	/**
	 * Set from the START message's arg2. It is the denominator of the "n/total" text and is
	 * compared with mSuccessMoveCnt when the finish toast is chosen.
	 */
	private int mTotalCnt;
	/**
	 * Incremented by the worker for each copied file and read by the handler when FINISH arrives;
	 * startMoveFiles resets it before each run.
	 */
	private int mSuccessMoveCnt;
	/**
	 * Volatile because the dialog, the private-mode callbacks and the fragment listener write it,
	 * while the worker thread reads it inside its loops.
	 */
	private volatile boolean mCancellation = false;
	/**
	 * 0 moves into private storage and 1 removes from it. It picks the dialog title and the finish
	 * toast, and decides whether deleteVideo deletes the source file.
	 */
	private int mType;
	/**
	 * Non-null only after registerClient succeeded. Finish, abort, no-space and the cancelled
	 * state each unregister it when set.
	 */
	private IBinder mPrivateModeBinder = null;
	private PrivateModeListener mPrivateModeListener = null;
	private PrivateModeManager mPrivateModeManager = null;
	/**
	 * Destination of the current run. Being static, it is shared by every instance of this class.
	 */
	private static String mDestPath;
	Context mContext;
	/**
	 * The dialog runnable built by showRenamePopup, also used as the monitor the worker waits on
	 * until a button notifies it.
	 */
	private Runnable mRenameRunnable = null;
	private boolean mRename = false;
	private boolean mReplace = false;
	private boolean mRenameCancellation = false;
	private LayoutInflater mInflater;
	/**
	 * Fallback destination for a remove-from-private run when existFolderCheck builds no picker.
	 */
	static final String DirPath = "/storage/emulated/0/Movies";

	/**
	 * Instance initializers run before this body, so mOnPrivateModeListener is already built when
	 * it is registered with VideoListFragment.
	 */
	public MovePrivateOperation(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		VideoListFragment.setOnPrivateModeListener(mOnPrivateModeListener);
	}

	/**
	 * The listener reaches this object only through a WeakReference, so holding the listener does
	 * not by itself keep the operation alive. Once the operation is collected, onUpdate does
	 * nothing.
	 */
	VideoListFragment.OnPrivateModeListener mOnPrivateModeListener = newPrivateModeListener(
			new WeakReference<MovePrivateOperation>(this));

	private static VideoListFragment.OnPrivateModeListener newPrivateModeListener(
			final WeakReference<MovePrivateOperation> operationRef) {
		return new VideoListFragment.OnPrivateModeListener() {
			public void onUpdate() {
				MovePrivateOperation operation = operationRef.get();
				// Only a running move is affected; with no worker thread an update is ignored.
				if (operation != null && operation.mMoveFilesThread != null) {
					operation.mCancellation = true;
					Utils.log("MovePrivateOperation - OnPrivateModeListener");
				}
			}
		};
	}

	/**
	 * A null list does nothing. If private storage is already mounted the move starts at once.
	 * Otherwise it starts from the listener once the manager reports the mounted state, and the
	 * client is registered at the prepared state.
	 */
	public void MoveFilesToPrivate(final ArrayList<Uri> arrayList, boolean isFolder) {
		if (arrayList == null) {
			return;
		}
		Utils.insertLog(mContext, "VPMP", -1);
		mArrayList = arrayList;
		mIsFolder = isFolder;
		mDestPath = Utils.getPrivateDir(mContext);
		// Move-to-private mode; the worker and the toasts read this.
		mType = 0;
		if (Utils.isPrivateMounted(mContext)) {
			startMoveFiles(mDestPath);
		} else {
			try {
				mPrivateModeListener = new PrivateModeListener() {
					@Override
					public void onStateChanged(int state, int extInfo) {
						Utils.log("MovePrivateOperation - state : " + state);
						if (state == 0) { // prepared
							Utils.log("state == PrivateModeManager.PREPARED");
							if (mPrivateModeManager != null) {
								mPrivateModeBinder = mPrivateModeManager.registerClient(this);
								if (mPrivateModeBinder == null) {
									Utils.log("PrivateModeClient is not registered!!");
								}
							}
						} else if (state == 1) { // mounted
							Utils.log("state == PrivateModeManager.MOUNTED");
							startMoveFiles(mDestPath);
						} else if (state == 3) { // cancelled
							Utils.log("state == PrivateModeManager.CANCELLED");
							// With a worker running, the thread is only flagged, and the handler's
							// ABORT case later unregisters. With none running, the registration is
							// released here.
							if (mMoveFilesThread != null) {
								mCancellation = true;
							} else if (mPrivateModeBinder != null) {
								mPrivateModeManager.unregisterClient(mPrivateModeBinder, false);
							}
						}
					}
				};
				mPrivateModeManager = PrivateModeManager.getInstance(mContext,
						mPrivateModeListener);
			} catch (NoClassDefFoundError e) {
				e.printStackTrace();
			} catch (NoSuchMethodError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Remove-from-private mode. When existFolderCheck built a picker, the move starts only after a
	 * row is tapped (selectFolder sets mDestPath). Otherwise the files go to DirPath.
	 */
	public void RemoveFilesFromPrivate(ArrayList<Uri> arrayList, boolean isFolder) {
		if (arrayList == null) {
			return;
		}
		mArrayList = arrayList;
		mIsFolder = isFolder;
		mType = 1;
		if (!existFolderCheck()) {
			mDestPath = DirPath;
			startMoveFiles(mDestPath);
		} else {
			mFolderPickerPopup.show();
		}
	}

	/**
	 * A null destination gives a failure toast. Every caller here passes mDestPath, which is why
	 * the File below is built from the field.
	 */
	private void startMoveFiles(String dstPath) {
		if (dstPath == null) {
			Utils.log("MovePrivateOperation - destination path is null");
			String errorMsg = mContext.getResources().getString(R.string.move_fail);
			showToast(errorMsg, Toast.LENGTH_SHORT);
			return;
		}
		File dstFile = new File(mDestPath);

		if (!dstFile.exists()) {
			Utils.log("MovePrivateOperation - destination path is not exist");
			// If the directory can't be created the call returns with no message and no thread.
			if (!dstFile.mkdirs()) {
				return;
			}
		}
		// The whole selection must fit at once. With 500 MB usable and three 200 MB files, 600 >
		// 500 sends NOT_ENOUGH_MEMORY and no thread starts.
		long destFreeSpace = dstFile.getUsableSpace();
		long srcTotalSize = getTotalSize();
		Utils.log("MovePrivateOperation - startMoveFiles() - destFreeSpace : " + destFreeSpace + " srcTotalSize : " + srcTotalSize);
		if (destFreeSpace < srcTotalSize) {
			Utils.log("MovePrivateOperation - not enough space!!!!!");
			mHandler.sendEmptyMessage(NOT_ENOUGH_MEMORY);
		} else {
			mMoveFilesThread = new MoveFilesThread(mArrayList.iterator(), mHandler,
					mContext, mIsFolder);
			// Reset before start so the handler's FINISH case counts only this run.
			mSuccessMoveCnt = 0;
			mMoveFilesThread.start();
		}
	}

	/**
	 * Runs one move operation off the UI thread. It reads the outer fields mDestPath, mArrayList,
	 * mType and mCancellation, and writes mSuccessMoveCnt.
	 */
	private class MoveFilesThread extends Thread {
		private Iterator<Uri> mIterator = null;
		private Handler mHandler;
		private Context mContext;
		private DB mDB = null;
		private boolean copyFolder = false;
		private int COPY_BUFFER_SIZE = 8192;
		/**
		 * Reused: filled per folder while counting in createProgressDialog, then again per folder
		 * while moving.
		 */
		private ArrayList<Uri> fileList;
		private int mArraySize;
		private boolean mAborted = false;

		public MoveFilesThread(Iterator<Uri> iterator, Handler handler,
				Context context, boolean isFolder) {
			mIterator = iterator;
			mHandler = handler;
			mContext = context;
			copyFolder = isFolder;
			mDB = DB.getInstance(mContext);
			// Sent as arg2 with progress messages; the handler's count text uses mTotalCnt
			// instead.
			mArraySize = mArrayList.size();
		}

		/**
		 * The finally block sends exactly one of ABORT or FINISH, then CLEAR_KEEP_SCREEN_ON, even
		 * after an early return. ABORT is chosen for a cancel or a caught exception. Any other
		 * early return, such as a missing destination, still ends as FINISH.
		 */
		public void run() {
			try {
				moveFiles(mIterator);
			} finally {
				if (mCancellation || mAborted) {
					mHandler.sendEmptyMessage(ABORT_MOVE_PROGRESS);
				} else {
					mHandler.sendEmptyMessage(FINISH_MOVE_PROGRESS);
				}
				mHandler.sendEmptyMessage(CLEAR_KEEP_SCREEN_ON);
			}
		}

		/**
		 * In folder mode the total is the number of videos across all selected buckets; two
		 * folders of 3 and 4 videos give 7, shown as "0/7". Otherwise it is the number of selected
		 * URIs.
		 */
		private void createProgressDialog() {
			if (copyFolder) {
				int cnt = 0;
				for (int i = 0; i < mArraySize; i++) {
					int bucketId = mDB.getBucketID(mArrayList.get(i));
					fileList = mDB.getFileListsInCurrentFolder(bucketId);
					if (fileList != null) {
						cnt += fileList.size();
					}
				}
				mHandler.sendMessage(Message.obtain(mHandler, START_MOVE_PROGRESS, 0, cnt));
			} else {
				mHandler.sendMessage(Message.obtain(mHandler, START_MOVE_PROGRESS, 0, mArraySize));
			}
		}

		private void moveFiles(Iterator<Uri> iterator) {
			Utils.log("MovePrivateOperation - moveFiles() E");

			// START is sent before the checks below, so the dialog opens even when the run stops
			// at once. The handler's START case also clears mCancellation.
			createProgressDialog();

			int moveProgressCount = 0;
			Uri uri;
			if (iterator == null) {
				return;
			}
			if (mCancellation) {
				mHandler.sendEmptyMessage(SHOW_ERROR_MESSAGE);
				return;
			}

			File dstFile = new File(mDestPath);

			if (!dstFile.exists()) {
				return;
			}
			try {
				while (iterator.hasNext()) {
					if (mCancellation) {
						mHandler.sendEmptyMessage(SHOW_ERROR_MESSAGE);
						return;
					}
					uri = iterator.next();
					String srcFilePath = mDB.getFilePath(uri);
					File srcFile = new File(srcFilePath);
					// The parent directory, used in folder mode to delete the source folder after
					// its files are moved. A path without '/' makes substring throw, which the
					// catch below turns into an abort.
					String srcParentPath = srcFilePath.substring(0, srcFilePath.lastIndexOf("/"));
					if (copyFolder) {
						// Each selected URI stands for its whole bucket. Every video in that
						// bucket goes into a subfolder named after the bucket under mDestPath.
						int bucketID = mDB.getBucketID(uri);
						fileList = mDB.getFileListsInCurrentFolder(bucketID);
						if (fileList != null) {
							Iterator<Uri> fileListIterator = fileList.iterator();
							String folderName;
							folderName = mDB.getFolderNameByBucketID(bucketID);
							File destInternalFile = new File(mDestPath, folderName);
							if (!destInternalFile.exists()) {
								if (!destInternalFile.mkdirs()) {
									return;
								}
							}
							// The do-while calls next() before checking hasNext(). An empty list
							// therefore throws NoSuchElementException, which the outer catch turns
							// into an abort.
							do {
								if (mCancellation) {
									mHandler.sendEmptyMessage(SHOW_ERROR_MESSAGE);
									return;
								}
								uri = fileListIterator.next();
								srcFilePath = mDB.getFilePath(uri);
								String folder = mDB.getDisplayName(uri);
								srcFile = new File(srcFilePath);
								File dstInternalFile = new File(destInternalFile, folder);
								// Directory entries are skipped without advancing the count.
								if (!srcFile.isDirectory()) {
									if (!srcFilePath.startsWith(mDestPath)) {
										// Each existing name prompts the user again. With Rename,
										// "clip.mp4" becomes "clip (1).mp4", and if that also
										// exists, "clip (2).mp4". Any other answer leaves the
										// loop, and without a cancel the copy then writes over the
										// existing file.
										int i = 0;
										String name = folder;
										while (dstInternalFile.exists()) {
											Utils.log("MovePrivateOperation - File with the same name already exists");
											showRenamePopup(name);
											if (!mRename) {
												break;
											}
											i++;
											// A name without '.' makes substring throw, ending the
											// run as an abort.
											name = folder.substring(0, folder.lastIndexOf('.'));
											name += " (" + i + ")";
											name = name.concat(folder.substring(folder.lastIndexOf('.')));
											dstInternalFile = new File(
													destInternalFile, name);
										}
										// Cancel skips only this file. The count still advances,
										// and the flag is cleared so the next clash asks again.
										if (mRenameCancellation) {
											mHandler.sendMessage(Message.obtain(mHandler,
													COMPLETE_MOVE_PROGRESS, ++moveProgressCount, mArraySize));
											mRenameCancellation = false;
											continue;
										} else {
											// After a good copy, deleteVideo drops the source
											// record, same-named subtitles follow the video, and
											// the media scanner is told about the new file. A
											// failed copy advances neither count.
											if (copyFile(srcFile, dstInternalFile)) {
												deleteVideo(uri, srcFile);
												copySubtitleFiles(srcFilePath,
														dstInternalFile.getPath());
												mSuccessMoveCnt++;
												mHandler.sendMessage(Message.obtain(mHandler,
														COMPLETE_MOVE_PROGRESS, ++moveProgressCount, mArraySize));
												Utils.log("MovePrivateOperation - folder - copyFile() - success");
												mContext.sendBroadcast(new Intent(
														Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
														Uri.fromFile(dstInternalFile))); // update media provider
											} else {
												Utils.log("MovePrivateOperation - copyFile fail");
											}
										}
									} else { // file is already in the destination folder
										mHandler.sendMessage(Message.obtain(mHandler,
												COMPLETE_MOVE_PROGRESS, ++moveProgressCount, mArraySize));
										Utils.log("MovePrivateOperation - moveFiles() - skip folder! ");
									}
								}
							} while (fileListIterator.hasNext());

							// File.delete removes only empty directories, so the source folder
							// stays whenever anything is left in it.
							File srcParentFile = new File(srcParentPath);
							if (srcParentFile.exists()) {
								Utils.log("MovePrivateOperation - sourceFolder exists - remove folder");
								srcParentFile.delete();
							}
						} else {
							return;
						}
					} else {
						// Single-file mode: each URI is one video, copied straight into mDestPath
						// under its display name.
						String srcFileName = mDB.getDisplayName(uri);
						File dstInternalFile = new File(mDestPath, srcFileName);
						if (srcFilePath.startsWith(mDestPath)) { // file is already in the destination folder
							mHandler.sendMessage(Message.obtain(mHandler,
									COMPLETE_MOVE_PROGRESS, ++moveProgressCount, mArraySize));
							Utils.log("MovePrivateOperation - moveFiles() - skip item! ");
						} else {
							int i = 0;
							String name = srcFileName;
							while (dstInternalFile.exists()) {
								Utils.log("MovePrivateOperation - File with the same name already exists");
								showRenamePopup(name);
								if (mRename) {
									i++;
									name = srcFileName.substring(0, srcFileName.lastIndexOf('.'));
									name += " (" + i + ")";
									name = name.concat(srcFileName.substring(srcFileName.lastIndexOf('.')));
									dstInternalFile = new File(
											mDestPath, name);
								} else if (mReplace) {
									ImageCache.remove(mDestPath + '/' + srcFileName);
									mReplace = false;
									break;
								} else {
									break;
								}
							}
							if (mRenameCancellation) {
								mHandler.sendMessage(Message.obtain(mHandler,
										COMPLETE_MOVE_PROGRESS, ++moveProgressCount, mArraySize));
								mRenameCancellation = false;
								continue;
							} else {
								// copyFile can return true after a cancel when the partial
								// destination matched the source length. The extra check keeps the
								// source in that case.
								if (copyFile(srcFile, dstInternalFile) && !mCancellation) {
									deleteVideo(uri, srcFile);
									copySubtitleFiles(srcFilePath, dstInternalFile.getPath());
									mSuccessMoveCnt++;
									mHandler.sendMessage(Message.obtain(mHandler,
											COMPLETE_MOVE_PROGRESS, ++moveProgressCount, mArraySize));
									Utils.log("MovePrivateOperation - copyFile() - success");
									mContext.sendBroadcast(new Intent(
											Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
											Uri.fromFile(dstInternalFile))); // update media provider
								} else {
									Utils.log("MovePrivateOperation - copyFile fail");
								}
							}
						}
					}
				}

			} catch (Exception e) {
				Utils.log("MovePrivateOperation - moveFiles() Exception : " + e);
				mAborted = true;
				return;
			}
		}

		/**
		 * Copies in 8192-byte chunks and sends a percentage after each chunk. For a 20,000-byte
		 * file: 8192 gives 40%, 16384 gives 81%, and 20000 hits the count == total branch for
		 * 100%. An empty file never enters the loop, so no division by zero happens.
		 */
		public boolean copyFile(File srcFile, File dstFile) throws IOException {
			Utils.log("MovePrivateOperation - copyFile() E");

			FileInputStream inputStream = null;
			FileOutputStream outputStream = null;

			try {
				inputStream = new FileInputStream(srcFile);
				outputStream = new FileOutputStream(dstFile);
				byte[] buf = new byte[COPY_BUFFER_SIZE];
				int size = 0;
				long count = 0;
				long total = srcFile.length();
				int percentage = 0;
				while ((size = inputStream.read(buf, 0, COPY_BUFFER_SIZE)) != -1) {
					// A cancel stops between chunks, leaving a partial destination for the finally
					// block to handle.
					if (mCancellation)
						break;

					outputStream.write(buf, 0, size); // actual copy
					count += size;
					if (count == total) {
						percentage = 100;
						mHandler.sendMessage(Message.obtain(mHandler,
								UPDATE_MOVE_PROGRESS, percentage, mArraySize));
						Utils.log("MovePrivateOperation - copyFile() complete");
						continue;
					}

					percentage = (int) ((count * 100) / total);
					mHandler.sendMessage(Message.obtain(mHandler,
							UPDATE_MOVE_PROGRESS, percentage, mArraySize));
				}
				if (!mCancellation) {
					outputStream.flush();
				}
			} catch (Exception e) {
				Utils.log("copyFile Exception : " + e);
				if (dstFile.exists()) {
					dstFile.delete();
				}
				return false;
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						Utils.log("copyFile : Fail to close the outputStream");
					}
				}
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						Utils.log("copyFile : Fail to close the inputStream");
					}
				}
				// On cancel, the failure message is sent and a destination whose length differs
				// from the source is deleted, with one retry. A return inside finally replaces any
				// earlier result. Equal lengths fall through to true.
				if (mCancellation) {
					mHandler.sendEmptyMessage(SHOW_ERROR_MESSAGE);
					boolean result;
					if (dstFile.exists() && srcFile.length() != dstFile.length()) {
						Utils.log("Failed to move");
						result = dstFile.delete();
						Utils.log("delete destination file - " + result);
						if (result == false) {
							result = dstFile.delete();
							Utils.log("Try one more time to delete incomplete file - " + result);
						}
						return false;
					}
				}
			}

			return true;
		}

		/**
		 * For "/a/clip.mp4" copied to "/b/clip (1).mp4", it looks for "/a/clip.xml", ".sub",
		 * ".smi" and ".srt", in that reverse order. Each one found is copied to "/b/clip (1)" plus
		 * the same extension, and the source is deleted after a good copy.
		 */
		private void copySubtitleFiles(String sourceFlePath, String destFilePath) {
			String[] subtitleExt = {".srt", ".smi", ".sub", ".xml"};
			String path = sourceFlePath.substring(0, sourceFlePath.lastIndexOf("."));
			for (int i = subtitleExt.length; i > 0; i--) {
				String sourceFileName = path.concat(subtitleExt[i - 1]);
				File file = new File(sourceFileName);
				if (file.exists()) {
					String destFileName = destFilePath.substring(0, destFilePath.lastIndexOf("."));
					destFileName = destFileName.concat(subtitleExt[i - 1]);
					File destFile = new File(destFileName);
					try {
						if (copyFile(file, destFile)) {
							file.delete();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * The database record is always removed. Only in remove-from-private mode does this method
		 * delete the source file itself.
		 */
		private void deleteVideo(Uri fileUri, File souceFile) {
			Utils.log("startMoveFiles : deleteVideo() ");
			mDB.deleteVideo(fileUri);
			if (mType == 1) {// remove from private case.
				souceFile.delete();
			}
		}

	}

	/**
	 * Sums folder sizes in folder mode, or single file sizes otherwise, for the free-space check
	 * in startMoveFiles.
	 */
	private long getTotalSize() {
		long totalSize = 0L;
		Iterator<Uri> iterator = mArrayList.iterator();
		DB db = DB.getInstance(mContext);
		while (iterator.hasNext()) {
			Uri uri = iterator.next();
			if (mIsFolder) {
				totalSize += db.getCurrentFolderSizeOnExternalDB(uri);
			} else {
				totalSize += db.getSize(uri);
			}
		}
		Utils.log("MovePrivateOperation - getTotalSize() : " + totalSize);
		return totalSize;
	}

	/**
	 * Both Cancel and any dismissal raise the cancel flag, but only while a worker exists. This is
	 * why the handler clears mMoveFilesThread before closing the dialog.
	 */
	private Dialog createProgressDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = mInflater.inflate(R.layout.move_operation_progress_dialog, null);
		mPercentage = (TextView) view.findViewById(R.id.percent);
		mCountText = (TextView) view.findViewById(R.id.count);
		mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		builder.setView(view);
		if (mType == 0) {
			builder.setTitle(mContext.getResources().getString(R.string.move_to_private));
		} else {
			builder.setTitle(mContext.getResources().getString(R.string.remove_from_private));
		}
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				if (mMoveFilesThread != null) {
					mCancellation = true;
				}
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (mMoveFilesThread != null) {
					mCancellation = true;
				}
			}
		});

		return builder.create();
	}

	/**
	 * The views exist only after the dialog has been created, so progress before then is dropped.
	 */
	private void updateProgressPercentage(int percentage) {
		if ((mPercentage != null) && (mProgressBar != null)) {
			mPercentage.setText(percentage + "%");
			mProgressBar.setProgress(percentage);
		}
	}

	private void updateCount(int progress) {

		if (mCountText != null) {
			mCountText.setText(progress + "/" + mTotalCnt);
		}
	}

	/**
	 * Built without a Looper argument, so it handles messages on the thread that constructed this
	 * object. All dialog and toast work happens here.
	 */
	private final Handler mHandler = new Handler() {
		public synchronized void handleMessage(Message msg) {
			switch (msg.what) {

			case START_MOVE_PROGRESS:
				// The dialog is reused if still open, and its counters restart at 0.
				mCancellation = false;
				mTotalCnt = msg.arg2;
				if (mProgressDialog == null) {
					mProgressDialog = createProgressDialog();
				}
				updateCount(0);
				updateProgressPercentage(0);
				mProgressDialog.setCanceledOnTouchOutside(false);
				mProgressDialog.show();

				break;
			case UPDATE_MOVE_PROGRESS:
				updateProgressPercentage(msg.arg1);
				break;

			case COMPLETE_MOVE_PROGRESS:
				updateCount(msg.arg1);
				break;

			case FINISH_MOVE_PROGRESS:
				// Cleared before closeProgressDialog so the dismiss listener does not set
				// mCancellation. showFinishToast still sees this run's cancel state, because the
				// flag is cleared only afterwards.
				mMoveFilesThread = null;
				showFinishToast(mSuccessMoveCnt);
				closeProgressDialog();
				if (mPrivateModeBinder != null) {
					mPrivateModeManager.unregisterClient(mPrivateModeBinder, true);
				}
				mCancellation = false;
				break;

			case ABORT_MOVE_PROGRESS:
				mMoveFilesThread = null;
				closeProgressDialog();
				if (mPrivateModeBinder != null) {
					mPrivateModeManager.unregisterClient(mPrivateModeBinder, false);
				}
				mCancellation = false;
				break;

			// The failure toast appears only if the flag is clear when the message is handled. The
			// flag is cleared here only when no worker is running.
			case SHOW_ERROR_MESSAGE: {
				if (!mCancellation) {
					showToast(R.string.move_fail, Toast.LENGTH_SHORT);
				}
				if (mMoveFilesThread == null) {
					mCancellation = false;
				}
				break;
			}
			// No progress dialog was opened on this path, so only the toast and the client release
			// are needed.
			case NOT_ENOUGH_MEMORY: {
				String alertMsg = mContext.getResources().getString(R.string.move_not_enough_space);
				if (alertMsg != null) {
					showToast(alertMsg, Toast.LENGTH_LONG);
				}
				if (mPrivateModeBinder != null) {
					mPrivateModeManager.unregisterClient(mPrivateModeBinder, false);
				}
				mCancellation = false;
				break;
			}
			case SET_KEEP_SCREEN_ON:
				setKeepScreenOn();
				break;
			case CLEAR_KEEP_SCREEN_ON:
				clearKeepScreenOn();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * One Toast is reused, so a new message replaces the visible text instead of queueing. setText
	 * keeps the duration of the first call.
	 */
	public void showToast(int resID, int duration) {
		if (mContext != null) {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, resID, duration);
			} else {
				mToast.setText(resID);
			}
			mToast.show();
		}
	}

	public void showToast(CharSequence str, int duration) {
		if (mContext != null) {
			if (mToast == null) {
				mToast = Toast.makeText(mContext, str, duration);
			} else {
				mToast.setText(str);
			}
			mToast.show();
		}
	}

	/**
	 * Moving 5 items with 3 successes gives number 3 and a remainder of 2, so the "exist items"
	 * plural string is used with 3. In folder mode mTotalCnt counts files, not folders. Zero
	 * successes always shows the failure text, even after a cancel.
	 */
	private void showFinishToast(int number) {
		String finishMsg = null;
		if (number == 0) {
			finishMsg = mContext.getResources().getString(R.string.move_fail);
		} else if (mType == 0) {
			if ((number == mTotalCnt) || mCancellation) {
				if (number > 1) {
					finishMsg = mContext.getResources().getString(R.string.move_to_select_items, number);
				} else {
					finishMsg = mContext.getResources().getString(R.string.move_to_one_item);
				}
			} else {
				if (number == 1) {
					if ((mTotalCnt - number) == 1) {
						finishMsg = mContext.getResources().getString(R.string.move_to_one_item_exists_item);
					} else {
						finishMsg = mContext.getResources().getString(R.string.move_to_one_item_exist_items);
					}
				} else {
					if ((mTotalCnt - number) == 1) {
						finishMsg = mContext.getResources().getString(R.string.move_to_select_exists_item, number);
					} else {
						finishMsg = mContext.getResources().getString(R.string.move_to_select_exist_items, number);
					}
				}
			}
		} else if (mType == 1) {
			if (number > 1) {
				finishMsg = mContext.getResources().getString(R.string.remove_from_items, number, mDestPath);
			} else {
				finishMsg = mContext.getResources().getString(R.string.remove_from_one_item, mDestPath);
			}
		}

		showToast(finishMsg, Toast.LENGTH_SHORT);
	}

	/**
	 * Nulling the field makes the next START build a fresh dialog.
	 */
	private synchronized void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Requires mContext to be an Activity; the cast throws otherwise.
	 */
	private synchronized void setKeepScreenOn() {
		if (mContext != null) {
			((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	private synchronized void clearKeepScreenOn() {
		if (mContext != null) {
			((Activity) mContext).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Builds the picker only when the folder cursor has more than one row. Rows with a null path
	 * or under the private directory are left out. It returns true only when at least one row
	 * remains, and the caller then shows mFolderPickerPopup.
	 */
	private boolean existFolderCheck() {
		boolean ret = false;
		DB db = DB.getInstance(mContext);
		Cursor folderCursor = db.getVideoCursorFolder(null);
		int preOperationCount = folderCursor.getCount();
		if (preOperationCount > 1) {
			ArrayList<HashMap<String, String>> playeList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < preOperationCount; i++) {
				String path = folderCursor.getString(folderCursor.getColumnIndex("_data"));
				String name = folderCursor.getString(folderCursor.getColumnIndex("bucket_display_name"));

				if (path != null) {
					if (path.startsWith(Utils.getPrivateDir(mContext))) {
						folderCursor.moveToNext();
						continue;
					}
					// "/storage/emulated/0/Movies/clip.mp4" becomes "/emulated/0/Movies";
					// selectFolder adds "/storage" back when a row is chosen.
					int l = path.lastIndexOf('/');

					if (l != -1) {
						// parent folder without the "/storage" prefix
						path = path.substring(0, l);
						path = path.substring("/storage".length());
					}

					HashMap<String, String> item = new HashMap<String, String>();
					item.put("Name", name);
					item.put("Path", path);
					playeList.add(item);
				}
				folderCursor.moveToNext();
			}

			if (playeList.isEmpty()) {
				Utils.log("MovePrivateOperation - folder picker playeList is empty");
			} else {
				mFolderPickerPopup = createFolderPickerPopup(playeList);
				ret = true;
			}
		}
		folderCursor.close();
		return ret;
	}

	/**
	 * The list is detached from its inflated parent because a view that already has a parent can't
	 * be placed in the dialog. Tapping a row starts the move to that folder; Cancel and dismiss
	 * start nothing.
	 */
	private Dialog createFolderPickerPopup(ArrayList<HashMap<String, String>> playeList) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		final ArrayList<HashMap<String, String>> toSelectList = playeList;
		View view = mInflater.inflate(R.layout.folder_picker_list, null);
		ListView mList = (ListView) view.findViewById(R.id.folder_picker_list);
		ViewGroup parent = (ViewGroup) mList.getParent();
		parent.removeView(mList);

		SimpleAdapter folderAdapter = new SimpleAdapter(mContext,
				playeList,
				R.layout.folder_picker_list_row,
				new String[] {
						"Name", "Path"
				},
				new int[] {
						R.id.name, R.id.path
				});

		mList.setAdapter(folderAdapter);
		builder.setTitle(mContext.getResources().getString(R.string.remove_from_private));
		builder.setView(mList);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				mFolderPickerPopup.dismiss();
			}
		});
		builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mFolderPickerPopup.dismiss();
			}
		});
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				selectFolder("/storage" + toSelectList.get(position).get("Path"));
				mFolderPickerPopup.dismiss();
			}
		});

		return builder.create();
	}

	/**
	 * Must set mDestPath first, because startMoveFiles and the worker read the field rather than
	 * the argument.
	 */
	private void selectFolder(String path) {
		mDestPath = path;
		startMoveFiles(mDestPath);
	}

	/**
	 * Runs on the worker thread and blocks it. Calling it on the UI thread would block that thread
	 * before the dialog could appear. Rename, Replace and Cancel (or Back) each set the three
	 * flags and then notify.
	 */
	private void showRenamePopup(final String fileName) {

		mRenameRunnable = new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(mContext.getResources().getString(R.string.move_file_exist, fileName));
				builder.setTitle(mContext.getResources().getString(R.string.move));
				builder.setPositiveButton(mContext.getResources().getString(R.string.rename), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mRename = true;
						mReplace = false;
						mRenameCancellation = false;
						synchronized (mRenameRunnable) {
							try {
								Utils.log("MovePrivateOperation - rename notify()");
								mRenameRunnable.notify();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
				builder.setNeutralButton(mContext.getResources().getString(R.string.replace), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mRename = false;
						mReplace = true;
						mRenameCancellation = false;
						synchronized (mRenameRunnable) {
							try {
								Utils.log("MovePrivateOperation - replace notify()");
								mRenameRunnable.notify();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
				builder.setNegativeButton(mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mRename = false;
						mReplace = false;
						mRenameCancellation = true;
						synchronized (mRenameRunnable) {
							try {
								Utils.log("MovePrivateOperation - cancel notify()");
								mRenameRunnable.notify();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						if (dialog != null) {
							dialog.dismiss();
						}
					}
				});
				builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							mRename = false;
							mReplace = false;
							mRenameCancellation = true;
							synchronized (mRenameRunnable) {
								try {
									Utils.log("MovePrivateOperation - cancel notify()");
									mRenameRunnable.notify();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (dialog != null) {
								dialog.dismiss();
							}
						}
						// Returning false leaves the Back key's normal handling, closing the
						// dialog, in place.
						return false;
					}
				});
				AlertDialog renameDialog = builder.create();
				// An outside tap would close the dialog without a notify, so it is disabled.
				renameDialog.setCanceledOnTouchOutside(false);
				renameDialog.show();
			}
		};

		// block the worker thread until the user answers the dialog
		synchronized (mRenameRunnable) {
			((Activity) mContext).runOnUiThread(mRenameRunnable);
			try {
				// The worker holds the monitor from before posting until wait releases it, so a
				// button's notify cannot arrive before the worker is waiting. An interrupt returns
				// with the flags left unchanged.
				mRenameRunnable.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
