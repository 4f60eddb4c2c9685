package com.cysanix.tcloud.service.lib;

/** A T cloud request that could not be answered (e.g. no thumbnail for an item). */
public class TcloudException extends Exception {
	public TcloudException(String message) {
		super(message);
	}
}
