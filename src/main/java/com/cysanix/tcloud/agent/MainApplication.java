package com.cysanix.tcloud.agent;

import android.content.Context;

/** Holds the agent's application context for the classes that have none at hand. */
public class MainApplication {
	private static final MainApplication instance = new MainApplication();
	private Context context;

	public static MainApplication getInstance() {
		return instance;
	}

	public void SetContext(Context context) {
		this.context = context;
	}

	public static Context getContext() {
		return instance.context;
	}
}
