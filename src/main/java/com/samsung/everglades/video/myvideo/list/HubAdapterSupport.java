/*
 * Binds the hub-specific parts of one VideoAdapter row from a cursor: a rental-time line, an HD/SD
 * mark with download progress, download/pause/cancel buttons with status text, and click handlers
 * that send commands through Executor. bind() stores the context and list type in the shared
 * singleton and then runs the four binders in order. Each bind call therefore overwrites the
 * values left by the previous row, and the binders, the rental formatters and the click listeners
 * all read whatever was stored last. Each binder returns early when the holder lacks its views, so
 * layouts without those views are left untouched. Rental times are measured from the device's UTC
 * time, corrected by a server/device offset taken from HubUtil.
 */
package com.samsung.everglades.video.myvideo.list;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.myvideo.cmd.Args;
import com.samsung.everglades.video.myvideo.cmd.Executor;
import com.samsung.everglades.video.myvideo.common.HubUtil;
import com.samsung.everglades.video.myvideo.common.ListType;
import com.samsung.everglades.video.myvideo.common.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/** Class that contains most of the specialized code for binding VideoAdapter when in hub mode. */
public class HubAdapterSupport {
	/**
	 * Created lazily by the first getInstance() call and never cleared in this class, so the
	 * stored context outlives the rows it was set for.
	 */
	private static HubAdapterSupport instance = null;
	private Context context;
	private ListType listType;
	private HubAdapterSupport() {}


	/**
	 * Get singleton instance.
	 * @return		HubAdapterSupport instance
	 */
	public static HubAdapterSupport getInstance() {
		if (instance == null) {
			instance = new HubAdapterSupport();
		}
		return instance;
	}

	/**
	 * Bind entire view for one row in hub mode.
	 * @param cursor
	 * @param holder
	 */
	public void bind(Cursor cursor, VideoAdapter.ViewHolder holder, Context context, ListType listType) {
		// Both fields must be set before the binders run: bindDownloadProgress and
		// bindDownloadButton read listType, and the formatters and click listeners read context.
		this.context = context;
		this.listType = listType;
		bindTitle(cursor, holder);
		bindQuality(cursor, holder);		// includes progress and size text
		bindDownloadButton(cursor, holder);	// includes status text
		bindClickListeners(cursor, holder);
	}


	private void bindTitle(Cursor cursor, VideoAdapter.ViewHolder holder) {
		if (holder.secondRowText == null) {
			return;
		}

		String title = null;
		String pricingType = cursor.getString(holder.pricingTypeColumn);
		// Pricing types "01" and "03" hide the rental line. Any other value, including null, shows
		// the line and tries to fill it from the license status.
		if (("01".equals(pricingType)) || ("03".equals(pricingType))) {
			holder.secondRowText.setVisibility(View.GONE);
		} else {
			holder.secondRowText.setVisibility(View.VISIBLE);
			holder.secondRowText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			int rentalPeriod = cursor.getInt(holder.rentDaysColumn);
			String rentalDueDate = cursor.getString(holder.dueDateColumn);
			int licenseStatus = cursor.getInt(holder.drmLicenseColumn);

			// License status 0 shows the hours and minutes left; 1 and 5 show the rental period
			// and the days left. Any other status leaves title null, which hides the line below.
			switch (licenseStatus) {
			case 0:
				title = formatRentalAfterActivate(rentalDueDate);
				break;
			case 1:
				title = formatRentalBeforeActivate(rentalDueDate, rentalPeriod);
				break;
			case 5:
				title = formatRentalBeforeActivate(rentalDueDate, rentalPeriod);
				break;
			default:
			}

			if (title != null) {
				holder.secondRowText.setText(title);
			} else {
				holder.secondRowText.setVisibility(View.GONE);
			}
		}
	}

	private void bindQuality(Cursor cursor, VideoAdapter.ViewHolder holder) {
		if (holder.densityMark == null) {
			return;
		}

		String fileStatus = cursor.getString(holder.fileStatusColumn);
		// INVISIBLE rather than GONE keeps the mark's space in the layout, so the row does not
		// shift between states.
		if ("Downloadable".equals(fileStatus)) {
			holder.densityMark.setVisibility(View.INVISIBLE);
		} else {
			holder.densityMark.setVisibility(View.VISIBLE);
		}

		String attrType = cursor.getString(holder.attrTypeColumn);
		// Only "01" (HD) and "02" (SD) set the mark image and bind progress. Any other value
		// leaves the mark image and the progress views as an earlier binding of this recycled row
		// set them.
		if ("01".equals(attrType)) {
			holder.densityMark.setImageResource(R.drawable.video_list_hd);
			bindDownloadProgress(cursor, holder, true);
		} else if ("02".equals(attrType)) {
			holder.densityMark.setImageResource(R.drawable.video_list_sd);
			bindDownloadProgress(cursor, holder, false);
		}
	}

	private void bindDownloadProgress(Cursor cursor, VideoAdapter.ViewHolder holder, boolean isHD) {
		if ((holder.progressTextLayout == null) || (holder.downloadProgressBar == null) || (holder.downloadSizeText == null)) {
			return;
		}

		// Selectable lists never show download progress, whatever the file status.
		if (listType.isSelectable()) {
			holder.downloadProgressBar.setVisibility(View.INVISIBLE);
			holder.progressTextLayout.setVisibility(View.INVISIBLE);
			return;
		}

		String fileStatus = cursor.getString(holder.fileStatusColumn);
		// Progress is shown only while the file status is exactly "Downloading".
		if (!"Downloading".equals(fileStatus)) {
			holder.downloadProgressBar.setVisibility(View.INVISIBLE);
			holder.progressTextLayout.setVisibility(View.INVISIBLE);
			return;
		}

		holder.downloadProgressBar.setVisibility(View.VISIBLE);
		holder.progressTextLayout.setVisibility(View.VISIBLE);

		long currentSize = cursor.getLong(holder.currentDownloadSizeColumn);
		long fileSize;
		if (isHD) {
			fileSize = cursor.getLong(holder.hdFileSizeColumn);
		} else {
			fileSize = cursor.getLong(holder.sdFileSizeColumn);
		}
		// A negative current size is clamped to 0 before it is used in both the percentage and the
		// size text.
		if (currentSize < 0) {
			currentSize = 0;
		}
		// For example, 25,000,000 of 100,000,000 bytes gives 25. A total size of 0 or less gives 0
		// instead of dividing by zero.
		int progress = (fileSize > 0) ? (int) (((float) currentSize / fileSize) * 100) : 0;
		holder.downloadProgressBar.setProgress(progress);
		// Shown as "current/total", with each part formatted by Utils.formatFileSize.
		holder.downloadSizeText.setText(Utils.formatFileSize(context, currentSize) + "/" + Utils.formatFileSize(context, fileSize));
	}

	private void bindDownloadButton(Cursor cursor, VideoAdapter.ViewHolder holder) {
		if ((holder.downloadStatusButton == null) || (holder.cancelButton == null) || (holder.downloadStatusText == null)) {
			return;
		}
		holder.downloadStatusText.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		// Selectable and search lists hide both buttons and leave the status text unchanged.
		if ((listType.isSelectable()) || (listType.isSearch())) {
			holder.downloadStatusButton.setVisibility(View.INVISIBLE);
			holder.cancelButton.setVisibility(View.INVISIBLE);
			return;
		}

		int downloadStatus = cursor.getInt(holder.downloadStatusColumn);

		// Maps the download status to the button icon and visibility. Status text is set only for
		// 0, 4, 1 and 2; for -1 and 3 it keeps its previous text. Values outside -1 to 4 change
		// nothing.
		switch (downloadStatus) {
		case -1:
			// Not downloading: show download button only.
			holder.downloadStatusButton.setImageResource(R.drawable.video_list_icon_download);
			holder.downloadStatusButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.INVISIBLE);
			break;
		case 4:
			// Suspended.
		case 0:
			// Downloading.
			holder.downloadStatusButton.setImageResource(R.drawable.video_list_icon_pause);
			holder.downloadStatusButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.VISIBLE);
			// Cases 4 and 0 share this branch by falling through, and the status value picks the
			// text.
			if (downloadStatus == 0) {
				holder.downloadStatusText.setText(R.string.downloading);
			} else {
				holder.downloadStatusText.setText(R.string.suspended);
			}
			break;
		case 1:
			// Paused.
			holder.downloadStatusButton.setImageResource(R.drawable.video_list_icon_download);
			holder.downloadStatusButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.downloadStatusText.setText(R.string.paused);
			break;
		case 2:
			// Pending.
			holder.downloadStatusButton.setImageResource(R.drawable.video_list_icon_download);
			holder.downloadStatusButton.setVisibility(View.VISIBLE);
			holder.cancelButton.setVisibility(View.VISIBLE);
			holder.downloadStatusText.setText(R.string.pending);
			break;
		case 3:
			// Buttons are hidden.
			holder.downloadStatusButton.setVisibility(View.INVISIBLE);
			holder.cancelButton.setVisibility(View.INVISIBLE);
			break;
		}
	}


	private void bindClickListeners(Cursor cursor, VideoAdapter.ViewHolder holder) {
		if (holder.downloadStatusButton == null) {
			return;
		}
		// The row id is stored in the tag and read back at click time. The (Long) cast in the
		// listener depends on the long being autoboxed here.
		holder.downloadStatusButton.setTag(cursor.getLong(holder.idIndex));
		holder.downloadStatusButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long id = (Long) v.getTag();
				Args args = new Args();
				// The cast needs the context given to the most recent bind() to be an Activity, or
				// the click throws ClassCastException.
				args.setActivity((Activity) context).setId(id);
				// The download/pause button always sends command 10 with the activity and row id,
				// whatever icon it shows; the cancel button sends 11.
				Executor.execute(10, args);
			}
		});

		if (holder.cancelButton != null) {
			holder.cancelButton.setTag(cursor.getLong(holder.idIndex));
			holder.cancelButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					long id = (Long) v.getTag();
					Args args = new Args();
					args.setActivity((Activity) context).setId(id);
					Executor.execute(11, args);
				}
			});
		}
	}

	/**
	 * Calculate server time offset, or 0 if there is not enough info available.
	 * @return		server time offset
	 */
	private long serverTimeOffset() {
		// Returns server time minus device time, both parsed as long. For example, 1,000,060,000
		// and 1,000,000,000 give 60,000. The result is subtracted directly from millisecond values
		// in the rental formatters, and 0 is returned when either value is missing.
		HubUtil hubUtil = HubUtil.getInstance(context);
		String serverTimeStr = hubUtil.getServerTime();
		String deviceTimeStr = hubUtil.getDeviceTime();
		if ((serverTimeStr == null) || (deviceTimeStr == null)) {
			return 0;
		}

		return Long.parseLong(serverTimeStr) - Long.parseLong(deviceTimeStr);
	}


	/**
	 * Format the remaining rental time in hours and minutes.
	 * @param dueDateStr
	 * @return formatted string, or null if something failed
	 */
	public String formatRentalAfterActivate(String dueDateStr) {
		String    expiredString = null;
		Date      currentTime;
		Date      dueTime;
		long      completeDueDate;
		long      timeLeftSec;
		long      timeLeftHours;
		long      timeLeftMin;
		SimpleDateFormat    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		currentTime = new Date();

		if (dueDateStr == null) {
			return expiredString;
		}

		try {
			// The due date must match "yyyy-MM-dd HH:mm:ss" exactly; otherwise null is returned
			// and the rental line is hidden.
			dueTime = sdf.parse(dueDateStr);
		} catch (ParseException pe) {
			return expiredString;
		}

		completeDueDate = dueTime.getTime();

		// sdf parses in the default time zone, and getUtcNowMillis shifts "now" by that zone's
		// current offsets. The difference is therefore computed as if the due string were UTC
		// wall-clock time. Integer division truncates toward zero.
		timeLeftSec = (completeDueDate - getUtcNowMillis() - serverTimeOffset()) / 1000;
		timeLeftHours = timeLeftSec / 3600;
		timeLeftMin = (timeLeftSec % 3600) / 60;
		// For example, 12,620 s left gives 3 h and 30 min. A remainder of 0 or 1 minute is shown
		// as 1, so exactly 7,200 s shows 2 h 1 min.
		timeLeftMin = (timeLeftMin > 1) ? timeLeftMin : 1;

		// A negative remainder means the rental has expired. It returns null, and the caller hides
		// the line.
		if (timeLeftSec < 0) {
			expiredString = null;
		} else {
			expiredString = context.getString(R.string.rental_info_after_activate, timeLeftHours, timeLeftMin);
		}
		return expiredString;
	}


	/**
	 * Format the rental period and the days left before activation.
	 * @param dueDateStr
	 * @param rentalPeriod
	 * @return formatted string, or null if something failed
	 */
	public String formatRentalBeforeActivate(String dueDateStr, int rentalPeriod) {
		String    expiredString = null;
		Date      currentTime;
		Date      dueTime;
		long      completeDueDate;
		long      timeLeftSec;
		long      rentalPeriodDate;
		long      timeLeftDays;
		SimpleDateFormat   sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		currentTime = new Date();

		if (dueDateStr == null) {
			return expiredString;
		}

		try {
			dueTime = sdf.parse(dueDateStr);
		} catch (ParseException pe) {
			return expiredString;
		}

		completeDueDate = dueTime.getTime();
		// The rental period is converted from days to hours for display; 2 days become 48.
		rentalPeriodDate = rentalPeriod * 24;
		timeLeftSec = (completeDueDate - getUtcNowMillis() - serverTimeOffset()) / 1000;
		// Whole days left, truncated: 200,000 s gives 2.
		timeLeftDays = timeLeftSec / (3600 * 24);

		if (timeLeftSec < 0) {
			expiredString = null;
		} else {
			expiredString = context.getString(R.string.rental_info_before_activate, rentalPeriodDate, timeLeftDays);
		}
		return expiredString;
	}

	private long getUtcNowMillis() {
		Calendar localCalendar = Calendar.getInstance();
		// Subtracts the zone and DST offsets from the current epoch time. In a zone at +9 h
		// without DST, 32,400,000 ms are taken off.
		return System.currentTimeMillis() - localCalendar.get(Calendar.ZONE_OFFSET) - localCalendar.get(Calendar.DST_OFFSET);
	}
}
