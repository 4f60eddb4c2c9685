/*
 * The store settings (Settings): the preferences the other screens read, through
 * CommonUtils.get/setPreference: download_network and trailer_download_network ("01" any network,
 * "02" Wi-Fi or 4G, "03" Wi-Fi only), download_storage ("0" phone, "1" SD card; offered only with
 * an SD card), preferred_hd_foramt ("720p" / "1080p"), trailer_popup_yn and tv_show_yn ("Y" / "N").
 * A changed value makes the screen's result 1, so that the details page that opened it refreshes.
 */
package com.samsung.everglades.video.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.samsung.everglades.video.R;
import com.samsung.everglades.video.common.CommonUtils;

import java.util.Arrays;

public class SettingsFragment extends ContentFragment {
	public static final String TAG = "SettingsFragment";

	public static SettingsFragment newInstance(Bundle data) {
		SettingsFragment fragment = new SettingsFragment();
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public String getFragmentTag() {
		return TAG;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_store_settings, container, false);
		setUpUserActionBar(view, getString(R.string.settings));

		bindChoice((Spinner) view.findViewById(R.id.sp_download_network), "download_network", R.array.settings_network_codes, "03");
		bindChoice((Spinner) view.findViewById(R.id.sp_trailer_network), "trailer_download_network", R.array.settings_network_codes, "03");
		bindChoice((Spinner) view.findViewById(R.id.sp_download_storage), "download_storage", R.array.settings_storage_codes, "0");
		view.findViewById(R.id.ll_download_storage).setVisibility(CommonUtils.getStorageCount() >= 2 ? View.VISIBLE : View.GONE);
		bindChoice((Spinner) view.findViewById(R.id.sp_hd_format), "preferred_hd_foramt", R.array.settings_hd_codes, "720p");
		bindSwitch((CheckBox) view.findViewById(R.id.cb_trailer_popup), "trailer_popup_yn");
		bindSwitch((CheckBox) view.findViewById(R.id.cb_tv_store), "tv_show_yn");
		return view;
	}

	/**
	 * A choice among codes, stored under key; shows the stored code (unset: unsetCode).
	 */
	private void bindChoice(Spinner spinner, final String key, int codesId, String unsetCode) {
		final Context context = getActivity();
		final String[] codes = getResources().getStringArray(codesId);
		String value = CommonUtils.getPreference(context, key);
		final int[] shown = { Math.max(0, Arrays.asList(codes).indexOf(value == null ? unsetCode : value)) };
		spinner.setSelection(shown[0]);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				if (position != shown[0]) {
					shown[0] = position;
					store(key, codes[position]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * "Y" / "N" stored under key; unset counts as "Y".
	 */
	private void bindSwitch(CheckBox box, final String key) {
		String value = CommonUtils.getPreference(getActivity(), key);
		box.setChecked(value == null || "Y".equals(value));
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				store(key, checked ? "Y" : "N");
			}
		});
	}

	private void store(String key, String value) {
		CommonUtils.setPreference(getActivity(), key, value);
		getActivity().setResult(1);
	}
}
