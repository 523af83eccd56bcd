package com.velverel.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runtime permission requests with a callback per request code, and the device's ids.
 */
public class StaticUtil {
	public interface ZbPermissionCallback {
		void permissionSuccess(int requestCode);

		void permissionFail(int requestCode);
	}

	private static final Map<Integer, ZbPermissionCallback> sCallbacks = new HashMap<Integer, ZbPermissionCallback>();

	/**
	 * Asks only for the permissions not yet granted; when all are granted the callback succeeds at
	 * once. Otherwise it is kept until onRequestPermissionsResult answers the same code.
	 */
	public static void requestPermission(Activity activity, String[] permissions, int requestCode, ZbPermissionCallback callback) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			callback.permissionSuccess(requestCode);
			return;
		}
		sCallbacks.put(requestCode, callback);
		ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
	}

	public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
		ZbPermissionCallback callback = sCallbacks.remove(requestCode);
		if (callback == null) {
			return;
		}
		boolean granted = grantResults.length > 0;
		for (int result : grantResults) {
			granted &= result == PackageManager.PERMISSION_GRANTED;
		}
		if (granted) {
			callback.permissionSuccess(requestCode);
		} else {
			callback.permissionFail(requestCode);
		}
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * A random id made once and kept in preferences, so it stays the same across runs.
	 */
	public static String getUUID(Context context) {
		SharedPreferences pref = context.getSharedPreferences("device_uuid.xml", Context.MODE_PRIVATE);
		String uuid = pref.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			pref.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}
}
