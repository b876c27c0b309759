/*
 * Shows the bundled index.html in a full-screen WebView with scripts, DOM storage and file access
 * turned on, and decides where clicked links go. onCreate order matters: Application.init first so
 * the static helpers have a context, full screen before setContentView, then the view is found,
 * configured and loaded. The lifecycle methods pause and resume the WebView and its timers, and
 * onDestroy detaches and destroys the view and releases the client's MediaPlayer. The back key
 * finishes the activity.
 */
package com.seltetix.app.fhreader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

public class MainActivity extends Activity {

	/**
	 * Assigned in onCreate; every other method assumes it is set.
	 */
	private WebView __view;
	/**
	 * Kept so onDestroy can reach the client's player.
	 */
	private CustomWebViewClient __client;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Application.init(this);
		Application.setFullScreen(this);
		setContentView(R.layout.activity_main);
		__view = findViewById(R.id.main_view);
		initWebView();
		loadHtmlFromAssets();
	}
	
	private void initWebView() {
		WebSettings settings = __view.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setDatabaseEnabled(false);
		settings.setAppCacheEnabled(true);
		// Pages are fetched fresh instead of coming from the cache.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setLoadsImagesAutomatically(true);
		settings.setAllowContentAccess(true);
		// Lets scripts on a file URL page, such as the asset index.html, read other file URLs.
		settings.setAllowFileAccessFromFileURLs(true);
		setUserAgent(settings);
		
		__view.setWebViewClient(__client = new CustomWebViewClient(getApplicationContext()));
		__view.setWebChromeClient(new WebChromeClient());
	}
	
	/**
	 * Release "9" gives "Android 9 Chrome/41 webkit android-app"; "4.4.2" has major 4 and keeps
	 * the Safari form; a release whose first part is not a number makes parseInt throw during
	 * onCreate.
	 */
	private void setUserAgent(WebSettings settings) {
		String value;
		String release = Build.VERSION.RELEASE;
		String[] releaseParts = release.split("\\.");
		value = String.format("Android %s Safari/41 webkit android-app", release);
		if (releaseParts.length > 0) {
			int major = Integer.parseInt(releaseParts[0]);
			if (major > 4) {
				value = String.format("Android %s Chrome/%d webkit android-app", release, 41);
			}
		}
		settings.setUserAgentString(value);
	}
	
	private void loadHtmlFromAssets() {
		__view.loadUrl("file:///android_asset/index.html");
	}
	
	/**
	 * An inner class, so it can load pages into __view directly; its player is released in
	 * onDestroy.
	 */
	private class CustomWebViewClient extends WebViewClient {
		private Context __context = null;
		private MediaPlayer __player = null;
		
		public CustomWebViewClient(Context context) {
			super();
			__context = context;
			__player = new MediaPlayer();
		}
		
		// Local pages stay in the view; other links open in an external app
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The lowercased copy is used only for matching; the original url is what gets loaded
			// or opened.
			String lowerCaseUrl = url.toLowerCase();
			// Only .html and .htm pages under the asset path or 192.168 addresses load in this
			// view, once, through loadUrl. Other URLs with those prefixes are not loaded anywhere.
			// Every other URL goes to an external app through ACTION_VIEW, if one handles it.
			if (lowerCaseUrl.startsWith("file:///android_asset") || lowerCaseUrl.startsWith("http://192.168")) {
				if (lowerCaseUrl.endsWith(".html") || lowerCaseUrl.endsWith(".htm")) {
					__view.loadUrl(url);
				}
				// Returning true stops the WebView from loading the URL on its own.
				return true;
			}
			
			try {
				// With no app to handle the URL, the exception is caught and the click does
				// nothing.
				__view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch (ActivityNotFoundException e) {
			}
			return true;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		__view.onResume();
		// pauseTimers pauses timers for every WebView in the process, so each resume must undo the
		// matching pause.
		__view.resumeTimers();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		__view.onPause();
		__view.pauseTimers();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 释放内存
		((RelativeLayout) __view.getParent()).removeView(__view);
		__view.destroy();
		__client.__player.release();
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back closes the activity instead of moving back in the WebView history.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        finish();
	    }
	    return super.onKeyDown(keyCode, event);
	}

}
