/*
 * Sends the agent's requests to the server URL stored in the T cloud account. Each call POSTs the
 * parameters as a UTF-8 form to {server}/{method}, adds the shared session when there is one, and
 * turns the reply's result_code into a ResponseBase. AccountManagerSync.requestLogin clears the
 * session, calls "login", and stores the session from a successful reply. A 403 reply drops the
 * session, so TcloudAgent logs in again before its next call. get fetches raw bytes from a URL
 * without the form or the session.
 */
package com.cysanix.tcloud.agent.util;

import android.content.Context;

import com.cysanix.tcloud.agent.MainApplication;
import com.cysanix.tcloud.agent.assist.Trace;
import com.cysanix.tcloud.agent.network.protocol.ResponseBase;
import com.cysanix.tcloud.oem.accountmanager.AccountManagerSync;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Makes the agent's calls to the T cloud server of the account (AccountManagerSync.getServerUrl):
 * POST {server url}/{method} with the parameters as a form, the JSON reply as a ResponseBase. It
 * keeps the session that the login gave and sends it with every call; init() starts without one.
 */
public class MethodCaller {
	/**
	 * This session is shared by all callers in the process; it is null until a login succeeds and
	 * again after init or a 403 reply.
	 */
	private static String session;

	public static void init() {
		session = null;
	}

	public static boolean hasSession() {
		return session != null;
	}

	public static void setSession(String newSession) {
		session = newSession;
	}

	public static ResponseBase call(String method, Map<String, String> params) {
		Context context = MainApplication.getContext();
		String server = AccountManagerSync.getServerUrl(context);
		if (server == null) {
			return new ResponseBase(-1, null);
		}
		try {
			StringBuilder form = new StringBuilder();
			if (session != null) {
				// The session goes into the caller's own map, so that map still holds "session"
				// after the call.
				params.put("session", session);
			}
			for (Map.Entry<String, String> e : params.entrySet()) {
				// Parameters with null values are left out of the form. For example, {mc_key: "a
				// b", member_number: null} with session "s" becomes "mc_key=a+b&session=s".
				if (e.getValue() == null) continue;
				if (form.length() > 0) form.append('&');
				form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			HttpURLConnection connection = (HttpURLConnection) new URL(server + "/" + method).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes("UTF-8"));
			}
			JSONObject reply = new JSONObject(new String(read(connection.getInputStream()), "UTF-8"));
			// A 403 clears the session, so hasSession turns false and the next TcloudAgent call
			// logs in again.
			if (reply.optInt("result_code", -1) == 403) {
				session = null;
			}
			// A reply without result_code gets -1, which isSuccess counts as a failure.
			return new ResponseBase(reply.optInt("result_code", -1), reply);
		} catch (Exception e) {
			Trace.Debug("MethodCaller " + method + " failed: " + e);
			// Any failure while encoding, connecting or parsing the JSON gives -1 with no reply,
			// the same code as when no account or server URL exists.
			return new ResponseBase(-1, null);
		}
	}

	/** The bytes at a URL of the server, or null. */
	public static byte[] get(String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Any HTTP status other than 200 gives null, as does any exception below.
			if (connection.getResponseCode() != 200) {
				connection.disconnect();
				return null;
			}
			return read(connection.getInputStream());
		} catch (Exception e) {
			Trace.Debug("MethodCaller get " + url + " failed: " + e);
			return null;
		}
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		try {
			// The stream is read to its end in 8 KB chunks and is closed even when a read fails.
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
