package com.cysanix.tcloud.agent.network.protocol.data;

/** The media kinds of the T cloud server's meta data. */
public enum MediaMetaType {
	PHOTO, VIDEO, MUSIC
}
