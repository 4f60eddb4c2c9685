package com.samsung.android.sdk.samsunglink;

import android.content.ComponentName;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;
import android.util.Log;

/**
 * Utility methods for building viewer activities for SlinkMediaStore URIs.
 */
public class SlinkViewerUtils {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SlinkViewerUtils sInstance = null;
    private final Context mContext;

    /**
     * Standard activity action for SLink SDK. When this intent is sent,
     * the required extended data is included in the Intent extras
     * field.
     */
    public static final String ACTION_VIEW = "android.intent.action.START_SLINK_PLAYBACK";

    /**
     * Playback action used on API level 23 and above.
     */
    public static final String ACTION_VIEW_MOS = "com.samsung.intent.action.START_SLINK_PLAYBACK";

    /**
     * Extra field name for the ID of the item the cursor should be positioned on.
     */
    public static final String EXTRA_SELECTED_ID = "selectedId";

    /**
     * This extra field is used to specify which column the selected id is from and is used together with {@link #EXTRA_SELECTED_ID}.
     */
    public static final String EXTRA_SELECTED_ID_COLUMN = "selectedIdColumn";

    /**
     * Action of the intent created by {@link #createConnectAttachViewIntent(long)}.
     */
    public static final String CONNECT_ATTACH_ACTION_ID = "com.samsung.android.sdk.samsunglink.attachment.Attach";

    /**
     * Intent extra field included if optionSet.autoplay is true. It should be
     * treated as a boolean type. If true, the viewer should automatically play
     * the selected item.
     */
    public static final String EXTRA_PLAY_OPTION_AUTOPLAY = "autoplay";

    /**
     * Extra field name used to pass a row ID. It should be treated as a long type.
     */
    public static final String EXTRA_ROW_ID = "rowId";

    /**
     * Extra field name used to provide a SQL style selection for accessing a
     * list of items for playback. The string contains the SQL WHERE clause
     * (without "where") that should be applied against the ContentProvider URL
     * field to define the list. E.g., "column1='value1'".
     */
    public static final String EXTRA_SELECTION = "selection";

    /**
     * Extra field name used to provide the arguments referenced in the
     * selection string if the SQL selection contains ? characters
     */
    public static final String EXTRA_SELECTION_ARGS = "selectionArgs";
    
    /**
     * Extra field name used to provide the sort order for the items defined
     * from the selection and selectionArgs fields.
     */
    public static final String EXTRA_SORT_ORDER = "sortOrder";

    /**
     * ID of the device that the selected items or the containing
     * project/folder/album resides on.
     */
    public static final String EXTRA_DEVICE_ID = "deviceId";

    /**
     * Extra field name for the attachment mode.
     */
    @Deprecated
    public static final String EXTRA_ATTACHMENT_MODE = "attachmentMode";

    /**
     * Defines an action to open a document.
     */
    public static final String ACTION_START_DOCUMENT_VIEWER =
        "com.samsung.android.sdk.samsunglink.StartDocumentViewer";

    private static final String SLINK_PACKAGE_NAME = "com.samsung.android.sdk.samsunglink";

    public static final String HELP_TO_REGISTER =  SLINK_PACKAGE_NAME + ".register.HowToUse";

    /**
     * Retrieve the singleton instance of SlinkViewerUtils.
     * @param context  Used to access Android resources.
     */
    public static synchronized SlinkViewerUtils getInstance(Context context) {
        if ( context == null )
            throw new NullPointerException("context is null");

        if ( sInstance == null ) {
            // Only the first caller's context is used. Later contexts are ignored because only the
            // application context is kept.
            sInstance = new SlinkViewerUtils(context);
        }
        return sInstance;
    }

    private SlinkViewerUtils(Context context) {
        /* Context may belong to activity or service, allow it to be
         * garbage-collected by grabbing global context
         */
        this.mContext = context.getApplicationContext();
    }

    /**
     * Determine if the provided intent is from SLink requesting for playback.
     * @param intent intent to perform playback.
     * @return true if the intent is a playback intent else false.
     */
    public boolean isSlinkViewIntent(Intent intent) {
        String intentAction = null;
        // On API 23 and above only ACTION_VIEW_MOS is accepted, and below it only ACTION_VIEW. An
        // intent carrying the other action returns false.
        if (Build.VERSION.SDK_INT >= 23) {
            intentAction = SlinkViewerUtils.ACTION_VIEW_MOS;
        } else {
            intentAction = SlinkViewerUtils.ACTION_VIEW;
        }
        // The constant is the receiver here, so an intent with a null action yields false rather
        // than throwing.
        return intentAction.equals(intent.getAction());
    }

    /**
     * Get the selected cursor from the intent input with a database resultset.
     * Invoked getCursorFromViewIntent(intent, null).
     * 
     * @param intent with data URI and selection arguments.
     * @return A {@link Cursor} or null
     */
    public Cursor getCursorFromViewIntent(Intent intent) {
        // With a null signal the query cannot be cancelled once started.
        return getCursorFromViewIntent(intent, null);
    }

    /**
     * Get the selected cursor from the intent input with a filter including ids and a database resultset.
     * @param intent  with data URI, selection arguments and optionally the selected id.
     * @param cancellationSignal to cancel the cursor query, NULL is allowed.
     * @return A {@link Cursor} or null
     */
    public Cursor getCursorFromViewIntent(Intent intent, CancellationSignal cancellationSignal) {
        Cursor cr = null;

        // Without a data URI no query runs and null is returned.
        Uri uri = intent.getData();

        if (uri != null) {
            // A null projection returns every column, so the column named by
            // EXTRA_SELECTED_ID_COLUMN is present. Any selection, args or sort-order extra that is
            // absent reaches the provider as null.
            cr = mContext.getContentResolver().query(
                    uri,
                    null,
                    intent.getStringExtra(EXTRA_SELECTION),
                    intent.getStringArrayExtra(EXTRA_SELECTION_ARGS),
                    intent.getStringExtra(EXTRA_SORT_ORDER),
                    cancellationSignal
                    );
            
            // A null result from the provider is passed straight back to the caller.
            if (cr != null) {
                String selectedId = intent.getStringExtra(EXTRA_SELECTED_ID);
                if (selectedId != null) {
                    String selectedIdColumnName = intent.getStringExtra(EXTRA_SELECTED_ID_COLUMN);

                    // Throws IllegalArgumentException when the named column is not in the result.
                    int selectedIdColumnIndex;
                    try {
                        selectedIdColumnIndex = cr.getColumnIndexOrThrow(selectedIdColumnName);
                    } catch (RuntimeException e) {
                        cr.close();
                        throw e;
                    }
                    boolean matchingIdFound = false;
                    // The scan compares values as strings, so a selected id "42" matches a row
                    // whose column reads "42". On a match the cursor stays on that row.
                    for (boolean hasRow = cr.moveToFirst(); hasRow; hasRow = cr.moveToNext()) {
                        String id = cr.getString(selectedIdColumnIndex);
                        if (selectedId.equals(id)) {
                            matchingIdFound = true;
                            break;
                        }
                    }

                    // With no matching row, the cursor falls back to the first row. On an empty
                    // cursor moveToFirst simply returns false.
                    if (!matchingIdFound) {
                        cr.moveToFirst();
                    }
                } else {
                    cr.moveToFirst();
                }
            }
        }

        return cr;
    }

    /**
     * This method return a minimal CursorLoader derived class that will execute getCursorFromViewIntent in a background task.
     * @param intent The intent received from the View Intent
     * @return The CursorLoader that will query SlinkMediaStore.
     */
    public CursorLoader createCursorLoaderFromViewIntent(Intent intent) {
        // The loader is built with the application context, not the caller's.
        return new SlinkViewerCursorLoader(mContext, intent);
    }

    /**
     * Get the selected source device identifier given a view
     * @param intent -- containing the slink view intent.
     * @return the selected source device identifier; Default value is -1 if id is unknown.
     */
    public long getSourceDeviceIdFromViewIntent(Intent intent) {
        // When the extra is absent, -1 is returned to mark the device as unknown.
        return intent.getLongExtra(SlinkViewerUtils.EXTRA_DEVICE_ID, -1L);
    }

    /**
     * Creates an intent for dispatching {@link #CONNECT_ATTACH_ACTION_ID}
     * @param deviceId the device the item belongs
     */
    public Intent createConnectAttachViewIntent(long deviceId) {
        // Unlike the other intents here, this one targets a different package and carries no app
        // id.
        final String MFLUENT_NAME = "com.sec.pcw";
        final String POSTCARD_ACTIVITY_CLASS = "com.mfluent.asp.ui.ContentsActivity";

        final Intent intent = new Intent(CONNECT_ATTACH_ACTION_ID);
        intent.setComponent(new ComponentName(MFLUENT_NAME, POSTCARD_ACTIVITY_CLASS));
        intent.putExtra(EXTRA_DEVICE_ID, deviceId);
        intent.addFlags(0x8000);
        return intent;
    }

    /**
     * Provides the Intent for the help screen which guides the user to register.
     */
    public Intent createHowToUseViewIntent() {

        final Intent intent = new Intent(HELP_TO_REGISTER);
        intent.setComponent(new ComponentName(SLINK_PACKAGE_NAME,
                "com.mfluent.asp.ui.common.GuideAddOthersActivity"));
        SlinkCommonUtils.getInstance(mContext).addAppIdToIntent(intent);
        return intent;
    }

    /**
     * Checks if the Slink Platform app latest version exists in Samsung Apps.
     * 
     * @return true if UI app is available, otherwise false
     */
    public boolean isUIAppAvailableInSamsungAppStore( ) {
        Bundle bundle = null;
        try {
            bundle =  mContext.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI,
                    "com.sec.samsunglink.api.SamsungLinkMediaStore.CallMethods.GetUIAppAvailabilityInSamsungAppStore.NAME",
                    null, null);
        } catch (IllegalArgumentException e) {
            /*
             Log that platform may be disabled
             */
            Log.e("slinklib","::isUIAppAvailableInSamsungAppStore maybe platform is disabled");
        }

        // This returns false in three cases: the provider call threw and was caught above, the
        // provider returned no bundle, or the bundle has no "method_result" key, where getBoolean
        // defaults to false.
        if (bundle == null) return false;
        return bundle.getBoolean("method_result");
    }

    /**
     * Provides the Intent that can be used to launch the activity to view document files.
     * @param samsungLinkMediaStoreRowId A row ID in the SamsungLinkMediaStore.Files
     * @return An Intent with the document viewer action and the row ID extra
     */
    public Intent createStartDocumentViewerIntent(long samsungLinkMediaStoreRowId) {
        Intent intent = new Intent(ACTION_START_DOCUMENT_VIEWER);
        intent.setComponent(new ComponentName(SLINK_PACKAGE_NAME,
                "com.mfluent.asp.ui.StartDocumentViewerActivity"));
        // The row id is stored as a long, so the receiver has to read it with getLongExtra.
        intent.putExtra(EXTRA_ROW_ID,
                samsungLinkMediaStoreRowId);
        SlinkCommonUtils.getInstance(mContext).addAppIdToIntent(intent);
        return intent;

    }

    /**
     * Provides the Intent that can be used to launch the activity to view document files.
     * @param mediaSet Media set to create viewing intent for
     * @return An Intent with the document viewer action and the media set written to it
     */
    public Intent createStartFileViewerIntent(SlinkMediaSet mediaSet) {
        Intent intent = new Intent(ACTION_START_DOCUMENT_VIEWER);
        intent.setComponent(new ComponentName(SLINK_PACKAGE_NAME,
                "com.mfluent.asp.ui.StartDocumentViewerActivity"));
        // The media set writes its own extras first, then the app id is added alongside them.
        mediaSet.writeToIntent(intent);
        SlinkCommonUtils.getInstance(mContext).addAppIdToIntent(intent);
        return intent;
    }

    /**
     * Runs getCursorFromViewIntent on the loader's background thread. It can cancel a query that
     * is already running through a CancellationSignal.
     */
    private static class SlinkViewerCursorLoader extends CursorLoader {
        private final Loader<Cursor>.ForceLoadContentObserver mObserver;
        private final Intent mViewIntent;
        private CancellationSignal mCancellationSignal;

        public SlinkViewerCursorLoader(
                Context context,
                Intent viewIntent
                ) {
            super(context);
            this.mViewIntent = viewIntent;
            this.mObserver = new ForceLoadContentObserver();
        }

        @Override
        public Cursor loadInBackground() {
            Cursor cursor = null;

            // The cancel check and the creation of the signal share a lock with
            // cancelLoadInBackground. A cancel therefore either stops the load here or reaches the
            // signal once the query is under way.
            synchronized (this) {
                if (isLoadInBackgroundCanceled()) {
                    throw new OperationCanceledException();
                }
                mCancellationSignal = new CancellationSignal();
            }

            try {
                cursor = SlinkViewerUtils.getInstance(getContext()).getCursorFromViewIntent(mViewIntent, mCancellationSignal);
                if (cursor != null) {
                    // Ensure the cursor window is filled
                    cursor.getCount();
                    // With the observer registered, changes to the queried data trigger a fresh
                    // load of this loader.
                    cursor.registerContentObserver(mObserver);
                }
            } catch (RuntimeException e) {
                if (cursor != null) {
                    cursor.close();
                }
                throw e;
            } finally {
                // The signal is cleared in finally, so a later cancel never targets a query that
                // has finished or failed.
                synchronized (this) {
                    mCancellationSignal = null;
                }
            }
            return cursor;
        }

        @Override
        public void cancelLoadInBackground() {
            // The superclass records the cancel state of the loader itself. The signal below is
            // what interrupts a query already in progress.
            super.cancelLoadInBackground();

            synchronized (this) {
                // A null signal means no query is in flight, so there is nothing to cancel.
                if (mCancellationSignal != null) {
                    mCancellationSignal.cancel();
                }
            }
        }

    }
}
