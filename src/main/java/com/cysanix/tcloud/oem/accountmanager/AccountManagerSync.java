package com.cysanix.tcloud.oem.accountmanager;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.cysanix.tcloud.agent.MainApplication;
import com.cysanix.tcloud.agent.network.protocol.ResponseBase;
import com.cysanix.tcloud.agent.util.MethodCaller;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The T cloud account of the device (type "com.cysanix.tcloud", made by the T cloud sign-in): its
 * name and password log in to the server named by its "server_url" data; the login keeps the
 * member number ("member_number") in the account and the session in MethodCaller.
 */
public class AccountManagerSync {
	public static final String ACCOUNT_TYPE = "com.cysanix.tcloud";

	private static Account getAccount(Context context) {
		Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
		return accounts.length > 0 ? accounts[0] : null;
	}

	public static boolean existsAccount(Context context) {
		return getAccount(context) != null;
	}

	public static String getServerUrl(Context context) {
		Account account = getAccount(context);
		return account == null ? null : AccountManager.get(context).getUserData(account, "server_url");
	}

	public static String getMemberNumber(Context context) {
		Account account = getAccount(context);
		return account == null ? null : AccountManager.get(context).getUserData(account, "member_number");
	}

	public static ResponseBase requestLogin() {
		Context context = MainApplication.getContext();
		Account account = getAccount(context);
		if (account == null) {
			return new ResponseBase(401, null);
		}
		AccountManager manager = AccountManager.get(context);
		MethodCaller.setSession(null);
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("id", account.name);
		params.put("password", manager.getPassword(account));
		ResponseBase response = MethodCaller.call("login", params);
		if (response.isSuccess()) {
			MethodCaller.setSession(response.getReply().optString("session"));
			manager.setUserData(account, "member_number", response.getReply().optString("member_number"));
		}
		return response;
	}
}
