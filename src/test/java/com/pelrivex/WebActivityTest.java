/*
 * Stores a URL under webUrl in the userInfo preferences, starts WebActivity, and checks that its
 * WebView loaded that exact URL with JavaScript enabled.
 */
package com.pelrivex;

import android.webkit.WebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

	@Rule
	public final Host host = new Host();

	@Test
	public void showsThePageItsSettingNames() {
		String url = "http://127.0.0.1:8089/slw/car/listUI";
		// commit() writes synchronously, so the value is in place before the activity reads it
		// during start.
		RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", 0).edit().putString("webUrl", url).commit();
		WebView page = (WebView) Host.start(WebActivity.class).findViewById(R.id.webView);
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		assertTrue(page.getSettings().getJavaScriptEnabled());
	}
}
