/*
 * Singleton, created through a holder class on first getInstance, for SDK display and permission
 * settings. The full-screen flag exists twice: an in-memory value set through
 * CorePlatform.setFullScreen, and a ConfigManager value that defaults to true. Neither copy
 * updates the other. The phone-state flag is read lazily and cached, and update clears that cache
 * after saving new config.
 */
package com.evdavan.sdk;

import android.content.Context;

import com.evdavan.sdk.manager.ConfigManager;

import java.util.Map;

public class SdkSettings {

  private boolean fullScreenCached;
	private int phoneStateFlag = -1;

  private SdkSettings() {
  }

  public static SdkSettings getInstance() {
		return InstanceHolder.instance;
  }

  public void setFullScreenCached(boolean isFullScreen) {
    fullScreenCached = isFullScreen;
  }

  public boolean isFullScreenCached() {
    return fullScreenCached;
  }

	public void saveFullScreen(Context context, boolean isFullScreen) {
    ConfigManager.getInstance().putBoolean(context, "isFullScreen", isFullScreen);
  }

  public boolean loadFullScreen(Context context) {
		return ConfigManager.getInstance().getBoolean(context, "isFullScreen", true);
  }

	public boolean isPhoneStateRequested(Context context) {
		// -1 means not read yet. Once read, the stored value (0 when missing) is reused, and only
		// a stored 1 counts as requested.
		if (phoneStateFlag == -1) {
			phoneStateFlag = ConfigManager.getInstance().getInt(context, "evdavan_preference_request_phone_state", 0);
		}
		return phoneStateFlag != 1 ? false : true;
	}

	public void savePhoneStateFlag(Context context, int flag) {
		phoneStateFlag = flag;
		ConfigManager.getInstance().putInt(context, "evdavan_preference_request_phone_state", flag);
	}

	/**
	 * Keeps the SDK settings of the app configuration beside the values read above (keys such as
	 * isFullScreen and evdavan_preference_request_phone_state), so they take the server's values.
	 */
	public void update(Context context, Map<String, String> settings) {
		ConfigManager.getInstance().saveConfig(context, settings);
		// Resets the cache so the next isPhoneStateRequested re-reads the flag from the newly
		// saved config.
		phoneStateFlag = -1;
	}

	private static class InstanceHolder {

		private static final SdkSettings instance = new SdkSettings();
	}
}
