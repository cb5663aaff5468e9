/*
 * Supplies an identifier for this device from the system ANDROID_ID setting, falling back to a
 * random GUID when the setting is empty.
 */
package com.common.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * 设备信息
 */
public class DeviceInfo {

	private Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	/** 设备唯一标识：ANDROID_ID，没有时为新的随机标识 */
	public String getOnlyId() {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// The fallback is generated on every call, so two calls may return different ids.
		return TextUtils.isEmpty(id) ? RandomGUID.newGUID() : id;
	}
}
