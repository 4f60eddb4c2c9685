/*
 * Builds a read-only list of title/value rows describing one media item and shows it in an
 * AlertDialog with a single close button. show() first calls buildDetails(), which asks DB,
 * DRMUtil, MediaMetadataRetriever, CloudUtil and HubUtil for each property and appends one two-key
 * map per property that has a value. DetailAdapter then binds those rows, MENU_TITLE to the title
 * view and MENU_VALUE to the value view. Properties with no value are skipped, so the list can be
 * shorter than seven rows. The dismiss listener nulls every field, so show() must not be called
 * again on the same instance after the dialog closes.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.common.CloudUtil;
import com.samsung.everglades.video.myvideo.common.DB;
import com.samsung.everglades.video.myvideo.common.DRMUtil;
import com.samsung.everglades.video.myvideo.common.HubUtil;
import com.samsung.everglades.video.myvideo.common.ListType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Displays a dialog with detailed info about a media file.
 */
public class DetailsDialog {
	private DB db;
	/**
	 * Raw list of HashMap rows. It is rebuilt from scratch on every show() and released by the
	 * dismiss listener; each map holds exactly the two keys in menuKeys.
	 */
	private ArrayList             detailRows;
	private Context               context;
	private Uri                   fileUri;
	private ListType              listType;
	/**
	 * Parallel arrays for SimpleAdapter: the key at index i is bound to the view id at index i.
	 * Every row builder below must use these exact key strings, or its text never reaches a view.
	 */
	private static final String[] menuKeys = { "MENU_TITLE", "MENU_VALUE" };
	private static final int[]    menuViewIds = { R.id.title_text, R.id.value_text };

	public DetailsDialog(Context context, Uri fileUri, ListType listType) {
		this.context = context;
		this.fileUri = fileUri;
		this.listType = listType;
		db = DB.getInstance(this.context);
	}

	public void show() {
		// The rows must exist before the adapter is created, because the adapter is handed the
		// detailRows reference at construction.
		buildDetails();
		DetailAdapter adapter = new DetailAdapter(context, detailRows, R.layout.videolist_details_row, menuKeys, menuViewIds);
		// setAdapter with a null listener makes the rows display-only, so tapping a row does
		// nothing.
		AlertDialog dialog = new AlertDialog.Builder(context)
		.setTitle(R.string.menu_details)
		.setAdapter(adapter, null)
		.setPositiveButton(R.string.close,
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
				dialog.dismiss();
			}
		}
				)
				.create();

		// The fields are released only once the dialog has closed, whether through the close
		// button or any other dismissal, so the adapter can still read the rows while the dialog
		// is showing.
		dialog.setOnDismissListener(dismissListener);
		dialog.show();
	}


	/**
	 * The call order here fixes the row order in the dialog. Each builder appends at most one row.
	 */
	private void buildDetails() {
		detailRows = new ArrayList();
		addFileNameRow();
		addFormatRow();
		addResolutionRow();
		addFileSizeRow();
		addForwardingRow();
		addAudioChannelRow();
		addDateRow();
	}

	private void addFileNameRow() {
		String fileName = this.db.getFileName(fileUri);
		if (fileName != null) {
			HashMap rowMap = new HashMap();
			rowMap.put("MENU_TITLE", this.context.getResources().getString(R.string.details_file_name) + " :");
			rowMap.put("MENU_VALUE", fileName);
			detailRows.add(rowMap);
		}
	}


	private void addFormatRow() {
		String format = this.db.getFormat(fileUri);
		if (format != null) {
			HashMap rowMap = new HashMap();
			rowMap.put("MENU_TITLE", context.getResources().getString(R.string.details_format) + " :");
			rowMap.put("MENU_VALUE", format);
			detailRows.add(rowMap);
		}
	}


	private void addResolutionRow() {
		String res = this.db.getResolution(fileUri);
		// Unlike the name and format rows, an empty resolution string is also skipped, not just
		// null.
		if ((res != null) && (res.isEmpty() == false)) {
			HashMap rowMap = new HashMap();
			rowMap.put("MENU_TITLE", context.getResources().getString(R.string.details_resolution) + " :");
			rowMap.put("MENU_VALUE", res);
			detailRows.add(rowMap);
		}
	}


	private void addFileSizeRow() {
		long size = this.db.getFileSize(fileUri);
		// -1 is the value that marks an unknown size. Any other value, including 0, is turned by
		// Formatter.formatFileSize into a short localized string with a unit suffix.
		if (size != -1) {
			String fileSizeStr = Formatter.formatFileSize(context, size);
			HashMap rowMap = new HashMap();
			rowMap.put("MENU_TITLE", context.getResources().getString(R.string.details_file_size) + " :");
			rowMap.put("MENU_VALUE", fileSizeStr);
			detailRows.add(rowMap);
		}
	}


	private void addForwardingRow() {
		String path = db.getFilePath(fileUri);
		if (path != null) {
			DRMUtil drmUtil = DRMUtil.getInstance(context);
			// The row reads "possible" only when DRMUtil reports that the path is not a DRM file;
			// otherwise it reads "impossible". Despite its name, toastStrID is used here only as
			// the string id for the row value.
			int toastStrID = drmUtil.isNotDrmFile(path) ? R.string.possible : R.string.impossible;
			HashMap rowMap = new HashMap();
			rowMap.put("MENU_TITLE", context.getResources().getString(R.string.details_forwarding) + " :");
			rowMap.put("MENU_VALUE",context.getResources().getString(toastStrID));
			detailRows.add(rowMap);
		}
	}


	private void addAudioChannelRow() {
		// The retriever is released in finally whether or not reading succeeded. Any
		// IllegalStateException or other RuntimeException from setDataSource or extractMetadata
		// leaves channel null, so no row is added.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		String channel = null;
		try {
			retriever.setDataSource(db.getFilePath(fileUri));
			// Metadata key 36: ':'-separated list of channel counts
			channel = retriever.extractMetadata(36);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}finally{
			retriever.release();
		}

		if (channel != null) {
			String[] channels = channel.split(":");
			if (channels.length >= 1) {
				// The channel count is the largest entry in the list, starting from 1. For example
				// "2:6" gives 6, shown as "5.1ch"; "2" alone gives the stereo string; entries of 0
				// or less leave it at 1, shown as mono.
				int channelCount = 1;

				for (int i = 0; i < channels.length; i++) {
					if (Integer.parseInt(channels[i]) > channelCount) {
						channelCount = Integer.parseInt(channels[i]);
					}
				}
				switch (channelCount) {
				case 1:
					channel = context.getResources().getString(R.string.mono);
					break;
				case 2:
					channel = context.getResources().getString(R.string.stereo);
					break;
				case 6:
					channel = "5.1ch";
					break;
				case 8:
					channel = "7.1ch";
					break;
				default:
					// Counts with no named form are shown as the number plus "ch", for example 4
					// gives "4ch".
					channel = channelCount + "ch";
				}
				HashMap rowMap = new HashMap();
				rowMap.put("MENU_TITLE", context.getResources().getString(R.string.details_audio_channel) + " :");
				rowMap.put("MENU_VALUE", channel);
				detailRows.add(rowMap);
			}

		}
	}

	/**
	 * Picks the date from the first matching source: the cloud modified date for cloud URIs, the
	 * purchase date for isType11 lists, the date added for non-device lists without hub pricing
	 * info, and otherwise the licensed_date column. The row is added only when the chosen source
	 * yields a non-null string.
	 */
	private void addDateRow() {
		CloudUtil cloudUtil = CloudUtil.getInstance(context);
		HubUtil hubUtil = HubUtil.getInstance(context);

		String date = null;
		if (cloudUtil.isCloudUri(fileUri)) {
			date = cloudUtil.getDateModified(fileUri);
			if (date != null) {
				// The cloud value is parsed as epoch milliseconds and then shown in the user's
				// short date format.
				Date buDate = new Date(Long.parseLong(date));
				date = DateFormat.getDateFormat(context).format(buDate);
			}
		} else if (listType.isType11()) {
			// The purchase date is shown exactly as DB returns it, without reformatting.
			date = db.getPurchaseDate(fileUri);
		} else if ((!listType.isDevice()) && (hubUtil.hasPricingInfoForUri(fileUri)==false)) {
			String defaultDateFormat = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
			if (defaultDateFormat == null) {

			}

			long dateAdded = db.getDateAdded(fileUri);
			// date_added is in seconds, so it is multiplied by 1000 before going to Date;
			// 1,000,000,000 s becomes 1,000,000,000,000 ms.
			Date buDate = new Date(dateAdded * 1000);
			date = DateFormat.getDateFormat(context).format(buDate);
		} else {
			// The raw column text is shown unformatted. A null result leaves the date row out.
			date = db.queryColumn(fileUri, "licensed_date");
		}


		if (date != null) {
			HashMap rowMap = new HashMap();
			rowMap.put("MENU_TITLE", context.getResources().getString(R.string.details_date) + " :");
			rowMap.put("MENU_VALUE", date);
			detailRows.add(rowMap);
		}
	}

	/** A simple extension of SimpleAdapter, to provide "scroll" selection for title/value pairs that are too long for one line. */
	private class DetailAdapter extends SimpleAdapter {

		/**
		 * Constructor.
		 * from must contain the keys "MENU_TITLE" and "MENU_VALUE",
		 * to must contain the title_text and value_text view ids.
		 */
		public DetailAdapter(Context context, ArrayList data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		/**
		 * When no recycled view is given, the row layout is inflated here. The value TextView is
		 * marked selected before delegating; because the view passed to super.getView is non-null,
		 * SimpleAdapter binds its text into that same view, so the selected flag stays on the view
		 * that is returned.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.videolist_details_row, null);
			}
			TextView tv = (TextView)view.findViewById(R.id.value_text);
			tv.setSelected(true);	// enable scroll on value text to show long values completely
			view = super.getView(position, view, parent);
			return view;
		}
	}

	/**
	 * Drops every reference the dialog held, including the Context, once it closes. The rows are
	 * cleared before the list is nulled, and any later use of this instance reaches null fields.
	 */
	private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
		public void onDismiss(DialogInterface dialog) {
			fileUri = null;
			context = null;
			db = null;
			detailRows.clear();
			detailRows = null;
			listType = null;
		}
	};
}
