/*
 * Holds the running MainActivity, its application context and its resources in static fields, and
 * offers helpers that read through them. The helpers cover storage folders named after the app
 * name, asset streams, centered toasts, resource text and bitmap sizes, screen metrics, window
 * flags, opening URLs and searching installed packages. init must run before any helper that reads
 * mainActivity, context or resources, because those stay null until then. MainActivity calls init
 * first in onCreate, then setFullScreen before setContentView.
 */
package com.seltetix.app.fhreader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class Application {
	/**
	 * Set only by init and shared by every static helper; null before init.
	 */
	public static MainActivity mainActivity = null;
	public static Context context = null;
	public static Resources resources = null;
	public static int version = 0;

	/**
	 * Keeps the activity for window and package calls and the application context for toasts and
	 * starting activities.
	 */
	public static void init(MainActivity app) {
		mainActivity = app;
		context = mainActivity.getApplicationContext();
		resources = mainActivity.getResources();
	}

	/**
	 * getSystemService returns Object, so the cast is needed.
	 */
	public static InputMethodManager getSystemInputService() {
		return (InputMethodManager) mainActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	// 设置应用名称
	private static String __applicationName = "Flip HTML5";

	/**
	 * Later AppRoot and AppDataRoot calls use the new name; folders already made under the old
	 * name are not moved.
	 */
	public static void setName(String name) {
		__applicationName = name;
	}

	// 取应用名称
	public static String getName() {
		return __applicationName;
	}

	// 取应用根目录
	public static File AppRoot() {
		// Folder named after getName() under external storage; the mkdirs result is ignored, so
		// the returned File may not exist if creation failed.
		File root = new File(Environment.getExternalStorageDirectory(), Application.getName());
		if (!root.exists()) {
			root.mkdirs();
		}
		return root;
	}
	/**
	 * Builds the same path as AppRoot, so both return the same folder.
	 */
	public static File AppDataRoot() {
		File root = new File(Environment.getExternalStorageDirectory(), Application.getName());
		if (!root.exists()) {
			root.mkdirs();
		}
		return root;
	}
	/**
	 * WebView URL prefix for bundled assets; MainActivity loads index.html through the same
	 * prefix.
	 */
	public static String AssetsRoot() {
		return "file:///android_asset/";
	}

	public static String getPackageName() {
		return mainActivity.getPackageName();
	}

	public static InputStream LoadAssetFile(String fileName) {
		try {
			// Any failure, such as a missing file, gives null, so callers must check for null and
			// close the stream.
			return Application.context.getAssets().open(fileName);
		} catch (Exception e) {
			return null;
		}
	}

	public static void showHint(String text) {
		// Shown centered on screen for the long duration.
		Toast hint = Toast.makeText(context, text, Toast.LENGTH_LONG);
		hint.setGravity(Gravity.CENTER, 0, 0);
		hint.setDuration(Toast.LENGTH_LONG);
		hint.show();
	}

	public static void showHint(int resId) {
		Toast hint = Toast.makeText(context, resId, Toast.LENGTH_LONG);
		hint.setGravity(Gravity.CENTER, 0, 0);
		hint.setDuration(Toast.LENGTH_LONG);
		hint.show();
	}

	public static String getStringFromResource(int resId) {
		// getText may return styled text; toString keeps only the characters.
		return context.getResources().getText(resId).toString();
	}

	public static Bitmap getBitmapFromResource(int resId) {
		return BitmapFactory.decodeResource(Application.resources, resId);
	}

	public static int getBitmapWidthFromResource(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds the decode reads only the image header and fills outWidth and
		// outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		return options.outWidth;
	}

	public static int getBitmapHeightFromResource(int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(resources, resId, options);
		return options.outHeight;
	}

	/**
	 * Builds local time with no zero padding; month 3, day 5 at 09:07:03.045 gives "<year>-3-5
	 * 9:7:3.45".
	 */
	public static String DateTime() {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		String year = String.valueOf(cal.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so January becomes 1.
		String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
		String day = String.valueOf(cal.get(Calendar.DATE));
		String dayOfWeek = String.valueOf(cal.get(Calendar.DAY_OF_WEEK) - 1);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int milliSeconds = cal.get(Calendar.MILLISECOND);
		return year
				+ "-"
				+ month
				+ "-"
				+ day
				+ " "
				+ hour
				+ ":"
				+ minute
				+ ":"
				+ second
				+ "." + milliSeconds;
	}

	/**
	 * Reads pixel size from the activity's default display, so it needs init first.
	 */
	public static int getScreenWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		Application.mainActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight() {
		DisplayMetrics dm = new DisplayMetrics();
		Application.mainActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return dm.heightPixels;
	}
	
	public static int getScreenHDPI()
	{
		DisplayMetrics dm = new DisplayMetrics();
		Application.mainActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Physical dots per inch across, truncated to an int.
		return (int)dm.xdpi;
	}
	
	public static int getScreenVDPI()
	{
		DisplayMetrics dm = new DisplayMetrics();
		Application.mainActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		return (int)dm.ydpi;
	}

	public static float viewWidth;
	public static float viewHeight;

	// 设置全屏
	public static void setFullScreen(Activity activity) {
		// requestWindowFeature must come before setContentView or Android throws, which is why
		// MainActivity calls this first.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	// 硬件加速
	public static void openHardwareRender(Activity activity) {
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
	}

	// 打开网址
	public static void openURL(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// The explicit class sends the URL to that browser component; where it is absent the
		// system picks a handler.
		intent.setClassName("com.android.browser",
				"com.android.browser.BrowserActivity");
		if (intent.resolveActivityInfo(context.getPackageManager(), 0) == null) {
			intent.setComponent(null);
		}
		// context is the application context, not an Activity, so starting an activity from it
		// needs a new task; with no handler at all, ActivityNotFoundException reaches the caller.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Matches by substring, so "browser" is found in "com.android.browser"; the loop stops at the
	 * first match.
	 */
	public static boolean packageExists(String name) {
		boolean ret = false;
		PackageManager manager = mainActivity.getPackageManager();
		List<ApplicationInfo> applications = manager
				.getInstalledApplications(0);
		for (ApplicationInfo application : applications) {
			if (application.packageName.indexOf(name) > -1) {
				ret = true;
				break;
			}
		}
		return ret;
	}
}
