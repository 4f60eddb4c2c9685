/*
 * Carries the values a command may need: context, list type, cursor, view, adapter, menu, ids,
 * counts, a flag and several strings. Every setter stores its value and returns the same object,
 * so calls can be chained, and the matching getter reads the value back. A field never set keeps
 * the Java default: null for objects, 0 for numbers and false for the flag.
 */
package com.samsung.everglades.video.myvideo.cmd;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.Menu;
import android.view.View;
import android.widget.BaseAdapter;

import com.samsung.everglades.video.myvideo.common.ListType;

public class Args {
	// setActivity and setContext fill this one slot.
	private Context mContext;
	private ListType mListType;
	private Cursor mCursor;
	private View mView;
	private BaseAdapter mAdapter;
	private Menu mMenu;
	private int mMenuItemId;
	private long mId;
	private int mBucketId;
	private int mCount;
	private int mSLinkDeviceId;
	private int mRequestCode;
	private boolean mIsChecked;
	private String mPath;
	private String mSearchKey;
	private String mProviderName;
	private String mNIC;
	private String mDeviceID;

	/**
	 * Starts with every field at its default; callers fill it by chaining, e.g. new
	 * Args().setContext(c).setListType(t).setId(5).
	 */
	public Args() {
	}

	public Args setActivity(Activity activity) {
		mContext = activity;
		return this;
	}

	public Args setContext(Context context) {
		mContext = context;
		return this;
	}

	/**
	 * Returns the stored context only when it is an Activity. A plain Context from setContext
	 * gives null here, while getContext returns it either way.
	 */
	public Activity getActivity() {
		return mContext instanceof Activity ? (Activity) mContext : null;
	}

	public Context getContext() {
		return mContext;
	}

	public Args setListType(ListType listType) {
		mListType = listType;
		return this;
	}

	public ListType getListType() {
		return mListType;
	}

	public Args setCursor(Cursor cursor) {
		mCursor = cursor;
		return this;
	}

	public Cursor getCursor() {
		return mCursor;
	}

	public Args setView(View view) {
		mView = view;
		return this;
	}

	public View getView() {
		return mView;
	}

	public Args setAdapter(BaseAdapter adapter) {
		mAdapter = adapter;
		return this;
	}

	public BaseAdapter getAdapter() {
		return mAdapter;
	}

	public Args setMenu(Menu menu) {
		mMenu = menu;
		return this;
	}

	public Menu getMenu() {
		return mMenu;
	}

	public Args setMenuItemId(int menuItemId) {
		mMenuItemId = menuItemId;
		return this;
	}

	public int getMenuItemId() {
		return mMenuItemId;
	}

	public Args setId(long id) {
		mId = id;
		return this;
	}

	public long getId() {
		return mId;
	}

	public Args setBucketId(int bucketId) {
		mBucketId = bucketId;
		return this;
	}

	public int getBucketId() {
		return mBucketId;
	}

	public Args setCount(int count) {
		mCount = count;
		return this;
	}

	public int getCount() {
		return mCount;
	}

	public Args setSLinkDeviceId(int sLinkDeviceId) {
		mSLinkDeviceId = sLinkDeviceId;
		return this;
	}

	/**
	 * Returns 0 if setSLinkDeviceId was never called, not the -1 that SearchList passes when its
	 * extra is absent.
	 */
	public int getSLinkDeviceId() {
		return mSLinkDeviceId;
	}

	public Args setRequestCode(int requestCode) {
		mRequestCode = requestCode;
		return this;
	}

	public int getRequestCode() {
		return mRequestCode;
	}

	public Args setIsChecked(boolean isChecked) {
		mIsChecked = isChecked;
		return this;
	}

	/**
	 * Returns false unless setIsChecked(true) was called.
	 */
	public boolean getIsChecked() {
		return mIsChecked;
	}

	public Args setPath(String path) {
		mPath = path;
		return this;
	}

	public String getPath() {
		return mPath;
	}

	public Args setSearchKey(String searchKey) {
		mSearchKey = searchKey;
		return this;
	}

	public String getSearchKey() {
		return mSearchKey;
	}

	public Args setProviderName(String providerName) {
		mProviderName = providerName;
		return this;
	}

	public String getProviderName() {
		return mProviderName;
	}

	public Args setNIC(String nic) {
		mNIC = nic;
		return this;
	}

	public String getNIC() {
		return mNIC;
	}

	public Args setDeviceID(String deviceID) {
		mDeviceID = deviceID;
		return this;
	}

	public String getDeviceID() {
		return mDeviceID;
	}
}
