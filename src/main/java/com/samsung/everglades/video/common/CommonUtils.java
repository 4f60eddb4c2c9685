/*
 * Static helpers shared by the store screens, views and services: logging, preferences, network
 * state, store session and store lock, error texts by result code, dates, prices and video
 * formats, download paths and storages, and images from the CacheManager folder.
 *
 * Preferences live in the app's default SharedPreferences. Codes used throughout:
 * video attribute types "01" HD, "02" SD, "04" full HD (1080p); pricing types "01" HD buy,
 * "02" HD rent, "03" SD buy, "04" SD rent; storages 0 phone, 1 SD card.
 */
package com.samsung.everglades.video.common;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.samsung.everglades.video.activity.StoreSearch;
import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.cache.CacheManager;
import com.samsung.everglades.video.common.db.AccountStore;
import com.samsung.everglades.video.common.drm.AppStateHelper;
import com.samsung.everglades.video.dialog.DialogHelper;
import com.samsung.everglades.video.service.contentprovider.ContentProviderHelper;
import com.samsung.everglades.video.service.download.DownloadInfo;

public class CommonUtils {
	/** Taps closer together than this count as one (double-tap guard). */
	private static final long CLICK_INTERVAL_MS = 600;
	/** Largest difference between device and server clocks that DRM licences accept. */
	private static final long SERVER_TIME_TOLERANCE_MS = 24L * 60 * 60 * 1000;
	/** Result code reported when the store does not serve the user's country. */
	private static final int ERROR_COUNTRY_NOT_SUPPORTED = 20;
	/** Folder of the app below a storage root; downloads go to its "contents/<productId>". */
	private static final String APP_FOLDER = "/EvergladesVideo/";

	private static long sLastClickTime = 0;
	private static int sLastError = 0;
	private static String[] sStorageRoots = null;
	private static int sDisplayMode = 0;

	// ----------------------------------------------------------------------------------------
	// Logging

	public static void logDebug(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	/**
	 * Logs the type and state of the active network.
	 */
	public static void logNetworkState(Context context, String tag) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			logDebug(tag, "network: none");
		} else {
			logDebug(tag, "network: " + info.getTypeName() + " " + info.getSubtypeName() + " connected = " + info.isConnected());
		}
	}

	// ----------------------------------------------------------------------------------------
	// Preferences

	/**
	 * The stored value, or the default of keys whose callers need one: download_storage "0"
	 * (phone), tv_show_yn "Y". Other keys give null when unset.
	 */
	public static String getPreference(Context context, String key) {
		String value = prefs(context).getString(key, null);
		if (value == null) {
			if ("download_storage".equals(key)) {
				return "0";
			} else if ("tv_show_yn".equals(key)) {
				return "Y";
			}
		}
		return value;
	}

	/**
	 * Stores value under key; a null value removes the key.
	 */
	public static void setPreference(Context context, String key, String value) {
		SharedPreferences.Editor editor = prefs(context).edit();
		if (value == null) {
			editor.remove(key);
		} else {
			editor.putString(key, value);
		}
		editor.apply();
	}

	/**
	 * Stores an account value as a row of tb_mediahub_data (served by VHContentPorvider); a null
	 * value removes the key.
	 */
	public static void storeValue(Context context, String key, String value) {
		AccountStore.getInstance(context).setValue(key, value);
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext() != null ? context.getApplicationContext() : context);
	}

	// ----------------------------------------------------------------------------------------
	// Broadcasts

	/**
	 * Registers a receiver of the app's own broadcasts; from API level 33 it is not exported, so
	 * other apps can't send to it.
	 */
	public static void registerOwnReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	// ----------------------------------------------------------------------------------------
	// Network

	/**
	 * True when a network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * True when the connected network is a mobile (cellular) one.
	 */
	public static boolean isMobileNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * ConnectivityManager type of the connected network (1 = Wi-Fi, 0 = mobile), -1 when none.
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	/**
	 * Whether the download_network setting lets a download run on the current network: any
	 * network but a mobile one always; on a mobile network "01" allows every mobile network, "02"
	 * only 4G (LTE), and "03" or no setting none.
	 */
	public static boolean isDownloadNetworkAllowed(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null || !info.isConnected()) {
			return false;
		}
		if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
			return true;
		}
		String network = getPreference(context, "download_network");
		if ("01".equals(network)) {
			return true;
		} else if ("02".equals(network)) {
			return info.getSubtype() == TelephonyManager.NETWORK_TYPE_LTE;
		}
		return false;
	}

	/**
	 * Whether a download must first ask about mobile data charges: -1 when the connected network
	 * is not a mobile one, else the download_network setting as a number (3, Wi-Fi only, when
	 * unset). The download service shows the charge dialog for values other than -1 and 3.
	 */
	public static int getChargePolicy(Context context) {
		if (!isMobileNetworkConnected(context)) {
			return -1;
		}
		String network = getPreference(context, "download_network");
		if (network == null) {
			return 3;
		}
		try {
			return Integer.parseInt(network);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	// ----------------------------------------------------------------------------------------
	// Account, session, store lock

	/**
	 * Name of the Samsung account on this device, null when none is signed in.
	 */
	public static String getAccountId(Context context) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType("com.osp.app.signin");
			if (accounts != null && accounts.length > 0) {
				return accounts[0].name;
			}
		} catch (SecurityException e) {
			logError("EGVideoAPP", "getAccountId: " + e.getMessage());
		}
		return null;
	}

	/**
	 * True while the store holds a signed-in user's token.
	 */
	public static boolean isSignedIn(Context context) {
		return !isEmpty(ContentProviderHelper.getInstance(context).getUserToken());
	}

	/**
	 * Saves where the store's sign-in server answered from (host, path, port).
	 */
	public static void saveSignInInfo(Context context, CommonStructure.ServerInfo serverInfo) {
		if (serverInfo == null) {
			return;
		}
		setPreference(context, "sign_in_server_host", serverInfo.host);
		setPreference(context, "sign_in_server_path", serverInfo.path);
		setPreference(context, "sign_in_server_port", String.valueOf(serverInfo.port));
	}

	/**
	 * Remembers the last store error the user was told about; code 20 (country not supported)
	 * locks the store (see isStoreLocked).
	 */
	public static void setLastError(Context context, int code) {
		sLastError = code;
		setPreference(context, "last_error", String.valueOf(code));
	}

	/**
	 * True after the store refused the user's country in this run.
	 */
	public static boolean isStoreLocked() {
		return sLastError == ERROR_COUNTRY_NOT_SUPPORTED;
	}

	/**
	 * Double-tap guard: true when the previous tap was less than CLICK_INTERVAL_MS ago; every
	 * call counts as a tap.
	 */
	public static boolean isClickBlocked() {
		long now = SystemClock.elapsedRealtime();
		boolean blocked = now - sLastClickTime < CLICK_INTERVAL_MS;
		sLastClickTime = now;
		return blocked;
	}

	/**
	 * True for models sold in Korea (the About screen adds the business information link).
	 */
	public static boolean isKoreanModel() {
		return Build.MODEL != null && Build.MODEL.toUpperCase(Locale.US).endsWith("K")
				|| "KR".equals(Locale.getDefault().getCountry());
	}

	/**
	 * True where the platform keeps DRM keys in hardware-backed storage (API 18+), which the
	 * sign-in checks the DRM domain against.
	 */
	public static boolean isHardeningSupported(Context context) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	// ----------------------------------------------------------------------------------------
	// Errors

	/**
	 * Text for a store result code: the app's own wording for the codes it knows, else the
	 * server's message, else a generic text with the code.
	 */
	public static String getErrorMessage(Context context, String serverMessage, int resultCode) {
		switch (resultCode) {
		case 1:
		case 10:
			return context.getString(R.string.network_or_server_unstable);
		case ERROR_COUNTRY_NOT_SUPPORTED:
			return context.getString(R.string.not_supported_country);
		case 4002:
			return context.getString(R.string.device_limit_reached);
		case 5029:
			return context.getString(R.string.access_denied);
		case 9001:
			return context.getString(R.string.no_data);
		default:
			if (serverMessage != null && serverMessage.length() > 0) {
				return serverMessage;
			}
			return context.getString(R.string.error_with_code, resultCode);
		}
	}

	// ----------------------------------------------------------------------------------------
	// Text and dates

	public static boolean isEmpty(String text) {
		return text == null || text.trim().length() == 0;
	}

	/**
	 * Typeface for the app's text views in the given style (-1 = regular).
	 */
	public static Typeface getTypeface(Context context, int style) {
		return Typeface.create(Typeface.SANS_SERIF, style < 0 ? Typeface.NORMAL : style);
	}

	/**
	 * Parses a server date: yyyyMMddHHmmss (UTC), yyyyMMdd or yyyy-MM-dd; null when unreadable.
	 */
	public static Date parseServerDate(String text) {
		if (isEmpty(text)) {
			return null;
		}
		String digits = text.trim().replaceAll("[^0-9]", "");
		String pattern;
		if (digits.length() >= 14) {
			pattern = "yyyyMMddHHmmss";
			digits = digits.substring(0, 14);
		} else if (digits.length() >= 8) {
			pattern = "yyyyMMdd";
			digits = digits.substring(0, 8);
		} else {
			return null;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			return format.parse(digits);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A server date in the user's date format; unreadable text comes back as it is.
	 */
	public static String formatDate(Context context, String date) {
		Date parsed = parseServerDate(date);
		if (parsed == null) {
			return date == null ? "" : date;
		}
		DateFormat format = android.text.format.DateFormat.getDateFormat(context);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(parsed);
	}

	/**
	 * True when no expected release date is given.
	 */
	public static boolean hasNoExpectedRelease(String expectedRelease) {
		return isEmpty(expectedRelease);
	}

	/**
	 * "Coming <date>" for a product not yet released.
	 */
	public static String formatExpectedRelease(Context context, String expectedRelease) {
		return context.getString(R.string.expected_release, formatDate(context, expectedRelease));
	}

	/**
	 * The year of a release date (its first four digits).
	 */
	public static String formatYear(Context context, String releaseYear) {
		if (releaseYear == null) {
			return "";
		}
		String year = releaseYear.trim();
		return year.length() > 4 && year.substring(0, 4).matches("[0-9]{4}") ? year.substring(0, 4) : year;
	}

	/**
	 * A coupon value: whole numbers without decimals, else two decimals.
	 */
	public static String formatValue(Context context, double value) {
		return new DecimalFormat(value == Math.floor(value) ? "#,##0" : "#,##0.00").format(value);
	}

	/**
	 * A byte count as "1.5 GB" etc.
	 */
	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size < 0 ? 0 : size);
	}

	/**
	 * True when the expiry date lies in the past (by the device clock corrected by the last
	 * server time); a missing or unreadable date counts as expired, so no rental plays without one.
	 */
	public static boolean isExpired(Context context, String expiryDate) {
		Date expiry = parseServerDate(expiryDate);
		return expiry == null || expiry.getTime() < getServerNow(context);
	}

	/**
	 * True when device and server clocks differ by at most SERVER_TIME_TOLERANCE_MS.
	 */
	public static boolean isTimeInSync(Date myDate, Date serverDate) {
		if (myDate == null || serverDate == null) {
			return false;
		}
		return Math.abs(myDate.getTime() - serverDate.getTime()) <= SERVER_TIME_TOLERANCE_MS;
	}

	/**
	 * Stores the server time of a reply and the device time it came at (milliseconds), for
	 * expiry checks and the library's rental rows.
	 */
	public static void saveServerTime(Context context, Date serverDate) {
		if (serverDate != null) {
			storeValue(context, "server_time", String.valueOf(serverDate.getTime()));
			storeValue(context, "device_time", String.valueOf(System.currentTimeMillis()));
		}
	}

	private static long getServerNow(Context context) {
		long offset = 0;
		String server = AccountStore.getInstance(context).getValue("server_time");
		String device = AccountStore.getInstance(context).getValue("device_time");
		if (server != null && device != null) {
			try {
				offset = Long.parseLong(server) - Long.parseLong(device);
			} catch (NumberFormatException e) {
				offset = 0;
			}
		}
		return System.currentTimeMillis() + offset;
	}

	// ----------------------------------------------------------------------------------------
	// Storage and paths

	/**
	 * Number of storages: 1 = phone only, 2 = phone and SD card.
	 */
	public static int getStorageCount() {
		String[] roots = getStorageRoots();
		return roots[1] != null ? 2 : 1;
	}

	/**
	 * Root folder of storage 0 (phone) or 1 (SD card); null when that storage is missing.
	 */
	public static String getStorageRootPath(int storage) {
		String[] roots = getStorageRoots();
		return storage >= 0 && storage < roots.length ? roots[storage] : null;
	}

	/**
	 * Forgets the storage roots found so far (a card was mounted or removed).
	 */
	public static void refreshStorage() {
		sStorageRoots = null;
	}

	private static synchronized String[] getStorageRoots() {
		if (sStorageRoots == null) {
			String[] roots = new String[2];
			File phone = Environment.getExternalStorageDirectory();
			roots[0] = phone != null ? phone.getAbsolutePath() : null;
			String secondary = System.getenv("SECONDARY_STORAGE");
			if (secondary != null) {
				for (String path : secondary.split(":")) {
					File dir = new File(path);
					if (path.length() > 0 && dir.isDirectory() && dir.canWrite()) {
						roots[1] = dir.getAbsolutePath();
						break;
					}
				}
			}
			sStorageRoots = roots;
		}
		return sStorageRoots;
	}

	/**
	 * The app folder below a storage root, with leading and trailing "/".
	 */
	public static String getAppFolder() {
		return APP_FOLDER;
	}

	/**
	 * Free bytes on storage 0 or 1; 0 when the storage is missing.
	 */
	public static long getAvailableSize(int storage) {
		String root = getStorageRootPath(storage);
		if (root == null) {
			return 0;
		}
		try {
			StatFs stat = new StatFs(root);
			return stat.getAvailableBytes();
		} catch (IllegalArgumentException e) {
			return 0;
		}
	}

	/**
	 * Folder of a product's download of one attribute type on storage 0 or 1:
	 * <root>/EvergladesVideo/contents/<productId>/<attrType>; null when the storage is missing.
	 */
	public static String getDownloadPath(Context context, int storage, String videoAttrType, int productId) {
		String root = getStorageRootPath(storage);
		if (root == null) {
			return null;
		}
		return root + APP_FOLDER + "contents/" + productId + "/" + videoAttrType;
	}

	/**
	 * Folder of a product's downloads on the storage chosen in download_storage.
	 */
	public static String getContentPath(Context context, int productId) {
		String root = getStorageRootPath("1".equals(getPreference(context, "download_storage")) ? 1 : 0);
		if (root == null) {
			root = getStorageRootPath(0);
		}
		return root + APP_FOLDER + "contents/" + productId;
	}

	/**
	 * An existing download folder of the product and attribute type, looked for on the phone and
	 * then on the SD card; null when there is none.
	 */
	public static String findDownloadPath(Context context, String videoAttrType, int productId, int contentId) {
		for (int storage = 0; storage < 2; storage++) {
			String path = getDownloadPath(context, storage, videoAttrType, productId);
			if (path != null && new File(path).isDirectory()) {
				return path;
			}
		}
		return null;
	}

	/**
	 * Storage (0 phone, 1 SD card) a path lies on.
	 */
	public static int getFileLocation(String filePath) {
		String sd = getStorageRootPath(1);
		return sd != null && filePath != null && filePath.startsWith(sd) ? 1 : 0;
	}

	/**
	 * File name (without extension) of a downloaded content.
	 */
	public static String getFileBaseName(int contentId) {
		return "content_" + contentId;
	}

	/**
	 * Extension of the file a URL or name points at, with the dot (".mp4"); "" when none.
	 */
	public static String getFileExtension(String url) {
		if (url == null) {
			return "";
		}
		String path = url;
		int cut = path.indexOf('?');
		if (cut >= 0) {
			path = path.substring(0, cut);
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		if (dot < 0 || dot < slash) {
			return "";
		}
		return path.substring(dot).toLowerCase(Locale.US);
	}

	/**
	 * Deletes a folder and everything in it.
	 */
	public static void deleteDirectory(String path, Context context) {
		if (path != null) {
			deleteRecursive(new File(path));
		}
	}

	private static boolean deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteRecursive(child);
			}
		}
		return file.delete();
	}

	// ----------------------------------------------------------------------------------------
	// Images (files of the CacheManager folder)

	/**
	 * Shows the cached image of url in view and returns true; when it is not cached (or url is
	 * null) shows the default picture of defaultType and returns false. kind: 0 poster,
	 * 1 thumbnail, 2 rating.
	 */
	public static boolean loadCachedImage(Context context, ImageView view, String url, int kind, int defaultType) {
		Drawable drawable = getCachedDrawable(context, url, kind);
		if (drawable != null) {
			view.setImageDrawable(drawable);
			return true;
		}
		if (kind == 2) {
			view.setImageDrawable(null);
		} else {
			view.setImageDrawable(getDefaultDrawable(context, defaultType));
		}
		return false;
	}

	/**
	 * The cached image of url, null when not cached.
	 */
	public static Drawable getCachedDrawable(Context context, String url, int kind) {
		if (url == null || url.length() == 0) {
			return null;
		}
		File file = CacheManager.getInstance().getCacheFile(url);
		if (file == null || !file.isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Placeholder picture of an image not loaded yet; types 3 (wide banner) and others.
	 */
	public static Drawable getDefaultDrawable(Context context, int type) {
		return context.getResources().getDrawable(type == 3 ? R.drawable.store_default_banner : R.drawable.store_default_thumbnail);
	}

	// ----------------------------------------------------------------------------------------
	// Downloads (files on the storages and the library rows of common.db.AccountStore)

	/**
	 * Bytes already written of a product's download of one attribute type (its content file in
	 * the download folder on either storage); 0 when nothing was written. The download service
	 * resets the library row of a download that wrote nothing.
	 */
	public static long getStorageShortage(Context context, int productId, int contentId, String videoAttrType) {
		String folder = findDownloadPath(context, videoAttrType, productId, contentId);
		File file = folder == null ? null : findContentFile(new File(folder), contentId);
		return file == null ? 0 : file.length();
	}

	/**
	 * Puts the library row of a product's download back to "not downloaded".
	 */
	public static void deleteFromDatabase(Context context, AccountStore store, int productId, String videoAttrType) {
		store.setDownloadStatus(productId, videoAttrType, -1);
		store.setContentState(context, productId, videoAttrType, "Downloadable");
		store.setFilePath(productId, videoAttrType, null);
	}

	/**
	 * Deletes the content and subtitle files in a download folder.
	 */
	public static void deleteContentFile(String folderPath, Context context, int productId, String videoAttrType) {
		if (folderPath == null) {
			return;
		}
		File[] files = new File(folderPath).listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}

	/**
	 * Deletes an empty download folder and then the product's folder when that is empty too.
	 */
	public static void deleteContentFolder(Context context, String folderPath, int productId, String videoAttrType) {
		if (folderPath == null) {
			return;
		}
		File folder = new File(folderPath);
		if (folder.delete()) {
			File productFolder = folder.getParentFile();
			if (productFolder != null && productFolder.getName().equals(String.valueOf(productId))) {
				productFolder.delete();
			}
		}
	}

	/**
	 * Deletes what is stored of a product: its download folder and its library rows' downloads.
	 */
	public static void removeContent(Context context, AccountStore store, int productId, String path) {
		deleteDirectory(path, context);
		String[] attrTypes = { "01", "02", "04" };
		for (String attrType : attrTypes) {
			if (store.isStored(productId, attrType)) {
				deleteFromDatabase(context, store, productId, attrType);
			}
		}
	}

	/**
	 * Path of the content file the player played: the source path when it is a local file,
	 * else the file stored for the product's download.
	 */
	public static String getContentFilePath(Context context, int productId, String sourcePath, String videoAttrType) {
		if (sourcePath != null && sourcePath.startsWith("/")) {
			return sourcePath;
		}
		return AccountStore.getInstance(context).getFilePath(productId, videoAttrType);
	}

	/**
	 * After a DRM rescan: puts library rows whose downloaded file is gone back to "not
	 * downloaded".
	 */
	public static void syncDatabase(Context context, AccountStore store) {
		Cursor cursor = store.query(new String[] { "product_id", "video_attr_type_code", "_data" }, "_data IS NOT NULL");
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				String path = cursor.getString(2);
				if (path != null && !new File(path).exists()) {
					deleteFromDatabase(context, store, cursor.getInt(0), cursor.getString(1));
				}
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Whether the chosen storage ("0" phone, "1" SD card) has room for what is left of the
	 * download.
	 */
	public static boolean hasEnoughSpace(Context context, int productId, int contentId, String videoAttrType, String storage) {
		long total = AccountStore.getInstance(context).getFileSize(productId, videoAttrType);
		long left = total - getStorageShortage(context, productId, contentId, videoAttrType);
		return getAvailableSize("1".equals(storage) ? 1 : 0) > left;
	}

	/**
	 * Free space check before a download on storage "0" (phone) or "1" (SD card): null when the
	 * file fits, else the size needed (formatted) for the not-enough-space messages.
	 */
	public static CommonStructure.DownloadFileSize checkFreeSpace(DownloadInfo info, String storage) {
		long needed = info.fileSize;
		if (needed <= 0 && info.context != null) {
			needed = AccountStore.getInstance(info.context).getFileSize(info.productId, info.videoAttrType);
		}
		if (getAvailableSize("1".equals(storage) ? 1 : 0) > needed) {
			return null;
		}
		CommonStructure.DownloadFileSize size = new CommonStructure.DownloadFileSize();
		size.size = info.context != null ? formatFileSize(info.context, needed) : String.valueOf(needed);
		return size;
	}

	/**
	 * The attribute type under which the product already has a download (running, queued,
	 * paused or done, as the download service records it in the library), null when it has none
	 * other than a paused or suspended one of the requested quality.
	 */
	public static String checkExistingDownload(Context context, DownloadInfo info) {
		AccountStore store = AccountStore.getInstance(context);
		String[] attrTypes = { "04", "01", "02" };
		for (String attrType : attrTypes) {
			int status = store.getDownloadStatus(info.productId, attrType);
			// a paused (1) or suspended (4) download of the same quality is queued again and
			// goes on where its file ends
			boolean resumes = AccountStore.rowAttr(attrType).equals(AccountStore.rowAttr(info.videoAttrType))
					&& (status == 1 || status == 4);
			if (status >= 0 && !resumes) {
				return attrType;
			}
		}
		return null;
	}

	/**
	 * Free bytes on the storage chosen for downloads.
	 */
	public static long getAvailableSpace(Context context, int contentId, String title, String accountId) {
		return getAvailableSize("1".equals(getPreference(context, "download_storage")) ? 1 : 0);
	}

	/**
	 * Key of a content for an account: CRC32 of the content's key source and the account id.
	 */
	public static long getContentsKey(String contentsKeySource, String accountId) {
		CRC32 crc = new CRC32();
		crc.update((String.valueOf(contentsKeySource) + ":" + String.valueOf(accountId)).getBytes());
		return crc.getValue();
	}

	/**
	 * Path of a downloaded content file (by content id, on either storage), null when none.
	 */
	public static String buildPath(Context context, int contentId, String title, String accountId) {
		File file = findContentFile(contentId);
		return file == null ? null : file.getAbsolutePath();
	}

	/**
	 * Bytes downloaded of a content (its file on either storage), 0 when none.
	 */
	public static long getDownloadedSize(Context context, int contentId, String title, String quality) {
		File file = findContentFile(contentId);
		return file == null ? 0 : file.length();
	}

	/**
	 * True while downloads are paused by the user (library rows with status 1, paused).
	 */
	public static boolean isDownloadPaused(Context context) {
		Cursor cursor = AccountStore.getInstance(context).query(new String[] { "product_id" }, "download_status=1");
		if (cursor == null) {
			return false;
		}
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Keeps the store's status message of the download service (code and text); empty texts
	 * clear it.
	 */
	public static void setStatusMessage(Context context, String code, String message) {
		boolean clear = message == null || message.length() == 0;
		setPreference(context, "status_code", clear ? null : code);
		setPreference(context, "status_message", clear ? null : message);
	}

	/**
	 * After this device was removed from the account: deletes the downloaded videos (their
	 * licences are gone), drops the app's DRM state and, when showToast is set, says so.
	 */
	public static void resetDrmState(Context context, boolean showToast) {
		for (int storage = 0; storage < 2; storage++) {
			String root = getStorageRootPath(storage);
			if (root != null) {
				deleteDirectory(root + APP_FOLDER + "contents", context);
			}
		}
		AppStateHelper.clearState();
		AppStateHelper.resetState();
		if (showToast) {
			DialogHelper.showToast(context, context.getText(R.string.downloaded_videos_deleted), Toast.LENGTH_LONG);
		}
	}

	private static File findContentFile(int contentId) {
		for (int storage = 0; storage < 2; storage++) {
			String root = getStorageRootPath(storage);
			File[] products = root == null ? null : new File(root + APP_FOLDER + "contents").listFiles();
			if (products == null) {
				continue;
			}
			for (File product : products) {
				File[] folders = product.listFiles();
				if (folders == null) {
					continue;
				}
				for (File folder : folders) {
					File file = findContentFile(folder, contentId);
					if (file != null) {
						return file;
					}
				}
			}
		}
		return null;
	}

	private static File findContentFile(File folder, int contentId) {
		File[] files = folder.listFiles();
		if (files == null) {
			return null;
		}
		String name = getFileBaseName(contentId) + ".";
		for (File file : files) {
			String ext = getFileExtension(file.getName());
			if (file.getName().startsWith(name) && !".smi".equals(ext) && !".srt".equals(ext)) {
				return file;
			}
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------
	// Session and products

	/**
	 * Token of the signed-in store user, null without a store session.
	 */
	public static String getSessionToken() {
		ContentProviderHelper helper = ContentProviderHelper.getInstance();
		return helper == null ? null : helper.getUserToken();
	}

	/**
	 * True when a Samsung account is on the device, so the store data and sign-in can be loaded
	 * before a request that needs them.
	 */
	public static boolean isDeviceReady(Context context) {
		return getAccountId(context) != null;
	}

	/**
	 * Display mode of store labels (1 = local names and image keys), read from the display_mode
	 * setting when a Context is given and remembered for calls without one.
	 */
	public static int getDisplayMode(Context context) {
		if (context != null) {
			String mode = getPreference(context, "display_mode");
			try {
				sDisplayMode = mode == null ? 0 : Integer.parseInt(mode);
			} catch (NumberFormatException e) {
				sDisplayMode = 0;
			}
		}
		return sDisplayMode;
	}

	/**
	 * A stored purchase may be played when its category, grade and region are all set.
	 */
	public static boolean isValidProduct(Context context, String category, String grade, String region) {
		return !isEmpty(category) && !isEmpty(grade) && !isEmpty(region);
	}

	/**
	 * Attribute type to download: without a request, "02" for an SD-only service ("02") and "01"
	 * otherwise; an HD request becomes "04" (1080p) when the service offers it ("04") and the
	 * preferred HD format is "1080p".
	 */
	public static String resolveVideoAttrType(Context context, String serviceType, String videoAttrType) {
		if (videoAttrType == null || videoAttrType.length() == 0) {
			return "02".equals(serviceType) ? "02" : "01";
		}
		if ("01".equals(videoAttrType) && "04".equals(serviceType)
				&& "1080p".equals(getPreference(context, "preferred_hd_foramt"))) {
			return "04";
		}
		return videoAttrType;
	}

	/**
	 * Service id of a download: 2 for SD ("02"), 3 for 1080p ("04"), 1 for HD.
	 */
	public static int getServiceId(String videoAttrType, String serviceType) {
		if ("02".equals(videoAttrType)) {
			return 2;
		} else if ("04".equals(videoAttrType)) {
			return 3;
		}
		return 1;
	}

	/**
	 * Reads the app update the hub offers with its country code answer (resultCode 5555).
	 */
	public static CommonStructure.UpdateInfo parseUpdateInfo(String tag, Intent intent) {
		CommonStructure.UpdateInfo info = new CommonStructure.UpdateInfo();
		info.appId = intent.getStringExtra("intent_result_update_appid");
		info.versionCode = intent.getStringExtra("intent_result_update_version_code");
		info.versionName = intent.getStringExtra("intent_result_update_version_name");
		info.contentSize = intent.getStringExtra("intent_result_update_content_size");
		info.downloadUri = intent.getStringExtra("intent_result_update_download_uri");
		info.signature = intent.getStringExtra("intent_result_update_signature");
		info.deltaUri = intent.getStringExtra("intent_result_update_delta_uri");
		info.deltaSize = intent.getStringExtra("intent_result_update_delta_size");
		info.deltaSignature = intent.getStringExtra("intent_result_update_delta_signature");
		info.updateMessage = intent.getStringExtra("intent_result_update_message");
		logDebug(tag, "update " + info.appId + " " + info.versionName);
		return info;
	}

	/**
	 * Shows names ("; " or ", " separated) as links; a tap searches the store for that person
	 * (StoreSearch, search type searchType, in the movie store for product type "01", else TV).
	 */
	public static void setPeopleText(final Context context, TextView view, String names, final String productTypeCode,
			final String searchType, int displayType, final int color) {
		if (names == null) {
			view.setText("");
			return;
		}
		SpannableStringBuilder text = new SpannableStringBuilder();
		String[] people = names.split("[;,]");
		for (String person : people) {
			final String name = person.trim();
			if (name.length() == 0) {
				continue;
			}
			if (text.length() > 0) {
				text.append(", ");
			}
			int start = text.length();
			text.append(name);
			text.setSpan(new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent intent = new Intent();
					intent.setClass(context, StoreSearch.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("store_type", "01".equals(productTypeCode) ? 1 : 2);
					intent.putExtra("product_type_code", productTypeCode);
					intent.putExtra("keyword", name);
					intent.putExtra("search_type", searchType);
					if (!(context instanceof android.app.Activity)) {
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					context.startActivity(intent);
				}

				@Override
				public void updateDrawState(TextPaint paint) {
					paint.setColor(color);
					paint.setUnderlineText(false);
				}
			}, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		view.setText(text);
		view.setMovementMethod(LinkMovementMethod.getInstance());
	}

	// ----------------------------------------------------------------------------------------
	// Prices (pricing types "01" HD buy, "02" HD rent, "03" SD buy, "04" SD rent)

	/**
	 * The entry of a pricing type, null when the product has no such price.
	 */
	public static CommonStructure.PricingTypeList findPricingType(ArrayList<CommonStructure.PricingTypeList> prices, String pricingType) {
		if (prices == null) {
			return null;
		}
		for (CommonStructure.PricingTypeList price : prices) {
			if (price != null && pricingType.equals(price.pricingType)) {
				return price;
			}
		}
		return null;
	}

	/**
	 * Display price of a pricing type, null when there is none.
	 */
	public static String getPrice(ArrayList<CommonStructure.PricingTypeList> prices, String pricingType) {
		CommonStructure.PricingTypeList price = findPricingType(prices, pricingType);
		return price == null ? null : price.priceText;
	}

	/**
	 * True when the pricing type exists and costs nothing.
	 */
	public static boolean isFree(ArrayList<CommonStructure.PricingTypeList> prices, String pricingType) {
		CommonStructure.PricingTypeList price = findPricingType(prices, pricingType);
		return price != null && price.price == 0;
	}

	/**
	 * Text shown instead of the price (a promotion label of the entry), null when none.
	 */
	public static String getOverridePrice(ArrayList<CommonStructure.PricingTypeList> prices, String pricingType) {
		CommonStructure.PricingTypeList price = findPricingType(prices, pricingType);
		return price == null || isEmpty(price.label) ? null : price.label;
	}

	/**
	 * Button text of a pricing type ("Buy HD", ...), null when the entry gives none.
	 */
	public static String getCallToAction(ArrayList<CommonStructure.PricingTypeList> prices, String pricingType) {
		CommonStructure.PricingTypeList price = findPricingType(prices, pricingType);
		return price == null || isEmpty(price.name) ? null : price.name;
	}

	/**
	 * Discount of a price against its original price as "NN%" (rounded), null when there is no
	 * discount.
	 */
	public static String getDiscountRate(CommonStructure.PricingTypeList price) {
		if (price == null || price.originalPrice <= 0 || price.originalPrice <= price.price) {
			return null;
		}
		long rate = Math.round((price.originalPrice - price.price) * 100 / price.originalPrice);
		return rate + "%";
	}

	/**
	 * Price text of a pricing type that has a discount (see getDiscountRate), null when it has none.
	 */
	public static String getDiscountPriceByType(ArrayList<CommonStructure.PricingTypeList> prices, String pricingType) {
		CommonStructure.PricingTypeList price = findPricingType(prices, pricingType);
		return getDiscountRate(price) == null ? null : price.priceText;
	}

	// ----------------------------------------------------------------------------------------
	// Video formats (attribute types "01" HD 720p, "02" SD, "04" HD 1080p)

	/**
	 * 1 HD and SD, 2 HD only, 3 SD only, -1 no formats.
	 */
	public static int getQualityFlag(Context context, ArrayList<CommonStructure.FormatList> formats) {
		boolean hd = false;
		boolean sd = false;
		if (formats != null) {
			for (CommonStructure.FormatList format : formats) {
				if (format == null) {
					continue;
				}
				if ("01".equals(format.formatType) || "04".equals(format.formatType)) {
					hd = true;
				} else if ("02".equals(format.formatType)) {
					sd = true;
				}
			}
		}
		if (hd && sd) {
			return 1;
		} else if (hd) {
			return 2;
		} else if (sd) {
			return 3;
		}
		return -1;
	}

	public static boolean isHdSupported(Context context, ArrayList<CommonStructure.FormatList> formats) {
		int flag = getQualityFlag(context, formats);
		return flag == 1 || flag == 2;
	}

	/**
	 * True when a 1080p format ("04") is offered.
	 */
	public static boolean hasFullHd(ArrayList<CommonStructure.FormatList> formats) {
		return findFormat(formats, "04") != null;
	}

	/**
	 * True when a format is encoded with HEVC (H.265).
	 */
	public static boolean hasHevcFormat(ArrayList<CommonStructure.FormatList> formats) {
		if (formats != null) {
			for (CommonStructure.FormatList format : formats) {
				if (format != null && format.format != null
						&& (format.format.equalsIgnoreCase("HEVC") || format.format.equalsIgnoreCase("H265"))) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The same flag as getQualityFlag for resolution names ("SD", "HD", "FHD", "720p", ...).
	 */
	public static int getResolutionType(ArrayList<String> resolutions) {
		boolean hd = false;
		boolean sd = false;
		if (resolutions != null) {
			for (String resolution : resolutions) {
				if (isSdName(resolution)) {
					sd = true;
				} else if (isHdName(resolution)) {
					hd = true;
				}
			}
		}
		return hd && sd ? 1 : hd ? 2 : sd ? 3 : -1;
	}

	/**
	 * getResolutionType of a product's video quality text (names separated by "," "/" or " ");
	 * 3 (or -1) means no HD.
	 */
	public static int getHdSupportType(Context context, String videoQuality) {
		ArrayList<String> names = new ArrayList<String>();
		if (videoQuality != null) {
			for (String name : videoQuality.split("[,/ ]+")) {
				names.add(name);
			}
		}
		int type = getResolutionType(names);
		return type == -1 ? 3 : type;
	}

	/**
	 * True when a product's video quality text names 1080p (or FHD).
	 */
	public static boolean supports1080p(String videoQuality) {
		if (videoQuality == null) {
			return false;
		}
		String quality = videoQuality.toUpperCase(Locale.US);
		return quality.contains("1080") || quality.contains("FHD");
	}

	private static boolean isSdName(String name) {
		return name != null && (name.equalsIgnoreCase("SD") || name.equalsIgnoreCase("480p"));
	}

	private static boolean isHdName(String name) {
		if (name == null) {
			return false;
		}
		String upper = name.toUpperCase(Locale.US);
		return upper.endsWith("HD") || upper.equals("720P") || upper.equals("1080P");
	}

	/**
	 * Attribute type for a quality choice: HD ("01") becomes "04" when 1080p is offered and is the
	 * preferred HD format; other choices stay.
	 */
	public static String getQualityCode(Context context, ArrayList<CommonStructure.FormatList> formats, String quality) {
		if ("01".equals(quality) && hasFullHd(formats) && "1080p".equals(getPreference(context, "preferred_hd_foramt"))) {
			return "04";
		}
		return quality;
	}

	/**
	 * File size of a format (by attribute type), 0 when not offered.
	 */
	public static long getFormatFileSize(ArrayList<CommonStructure.FormatList> formats, String quality) {
		CommonStructure.FormatList format = findFormat(formats, quality);
		return format == null ? 0 : format.fileSize;
	}

	/**
	 * True when the quality can be downloaded (HD "01" also by its 1080p file).
	 */
	public static boolean isDownloadable(ArrayList<CommonStructure.FormatList> formats, String quality) {
		return findFormat(formats, quality) != null || ("01".equals(quality) && findFormat(formats, "04") != null);
	}

	/**
	 * What a quality offers: 1 download only, 2 play (stream) only, 4 both, 0 nothing.
	 */
	public static int getPlayState(Context context, String quality, ArrayList<CommonStructure.FormatList> formats) {
		CommonStructure.FormatList format = findFormat(formats, quality);
		if (format == null) {
			return 0;
		}
		boolean download = !isDownloadUnavailable(context);
		boolean play = !isEmpty(format.url);
		return download && play ? 4 : download ? 1 : play ? 2 : 0;
	}

	/**
	 * True when nothing can be downloaded (no storage mounted).
	 */
	public static boolean isDownloadUnavailable(Context context) {
		return !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Download state of a product's quality: 0 none, 1 downloaded, 2 downloading or queued,
	 * 3 paused or suspended.
	 */
	public static int getDownloadState(Context context, CommonStructure.ProductInfo productInfo, String quality) {
		if (productInfo == null || productInfo.product == null) {
			return 0;
		}
		switch (AccountStore.getInstance(context).getDownloadStatus(productInfo.product.productId, quality)) {
		case 3:
			return 1;
		case 0:
		case 2:
			return 2;
		case 1:
		case 4:
			return 3;
		default:
			return 0;
		}
	}

	private static CommonStructure.FormatList findFormat(ArrayList<CommonStructure.FormatList> formats, String quality) {
		if (formats == null || quality == null) {
			return null;
		}
		for (CommonStructure.FormatList format : formats) {
			if (format != null && quality.equals(format.formatType)) {
				return format;
			}
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------
	// DRM licences of downloads (library rows: drm_key, due_date, _data)

	public static String getDrmKey(Context context, int productId, String title) {
		return AccountStore.getInstance(context).getDrmKey(productId);
	}

	/**
	 * Path of the product's downloaded file under this DRM key, null when none.
	 */
	public static String getDownloadedFilePath(Context context, int productId, String title, String drmKey) {
		String selection = drmKey == null ? "product_id=? AND _data IS NOT NULL" : "product_id=? AND drm_key=? AND _data IS NOT NULL";
		String[] args = drmKey == null ? new String[] { String.valueOf(productId) } : new String[] { String.valueOf(productId), drmKey };
		return readLibraryValue(context, "_data", selection, args);
	}

	/**
	 * Size of the product's downloaded file, 0 when none.
	 */
	public static long getDownloadedFileSize(Context context, int productId, String title, String drmKey) {
		String path = getDownloadedFilePath(context, productId, title, drmKey);
		return path == null ? 0 : new File(path).length();
	}

	/**
	 * True when the licence of this key is past its due date.
	 */
	public static boolean isLicenseExpired(Context context, String drmKey) {
		Date due = parseServerDate(getDueDate(context, drmKey));
		return due != null && due.getTime() < getServerNow(context);
	}

	/**
	 * Due date of the licence of this key in the user's date format, "" when unknown.
	 */
	public static String getExpiryDate(Context context, String drmKey) {
		String due = getDueDate(context, drmKey);
		return due == null ? "" : formatDate(context, due);
	}

	/**
	 * Time left of a started rental; the whole rental period while it has no due date.
	 */
	public static String getRemainingRentalTime(Context context, String drmKey, String rentalPeriod) {
		Date due = parseServerDate(getDueDate(context, drmKey));
		if (due == null) {
			return getRentalPeriod(context, rentalPeriod);
		}
		long hours = Math.max(0, (due.getTime() - getServerNow(context)) / (60L * 60 * 1000));
		return formatHours(context, hours);
	}

	/**
	 * A rental period given in hours as "N days" (whole days) or "N hours".
	 */
	public static String getRentalPeriod(Context context, String rentalPeriod) {
		try {
			return formatHours(context, Long.parseLong(rentalPeriod.trim()));
		} catch (RuntimeException e) {
			return rentalPeriod == null ? "" : rentalPeriod;
		}
	}

	private static String formatHours(Context context, long hours) {
		if (hours >= 24 && hours % 24 == 0) {
			return context.getString(R.string.rental_days, hours / 24);
		}
		return context.getString(R.string.rental_hours, hours);
	}

	private static String getDueDate(Context context, String drmKey) {
		if (drmKey == null) {
			return null;
		}
		return readLibraryValue(context, "due_date", "drm_key=?", new String[] { drmKey });
	}

	private static String readLibraryValue(Context context, String column, String selection, String[] args) {
		Cursor cursor = AccountStore.getInstance(context).query(context, new String[] { column }, selection, args, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
