/*
 * Lets its implementer store and return a RequestPermissionRationalePopup through a setter and
 * getter.
 */
package com.samsung.everglades.video.myvideo.cmd;

import com.samsung.everglades.video.myvideo.dialogs.RequestPermissionRationalePopup;

public interface IRationalePopup {
	void setRationalePopup(RequestPermissionRationalePopup popup);

	RequestPermissionRationalePopup getRationalePopup();
}
