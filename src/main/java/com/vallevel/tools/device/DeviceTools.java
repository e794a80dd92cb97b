/*
 * Builds identifier strings for the running Android device and classifies it as a tablet or by
 * brand. getClientKey and getDeviceKey share buildDeviceKey, which joins Build fields passed
 * through normalizeKeyPart. getDeviceId picks among a fixed value, a time-based hash, the secure
 * Android id and the telephony id, using package, emulator and tablet checks. All methods are
 * static and keep no state between calls.
 */
package com.vallevel.tools.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.vallevel.api.sync.launcher.impl.SDKVersionTools;
import com.vallevel.app.CoreConfig;
import com.vallevel.tools.VersionTools;

import java.util.Locale;

/**
 * Class to extract device key based on Android Build class
 */
public class DeviceTools {
	/**
	 * Gates only the client key log in getClientKey; the other methods log under CoreConfig.DEBUG
	 * instead.
	 */
	private static boolean debugEnabled = false;

	private static int cachedState = -1;

	/**
	 * Fields are joined by " - " in a fixed order: label, device type, OS release and screen size,
	 * app version name, device key, a fixed "en", and SDK version. For example, release 4.4.2 on a
	 * 1080x1920 screen gives the segment ANDROID_V442_1080x1920.
	 */
	public static String getClientKey(Context context) {
		StringBuilder clientKeyBuilder = new StringBuilder();
		clientKeyBuilder.append("Examplesoft").append(" - ").append(CoreConfig.DEVICE_TYPE.toString()).append(" - ");

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = 0;
		int height = 0;
		// Display.getSize exists from API 13 on; older releases fall back to the older getters.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
			height = size.y;
		} else {
			width = display.getWidth(); // deprecated
			height = display.getHeight(); // deprecated
		}
		clientKeyBuilder.append("ANDROID_V" + android.os.Build.VERSION.RELEASE.replace(".", "") + "_" + width + "x"
				+ height).append(" - ").append(VersionTools.getVersionName(context)).append(" - ").append(DeviceTools.buildDeviceKey())
				.append(" - ").append("en").append(" - ").append(SDKVersionTools.getVersion());
		
		if(debugEnabled){
			Log.d(CoreConfig.LOG_TAG, "DeviceTools - getClientKey - ClientKey = " + clientKeyBuilder.toString());
		}

		return clientKeyBuilder.toString();
	}

	public static String getDeviceKey() {
		String devicekey = buildDeviceKey();
		if (CoreConfig.DEBUG)
			Log.d(CoreConfig.LOG_TAG, "DeviceTools - getDeviceKey - devicekey = " + devicekey);

		return devicekey;
	}

	/**
	 * The pattern is brand.product_model.type. For example, BRAND "Ab Cd", PRODUCT "p1" and MODEL
	 * "M-2" give ab_cd.p1_m_2 followed by the device type. A null Build part is appended as the
	 * text null.
	 */
	private static String buildDeviceKey() {
		StringBuilder devicekeyBuilder = new StringBuilder();
		devicekeyBuilder.append(normalizeKeyPart(Build.BRAND)).append(".");
		devicekeyBuilder.append(normalizeKeyPart(Build.PRODUCT)).append("_");
		devicekeyBuilder.append(normalizeKeyPart(Build.MODEL)).append(".");
		devicekeyBuilder.append(CoreConfig.DEVICE_TYPE.toString());

		String devicekey = devicekeyBuilder.toString();

		return devicekey;
	}

	/**
	 * Returns null for a null context, and "carddav" for that package name in any letter case.
	 */
	public static String getDeviceId(Context context) {
		if (context == null)
			return null;

		String deviceId = null;
		if (context.getPackageName().compareToIgnoreCase("com.vallevel.dav") == 0) {
			deviceId = "carddav";
		} else {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				boolean isEmulator;
				// Emulator models get a hash of the device key and the current millis, so the id
				// changes on every call. Tablets get DEVID: plus the secure Android id.
				isEmulator = (Build.MODEL != null
						&& (Build.MODEL.equalsIgnoreCase("google_sdk") || (Build.MODEL.equalsIgnoreCase("sdk"))));

				if (isEmulator || isTablet(context)) {
					if (isEmulator)
						deviceId = Integer.toString((getDeviceKey() + "/" + Long.toString(System.currentTimeMillis())).hashCode());
					else
						deviceId = "DEVID:" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				}
				else {
					// Phones return the telephony id directly, which skips the debug log below. An
					// empty id or any exception leaves the result null.
					try {
						String lId = telephonyManager.getDeviceId();
						if (!TextUtils.isEmpty(lId)) {
							return "IMEI.V:" + lId;
						}

					} catch (Exception ex) {
						Log.e(CoreConfig.LOG_TAG, "DeviceTools - getDeviceId: exception ", ex);
					}
				}
			}
			else
				deviceId = "DEVID:" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

			if (CoreConfig.DEBUG)
				Log.d(CoreConfig.LOG_TAG, "getDeviceId ret " + deviceId);
		}
		return deviceId;
	}

	/**
	 * @return true if the device is a tablet
	 */
	public static boolean isTablet(Context context) {
		// Below API 13 a device is never a tablet. Otherwise the smallest width must reach 600dp,
		// so 800dp counts as a tablet and 360dp does not.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2)
			return false;
		Configuration mConfiguration = context.getResources().getConfiguration();
		return (mConfiguration.smallestScreenWidthDp >= 600);
	}

	public static String normalizeKeyPart(String s) {
		// Null stays null; for example "Tab 3.1-X" becomes "tab_3_1_x".
		return (s == null) ? null : s.replace('.', '_').replace(' ', '_').replace('-', '_').toLowerCase();
	}

	public static String getDeviceBrand(Context context){
		String deviceBrand;
		if (VersionTools.getSdkVersion()>= 5)
			deviceBrand = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
		else
			deviceBrand = Build.BRAND.toLowerCase(Locale.getDefault());
		String deviceModel = getModel();

		// The checks run in priority order. An installed HTC launcher wins, then samsung in the
		// brand, then nexus one in the model, then the sony, semc and motorola substrings. Any
		// other brand is returned lowercased as it is.
		if (DeviceTools.hasHtcLauncher(context)) {
			deviceBrand = "htcsense";
		} else if (deviceBrand.equalsIgnoreCase("samsung") || deviceBrand.contains("samsung")) {
			deviceBrand = "samsung";
		} else if (deviceModel.equalsIgnoreCase("nexus one") || deviceModel.contains("nexus one")) {
			deviceBrand = "nexus one";
		} else if(deviceBrand.contains("sony")){
			deviceBrand = "sony";
		}else if(deviceBrand.contains("semc")){
			deviceBrand = "semc";
		}else if(deviceBrand.contains("motorola")){
			deviceBrand = "motorola";
		}

		return deviceBrand;
	}
	
	public static String getModel() {
		return Build.MODEL.toLowerCase(Locale.getDefault());
	}

	private static boolean hasHtcLauncher(Context context) {
		PackageManager manager = context.getPackageManager();
		boolean result = false;
		try {
			// Throws NameNotFoundException when the package is absent, which leaves the result
			// false.
			manager.getPackageInfo("com.htc.launcher", 0);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return result;
	}
}
