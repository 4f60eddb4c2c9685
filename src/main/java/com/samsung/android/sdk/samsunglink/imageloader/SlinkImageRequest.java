package com.samsung.android.sdk.samsunglink.imageloader;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * This class represents a request for an image.
 */
public class SlinkImageRequest implements Parcelable {

	public static final Parcelable.Creator<SlinkImageRequest> CREATOR = new Parcelable.Creator<SlinkImageRequest>() {
		@Override
		public SlinkImageRequest createFromParcel(Parcel in) {
			return new SlinkImageRequest(in);
		}

		@Override
		public SlinkImageRequest[] newArray(int size) {
			return new SlinkImageRequest[size];
		}
	};

	/**
	 * Creates a new SlinkImageRequest object using the contents of the cursor representing the current row.
	 * 
	 * @param cursor the cursor to read the row of data from
	 * @param maxWidth the maximum width the image must be
	 * @param maxHeight the maximum height the image must be
	 * @param priority an optional priority hint
	 * @return a new SlinkImageRequest object
	 */
	public static SlinkImageRequest createFromCursor(Cursor cursor, int maxWidth, int maxHeight, int priority) {
		return createFromCursorInternal(cursor, maxWidth, maxHeight, priority, false);
	}

	/**
	 * File-browser cursors keep the media row ID in "asp_media_id" rather than "_id"; otherwise
	 * this behaves the same as createFromCursor.
	 */
	public static SlinkImageRequest createFromCursorByFileBrowser(Cursor cursor, int maxWidth, int maxHeight, int priority) {
		return createFromCursorInternal(cursor, maxWidth, maxHeight, priority, true);
	}

	/**
	 * Reads only the row the cursor is currently on, so the caller must position it first. The
	 * row-ID and "media_type" columns are required and throw IllegalArgumentException if absent.
	 * Other columns are optional and keep their defaults (0 or null) when missing.
	 */
	private static SlinkImageRequest createFromCursorInternal(Cursor cursor, int maxWidth, int maxHeight, int priority, boolean isFileBrowserCursor) {

		SlinkImageRequest request = new SlinkImageRequest();

		request.maxWidth = maxWidth;
		request.maxHeight = maxHeight;
		request.priority = priority;

		/*
		* File Browser case, Cursor is different so a row ID getting process should be done separately.
		*/
		if (isFileBrowserCursor) {
			request.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("asp_media_id"));
		} else {
			request.rowId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
		}
		request.mediaType = cursor.getInt(cursor.getColumnIndexOrThrow("media_type"));

		if (request.mediaType == 1) {
			// Orientation is read only for media type 1. For every other type it stays 0, so such
			// cursors need no "orientation" column.
			request.orientation = cursor.getInt(cursor.getColumnIndexOrThrow("orientation"));
		}

		// The following columns are optional, so they are read only when present.
		int columnIndex = cursor.getColumnIndex("local_source_media_id");
		if (columnIndex >= 0) {
			long sourceMediaId = cursor.getLong(columnIndex);
			// Zero or negative IDs are ignored, so 0 remains the single "no source media" value
			// that getLocalSourceMediaId reports.
			if (sourceMediaId > 0) {
				request.localSourceMediaId = sourceMediaId;
			}
		}

		columnIndex = cursor.getColumnIndex("local_data");
		if (columnIndex >= 0) {
			request.localData = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("local_thumb_data");
		if (columnIndex >= 0) {
			request.localThumbData = cursor.getString(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("width");
		if (columnIndex >= 0) {
			request.mediaWidth = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("height");
		if (columnIndex >= 0) {
			request.mediaHeight = cursor.getInt(columnIndex);
		}

		columnIndex = cursor.getColumnIndex("local_thumb_width");
		if (columnIndex >= 0) {
			request.localThumbWidth = cursor.getInt(columnIndex);
		}
		columnIndex = cursor.getColumnIndex("local_thumb_height");
		if (columnIndex >= 0) {
			request.localThumbHeight = cursor.getInt(columnIndex);
		}

		// Album IDs apply only to these four media types. For any other type, albumId and
		// localSourceAlbumId stay 0 even if the columns exist.
		if (request.mediaType == 2 || request.mediaType == 12 || request.mediaType == 13 || request.mediaType == 14) {
			// Media type 12 has no album_id column.
			if (request.mediaType != 12) {
				request.albumId = cursor.getLong(cursor.getColumnIndexOrThrow("album_id"));
			}
			columnIndex = cursor.getColumnIndex("local_source_album_id");
			if (columnIndex >= 0) {
				long localSourceAlbumId = cursor.getLong(columnIndex);
				// As with the media ID, non-positive values are dropped so that 0 keeps meaning
				// "none".
				if (localSourceAlbumId > 0) {
					request.localSourceAlbumId = localSourceAlbumId;
				}
			}
		}

		return request;
	}

	/**
	 * Creates a new SlinkImageRequest object by copying attributes from the given SlinkImageRequest.
	 * 
	 * @param request the request to copy
	 * @param maxWidth the maximum width the image must be
	 * @param maxHeight the maximum height the image must be
	 * @param priority an optional priority hint
	 * @return a new SlinkImageRequest object
	 */
	public static SlinkImageRequest createFromRequest(SlinkImageRequest request, int maxWidth, int maxHeight, int priority) {
		// The copy keeps every media attribute of the source, and only the size limits and
		// priority are replaced. The source request is left unchanged.
		SlinkImageRequest ret = new SlinkImageRequest(request);
		ret.maxWidth = maxWidth;
		ret.maxHeight = maxHeight;
		ret.priority = priority;
		return ret;
	}

	/**
	 * Instances come only from the factory methods, the copy constructor and the Parcel
	 * constructor.
	 */
	private SlinkImageRequest() {
	}

	/**
	 * Copies every field, including the thumbnail and media dimensions, so a copy matches its
	 * source completely.
	 */
	private SlinkImageRequest(SlinkImageRequest request) {
		rowId = request.rowId;
		mediaType = request.mediaType;
		orientation = request.orientation;
		localSourceMediaId = request.localSourceMediaId;
		albumId = request.albumId;
		localSourceAlbumId = request.localSourceAlbumId;
		localData = request.localData;
		maxWidth = request.maxWidth;
		maxHeight = request.maxHeight;
		priority = request.priority;
		localThumbData = request.localThumbData;
		localThumbWidth = request.localThumbWidth;
		localThumbHeight = request.localThumbHeight;
		mediaWidth = request.mediaWidth;
		mediaHeight = request.mediaHeight;
	}

	/**
	 * Constructor that reconstructs a SlinkImageRequest from a Parcel
	 *
	 * @param in Parcel to create the SlinkImageRequest from
	 */
	private SlinkImageRequest(Parcel in) {
		// Reads must follow exactly the order and types used by writeToParcel; changing one side
		// without the other shifts every later field.
		rowId = in.readLong();
		mediaType = in.readInt();
		orientation = in.readInt();
		localSourceMediaId = in.readLong();
		albumId = in.readLong();
		localSourceAlbumId = in.readLong();
		localData = in.readString();
		maxWidth = in.readInt();
		maxHeight = in.readInt();
		priority = in.readInt();
	}

	/**
	 * Returns the rowId for this request.
	 * 
	 * @return the row ID for the media to load
	 */
	public long getRowId() {
		return rowId;
	}

	/**
	 * Returns the media type read from the cursor.
	 * 
	 * @return the media type for the media to load
	 */
	public int getMediaType() {
		return mediaType;
	}

	/**
	 * Returns the image orientation. Orientation is only read when the media type is 1, otherwise 0 is returned.
	 * 
	 * @return the media orientation for the media to load
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * Returns the source media ID associated with this request, or 0 if there is none.
	 * 
	 * @return the source media ID for the media to load
	 */
	public long getLocalSourceMediaId() {
		return localSourceMediaId;
	}

	/**
	 * Returns the album ID associated with this request, or 0 if there is none.
	 * 
	 * @return the album ID for the media to load
	 */
	public long getAlbumId() {
		return albumId;
	}

	/**
	 * Returns the source local data associated with this request, or null if there is none.
	 * 
	 * @return the source local data for the media to load
	 */
	public String getLocalData() {
		return localData;
	}

	/**
	 * Returns the source local thumb data associated with this request, or null if there is none.
	 * 
	 * @return the source local thumb data for the media to load
	 */
	public String getLocalThumbData() {
		return localThumbData;
	}

	/**
	 * Returns the predefined local thumbnail width for this cursor
	 * 
	 * @return the local thumbnail width
	 */
	public int getLocalThumbWidth() {
		return localThumbWidth;
	}

	/**
	 * Returns the predefined local thumbnail height for this cursor
	 * 
	 * @return the local thumbnail height
	 */
	public int getLocalThumbHeight() {
		return localThumbHeight;
	}

	/**
	 * Returns the local source album ID associated with this request, or 0 if there is none.
	 * 
	 * @return the local source album ID for the media to load
	 */
	public long getLocalSourceAlbumId() {
		return localSourceAlbumId;
	}

	/**
	 * Returns the maximum width the image must be
	 * 
	 * @return the maximum width the image must be
	 */
	public int getMaxWidth() {
		return maxWidth;
	}

	/**
	 * Returns the maximum height the image must be
	 * 
	 * @return the maximum height the image must be
	 */
	public int getMaxHeight() {
		return maxHeight;
	}

	/**
	 * Returns the predefined media width for this cursor
	 * 
	 * @return the media width
	 */
	public int getMediaWidth() {
		return mediaWidth;
	}

	/**
	 * Returns the predefined media height for this cursor
	 * 
	 * @return the media height
	 */
	public int getMediaHeight() {
		return mediaHeight;
	}

	/**
	 * Returns the priority hint.
	 * 
	 * @return the priority hint
	 */
	public int getPriority() {
		return priority;
	}

	@Override
	public String toString() {
		// Lists only the identifying and sizing fields, not the media attributes.
		return ("SlinkImageRequest [rowId=" + rowId + ", maxWidth=" + maxWidth + ", maxHeight=" + maxHeight + ", priority=" + priority + "]");
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order and types here must match the Parcel constructor field for field.
		dest.writeLong(rowId);
		dest.writeInt(mediaType);
		dest.writeInt(orientation);
		dest.writeLong(localSourceMediaId);
		dest.writeLong(albumId);
		dest.writeLong(localSourceAlbumId);
		dest.writeString(localData);
		dest.writeInt(maxWidth);
		dest.writeInt(maxHeight);
		dest.writeInt(priority);
	}

	private long rowId;
	private int mediaType;
	private int orientation;
	private long localSourceMediaId;
	private long albumId;
	private long localSourceAlbumId;
	private String localData;

	private int maxWidth;
	private int maxHeight;
	private int priority;

	private String localThumbData;
	private int localThumbWidth;
	private int localThumbHeight;

	private int mediaWidth;
	private int mediaHeight;

}
