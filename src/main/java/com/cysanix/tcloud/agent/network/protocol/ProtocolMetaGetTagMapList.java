package com.cysanix.tcloud.agent.network.protocol;

import com.cysanix.tcloud.agent.network.protocol.data.MediaMetaType;
import com.cysanix.tcloud.agent.util.MethodCaller;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The server's list of a member's stored media of one kind (meta/getTagMapList), one page at a
 * time: on success the response's info object is an InfoGetTagMapList (total count, the page's items).
 */
public class ProtocolMetaGetTagMapList {

	public enum ChannelType {
		TCLOUD
	}

	public static class ResponseMetaGetTagMapList {
		public static class InfoGetTagMapList {
			public int totalCount;
			/** The page's items: mc_key, name, modified. */
			public JSONArray items;

			public int getTotalCount() {
				return totalCount;
			}
		}
	}

	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private ResponseBase response;

	public void setParamMemberNumber(String memberNumber) {
		params.put("member_number", memberNumber);
	}

	public void setParamMediaType(MediaMetaType mediaType) {
		params.put("media_type", mediaType.name());
	}

	public void setParamChannelType(ChannelType channelType) {
		params.put("channel_type", channelType.name());
	}

	public void setParamDeviceType(String deviceType) {
		params.put("device_type", deviceType);
	}

	public void setParamRequestPage(int page) {
		params.put("request_page", String.valueOf(page));
	}

	public void setParamReqeustCount(int count) {
		params.put("request_count", String.valueOf(count));
	}

	public void request() {
		response = MethodCaller.call("meta/getTagMapList", params);
		if (response.isSuccess()) {
			JSONObject reply = response.getReply();
			ResponseMetaGetTagMapList.InfoGetTagMapList info = new ResponseMetaGetTagMapList.InfoGetTagMapList();
			info.totalCount = reply.optInt("total_count");
			info.items = reply.optJSONArray("items");
			response.setInfoObject(info);
		}
	}

	public ResponseBase getResponse() {
		return response;
	}
}
