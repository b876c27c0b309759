/*
 * Robolectric tests for the static helpers in Application, each run against a MainActivity that is
 * built fresh before every test. The helpers covered are opening a URL, creating folders named
 * after the app, reading assets, showing toasts, decoding bitmaps, formatting the current time,
 * reading display metrics, hardware rendering, the input service and package lookup. The app name
 * is shared static state: it is captured when the test instance is made and written back after
 * every test, so a test that renames the app cannot affect the tests that follow.
 */
package com.seltetix.app.fhreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
	private MainActivity activity;
	/**
	 * JUnit makes a new instance for each test, so this captures the name as it stands before that
	 * test runs.
	 */
	private final String name = Application.getName();

	@Before
	public void launch() {
		// setup() drives the activity through create, start and resume, so the tests can use its
		// window, package manager and display.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void restoreName() {
		Application.setName(name);
	}

	@Test
	public void openURLStartsBrowserInNewTaskOrAnyViewer() {
		// With activity checking on, starting an intent that nothing resolves throws. The viewer
		// below is registered so the first openURL succeeds, and the intent it sends should be
		// implicit and flagged NEW_TASK.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ShadowPackageManager manager = shadowOf(activity.getPackageManager());
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "org.example.viewer";
		viewer.activityInfo.name = "org.example.viewer.ViewActivity";
		manager.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/shelf")), viewer);
		Application.openURL("https://example.org/shelf");
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.org/shelf"), intent.getData());
		assertNull(intent.getComponent());
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		// With checking off and a browser component installed, openURL is expected to address that
		// browser explicitly instead of sending an implicit intent.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		manager.addActivityIfNotPresent(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"));
		Application.openURL("https://example.org/shelf");
		intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// flattenToShortString drops the package prefix from the class name, so
		// com.android.browser.BrowserActivity becomes .BrowserActivity.
		assertEquals("com.android.browser/.BrowserActivity", intent.getComponent().flattenToShortString());
	}

	@Test
	public void foldersFollowName() {
		Application.setName("FH Test");
		assertEquals("FH Test", Application.getName());
		File expected = new File(Environment.getExternalStorageDirectory(), "FH Test");
		assertEquals(expected, Application.AppRoot());
		// AppRoot must create the folder. Deleting it here lets the next check prove that
		// AppDataRoot creates the same folder again, and delete() only runs if it is a directory.
		assertTrue(expected.isDirectory() && expected.delete());
		assertEquals(expected, Application.AppDataRoot());
		assertTrue(expected.isDirectory() && expected.delete());
	}

	@Test
	public void loadAssetFileReadsPageOrGivesNull() throws Exception {
		try (InputStream in = Application.LoadAssetFile("index.html")) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<title>Flip HTML5</title>"));
		}
		// A missing asset must yield null rather than throw.
		assertNull(Application.LoadAssetFile("missing.html"));
	}

	@Test
	public void hintsAndStrings() {
		Application.showHint("hello");
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		assertEquals(Gravity.CENTER, toast.getGravity());
		assertEquals(Toast.LENGTH_LONG, toast.getDuration());
		// A platform string is used because it exists under any configuration.
		String ok = activity.getString(android.R.string.ok);
		Application.showHint(android.R.string.ok);
		assertEquals(ok, ShadowToast.getTextOfLatestToast());
		assertEquals(ok, Application.getStringFromResource(android.R.string.ok));
	}

	@Test
	public void bitmapSizeMatchesDecodedBitmap() {
		int id = android.R.drawable.arrow_down_float;
		android.graphics.Bitmap bitmap = Application.getBitmapFromResource(id);
		// The chosen icon is not square, so swapping width and height in the helpers would fail
		// the checks below.
		assertNotEquals(bitmap.getWidth(), bitmap.getHeight());
		assertEquals(bitmap.getWidth(), Application.getBitmapWidthFromResource(id));
		assertEquals(bitmap.getHeight(), Application.getBitmapHeightFromResource(id));
	}

	@Test
	public void dateTimeIsNowWithoutPadding() throws Exception {
		String text = Application.DateTime();
		// Each field is 0 or a number without leading zeros, so month 3 must appear as 3 and never
		// as 03.
		String field = "(0|[1-9]\\d*)";
		assertTrue(text, text.matches("\\d{4}-" + field + "-" + field + " " + field + ":" + field + ":" + field + "\\." + field));
		// Single-letter patterns accept unpadded fields. Turning off leniency rejects out-of-range
		// values such as minute 75, and the parsed time must fall within five seconds of now.
		SimpleDateFormat format = new SimpleDateFormat("y-M-d H:m:s.S");
		format.setLenient(false);
		assertTrue(text, Math.abs(System.currentTimeMillis() - format.parse(text).getTime()) < 5000);
	}

	@Test
	public void screenMetricsComeFromDisplay() {
		ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
		display.setWidth(480);
		display.setHeight(800);
		// An xdpi of 240.7 is expected to come back as 240, so the DPI value is truncated, not
		// rounded.
		display.setXdpi(240.7f);
		display.setYdpi(160f);
		assertEquals(480, Application.getScreenWidth());
		assertEquals(800, Application.getScreenHeight());
		assertEquals(240, Application.getScreenHDPI());
		assertEquals(160, Application.getScreenVDPI());
	}

	@Test
	public void hardwareRenderAndInputService() {
		// The flag is cleared first so the next assertion shows that openHardwareRender itself
		// sets it.
		activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		Application.openHardwareRender(activity);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED) != 0);
		// assertSame requires the exact service object the activity returns.
		assertSame(activity.getSystemService(Context.INPUT_METHOD_SERVICE), Application.getSystemInputService());
	}

	@Test
	public void packageExistsMatchesSubstrings() {
		assertTrue(Application.packageExists("com.seltetix.app.fhreader"));
		// A fragment of the package name still matches, so the lookup is by substring.
		assertTrue(Application.packageExists("seltetix"));
		assertFalse(Application.packageExists("org.example.absent"));
	}
}
