/*
 * Runs one store request for ContentProviderService and reports it to the service's handler.
 *
 * Wire form: POST {ContentProviderHelper.getServerUrl()}/{requestType} with a JSON object body
 * that holds the request's Bundle arguments (key -> value; a Parcelable argument such as
 * ProductsRequestInfo or SearchRequestInfo as a nested object of its Java field names) plus these
 * keys, which go with every request (an argument of the same name wins):
 *   user_token    the store user token of ContentProviderHelper (absent before sign-in)
 *   device_id     this device's id (Settings.Secure.ANDROID_ID)
 *   country_code  ContentProviderHelper.getCountryCode()
 *   language_code ContentProviderHelper.getLanguageCode()
 *   shop_id       ContentProviderHelper.getShopId()
 *   channel_id    ContentProviderHelper.getChannelId()
 * The store answers HTTP 200 with either the reply object, whose keys are the field names of the
 * CommonStructure class the callers cast that request type to (replyClass), or
 * {"error_code": int, "error_msg": text}.
 *
 * The parsed reply is kept in ResponseParser under the request id, and the handler gets what 0
 * with the data {req_message, response_msg true}. A failure also gets what 0, with response_msg
 * false, error_code and error_msg: the store's own code, 10 when the server could not be reached
 * or its answer not read, 9999 for a request type with no reply class. A canceled request reports
 * what 1, which only removes the task.
 *
 * Request 201 (store data) is not sent: the store's addresses and codes come from the hub app's
 * store info, and the request succeeds when ContentProviderHelper holds them.
 */
package com.samsung.everglades.video.service.contentprovider;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;

import com.samsung.everglades.video.common.CommonStructure;
import com.samsung.everglades.video.common.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RequestWorker extends Thread {

	private static final int ERROR_NETWORK = 10;
	private static final int ERROR_UNKNOWN_TYPE = 9999;

	private final Context context;
	private final RequestMessage message;
	private final Handler handler;
	private volatile boolean canceled = false;
	private volatile HttpURLConnection connection;

	public RequestWorker(Context context, RequestMessage message, Handler handler) {
		this.context = context;
		this.message = message;
		this.handler = handler;
	}

	/**
	 * The class the callers cast the reply of a request type to; null for a type the store
	 * client does not know.
	 */
	static Class<?> replyClass(int requestType) {
		switch (requestType) {
		case 3:
			return CommonStructure.VideoDetail.class;
		case 203:
			return CommonStructure.RecommendInfo.class;
		case 303:
			return CommonStructure.ListInfo.class;
		case 304:
		case 308:
		case 513:
			return CommonStructure.QueryInfo.class;
		case 305:
			return CommonStructure.ProductInfo.class;
		case 309:
			return CommonStructure.SeasonInfo.class;
		case 313:
		case 406:
		case 414:
			return CommonStructure.ErrorDetail.class;
		case 314:
			return CommonStructure.ChannelInfo.class;
		case 315:
		case 316:
			return CommonStructure.FilterInfo.class;
		case 317:
			return CommonStructure.CategoryItem.class;
		case 401:
			return CommonStructure.PageInfo.class;
		case 402:
			return CommonStructure.ListItem.class;
		case 403:
			return CommonStructure.HistoryInfo.class;
		case 409:
			return CommonStructure.Category.class;
		case 411:
			return CommonStructure.ProductGroup.class;
		case 412:
			return CommonStructure.SectionInfo.class;
		case 502:
			return CommonStructure.ProductPurchaseRequest.class;
		case 503:
			return CommonStructure.CouponInfo.class;
		default:
			return null;
		}
	}

	public void cancel() {
		canceled = true;
		HttpURLConnection current = connection;
		if (current != null) {
			current.disconnect();
		}
	}

	@Override
	public void run() {
		ContentProviderHelper helper = ContentProviderHelper.getInstance(context);
		if (message.requestType == 201) {
			if (helper.getServerUrl() != null) {
				helper.setDataLoaded(true);
				report(true, 0, null);
			} else {
				report(false, 9001, "no store info");
			}
			return;
		}
		Class<?> type = replyClass(message.requestType);
		if (type == null) {
			report(false, ERROR_UNKNOWN_TYPE, "unknown request type " + message.requestType);
			return;
		}
		String serverUrl = helper.getServerUrl();
		if (serverUrl == null) {
			report(false, ERROR_NETWORK, "no store server");
			return;
		}

		JSONObject reply;
		try {
			String answer = post(serverUrl + "/" + message.requestType, requestBody(helper).toString());
			if (canceled) {
				report(null);
				return;
			}
			reply = new JSONObject(answer);
		} catch (IOException e) {
			CommonUtils.logError("EGVideoReq", message.requestType + " failed: " + e.getMessage());
			report(false, ERROR_NETWORK, e.getMessage());
			return;
		} catch (JSONException e) {
			report(false, ERROR_NETWORK, "bad answer: " + e.getMessage());
			return;
		}

		if (reply.has("error_code")) {
			report(false, reply.optInt("error_code"), reply.optString("error_msg", null));
			return;
		}
		Object response;
		try {
			response = ResponseParser.toObject(reply, type);
		} catch (Exception e) {
			CommonUtils.logError("EGVideoReq", message.requestType + " reply not read: " + e);
			report(false, ERROR_NETWORK, "bad answer: " + e.getMessage());
			return;
		}
		if (!ResponseParser.store(message.requestId, response)) {
			report(null);
			return;
		}
		if (message.requestType == 401 && ((CommonStructure.PageInfo) response).resultCode == 0) {
			helper.setSignInInfo(response);
		} else if (message.requestType == 513 && ((CommonStructure.QueryInfo) response).resultCode == 0) {
			helper.setDbUpdated(true);
		}
		report(true, 0, null);
	}

	private JSONObject requestBody(ContentProviderHelper helper) throws IOException {
		JSONObject body = new JSONObject();
		try {
			body.put("user_token", helper.getUserToken());
			body.put("device_id", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
			body.put("country_code", helper.getCountryCode());
			body.put("language_code", helper.getLanguageCode());
			body.put("shop_id", helper.getShopId());
			body.put("channel_id", helper.getChannelId());
			Bundle arguments = message.extras;
			if (arguments != null) {
				for (String key : arguments.keySet()) {
					body.put(key, ResponseParser.toJson(arguments.get(key)));
				}
			}
		} catch (JSONException e) {
			throw new IOException("request not written: " + e.getMessage());
		} catch (IllegalAccessException e) {
			throw new IOException("request not written: " + e.getMessage());
		}
		return body;
	}

	private String post(String url, String body) throws IOException {
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		connection = http;
		try {
			http.setConnectTimeout(15000);
			http.setReadTimeout(30000);
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = http.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + http.getResponseCode());
			}
			InputStream in = http.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) > 0) {
				answer.write(buffer, 0, read);
			}
			in.close();
			return answer.toString("UTF-8");
		} finally {
			http.disconnect();
			connection = null;
		}
	}

	private void report(boolean ok, int errorCode, String errorMessage) {
		if (canceled) {
			report(null);
			return;
		}
		Bundle data = new Bundle();
		data.putBoolean("response_msg", ok);
		if (!ok) {
			data.putInt("error_code", errorCode);
			data.putString("error_msg", errorMessage);
		}
		report(data);
	}

	/**
	 * what 0 with the data for a result, what 1 (no broadcast) for a canceled request.
	 */
	private void report(Bundle data) {
		Message msg = handler.obtainMessage(data == null ? 1 : 0);
		if (data == null) {
			data = new Bundle();
		}
		data.putParcelable("req_message", message);
		msg.setData(data);
		handler.sendMessage(msg);
	}
}
