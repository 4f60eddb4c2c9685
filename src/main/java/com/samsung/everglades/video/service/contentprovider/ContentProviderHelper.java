/*
 * The store configuration and session of the store client. The addresses and codes come from the
 * store info the hub app hands over (setStoreInfo, from BaseActivity2.parseStoreResult); the store
 * data counts as loaded once request 201 succeeded. The session is the store user token and the
 * signed-in account (both rows of AccountStore's tb_mediahub_data, so they outlive the process),
 * the reply of the last successful sign-in (401) and whether the owned titles were fetched (513)
 * in this session.
 */
package com.samsung.everglades.video.service.contentprovider;

import android.content.Context;

import com.samsung.everglades.video.common.CommonUtils;
import com.samsung.everglades.video.common.db.AccountStore;
import com.sec.everglades.datastructure.HubStoreDataInfo;

public class ContentProviderHelper {

	private static ContentProviderHelper instance;

	private final Context context;
	private HubStoreDataInfo storeInfo;
	private boolean dataLoaded = false;
	private boolean dbUpdated = false;
	private Object signInInfo;
	private String authCode;
	private String deviceStatus;
	private String oldUserId;

	private ContentProviderHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized ContentProviderHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ContentProviderHelper(context);
		}
		return instance;
	}

	/**
	 * The helper if one exists, else null.
	 */
	public static synchronized ContentProviderHelper getInstance() {
		return instance;
	}

	/**
	 * Drops the helper; the next getInstance starts without store info.
	 */
	public static synchronized void shutdown() {
		instance = null;
	}

	/**
	 * Forgets the store info and this session's state (the stored token and account stay).
	 */
	public synchronized void cleanup() {
		storeInfo = null;
		dataLoaded = false;
		dbUpdated = false;
		signInInfo = null;
		authCode = null;
		deviceStatus = null;
		oldUserId = null;
	}

	public synchronized void setStoreInfo(HubStoreDataInfo info) {
		storeInfo = info;
		dataLoaded = false;
	}

	/**
	 * The store info; with loadedOnly, null until the store data is loaded.
	 */
	public synchronized HubStoreDataInfo getConfig(boolean loadedOnly) {
		if (loadedOnly && !dataLoaded) {
			return null;
		}
		return storeInfo;
	}

	public synchronized boolean isDataLoaded() {
		return dataLoaded;
	}

	synchronized void setDataLoaded(boolean loaded) {
		dataLoaded = loaded;
	}

	public synchronized String getServerUrl() {
		return storeInfo == null ? null : storeInfo.getServerUrl();
	}

	public synchronized String getShopId() {
		return storeInfo == null ? null : storeInfo.getShopId();
	}

	public synchronized String getChannelId() {
		return storeInfo == null ? null : storeInfo.getChannelId();
	}

	public synchronized String getCountryCode() {
		return storeInfo == null ? null : storeInfo.getCountryCode();
	}

	public synchronized String getLanguageCode() {
		return storeInfo == null ? null : storeInfo.getLanguageCode();
	}

	/** The store user's token, kept under "user_id", the sign-in state the hub's sign-out clears. */
	public String getUserToken() {
		return AccountStore.getInstance(context).getValue("user_id");
	}

	public void setUserToken(String token) {
		CommonUtils.storeValue(context, "user_id", token);
	}

	/**
	 * The account the store was last signed in with.
	 */
	public String getPrevSignInAccount() {
		return AccountStore.getInstance(context).getValue("samsung_account");
	}

	public void setSignInAccount(String account) {
		CommonUtils.storeValue(context, "samsung_account", account);
	}

	/**
	 * The reply of this session's successful sign-in (CommonStructure.PageInfo), null when not
	 * signed in.
	 */
	public synchronized Object getSignInInfo() {
		return signInInfo;
	}

	synchronized void setSignInInfo(Object info) {
		signInInfo = info;
	}

	/**
	 * 1 when the store blocked the account. Neither the store info nor the sign-in reply carries
	 * a block flag, so this is 0.
	 */
	public int getBlockState() {
		return 0;
	}

	public synchronized boolean isDbUpdated() {
		return dbUpdated;
	}

	synchronized void setDbUpdated(boolean updated) {
		dbUpdated = updated;
	}

	public synchronized void setAuthCode(String code) {
		authCode = code;
	}

	public synchronized void setDeviceStatus(String status) {
		deviceStatus = status;
	}

	public synchronized void setOldUserId(String userId) {
		oldUserId = userId;
	}

	/**
	 * Signs the store user out: the session, the stored token, account and user id, and the
	 * account rows of the store (of this context's AccountStore when store is null).
	 */
	public void signOut(AccountStore store) {
		synchronized (this) {
			signInInfo = null;
			dbUpdated = false;
			authCode = null;
		}
		setUserToken(null);
		setSignInAccount(null);
		(store == null ? AccountStore.getInstance(context) : store).clearAccount();
	}
}
