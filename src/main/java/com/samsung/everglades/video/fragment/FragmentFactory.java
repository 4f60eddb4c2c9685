/*
 * Makes the fragment a screen shows from its arguments. The Settings screen asks with its
 * arguments (null when started on its own) and gets the settings fragment.
 */
package com.samsung.everglades.video.fragment;

import android.os.Bundle;

public class FragmentFactory {

	public static ContentFragment createFragment(Bundle data) {
		return SettingsFragment.newInstance(data);
	}
}
