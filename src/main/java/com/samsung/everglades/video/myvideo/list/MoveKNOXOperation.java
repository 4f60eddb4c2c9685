/*
 * Moves the files behind a list of content Uris into or out of a KNOX container and shows
 * progress. Each public entry point stores the list and calls startMove, which registers mReceiver
 * for five relay broadcasts and starts a MoveKNOXFilesThread. That thread resolves the Uris to
 * paths through DB and hands them to RCPManager on Knox 2; otherwise, for a move, it hands them to
 * the container installer manager's relay. Broadcasts come back to mReceiver, which posts to
 * mHandler, and the handler owns the progress dialog, toasts, the keep-screen-on flag and the
 * finished listener. The thread's counters, mErrOccured and errno are shared across these parts.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RCPManager;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.KnoxUtil;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.videowall.LiveThumbnail;

import java.util.ArrayList;
import java.util.Iterator;

public class MoveKNOXOperation {

    /**
     * Message codes handled by mHandler. Codes 4 and 5 are the public HANDLE_ERR codes below, so
     * the values here must not collide with them.
     */
    private static final int START_MOVE_PROGRESS = 0;
    private static final int UPDATE_MOVE_PROGRESS = 1;
    private static final int FINISH_MOVE_PROGRESS = 2;
    private static final int ABORT_MOVE_PROGRESS = 3;
    private static final int SET_KEEP_SCREEN_ON = 6;
    private static final int CLEAR_KEEP_SCREEN_ON = 7;
    private static final int UPDATE_MOVE_PROGRESS_PERCENTAGE = 8;

    public static final int HANDLE_ERR_NOT_ENOUGH_SPACE = 4;
    public static final int HANDLE_ERR_EXCEPTION = 5;

    /**
     * Command types handed to the worker thread. Only MOVE_FILES and REMOVE_FILES do any work; the
     * folder types only log.
     */
    private static final int MOVE_FILES = 1;
    private static final int REMOVE_FILES = 2;
    private static final int MOVE_FOLDERS = 3;
    private static final int REMOVE_FOLDERS = 4;
    /**
     * Uris of the latest request. The worker thread iterates this same list through its iterator.
     */
    private ArrayList<Uri> mArrayList = null;
    private Context mContext = null;
    private MoveKNOXFilesThread mMoveKNOXFilesThread = null;

    private CustomProgressDialog mProgressDialog = null;

    /* Error Codes for KNOX file relay */
    private static final int FAIL_ERROR_CODE_NOT_ERROR = 0;
    /**
     * Values of the ERRORCODE extra carried by a FileRelayFail broadcast. At COMPLETE,
     * STORAGE_FULL maps to the not-enough-space text and every other value maps to the generic
     * failure text.
     */
    private static final int FAIL_ERROR_CODE_CONTAINER_STATE_PROBLEM = 1;
    private static final int FAIL_ERROR_CODE_NOT_ALLOWED_SRCPATH = 4;
    private static final int FAIL_ERROR_CODE_SRC_NOT_EXIST = 6;
    private static final int FAIL_ERROR_CODE_FILE_MOVE_FAIL = 8;

    private static final int FAIL_ERROR_CODE_STORAGE_FULL = 7;

    /**
     * Container broadcasts for per-file done, exist and fail results, the end of the relay and
     * percentage progress. startMove registers mReceiver for all five.
     */
    private static final String INTENT_FILE_RELAY_DONE = "com.sec.knox.container.FileRelayDone";
    private static final String INTENT_FILE_RELAY_EXIST = "com.sec.knox.container.FileRelayExist";
    private static final String INTENT_FILE_RELAY_FAIL = "com.sec.knox.container.FileRelayFail";
    private static final String INTENT_FILE_RELAY_COMPLETE = "com.sec.knox.container.FileRelayComplete";
    private static final String INTENT_FILE_RELAY_PROGRESS = "com.sec.knox.container.FileRelayProgress";

    private static final int FAIL_ERROR_CODE_CANCELED = 2;
    private static final int FAIL_ERROR_CODE_SRCDIR_REMOVE_FAIL = 3;
    private static final int FAIL_ERROR_CODE_NOT_ALLOWED_FILENAME = 5;

    /**
     * Holds the code from the latest FAIL broadcast; it is read only when COMPLETE arrives with no
     * successes.
     */
    private int errno = FAIL_ERROR_CODE_NOT_ERROR;
    private boolean mErrOccured = false;
    private Message mMessage = null;
    private int mKnox2DestId = -1;
    /**
     * Destination name for the Knox 2 move toast. When it is null, showToast falls back to the
     * knox_mode string.
     */
    private String mKnox2DestName = null;

    /**
     * Reset to false each time startMove launches a thread.
     */
    public static boolean popupCreated = false;

    public interface OnMoveKNOXFinishedListener {
        void onMoveKNOXFinished();
    }

    /**
     * Called at the end of FINISH, or when the not-enough-space alert is confirmed.
     */
    private OnMoveKNOXFinishedListener mOnMoveFinishedListener;

    /**
     * Last command passed to startMove, recorded even for an empty list. showToast and the dialog
     * title read it.
     */
    private int mRequestedCmdType = 0;

    /**
     * mHandler binds to the Looper of the thread running this constructor. The context must be an
     * Activity, because the keep-screen-on messages cast it to reach its Window.
     */
    public MoveKNOXOperation(Context context) {
        mContext = context;
        /* Template message for progress percentage updates */
        mMessage = new Message();
        mMessage.what = UPDATE_MOVE_PROGRESS_PERCENTAGE;
        mMessage.arg1 = 0;
    }

    /**
     * The four entry points share one shape: a null list is ignored, otherwise it replaces
     * mArrayList and startMove runs with the matching command type.
     */
    public void moveKNOXFolders(ArrayList<Uri> arrayList, boolean includeSubfolders) {

        if (arrayList != null) {
            mArrayList = arrayList;
            startMove(MOVE_FOLDERS);
        }
    }

    public void removeKNOXFolders(ArrayList<Uri> arrayList, boolean includeSubfolders) {

        if (arrayList != null) {
            mArrayList = arrayList;
            startMove(REMOVE_FOLDERS);
        }
    }

    public void moveKNOXFiles(ArrayList<Uri> arrayList, boolean includeSubfolders) {

        if (arrayList != null) {
            mArrayList = arrayList;
            startMove(MOVE_FILES);
        }
    }

    public void removeKNOXFiles(ArrayList<Uri> arrayList, boolean includeSubfolders) {

        if (arrayList != null) {
            mArrayList = arrayList;
            startMove(REMOVE_FILES);
        }
    }

    private void startMove(int moveType) {

        mRequestedCmdType = moveType;

        // A null or empty list registers nothing and starts no thread, so no dialog or toast
        // appears; only mRequestedCmdType changes.
        if (mArrayList != null && !mArrayList.isEmpty()) {

            /* Register for receiving KNOX broadcasts */
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(INTENT_FILE_RELAY_DONE);
            intentFilter.addAction(INTENT_FILE_RELAY_EXIST);
            intentFilter.addAction(INTENT_FILE_RELAY_FAIL);
            intentFilter.addAction(INTENT_FILE_RELAY_COMPLETE);
            intentFilter.addAction(INTENT_FILE_RELAY_PROGRESS);

            if (KnoxUtil.isKnox2(mContext)) {
                LiveThumbnail.setVideoWallOn(false);
            }
            /* Register broadcast receiver */
            unregisterRelayReceiver();
            // Unregistering first means a repeated startMove leaves one registration with this
            // filter instead of stacking on the previous run's.
            mContext.registerReceiver(mReceiver, intentFilter);

            // Each run gets a new thread. The handler and receiver always talk to whatever thread
            // mMoveKNOXFilesThread holds, so a second run started during the first redirects their
            // counters to the new thread.
            mMoveKNOXFilesThread = new MoveKNOXFilesThread(mArrayList.iterator(), mHandler, mContext, moveType,
                    mKnox2DestId);

            mMoveKNOXFilesThread.start();
            popupCreated = false;
        }
    }

    /**
     * Worker for one run. It builds the path list and issues the request; after that, mReceiver
     * advances its per-file counters and mHandler reads them.
     */
    private static class MoveKNOXFilesThread extends Thread {

        private Iterator<Uri> mIterator = null;
        private Handler mHandler = null;
        private ArrayList<String> mFilePaths = null;
        private Context mContext = null;
        /**
         * Checked before the switch and between Uris in moveToKnox. Once the request has been
         * issued, stopping goes through cancelKnoxFileProcess instead.
         */
        private volatile boolean abortOpertion = false;
        private int mCmdType = 0;
        private DB mDB = null;
        private int mTotalCount = 0;
        private int mCurrentFileCount = 0;
        private int mFailedFileCount = 0;
        private RCPManager mRcpm;

        public MoveKNOXFilesThread(Iterator<Uri> iterator, Handler handler, Context context, int cmdType,
                int knox2DestId) {
            mIterator = iterator;
            mHandler = handler;
            mContext = context;
            mDB = DB.getInstance(mContext);
            mCmdType = cmdType;
        }

        public synchronized void setAbortOperation(boolean status) {
            abortOpertion = status;
        }

        /**
         * Acts only once moveToKnox has built mFilePaths; it asks the relay to cancel that same
         * path list under this app's package name. A NullPointerException, logged as a null
         * manager instance, is swallowed.
         */
        public void cancelKnoxFileProcess() {

            /*
             * If there is any pending KNOX moveFile() operation, then cancel it
             */
            if (mFilePaths != null) {
                try {
                    KnoxUtil.getContainerInstallerManagerInstance().KNOXFileRelayCancel(mFilePaths,
                            mContext.getApplicationContext().getPackageName());
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Utils.log("cancelMovetoNox : ContainerInstallerManagerInstance is null");
                }
            }
        }

        public int getTotalFileCount() {
            return mTotalCount;
        }

        public int getCurrentFileCount() {
            return mCurrentFileCount;
        }

        /**
         * Called by mReceiver for each DONE broadcast. The value feeds the "n/total" text and the
         * count in the final toast.
         */
        public int incMovedFileCount() {
            mCurrentFileCount++;
            return mCurrentFileCount;
        }

        /**
         * Advanced for each EXIST and FAIL broadcast.
         */
        public int incFailedFileCount() {
            mFailedFileCount++;
            return mFailedFileCount;
        }

        /**
         * The messages are queued in this order so HANDLE_ERR_EXCEPTION shows the failure toast
         * and sets mErrOccured before FINISH runs. FINISH then closes the dialog, skips its
         * success toast, unregisters the receiver and calls the listener, and the last message
         * drops the keep-screen-on flag.
         */
        private void sendMoveFailed() {
            Message.obtain(mHandler, HANDLE_ERR_EXCEPTION, mContext.getString(R.string.move_knox_fail)).sendToTarget();
            mHandler.sendEmptyMessage(FINISH_MOVE_PROGRESS);
            mHandler.sendEmptyMessage(CLEAR_KEEP_SCREEN_ON);
        }

        @Override
        public void run() {
            try {
                // The flag is set through the handler so the Activity Window is touched on the
                // handler's thread, not on this worker.
                mHandler.sendEmptyMessage(SET_KEEP_SCREEN_ON);
                moveKNOXFiles(mIterator);
            } finally {
                // Resets the abort flag whether the move returns normally or throws.
                abortOpertion = false;
            }
        }

        private void moveKNOXFiles(Iterator<Uri> iterator) {
            if (iterator == null || abortOpertion) {
                return;
            }

            try {
                switch (mCmdType) {

                case MOVE_FILES:
                case REMOVE_FILES:
                    moveToKnox(iterator);
                    break;

                case MOVE_FOLDERS:
                    Utils.log("moveKNOXFiles : MOVE_FOLDERS is TBD");
                    break;

                case REMOVE_FOLDERS:
                    Utils.log("moveKNOXFiles : REMOVE_FOLDERS is TBD");
                    break;
                }
            } catch (Exception e) {
                // Any exception while building paths or issuing the request becomes
                // ABORT_MOVE_PROGRESS, which only drops progress updates and closes the dialog. An
                // example is a ConcurrentModificationException when the caller changes the Uri
                // list during the loop.
                mHandler.sendEmptyMessage(ABORT_MOVE_PROGRESS);
            }
        }

        private void moveToKnox(Iterator<Uri> iterator) {
            // A fresh list is built on each call, and cancelKnoxFileProcess reads this field, so a
            // cancel covers exactly the paths that were requested.
            mFilePaths = new ArrayList<String>();
            while (iterator.hasNext()) {
                // Abort is checked per Uri. A Cancel before the loop ends returns with no request
                // sent and with keep-screen-on still set.
                if (abortOpertion) {
                    return;
                }
                Uri uri = iterator.next();
                String path = mDB.getFilePath(uri);
                // Uris that DB can't resolve to a path are skipped, so the total can be lower than
                // the selection. For example, three Uris with one unresolved give mTotalCount 2
                // and a dialog reading "0/2".
                if (path != null) {
                    mFilePaths.add(path);
                }
            }
            if (KnoxUtil.isKnox2(mContext)) {
                // Knox 2 uses the system service registered as "rcp" and passes the same list for
                // both path arguments. No START message is sent on this path, so no progress
                // dialog opens. A RemoteException ends the run through sendMoveFailed.
                mRcpm = (RCPManager) mContext.getSystemService("rcp");
                try {
                    mRcpm.moveFilesForApp(2, mFilePaths, mFilePaths);
                    mHandler.sendEmptyMessage(CLEAR_KEEP_SCREEN_ON);

                } catch (RemoteException e) {
                    e.printStackTrace();
                    sendMoveFailed();
                }
            } else {
                mTotalCount = mFilePaths.size();
                mCurrentFileCount = 0;
                // mTotalCount is set before this message is posted because the handler reads the
                // total back through getTotalFileCount rather than from arg2.
                mHandler.sendMessage(Message.obtain(mHandler, START_MOVE_PROGRESS, mCmdType, mTotalCount));
                try {
                    if (mCmdType == MOVE_FILES) {
                        // After the request, this thread ends; DONE, PROGRESS, FAIL and COMPLETE
                        // broadcasts drive the rest of the run.
                        KnoxUtil.getContainerInstallerManagerInstance().KNOXFileRelayRequest(mFilePaths,
                                mContext.getApplicationContext().getPackageName());
                    } else {
                        // Only the Knox 2 path above takes files out of the container; this run ends as failed.
                        sendMoveFailed();
                    }
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Utils.log("moveKNOXFiles : ContainerInstallerManagerInstance is null");
                    sendMoveFailed();
                }
            }
        }
    }

    public void RemoveFilesFromKNOX(ArrayList<Uri> selectedList) {

        Utils.log("RemoveFilesFromKNOX : send intent to move files to knox");
    }

    /**
     * Runs on the constructing thread's Looper and serialises every UI step of a run: dialog,
     * toasts, window flag and listener.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public synchronized void handleMessage(Message msg) {

            switch (msg.what) {

            case START_MOVE_PROGRESS:
                // A new run starts with no error recorded, so a leftover flag can't hide this
                // run's success toast.
                mErrOccured = false;
                if (mProgressDialog == null) {
                    mProgressDialog = new CustomProgressDialog(mContext);
                }

                // Both branches set the maximum to the total; with 4 files the count text starts
                // at "0/4".
                if (mMoveKNOXFilesThread.getTotalFileCount() == 1) {
                    mProgressDialog.setMax(1);
                } else {
                    mProgressDialog.setMax(mMoveKNOXFilesThread.getTotalFileCount());
                }
                mProgressDialog.initCount();
                mProgressDialog.show();
                break;

            case UPDATE_MOVE_PROGRESS:
                // The count is read live from the thread, so one update shows every DONE received
                // so far; queued duplicates are dropped.
                mHandler.removeMessages(UPDATE_MOVE_PROGRESS);
                if (mProgressDialog != null) {
                    mProgressDialog.setCount(mMoveKNOXFilesThread.getCurrentFileCount());
                }
                break;

            case UPDATE_MOVE_PROGRESS_PERCENTAGE:
                // Drops percentage messages still queued, then shows arg1, the PROGRESS extra that
                // mReceiver copied in.
                mHandler.removeMessages(UPDATE_MOVE_PROGRESS_PERCENTAGE);
                if (mProgressDialog != null) {
                    int percent = msg.arg1;
                    mProgressDialog.setProgress(percent);
                }
                break;

            case FINISH_MOVE_PROGRESS:

                // Pending updates are removed first so none arrives after the dialog is gone. The
                // toast then reports the DONE count.
                mHandler.removeMessages(UPDATE_MOVE_PROGRESS);
                mHandler.removeMessages(UPDATE_MOVE_PROGRESS_PERCENTAGE);
                closeProgressDialog();
                showToast(mMoveKNOXFilesThread.getCurrentFileCount());
                mErrOccured = false;
                // Unregistering here ends broadcast delivery for the run, and the listener runs
                // last, after the toast.
                unregisterRelayReceiver();

                if (mOnMoveFinishedListener != null) {
                    mOnMoveFinishedListener.onMoveKNOXFinished();
                }
                break;

            case ABORT_MOVE_PROGRESS:
                mHandler.removeMessages(UPDATE_MOVE_PROGRESS);
                mHandler.removeMessages(UPDATE_MOVE_PROGRESS_PERCENTAGE);

                closeProgressDialog();
                break;

            case HANDLE_ERR_NOT_ENOUGH_SPACE:

                // OK aborts the thread, cancels the pending relay and calls notify on the thread
                // object inside synchronized on it, as notify requires, then calls the listener.
                // The progress dialog is closed as soon as this alert is shown.
                new AlertDialog.Builder(mContext)
                        .setTitle(R.string.moving)
                        .setMessage(R.string.move_not_enough_space)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mMoveKNOXFilesThread.setAbortOperation(true);
                                mMoveKNOXFilesThread.cancelKnoxFileProcess();
                                synchronized (mMoveKNOXFilesThread) {
                                    try {
                                        mMoveKNOXFilesThread.notify();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (mOnMoveFinishedListener != null) {
                                    mOnMoveFinishedListener.onMoveKNOXFinished();
                                }
                                dialog.dismiss();
                                mHandler.removeMessages(UPDATE_MOVE_PROGRESS);
                                mHandler.removeMessages(UPDATE_MOVE_PROGRESS_PERCENTAGE);
                            }

                        }).create().show();

                closeProgressDialog();
                break;

            case HANDLE_ERR_EXCEPTION:
                mHandler.removeMessages(UPDATE_MOVE_PROGRESS);
                mHandler.removeMessages(UPDATE_MOVE_PROGRESS_PERCENTAGE);
                // msg.obj must be non-null, since toString is called on it directly;
                // sendMoveFailed passes the move_knox_fail string.
                String err = msg.obj.toString();
                if (err != null) {
                    Toast.makeText(mContext, err, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.move_fail, Toast.LENGTH_SHORT).show();
                }
                // Dismissing and then calling closeProgressDialog does no harm:
                // CustomProgressDialog.dismiss nulls its Dialog, and closeProgressDialog drops the
                // wrapper.
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
                closeProgressDialog();

                // Set after the toast so the FINISH that follows skips its own success toast.
                mErrOccured = true;
                break;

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
     * Nulling the field makes the next START build a new dialog, whose title then follows the
     * current mRequestedCmdType.
     */
    private synchronized void closeProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that isn't registered.
     * Catching it lets this run both before the first registration and after FINISH has already
     * unregistered.
     */
    private void unregisterRelayReceiver() {
        try {
            mContext.unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException e) {
            // Not registered.
        }
    }

    private void showToast(int messageCnt) {
        // Suppressed when HANDLE_ERR_EXCEPTION set the flag during this run; START and FINISH
        // clear it again.
        if (mErrOccured == false) {
            String toastMsg = null;
            Resources res = mContext.getResources();
            String destName = null;
            // For Knox 2, MOVE_FILES names mKnox2DestName or else knox_mode, REMOVE_FILES names
            // personal_mode, and the folder commands get no name and so no toast. A count of 3
            // uses items_moved_to with 3 and the name; 1 or 0 uses item_moved_to.
            if (KnoxUtil.isKnox2(mContext)) {
                if (mRequestedCmdType == MOVE_FILES) {
                    if (mKnox2DestName != null) {
                        destName = mKnox2DestName;
                    } else {
                        destName = res.getString(R.string.knox_mode);
                    }
                } else if (mRequestedCmdType == REMOVE_FILES) {
                    destName = res.getString(R.string.personal_mode);
                }

                if (destName != null) {
                    if (messageCnt > 1) {
                        toastMsg = res.getString(R.string.items_moved_to, messageCnt, destName);
                    } else {
                        toastMsg = res.getString(R.string.item_moved_to, destName);
                    }
                }
            } else {
                // Other devices pick the plural form by count; 2 selects the quantity string for
                // 2, formatted with 2.
                toastMsg = res.getQuantityString(R.plurals.move_to_knox_items, messageCnt, messageCnt);
            }
            if (toastMsg != null) {
                Toast.makeText(mContext, toastMsg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Delivered on the main thread, and every handled action uses mMoveKNOXFilesThread, which
     * startMove sets right after registering.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String packagename = intent.getStringExtra("PACKAGENAME");
            int successcnt = intent.getIntExtra("SUCCESSCNT", 0);

            // Broadcasts whose PACKAGENAME extra is missing or names another package are ignored.
            if (packagename != null && packagename.equals(mContext.getApplicationContext().getPackageName())) {

                if (INTENT_FILE_RELAY_DONE.equals(action)) {
                    mMoveKNOXFilesThread.incMovedFileCount();
                    mHandler.sendEmptyMessage(UPDATE_MOVE_PROGRESS);
                    Utils.log("Broadcast receive : INTENT_FILE_RELAY_DONE");
                } else if (INTENT_FILE_RELAY_COMPLETE.equals(action)) {
                    // FINISH and CLEAR are only queued here and run on mHandler after this method
                    // returns.
                    mHandler.sendEmptyMessage(FINISH_MOVE_PROGRESS);
                    mHandler.sendEmptyMessage(CLEAR_KEEP_SCREEN_ON);
                    String error = null;
                    // The toast below is raised only when SUCCESSCNT is zero or missing; the
                    // success count the user sees comes from showToast in FINISH.
                    if (successcnt > 0) {
                        error = mContext.getResources().getQuantityString(
                                R.plurals.move_to_knox_items, successcnt, successcnt);
                    } else {
                        // errno is the code of the latest FAIL broadcast. A value of 7 gives the
                        // not-enough-space text, and any other value, including 0 when no FAIL
                        // arrived, gives move_knox_fail.
                        switch (errno) {
                        case FAIL_ERROR_CODE_CONTAINER_STATE_PROBLEM:
                        case FAIL_ERROR_CODE_CANCELED:
                        case FAIL_ERROR_CODE_SRCDIR_REMOVE_FAIL:
                        case FAIL_ERROR_CODE_NOT_ALLOWED_SRCPATH:
                        case FAIL_ERROR_CODE_NOT_ALLOWED_FILENAME:
                        case FAIL_ERROR_CODE_SRC_NOT_EXIST:
                        case FAIL_ERROR_CODE_FILE_MOVE_FAIL:
                            error = mContext.getResources().getString(R.string.move_knox_fail);
                            break;
                        case FAIL_ERROR_CODE_STORAGE_FULL:
                            error = mContext.getResources().getString(R.string.move_knox_not_enough_space);
                            break;
                        default:
                            error = mContext.getResources().getString(R.string.move_knox_fail);
                            break;
                        }

                        if (error != null) {
                            Toast.makeText(mContext, error, Toast.LENGTH_SHORT).show();
                        }
                    }

                    Utils.log("Broadcast receive : INTENT_FILE_RELAY_COMPLETE");
                } else if (INTENT_FILE_RELAY_EXIST.equals(action)) {
                    // EXIST counts as a failed file and shows the literal text "EXIST".
                    mMoveKNOXFilesThread.incFailedFileCount();
                    Toast.makeText(mContext, "EXIST", Toast.LENGTH_SHORT).show();
                    Utils.log("Broadcast receive : INTENT_FILE_RELAY_EXIST");
                } else if (INTENT_FILE_RELAY_FAIL.equals(action)) {
                    // A missing ERRORCODE extra stores 0, which maps to the generic failure text
                    // at COMPLETE.
                    errno = intent.getIntExtra("ERRORCODE", 0);
                    mMoveKNOXFilesThread.incFailedFileCount();
                    Utils.log("Broadcast receive : INTENT_FILE_RELAY_FAIL");
                } else if (INTENT_FILE_RELAY_PROGRESS.equals(action)) {
                    int progress = intent.getIntExtra("PROGRESS", 0);
                    if (mMessage != null) {
                        // A copy is sent each time because a Message already handed to a Handler
                        // can't be queued again. The copy keeps what as
                        // UPDATE_MOVE_PROGRESS_PERCENTAGE, and only arg1 changes.
                        Message msg = Message.obtain(mMessage);
                        msg.arg1 = progress;
                        mHandler.sendMessage(msg);
                    }
                }
            }
        }
    };

    /**
     * The context must be an Activity or the cast throws ClassCastException. The flag keeps the
     * display awake while this window is visible.
     */
    private synchronized void setKeepScreenOn() {
        if (mContext != null) {
            Window mWindow = ((Activity) mContext).getWindow();
            mWindow.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Undoes setKeepScreenOn on the same window; CLEAR_KEEP_SCREEN_ON is posted when a run
     * completes or fails.
     */
    private synchronized void clearKeepScreenOn() {
        if (mContext != null) {
            Window mWindow = ((Activity) mContext).getWindow();
            mWindow.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

    }

    /**
     * As an inner class it reads the outer mRequestedCmdType for its title and the outer
     * mMoveKNOXFilesThread from its Cancel button. It shows a percentage from PROGRESS broadcasts
     * and a done/total count from DONE broadcasts.
     */
    private class CustomProgressDialog {
        private Dialog mDialog;
        private TextView mPercentage;
        private TextView mCountText;
        private ProgressBar mProgressBar;
        private Context mContext;
        private int mTotalCnt;

        public CustomProgressDialog(Context context) {
            mContext = context;
            createDialog();
        }

        private void createDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

            LayoutInflater inflater = LayoutInflater.from(builder.getContext());
            View view = inflater.inflate(R.layout.move_operation_progress_dialog, null);

            mPercentage = (TextView) view.findViewById(R.id.percent);
            mCountText = (TextView) view.findViewById(R.id.count);
            mProgressBar = (ProgressBar) view.findViewById(R.id.progressBar);

            builder.setView(view);
            // Not cancelable, so the Back key can't close it; the user's only way out is Cancel.
            builder.setCancelable(false);

            int id = R.string.move_to_knox;
            if (mRequestedCmdType == REMOVE_FILES) {
                id = R.string.remove_from_knox;
            }
            builder.setTitle(mContext.getResources().getString(id));

            // Cancel sets the abort flag, which stops the Uri loop if it is still running, and
            // asks the relay to cancel the requested paths. As an AlertDialog button, it also
            // closes the dialog.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mMoveKNOXFilesThread != null) {
                        mMoveKNOXFilesThread.setAbortOperation(true);
                        mMoveKNOXFilesThread.cancelKnoxFileProcess();
                    }
                }
            });

            mDialog = builder.create();
        }

        public void show() {
            mDialog.show();
        }

        /**
         * Stored only for the count text; the bar is filled from the percentage in setProgress.
         */
        public void setMax(int max) {
            mTotalCnt = max;
        }

        public void setProgress(int percent) {
            if (mPercentage != null && mProgressBar != null) {
                // A value of 45 shows "45%" and sets the bar to 45.
                mPercentage.setText(percent + "%");
                mProgressBar.setProgress(percent);
            }
        }

        public void setCount(int count) {
            if (mCountText != null) {
                // With 2 done out of 5 the text reads "2/5".
                mCountText.setText(count + "/" + mTotalCnt);
            }
        }

        public void initCount() {
            if (mCountText != null) {
                mCountText.setText("0" + "/" + mTotalCnt);
            }
        }

        public void dismiss() {
            // Nulling the Dialog lets dismiss be called twice, as HANDLE_ERR_EXCEPTION does.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    /**
     * Replaces any earlier listener; passing null turns the callbacks off.
     */
    public void setOnMoveKNOXFinishedListener(OnMoveKNOXFinishedListener l) {
        mOnMoveFinishedListener = l;
    }
}
