/*
 * Keeps a thumbnail database, reached through a content provider, in step with the media store's
 * video list and with a tree of per-video thumbnail folders. Videos are read from the media store
 * with proj (id, data path, title) and records with THUMBANIL_PROJECTION, and the INDEX_ constants
 * must follow those column orders. thumbnailDBSync drives the main path: it clears every record's
 * isexist flag, marks or inserts a record for each listed video, then dbDeleteRecordnThumbs drops
 * the records still unmarked along with their folders, and DeleteFolderNotDBSync removes folders
 * that have no record. Thumbnail files sit in one movie_<videoid> folder per video, under a base
 * folder named by the baseband and release versions. The shared filemgrInterrupt flag lets a
 * caller stop the long record loops between rows.
 */
package com.sec.android.videowall;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemProperties;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class FileMgr {

    private static final String TAG = "videowall-FileMgr";
    private static final boolean DBG = Global.DBG;
    private static final Uri CONTENT_URI = Uri.parse("content://com.sec.provider.videowall");
    /**
     * Together with BuildVersion this names the thumbnail base folder, so a change in either
     * property points baseThumbnailPath at a folder that doesn't exist yet.
     */
    private static String VersionName = SystemProperties.get("gsm.version.baseband");
    private static String BuildVersion = SystemProperties.get("ro.build.version.release");

    // DataBase field key
    public static final String KEY_ID = "_id";
    public static final String KEY_VIDEO_ID = "videoid";
    public static final String KEY_VIDEO_NAME = "name";
    public static final String KEY_VIDEO_PATH = "path";
    public static final String KEY_THUMB_STATUS = "thumbnailstat";
    public static final String KEY_NB_CHAPTER = "nbchapter";
    public static final String KEY_NB_LIST = "nblist";
    public static final String KEY_IS_EXIST = "isexist";

    // DataBase index key
    private static final int INDEX_DB_ID = 0;
    /**
     * Column positions in THUMBANIL_PROJECTION, which must match its order; for example
     * INDEX_DB_VIDEO_PATH 2 reads "path".
     */
    private static final int INDEX_DB_VIDEO_ID = 1;
    private static final int INDEX_DB_VIDEO_PATH = 2;
    private static final int INDEX_DB_VIDEO_NAME = 3;
    private static final int INDEX_DB_THUMB_STATUS = 4;
    private static final int INDEX_DB_NB_CHAPTER = 5;
    private static final int INDEX_DB_NB_LIST = 6;
    private static final int INDEX_DB_IS_EXIST = 7;

    // Video Field key
    public static final int INDEX_VIDEO_ID = 0;
    /**
     * Column positions in proj: 0 is _ID, 1 is DATA and 2 is TITLE, so the name read through
     * INDEX_VIDEO_NAME is the media title, not the file name.
     */
    public static final int INDEX_VIDEO_PATH = 1;
    public static final int INDEX_VIDEO_NAME = 2;

    // Thumbnail Status
    public static final int VW_STAT_NEW = 2561;
    public static final int VW_STAT_ONGOING = 2562;
    public static final int VW_STAT_COMPLETE = 2563;
    public static final int VW_STAT_NOT_SUPPORT = 2564;

    private static final String PROVIDER_NAME = "com.sec.provider.videowall";
    /**
     * Column list for every thumbnail-record query; its order defines the INDEX_DB_ values above.
     */
    public static String[] THUMBANIL_PROJECTION = new String[] { "_id",
            "videoid", "path", "name", "thumbnailstat", "nbchapter", "nblist",
            "isexist" };

    private final static String internalPath = Environment.getExternalStorageDirectory().toString();
    private final static String externalPath = "/storage/extSdCard";
    private static final String defaultThumbnailPath = internalPath
            + "/.thumbnails/";
    /**
     * With baseband X and release Y this is <external storage>/.thumbnails/X_Y/, and every
     * movie_<videoid> folder sits directly under it.
     */
    private static final String baseThumbnailPath = defaultThumbnailPath
            + VersionName + "_" + BuildVersion + "/";

    /**
     * Static, so each new FileMgr replaces the instance seen by all others; it supplies the
     * chapter count used to check and delete chapter thumbnails.
     */
    private static Global VWGlobal = null;
    private Context m_context = null;
    public String[] proj = new String[] { BaseColumns._ID,
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.TITLE };
    /**
     * The record loops in dbIsexistFlagInit, thumbnailDBSync and dbDeleteRecordnThumbs run only
     * while this is 0.
     */
    public int filemgrInterrupt = 0;

    public FileMgr(Context context) {
        m_context = context;
        VWGlobal = new Global();
        filemgrInterrupt = 0;

        // When the folder for the current baseband and release pair is missing, the whole default
        // thumbnail folder, including thumbnails made under other versions, is deleted
        // recursively. The versioned folder is created later by the mkdirs in
        // getThumbnailFileName.
        File folder = new File(baseThumbnailPath);
        if (folder.exists()) {
        } else {
            File folder_default = new File(defaultThumbnailPath);
            if (folder_default.exists() && folder_default.isDirectory())
                DeleteDir(defaultThumbnailPath);
        }

    }

    /**
     * Deletes depth-first, children before their directory, because File.delete fails on a
     * non-empty directory; failed deletes are ignored.
     */
    private void DeleteDir(String path) {
        File file = new File(path);
        File[] childFileList = file.listFiles();
        for (File childFile : childFileList) {
            if (childFile.isDirectory()) {
                DeleteDir(childFile.getAbsolutePath());
            } else {
                childFile.delete();
            }
        }
        file.delete();
    }

    public void setInterruptflag(boolean set) {
        // Any true value stops the record loops at their next check; false lets later runs
        // proceed.
        filemgrInterrupt = (set == true) ? 1 : 0;
    }

    // * File Information Management
    public long getVideoId(Cursor video_cur, int position) {
        long id;

        // Moves the caller's cursor, which must use the proj column order; getPathFileName and
        // getOnlyFileName below work the same way.
        video_cur.moveToPosition(position);
        id = video_cur.getLong(INDEX_VIDEO_ID);

        return id;
    }

    public String getPathFileName(Cursor video_cur, int position) {
        String path;

        video_cur.moveToPosition(position);
        path = video_cur.getString(INDEX_VIDEO_PATH);

        return path;
    }

    public String getOnlyFileName(Cursor video_cur, int position) {
        String name;

        video_cur.moveToPosition(position);
        name = video_cur.getString(INDEX_VIDEO_NAME);

        return name;
    }

    public String getPathFileNameByVideoid(long vid) {
        String path = "";

        // Looks up one media-store row by _ID and returns an empty string when no row matches.
        Cursor cur = m_context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
                BaseColumns._ID + "=" + vid, null, null);

        if (cur.getCount() > 0) {
            cur.moveToFirst();
            path = cur.getString(INDEX_VIDEO_PATH);
        }

        cur.close();

        return path;
    }

    public String getFileNameByVideoid(long vid) {
        String name = "";

        Cursor cur = m_context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
                BaseColumns._ID + "=" + vid, null, null);

        if (cur.getCount() > 0) {
            cur.moveToFirst();
            name = cur.getString(INDEX_VIDEO_NAME);
        }

        cur.close();

        return name;
    }

    public String getFileNameByPathName(String path) {
        String name = "";

        // The path is bound as a selection argument; only the first matching row's title is read,
        // and an empty string comes back when none matches.
        Cursor cur = m_context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
                MediaColumns.DATA + "=?", new String[] { path }, null);

        if (cur.getCount() > 0) {
            cur.moveToFirst();
            name = cur.getString(INDEX_VIDEO_NAME);
        }

        cur.close();
        return name;
    }

    public long getVideoidByPathName(String path) {
        // -1 means not found; it is also returned when the query throws, after the exception is
        // logged, and the cursor is closed in every case.
        long vid = -1;
        Cursor cur = null;

        try {
            cur = m_context.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj,
                    MediaColumns.DATA + "=?", new String[] { path }, null);

            if (cur != null && cur.getCount() > 0 && cur.moveToFirst()) {
                vid = cur.getLong(INDEX_VIDEO_ID);
            }
        } catch (Exception ex) {
            Log.d(TAG, "Exception : " + ex.toString() + "path = " + path);
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return vid;
    }

    // * Thumbnail File Control
    public boolean isThumbnailFile(String sPathName, String sOnlyFileName,
            long vid, int chapter) {
        Boolean isthumb = true;

        // Checks only the final, non-dotted name; getThumbnailFileName also creates the video's
        // folder if it is absent, so this check has that side effect.
        String thumbnailname = getThumbnailFileName(sPathName, sOnlyFileName, vid, chapter);
        File fileImage = new File(thumbnailname);

        if (fileImage.exists())
            isthumb = true;
        else
            isthumb = false;

        return isthumb;
    }

    public boolean hasThumbnailsforList(String sPathName, String sOnlyFileName,
            long vid) {
        boolean isthumb = true;

        // Chapter -1 selects the list-view file name.
        if (this.isThumbnailFile(sPathName, sOnlyFileName, vid, -1)) {
        } else {
            isthumb = false;
        }

        return isthumb;
    }

    public boolean hasThumbnailsforChapter(String sPathName,
            String sOnlyFileName, long vid) {
        boolean isthumb = true;

        // Checks chapters 0 to count-1 without stopping at the first miss; with a chapter count of
        // 0 the result is true.
        for (int i = 0; i < VWGlobal.getNumberOfChapter(); i++) {
            if (!isThumbnailFile(sPathName, sOnlyFileName, vid, i)) {

                isthumb = false;
            }
        }

        return isthumb;
    }

    public String getThumbnailFileName(String sPathName, String sOnlyFileName,
            long vid, int chapter) {

        // Slashes are removed from the name, e.g. "a/b" becomes "ab", so the name can't add folder
        // levels.
        String tmp = sOnlyFileName.replaceAll("\\/", "");
        // The folder depends only on vid; sPathName doesn't change it.
        String thumbnailname = getThumbnailFilePath(sPathName, tmp, vid);

        File folder = new File(thumbnailname);

        if (folder.exists()) { // check to see if folder exist
        } else { // create folder if not exist
            // mkdirs also creates baseThumbnailPath if it is still missing.
            folder.mkdirs();
        }

        if (chapter < 0) {
            thumbnailname = thumbnailname + "/"+  tmp + ".ListView.lvl";
        } else {
            // Pads to four digits: chapter 7 gives "00007", whose last four characters "0007"
            // yield movie_42/clip.0007.lvl. A chapter above 9999 keeps only its last four digits.
            String number = "0000" + chapter;
            thumbnailname = thumbnailname + "/" + tmp
                    + "." + number.substring(number.length() - 4) + ".lvl";
        }

        return thumbnailname;
    }

    /** Hidden temporary file name for a thumbnail,
     * ex) ".movieAss.mp4.ListView.lvl"
     * or  ".movieAss.mp4.00xx.lvl"
     */
    public String getTmpThumbnailFileName(String sPathName,
            String sOnlyFileName, long vid, int chapter) {

        // Same layout as getThumbnailFileName but with a leading dot on the file name, e.g.
        // movie_42/.clip.0007.lvl beside movie_42/clip.0007.lvl.
        String tmp = sOnlyFileName.replaceAll("\\/", "");
        String thumbnailname = getThumbnailFilePath(sPathName, tmp, vid);

        File folder = new File(thumbnailname);

        if (folder.exists()) { // check to see if folder exist
        } else { // create folder if not exist
            folder.mkdirs();
        }

        if (chapter < 0) {
            thumbnailname = thumbnailname + "/." + tmp + ".ListView.lvl";
        } else {
            String number = "0000" + chapter;
            thumbnailname = thumbnailname + "/."
                    + tmp + "." + number.substring(number.length() - 4) + ".lvl";
        }
        return thumbnailname;
    }


    public String getThumbnailFilePath(String sPathName, String sOnlyFileName,
            long mvideoid) {
        String FullPath;

        // Only mvideoid is used: vid 42 gives baseThumbnailPath + "movie_42", and both string
        // arguments are ignored. DeleteFolderNotDBSync parses the id back out of this name.
        FullPath = baseThumbnailPath + "movie_"
                + mvideoid;
        return FullPath;
    }

    // * create thumbnail

    public Bitmap loadVideoThumbnail(Cursor video_cur, int position) {
        Bitmap tmpbmp;
        // Moves video_cur to position and asks the media store for the micro-sized thumbnail of
        // that row's id.
        tmpbmp = MediaStore.Video.Thumbnails.getThumbnail(
                m_context.getContentResolver(),
                getVideoId(video_cur, position),
                MediaStore.Video.Thumbnails.MICRO_KIND, null);

        return tmpbmp;
    }

    public Bitmap createVideoThumbnail(String filePath, long time) {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;

        if (DBG) Log.d(TAG, "createVideoThumbnail. time : " + time);

        // Converts milliseconds to the microseconds getFrameAtTime takes, e.g. 1500 becomes
        // 1,500,000.
        time *= 1000;
        try {
            retriever.setDataSource(filePath);
            // May be null when no frame is found; an exception from setDataSource or
            // getFrameAtTime reaches the caller after the finally block releases the retriever.
            bitmap = retriever.getFrameAtTime(time);
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                Log.e(TAG, "release: " + e);
            }
        }

        return bitmap;
    }

 // * file delete
    public void deleteLastThumbnail(String Path, String name, long vid,
            int chapter) {

        if (DBG) Log.d(TAG, "deleteLastThumbnail(), vid : " + vid +", chapter : " + chapter);

        String lastThumbnail = null;
        String lastTmpthumbnail = null;

        // Chapters at or past the chapter count return at once; any negative chapter passes this
        // test and targets the list-view files.
        if (chapter < VWGlobal.getNumberOfChapter()) {
            lastThumbnail = getThumbnailFileName(Path, name, vid, chapter);
            lastTmpthumbnail = getTmpThumbnailFileName(Path, name, vid, chapter);

        } else {
            return;
        }
        // Both the final file and its dot-prefixed temporary file are removed, each only if it
        // exists.
        File file = new File(lastThumbnail);
        File file1 = new File(lastTmpthumbnail);

        if (file.exists()) {
            file.delete();
        }
        if (file1.exists()) {
            file1.delete();
        }
    }

    public void deleteAllThumbnail(String Path, String name, long vid) {
        if (DBG) Log.d(TAG, "deleteAllThumbnail(), vid : " + vid);

        // Removes the whole movie_<vid> folder, chapter and list-view files included.
        String FilePath = getThumbnailFilePath(Path, name, vid);

        File folder = new File(FilePath);

        if (folder.exists()) { // check to see if folder exist
            DeleteDir(FilePath);
        }
    }

    // * folder rename
    public boolean renameLiveThumbnailFile(long old_vid, String oldFileName, String newFilePath) {
        Log.d (TAG, "renameLiveThumnailFile()");

        // The video's current id is looked up by its new path; -1 means the media store has no row
        // for that path.
        long new_vid = getVideoidByPathName(newFilePath);

        if (new_vid == -1) {
            return false;
        } else {
            // newFilePath is passed but ignored, so these are movie_<old_vid> and movie_<new_vid>
            // under the base folder.
            String oldThumbDirPath = getThumbnailFilePath(newFilePath, oldFileName, old_vid);
            String newThumbDirPath = getThumbnailFilePath(newFilePath, oldFileName, new_vid);

            //folder changes
            File oldDirFile = new File(oldThumbDirPath);
            File newDirFile = new File(newThumbDirPath);

            try {
                // The folder is renamed first; if a later step fails the method returns false, but
                // the folder keeps its new name.
                if (oldDirFile == null || !oldDirFile.exists()) {
                    return false;
                } else if (!oldDirFile.renameTo(newDirFile)) {
                    return false;
                }

                //file name changes
                String oldThumbFilePath = getThumbnailFileName(newThumbDirPath, oldFileName, new_vid, -1);
                File oldThumbFile = new File(oldThumbFilePath);

                // Takes the text between the last '/' and the last '.', e.g.
                // "/sdcard/Movies/trip.mp4" gives "trip". A path with no dot after its last slash
                // makes substring throw, and the catch below turns that into false.
                String newFileName = newFilePath.substring(newFilePath.lastIndexOf('/') + 1, newFilePath.lastIndexOf('.'));

                if (oldThumbFile == null || !oldThumbFile.exists()) {
                    return false;
                } else {

                    String newThumbFilePath = getThumbnailFileName(newThumbDirPath, newFileName, new_vid, -1);
                    File newThumbFile = new File(newThumbFilePath);

                    if (newThumbFile == null || !oldThumbFile.renameTo(newThumbFile)) {
                        return false;
                    } else {
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return false;
        }
    }

    public void renameThumbFile(String tmp, String thumb) {
        File oldFile = new File(tmp);
        File newFile = new File(thumb);

        // Renames any file or folder; a failure is only logged and the caller isn't told.
        if (oldFile.renameTo(newFile) != true) {
            Log.e(TAG, "folder name changes failed!!");
        }

    }

    // * Register Video Information
    public Cursor getVideoList(Context context) {
        // Unfiltered, unsorted query in proj column order; the caller owns the returned cursor and
        // must close it.
        Cursor video_cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
                null);

        return video_cursor;
    }

    public boolean isExtSdCard() {
        File extdir = new File(externalPath);

        // getFreeSpace returns 0 for a path that doesn't exist, so a missing card reads as false.
        if (extdir.getFreeSpace() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean hasFreeSpace() {
        File extdir = new File(internalPath);

        // 500 * 1000 * 1000 is 500,000,000 bytes, which fits in int arithmetic; exactly that much
        // free space counts as not enough.
        if (extdir.getFreeSpace() > 500 * 1000 * 1000) {
            return true;
        } else {

            if (DBG)
                Log.d(TAG, "free space is not sufficient");

            return false;
        }

    }

    public static boolean isVzwVosDir(String fileName) {
    	// Returns false for every name; the argument is never read.
    	return false;
    }

    public boolean checkExtSdCardFile(String pathName) {

        // Regex match anywhere in the path: "/storage/extSdCard/Movies/a.mp4" matches, while a
        // path ending in "/storage/extSdCard" with no following slash doesn't.
        if (pathName.matches(".*" + externalPath + "/.*")) {
            return true;
        } else {
            return false;
        }
    }

    public void changeThumbnailFolder(String path, String name, long oldVid,
            long newVid) {

        // Moves movie_<oldVid> to movie_<newVid>; path and name don't affect either folder name,
        // and a failure is only logged.
        String oldThmbPath = getThumbnailFilePath(path, name, oldVid);
        File oldFile = new File(oldThmbPath);

        String newThmbPath = getThumbnailFilePath(path, name, newVid);
        File newFile = new File(newThmbPath);

        if (oldFile.renameTo(newFile) != true) {
            Log.e(TAG, "folder name changes failed!!");
        }

    }

    // * Registration of Thumbnail Information
    public void dbDeleteRecordnThumbs() { // Delete Thumbnail
        int dbid;
        String path, name;
        long vid;
        // Visits only records still at isexist 0 after thumbnailDBSync's marking pass, deleting
        // each record and then its folder.
        Cursor cs = m_context.getContentResolver().query(CONTENT_URI,
                THUMBANIL_PROJECTION, KEY_IS_EXIST + "=" + 0, null, null);
        cs.moveToFirst();

        // An interrupt leaves the remaining unmarked records and their folders for a later run,
        // but the orphan-folder pass below still runs.
        while (!cs.isAfterLast() && filemgrInterrupt == 0) {
            dbid = cs.getInt(INDEX_DB_ID);
            path = cs.getString(INDEX_DB_VIDEO_PATH);
            name = cs.getString(INDEX_DB_VIDEO_NAME);
            vid = cs.getLong(INDEX_DB_VIDEO_ID);

            dbDelete_id(dbid);
            deleteAllThumbnail(path, name, vid);

            cs.moveToNext();
        }

        cs.close();

        DeleteFolderNotDBSync(); // Deleting Thumbnail directories without a DB record
    }

     // Deleting Thumbnail directories without a matching DB record
    public void DeleteFolderNotDBSync() {

        // Runs after record deletion, so it catches folders whose record is gone or never existed.
        File folder = new File(baseThumbnailPath);
        if (folder.exists()) {

            File file = new File(baseThumbnailPath);
            File[] childFileList = file.listFiles();

            for (File childFile : childFileList) {
                if (childFile.isDirectory()) {
                                       
                	// Strips the movie_ prefix to get the id; a name that isn't a number keeps -1
                	// and is queried as videoid -1. Plain files in the base folder are skipped.
                	String vid = childFile.getName().replaceFirst("movie_", "");
                    long video_id = -1;
                    try {
                    	video_id = Long.parseLong(vid);
                    } catch(NumberFormatException ex) {
                        ex.printStackTrace();
                    }
                    
                    Cursor cs = m_context.getContentResolver().query(CONTENT_URI, THUMBANIL_PROJECTION,
                    										  (KEY_VIDEO_ID + "=" + video_id), null, null);
                    // No record with this videoid means the folder is removed with everything in
                    // it.
                    if(cs.getCount() < 1){
                    	DeleteDir(childFile.getAbsolutePath());
                    	if (DBG) Log.d(TAG, "deleteAllThumbnail(), vid : " + vid);
                    }
                    
                    cs.close();
                }
            }
        }
    }

    // ** Thumbnail Information and media Information of Synchronous
    public void thumbnailDBSync() {
        int i;
        String path, name;
        long vid;

        Log.d(TAG,"thumbnailDBSync -1" );
        // Every record starts unmarked; only records matched below are set back to 1, and the rest
        // are deleted at the end.
        dbIsexistFlagInit(); // reset the isexist flags

        Cursor service_videoCursor = m_context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null,
                null);

        if (service_videoCursor != null) {

            // getCount is read on each pass, and each getter moves the cursor to i, so the three
            // reads below all come from row i.
            for (i = 0; i < service_videoCursor.getCount()
                    && filemgrInterrupt == 0; i++) {
                path = getPathFileName(service_videoCursor, i);
                name = getOnlyFileName(service_videoCursor, i);
                vid = getVideoId(service_videoCursor, i);

                // Rows with no data path or title are skipped, so a record they already had stays
                // unmarked and is deleted at the end.
                if (path == null || name ==null) {
                	continue;
                }
                if (DBG)
                    Log.d(TAG,"[" + vid + "][ " + name + " ][ " + path + " sync !!");

                // Synchronize information from the storage of the set
                if (!checkExtSdCardFile(path)) {

                    // Files outside the SD card are matched to records by media-store id; an id
                    // with no record gets a new one.
                    Cursor cs = m_context.getContentResolver().query(
                            CONTENT_URI, THUMBANIL_PROJECTION, KEY_VIDEO_ID
                                    + "=" + vid, null, null);

                    if (cs.getCount() < 1) {
                        dbInsert(path, name, vid);
                    } else {
                        cs.moveToFirst();
                        dbUpdate_isexist(cs.getInt(INDEX_DB_ID), 1);
                    }
                    cs.close();

                } else {

                    // SD-card files are matched by path instead. When the stored id differs from
                    // the current one, the record takes the new id and the folder is renamed to
                    // match, so the existing thumbnails are kept.
                    Cursor cur = m_context.getContentResolver().query(CONTENT_URI, THUMBANIL_PROJECTION,
                    											KEY_VIDEO_PATH + "=?", new String[] { path }, null);

                    if (cur.getCount() < 1) {
                        dbInsert(path, name, vid);
                    } else {
                        cur.moveToFirst();
                        if (vid != cur.getLong(INDEX_DB_VIDEO_ID)) {
                            dbUpdate_extExist(cur.getInt(INDEX_DB_ID), vid, 1);
                            changeThumbnailFolder(path, name,
                                    cur.getLong(INDEX_DB_VIDEO_ID), vid);
                        } else {
                            dbUpdate_isexist(cur.getInt(INDEX_DB_ID), 1);
                        }
                    }
                    cur.close();
                }
            }

            // Cleanup runs only when the media-store query returned a cursor; otherwise every
            // record stays unmarked until the next sync.
            service_videoCursor.close();
            // Deleting information in the Synchronous deleted the media info
            dbDeleteRecordnThumbs();
        }
    }

    // * Debug Log Message
    public void dbPrintList() {
        Log.i(TAG, "-> dbPrintList()");
        Cursor cs = m_context.getContentResolver().query(CONTENT_URI,
                THUMBANIL_PROJECTION, null, null, null);
        // Each record is passed to dbPrintOut, which logs only when DBG is set.
        for (int i = 0; i < cs.getCount(); i++) {
            dbPrintOut(cs, i);
        }
        cs.close();
    }

    public void dbPrintOut(Cursor cur, int position) {
        // Moves the cursor even when DBG is off.
        cur.moveToPosition(position);
        if (DBG) {
            Log.i(TAG, "dbPrintOut : " + position);
            Log.i(TAG, "==========================================");
            Log.i(TAG, "id : " + cur.getInt(INDEX_DB_ID));
            Log.i(TAG, "videoid : " + cur.getLong(INDEX_DB_VIDEO_ID));
            Log.i(TAG, "isexist : " + cur.getInt(INDEX_DB_IS_EXIST));
        }
    }

    public String getVWStatus(int status) {
        String tmp;
        // Turns a thumbnailstat code into its constant's name for logging; any other value yields
        // "VW_UNKNOWN".
        switch (status) {
        case VW_STAT_NEW: // Not yet started
            tmp = "VW_STAT_NEW";
            break;
        case VW_STAT_ONGOING: // In progress
            tmp = "VW_STAT_ONGOING";
            break;
        case VW_STAT_COMPLETE: // completion
            tmp = "VW_STAT_COMPLETE";
            break;
        case VW_STAT_NOT_SUPPORT:
            // URI does not provide services to play thumbnail movie files
            tmp = "VW_STAT_NOT_SUPPORT";
            break;
        default:
            tmp = "VW_UNKNOWN";
            break;
        }
        return tmp;
    }

    // * DataBase operating
    public void dbInsert(String path, String name, long vid) {

        if (DBG) Log.d (TAG, "dbInsert : " + vid);

        ContentResolver cr = m_context.getContentResolver();
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_VIDEO_ID, vid);
        initialValues.put(KEY_VIDEO_PATH, path);
        initialValues.put(KEY_VIDEO_NAME, name);
        // A new row starts with VW_STAT_NEW, zero counts and isexist 1, so the cleanup pass in the
        // same sync keeps it.
        initialValues.put(KEY_THUMB_STATUS, VW_STAT_NEW);
        initialValues.put(KEY_NB_CHAPTER, 0);
        initialValues.put(KEY_NB_LIST, 0);
        initialValues.put(KEY_IS_EXIST, 1);

        cr.insert(CONTENT_URI, initialValues);
    }

    public void dbUpdate_isexist(int rowid, int exist) {

        Log.d (TAG, "dbUpdate_isexist : dbid[ " + rowid + " ] --> " + exist);

        ContentResolver cr = m_context.getContentResolver();
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_IS_EXIST, exist);
        // Updates a single row chosen by _id, joined into the selection as a number.
        cr.update(CONTENT_URI, initialValues, KEY_ID + "=" + rowid, null);
    }

    public void dbUpdate_extExist(int rowid, long newVideoid, long exist) {

        // Sets the new media-store id and isexist in one update, for an SD-card file whose id
        // changed.
        if (DBG) Log.d(TAG, "dbUpdate_isexist : vid [ " + newVideoid + " ] dbid[ " + rowid + " ] --> " + exist);

        ContentResolver cr = m_context.getContentResolver();
        ContentValues initialValues = new ContentValues();

        initialValues.put(KEY_IS_EXIST, exist);
        initialValues.put(KEY_VIDEO_ID, newVideoid);
        cr.update(CONTENT_URI, initialValues, KEY_ID + "=" + rowid, null);

    }

    public void dbDelete_id(int rowid) {

        Log.d(TAG, "dbDelete_id : thumbid[ " + rowid + " ] Deleted");

        ContentResolver cr = m_context.getContentResolver();
        // Removes only the record; its folder is deleted separately by deleteAllThumbnail or
        // DeleteFolderNotDBSync.
        cr.delete(CONTENT_URI, KEY_ID + "=" + rowid, null);
    }

    public void dbIsexistFlagInit() {
        int dbid;

        Cursor cs = m_context.getContentResolver().query(CONTENT_URI,
                THUMBANIL_PROJECTION, null, null, null);
        cs.moveToFirst();

        // Sets isexist to 0 one row at a time; an interrupt leaves the later rows at their old
        // value.
        while (!cs.isAfterLast() && filemgrInterrupt == 0) {
            dbid = cs.getInt(INDEX_DB_ID);

            dbUpdate_isexist(dbid, 0);
            cs.moveToNext();
        }
        cs.close();
    }
}
