/*
 * Robolectric tests for MainActivity's WebView: its settings at launch, how its WebViewClient
 * routes links, how key presses are handled, and how lifecycle calls are forwarded. Each test
 * builds a resumed activity through a controller and finds the WebView by R.id.main_view.
 */
package com.seltetix.app.fhreader;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private WebView view;

	@Before
	public void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		view = (WebView) activity.findViewById(R.id.main_view);
	}

	@Test
	public void launchShowsIndexPageFullScreen() throws Exception {
		int flags = activity.getWindow().getAttributes().flags;
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue(view.getSettings().getJavaScriptEnabled());
		assertEquals("Android " + Build.VERSION.RELEASE + " Chrome/41 webkit android-app",
				view.getSettings().getUserAgentString());
		// The index asset must be the page loaded at launch. Opening and closing it afterwards
		// throws if the asset is absent.
		assertEquals("file:///android_asset/index.html", shadowOf(view).getLastLoadedUrl());
		activity.getAssets().open("index.html").close();
	}

	@Test
	public void linksRouteByPrefixAndExtension() {
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Both lowercase .html and uppercase .HTM under the asset prefix stay in the view, so
		// extension matching ignores case.
		for (String page : new String[] { "file:///android_asset/a.html", "file:///android_asset/b.HTM" }) {
			assertTrue(client.shouldOverrideUrlLoading(view, page));
			assertEquals(page, shadowOf(view).getLastLoadedUrl());
		}
		// An outside link is handed to another app as ACTION_VIEW, and the client still reports
		// the URL as handled.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://example.org/book"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("https://example.org/book"), intent.getData());
		// A non-HTML asset is consumed: no activity starts, and the view keeps the last page,
		// b.HTM.
		assertTrue(client.shouldOverrideUrlLoading(view, "file:///android_asset/cover.jpg"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals("file:///android_asset/b.HTM", shadowOf(view).getLastLoadedUrl());
		// Nothing resolves the fhbook scheme, so with checking on a start would throw. The call is
		// still expected to return true.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(view, "fhbook://chapter/2"));
	}

	@Test
	public void backKeyFinishesOtherKeysDoNot() {
		// A volume key must leave the activity running, while back must finish it.
		activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(activity.isFinishing());
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void lifeCycleReachesWebView() {
		ShadowWebView shadow = shadowOf(view);
		// setup() has already resumed the activity, so the resume should have reached the WebView.
		assertTrue(shadow.wasOnResumeCalled());
		controller.pause();
		assertTrue(shadow.wasOnPauseCalled());
		// After destroy, the WebView is expected to be detached from its parent and destroyed.
		controller.stop().destroy();
		assertNull(view.getParent());
		assertTrue(shadow.wasDestroyCalled());
	}
}
