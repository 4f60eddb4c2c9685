/*
 * Lets the user rename one video, identified by a content Uri, through a text-entry dialog, then
 * renames the file on disk and rewrites its media-store row. The constructor registers a
 * ContentObserver on the Uri, and showDialog must be called afterwards to read the current title
 * and path from DB, build the dialog and wire its filters and listeners. Two input filters strip
 * emoji, path-unsafe characters and overlong text as it is typed, and a TextWatcher keeps OK
 * enabled only for a changed, non-blank name. Whenever the dialog is dismissed, by OK, Cancel or
 * the observer seeing the row vanish, mDialog is cleared and the observer is unregistered.
 */
package com.samsung.everglades.video.myvideo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.VideoMain;
import com.samsung.everglades.video.myvideo.activities.FolderItemList;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.EmojiList;
import com.samsung.everglades.video.myvideo.common.ImageCache;
import com.samsung.everglades.video.myvideo.common.Utils;
import com.samsung.everglades.video.myvideo.fragments.FolderListFragment;
import com.samsung.everglades.video.myvideo.fragments.VideoListFragment;

import java.io.File;
import java.io.IOException;

public class RenameDialog {
    /**
     * Upper bound on the name length in characters. It applies to the prefilled text and, through
     * the LengthFilter, to typed text, and the character filter scans at most twice this many
     * characters of one input.
     */
    private static int MAX_NAME_LENGTH = 50;
    /**
     * Characters a file name may not contain. The character filter removes each of them, and for
     * the printable ASCII ones other than '?' it also removes their full-width forms.
     */
    public static final String[] INVALID_CHAR = { "\\", "/", ":", "*", "?", "\"", "<", ">", "|", "\n" };
    
    private Context mContext;
    private AlertDialog mDialog;
    private Uri mUri;
    /**
     * Holds the current title when the dialog opens and is later overwritten with the edited text.
     */
    private String mString;
    /**
     * Absolute path of the video file, read from DB in showDialog. Both the existence check and
     * rename need it to contain a '/' and a '.' extension.
     */
    private String mOrgFilePath = null;
    /**
     * Text in the field when the dialog opened, possibly cut to MAX_NAME_LENGTH. It is used to
     * decide whether the name was changed.
     */
    private String mOrgName = null;
    private Toast mToast;
    private Toast mInvalid_Toast;
    private DB mDB;
    private Button mCancelButton;
    
    /**
     * Closes the dialog if the video's row disappears while it is open, for example when the video
     * is deleted elsewhere. A null cursor and zero rows both count as gone, and the Handler binds
     * callbacks to the thread that creates this object.
     */
    private ContentObserver mUriObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (mUri != null) {
                Cursor c = mContext.getContentResolver().query(mUri, null, null, null, null);
                
                if (c == null || c.getCount() < 1) {
                    if (mDialog != null && mDialog.isShowing()) {
                        try {
                            mDialog.dismiss();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                if (c != null) {
                    c.close();
                }
            }
        }
    };

    public RenameDialog(Context context, Uri uri) {
        mContext = context;
        mUri = uri;
        mDB = DB.getInstance(mContext);
        // The Uri is watched from construction on, and the matching unregister happens only in the
        // dismiss listener.
        registerObserver();
    }

    public void showDialog() {

        mString = setCurrentName();
        mOrgFilePath = setCurrentFilePath();

        LayoutInflater factory = LayoutInflater.from(mContext);
        final View alertDialogueView = factory.inflate(R.layout.alert_dialog_text_entry, null);
        final EditText alertEditText = (EditText) alertDialogueView.findViewById(R.id.username_edit);
        alertEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
                | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        // Long titles are cut so the prefilled text already fits. The length filter is installed
        // after setText and therefore never sees this text. selectAll makes the first keystroke
        // replace the whole name.
        if (mString != null && mString.length() > MAX_NAME_LENGTH) {
            alertEditText.setText(mString.subSequence(0, MAX_NAME_LENGTH));
            alertEditText.setSelection(mString.subSequence(0, MAX_NAME_LENGTH).length());
            alertEditText.selectAll();
        } else {
            alertEditText.setText(mString);
            alertEditText.setSelection(alertEditText.length());
            alertEditText.selectAll();
        }
        
        // If the input holds an emoji, returning dest's replaced range drops the whole insertion.
        // Otherwise every invalid character is deleted from the scanned input, and the cleaned
        // text is returned only if something was removed. Returning null keeps the input as typed,
        // still subject to the length filter.
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, 
              Spanned dest, int dstart, int dend) {
                if (EmojiList.hasEmojiString(source)) {
                    showInvalidToast(mContext.getResources().getString(R.string.invalid_character), Toast.LENGTH_SHORT);
                    return dest.subSequence(dstart, dend);  // keep the text that was there
                } else {
                    // Only the first 2*MAX_NAME_LENGTH characters are kept for scanning. A
                    // 300-character paste is cut to start..start+100 here, but only when invalid
                    // characters force the cleaned copy to be returned.
                    String origTxt = source.subSequence(start,
                            (end - start) > (MAX_NAME_LENGTH * 2) ? start + (MAX_NAME_LENGTH * 2) : end).toString(); // at most 2 times of maxlength
                  
                    // check for invalid characters
                    boolean invalidFlag = false;
                    
                    for (int i = 0; i < INVALID_CHAR.length; i++) {
                        int validTxtLength = origTxt.length();
                        // The search repeats up to the original length so that every occurrence of
                        // the same character is removed, one per pass. For example, "a:b:c" loses
                        // both colons and becomes "abc".
                        for (int j = 0; j < validTxtLength; j++) {
                            int index = origTxt.indexOf(INVALID_CHAR[i]);
                            if (index >= 0) {
                                invalidFlag = true;
                                if (index < origTxt.length()) {
                                    origTxt = origTxt.substring(0, index) + origTxt.substring(index + 1);
                                }
                            } else {
                                char c = INVALID_CHAR[i].charAt(0);
                                // characters in 0x21~0x7e also have a full-width (DBC) form
                                if (c >= 0x21 && c < 0x7e && c != '?') {
                                    c += 0xfee0;  // get DBC encode
                                    int iDBC = origTxt.indexOf(c);
                                    if (iDBC >= 0) {
                                        invalidFlag = true;
                                        if (iDBC < origTxt.length()) {
                                            origTxt = origTxt.substring(0, iDBC) + origTxt.substring(iDBC + 1);
                                        }
                                    }
                                }
                            }
                        }
                    }
                
                    if (invalidFlag) {
                        showInvalidToast(mContext.getResources().getString(R.string.invalid_character), Toast.LENGTH_SHORT);
                        return origTxt;
                    }
                }
              return null;
            }
          };
          
        // The inherited filter returns null when the text fits, and a shortened or empty result
        // otherwise. A non-null result therefore means the input was cut, and the limit message is
        // shown.
        InputFilter.LengthFilter lengthFilter = new InputFilter.LengthFilter(MAX_NAME_LENGTH) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence rst = super.filter(source, start, end, dest, dstart, dend);
                if (rst != null) {
                    showToast(mContext.getResources().getString(R.string.max_character, MAX_NAME_LENGTH), Toast.LENGTH_SHORT);
                }
                return rst; 
            }
        };
        
        // Tell the IME this field holds a file name
        alertEditText.setPrivateImeOptions("inputType=filename");
        
        // Filters run in array order, so the length limit is checked against text that has already
        // lost its invalid characters.
        alertEditText.setFilters(new InputFilter[] { filter, lengthFilter });
        // This reads the text set before the filters were installed, so it is exactly the
        // prefilled, possibly truncated name.
        mOrgName = alertEditText.getText().toString();
        mDialog = new AlertDialog.Builder(mContext)
                  .setTitle(R.string.rename)
                  .setView(alertDialogueView)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                      }
                  }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                          dialog.dismiss();
                      }
                  })
                  .setOnDismissListener(new DialogInterface.OnDismissListener() {
                      // Runs on every path that closes the dialog, including the observer's
                      // dismiss, so the observer is released whenever a shown dialog goes away.
                      public void onDismiss(DialogInterface arg0) {
                          mDialog = null;
                          unregisterObserver();
                      }
                  })
                  .create();

                  mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                  mDialog.show();
                  // getButton returns the buttons only once show has created them, which is why
                  // both lookups follow show.
                  mCancelButton = mDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                  
                  // Enter or D-pad center never renames. With an unchanged, clashing or blank name
                  // the key is swallowed, and with a valid name focus moves to Cancel, so the user
                  // still has to press OK. If the Cancel button is missing, the key falls through
                  // unhandled.
                  alertEditText.setOnKeyListener(new View.OnKeyListener() {
                      public boolean onKey(View v, int keyCode, KeyEvent event) {
                       if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
                         if (mOrgName != null && mOrgName.equals(alertEditText.getText().toString())) {
                          return true;
                         }
                         
                         String filenameToRename = alertEditText.getText().toString().trim();
                         
                         if(fileAlreadyExist(filenameToRename)) return true;
                         
                         mString = alertEditText.getText().toString();
                         
                         if(mString.trim().isEmpty()) return true;
                         
                         if (mCancelButton != null) {
                             mCancelButton.requestFocus();
                             return true;
                         }
                        }
                       }
                       return false;
                      } 
                 });
                  
                  final Button mPositive = mDialog.getButton(AlertDialog.BUTTON_POSITIVE);
                  
                  // The comparison ignores case, so OK starts disabled for the unchanged name, and
                  // the watcher below updates it on each edit.
                  if (mOrgName.equalsIgnoreCase(alertEditText.getText().toString())) {
                      mPositive.setEnabled(false);
                  } else {
                      mPositive.setEnabled(true);
                  }
                  
                  mPositive.setOnClickListener(new View.OnClickListener() {
                  
            public void onClick(View v) {
                // Checks run in order: unchanged text, then another file already at the target
                // path, then a blank name. Only when all pass is the file renamed. The trimmed
                // text is used for the rename, while the untrimmed text is tested for blankness.
                if (mOrgName != null && mOrgName.equals(alertEditText.getText().toString())) {
                    showToast(mContext.getResources().getString(R.string.already_exists), Toast.LENGTH_SHORT);
                } else {
                    String filenameToRename = alertEditText.getText().toString().trim();
                    if (fileAlreadyExist(filenameToRename)) {
                        showToast(mContext.getResources().getString(R.string.already_exists), Toast.LENGTH_SHORT);
                    } else {
                        mString = alertEditText.getText().toString();
                        if (mString.trim().isEmpty()) {
                            showToast(mContext.getResources().getString(R.string.name_cannot_empty), Toast.LENGTH_SHORT);
                        } else {
                            try {
                                rename(mOrgFilePath, filenameToRename);
                            } catch (IOException e) {
                                handleException(e, R.string.unable_to_rename);
                            } catch (StringIndexOutOfBoundsException e) {
                                handleException(e, R.string.unable_to_rename);
                            }
                            mDialog.dismiss();
                            cancelSelectionMode();
                        }
                    }
                }
            }
        });
        
        TextWatcher textWatcher = new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {                
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                if(mDialog != null) {
                    // OK is enabled only for non-blank text whose trimmed form differs from the
                    // original name ignoring case. Changing "Clip" to "clip" therefore leaves OK
                    // disabled.
                    if(s.length() > 0 && !s.toString().trim().isEmpty() && mOrgName.equalsIgnoreCase(s.toString().trim()) == false) {
                        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    } else {
                        mDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    }
                }                
            }
        };
        
        alertEditText.addTextChangedListener(textWatcher);
        alertEditText.setFocusable(true);
    }

    /**
     * Builds the target path from the original folder and extension, and reports a clash only when
     * a file exists there and it is not the source itself. For "/sdcard/Movies/a.mp4" and "b" it
     * checks "/sdcard/Movies/b.mp4". "A" gives a path equal to the source ignoring case, so the
     * result is false. A path lacking '/' or '.', or an empty path when mDB is null, makes
     * substring throw, which is caught and yields false.
     */
    private boolean fileAlreadyExist(String filenameToRename) {
        try {
            String fileFullPath = mDB != null?mOrgFilePath:"";
            String filePath = fileFullPath.substring(0,
                    fileFullPath.lastIndexOf("/"));
            String orgFileName = fileFullPath.substring(fileFullPath
                    .lastIndexOf("/") + 1);
            String s = filenameToRename
                    + orgFileName.substring(orgFileName.lastIndexOf("."));
            String newFileFullPath = filePath + "/" + s;
            File newFile = new File(newFileFullPath);
            return (newFile.exists() && !(fileFullPath.equalsIgnoreCase(newFileFullPath)));
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (StringIndexOutOfBoundsException e1) {
            e1.printStackTrace();
        }
        return false;
    }

    /**
     * Keeps the source folder and extension, so "/sdcard/Movies/a.mp4" with dst "b" moves to
     * "/sdcard/Movies/b.mp4". A false result from renameTo becomes an IOException for the caller.
     * Everything after the move only logs its errors, so the file can end up renamed even if the
     * media-store update fails.
     */
    private void rename(String src, String dst) throws IOException {
        if (src == null || dst == null) {
            return;
        }
        File srcFile = new File(src);
        // Source base name without folder or extension. It is passed, with the new path and the
        // video's id, to the list fragment.
        String srcFileName = src.substring(src.lastIndexOf('/') + 1, src.lastIndexOf('.'));
        String dstFilePath = srcFile.getParent() + "/" + dst + src.substring(src.lastIndexOf('.'));
        File dstFile = new File(dstFilePath);
        if (!srcFile.renameTo(dstFile)) {
            throw new IOException("File.renameTo() returns false");
        }
        try {
            ImageCache.remove(dstFilePath);
            renameLiveThumbnail(dstFilePath, srcFileName, mDB.getFileId(mUri));
            ContentValues value = new ContentValues();
            value.put(MediaStore.Video.Media.DATA, dstFilePath);
            value.put(MediaStore.Video.Media.DISPLAY_NAME, (dst + src.substring(src.lastIndexOf('.'))));
            value.put(MediaStore.Video.Media.TITLE, dst);
            // The row is addressed by the id DB resolves from mUri. DATA, DISPLAY_NAME (the name
            // plus extension) and TITLE (the name alone) are all rewritten.
            String where = MediaStore.Video.Media._ID + " = " + mDB.getFileId(mUri);
            mContext.getContentResolver().update(DB.EXTERNAL_MEDIA_DB_URI, value,where , null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds the video list currently shown, whether directly in VideoMain, inside a folder list,
     * or in a folder item screen, and hands it the new path, old base name and id. With any other
     * host, nothing is notified.
     */
    private void renameLiveThumbnail(String dstFilePath, String srcFileName, long videoId) {
        VideoListFragment videoListFragment = null;
        if (mContext instanceof VideoMain) {
            if(VideoMain.mListFragment instanceof VideoListFragment) {
                videoListFragment = (VideoListFragment)VideoMain.mListFragment;
            } else if (VideoMain.mListFragment instanceof FolderListFragment) {
                videoListFragment = ((FolderListFragment)VideoMain.mListFragment).getVideoListFragment();
            }
        } else if (mContext instanceof FolderItemList) {
            videoListFragment = ((FolderItemList)mContext).getVideoListFragment();
        }
        if (videoListFragment !=  null) {
            videoListFragment.setRenamedFileInfo(dstFilePath, srcFileName, videoId);
        }
    }
    
    private void handleException(Exception e, int resId) {
        e.printStackTrace();
        showToast(mContext.getResources().getString(R.string.unable_to_rename), Toast.LENGTH_SHORT);
    }

    /**
     * Cancels the previous toast first so repeated messages replace each other instead of
     * queueing. Invalid-character messages use a separate Toast field, so the two kinds do not
     * cancel each other.
     */
    private void showToast(String string, int lenght) {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(mContext, string, lenght);
        if (mToast != null) {
            mToast.show();
        }
    }
    
    private void showInvalidToast(String string, int lenght) {
        if (mInvalid_Toast != null) {
            mInvalid_Toast.cancel();
            mInvalid_Toast = null;
        }
        mInvalid_Toast = Toast.makeText(mContext, string, lenght);
        if (mInvalid_Toast != null) {
            mInvalid_Toast.show();
        }
    }

    private String setCurrentName() {
        return mDB.getTitleName(mUri);
    }
    
    private String setCurrentFilePath() {
        return mDB.getFilePath(mUri);
    }

    private void registerObserver() {
        if (mUri != null) {
            mContext.getContentResolver().registerContentObserver(mUri, true, mUriObserver);
        }
    }

    private void unregisterObserver() {
        mContext.getContentResolver().unregisterContentObserver(mUriObserver);
    }
    
    /**
     * Deletes media-store rows in the external Files table whose DATA column equals the path, and
     * returns true when at least one row was removed. An empty or null path deletes nothing.
     */
    protected boolean deleteInDatabase(String filePath) throws Exception {
        if (!TextUtils.isEmpty(filePath)) {
            Uri uri = MediaStore.Files.getContentUri("external");
            int nRows = mContext.getContentResolver().delete(uri, MediaStore.Files.FileColumns.DATA + " = ?", new String[] { filePath });
            return (nRows > 0) ? true : false;
        }
        return false;
    }

    /**
     * Casts the context to Activity, so the dialog must be created with an Activity. Ends the
     * current list's action mode after a rename attempt.
     */
    private void cancelSelectionMode() {
        VideoListFragment f = Utils.getCurrentVideoListFragment((Activity) mContext);
        if (f != null) {
            f.stopActionMode();
        }
    }
}
