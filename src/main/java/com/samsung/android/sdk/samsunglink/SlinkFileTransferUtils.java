package com.samsung.android.sdk.samsunglink;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds explicit intents and content provider calls aimed at the
 * com.samsung.android.sdk.samsunglink package. Beyond the application context, it keeps no state.
 */
public class SlinkFileTransferUtils
{
	private static final String TAG = SlinkFileTransferUtils.class.getSimpleName();

	// App Actions
	public static final String ACTION_DOWNLOAD = "com.samsung.android.sdk.samsunglink.filetransfer.Download";
	public static final String ACTION_TRANSFER = "com.samsung.android.sdk.samsunglink.filetransfer.Transfer";
	public static final String ACTION_UPLOAD = "com.samsung.android.sdk.samsunglink.filetransfer.Upload";
	public static final String ACTION_DOWNLOAD_MODAL = "com.samsung.android.sdk.samsunglink.filetransfer.DownloadModal";
	public static final String ACTION_CHOOSE_DEVICE = "com.samsung.android.sdk.samsunglink.filetransfer.ChooseDevice";
	public static final String ACTION_SEND_TO = "com.samsung.android.sdk.samsunglink.filetransfer.SendTo";
	public static final String ACTION_FILE_TRANSFER_LIST = "com.samsung.android.sdk.samsunglink.filetransfer.FileTransferList";
	public static final String ACTION_CANCEL = "com.samsung.android.sdk.samsunglink.filetransfer.Cancel";

	// App Results
	public static final String DOWNLOAD_RESULT_BROADCAST_ACTION = "com.samsung.android.sdk.samsunglink.DOWNLOAD_RESULT_BROADCAST_ACTION";
	public static final String DEVICE_CHOOSER_RESULT_BROADCAST_ACTION = "com.samsung.android.sdk.samsunglink.DEVICE_CHOOSER_RESULT_BROADCAST_ACTION";

	// PendingIntent extras
	public static final String EXTRA_URIS = "uris";
	public static final String EXTRA_PATHS = "paths";
	public static final String EXTRA_ROW_IDS = "rowIds";
	public static final String EXTRA_DEVICE_ID = "deviceId";
	public static final String EXTRA_SESSION_ID = "sessionId";

	// Intent extras for Actions and Results
	public static final String EXTRA_TARGET_DEVICE_ID = "targetDeviceId";
	public static final String EXTRA_BROADCAST_RESULTS = "broadcastResults";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DOWNLOADING_TEXT = "downloadingText";
	public static final String EXTRA_TRANSFER_OPTIONS = "transferOptions";
	public static final String EXTRA_IS_CANCEL_FOR_AUTO_UPLOAD = "isCancelForAutoUpload";

	// Device chooser inputs for the SendTo Activity
	public static final String EXTRA_DEVICE_CHOOSER_MODE = "deviceChooserMode";
	public static final String EXTRA_IS_SOURCE_SECURE = "isSourceSecure";
	public static final String EXTRA_IS_FILES_OR_DOCUMENTS_TAB_SOURCE = "isFilesOrDocumentsTabSource";
	public static final String EXTRA_CHOOSE_STORAGE = "choose_storage";

	// Broadcasts
	public static final String FILE_TRANSFER_SESSION_ID_BROADCAST_ACTION = "com.samsung.android.sdk.samsunglink.FILE_TRANSFER_SESSION_ID_BROADCAST_ACTION";
	public static final String BROADCAST_AUTO_UPLOAD_STATE_CHANGED = "com.samsung.android.sdk.samsunglink.AUTO_UPLOAD_STATE_CHANGED";

	private static SlinkFileTransferUtils sInstance;
	private final Context context;

	/**
	 * This is a process-wide singleton. The first non-null context creates it, and later contexts
	 * only pass the null check and are otherwise ignored. The method is synchronized so that
	 * concurrent first calls build only one instance.
	 */
	public static synchronized SlinkFileTransferUtils getInstance(final Context context)
	{
		if (context == null)
		{
			throw new NullPointerException("context is null");
		}

		if (sInstance == null)
		{
			sInstance = new SlinkFileTransferUtils(context);
		}

		return sInstance;
	}

	private SlinkFileTransferUtils(final Context context)
	{
		// Keeps the application context, so holding this object in a static field does not keep an
		// Activity alive.
		this.context = context.getApplicationContext();
	}

	/**
	 * Downloads files from Samsung Link remote devices to the local device
	 * 
	 * @param samsungLinkMediaStoreRowIds
	 *            -- the SlinkMediaStore.MediaFiles row IDs associated with the files to be downloaded
	 * @param transferOptions
	 *            -- optional transfer configuration details
	 * @deprecated use {@link com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils#downloadFiles(SlinkMediaSet, com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils.TransferOptions)}  instead
	 */
	@Deprecated
	public void downloadFiles(final long[] samsungLinkMediaStoreRowIds, final TransferOptions transferOptions)
	{
		Log.v(TAG, "Enter ::downloadFiles(samsungLinkMediaStoreRowIds, TransferOptions)");
		downloadFiles(SlinkMediaSet.createFromSlinkMediaStoreIds(samsungLinkMediaStoreRowIds), transferOptions);
	}

	/**
	 * Downloads files from Samsung Link remote devices to the local device
	 *
	 * @param mediaSet -- the SlinkMediaStore.MediaFiles row IDs and/or URIs associated with the files to be downloaded
	 * @param transferOptions
	 *            -- optional transfer configuration details
	 */
	public void downloadFiles(final SlinkMediaSet mediaSet, final TransferOptions transferOptions)
	{
		Log.v(TAG, "Enter ::downloadFiles(mediaSet, TransferOptions)");
		final Intent intent = new Intent(ACTION_DOWNLOAD);
		// The explicit component means the intent reaches only this service in that package.
		// startService also requires an explicit intent for services on Android 5.0 and later.
		intent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink", "com.mfluent.asp.filetransfer.FileTransferStarterService"));

		// mediaSet is required here. A null one throws NullPointerException before any service is
		// started.
		mediaSet.writeToIntent(intent);
		if (transferOptions != null)
		{
			intent.putExtra(EXTRA_TRANSFER_OPTIONS, transferOptions);
		}
		
		SlinkCommonUtils.getInstance(context).addAppIdToIntent(intent);
		context.startService(intent);
	}

	/**
	 * Transfers files to a Samsung Link remote device
	 * 
	 * @param samsungLinkMediaStoreRowIds
	 *            -- the SlinkMediaStore.MediaFiles row IDs associated with the files to be transferred
	 * @param remoteDeviceId
	 *            -- the Samsung Link device ID of the target device
	 * @param transferOptions
	 *            -- optional transfer configuration details
	 * @deprecated use {@link com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils#transferFiles(SlinkMediaSet, long, com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils.TransferOptions)}  instead
	 */
	@Deprecated
	public void transferFiles(final long[] samsungLinkMediaStoreRowIds, final long remoteDeviceId, final TransferOptions transferOptions)
	{
		Log.v(TAG, "Enter ::transferFiles(samsungLinkMediaStoreRowIds, remoteDeviceId:" + remoteDeviceId + ", TransferOptions)");
		transferFiles(SlinkMediaSet.createFromSlinkMediaStoreIds(samsungLinkMediaStoreRowIds), remoteDeviceId, transferOptions);
	}

	/**
	 * Transfers files to a Samsung Link remote device
	 *
	 * @param mediaSet
	 *            -- the SlinkMediaStore.MediaFiles row IDs and/or URIs associated with the files to be transferred
	 * @param remoteDeviceId
	 *            -- the Samsung Link device ID of the target device
	 * @param transferOptions
	 *            -- optional transfer configuration details
	 */
	public void transferFiles(final SlinkMediaSet mediaSet, final long remoteDeviceId, final TransferOptions transferOptions)
	{
		Log.v(TAG, "Enter ::transferFiles(mediaSet, remoteDeviceId:" + remoteDeviceId + ", TransferOptions)");
		final Intent intent = new Intent(ACTION_TRANSFER);
		intent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink", "com.mfluent.asp.filetransfer.FileTransferStarterService"));

		mediaSet.writeToIntent(intent);
		// Here EXTRA_DEVICE_ID carries the target device. In createDeviceChooserActivityIntent the
		// same key carries the source device filter instead.
		intent.putExtra(EXTRA_DEVICE_ID, remoteDeviceId);
		if (transferOptions != null)
		{
			intent.putExtra(EXTRA_TRANSFER_OPTIONS, transferOptions);
		}
		
		SlinkCommonUtils.getInstance(context).addAppIdToIntent(intent);
		context.startService(intent);
	}

	/**
	 * Copies files from local device to Samsung Link remote device
	 * 
	 * @param mediaStoreRowIds
	 *            -- the android.provider.MediaStore.MediaColumns row IDs associated with the files to be uploaded
	 * @param remoteDeviceId
	 *            -- the Samsung Link device ID of the target device
	 * @param transferOptions
	 *            -- optional transfer configuration details
	 * @deprecated use {@link com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils#uploadMediaStoreFiles(SlinkMediaSet, long, com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils.TransferOptions)} instead
	 */
	@Deprecated
	public void uploadMediaStoreFiles(final long[] mediaStoreRowIds, final long remoteDeviceId, final TransferOptions transferOptions)
	{
		Log.v(TAG, "Enter ::uploadMediaStoreFiles(mediaStoreRowIds, remoteDeviceId:" + remoteDeviceId + ", TransferOptions)");
		uploadMediaStoreFiles(SlinkMediaSet.createFromMediaStoreIds(mediaStoreRowIds), remoteDeviceId, transferOptions);
	}

	/**
	 * Copies files from local device to Samsung Link remote device
	 *
	 * @param mediaSet
	 *            -- the android.provider.MediaStore.*.Media row IDs and/or URIs associated with the files to be uploaded
	 * @param remoteDeviceId
	 *            -- the Samsung Link device ID of the target device
	 * @param transferOptions
	 *            -- optional transfer configuration details
	 */
	public void uploadMediaStoreFiles(final SlinkMediaSet mediaSet, final long remoteDeviceId, final TransferOptions transferOptions)
	{
		Log.v(TAG, "Enter ::uploadMediaStoreFiles(mediaSet, remoteDeviceId:" + remoteDeviceId + ", TransferOptions)");
		final Intent intent = new Intent(ACTION_UPLOAD);
		intent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink", "com.mfluent.asp.filetransfer.FileTransferStarterService"));

		mediaSet.writeToIntent(intent);
		intent.putExtra(EXTRA_DEVICE_ID, remoteDeviceId);
		if (transferOptions != null)
		{
			intent.putExtra(EXTRA_TRANSFER_OPTIONS, transferOptions);
		}
		
		SlinkCommonUtils.getInstance(context).addAppIdToIntent(intent);
		context.startService(intent);
	}

	/**
	 * Checks if a 3box transfer is supported from the sourceDeviceId to the targetDeviceId
	 * @param sourceDeviceId -- the device from which the inter-device transfer will originate
	 * @param targetDeviceId -- the device to which the inter-device transfer will send the file
	 * @return true if the provider reports support, false otherwise or if the provider call fails
	 */
	public boolean is3boxSupported(final long sourceDeviceId, final long targetDeviceId)
	{
		Log.v(TAG, "Enter ::is3boxSupported( sourceDeviceId:" + sourceDeviceId + ", targetDeviceId:" + targetDeviceId + ")");
		
		final Bundle inputExtras = new Bundle();
		inputExtras.putLong("com.samsung.android.sdk.samsunglink.SamsungLinkMediaStore.CallMethods.Is3boxSupported.EXTRA_SOURCE_DEVICE_ID", sourceDeviceId);
		inputExtras.putLong("com.samsung.android.sdk.samsunglink.SamsungLinkMediaStore.CallMethods.Is3boxSupported.EXTRA_TARGET_DEVICE_ID", targetDeviceId);
		Bundle outputBundle = null;
		try
		{
			// The provider matches the method name and extra keys as exact strings, so they must
			// stay identical to its side, prefixes included.
			outputBundle = context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.sec.samsunglink.api.SamsungLinkMediaStore.CallMethods.Is3boxSupported.NAME", null, inputExtras);
		}
		catch(IllegalArgumentException iae)
		{
			Log.e("slinklib","IllegalArgumentException ::maybe platform disabled is3boxSupported");
		}

		// A null reply, including one after a caught IllegalArgumentException, counts as not
		// supported. Only IllegalArgumentException is caught, so any other exception from the call
		// reaches the caller.
		return (outputBundle == null) ? false : outputBundle.getBoolean("method_result");
	}

	/**
	 * Creates an intent to launch the downloading modal activity for Samsung Link inter-device file transfers
     *
	 * @param samsungLinkMediaStoreRowIds
	 *            -- the SlinkMediaStore.MediaFiles row IDs associated with the files to be downloaded
	 * @param titleString
	 *            -- (optional) String text for the title of the dialog activity
	 * @param downloadingString
	 *            -- (optional) String text for the downloading message in the dialog activity
	 * @param broadcastResults
	 *            -- should the result of the file transfer be broadcast
	 * @param transferOptions
	 *            -- optional transfer configuration details
	 *
	 * @return Intent -- the intent for starting the downloading modal Activity
	 * @deprecated use {@link com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils#createModalDownloadActivityIntent(SlinkMediaSet, String, String, boolean, com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils.TransferOptions)}  instead
	 */
	@Deprecated
	public Intent createModalDownloadActivityIntent(final long[] samsungLinkMediaStoreRowIds, final String titleString, final String downloadingString, final boolean broadcastResults, final TransferOptions transferOptions)
	{
		Log.v(TAG, "Enter ::createModalDownloadActivityIntent( samsungLinkMediaStoreRowIds, title, downloadingText, broadcastResults, TransferOptions)");
		return createModalDownloadActivityIntent(SlinkMediaSet.createFromSlinkMediaStoreIds(samsungLinkMediaStoreRowIds), titleString, downloadingString, broadcastResults, transferOptions);
	}

	/**
	 * Creates an intent to launch the downloading modal activity for Samsung Link inter-device file transfers
     *
     * @param mediaSet
     *            -- the SlinkMediaStore.MediaFiles row IDs and/or URIs associated with the files to be downloaded
     * @param titleString
     *            -- (optional) String text for the title of the dialog activity
     * @param downloadingString
     *            -- (optional) String text for the downloading message in the dialog activity
     * @param broadcastResults
     *            -- should the result of the file transfer be broadcast
     * @param transferOptions
     *            -- optional transfer configuration details
     *
     * @return Intent -- the intent for starting the downloading modal Activity
	 */
	public Intent createModalDownloadActivityIntent(final SlinkMediaSet mediaSet, final String titleString, final String downloadingString, final boolean broadcastResults, final TransferOptions transferOptions)
	{
		Log.v(TAG, "Enter ::createModalDownloadActivityIntent( mediaSet, title:" + titleString + ", downloadingText:" + downloadingString + ", broadcastResults:" + broadcastResults + ", TransferOptions)");

		final Intent intent = new Intent(ACTION_DOWNLOAD_MODAL);
		intent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink", "com.mfluent.asp.ui.DownloadActivity"));

		mediaSet.writeToIntent(intent);
		// Null or empty texts are left out entirely rather than sent as empty strings.
		if (!TextUtils.isEmpty(titleString))
		{
			intent.putExtra(EXTRA_TITLE, titleString);
		}
		if (!TextUtils.isEmpty(downloadingString))
		{
			intent.putExtra(EXTRA_DOWNLOADING_TEXT, downloadingString);
		}
		if (broadcastResults)
		{
			intent.putExtra(EXTRA_BROADCAST_RESULTS, true);
		}
		if (transferOptions != null)
		{
			intent.putExtra(EXTRA_TRANSFER_OPTIONS, transferOptions);
		}
		
		SlinkCommonUtils.getInstance(context).addAppIdToIntent(intent);
		// The intent is returned, not started. Its results are read back with the
		// getLocal...FromSuccessfulModalDownloadResult methods.
		return intent;
	}

	/**
	 * Returns a List of Uri instances representing the locations of downloaded files on the local device
	 *
	 * @param intent
	 *            -- the result intent of an activity opened by using the intent returned by createModalDownloadActivityIntent()
	 *
	 * @return List<Uri> -- URIs representing the locations of downloaded files on the local device --- if none are present, an empty List is returned
	 */
	public List<Uri> getLocalUrisFromSuccessfulModalDownloadResult(final Intent intent)
	{
		Log.v(TAG, "Enter ::getLocalUrisFromSuccessfulModalDownloadResult(Intent)");
		// Each element is cast to Uri, so a non-Uri Parcelable in the array throws
		// ClassCastException.
		final Parcelable[] uriArray = intent.getParcelableArrayExtra(EXTRA_URIS);
		final List<Uri> localUris;
		if (uriArray == null)
		{
			// The empty list is immutable, so callers cannot add to the result when no URIs were
			// returned.
			localUris = Collections.emptyList();
		}
		else
		{
			localUris = new ArrayList<Uri>(uriArray.length);
			for (final Parcelable parcelableUri : uriArray)
			{
				localUris.add((Uri) parcelableUri);
			}
		}
		return localUris;
	}

	/**
	 * Returns a List of Strings containing the filesystem paths of downloaded files on the local device
	 *
	 * @param intent
	 *            -- the result intent of an activity opened by using the intent returned by createModalDownloadActivityIntent()
	 * 
	 * @return List<String> -- the filesystem paths of downloaded files on the local device --- if none are present, an empty List is returned
	 */
	public List<String> getLocalPathsFromSuccessfulModalDownloadResult(final Intent intent)
	{
		Log.v(TAG, "Enter ::getLocalPathsFromSuccessfulModalDownloadResult(Intent)");
		final String[] paths = intent.getStringArrayExtra(EXTRA_PATHS);
		// Arrays.asList is fixed-size and backed by the extra's array, and the empty case is
		// immutable. Neither list supports add.
		final List<String> pathList = (paths == null) ? Collections.<String> emptyList() : Arrays.asList(paths);
		return pathList;
	}

	/**
	 * Creates an intent to launch the Samsung Link device chooser activity
	 * 
	 * @param filterSourceDeviceId -- the source device ID
	 * @param broadcastResults -- should the result be broadcast back to this app
	 * @return Intent -- the intent for starting the device chooser Activity
	 * @deprecated Use {@link com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils#createSendToActivityIntent(SlinkMediaSet, TransferOptions)} instead
	 */
	@Deprecated
	public Intent createDeviceChooserActivityIntent(final long filterSourceDeviceId, final boolean broadcastResults)
	{
		Log.v(TAG, "Enter ::createDeviceChooserActivityIntent(sourceDeviceId:" + filterSourceDeviceId + ", broadcastResults:" + broadcastResults + ")");
		// Sends no media set and does not offer storage selection.
		return createDeviceChooserActivityIntent(filterSourceDeviceId, (SlinkMediaSet) null, broadcastResults, false);
	}

	/**
	 * Creates an intent to launch the Samsung Link device chooser activity for the given media files
     *
     * @param filterSourceDeviceId -- the source device ID
	 * @param samsungLinkMediaStoreRowIds --- the row ids corresponding to the media files to be transferred
	 * @param broadcastResults -- should the result be broadcast back to this app
	 * @return Intent -- the intent for starting the device chooser Activity
	 * @deprecated Use {@link com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils#createSendToActivityIntent(SlinkMediaSet, TransferOptions)} instead
	 */
	@Deprecated
	public Intent createDeviceChooserActivityIntent(final long filterSourceDeviceId, final long[] samsungLinkMediaStoreRowIds, final boolean broadcastResults)
	{
		Log.v(TAG, "Enter ::createDeviceChooserActivityIntent(sourceDeviceId:" + filterSourceDeviceId + ", samsungLinkMediaStoreRowIds, broadcastResults:" + broadcastResults + ")");
		return createDeviceChooserActivityIntent(filterSourceDeviceId, SlinkMediaSet.createFromSlinkMediaStoreIds(samsungLinkMediaStoreRowIds), broadcastResults, false);
	}

	/**
	 * Creates an intent to launch the Samsung Link device chooser activity for the given files/documents
	 *
	 * @param filterSourceDeviceId -- the source device ID
	 * @param mediaSet --- (optional) the row ids and/or uris corresponding to the files/documents to be transferred
	 * @param broadcastResults -- should the result be broadcast back to this app
	 * @param chooseStorage -- should the chooser offer storage selection
	 * @return Intent -- the intent for starting the device chooser Activity
	 * @deprecated Use {@link com.samsung.android.sdk.samsunglink.SlinkFileTransferUtils#createSendToActivityIntent(SlinkMediaSet, TransferOptions)} instead
	 */
	@Deprecated
	public Intent createDeviceChooserActivityIntent(final long filterSourceDeviceId, final SlinkMediaSet mediaSet, final boolean broadcastResults, final boolean chooseStorage)
	{
		Log.v(TAG, "Enter ::createDeviceChooserActivityIntent(sourceDeviceId:" + filterSourceDeviceId + ", mediaSet, broadcastResults:" + broadcastResults + ", chooseStorage:" + chooseStorage + ")");
		final Intent intent = new Intent(ACTION_CHOOSE_DEVICE);
		intent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink", "com.mfluent.asp.ui.SendToActivity"));

		// This is the same key used for the transfer target in transferFiles, but here it holds
		// the source device to filter by.
		intent.putExtra(EXTRA_DEVICE_ID, filterSourceDeviceId);
		if (mediaSet != null)
		{
			mediaSet.writeToIntent(intent);
		}

		// Boolean extras are written only when true, so an absent extra stands for false.
		if (broadcastResults)
		{
			intent.putExtra(EXTRA_BROADCAST_RESULTS, true);
		}
		if (chooseStorage)
		{
			intent.putExtra(EXTRA_CHOOSE_STORAGE, chooseStorage);
		}
		
		SlinkCommonUtils.getInstance(context).addAppIdToIntent(intent);
		return intent;
	}

	/**
	 * Extracts the target device's Samsung Link device ID from the result Intent from the device chooser activity.
	 * 
	 * @param intent
	 *            -- the result intent from an activity launched using the intent returned by createDeviceChooserActivityIntent()
	 * @return long -- the target device's Samsung Link device ID, or -1 if absent
	 */
	@Deprecated
	public long getTargetDeviceIdFromSuccessfulDeviceChooserResult(final Intent intent)
	{
		Log.v(TAG, "Enter ::getTargetDeviceIdFromSuccessfulDeviceChooserResult(Intent)");
		// Returns -1 when the extra is absent.
		return intent.getLongExtra(EXTRA_TARGET_DEVICE_ID, -1);
	}

	/**
	 * Creates an intent to launch the Samsung Link send to activity for the given files/documents
	 *
	 * @param mediaSet --- the row ids and/or uris corresponding to the files/documents to be transferred
	 * @param transferOptions --- optional configurations to apply to this transfer
	 * @return Intent -- the intent for starting the send to Activity
	 */
	public Intent createSendToActivityIntent(final SlinkMediaSet mediaSet, final TransferOptions transferOptions)
	{
		Log.v(TAG, "Enter ::createSendToActivityIntent(mediaSet, TransferOptions)");
	    // Unlike the other intent builders, this one fails fast on a null mediaSet with a clear
	    // message.
	    if (mediaSet == null)
        {
            throw new NullPointerException("mediaSet is null");
        }

		final Intent outputIntent = new Intent(ACTION_SEND_TO);
		outputIntent.setComponent( new ComponentName("com.samsung.android.sdk.samsunglink", "com.mfluent.asp.ui.SendToActivity"));

		mediaSet.writeToIntent(outputIntent);
		if (transferOptions != null)
		{
			outputIntent.putExtra(EXTRA_TRANSFER_OPTIONS, transferOptions);
		}

		SlinkCommonUtils.getInstance(context).addAppIdToIntent(outputIntent);
		return outputIntent;
	}

	/**
	 * Returns a snapshot of one transfer session, or null when the provider has none or its reply
	 * cannot be parsed. A null sessionId is rejected before any provider call.
	 */
	public SlinkFileTransferSessionInfo getSessionInfo(final String sessionId)
	{
		Log.v(TAG, "Enter ::getSessionInfo(sessionId)");
		if (sessionId == null)
		{
			throw new NullPointerException("sessionId is null");
		}

        SlinkFileTransferSessionInfo slinkFileTransferSessionInfo = null;
		// Every failure here ends in a null return. A null reply Bundle throws
		// NullPointerException at getString, and the provider rejecting the call throws
		// IllegalArgumentException. A missing or empty "method_result" makes the constructor throw
		// IllegalArgumentException.
		try
		{
			final Bundle outputBundle = context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI,
					"com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.FileTransferSessionInfo.NAME", String.valueOf(sessionId),
					null);
			final String sessionInfo = outputBundle.getString("method_result");
			slinkFileTransferSessionInfo = new SlinkFileTransferSessionInfo(sessionInfo);
		}
		catch (NullPointerException | IllegalArgumentException e)
		{
			// missing or invalid session info yields null
		}

		return slinkFileTransferSessionInfo;
	}
	
	public boolean isAutoUploadInProgress()
	{
        Log.v(TAG, "Enter ::isAutoUploadInProgress()");
        Bundle outputBundle = null;
        try
        {
            outputBundle = context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI, "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.IsAutoUploadInProgress.NAME", null, null);
        }
        catch(IllegalArgumentException iae)
        {
            Log.e("slinklib","IllegalArgumentException ::maybe platform disabled isAutoUploadInProgress");
        }

        // Same fallback as is3boxSupported: no reply means false, and only
        // IllegalArgumentException is caught.
        return (outputBundle == null) ? false : outputBundle.getBoolean("method_result");
	}
	
	public boolean isTransferInProgressForDevice(final long deviceId)
	{
		Bundle outputBundle = null;
		Log.v(TAG, "Enter ::isTransferInProgressForDevice(deviceId:" + deviceId + ")");
		// The device ID travels as the string argument of the call, not in an extras Bundle. Both
		// a NullPointerException and an IllegalArgumentException from the call are reported as no
		// transfer in progress.
		try {
            outputBundle = context.getContentResolver().call(SlinkMediaStore.CallMethods.CONTENT_URI,
				    "com.samsung.android.sdk.samsunglink.SlinkMediaStore.CallMethods.IsFileTransferInProgress.NAME", String.valueOf(deviceId), null);
		} catch (NullPointerException e) {
            return false;
        } catch (IllegalArgumentException iae) {
            Log.e("slinklib","IllegalArgumentException ::maybe platform disabled iTPFD");
            return false;
        }

		return (outputBundle == null) ? false : outputBundle.getBoolean("method_result");
    }

	public Intent createFileTransferListActivityIntent()
	{
		Log.v(TAG, "Enter ::createFileTransferListActivityIntent()");
		final Intent intent = new Intent(ACTION_FILE_TRANSFER_LIST);
		intent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink", "com.mfluent.asp.ui.FileTransferListActivity"));
		
		SlinkCommonUtils.getInstance(context).addAppIdToIntent(intent);
		return intent;
	}
	
	public void cancelFilesForAutoUpload()
	{
		Log.v(TAG, "Enter ::cancleFilesForAutoUpload()");
		final Intent intent = new Intent(ACTION_CANCEL);
		intent.setComponent(new ComponentName("com.samsung.android.sdk.samsunglink", "com.mfluent.asp.filetransfer.FileTransferStarterService"));

		// Only this flag is sent. No media set or device ID accompanies the cancel request.
		intent.putExtra(EXTRA_IS_CANCEL_FOR_AUTO_UPLOAD, true);
		
		SlinkCommonUtils.getInstance(context).addAppIdToIntent(intent);
		
		context.startService(intent);
	}

	/**
	 * Additional configuration details for transfer behavior.
	 * 
	 * deleteSourceFilesWhenTransferIsComplete -- delete the given files on the source device after the transfer (defaults to false) skipIfDuplicate -- skip duplicate files (defaults to true)
	 */
	public static final class TransferOptions implements Parcelable
	{
		public static final Parcelable.Creator<TransferOptions> CREATOR = new Parcelable.Creator<TransferOptions>()
		{
			public TransferOptions createFromParcel(Parcel in)
			{
				return new TransferOptions(in);
			}

			public TransferOptions[] newArray(int size)
			{
				return new TransferOptions[size];
			}
		};

		public boolean deleteSourceFilesWhenTransferIsComplete;
		public boolean skipIfDuplicate;
		public boolean temporary;
		public boolean homesyncSecureTransfer;
		public boolean homesyncPersonalTransfer;
		public boolean autoUpload;
		public boolean hideTransferStatusWhenSkipped;
		public boolean allowCloudStorageTargetDevice;
		public boolean transferVideoPairedFilesOnly;
		public boolean transferImmediately;
		public File targetDirectory;

		/**
		 * The public constructor starts skipIfDuplicate as true. Every other flag is false and
		 * there is no target directory.
		 */
		public TransferOptions()
		{
			skipIfDuplicate = true;
		}

		private TransferOptions(Parcel in)
		{
			// The array layout is positional and must match writeToParcel exactly. Slots 0 to 7
			// are always read, so a parcel with fewer than eight entries throws
			// ArrayIndexOutOfBoundsException. New flags may only be appended after the last slot,
			// each behind a length check like the ones below.
			final boolean[] bools = in.createBooleanArray();
			deleteSourceFilesWhenTransferIsComplete = bools[0];
			skipIfDuplicate = bools[1];
			temporary = bools[2];
			homesyncSecureTransfer = bools[3];
			homesyncPersonalTransfer = bools[4];
			autoUpload = bools[5];
			hideTransferStatusWhenSkipped = bools[6];
			allowCloudStorageTargetDevice = bools[7];
			// Parcels written with only eight or nine flags still unpack, and the missing flags
			// keep their field default of false. Here skipIfDuplicate comes from slot 1, so it
			// does not get the true default that the public constructor sets.
			if (bools.length >= 9)
			{
				transferVideoPairedFilesOnly = bools[8];
			}
			if (bools.length >= 10)
			{
				transferImmediately = bools[9];
			}

			// This is read after the boolean array because writeToParcel writes it second. Both
			// null and "" mean no target directory, which leaves the field null.
			final String targetDirectoryString = in.readString();
			if (!TextUtils.isEmpty(targetDirectoryString))
			{
				targetDirectory = new File(targetDirectoryString);
			}
		}

		@Override
		public int describeContents()
		{
			return 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags)
		{
			// The order of this array is the wire format read by TransferOptions(Parcel).
			// Reordering or inserting entries shifts every later flag for anyone reading the
			// parcel.
			out.writeBooleanArray(new boolean[]
			{ deleteSourceFilesWhenTransferIsComplete, skipIfDuplicate, temporary, homesyncSecureTransfer, homesyncPersonalTransfer, autoUpload, hideTransferStatusWhenSkipped, allowCloudStorageTargetDevice, transferVideoPairedFilesOnly, transferImmediately });

			// A null string is written rather than skipped, so the reader always finds a string
			// after the array.
			if (targetDirectory == null)
			{
				out.writeString(null);
			}
			else
			{
				out.writeString(targetDirectory.getAbsolutePath());
			}
		}

		/**
		 * After unparceling, this is always false, whatever the sender had set.
		 */
		public transient boolean isUiAppTheme; // transient field for internal use only, not written to the Parcel

	}

    /**
     * A read-only view of one session. All fields are set once in the constructor.
     */
    public static final class SlinkFileTransferSessionInfo {
        private String sessionId;
        private SlinkFileTransferState state;
        private long totalBytes;
        private long sentBytes;
        private int percent;
        private String controlDeviceName;
        private String sourceDeviceName;
        private String targetDeviceName;

        /**
         * Parses the JSON session string from the provider. It throws IllegalArgumentException on
         * empty, malformed or incomplete input.
         */
        private SlinkFileTransferSessionInfo(String sessionInfo) {
            if (TextUtils.isEmpty(sessionInfo)) {
                throw new IllegalArgumentException("sessionInfo must be non-empty");
            }
            try {
                // Every key below is required. A missing key raises JSONException, which is
                // rethrown as IllegalArgumentException. An unknown "status" value makes valueOf
                // throw IllegalArgumentException directly.
                JSONObject session = new JSONObject(sessionInfo);
                sessionId = session.getString("id");
                // sentBytes comes from "currentBytesSent" and totalBytes from "totalBytesSent".
                sentBytes = session.getLong("currentBytesSent");
                totalBytes = session.getLong("totalBytesSent");
                controlDeviceName = session.getString("controllerName");
                sourceDeviceName = session.getString("sourceName");
                targetDeviceName = session.getString("targetName");
                state = SlinkFileTransferState.valueOf(session.getString("status"));
                // The percentage is an integer and is truncated: 250 of 1000 bytes gives 25, and
                // 999 of 1000 gives 99. A zero or negative total yields 0, and more sent than
                // total is clamped to 100.
                percent = (totalBytes <= 0) ? 0 : (sentBytes > totalBytes ? 100 : (int) (sentBytes * 100 / totalBytes));
            } catch (JSONException e) {
                throw new IllegalArgumentException("sessionInfo must be json format");
            }
        }

        public String getSessionId() {
            return sessionId;
        }

        public SlinkFileTransferState getFileTransferState() {
            return state;
        }

        public long getTotalBytes() {
            return totalBytes;
        }

        public long getSentBytes() {
            return sentBytes;
        }

        public int getPercent() {
            return percent;
        }

        public String getControlDeviceName() {
            return this.controlDeviceName;
        }

        public String getSourceDeviceName() {
            return this.sourceDeviceName;
        }

        public String getTargetDeviceName() {
            return this.targetDeviceName;
        }
        public enum SlinkFileTransferState {
            PENDING, IN_PROGRESS, COMPLETE, ERROR, CANCELLED
        }
    }

}
